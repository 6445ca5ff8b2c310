/*
 * Checks the library's read-only collections against java.util forms: sorted sets backed by arrays
 * with their range views, string and case-insensitive string sets, and a set view over another
 * collection. It also covers the empty singletons, lists and maps on arrays, and single-element
 * lists and maps. Most tests compare equals, hashCode and toString in both directions with a
 * TreeSet, HashMap, LinkedList or Collections form. Others cover comparators kept by empty ranges,
 * list iterators that count from a view's start, and Java serialization of a one-entry map. A
 * further test requires every mutator to throw UnsupportedOperationException without changing the
 * content.
 */
package com.ibm.utilities.collections.sets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.utilities.collections.lists.EmptyList;
import com.ibm.utilities.collections.lists.UnmodifiableListOnArray;
import com.ibm.utilities.collections.lists.UnmodifiableSingleElementList;
import com.ibm.utilities.collections.maps.EmptyMap;
import com.ibm.utilities.collections.maps.UnmodifiableMapOnArray;
import com.ibm.utilities.collections.maps.UnmodifiableSingleElementMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;
import org.junit.Test;

public class UnmodifiableClassesTest {

    /**
     * Natural String order, passed wherever a class takes an explicit comparator.
     */
    private static final Comparator<String> NATURAL = Comparator.naturalOrder();

    @Test
    public void sortedSetOnArrayServesRangesAsJavaSetsDo() {
        // The varargs are unsorted and repeat a, so the constructor must sort them and drop the
        // duplicate to match the four-element TreeSet.
        final UnmodifiableSortedSetOnArray<String> set = new UnmodifiableSortedSetOnArray<String>(NATURAL, "d", "a", "c", "b", "a");
        final TreeSet<String> tree = new TreeSet<String>(Arrays.asList("a", "b", "c", "d"));
        // headSet excludes its bound, so c cuts the set to a and b; copying into a LinkedList
        // compares the order, not just membership.
        assertEquals(Arrays.asList("a", "b"), new LinkedList<String>(set.headSet("c")));
        assertEquals(tree.subSet("b", "d"), set.subSet("b", "d"));
        assertEquals(tree.tailSet("c"), set.tailSet("c"));
        assertEquals(tree, set);
        // Equality is checked both ways, so the array set and the TreeSet agree whichever side
        // calls equals.
        assertEquals(set, tree);
        assertEquals(tree.hashCode(), set.hashCode());
        assertEquals("[a, b, c, d]", set.toString());
        // toArray on a range returns only the range's elements, not the whole backing array.
        assertEquals(Arrays.asList("b"), Arrays.asList(set.subSet("b", "c").toArray()));
        // The first two stream elements are a and b, the same as headSet(c).
        assertEquals(set.headSet("c"), set.stream().limit(2).collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    public void emptyRangesKeepTheComparator() {
        final Comparator<String> reverse = Collections.reverseOrder();
        // With a reverse comparator the set orders c, b, a, and its ranges run in that order too.
        final SortedSet<String> set = new UnmodifiableSortedSetOnArray<String>(reverse, "a", "b", "c");
        assertEquals("[c, b, a]", set.toString());
        // A range from b to b is empty, but it must still report the reverse comparator, as must
        // its clone and other ranges.
        final SortedSet<String> empty = set.subSet("b", "b");
        assertTrue(empty.isEmpty());
        assertSame(reverse, empty.comparator());
        assertSame(reverse, ((UnmodifiableSortedSet<String>) empty).clone().comparator());
        assertSame(reverse, set.headSet("c").comparator());
        // A range of an empty range is still empty and does not fail.
        assertTrue(empty.headSet("x").isEmpty());
        try {
            // An empty sorted set has no first or last element, so both throw
            // NoSuchElementException, as SortedSet requires.
            empty.first();
            fail();
        } catch (NoSuchElementException expected) {
        }
        try {
            empty.last();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void stringSetsAndSetViewsMatchJavaSets() {
        // Uppercase letters sort before lowercase in String order, so B comes first.
        assertEquals("[B, a]", new UnmodifiableStringSetOnArray("a", "B").toString());
        // A and a count as one element ignoring case, so three arguments give size 2, and B is
        // found through b.
        final UnmodifiableCaseInsensitiveStringSetOnArray ci = new UnmodifiableCaseInsensitiveStringSetOnArray("b", "A", "a");
        assertEquals(2, ci.size());
        assertTrue(ci.contains("B"));
        final HashSet<String> source = new HashSet<String>(Arrays.asList("x", "y"));
        // The view reads the source collection live: adding z to the source makes it visible
        // through the view.
        final UnmodifiableSetOnCollection<String> view = new UnmodifiableSetOnCollection<String>(source);
        assertEquals(source, view);
        assertEquals(source.hashCode(), view.hashCode());
        source.add("z");
        assertTrue(view.contains("z"));
    }

    @Test
    public void emptyFormsAreEmptyAndEqualJavaEmpties() {
        assertEquals(Collections.emptySet(), EmptySet.singleton());
        assertEquals(Collections.emptySet().hashCode(), EmptySet.singleton().hashCode());
        assertEquals(Collections.emptyList().hashCode(), EmptyList.singleton().hashCode());
        assertEquals(Collections.emptyMap(), EmptyMap.singleton());
        final Iterator<Object> it = EmptySet.singleton().iterator();
        assertFalse(it.hasNext());
        // The empty set also offers list-style iteration, which is likewise empty at index 0.
        assertFalse(EmptySet.singleton().listIterator(0).hasNext());
        try {
            // next on an exhausted iterator throws NoSuchElementException, as the Iterator
            // contract requires.
            it.next();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void listsAndMapsAgreeWithJavaContainers() {
        // A null element is kept and counted in equals and hashCode, as Arrays.asList allows.
        final UnmodifiableListOnArray<String> list = new UnmodifiableListOnArray<String>("a", null, "c");
        assertEquals(Arrays.asList("a", null, "c"), list);
        assertEquals(list, new LinkedList<String>(Arrays.asList("a", null, "c")));
        assertEquals(Arrays.asList("a", null, "c").hashCode(), list.hashCode());
        assertEquals(2, list.lastIndexOf("c"));
        assertEquals(Arrays.asList("x"), new UnmodifiableSingleElementList<String>("x"));
        final Map<String, Integer> source = new HashMap<String, Integer>();
        source.put("b", 2);
        source.put("a", 1);
        // The map is built from a HashMap and a comparator; its key set lists keys in that
        // comparator's order.
        final UnmodifiableMapOnArray<String, Integer> map = new UnmodifiableMapOnArray<String, Integer>(source, NATURAL);
        assertEquals(source, map);
        assertEquals(source.hashCode(), map.hashCode());
        assertEquals(source.entrySet(), map.entrySet());
        assertEquals("[a, b]", map.keySet().toString());
        // An entry set never equals a set of plain strings, even one that holds a key.
        assertFalse(map.entrySet().equals(Collections.singleton("a")));
    }

    @Test
    public void singleElementMapSerializesAndReadsBackEqual() throws Exception {
        final UnmodifiableSingleElementMap<String, Integer> map = new UnmodifiableSingleElementMap<String, Integer>("k", 1);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing through ObjectOutputStream and reading back must give an equal map, so the class
        // survives Java serialization.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(map);
        }
        final Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(map, read);
        assertEquals(Collections.singletonMap("k", 1), read);
        assertEquals(Collections.singletonMap("k", 1).entrySet(), map.entrySet());
        assertEquals(Collections.singletonMap("k", 1).entrySet().hashCode(), map.entrySet().hashCode());
    }

    @Test
    public void unmodifiableClassesRefuseChanges() {
        // Five read-only collections, each put through the same six mutators below.
        final Iterable<java.util.Collection<String>> all = Arrays.<java.util.Collection<String>>asList(
                new UnmodifiableSortedSetOnArray<String>(NATURAL, "a", "b"),
                new UnmodifiableSingleElementSet<String>("a"),
                new UnmodifiableSetOnCollection<String>(new HashSet<String>(Arrays.asList("a"))),
                new UnmodifiableListOnArray<String>("a", "b"),
                new UnmodifiableSingleElementList<String>("a"));
        for (final java.util.Collection<String> c : all) {
            // Each change, removal through an iterator included, must throw
            // UnsupportedOperationException; retainAll with q would drop a if it went through.
            for (final Runnable change : Arrays.<Runnable>asList(
                    () -> c.add("z"), () -> c.remove("a"), c::clear,
                    () -> c.removeAll(Arrays.asList("a")), () -> c.retainAll(Arrays.asList("q")),
                    () -> { final Iterator<String> i = c.iterator(); i.next(); i.remove(); })) {
                try {
                    change.run();
                    fail(c.getClass().getName());
                } catch (UnsupportedOperationException expected) {
                }
            }
            // After all the refused changes a must still be present, so no mutator altered the
            // content before throwing.
            assertTrue(c.contains("a"));
        }
        try {
            // List.set and Map.put must be refused too, beyond the shared Collection mutators.
            new UnmodifiableListOnArray<String>("a", "b").set(0, "z");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            new UnmodifiableSingleElementMap<String, Integer>("k", 1).put("j", 2);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void singleElementListIteratesBackwardsFromItsEnd() {
        // listIterator(1) starts past the only element, so previous returns it.
        final ListIterator<String> it = new UnmodifiableSingleElementList<String>("x").listIterator(1);
        assertTrue(it.hasPrevious());
        assertEquals("x", it.previous());
    }

    @Test
    public void listIteratorsOfSortedSetsAndViewsCountFromTheirStart() {
        final UnmodifiableSortedSetOnArray<String> set = new UnmodifiableSortedSetOnArray<String>(NATURAL, "a", "b", "c", "d");
        // listIterator(2) starts before c, so nextIndex is 2 and two previous calls yield b then
        // a.
        final java.util.ListIterator<String> it = set.listIterator(2);
        assertEquals(2, it.nextIndex());
        assertEquals("b", it.previous());
        assertEquals("a", it.previous());
        // Index 4 is the end of the four-element set, so previous gives the last element, d.
        assertEquals("d", set.listIterator(4).previous());
        // The tail view from b is cast to List; its index 1 counts from b, the view's start, so
        // previous yields b and nothing lies before it.
        final java.util.ListIterator<String> view = ((java.util.List<String>) set.tailSet("b")).listIterator(1);
        assertEquals(1, view.nextIndex());
        assertEquals("b", view.previous());
        assertFalse(view.hasPrevious());
    }

    @Test
    public void naturallyOrderedSortedSetComparesWithOtherSortedSets() {
        final TreeSet<String> tree = new TreeSet<String>(Arrays.asList("a", "b"));
        // Built from a TreeSet with no comparator given, the set must still equal a sorted set
        // with the same elements and differ from one without them.
        final UnmodifiableSortedSetOnArray<String> set = new UnmodifiableSortedSetOnArray<String>(tree);
        assertEquals(set, new TreeSet<String>(tree));
        assertTrue(set.containsAll(new UnmodifiableSortedSetOnArray<String>(NATURAL, "b")));
        assertFalse(set.equals(new TreeSet<String>(Arrays.asList("a", "c"))));
    }
}
