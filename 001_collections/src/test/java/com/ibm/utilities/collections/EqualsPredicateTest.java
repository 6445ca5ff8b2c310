/*
 * Checks the equals predicates that define equality and hashing in place of Object.equals and
 * hashCode: by array content, by default equality, by identity and by case-insensitive text. It
 * also checks that a map built on a predicate finds keys through it, that the singleton predicates
 * come back as the same instances after serialization, and how the range form of the
 * case-insensitive hash reads its bounds.
 */
package com.ibm.utilities.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.collections.maps.PrimeMapOnEqualsPredicate;
import com.ibm.utilities.collections.strings.CaseInsensitiveEqualsPredicate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class EqualsPredicateTest {
    @Test
    public void primeMapOnArrayPredicateFindsAnEqualArray() {
        // The map uses the array predicate, so a different array with the same contents finds the
        // stored value.
        final PrimeMapOnEqualsPredicate<Object[], String> map = new PrimeMapOnEqualsPredicate<Object[], String>(ArrayEqualsPredicate.SINGLETON);
        map.put(new Object[] {"a"}, "found");
        assertEquals("found", map.get(new Object[] {"a"}));
        assertNull(map.get(new Object[] {"b"}));
    }

    @Test
    public void arrayPredicateComparesOneLevelThroughItsDelegate() {
        final EqualsPredicate arrays = ArrayEqualsPredicate.SINGLETON;
        final Object[] withNull = {"a", null};
        // For a flat array the predicate's hash matches java.util.Arrays.hashCode, null element
        // included.
        assertEquals(java.util.Arrays.hashCode(withNull), arrays.hashCode(withNull));
        assertTrue(arrays.equals(withNull, new Object[] {"a", null}));
        assertFalse(arrays.equals(withNull, new Object[] {"a"}));
        // A null array equals only another null.
        assertFalse(arrays.equals(withNull, null));
        assertTrue(arrays.equals(null, null));
        final Object[] nested = {new Object[] {"a"}};
        // The singleton does not compare inner arrays by content, so these outer arrays are
        // unequal. Using it as the delegate of a second predicate extends the content comparison
        // one level deeper.
        assertFalse(arrays.equals(nested, new Object[] {new Object[] {"a"}}));
        final EqualsPredicate deep = new ArrayEqualsPredicate(arrays);
        assertTrue(deep.equals(nested, new Object[] {new Object[] {"a"}}));
        assertEquals(deep.hashCode(nested), deep.hashCode(new Object[] {new Object[] {"a"}}));
        // With a case-insensitive delegate, elements that differ only in case give equal arrays
        // and equal hashes.
        final EqualsPredicate anyCase = new ArrayEqualsPredicate(CaseInsensitiveEqualsPredicate.SINGLETON);
        assertTrue(anyCase.equals(new Object[] {"A"}, new Object[] {"a"}));
        assertEquals(anyCase.hashCode(new Object[] {"A"}), anyCase.hashCode(new Object[] {"a"}));
    }

    @Test
    public void defaultAndIdentityPredicates() {
        final String copy = new String("a");
        assertTrue(DefaultEqualsPredicate.SINGLETON.equals("a", copy));
        assertTrue(DefaultEqualsPredicate.SINGLETON.equals(null, null));
        assertFalse(DefaultEqualsPredicate.SINGLETON.equals(null, "a"));
        assertEquals(0, DefaultEqualsPredicate.SINGLETON.hashCode(null));
        assertFalse(IdentityEqualsPredicate.SINGLETON.equals("a", copy));
        assertEquals(System.identityHashCode(copy), IdentityEqualsPredicate.SINGLETON.hashCode(copy));
        assertEquals(0, IdentityEqualsPredicate.SINGLETON.hashCode(null));
    }

    @Test
    public void caseInsensitivePredicateFoldsEqualsHashAndOrderAlike() {
        final CaseInsensitiveEqualsPredicate ci = CaseInsensitiveEqualsPredicate.SINGLETON;
        // Each pair differs only in letter case, and the last pair is outside ASCII. equals,
        // hashCode and compare must all treat the two sides of a pair as the same.
        final String[][] same = {{"ABC", "abc"}, {"HeLLo!", "hello!"}, {"\u00c4\u03a3", "\u00e4\u03c2"}};
        for (String[] pair : same) {
            // The other side is passed as a StringBuilder, so equality works across CharSequence
            // types.
            assertTrue(pair[0], ci.equals(pair[0], new StringBuilder(pair[1])));
            assertEquals(pair[0], ci.hashCode(pair[0]), ci.hashCode(pair[1]));
            assertEquals(0, ci.compare(pair[0], pair[1]));
        }
        // The hash depends on the order of the characters, not just on which letters occur.
        assertFalse(ci.hashCode("ab") == ci.hashCode("ba"));
        assertFalse(ci.equals("abc", "abd"));
        // A Character is not treated as a one-letter string, and a non-text argument hashes to 0.
        assertFalse(ci.equals("a", 'a'));
        assertEquals(0, ci.hashCode(1));
        // A prefix sorts first, and "b" sorts after "A" whatever the case.
        assertTrue(ci.compare("ab", "Abc") < 0);
        assertTrue(ci.compare("b", "A") > 0);
    }

    @Test
    public void singletonsStaySingleAfterSerialization() throws Exception {
        for (Object predicate : new Object[] {DefaultEqualsPredicate.SINGLETON, IdentityEqualsPredicate.SINGLETON,
                ArrayEqualsPredicate.SINGLETON, CaseInsensitiveEqualsPredicate.SINGLETON}) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(predicate);
            out.close();
            // Deserializing must return the same singleton object, so comparisons by identity
            // against SINGLETON keep working.
            assertSame(predicate, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
        }
    }

    @Test
    public void caseInsensitiveHashOfARangeTakesItsEndIndex() {
        // The range form takes a start and an end index: (1, 4) selects "AbC" from "xAbC", which
        // must hash like "abc". Read as a length, 4 would run past the end of the string.
        assertEquals(CaseInsensitiveEqualsPredicate.hashCode("abc"), CaseInsensitiveEqualsPredicate.hashCode("xAbC", 1, 4));
        assertEquals(CaseInsensitiveEqualsPredicate.hash(7, "abc"), CaseInsensitiveEqualsPredicate.hash(7, "xAbC", 1, 4));
        assertEquals(CaseInsensitiveEqualsPredicate.hashCode("AbC"), CaseInsensitiveEqualsPredicate.hashCode("AbC", 0, 3));
    }
}
