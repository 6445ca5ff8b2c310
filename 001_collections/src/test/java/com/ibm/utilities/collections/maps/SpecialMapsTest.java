/*
 * Exercises several purpose-built maps in this package: a two-way map, a cached map that matches
 * keys by identity and reuses its storage, an index-keyed map and a growing hash map. Each test
 * drives puts, removals, clears or clones and checks the results against plain values or a
 * HashMap. The checks also cover the order of entry iteration and agreement with the Map hashCode
 * rule. One test reads the entries field of CachedMap, visible to this same-package test, to see
 * what the map keeps after removals.
 */
package com.ibm.utilities.collections.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class SpecialMapsTest {

    @Test
    public void bidiMapLooksUpBothWays() {
        final BidiMapImpl map = new BidiMapImpl();
        map.put("a", 1);
        // Both directions answer after a single put: the value finds the key and the key finds the
        // value.
        assertEquals("a", map.getKey(1));
        assertEquals(1, map.getValue("a"));
        // Removing by key must also drop the reverse link, so the value no longer finds a key nor
        // counts as contained.
        map.removeKey("a");
        assertNull(map.getKey(1));
        assertFalse(map.containsValue(1));
    }

    @Test
    public void cachedMapReusesEntriesAfterClear() {
        final CachedMap map = new CachedMap(4);
        // new String makes a key distinct from any other "k", which lets the next line show that
        // lookups compare keys by identity.
        final String key = new String("k");
        map.put(key, 1);
        assertNull(map.get(new String("k")));
        assertEquals(1, map.get(key));
        // The puts after clear check that the cleared map works again, with size counting only the
        // two new keys.
        map.clear();
        assertTrue(map.isEmpty());
        // String literals are the same interned object, so the identity lookups below hit.
        map.put("x", 2);
        map.put("y", 3);
        assertEquals(2, map.get("x"));
        assertEquals(3, map.entry("y").getValue());
        assertEquals(2, map.size());
    }

    @Test
    public void cachedMapReleasesRemovedEntriesAndClonesKeepTheirOwn() {
        final CachedMap map = new CachedMap(4);
        // A thousand put/remove pairs on one key leave the entries list empty, so removed entries
        // are not kept around.
        for (int i = 0; i < 1000; i++) {
            map.put("k", i);
            map.remove("k");
        }
        assertEquals(0, map.entries.size());
        map.put("a", 1);
        map.put("b", 2);
        map.put("c", 3);
        map.remove("a");
        // The clone is taken with two live keys and one removed; clearing and refilling the
        // original afterwards must not change what the clone holds.
        final CachedMap copy = (CachedMap) map.clone();
        map.clear();
        map.put("x", 4);
        map.put("y", 5);
        map.put("z", 6);
        assertEquals(2, copy.get("b"));
        assertEquals(3, copy.get("c"));
        assertEquals(2, copy.size());
        assertEquals(4, map.get("x"));
        assertEquals(6, map.get("z"));
        assertEquals(3, map.size());
    }

    @Test
    public void indexAndSafeHashMapsStoreByKey() {
        final IndexMap index = new IndexMap(8);
        index.put(3, "c");
        assertEquals("c", index.get(3));
        // put on an existing index returns the value it replaces, and size stays 1.
        assertEquals("c", index.put(3, "d"));
        assertEquals(1, index.size());
        assertTrue(index.containsValue("d"));
        // Initial capacity 2 with 20 keys forces the map past its starting size; lookups before
        // and after a removal check that the stored entries survive that growth.
        final SafeHashMap safe = new SafeHashMap(2);
        for (int i = 0; i < 20; i++) {
            safe.put("k" + i, i);
        }
        assertEquals(7, safe.get("k7"));
        assertEquals(7, safe.remove("k7"));
        assertNull(safe.get("k7"));
        assertEquals(19, safe.get("k19"));
    }

    @Test
    public void indexMapEntrySetIteratesEveryEntry() {
        final IndexMap index = new IndexMap(8);
        for (int i = 0; i < 5; i++) {
            index.put(i, "v" + i);
        }
        final List<Object> keys = new ArrayList<Object>();
        for (Object entry : index.entrySet()) {
            keys.add(((Map.Entry) entry).getKey());
        }
        // Keys come back in ascending order 0 to 4 here, and their count equals size, so no entry
        // is skipped or repeated.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), keys);
        assertEquals(index.size(), keys.size());
    }

    @Test
    public void bidiMapReplacesBothSidesOfAPair() {
        final BidiMapImpl map = new BidiMapImpl();
        map.put("a", 1);
        // Giving "a" the new value 2 must drop the old pairing, so 1 no longer maps back to "a".
        map.put("a", 2);
        assertNull(map.getKey(1));
        // Claiming value 2 for "b" takes it from "a", which then has no value, and 2 maps back to
        // "b".
        map.put("b", 2);
        assertNull(map.getValue("a"));
        assertEquals("b", map.getKey(2));
    }

    @Test
    public void indexMapHashesLikeOtherMaps() {
        final IndexMap index = new IndexMap(8);
        final Map<Object, Object> expected = new HashMap<Object, Object>();
        for (int i = 1; i < 4; i++) {
            index.put(i, "v" + i);
            expected.put(i, "v" + i);
        }
        // Both the map and its entry set must hash like a HashMap with the same three entries, as
        // the Map and Set contracts require.
        assertEquals(expected.hashCode(), index.hashCode());
        assertEquals(expected.entrySet().hashCode(), index.entrySet().hashCode());
    }
}
