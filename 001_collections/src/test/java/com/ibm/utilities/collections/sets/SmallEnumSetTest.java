/*
 * Checks the bit-mask enum sets built by Sets.modifiableSet from a long mask or a collection,
 * together with the enum's values array. Bit i selects the constant at ordinal i. The sets must
 * equal and hash like EnumSet and copy independently. Sets over different enums must stay apart in
 * every query and bulk operation.
 */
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
        // 0b101 sets bits 0 and 2, selecting ordinals 0 and 2 of TimeUnit, NANOSECONDS and
        // MILLISECONDS; toArray lists them in ordinal order.
        final ModifiableSet<TimeUnit> set = Sets.modifiableSet(0b101L, TimeUnit.values());
        assertEquals(Arrays.asList(TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS), Arrays.asList(set.toArray()));
        assertEquals(EnumSet.of(TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS), set);
        assertEquals(EnumSet.of(TimeUnit.NANOSECONDS, TimeUnit.MILLISECONDS).hashCode(), set.hashCode());
    }

    @Test
    public void copyOfASmallEnumSetIsIndependent() {
        final ModifiableSet<TimeUnit> source = Sets.modifiableSet(0b1L, TimeUnit.values());
        // Copying from another such set with the same values array must give a separate set: later
        // changes to either one do not reach the other.
        final ModifiableSet<TimeUnit> copy = Sets.modifiableSet(source, TimeUnit.values());
        assertEquals(source, copy);
        assertTrue(copy.add(TimeUnit.DAYS));
        assertFalse(copy.add(TimeUnit.DAYS));
        assertTrue(source.remove(TimeUnit.NANOSECONDS));
        assertEquals(EnumSet.noneOf(TimeUnit.class), source);
        assertEquals(EnumSet.of(TimeUnit.NANOSECONDS, TimeUnit.DAYS), copy);
        final ModifiableSet<TimeUnit> fromCollection = Sets.modifiableSet(EnumSet.of(TimeUnit.HOURS), TimeUnit.values());
        // HOURS is not in the retained collection, so retainAll removes it and reports a change.
        assertTrue(fromCollection.retainAll(Arrays.asList(TimeUnit.SECONDS)));
        assertTrue(fromCollection.isEmpty());
    }

    @Test
    public void setsOverDifferentEnumsShareNoElements() {
        final ModifiableSet<TimeUnit> units = Sets.modifiableSet(0b1L, TimeUnit.values());
        // Both sets use bit 0, yet the test expects them unequal and cross lookups to fail, so the
        // same bit under different enums is not the same element.
        final ModifiableSet<Thread.State> states = Sets.modifiableSet(0b1L, Thread.State.values());
        assertFalse(units.contains(Thread.State.NEW));
        assertFalse(units.equals(states));
        assertTrue(units.contains(TimeUnit.NANOSECONDS));
        assertEquals(units, Sets.modifiableSet(0b1L, TimeUnit.values()));
    }

    @Test
    public void bulkAndRemoveCallsWithAnotherEnumLeaveTheSetAlone() {
        final ModifiableSet<TimeUnit> units = Sets.modifiableSet(0b1L, TimeUnit.values());
        final ModifiableSet<Thread.State> states = Sets.modifiableSet(0b1L, Thread.State.values());
        assertFalse(units.containsAll(states));
        // A constant of another enum is never a member, so removing it, or removing all of states,
        // changes nothing and returns false.
        assertFalse(units.remove(Thread.State.NEW));
        assertFalse(units.removeAll(states));
        // retainAll against another enum keeps nothing, so the set empties and reports true.
        assertTrue(units.retainAll(states));
        assertTrue(units.isEmpty());
        // 0b11 holds NANOSECONDS and MICROSECONDS; removing the first leaves only MICROSECONDS.
        final ModifiableSet<TimeUnit> more = Sets.modifiableSet(0b11L, TimeUnit.values());
        assertTrue(more.containsAll(Sets.modifiableSet(0b1L, TimeUnit.values())));
        assertTrue(more.removeAll(Sets.modifiableSet(0b1L, TimeUnit.values())));
        assertEquals(EnumSet.of(TimeUnit.MICROSECONDS), more);
    }
}
