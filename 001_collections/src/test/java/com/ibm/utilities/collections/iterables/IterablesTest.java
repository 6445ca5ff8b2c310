/*
 * Checks the Iterables helpers that build iterables over other iterables. combine chains sources
 * end to end, and transform either keeps the elements of one class or maps each element through a
 * function. Results are read back through list, which copies one full pass.
 */
package com.ibm.utilities.collections.iterables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class IterablesTest {
    /**
     * Drains one fresh iterator from the iterable into a new list. Calling it twice on the same
     * iterable tests that iteration starts again from the beginning.
     */
    private static <T> List<T> list(Iterable<T> iterable) {
        final List<T> list = new ArrayList<T>();
        for (T t : iterable) {
            list.add(t);
        }
        return list;
    }

    @Test
    public void combineConcatenatesInOrder() {
        assertEquals(Arrays.asList(1, 2, 3), list(Iterables.<Integer>combine(Arrays.asList(1, 2), Arrays.asList(3))));
    }

    @Test
    public void combinedIterablesSkipEmptiesRestartAndRefuseRemoval() {
        final List<String> empty = Collections.emptyList();
        // Empty sources at the front and in the middle are skipped without ending the walk early.
        final Iterable<String> combined = Iterables.<String>combine(empty, Arrays.asList("a"), empty, Arrays.asList("b", "c"));
        assertEquals(Arrays.asList("a", "b", "c"), list(combined));
        assertEquals("each iterator() walks again", Arrays.asList("a", "b", "c"), list(combined));
        // A single iterable whose sources are all empty yields no elements.
        assertEquals(Collections.emptyList(), list(Iterables.<String>combine(Arrays.asList(empty, empty))));
        // Removal through the combined iterator is refused even when the current source is a
        // mutable list.
        final Iterator<String> it = Iterables.<String>combine(new ArrayList<String>(Arrays.asList("x")), empty).iterator();
        it.next();
        try {
            it.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void transformByClassAndByOperator() {
        // Filtering by String.class drops both the Integer and the null.
        assertEquals(Arrays.asList("a", "b"), list(Iterables.transform(Arrays.<Object>asList("a", 1, null, "b"), String.class)));
        final Iterable<Integer> lengths = Iterables.transform(Arrays.asList("a", "bbb"), String::length);
        assertEquals(Arrays.asList(1, 3), list(lengths));
        // Reading the mapped view a second time gives the same lengths, so it can be iterated more
        // than once.
        assertEquals(Arrays.asList(1, 3), list(lengths));
    }
}
