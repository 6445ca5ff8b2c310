/*
 * Checks the prime-sized hash sets. Plain equality, identity, case-insensitive and predicate-based
 * variants find members by their own rule and agree with HashSet on equals and hashCode. Other
 * tests grow a set well past the largest built-in prime, remove half, rehash, and check that an
 * iterator survives a redundant add.
 */
package com.ibm.utilities.collections.sets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.collections.ArrayEqualsPredicate;
import com.ibm.utilities.collections.stl.InternalPrimesImpl;

import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class PrimeSetTest {

    @Test
    public void primeSetsFindElementsByTheirEqualityRule() {
        final PrimeSet<String> set = new PrimeSet<String>(Arrays.asList("a", "b"));
        assertTrue(set.contains("b"));
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), set);
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")).hashCode(), set.hashCode());
        final IdentityPrimeSet<String> identity = new IdentityPrimeSet<String>(Arrays.asList("a"));
        // A distinct but equal string is not found, since this variant compares by identity.
        assertFalse(identity.contains(new String("a")));
        final CaseInsensitivePrimeSet ci = new CaseInsensitivePrimeSet(Arrays.asList("Key"));
        assertTrue(ci.contains("KEY"));
        // Adding "key" reports false because "Key" already matches ignoring case.
        assertFalse(ci.add("key"));
        final PrimeSetOnEqualsPredicate<Object[]> arrays = new PrimeSetOnEqualsPredicate<Object[]>(ArrayEqualsPredicate.SINGLETON);
        arrays.add(new Object[] {"a"});
        assertTrue(arrays.contains(new Object[] {"a"}));
    }

    @Test
    public void growsPastThePrimeTableAndRehashesAfterRemovals() {
        final int n = 100000;
        // The test only has meaning if n exceeds the largest prime in the table, so growth must go
        // beyond it.
        assertTrue(n > InternalPrimesImpl.MAX_PRIME);
        final PrimeSet<Integer> set = new PrimeSet<Integer>();
        for (int i = 0; i < n; i++) {
            assertTrue(set.add(i));
        }
        assertFalse(set.add(7));
        assertEquals(n, set.size());
        for (int i = 0; i < n; i += 2) {
            assertTrue(set.remove(i));
        }
        assertFalse(set.remove(0));
        // After rehash the 50000 odd numbers remain and every even number is absent.
        set.rehash();
        assertEquals(n / 2, set.size());
        for (int i = 0; i < n; i++) {
            assertEquals(i % 2 == 1, set.contains(i));
        }
    }

    @Test
    public void addingAPresentElementKeepsIteratorsValid() {
        final PrimeSet<String> set = new PrimeSet<String>(Arrays.asList("a", "b"));
        final java.util.Iterator<String> it = set.iterator();
        it.next();
        // The redundant add must leave the iterator usable: the next call still returns the second
        // element, and then there are no more.
        assertFalse(set.add("a"));
        it.next();
        assertFalse(it.hasNext());
    }
}
