/*
 * Checks the Enumerations factory methods and the list and array adapters. Every factory result
 * goes through drain, which collects the elements and then requires a read past the end to throw.
 */
package com.ibm.utilities.collections.enumerations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class EnumerationsTest {
    /**
     * Fails the test if nextElement still succeeds after the last element.
     */
    private static <T> List<T> drain(Enumeration<T> e) {
        final List<T> list = Collections.list(e);
        try {
            e.nextElement();
            fail("nextElement past the end");
        } catch (NoSuchElementException expected) {
        }
        return list;
    }

    @Test
    public void enumerationOverIteratorAndEmptyEnumeration() {
        assertEquals(Arrays.asList("a", "b"), drain(Enumerations.enumeration(Arrays.asList("a", "b").iterator())));
        final Enumeration<String> empty = Enumerations.emptyEnumeration();
        assertFalse(empty.hasMoreElements());
        drain(empty);
    }

    @Test
    public void singleArrayAndIterableForms() {
        assertEquals(Arrays.asList("x"), drain(Enumerations.enumeration("x")));
        // A single null yields an empty enumeration, not one that holds null.
        assertEquals(Collections.emptyList(), drain(Enumerations.enumeration((String) null)));
        assertEquals(Arrays.asList("p", "q"), drain(Enumerations.enumeration("p", "q")));
        // The two ints are an offset and a count: (1, 2) yields b and c.
        assertEquals(Arrays.asList("b", "c"), drain(Enumerations.enumeration(new String[] {"a", "b", "c", "d"}, 1, 2)));
        assertEquals(Collections.emptyList(), drain(Enumerations.enumeration(new String[] {"a"}, 0, 0)));
        // The cast selects the Iterable form rather than the single-element one.
        assertEquals(Arrays.asList(1, 2), drain(Enumerations.enumeration((Iterable<Integer>) Arrays.asList(1, 2))));
    }

    @Test
    public void adaptersFixTheirSizeAndRefuseReadingPastIt() {
        final List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        final EnumAdapter<String> adapter = new EnumListAdapter<String>(list);
        // The adapter fixes its size when it is built, so "c", added afterwards, is never returned
        // and getLast is "b".
        list.add("c");
        assertEquals("a", adapter.getFirst());
        assertEquals("b", adapter.getLast());
        assertEquals(Arrays.asList("a", "b"), Collections.list(adapter));
        try {
            adapter.nextElement();
            fail();
        } catch (NoSuchElementException expected) {
        }
        assertEquals(Arrays.asList("x", "y"), Collections.list(new EnumArrayAdapter<String>(new String[] {"x", "y"})));
    }
}
