/*
 * Checks collections that hold at most one element: a set, a list and a one-entry map. Each is
 * compared with the matching Collections form by equals and hashCode. The tests also cover the
 * set's refusal of a second distinct element and its set behavior on repeated and bulk calls.
 */
package com.ibm.utilities.collections.sets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.utilities.collections.lists.SingleElementList;
import com.ibm.utilities.collections.maps.OneElementMap;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class SingleElementSetTest {

    @Test
    public void holdsOneElementAndRefusesASecond() {
        final SingleElementSet<String> set = new SingleElementSet<String>();
        assertTrue(set.add("a"));
        assertEquals(Collections.singleton("a"), set);
        assertEquals(Collections.singleton("a").hashCode(), set.hashCode());
        try {
            // A second, different element throws IllegalArgumentException and does not return
            // false; the set still holds a, which the remove below confirms.
            set.add("b");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(set.remove("a"));
        assertTrue(set.isEmpty());
    }

    @Test
    public void singleElementListAndOneElementMapMatchJavaForms() {
        final SingleElementList<String> list = new SingleElementList<String>();
        // When empty, the list hashes like any empty list, which is 1 under the List hashCode
        // rule.
        assertEquals(Collections.emptyList().hashCode(), list.hashCode());
        list.add("x");
        assertEquals(Collections.singletonList("x"), list);
        assertEquals(Collections.singletonList("x").hashCode(), list.hashCode());
        final OneElementMap<String, Integer> map = new OneElementMap<String, Integer>("k", 1);
        assertEquals(Collections.singletonMap("k", 1), map);
        // Putting the same key replaces the value and returns the old one, 1.
        assertEquals(Integer.valueOf(1), map.put("k", 2));
        assertEquals(Integer.valueOf(2), map.get("k"));
    }

    @Test
    public void singleElementListRemovesAndContainsByCollection() {
        final SingleElementList<String> list = new SingleElementList<String>();
        list.add("a");
        // Duplicates in the argument still count as contained, since containment is checked per
        // element.
        assertTrue(list.containsAll(Arrays.asList("a", "a")));
        // removeAll returns true when any element was removed; b is absent but a is removed,
        // leaving the list empty.
        assertTrue(list.removeAll(Arrays.asList("b", "a")));
        assertTrue(list.isEmpty());
    }

    @Test
    public void actsAsASetForRepeatedAndBulkCalls() {
        final SingleElementSet<String> set = new SingleElementSet<String>();
        assertTrue(set.add("a"));
        // Adding the held element again returns false, as Set.add requires, without the exception
        // a different element raises.
        assertFalse(set.add("a"));
        // Every set contains all of an empty collection.
        assertTrue(set.containsAll(Collections.<String>emptyList()));
        assertTrue(set.containsAll(Arrays.asList("a", "a")));
        assertTrue(set.removeAll(Arrays.asList("b", "a")));
        assertTrue(set.isEmpty());
    }
}
