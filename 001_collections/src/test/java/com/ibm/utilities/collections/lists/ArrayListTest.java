/*
 * Tests the package's own ArrayList and ArrayListEx, not java.util's. It covers sorting,
 * queue-style first and poll, range-limited search and removal, sublist views that write through
 * to the list, and list-iterator state after add. Results are compared with java.util lists, so
 * equals and hashCode must follow the List contract.
 */
package com.ibm.utilities.collections.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import org.junit.Test;

public class ArrayListTest {

    @Test
    public void sortsAndServesAsQueue() {
        final ArrayList<String> list = new ArrayList<String>(0);
        list.add("c");
        list.add("a");
        list.add("b");
        list.sort(Comparator.<String>naturalOrder());
        assertEquals(Arrays.asList("a", "b", "c"), list);
        // first reads the head without removing it. poll then removes it, leaving "b" and "c".
        assertEquals("a", list.first());
        assertEquals("a", list.poll());
        assertEquals(Arrays.asList("b", "c"), list);
        assertEquals(Arrays.asList("b", "c").hashCode(), list.hashCode());
    }

    @Test
    public void rangeOperationsStayInsideTheirRange() {
        final ArrayListEx<String> list = new ArrayListEx<String>(4);
        list.addAll(new String[] {"a", "b", "a", "c", "a"});
        // Range calls take a start index and an end index. Searching indices 1 to 3 for "a" finds
        // index 2, while a range given as 3 to 1 finds nothing.
        assertEquals(2, list.indexOf(1, 3, "a"));
        assertFalse(list.contains(3, 1, "a"));
        assertEquals(2, list.lastIndexOf(0, 3, "a"));
        // Only the "a" inside the range is removed; the copies at indices 0 and 4 stay.
        assertTrue(list.remove(1, 3, "a"));
        assertEquals(Arrays.asList("a", "b", "c", "a"), list);
        // The sublist covers "b" and "c". Adding "x" to its end and removing "b" from it both
        // change the list itself.
        final List<String> sub = list.subList(1, 3);
        assertEquals(Arrays.asList("b", "c"), sub);
        sub.add("x");
        sub.remove("b");
        assertEquals(Arrays.asList("a", "c", "x", "a"), list);
        // clear(0, 2) drops the first two elements, "a" and "c".
        list.clear(0, 2);
        assertEquals(Arrays.asList("x", "a"), list);
        list.addAll(new String[] {"b", "c"});
        // The list is now x, a, b, c. Clearing the sublist from 1 to 3 removes "a" and "b" from
        // the list itself.
        list.subList(1, 3).clear();
        assertEquals(Arrays.asList("x", "c"), list);
        assertEquals(Arrays.asList("x", "c"), list.clone());
    }

    @Test
    public void addAllAtZeroKeepsTheShiftedElements() {
        final ArrayList<String> list = new ArrayList<String>(0);
        list.add("x");
        list.add("y");
        // Inserting at the front must shift "x" and "y" to the right without losing them.
        list.addAll(0, Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b", "x", "y"), list);
    }

    @Test
    public void subListIndexOfGivesViewIndexOrMinusOne() {
        final ArrayList<String> list = new ArrayList<String>(0);
        list.addAll(Arrays.asList("a", "b", "c", "d", "e"));
        final List<String> sub = list.subList(1, 4);
        // Indices are relative to the view: "c" is at index 2 in the list but at index 1 in the
        // sublist that starts at 1.
        assertEquals(1, sub.indexOf("c"));
        assertEquals(1, sub.lastIndexOf("c"));
        assertEquals(-1, sub.indexOf("z"));
        assertEquals(-1, sub.lastIndexOf("z"));
    }

    @Test
    public void listIteratorRefusesRemoveAndSetAfterAdd() {
        final ArrayList<String> list = new ArrayList<String>(0);
        list.addAll(Arrays.asList("a", "b"));
        // The iterator starts at index 1, so previous returns "a" and add then inserts "x" before
        // it. Straight after add, both remove and set must throw IllegalStateException.
        final ListIterator<String> it = list.listIterator(1);
        assertEquals("a", it.previous());
        it.add("x");
        try {
            it.remove();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            it.set("y");
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(Arrays.asList("x", "a", "b"), list);
    }
}
