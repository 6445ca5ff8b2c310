package com.ibm.utilities.collections.hash;

import com.ibm.utilities.collections.stl.Algorithm;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * This class contains the various hashing algorithms used in this library.
 */

public class Hash {

    private static final int BYTES_IN_INT = 4;
    private static final int BYTES_IN_LONG = 8;
    private static final int GOLDEN_RATIO_32 = 0x9e3779b9; // Golden ratio
    private static final long GOLDEN_RATIO_64 = 1140071481932319848L;
    private static final int HASH_SEED_32 = 1968045306;
    private static final long HASH_SEED_64 = 5177618702824567974L;

    /**
     * Pseudo-random table used when combining single bytes into a hash.
    */
    private static final int[] HASHTABLE = new int[256];
    // Linear congruential generator constants:
    private static final int LCG_A = 1664525;
    private static final int LCG_C = 1013904223;

    private static final int SEED = -410218073;

    static {
        // Fills HASHTABLE once at class load. Each entry continues the xorshift sequence from the
        // previous one with 31 more rounds, so the table, and every hash built on it, is the same
        // in every run.
        int c = SEED;
        int c2 = 0;
        while (c2 < HASHTABLE.length) {
            for (int i = 0; i < 31; ++i) {
                c ^= (c << 6);
                // >> is arithmetic, so sign bits are copied in; switching to >>> would change
                // every table entry.
                c ^= (c >> 21);
                c ^= (c << 7);
            }
            HASHTABLE[c2] = c;
            c2++;
        }
    }

    /**
     * Folds one byte through the table. + binds tighter than ^, so h * LCG_A + LCG_C is computed
     * first and then XORed with the entry; k & 0xFF turns negative bytes into indices 128 to 255.
     */
    private static final int combine(final int h, final byte k) {
        // Classical combiner:
        return h * LCG_A + LCG_C ^ HASHTABLE[k & 0xFF];
    }

    /**
     * Order matters: combine(a, b) and combine(b, a) differ. Overflow wraps silently, and >> keeps
     * the sign of k1.
     */
    private static final int combine(final int k1, final int k2) {
        return k1 ^ (k2 + GOLDEN_RATIO_32 + (k1 << 6) + (k1 >> 2));
    }

    /**
     * 64-bit counterpart of the int combiner above, used by the long-returning overloads.
     */
    private final static long combine(final long k1, final long k2) {
        return //
         k1 ^ ( // mixes the new value with shifted copies of the previous hash
            (
                k2 + GOLDEN_RATIO_64 + (k1 << 6) + (k1 >> 2)
                )
            );
    }

    /**
    * This method produces a hash of a list and its contents.
    *
    * @param form the previous hash.
    * @param list the list to be hashed.
    *
    * @return the modified hash.
    */
    public static final int deepHash(final int form, final List<?> list) {
        // A null list leaves the hash unchanged. Elements are combined front to back through the
        // runtime dispatcher, unlike arrays, which run back to front.
        int hash = form;
        if (list != null) {
            for (final Object object : list) {
                hash = deepHash(hash, object);
            }
        }
        return hash;
    }

    /**
    *  This method produces a hash of a Map.Entry.
    *
    * @param form the previous hash.
    * @param entry the entry to be hashed.
    *
    * @return the modified hash.
    */
    public static final int deepHash(final int form, final Map.Entry<?, ?> entry) {
        // Key first, then value; swapping them changes the result. A null entry throws
        // NullPointerException.
        return deepHash(deepHash(form, entry.getKey()), entry.getValue());
    }

    /**
    * This method produces a hash of a map and all of its elements. The
    * ordering of the map elements is not important. Two maps with the
    * same elements in different orders will be equivalent.
    *
    * @param form the previous hash.
    * @param map the map to be hashed.
    *
    * @return the modified hash.
    */
    public static final int deepHash(final int form, final Map<?, ?> map) {
        int hash = form;
        if (map != null) {
            for (final Map.Entry<?, ?> entry : Algorithm.iterable(map)) {
                // Each entry is hashed from the fixed seed and the results are added, so iteration
                // order does not change the sum.
                hash += deepHash(hash(), entry);
            }
        }
        return hash;
    }

    /**
    * This method determines which <code>deepHash()</code> method with which
    * to invoke based upon the implementation of <code>obj</code>. The
    * type of collections and the types of arrays are determined so the
    * correct all-inclusive deep hash can be generated.
    *
    * @param form the previous hash.
    * @param obj the object to be hashed.
    *
    * @return the modified hash.
    */
    public static final int deepHash(final int form, final Object obj) {
        int hash = form;
        // NOTE everyone else is an Object
        if (obj instanceof byte[]) {
            // Byte arrays go through the 4-byte group path, unlike char, int and short arrays,
            // which go element by element.
            hash = hash(hash, (byte[]) obj);
        } else if (obj instanceof char[]) {
            hash = hash(hash, (char[]) obj);
        } else if (obj instanceof int[]) {
            hash = hash(hash, (int[]) obj);
        } else if (obj instanceof short[]) {
            hash = hash(hash, (short[]) obj);
        } else if (obj instanceof long[]) {
            hash = hash(hash, (long[]) obj);
        } else if (obj instanceof String[]) {
            hash = hash(hash, (String[]) obj);
        } else if (obj instanceof Object[]) {
            // Object arrays recurse into each element, so nested arrays and collections are hashed
            // by content.
            hash = deepHash(hash, (Object[]) obj);
        } else if (obj instanceof String) {
            hash = hash(hash, (String) obj);
        } else if (obj instanceof CharSequence) {
            // Hashed per character, so a StringBuilder differs from a String with the same text.
            hash = hash(hash, (CharSequence) obj);
        } else if (obj instanceof Map<?, ?>) {
            // Map, Set and List are tested in this order; an object implementing two of them takes
            // the first branch.
            hash = deepHash(hash, (Map<?, ?>) obj);
        } else if (obj instanceof Set<?>) {
            hash = deepHash(hash, (Set<?>) obj);
        } else if (obj instanceof List<?>) {
            hash = deepHash(hash, (List<?>) obj);
        } else {
            // Everything else, including null, uses hashCode(); null leaves the hash unchanged.
            hash = hash(hash, obj);
        }
        return hash;
    }

    /**
    * This method produces a hash of an array of objects. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same object, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same objects and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param oarray the array to be hashed.
    *
    * @return the modified hash.
    */
    public static final int deepHash(final int form, final Object[] oarray) {
        return deepHash(form, oarray, 0, oarray.length);
    }

    /**
     * This method produces a hash of an array of objects. Each element of
     * the array is hashed. The order of the array elements is important.
     * If either two indices in the array hold the same object, values are
     * swapped, or the array order is reversed, a different hash results. Two
     * arrays with the same objects and in the same order will be equivalent.
     *
     * @param form the previous hash.
     * @param oarray the array to be hashed.
     * @param first the first element in the array to be used.
     * @param len the number of elements to be used.
     *
     * @return the modified hash.
     */
    public static final int deepHash(final int form, final Object[] oarray, final int first, final int len) {
        int hash = form;
        // Back to front: the first element is combined last, and reversing the loop would change
        // every existing hash.
        for (int i = first + len - 1; i >= first ; i--) {
            hash = deepHash(hash, oarray[i]);
        }
        return hash;
    }

    /**
    * This method produces a hash of a set and all of its elements. The true
    * ordering of the set elements is not important. Two sets with
    * the same elements in different orders will be equivalent.
    *
    * @param form the previous hash.
    * @param set the set to be hashed.
    *
    * @return the modified hash.
    */
    public static final int deepHash(final int form, final Set<?> set) {
        int hash = form;
        if (set != null) {
            for (final Object obj : set) {
                if (obj != null) {
                    // Nulls are skipped; each element is deep-hashed from the seed and summed, so
                    // order does not matter.
                    hash += deepHash(hash(), obj);
                }
            }
        }
        return hash;
    }

    /**
     * Returns the initial hash value.
     */
    public static final int hash() {
        // Start value for the int hashes; the 64-bit ones start from longHash().
        return HASH_SEED_32;
    }

    /**
     * This method produces a hash of a <code>boolean</code> value.
     *
     * @param form
     *            the previous hash.
     * @param b
     *            the <code>boolean</code> to be hashed.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final boolean b) {
        // true and false feed different constants, so they hash differently.
        return hash(form, b ? LCG_A : LCG_C);
    }

    /**
    * This method produces a hash of a <code>Boolean</code> value. A hash
    * of the <code>boolean</code> primitive value is returned if <code>bool</code>
    * is not null. If <code>bool</code> is null, the previous hash is returned.
    *
    * @param form the previous hash.
    * @param bool the <code>Boolean</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final Boolean bool) {
        // A null Boolean leaves the hash unchanged, so it differs from both true and false.
        return (bool != null) ? hash(form, bool.booleanValue()) : form;
    }

    /**
    * This method produces a hash of a <code>byte</code> value.
    *
    * @param form the previous hash.
    * @param b the <code>byte</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final byte b) {
        // Bytes go through the pseudo-random table, unlike int steps.
        return combine(form, b);
    }

    /**
    * This method produces a hash of a <code>byte</code> array. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same value, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same value and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param ba the array to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final byte[] ba) {
        return hash(form, ba, 0, ba.length);
    }

    /**
    * This method produces a hash of a <code>byte</code> array. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same value, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same value and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param ba the array to be hashed.
    * @param offset the index of the first byte in the array to be used.
    * @param length the number of bytes to be used.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final byte[] ba, final int offset, final int length) {
        int result = form;
        // Whole 4-byte groups are read little-endian; for example bytes {1, 2, 3, 4, 5} give
        // 0x04030201, then a tail of 0x05.
        final int tablesize = length / BYTES_IN_INT;
        int endOfRange = offset + length;
        int j = offset;
        // One step per whole group; for example length 10 gives 2 groups and a 2-byte tail.
        for (int i = tablesize; i > 0; i--) {
            // NOTE To avoid whitespace confusion:
            // Code below is using combine(...,int), not combine(...,byte)
            int k = toInteger(ba, j, BYTES_IN_INT);
            result = combine(result, k);
            j += BYTES_IN_INT;
        }
        // A tail of 1 to 3 bytes is packed into the low bits of one int, the rest zero.
        if (j < endOfRange) {
            // NOTE To avoid whitespace confusion:
            // Code below is using combine(...,int), not combine(...,byte)
            final int k = toInteger(ba, j, endOfRange - j);
            result = combine(result, k);
        }
        return result;
    }

    /**
    * This method produces a hash of a <code>char</code> value.
    *
    * @param form the previous hash.
    * @param ch the <code>char</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final char ch) {
        // A char is hashed as a short: two table-driven byte steps.
        return hash(form, (short) ch);
    }

    /**
    * This method produces a hash of a <code>char</code> array. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same character, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same characters and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param carray the array to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final char[] carray) {
        return hash(form, carray, 0, carray.length);
    }

    /**
    * This method produces a hash of a <code>char</code> array. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same character, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same characters and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param carray the array to be hashed.
    * @param first the index of the first character in the array to be used.
    * @param len the number of characters to be used.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final char[] carray, final int first, final int len) {
        int hash = form;
        for (int i = first + len - 1; i >= first; i--) {
            hash = hash(hash, carray[i]);
        }
        return hash;
    }

    /**
     * This method produces a hash of a <code>CharSequence</code>.
     * Each character of the sequence is hashed. The order of the characters
     * is important. If either two indices in the sequence hold the same
     * character, values are swapped, or the order is reversed, a
     * different hash results. Two sequences with the same characters and in the
     * same order will be equivalent.
     *
     * @param form the previous hash.
     * @param value the sequence to be hashed.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final CharSequence value) {
        // Characters run back to front, so the result differs from hash(int, String), which uses
        // String.hashCode().
        return hash(form, value, 0, value.length());
    }

    /**
     * This method produces a hash of a <code>CharSequence</code>.
     * Each character of the sequence is hashed. The order of the characters
     * is important. If either two indices in the sequence hold the same
     * character, values are swapped, or the order is reversed, a
     * different hash results. Two sequences with the same characters and in the
     * same order will be equivalent.
     *
     * @param form the previous hash.
     * @param value the sequence to be hashed.
     * @param first the index of the first character in the sequence to be
     *                  used.
     * @param len the number of characters to be used.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final CharSequence value, final int first, final int len) {
        int hash = form;
        for (int i = first + len - 1; i >= first; i--) {
            hash = hash(hash, value.charAt(i));
        }
        return hash;
    }

    /**
    * This method produces a hash of a cookie's name and value.
    */
    protected static int hash(final int form, final Cookie c) {
        // Checked only when assertions are enabled; otherwise a null cookie throws
        // NullPointerException.
        assert (c != null);
        return hash(hash(form, c.getName()), c.getValue());
    }

    /**
    * This method produces a hash of a <code>Date</code> object.
    * @param form the previous hash.
    * @param date the date to be hashed.
    * @return the modified hash.
    */
    public static final int hash(final int form, final Date date) {
        // A null date leaves the hash unchanged, while the epoch date hashes its value of 0.
        return (date != null) ? hash(form, date.getTime()) : form;
    }

    /**
    * This method produces a hash of a <code>double</code> value.
    * @param form the previous hash.
    * @param d the <code>double</code> to be hashed.
    * @return the modified hash.
    */
    public static final int hash(final int form, final double d) {
        // doubleToLongBits collapses all NaNs to one value, and 0.0 and -0.0 hash differently.
        return hash(form, Double.doubleToLongBits(d));
    }

    /**
    * This method produces a hash of a <code>Double</code> value. A hash
    * of the <code>double</code> primitive value is returned if <code>dbl</code>
    * is not null. If <code>dbl</code> is null, the previous hash is returned.
    * @param form the previous hash.
    * @param dbl the <code>Double</code> to be hashed.
    * @return the modified hash.
    */
    public static final int hash(final int form, final Double dbl) {
        return (dbl != null) ? hash(form, dbl.doubleValue()) : form;
    }

    /**
    * This method produces a hash of an <code>Enum</code> value.
    *
    * @param form the previous hash.
    * @param en the <code>Enum</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final Enum<?> en) {
        // Enum.hashCode is identity-based, so this value can differ between JVM runs; do not store
        // it.
        return (en != null) ? hash(form, en.hashCode()) : form;
    }

    /**
    * This method produces a hash of a <code>float</code> value.
    *
    * @param form the previous hash.
    * @param f the <code>float</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final float f) {
        // floatToIntBits collapses all NaNs to one value; 0.0f and -0.0f hash differently.
        return hash(form, Float.floatToIntBits(f));
    }

    /**
    * This method produces a hash of a <code>Float</code> value. A hash
    * of the <code>float</code> primitive value is returned if <code>flt</code>
    * is not null. If <code>flt</code> is null, the previous hash is returned.
    *
    * @param form the previous hash.
    * @param flt the <code>Float</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final Float flt) {
        return (flt != null) ? hash(form, flt.floatValue()) : form;
    }

    /**
    * This method produces a hash of a <code>int</code> value.
    *
    * @param form the previous hash.
    * @param ww the <code>int</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final int ww) {
        // A single int is one combine step; no byte table is used.
        return combine(form, ww);
    }

    /**
    * This method produces a hash of a <code>int</code> array. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same value, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same value and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param iarray the array to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final int[] iarray) {
        return hash(form, iarray, 0, iarray.length);
    }

    /**
    * This method produces a hash of a <code>int</code> array. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same value, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same value and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param iarray the array to be hashed.
    * @param first the index of the first <code>int</code> in the array to be
    *                  used.
    * @param len the number of <code>int</code> values to be used.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final int[] iarray, final int first, final int len) {
        int hash = form;
        for (int i = first + len - 1; i >= first; i--) {
            hash = hash(hash, iarray[i]);
        }
        return hash;
    }

    /**
     * This method produces a hash of a list and its contents.
     *
     * @param form the previous hash.
     * @param list the list to be hashed.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final List<?> list) {
        int hash = form;
        // A null list leaves the hash unchanged.
        if (list != null) {
            for (final Object object : list) {
                // object is statically Object, so this calls hash(int, Object), the shallow
                // hashCode() path, even for arrays or collections.
                hash = hash(hash, object);
            }
        }
        return hash;
    }

    /**
    * This method produces a hash of a <code>long</code> value.
    *
    * @param form the previous hash.
    * @param l the <code>long</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final long l) {
        int hash = form;
        // Low 32 bits first, then high; the cast keeps only the low word, so >> versus >>> does
        // not matter.
        hash = hash(hash, (int) l);
        hash = hash(hash, (int) (l >> 32));
        return hash;
    }

    /**
    * This method produces a hash of a <code>Long</code> value. A hash
    * of the <code>long</code> primitive value is returned if <code>lng</code>
    * is not null. If <code>lng</code> is null, the previous hash is returned.
    *
    * @param form the previous hash.
    * @param lng the <code>Long</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final Long lng) {
        return (lng != null) ? hash(form, lng.longValue()) : form;
    }

    /**
    * This method produces a hash of a <code>long</code> array. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same value, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same value and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param larray the array to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final long[] larray) {
        return hash(form, larray, 0, larray.length);
    }

    /**
    * This method produces a hash of a <code>long</code> array. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same value, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same value and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param larray the array to be hashed.
    * @param first the index of the first <code>long</code> in the array to be
    *                  used.
    * @param len the number of <code>long</code> values to be used.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final long[] larray, final int first, final int len) {
        int hash = form;
        for (int i = first + len - 1; i >= first; i--) {
            hash = hash(hash, larray[i]);
        }
        return hash;
    }

    /**
    * This method produces a hash of a <code>Map.Entry</code> object.
    * @param form the previous hash.
    * @param entry the Map entry to be hashed.
    * @return the modified hash.
    */
    public static final int hash(final int form, final Map.Entry<?, ?> entry) {
        // getKey() and getValue() are typed as Object, so both go through hash(int, Object), not
        // the typed overloads.
        return hash(hash(form, entry.getKey()), entry.getValue());
    }

    /**
     * This method produces a hash of a map and all of its elements. The
     * ordering of the map elements is not important. Two maps with the
     * same elements in different orders will be equivalent.
     *
     * @param form the previous hash.
     * @param map the map to be hashed.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final Map<?, ?> map) {
        int hash = form;
        if (map != null) {
            for (final Map.Entry<?, ?> entry : Algorithm.iterable(map)) {
                // Per-entry hashes start from the seed and are summed, so map order does not
                // matter.
                hash += hash(hash(), entry);
            }
        }
        return hash;
    }

    /**
    * This method produces a hash of a <code>Object</code>. This can possibly
    * result in an invocation of the <code>hashCode()</code> method on a member
    * of the <code>Object</code> being hashed. To produce the same hash for
    * equivalent objects, implement equivalent <code>hashCode()</code> methods
    * as well.
    *
    * @param form the previous hash.
    * @param obj the object to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(int form, final Object obj) {
        // A null leaves the hash unchanged, so a null element adds nothing to an array or list
        // hash.
        return (obj != null) ? hash(form, obj.hashCode()) : form;
    }

    /**
    * This method produces a hash of an array of objects. Each element of
    * the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same object, values are
    * swapped, or the array order is reversed, a different hash results. Two
    * arrays with the same objects and in the same order will be equivalent.
    *
    * @param form the previous hash.
    * @param oarray the array to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final Object[] oarray) {
        return hash(form, oarray, 0, oarray.length);
    }

    /**
     * This method produces a hash of an array of objects. Each element of
     * the array is hashed. The order of the array elements is important.
     * If either two indices in the array hold the same object, values are
     * swapped, or the array order is reversed, a different hash results. Two
     * arrays with the same objects and in the same order will be equivalent.
     *
     * @param form the previous hash.
     * @param oarray the array to be hashed.
     * @param offset the index in the array of the first element to be used.
     * @param length the number of elements to be used.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final Object[] oarray, final int offset, final int length) {
        int hash = form;
        final int lastIndex = offset + length;
        // lastIndex is one past the final element used; oarray[i] is statically Object, so
        // elements use hashCode(), not the deep dispatcher.
        for (int i = lastIndex - 1; i >= offset; i--) {
            hash = hash(hash, oarray[i]);
        }
        return hash;
    }

    /**
    * This method produces a hash of a set and all of its elements. The true
    * ordering of the elements in the set is not important. Two sets with
    * the same elements in different orders will be equivalent.
    *
    * @param form the previous hash.
    * @param set the set to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final Set<?> set) {
        int hash = form;
        if (set != null) {
            for (final Object obj : set) {
                if (obj != null) {
                    // Unlike the other collection overloads, raw hashCode() values are summed;
                    // nulls are skipped.
                    hash += obj.hashCode();
                }
            }
        }
        return hash;
    }

    /**
     * This method produces a hash of a <code>short</code> value.
     *
     * @param form the previous hash.
     * @param s the <code>short</code> to be hashed.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final short s) {
        int hash = form;
        // Low byte then high byte, each through the byte table.
        hash = combine(hash, (byte) s);
        hash = combine(hash, (byte) (s >> 8));
        return hash;
    }

    /**
     * This method produces a hash of a <code>short</code> array. Each element of
     * the array is hashed. The order of the array elements is important.
     * If either two indices in the array hold the same value, values are
     * swapped, or the array order is reversed, a different hash results. Two
     * arrays with the same characters and in the same order will be equivalent.
     *
     * @param form the previous hash.
     * @param sarray the array to be hashed.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final short[] sarray) {
        return hash(form, sarray, 0, sarray.length);
    }

    /**
     * This method produces a hash of a <code>short</code> array. Each element of
     * the array is hashed. The order of the array elements is important.
     * If either two indices in the array hold the same value, values are
     * swapped, or the array order is reversed, a different hash results. Two
     * arrays with the same characters and in the same order will be equivalent.
     *
     * @param form the previous hash.
     * @param sarray the array to be hashed.
     * @param first the index of the first <code>short</code> in the array to be
     *                  used.
     * @param len the number of <code>short</code> values to be used.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final short[] sarray, final int first, final int len) {
        int hash = form;
        for (int i = first + len - 1; i >= first; i--) {
            hash = hash(hash, sarray[i]);
        }
        return hash;
    }

    /**
    * This method produces a hash of a <code>String</code> value.
    *
    * @param form the previous hash.
    * @param s the <code>String</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final String s) {
        // Uses String.hashCode(), so equal strings hash equally across runs.
        return (s != null) ? hash(form, s.hashCode()) : form;
    }

    /**
    * This method produces a hash of a <code>String</code> array. Each element
    * of the array is hashed. The order of the array elements is important.
    * If either two indices in the array hold the same <code>String</code>, values are swapped,
    * or the array order is reversed, a different hash results. Two
    * arrays with the same <code>String</code> in the same order
    * will be equivalent.
    *
    * @param form the previous hash.
    * @param sarray the array to be hashed.
    *
    * @return the modified hash.
    */
    public static final int hash(final int form, final String[] sarray) {
        // A null or empty array leaves the hash unchanged; the other array overloads throw on
        // null.
        return ((sarray != null) && (sarray.length > 0)) ? hash(form, sarray, 0, sarray.length) : form;
    }

    /**
     * This method produces a hash of a <code>String</code> array. Each element
     * of the array is hashed. The order of the array elements is important.
     * If either two indices in the array hold the same <code>String</code>, values are swapped,
     * or the array order is reversed, a different hash results. Two
     * arrays with the same <code>String</code> in the same order
     * will be equivalent.
     *
     * @param form the previous hash.
     * @param sarray the array to be hashed.
     * @param index the index of the first <code>String</code> in the array to be
     *                  used.
     * @param length the number of <code>String</code> values to be used.
     *
     * @return the modified hash.
     */
    public static final int hash(final int form, final String[] sarray, final int index, final int length) {
        int hash = form;
        for (int i = index + length - 1; i >= index; i--) {
            hash = hash(hash, sarray[i]);
        }
        return hash;
    }

    public static final long hash(final long form, final byte[] ba) {
        return hash(form, ba, 0, ba.length);
    }

    public static final long hash(final long form, final byte[] ba, final int offset, final int length) {
        long result = form;
        // Same layout as the int version with 8-byte groups: bytes {1 to 9} give
        // 0x0807060504030201, then a tail of 0x09.
        final int tablesize = length / BYTES_IN_LONG;
        int endOfRange = offset + length;
        int j = offset;
        // For example length 20 gives 2 groups and a 4-byte tail.
        for (int i = tablesize; i > 0; i--) {
            // NOTE To avoid whitespace confusion:
            // Code below is using combine(...,long), not combine(...,byte)
            long k = toLong(ba, j, BYTES_IN_LONG);
            result = combine(result, k);
            j += BYTES_IN_LONG;
        }
        // A tail of 1 to 7 bytes fills the low bits of one long.
        if (j < endOfRange) {
            // NOTE To avoid whitespace confusion:
            // Code below is using combine(...,long), not combine(...,byte)
            final long k = toLong(ba, j, endOfRange - j);
            result = combine(result, k);
        }
        return result;
    }

    /**
    * This method produces a hash of a <code>Date</code> object.
    * @param form the previous hash.
    * @param date the date to be hashed.
    * @return the modified hash.
    */
    public static final long hash(final long form, final Date date) {
        return (date != null) ? hash(form, date.getTime()) : form;
    }

    public static final long hash(final long form, final double d) {
        // doubleToLongBits collapses NaNs, as in the int version.
        return hash(form, Double.doubleToLongBits(d));
    }

    public static final long hash(final long form, final Double dbl) {
        return (dbl != null) ? hash(form, dbl.doubleValue()) : form;
    }

    /**
    * This method produces a hash of a <code>long</code> value.
    *
    * @param form the previous hash.
    * @param ww the <code>long</code> to be hashed.
    *
    * @return the modified hash.
    */
    public static final long hash(final long form, final long ww) {
        // Unlike the int overload for a long, the whole value goes through one 64-bit combine.
        return combine(form, ww);
    }

    public static final long hash(final long form, final Long lng) {
        return (lng != null) ? hash(form, lng.longValue()) : form;
    }

    public static final long hash(final long form, final long[] larray) {
        return hash(form, larray, 0, larray.length);
    }

    public static final long hash(final long form, final long[] larray, final int first, final int len) {
        long hash = form;
        // Back to front, matching the int array overloads.
        for (int i = first + len - 1; i >= first; i--) {
            hash = hash(hash, larray[i]);
        }
        return hash;
    }

    /**
     * Start value for the long-returning overloads.
     */
    public static final long longHash() {
        return HASH_SEED_64;
    }

    private static final int toInteger(final byte[] bytes, final int offset, final int length) {
        int result = 0;
        for (int i = length - 1; i >= 0; i--) {
            // Reads from the highest index down, so bytes[offset] ends in the low 8 bits; for
            // example {0x01, 0x02} gives 0x0201. Callers pass at most 4 bytes; more would push out
            // the bytes at the highest indices.
            result = (result << 8) | (bytes[i + offset] & 0xFF);
        }
        return result;
    }

    private static final long toLong(final byte[] bytes, final int offset, final int length) {
        long result = 0;
        // Same little-endian packing as toInteger, for up to 8 bytes.
        for (int i = length - 1; i >= 0; i--) {
            result = (result << 8) | (bytes[i + offset] & 0xFF);
        }
        return result;
    }

    private static final long toLong(final int h1, final int l1) {
        return (((long) h1) << 32L) | (l1 & 0xFFFFFFFFL);
    }

}
