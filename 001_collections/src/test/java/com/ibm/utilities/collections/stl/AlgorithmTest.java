/*
 * Exercises the static helpers of Algorithm through JUnit assertions: prime, factorial and
 * permutation stepping; index searches on sorted input; clipping and wrapping; stable sorting with
 * binary search; and iteration over a Properties table. Each test builds its own input, so the
 * tests share no state.
 */
package com.ibm.utilities.collections.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.collections.lists.ArrayList;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.Test;

public class AlgorithmTest {

    @Test
    public void numericAndPermutationResults() {
        final List<Integer> list = Arrays.asList(1, 2, 3);
        // Arrays.asList gives a fixed-size list that still supports set, so next_permutation can
        // rearrange it in place: [1,2,3] becomes [1,3,2] and the call returns true.
        assertTrue(Algorithm.next_permutation(list));
        assertEquals(Arrays.asList(1, 3, 2), list);
        assertEquals(101, Algorithm.next_prime(100));
        assertEquals(97, Algorithm.prev_prime(100));
        assertEquals(120, Algorithm.factorial(5));
        // lower_bound yields the first index whose element is not less than the key: 5 sits at
        // index 2, and 8, above every element, yields 4, the array length.
        assertEquals(2, Algorithm.lower_bound(5, new int[] {1, 3, 5, 7}));
        assertEquals(4, Algorithm.lower_bound(8, new int[] {1, 3, 5, 7}));
        // equal_range pairs the first index not less than the key with the first index greater
        // than it: 3 spans (1,3), and the absent 4 gives the empty range (3,3).
        assertEquals(Functional.pair(1, 3), Algorithm.equal_range(3, Arrays.asList(1, 3, 3, 5)));
        assertEquals(Functional.pair(3, 3), Algorithm.equal_range(4, Arrays.asList(1, 3, 3, 5)));
        // clip pins 12 to the upper end 10, while wrap folds 13 back into 0..10 as 3.
        assertEquals(10, Algorithm.clip(12, 0, 10));
        assertEquals(3, Algorithm.wrap(13, 0, 10));
    }

    @Test
    public void primesAboveAndBelowTheTableLimit() {
        assertTrue(Algorithm.prime(46337));
        assertFalse(Algorithm.prime(46339));
        // Integer.MAX_VALUE is expected to be prime, so primality must hold up to the top of the
        // int range.
        assertTrue(Algorithm.prime(2147483647));
        assertFalse(Algorithm.prime(50000));
        assertEquals(100003, Algorithm.next_prime(100000));
        final List<Integer> last = Arrays.asList(3, 2, 1);
        // From the last permutation, next_permutation returns false and still rewrites the list,
        // back to ascending order.
        assertFalse(Algorithm.next_permutation(last));
        assertEquals(Arrays.asList(1, 2, 3), last);
    }

    @Test
    public void stableSortKeepsEqualElementsInOrder() {
        final ArrayList<String> list = new ArrayList<String>(8);
        list.addAll(new String[] {"b1", "a1", "b2", "c1", "a2", "b3", "a3"});
        // The comparator looks only at the first letter, so a1, a2 and a3 tie; a stable sort must
        // keep them in their input order.
        Algorithm.stableSort(0, list.size(), list, Comparator.comparing((String s) -> s.charAt(0)));
        assertEquals(Arrays.asList("a1", "a2", "a3", "b1", "b2", "b3", "c1"), list);
        assertEquals(3, Algorithm.binarySearch(list, 0, list.size(), "b1"));
        // A miss returns -(insertion point) - 1: "d" would go at 7, giving -8, and an empty range
        // gives -1.
        assertEquals(-8, Algorithm.binarySearch(list, 0, list.size(), "d"));
        assertEquals(-1, Algorithm.binarySearch(list, 0, 0, "d"));
        final String[] sorted = Algorithm.sort(Comparator.<String>reverseOrder(), "a", "c", "b");
        assertEquals(Arrays.asList("c", "b", "a"), Arrays.asList(sorted));
    }

    @Test
    public void forEachOverPropertiesSeesEveryEntry() {
        final Properties properties = new Properties();
        properties.setProperty("k", "v");
        properties.setProperty("j", "w");
        final Map<String, String> seen = new HashMap<String, String>();
        // The cast picks the overload that hands each Properties entry over as a Map.Entry; every
        // call returns TRUE, and both entries must still be seen.
        Algorithm.for_each(properties, (Functional.UnaryOperator<Map.Entry<String, String>, Boolean>) e -> {
            assertEquals(new AbstractMap.SimpleEntry<String, String>(e.getKey(), e.getValue()), e);
            seen.put(e.getKey(), e.getValue());
            return Boolean.TRUE;
        });
        // Properties is a Hashtable, so it compares equal to a HashMap with the same entries.
        assertEquals(properties, seen);
    }
}
