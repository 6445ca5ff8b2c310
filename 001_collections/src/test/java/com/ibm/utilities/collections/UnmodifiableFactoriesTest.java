/*
 * Checks with JUnit that the factory methods of Sets, Lists, Maps and the package's Collections
 * build containers that equal their java.util counterparts and refuse changes. Each test builds a
 * container and compares its toString, equality or hashCode with a value from the standard
 * library. The private assertRefuses helper is shared by the tests. It expects add, removal of a
 * present element and clear to throw UnsupportedOperationException, while removing an absent
 * element must quietly return false.
 */
package com.ibm.utilities.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.utilities.collections.lists.Lists;
import com.ibm.utilities.collections.maps.Maps;
import com.ibm.utilities.collections.sets.Sets;
import com.ibm.utilities.collections.stl.Functional;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;

public class UnmodifiableFactoriesTest {

    @Test
    public void factoriesBuildOrderedReadOnlyContainers() {
        final Collection<String> set = Sets.unmodifiableSet("b", "a", "c");
        // The elements were passed as b, a, c, so the expected string shows they come out in
        // sorted order.
        assertEquals("[a, b, c]", set.toString());
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), set);
        assertRefuses(set);
        // Under its reverse comparator the source map iterates b then a, yet the expected text
        // lists a first, so the copy does not keep that order.
        final Map<String, Integer> data = new TreeMap<String, Integer>(Collections.reverseOrder());
        data.put("b", 2);
        data.put("a", 1);
        assertEquals("{a=1, b=2}", Maps.unmodifiableMap(data).toString());
        assertEquals("y", Lists.unmodifiableList("x", "y", "z").get(1));
        assertTrue(Sets.emptySet().isEmpty());
        assertTrue(Lists.emptyList().isEmpty());
        assertTrue(Maps.emptyMap().isEmpty());
        assertTrue(com.ibm.utilities.collections.Collections.emptyCollection().isEmpty());
    }

    @Test
    public void oneElementFormsMatchJavaCollections() {
        final Collection<String> set = Sets.unmodifiableSet("x");
        // Equality is checked in both directions because Set equality must be symmetric, and the
        // hash codes must match as well.
        assertEquals(Collections.singleton("x"), set);
        assertEquals(set, Collections.singleton("x"));
        assertEquals(Collections.singleton("x").hashCode(), set.hashCode());
        // A set never equals a list, even when both hold the same single element.
        assertFalse(set.equals(Collections.singletonList("x")));
        assertRefuses(set);
        final Collection<String> list = Lists.unmodifiableList("x");
        assertEquals(Collections.singletonList("x"), list);
        assertEquals(Collections.singletonList("x").hashCode(), list.hashCode());
        assertRefuses(list);
        assertEquals(Collections.singletonMap("k", "v"), Maps.unmodifiableMap("k", "v"));
    }

    @Test
    public void listsAndMapsFromSingleNullOrOddInputs() {
        assertEquals(Collections.singletonList(null), Lists.unmodifiableList((Object) null));
        final Functional.UnaryOperator<String, String> same = s -> s;
        // With identity operators the key and value pass through unchanged.
        assertEquals(Collections.singletonMap("k", "v"), Maps.unmodifiableMap(same, same, "k", "v"));
        // A key given without a value ends up mapped to null.
        assertEquals(Collections.singletonMap("k", null), Maps.unmodifiableMap(same, same, "k"));
    }

    private static void assertRefuses(final Collection<String> c) {
        try {
            c.add("q");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // The element removed is present, so only the refusal can stop the removal.
            c.remove(c.iterator().next());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            c.clear();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // Removing an absent element must return false rather than throw.
        assertFalse(c.remove("absent"));
    }

    @Test
    public void sortedListOfAnUnmodifiableListFollowsTheComparator() {
        // Elements a, b, c come back as c, b, a under the reversed comparator.
        assertEquals(Arrays.asList("c", "b", "a"),
            Lists.unmodifiableList(Comparator.<String>reverseOrder(), Lists.unmodifiableList("a", "b", "c")));
    }
}
