/*
 * Compares, tests equality of and hashes character sequences while ignoring case, by folding each
 * char through uppercase and then lowercase, with a precomputed table for chars below 256. Static
 * compare and hash methods can work on a subrange, and the instance methods implement
 * EqualsPredicate and Comparator over whole sequences by delegating to them. Equality and hashing
 * use the same fold, so sequences that compare equal also hash equally. One shared instance is
 * exposed, and deserialization resolves back to it.
 */
package com.ibm.utilities.collections.strings;

import com.ibm.utilities.collections.EqualsPredicate;
import com.ibm.utilities.collections.hash.Hash;

import java.io.Serializable;
import java.util.Comparator;

public class CaseInsensitiveEqualsPredicate implements EqualsPredicate, Comparator<CharSequence>, Serializable
{

    /**
     * MAPPING_SIZE is a compile-time constant, so it is already 256 when this initializer runs,
     * even though it is declared below.
     */
    private static final int[] LOWER_CASE = getLowerCaseMap();
    private static final int MAPPING_SIZE = 256;

    private static final int caseInsensitiveHash(final int hash, final CharSequence cs)
    {
        return caseInsensitiveHash(hash, cs, 0, cs.length());
    }

    private static final int caseInsensitiveHash(final int hash, final CharSequence cs, final int startPos,
            final int endPos)
    {
        int ret = hash;
        // Walks backward and packs two folded chars per hash step. For "abc" the steps are
        // ('c'<<16 | 'b') and then 'a' alone; for "ab" there is one step; an empty range returns
        // the hash unchanged.
        int pos = endPos - 1;
        while (pos > startPos)
        {
            // two characters are packed into one int per hash step
            ret = Hash.hash(ret, internalToLowerCase(cs.charAt(pos--)) << 16 | internalToLowerCase(cs.charAt(pos--)));
        }
        // Only an odd-length range ends with pos on startPos, and that one leftover char is hashed
        // alone.
        if (pos == startPos)
        {
            ret = Hash.hash(ret, internalToLowerCase(cs.charAt(startPos)));
        }
        return ret;
    }

    public static final int compare(final CharSequence text0, final int text0Pointer, final int text0Length,
            final CharSequence text1, final int text1Pointer, final int text1Length)
    {
        int pos0 = text0Pointer;
        int pos1 = text1Pointer;
        // Only the shorter length is scanned, and the lengths break a tie afterwards.
        final int endPos = pos0 + Math.min(text0Length, text1Length);
        while (pos0 < endPos)
        {
            final char ch0 = text0.charAt(pos0++);
            final char ch1 = text1.charAt(pos1++);
            // Identical chars skip folding; only differing chars are folded and compared.
            if (ch0 != ch1)
            {
                final int dif = compare(internalToLowerCase(ch0), internalToLowerCase(ch1));
                if (dif != 0)
                {
                    return dif;
                }
            }
        }
        // Example: "abc" against "ABCD" matches on all three chars and returns 3 - 4 = -1.
        return compare(text0Length, text1Length);
    }

    private static final int compare(final int num0, final int num1)
    {
        return num0 - num1;
    }

    private static final int[] getLowerCaseMap()
    {
        final int[] lowerCast = new int[MAPPING_SIZE];
        for (int i = lowerCast.length - 1; i >= 0; --i)
        {
            lowerCast[i] = toLowerCase((char) i);
        }
        return lowerCast;
    }

    public static final int hash(final int hash, final CharSequence text)
    {
        return caseInsensitiveHash(hash, text, 0, text.length());
    }

    public static final int hash(final int hash, final CharSequence text, final int textBegin, final int textEnd)
    {
        return caseInsensitiveHash(hash, text, textBegin, textEnd);
    }

    public static final int hashCode(final CharSequence text)
    {
        return caseInsensitiveHash(Hash.hash(), text);
    }

    public static final int hashCode(final CharSequence text, final int textBegin, final int textEnd)
    {
        return caseInsensitiveHash(Hash.hash(), text, textBegin, textEnd);
    }

    private static final int internalToLowerCase(final char ch)
    {
        // Chars at or above 256 are folded directly instead of through the table.
        return ch < 0 || ch >= MAPPING_SIZE ? toLowerCase(ch) : LOWER_CASE[ch];
    }

    private static final int toLowerCase(final char ch)
    {
        // Lowering the uppercased char makes chars that share an uppercase form equal, even when
        // their direct lowercase forms differ.
        return Character.toLowerCase(Character.toUpperCase(ch));
    }

    private CaseInsensitiveEqualsPredicate()
    {}

    /**
     * Makes deserialization return the shared instance instead of a new copy.
     */
    private final Object readResolve()
    {
        return SINGLETON;
    }

    @Override
    public int compare(final CharSequence o1, final CharSequence o2)
    {
        return compare(o1, 0, o1.length(), o2, 0, o2.length());
    }

    @Override
    public boolean equals(final Object obj1, final Object obj2)
    {
        // The same reference, including two nulls, is equal without inspecting the contents.
        if (obj1 == obj2) return true;
        else if (!(obj1 instanceof CharSequence) || !(obj2 instanceof CharSequence))
        {
            return false;
        }
        final CharSequence txt1 = (CharSequence) obj1;
        final CharSequence txt2 = (CharSequence) obj2;
        final int len = txt1.length();
        // A length mismatch returns early, before any char is folded.
        if (len != txt2.length()) return false;
        for (int idx = len - 1; idx >= 0; --idx)
        {
            if (internalToLowerCase(txt1.charAt(idx)) != internalToLowerCase(txt2.charAt(idx)))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode(final Object obj)
    {
        // Objects that are not CharSequences all hash to 0.
        return obj instanceof CharSequence ? caseInsensitiveHash(Hash.hash(), (CharSequence) obj) : 0;
    }

    private static final long serialVersionUID = 85L;
    public static final CaseInsensitiveEqualsPredicate SINGLETON = new CaseInsensitiveEqualsPredicate();
}
