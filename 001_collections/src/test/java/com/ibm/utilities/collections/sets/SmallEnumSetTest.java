package com.ibm.utilities.collections.sets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class SmallEnumSetTest {

    @Test
    public void bitsSelectTheConstants() {
        final ModifiableSet<TimeUnit> set = Sets.modifiableSet(0b101L, TimeUnit.values());
        assertEquals(Arrays.asList(TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS), Arrays.asList(set.toArray()));
        assertEquals(EnumSet.of(TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS), set);
        assertEquals(EnumSet.of(TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS).hashCode(), set.hashCode());
    }

    @Test
    public void copyOfASmallEnumSetIsIndependent() {
        final ModifiableSet<TimeUnit> source = Sets.modifiableSet(0b1L, TimeUnit.values());
        final ModifiableSet<TimeUnit> copy = Sets.modifiableSet(source, TimeUnit.values());
        assertEquals(source, copy);
        assertTrue(copy.add(TimeUnit.DAYS));
        assertFalse(copy.add(TimeUnit.DAYS));
        assertTrue(source.remove(TimeUnit.NANOSECONDS));
        assertEquals(EnumSet.noneOf(TimeUnit.class), source);
        assertEquals(EnumSet.of(TimeUnit.NANOSECONDS, TimeUnit.DAYS), copy);
        final ModifiableSet<TimeUnit> fromCollection = Sets.modifiableSet(EnumSet.of(TimeUnit.HOURS), TimeUnit.values());
        assertTrue(fromCollection.retainAll(Arrays.asList(TimeUnit.SECONDS)));
        assertTrue(fromCollection.isEmpty());
    }
}
