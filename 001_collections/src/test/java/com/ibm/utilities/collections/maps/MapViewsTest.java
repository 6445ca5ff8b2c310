/*
 * Tests map and list views that sit over another collection. KeyFilteredMap hides keys its filter
 * rejects, EntryRemovingMap hides removed entries without changing its delegate, DelegationMap
 * merges two maps through getMergedValue, and LazyMap computes values over a key collection.
 * SetOnList and MarkerList add set and marking behaviour on top of a list. The large loops check
 * that these views stay correct while passing long runs of hidden, shared or unmarked elements.
 */
package com.ibm.utilities.collections.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.collections.lists.MarkerList;
import com.ibm.utilities.collections.sets.SetOnList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

public class MapViewsTest {

    @Test
    public void keyFilteredMapHidesPrefixedKeys() {
        final Map<String, Integer> delegate = new TreeMap<String, Integer>();
        delegate.put("_hidden", 1);
        delegate.put("shown", 2);
        // createPrefixFilter("_") hides keys that start with the prefix. Size, equals and get all
        // go through the filter.
        final Map<String, Integer> view = new KeyFilteredMap<String, Integer>(delegate, KeyFilteredMap.createPrefixFilter("_"));
        assertEquals(Collections.singletonMap("shown", 2), view);
        assertEquals(1, view.size());
        assertNull(view.get("_hidden"));
    }

    @Test
    public void entryRemovingMapHidesWithoutTouchingItsDelegate() {
        final Map<String, Integer> delegate = new HashMap<String, Integer>();
        delegate.put("a", 1);
        delegate.put("b", 2);
        // remove returns the value for "a", yet the delegate still holds both entries; only the
        // view forgets "a".
        final EntryRemovingMap<String, Integer> map = new EntryRemovingMap<String, Integer>(delegate);
        assertEquals(Integer.valueOf(1), map.remove("a"));
        assertEquals(2, delegate.size());
        assertEquals(Collections.singletonMap("b", 2), map);
        assertFalse(map.containsKey("a"));
        assertNull(map.get("a"));
        // Copying the values into a LinkedList shows that the values view also skips removed
        // entries.
        assertEquals(Arrays.asList(2), new LinkedList<Integer>(map.values()));
    }

    @Test
    public void delegationAndLazyMapsMergeTheirSources() {
        final Map<String, Integer> first = Collections.singletonMap("a", 1);
        final Map<String, Integer> second = new HashMap<String, Integer>();
        second.put("a", 10);
        second.put("b", 2);
        // The anonymous subclass decides each merged value, and the first map wins for keys
        // present in both. So "a" maps to 1, "b" comes from the second map, and the union of keys
        // gives a size of 2.
        final DelegationMap merged = new DelegationMap(first, second) {
            @Override
            protected Object getMergedValue(final Object key) {
                return getMap1().containsKey(key) ? getMap1().get(key) : getMap2().get(key);
            }
        };
        final Map<String, Integer> expected = new HashMap<String, Integer>(second);
        expected.put("a", 1);
        assertEquals(expected, merged);
        assertEquals(2, merged.size());
        // The subclass supplies only get and the key collection. containsKey, containsValue and
        // entrySet are answered from those two; value 4 is found because key 2 squares to it.
        final LazyMap<Integer, Integer> squares = new LazyMap<Integer, Integer>() {
            @Override
            public Integer get(final Object key) {
                return (Integer) key * (Integer) key;
            }

            @Override
            protected java.util.Collection<Integer> getKeys() {
                return Arrays.asList(2, 3);
            }
        };
        assertEquals(Integer.valueOf(9), squares.get(3));
        assertTrue(squares.containsKey(2));
        assertTrue(squares.containsValue(4));
        assertEquals(2, squares.entrySet().size());
    }

    @Test
    public void listViewsKeepElementsUniqueAndMarked() {
        final List<String> backing = new LinkedList<String>();
        // SetOnList writes into the given list and refuses a second equal element.
        final SetOnList<String> set = new SetOnList<String>(backing);
        assertTrue(set.add("a"));
        assertFalse(set.add("a"));
        assertTrue(set.add("b"));
        assertEquals(Arrays.asList("a", "b"), backing);
        // A MarkerList over the same backing list: marking "b" leaves "a" unmarked, so not all
        // elements are marked.
        final MarkerList<String> marks = new MarkerList<String>(backing);
        assertTrue(marks.mark("b"));
        assertEquals(Arrays.asList("b"), marks.markedElementsList());
        assertEquals(Arrays.asList("a"), marks.notMarkedElementsList());
        assertFalse(marks.areAllElementsMarked());
    }

    @Test
    public void entryRemovingMapContainsValueOfVisibleEntriesOnly() {
        final Map<String, Integer> delegate = new HashMap<String, Integer>();
        delegate.put("a", 1);
        delegate.put("b", 2);
        delegate.put("c", 1);
        final EntryRemovingMap<String, Integer> map = new EntryRemovingMap<String, Integer>(delegate);
        // Value 1 stays visible while "c" still holds it. Hiding both keys that map to 1 makes
        // containsValue false, while 2 remains.
        map.remove("a");
        assertTrue(map.containsValue(1));
        map.remove("c");
        assertFalse(map.containsValue(1));
        assertTrue(map.containsValue(2));
    }

    @Test
    public void markerListSkipsALongRunOfUnmarkedElements() {
        // One million unmarked copies come before the single marked "b" at index 1000000. The
        // marked iterator must pass over all of them and then report that nothing is left.
        final List<String> backing = new ArrayList<String>(Collections.nCopies(1000000, "a"));
        backing.add("b");
        final MarkerList<String> marks = new MarkerList<String>(backing);
        marks.mark(1000000);
        final Iterator<String> marked = marks.markedElements();
        assertEquals("b", marked.next());
        assertFalse(marked.hasNext());
    }

    @Test
    public void delegationMapHashesAndIteratesManySharedKeys() {
        final Map<String, Integer> first = new HashMap<String, Integer>();
        for (int i = 0; i < 100000; i++) {
            first.put("k" + i, i);
        }
        // Both maps hold the same 100000 keys. The merged view must count each key once in keySet
        // and values, and its hashCode must match the plain map's.
        final DelegationMap merged = new DelegationMap(first, new HashMap<String, Integer>(first)) {
            @Override
            protected Object getMergedValue(final Object key) {
                return getMap1().get(key);
            }
        };
        assertEquals(first.hashCode(), merged.hashCode());
        assertEquals(100000, new LinkedList<Object>(merged.keySet()).size());
        assertEquals(100000, new LinkedList<Object>(merged.values()).size());
    }

    @Test
    public void keyFilteredMapSkipsManyRejectedKeys() {
        final Map<String, Integer> delegate = new HashMap<String, Integer>();
        // 100000 hidden keys sit beside one visible key, and size must count only "shown".
        for (int i = 0; i < 100000; i++) {
            delegate.put("_" + i, i);
        }
        delegate.put("shown", 1);
        final Map<String, Integer> view = new KeyFilteredMap<String, Integer>(delegate, KeyFilteredMap.createPrefixFilter("_"));
        assertEquals(1, view.size());
    }

    @Test
    public void entryRemovingMapValuesKeepNullsAndHideTheReturnedEntry() {
        final Map<String, Integer> delegate = new LinkedHashMap<String, Integer>();
        delegate.put("a", 1);
        delegate.put("b", null);
        delegate.put("c", 3);
        final EntryRemovingMap<String, Integer> map = new EntryRemovingMap<String, Integer>(delegate);
        // Removing an entry for a key not in the map returns false and hides nothing.
        assertFalse(map.entrySet().remove(new java.util.AbstractMap.SimpleEntry<String, Integer>("x", null)));
        assertEquals(3, map.size());
        // The null value of "b" is kept in the values view, in the delegate's insertion order.
        assertEquals(Arrays.asList(1, null, 3), new LinkedList<Integer>(map.values()));
        final Iterator<Integer> values = map.values().iterator();
        assertEquals(Integer.valueOf(1), values.next());
        assertTrue(values.hasNext());
        // Calling hasNext before remove must not change which entry is hidden: "a" goes and "b"
        // stays.
        values.remove();
        assertFalse(map.containsKey("a"));
        assertTrue(map.containsKey("b"));
        // 100000 more keys are added to the delegate before clear. clear must then hide every
        // entry, so both iterators start out empty.
        for (int i = 0; i < 100000; i++) {
            delegate.put("k" + i, i);
        }
        map.clear();
        assertFalse(map.entrySet().iterator().hasNext());
        assertFalse(map.keySet().iterator().hasNext());
    }

    @Test
    public void setOnListRemovesEveryCopyOfTheElement() {
        // The backing list already holds "a" twice. size counts it once, and remove takes out both
        // copies.
        final List<String> backing = new LinkedList<String>(Arrays.asList("a", "b", "a"));
        final SetOnList<String> set = new SetOnList<String>(backing);
        assertEquals(2, set.size());
        assertTrue(set.remove("a"));
        assertFalse(set.contains("a"));
        assertEquals(Arrays.asList("b"), backing);
    }

    @Test
    public void setOnListHoldsToItsComparator() {
        final List<String> backing = new LinkedList<String>();
        // With a case-insensitive comparator, "A" counts as the stored "a" for add, contains and
        // remove.
        final SetOnList<String> set = new SetOnList<String>(backing, String.CASE_INSENSITIVE_ORDER);
        assertTrue(set.add("a"));
        assertFalse(set.add("A"));
        assertTrue(set.contains("A"));
        assertEquals(Arrays.asList("a"), backing);
        assertTrue(set.remove("A"));
        assertTrue(backing.isEmpty());
    }
}
