/*
 * Checks the small map family against the java.util map contract. Each test builds a map, drives
 * puts and removals, and compares the result with a HashMap or a Collections form through equals,
 * hashCode and toString. Variants with identity keys, array-valued equality and set wrappers over
 * maps get brief spot checks. A timed test covers lookups in a map that has seen as many keys as
 * it has put and removed.
 */
package com.ibm.utilities.collections.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.collections.ArrayEqualsPredicate;
import com.ibm.utilities.collections.sets.SetOnMap;
import com.ibm.utilities.collections.sets.SmallSet;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.junit.Test;

public class SmallMapTest {

    @Test
    public void smallMapPutsAndRemoves() {
        final SmallMap<String, Integer> map = new SmallMap<String, Integer>();
        map.put("a", 1);
        map.put("b", 2);
        assertEquals(Integer.valueOf(1), map.remove("a"));
        assertEquals(Collections.singletonMap("b", 2), map);
        assertEquals("{b=2}", map.toString());
        // The probe entry pairs the removed key with null, so a match would mean the removed key
        // still answers with a null value.
        assertFalse(map.entrySet().contains(new AbstractMap.SimpleEntry<String, Integer>("a", null)));
        assertFalse(map.entrySet().remove(new AbstractMap.SimpleEntry<String, Integer>("a", null)));
        final IdentitySmallMap<String, Integer> identity = new IdentitySmallMap<String, Integer>();
        identity.put("a", 1);
        // new String gives an equal but distinct object, so the identity map must miss it.
        assertNull(identity.get(new String("a")));
        final Map<String, Object[]> arrays = new MapFactoryValuePredicate(ArrayEqualsPredicate.SINGLETON).newMap();
        arrays.put("k", new Object[] {"v"});
        // A separate array with the same content is found, which holds only when values are
        // compared by array contents and not by reference, as plain Object[] equals does.
        assertTrue(arrays.containsValue(new Object[] {"v"}));
        final SmallSet<String> set = new SmallSet<String>();
        assertTrue(set.add("x"));
        assertFalse(set.add("x"));
        assertEquals(Collections.singleton("x"), set);
    }

    @Test
    public void growsReusesDeletedSlotsAndIteratesLiveEntries() {
        final SmallMap<Integer, Integer> map = new SmallMap<Integer, Integer>();
        final Map<Integer, Integer> expected = new HashMap<Integer, Integer>();
        // Three rounds rewrite all 500 keys and then drop every third key starting at the round
        // number, so removed keys come back and the map has to grow. After round 2, key 3 holds 5
        // while key 2 is gone, and 334 integer keys remain; the HashMap mirror supplies the
        // expected content.
        for (int round = 0; round < 3; round++) {
            for (int i = 0; i < 500; i++) {
                map.put(i, i + round);
                expected.put(i, i + round);
            }
            for (int i = round; i < 500; i += 3) {
                map.remove(i);
                expected.remove(i);
            }
        }
        // A null key with a null value is added last so equality and hashCode also cover the null
        // entry.
        map.put(null, null);
        expected.put(null, null);
        assertEquals(expected, map);
        // Equal hash codes show the map follows the Map hashCode rule of summing the entry hashes.
        assertEquals(expected.hashCode(), map.hashCode());
        final Iterator<Integer> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            // Removing through the key iterator must drop each non-null key while the walk goes
            // on, leaving only the null entry.
            if (keys.next() != null) {
                keys.remove();
            }
        }
        assertEquals(Collections.singletonMap(null, null), map);
        final SetOnMap<String> view = new SetOnMap<String>(new HashMap<String, Object>());
        view.add("a");
        assertTrue(view.contains("a"));
    }

    @Test(timeout = 5000)
    public void getStopsOnceEverySlotIsProbed() {
        final SmallMap<Integer, Integer> map = new SmallMap<Integer, Integer>();
        // Thirteen distinct keys are each put and removed at once, so the map ends empty after
        // seeing 13 keys; the timeout turns a get that keeps probing without end into a failure
        // and not a hang.
        for (int i = 0; i <= 12; i++) {
            map.put(i, i);
            map.remove(i);
        }
        assertNull(map.get(99));
        // The key put afterwards must still be found, so the map accepts new entries after all
        // those removals.
        map.put(5, 5);
        assertEquals(Integer.valueOf(5), map.get(5));
    }
}
