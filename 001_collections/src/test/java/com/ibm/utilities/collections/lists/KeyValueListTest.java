/*
 * Checks KeyValueList and EntryCollection, which hold keys and values side by side. Sorting by key
 * must move each value along with its key. The Map.Entry objects their iterators return must equal
 * and hash like AbstractMap.SimpleEntry.
 */
package com.ibm.utilities.collections.lists;

import static org.junit.Assert.assertEquals;

import com.ibm.utilities.collections.collections.EntryCollection;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import org.junit.Test;

public class KeyValueListTest {

    @Test
    public void sortingKeepsKeysWithTheirValues() {
        final KeyValueList<String, Integer> list = new KeyValueList<String, Integer>();
        list.add("b", 2);
        list.add("a", 1);
        // The comparator orders keys only. After sorting, "a" and its value 1 share index 0.
        list.sort(Comparator.<String>naturalOrder());
        assertEquals("a", list.getKey(0));
        assertEquals(Integer.valueOf(1), list.getValue(0));
        final Map.Entry<String, Integer> entry = list.iterator().next();
        assertEquals(new AbstractMap.SimpleEntry<String, Integer>("a", 1), entry);
        // Matching hash codes with SimpleEntry show the entry follows the Map.Entry hash rule.
        assertEquals(new AbstractMap.SimpleEntry<String, Integer>("a", 1).hashCode(), entry.hashCode());
    }

    @Test
    public void entryCollectionEntriesFollowTheEntryContract() {
        final EntryCollection<String, Integer> entries = new EntryCollection<String, Integer>(1);
        entries.add("b", 2);
        // A null value must survive sorting, entry comparison and hashing.
        entries.add("a", null);
        entries.sort(Comparator.<String>naturalOrder());
        // get(0) returns the key at that position, not an entry.
        assertEquals("a", entries.get(0));
        final Iterator<Map.Entry<String, Integer>> it = entries.iterator();
        final Map.Entry<String, Integer> first = it.next();
        assertEquals(new AbstractMap.SimpleEntry<String, Integer>("a", null), first);
        assertEquals(new AbstractMap.SimpleEntry<String, Integer>("a", null).hashCode(), first.hashCode());
        // toString shows the key and value in brackets, unlike SimpleEntry's key=value form.
        assertEquals("[a, null]", first.toString());
        // setValue writes through to the collection, so a fresh iterator then sees 1 for "a".
        first.setValue(1);
        assertEquals(new AbstractMap.SimpleEntry<String, Integer>("b", 2), it.next());
        assertEquals(Integer.valueOf(1), entries.iterator().next().getValue());
    }

    @Test
    public void entryCollectionCopiesEveryEntry() {
        final EntryCollection<String, Integer> entries = new EntryCollection<String, Integer>(2);
        entries.add("a", 1);
        entries.add("b", 2);
        // Copying into a java.util.ArrayList reads the collection through toArray. It must yield
        // both entries in order, each equal to its SimpleEntry.
        assertEquals(Arrays.asList(new AbstractMap.SimpleEntry<String, Integer>("a", 1),
            new AbstractMap.SimpleEntry<String, Integer>("b", 2)), new ArrayList<Map.Entry<String, Integer>>(entries));
    }
}
