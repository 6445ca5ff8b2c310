/*
 * Checks the collection helpers of this package by their results: two-level maps and maps of sets,
 * containment and min/max queries, conversion between enumerations and iterators, copying and
 * splitting maps, filling and clearing arrays, a stack, null boxing and list equality. Each test
 * builds its own inputs, so the tests share no state and can run in any order. The expectations
 * fix behaviour that callers depend on, such as put returning the value it replaced and empty
 * inner containers being dropped.
 */
package com.ibm.utilities.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class CollectionsTest {
    @Test
    public void twoLevelMapsStatisticsAndStack() {
        final Map<String, Map<String, Integer>> mm = new HashMap<String, Map<String, Integer>>();
        Collections.put("a", "b", 3, mm);
        assertEquals(Integer.valueOf(3), Collections.get("a", "b", mm));
        // The expected 0.8 matches the chi-square sum of (observed - expected)^2 / expected:
        // ((8-10)^2 + (12-10)^2) / 10 = 8 / 10.
        assertEquals(0.8, Statistics.chisq(new int[] {8, 12}, 10), 1e-12);
        final Stack<String> stack = new Stack<String>();
        stack.push("a");
        stack.push("b");
        assertEquals("b", stack.pop());
    }

    @Test
    public void nestedMapsAndSetMapsDropEmptyInnerContainers() {
        final Map<String, Map<String, Integer>> mm = new HashMap<String, Map<String, Integer>>();
        // put returns the value it replaced, so the first put of a key pair yields null and the
        // second yields the earlier 1.
        assertNull(Collections.put("a", "b", 1, mm));
        assertEquals(Integer.valueOf(1), Collections.put("a", "b", 2, mm));
        // A missing inner key and a missing outer key both give null rather than an exception.
        assertNull(Collections.get("a", "zz", mm));
        assertNull(Collections.get("zz", "b", mm));
        assertEquals(Integer.valueOf(2), Collections.removeFromMap("a", "b", mm));
        // Removing the last inner entry also removes the inner map, which leaves the outer map
        // empty.
        assertTrue(mm.isEmpty());

        final Map<String, Set<Integer>> sets = new HashMap<String, Set<Integer>>();
        assertTrue(Collections.add("k", 1, sets));
        // add reports whether the set changed, so adding the same element a second time returns
        // false.
        assertFalse(Collections.add("k", 1, sets));
        assertFalse(Collections.removeFromSet("k", 2, sets));
        assertTrue(Collections.removeFromSet("k", 1, sets));
        // As with nested maps, the set emptied by its last removal is dropped from the map.
        assertTrue(sets.isEmpty());
    }

    @Test
    public void containsMinMaxAndCopies() {
        final List<Integer> list = java.util.Arrays.asList(3, 1, 2);
        assertTrue(Collections.containsAll(list, java.util.Arrays.asList(1, 3)));
        assertTrue(Collections.containsAny(list, java.util.Arrays.asList(9, 2)));
        // An empty candidate collection matches nothing, so containsAny is false.
        assertFalse(Collections.containsAny(list, java.util.Arrays.<Integer>asList()));
        assertTrue(Collections.containsOnly(list, new HashSet<Integer>(java.util.Arrays.asList(2, 3, 1))));
        // containsOnly needs every element of the list to be in the given collection, and 3 is
        // missing from [1, 2].
        assertFalse(Collections.containsOnly(list, java.util.Arrays.asList(1, 2)));
        // Null arguments give false rather than an exception.
        assertFalse(Collections.containsOnly(null, null));
        final Comparator<Integer> natural = Comparator.naturalOrder();
        assertEquals(Integer.valueOf(3), Collections.max(list, natural));
        assertEquals(Integer.valueOf(1), Collections.min(new LinkedList<Integer>(list), natural));
        // max and min are checked on a random-access list, a LinkedList and a TreeSet.
        assertEquals(Integer.valueOf(3), Collections.max(new TreeSet<Integer>(list), natural));
        // An empty input yields null instead of throwing.
        assertNull(Collections.min(new LinkedList<Integer>(), natural));

        final Integer[] many = new Integer[40];
        for (int i = 0; i < many.length; i++) {
            many[i] = i;
        }
        final List<Integer> source = java.util.Arrays.asList(many);
        // The 40 elements 0 to 39 go through toEnumeration and back through toIterator, and must
        // come out complete and in the same order.
        final Enumeration<Integer> snapshot = Collections.toEnumeration(source.iterator());
        final Iterator<Integer> again = Collections.toIterator(snapshot);
        final List<Integer> back = new ArrayList<Integer>();
        again.forEachRemaining(back::add);
        assertEquals(source, back);
        // A null iterator is treated as empty.
        assertFalse(Collections.toIterator((Iterator<Integer>) null).hasNext());
        assertArrayEquals(new String[] {"x"}, Collections.toArray(String.class, java.util.Arrays.asList("x")));
    }

    @Test
    public void algorithmsCopySplitAndCompareArrays() {
        final Map<String, Integer> src = new HashMap<String, Integer>();
        src.put("keep", 1);
        src.put("gone", null);
        final Map<String, Integer> dest = new HashMap<String, Integer>();
        dest.put("gone", 5);
        dest.put("old", 6);
        // With the flag set, dest ends up holding only keep=1: the null-valued "gone" is not
        // copied, and the earlier entries gone=5 and old=6 are not kept either.
        Algorithms.copyTo(dest, src, true);
        assertEquals(java.util.Collections.singletonMap("keep", 1), dest);
        // Without the flag the null value is copied too, so dest becomes equal to src, gone=null
        // included.
        Algorithms.copyTo(dest, src);
        assertEquals(src, dest);

        final Set<Integer> target = new HashSet<Integer>(java.util.Arrays.asList(1, 2, 3));
        final Set<Integer> scratch = new HashSet<Integer>();
        // retainAll returns true when it removes something, here 1; the second call finds nothing
        // to remove and returns false.
        assertTrue(Algorithms.retainAll(target, java.util.Arrays.asList(2, 3, 4), scratch));
        assertEquals(new HashSet<Integer>(java.util.Arrays.asList(2, 3)), target);
        assertFalse(Algorithms.retainAll(target, java.util.Arrays.asList(2, 3), scratch));

        final Map<String, Integer> requested = new HashMap<String, Integer>();
        final Map<String, Integer> rest = new HashMap<String, Integer>();
        // dest now holds keep=1 and gone=null. Entries whose key is listed go to requested, and
        // all others, null values included, go to rest.
        Algorithms.splitByKey(requested, rest, dest, java.util.Arrays.asList("keep"));
        assertEquals(java.util.Collections.singletonMap("keep", 1), requested);
        assertEquals(java.util.Collections.singletonMap("gone", null), rest);

        // Nested primitive arrays are compared by content, not by identity.
        assertTrue(Algorithms.equals(new Object[] {new int[] {1}}, new Object[] {new int[] {1}}));
        assertTrue(Algorithms.equals(new long[] {1}, new long[] {1}));
        // Arrays of different primitive types are unequal even when they hold equal numbers, and
        // null never equals an empty array.
        assertFalse(Algorithms.equals(new int[] {1}, new long[] {1}));
        assertFalse(Algorithms.equals(null, new int[0]));
    }

    @Test
    public void arraysFillAndClearAcrossTemplateBlocks() {
        final Object[] filled = Arrays.create(600, "z");
        assertEquals(java.util.Collections.nCopies(600, "z"), java.util.Arrays.asList(filled));
        // The clear range is end-exclusive: indices 1 through 598 become null, 598 slots in all,
        // while indices 0 and 599 keep "z".
        Arrays.clear(filled, 1, 599);
        assertEquals("z", filled[0]);
        assertEquals("z", filled[599]);
        assertEquals(598, java.util.Collections.frequency(java.util.Arrays.asList(filled), null));
        // A two-element pattern repeats across the whole array, so even indices get "p" and odd
        // ones "q". Index 599 is odd, hence "q".
        Arrays.fill(filled, new Object[] {"p", "q"});
        assertEquals(java.util.Arrays.asList("p", "q", "p"), java.util.Arrays.asList(filled).subList(0, 3));
        assertEquals("q", filled[599]);
        // An empty array counts as not filled.
        assertFalse(Arrays.isFilled(new Object[0]));
        assertEquals("b", Arrays.<String>get(1).unFct(new String[] {"a", "b"}));
        // first on an empty array yields null.
        assertNull(Arrays.<String>first().unFct(new String[0]));
    }

    @Test
    public void stackGrowsPushesAllAndReverses() {
        // Starting with capacity 0 forces the stack to grow on the first push.
        final Stack<String> stack = new Stack<String>(0);
        stack.push("a");
        stack.pushAll(java.util.Arrays.asList("b", "c"));
        final Stack<String> other = new Stack<String>(1);
        other.push("d");
        // Pushing another Stack adds its elements, giving a, b, c, d from bottom to top. It leaves
        // other unchanged, as the last assertion checks.
        stack.pushAll(other);
        assertEquals(4, stack.size());
        assertEquals("d", stack.dup());
        // The later expectations hold only if dup pushed a copy of d, so after popPeek the stack
        // is again a, b, c, d.
        assertEquals("d", stack.popPeek());
        stack.reverse();
        // After reverse, get(0) is the former top d and peek shows the former bottom a, so get
        // counts from the bottom.
        assertEquals("d", stack.get(0));
        assertEquals("a", stack.peek());
        stack.clear();
        assertTrue(stack.isEmpty());
        assertEquals(1, other.size());
    }

    @Test
    public void nullBoxing() {
        // null is boxed to one shared instance, and unboxing gives back null or the original
        // value.
        assertSame(Null.box(null), Null.box(null));
        assertNull(Null.unbox(Null.box(null)));
        assertEquals("x", Null.unbox(Null.box("x")));
    }

    @Test
    public void listEqualsComparesNullElements() {
        // Null elements are compared without a NullPointerException.
        assertTrue(Collections.equals(java.util.Arrays.asList(null, "a"), java.util.Arrays.asList(null, "a")));
        assertFalse(Collections.equals(java.util.Arrays.asList(null, "a"), java.util.Arrays.asList("b", "a")));
    }
}
