/*
 * Tests PrimeMap and its variants CaseInsensitivePrimeMap, IdentityPrimeMap and ParameterPrimeMap,
 * each matching keys or values by its own rule, plus InternalPrimesImpl.pi. One run grows a map to
 * more entries than MAX_PRIME, removes half of them and rehashes. Another compares the map with a
 * HashMap, including a null key, through equals, hashCode, entrySet and forEach. A last test
 * separates removing one mapping by value from removing all of them.
 */
package com.ibm.utilities.collections.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.InternalPrimesImpl;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class PrimeMapTest {

    @Test
    public void primeMapsStoreAndFindByTheirKeyRule() {
        final PrimeMap<String, Integer> map = new PrimeMap<String, Integer>();
        map.put("a", 1);
        map.put("b", 2);
        assertEquals(Integer.valueOf(2), map.get("b"));
        final CaseInsensitivePrimeMap<Integer> ci = new CaseInsensitivePrimeMap<Integer>();
        ci.put("Key", 1);
        // The case-insensitive variant finds "Key" when asked for "KEY".
        assertEquals(Integer.valueOf(1), ci.get("KEY"));
        final IdentityPrimeMap<String, Integer> identity = new IdentityPrimeMap<String, Integer>();
        identity.put("a", 1);
        // IdentityPrimeMap compares keys by reference, so a new String with the same text is not
        // found.
        assertNull(identity.get(new String("a")));
        final ParameterPrimeMap parameters = new ParameterPrimeMap();
        parameters.put("p", new String[] {"x", "y"});
        // ParameterPrimeMap finds a String[] value by its contents, not by array identity.
        assertTrue(parameters.containsValue(new String[] {"x", "y"}));
        // pi(100) is 25, the number of primes up to 100.
        assertEquals(25, InternalPrimesImpl.pi(100));
    }

    @Test
    public void growsPastThePrimeTableAndRehashesAfterRemovals() {
        final int n = 100000;
        // This guard ensures n is larger than MAX_PRIME, so the map has to grow beyond it.
        assertTrue(n > InternalPrimesImpl.MAX_PRIME);
        final PrimeMap<Integer, Integer> map = new PrimeMap<Integer, Integer>();
        for (int i = 0; i < n; i++) {
            map.put(i, -i);
        }
        assertEquals(n, map.size());
        for (int i = 0; i < n; i += 2) {
            assertEquals(Integer.valueOf(-i), map.remove(i));
        }
        // After 50000 removals, rehash must keep every odd key with its value and drop every even
        // one.
        map.rehash();
        assertEquals(n / 2, map.size());
        for (int i = 0; i < n; i++) {
            assertEquals(i % 2 == 0 ? null : Integer.valueOf(-i), map.get(i));
        }
    }

    @Test
    public void agreesWithJavaMapsAndVisitsEveryEntry() {
        final Map<String, Integer> expected = new HashMap<String, Integer>();
        final PrimeMap<String, Integer> map = new PrimeMap<String, Integer>();
        for (int i = 0; i < 50; i++) {
            expected.put("k" + i, i);
            map.put("k" + i, i);
        }
        expected.put(null, null);
        // A null key with a null value must be stored and compared the way HashMap does it.
        map.put(null, null);
        assertEquals(expected, map);
        // equals is checked in both directions, since each side's equals runs different code.
        assertEquals(map, expected);
        assertEquals(expected.hashCode(), map.hashCode());
        assertEquals(expected.entrySet(), map.entrySet());
        final Map<String, Integer> visited = new HashMap<String, Integer>();
        // The cast selects the forEach overload that takes a Functional.UnaryOperator. Each
        // visited entry must belong to the expected set and hash like a SimpleEntry, and together
        // the visits must cover all 51 entries.
        map.forEach((Functional.UnaryOperator<Map.Entry<String, Integer>, Boolean>) e -> {
            visited.put(e.getKey(), e.getValue());
            assertTrue(expected.entrySet().contains(e));
            assertEquals(new AbstractMap.SimpleEntry<String, Integer>(e).hashCode(), e.hashCode());
            return Boolean.TRUE;
        });
        assertEquals(expected, visited);
        assertFalse(map.containsKey("k50"));
    }

    @Test
    public void valuesRemoveTakesOneMappingAndRemoveAllTakesEvery() {
        final PrimeMap<String, Integer> map = new PrimeMap<String, Integer>();
        map.put("a", 1);
        map.put("b", 1);
        map.put("c", 2);
        // values().remove(1) takes out only one of the two mappings to 1, leaving a size of 2.
        // removeAll takes out every mapping whose value is in the given collection.
        assertTrue(map.values().remove(1));
        assertEquals(2, map.size());
        map.put("a", 1);
        map.put("b", 1);
        assertTrue(map.values().removeAll(Collections.singleton(1)));
        assertEquals(Collections.singletonMap("c", 2), map);
    }
}
