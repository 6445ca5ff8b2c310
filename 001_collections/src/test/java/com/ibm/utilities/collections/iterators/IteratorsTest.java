/*
 * Exercises the iterator building blocks: filtering and class-based transform, chaining of two or
 * many iterators, iterators over an array range, a generator or a single value, and buffered, key
 * and value iterators over other sources. Every result is read through drain, which also requires
 * NoSuchElementException once the iterator is exhausted, so each class must keep the standard
 * end-of-iteration contract. The generator-based and lazy iterators here end when their source
 * returns null, which is why null elements and empty sources get their own checks.
 */
package com.ibm.utilities.collections.iterators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.utilities.collections.stl.Functional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;

import org.junit.Test;

public class IteratorsTest {
    /**
     * Collects all remaining elements, then calls next once more and fails the test unless that
     * call throws.
     */
    private static <T> List<T> drain(Iterator<T> it) {
        final List<T> list = new ArrayList<T>();
        while (it.hasNext()) {
            list.add(it.next());
        }
        try {
            it.next();
            fail("next past the end");
        } catch (NoSuchElementException expected) {
        }
        return list;
    }

    @Test
    public void filterKeepsAcceptedElementsAndEmptyIteratorHasNone() {
        // The predicate keeps strings of length one, so "bb" is dropped between two kept elements.
        final Iterator<String> filtered = Iterators.filter(Arrays.asList("a", "bb", "c").iterator(), s -> s.length() == 1);
        assertEquals(Arrays.asList("a", "c"), drain(filtered));
        // The empty iterator is a ListIterator with no elements, and next on it throws
        // NoSuchElementException.
        final ListIterator<String> empty = Iterators.emptyIterator();
        assertFalse(empty.hasNext());
        try {
            empty.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void filteringReadsAheadAndPassesNulls() {
        // A null element passes when the predicate accepts it, and "x" still follows. The filter
        // therefore must not treat a null element as the end.
        assertEquals(Arrays.asList(null, "x"), drain(Iterators.filter(Arrays.asList(null, "x", "yy").iterator(), s -> s == null || s.length() == 1)));
        assertEquals(Collections.emptyList(), drain(Iterators.filter(Arrays.asList("aa", "bb").iterator(), s -> s.length() == 1)));
        // Transforming by Integer.class keeps 1 and 2 and drops both the string and the null.
        assertEquals(Arrays.asList(1, 2), drain(Iterators.transform(Arrays.<Object>asList(1, "a", null, 2).iterator(), Integer.class)));
        try {
            Iterators.filter(Arrays.asList("a").iterator(), s -> true).remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void pairsAndNestedIteratorsSkipEmptySources() {
        final Iterator<String> none = Collections.<String>emptyList().iterator();
        // A two-iterator chain must move past an empty first iterator and must stop cleanly after
        // an empty second one.
        assertEquals(Arrays.asList("x", "y"), drain(Iterators.iterator(none, Arrays.asList("x", "y").iterator())));
        assertEquals(Arrays.asList("x"), drain(Iterators.iterator(Arrays.asList("x").iterator(), Collections.<String>emptyList().iterator())));
        final List<Iterator<String>> sources = Arrays.asList(Collections.<String>emptyIterator(), Arrays.asList("a").iterator(),
                Collections.<String>emptyIterator(), Arrays.asList("b", "c").iterator());
        // IteratorIterator walks a sequence of iterators and skips the empty ones wherever they
        // sit.
        assertEquals(Arrays.asList("a", "b", "c"), drain(new IteratorIterator<String>(sources.iterator())));
        // A single null value gives an empty iterator rather than one holding null.
        assertEquals(Collections.emptyList(), drain(Iterators.iterator((String) null)));
    }

    @Test
    public void arrayGeneratorAndSingleElementIterators() {
        // Starting at index 2 and taking three elements yields "c", "d" and "e" from the
        // six-element array.
        assertEquals(Arrays.asList("c", "d", "e"), drain(new IteratorOnArray<String>(2, 3, new String[] {"a", "b", "c", "d", "e", "f"})));
        final int[] left = {3};
        // The generator counts down from 3 and returns null once the counter reaches zero, which
        // ends the iteration.
        assertEquals(Arrays.asList(3, 2, 1), drain(new IteratorOnGenerator<Integer>(() -> left[0] > 0 ? left[0]-- : null)));
        // Functional.randomInteger(3) with a seeded Random yields exactly three values before it
        // stops.
        assertEquals(3, drain(new IteratorOnGeneratorFlyweight<Integer, Random>(Functional.randomInteger(3), new Random(1))).size());
        // The subclass supplies only calculateNext, and returning null signals the end.
        final Iterator<Integer> lazy = new AbstractLazyIterator<Integer>() {
            private int left = 2;

            public Integer calculateNext() {
                return left > 0 ? left-- : null;
            }
        };
        assertEquals(Arrays.asList(2, 1), drain(lazy));
        // The single-value iterator is a ListIterator. After next it can step back with previous,
        // and drain then reads the same value again.
        final ListIterator<String> one = Iterators.iterator("only");
        assertEquals(0, one.nextIndex());
        assertEquals("only", one.next());
        assertTrue(one.hasPrevious());
        assertEquals("only", one.previous());
        assertEquals(Arrays.asList("only"), drain(one));
    }

    @Test
    public void bufferedKeyAndValueIterators() {
        final List<String> source = new ArrayList<String>(Arrays.asList("a", "b"));
        // The source list is cleared after the buffered iterator is built, yet both elements are
        // still returned. The buffered iterator must therefore take the source's elements when it
        // is constructed.
        final Iterator<String> buffered = new BufferedIterator<String>(source.iterator());
        source.clear();
        assertEquals(Arrays.asList("a", "b"), drain(buffered));

        final Map<String, Integer> map = new LinkedHashMap<String, Integer>();
        map.put("k", 1);
        map.put("l", 2);
        // Key and value iterators wrap an entry iterator. Calling remove on the value iterator
        // deletes the underlying map entry.
        assertEquals(Arrays.asList("k", "l"), drain(KeyIterator.createInstance(map.entrySet().iterator())));
        final Iterator<Integer> values = ValueIterator.createInstance(map.entrySet().iterator());
        values.next();
        values.remove();
        assertEquals(Collections.singletonMap("l", 2), map);
    }
}
