/*
 * Tests CaseInsensitiveArrayMap, which keeps one record per key under case-insensitive comparison
 * in an array sorted by its comparator. Lookups by key ignore case, get with an int returns the
 * key at that position, and the key, value and entry views write back to the map. A shuffled
 * series of inserts and removals is checked against a TreeMap to prove that records stay in order.
 */
package com.ibm.utilities.collections.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import org.junit.Test;

public class ArrayMapTest {

    @Test
    public void caseInsensitiveArrayMapKeepsKeysSorted() {
        final CaseInsensitiveArrayMap<Integer> map = new CaseInsensitiveArrayMap<Integer>();
        map.put("Beta", 2);
        map.put("alpha", 1);
        assertEquals(Integer.valueOf(1), map.get("ALPHA"));
        // The key view lists records from the last one down. With "Beta" at record 0, the view
        // therefore shows "alpha" first.
        assertEquals("[alpha, Beta]", map.keySet().toString());
        // The comparator orders by length first, so "Beta" is record 0.
        assertEquals("Beta", map.get(0));
        // put with "BETA" replaces the value stored under "Beta" and returns the old value, 2,
        // without adding a record.
        assertEquals(Integer.valueOf(2), map.put("BETA", 3));
        assertEquals(2, map.size());
    }

    @Test
    public void binarySearchPlacesEveryInsertAndRemove() {
        final CaseInsensitiveArrayMap<Integer> map = new CaseInsensitiveArrayMap<Integer>();
        final Map<String, Integer> expected = new TreeMap<String, Integer>();
        final List<Integer> order = new ArrayList<Integer>();
        // The 300 keys are padded to three digits, so string order matches numeric order. A fixed
        // seed makes the shuffled insert order repeatable.
        for (int i = 0; i < 300; i++) {
            order.add(i);
        }
        Collections.shuffle(order, new Random(1));
        for (final int i : order) {
            final String key = String.format("k%03d", i);
            map.put(key, i);
            expected.put(key, i);
        }
        // Removing the first 100 keys of the shuffle hits positions across the whole array. Each
        // removal returns the value that was stored.
        for (final int i : order.subList(0, 100)) {
            final String key = String.format("k%03d", i);
            assertEquals(Integer.valueOf(i), map.remove(key));
            expected.remove(key);
        }
        // A missing key returns null and leaves the map unchanged.
        assertNull(map.remove("absent"));
        assertEquals(expected, map);
        // Records are kept in key order, and iterators walk them from the last one down.
        final List<String> keys = new ArrayList<String>(expected.keySet());
        Collections.reverse(keys);
        assertEquals(keys, new ArrayList<String>(map.keySet()));
        int index = 0;
        // get with an int index walks the records from index 0 in TreeMap's ascending key order.
        for (final String key : expected.keySet()) {
            assertEquals(key, map.get(index++));
        }
        // setValue on an entry from the entry view writes into the map.
        final Map.Entry<String, Integer> first = map.entrySet().iterator().next();
        first.setValue(-1);
        assertEquals(Integer.valueOf(-1), map.get(first.getKey()));
    }

    @Test
    public void viewsAndBulkLoadsKeepOneRecordPerKey() {
        final CaseInsensitiveArrayMap<Integer> map = new CaseInsensitiveArrayMap<Integer>();
        map.put("a", 1);
        map.put("b", 1);
        // Calling remove before any next has no current record and must throw
        // IllegalStateException.
        try {
            map.keySet().iterator().remove();
            fail("remove before next");
        } catch (final IllegalStateException expected) {
        }
        // Adding "A", which matches the existing "a", returns false and leaves the value under "a"
        // at 1.
        assertFalse(map.keySet().add("A"));
        assertEquals(Integer.valueOf(1), map.get("a"));
        // Removing value 1 through the values view takes out just one of the two mappings that
        // hold it.
        assertTrue(map.values().remove(1));
        assertEquals(1, map.size());
        map.clear();
        // putAll here takes a list of entries. The later "A" overwrites the value under "a",
        // leaving one record whose value is 2.
        map.putAll(Arrays.asList(new AbstractMap.SimpleEntry<String, Integer>("a", 1),
                                 new AbstractMap.SimpleEntry<String, Integer>("A", 2)));
        assertEquals(Collections.singletonMap("a", 2), map);
        final Map<String, Integer> source = new HashMap<String, Integer>();
        source.put("k", 1);
        source.put("K", 1);
        // Copying a HashMap that holds both "k" and "K" leaves a single record.
        assertEquals(1, new CaseInsensitiveArrayMap<Integer>(source).size());
    }
}
