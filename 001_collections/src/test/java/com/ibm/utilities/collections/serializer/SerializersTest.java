/*
 * Checks the serializer pairs of this package, whose getSerializer and getDeserializer halves each
 * run through unFct. The tests cover number parsing, a text form for string arrays, composition
 * with Functional.concat, set and map serializers built on an element serializer, and a serializer
 * that writes only the leaves of a parent tree. Most checks are round trips, writing then reading
 * back and comparing with the input. They sit alongside exact written forms and the handling of
 * null, empty and malformed input.
 */
package com.ibm.utilities.collections.serializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.utilities.collections.stl.Functional;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

public class SerializersTest {
    /**
     * Shared array-to-text serializer; write and read below wrap its two directions.
     */
    private static final StringArrayToStringSerializer ARRAYS = StringArrayToStringSerializer.SINGLETON;

    private static String write(String... array) {
        return ARRAYS.getSerializer().unFct(array);
    }

    private static String[] read(String text) {
        return ARRAYS.getDeserializer().unFct(text);
    }

    @Test
    public void intSerializerAndStringArrayRoundTrip() {
        assertEquals(Integer.valueOf(42), IntSerializer.SINGLETON.getDeserializer().unFct("42"));
        // A null element and one containing a comma must survive the round trip unchanged.
        final String[] array = {"a", null, "b,c"};
        assertArrayEquals(array, read(write(array)));
    }

    @Test
    public void numberSerializersMapNullToNullAndRejectBadText() {
        assertEquals("7", IntSerializer.SINGLETON.getSerializer().unFct(7));
        // Null passes through both directions as null and raises no error.
        assertNull(IntSerializer.SINGLETON.getSerializer().unFct(null));
        assertNull(IntSerializer.SINGLETON.getDeserializer().unFct(null));
        assertEquals(Long.valueOf(1L << 40), LongSerializer.SINGLETON.getDeserializer().unFct(String.valueOf(1L << 40)));
        assertEquals(Float.valueOf(1.5f), FloatSerializer.SINGLETON.getDeserializer().unFct("1.5"));
        assertEquals(Double.valueOf(-0.25), DoubleSerializer.SINGLETON.getDeserializer().unFct("-0.25"));
        try {
            // 4294967296 is 2^32, beyond Integer.MAX_VALUE, so parsing it as an int throws.
            IntSerializer.SINGLETON.getDeserializer().unFct("4294967296");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void stringArraysEscapeSeparatorsAndKeepNullEmptyApart() {
        final StringBuilder printable = new StringBuilder();
        // Collects the 95 printable ASCII characters 32 to 126, so every printable character,
        // punctuation included, appears in the data.
        for (char c = 32; c < 127; c++) {
            printable.append(c);
        }
        final String all = printable.toString();
        for (int n = 1; n < 9; n++) {
            final String[] array = new String[n];
            for (int i = 0; i < n; i++) {
                // Index modulo 3 picks the element: 0 gives a long printable string, 1 the empty
                // string and 2 null, so for n from 1 to 8 nulls and empty strings sit next to each
                // other at many positions.
                array[i] = i % 3 == 2 ? null : i % 3 == 1 ? "" : all.substring(i) + all;
            }
            assertArrayEquals(array, read(write(array)));
        }
        // The fixed seed 42 keeps the 500 random arrays the same on every run; string lengths 0 to
        // 8 include empty strings, and characters stay within 32 to 126.
        final Random random = new Random(42);
        for (int round = 0; round < 500; round++) {
            final String[] array = new String[1 + random.nextInt(5)];
            for (int i = 0; i < array.length; i++) {
                final char[] chars = new char[random.nextInt(9)];
                for (int c = 0; c < chars.length; c++) {
                    chars[c] = (char) (32 + random.nextInt(95));
                }
                array[i] = new String(chars);
            }
            assertArrayEquals(array, read(write(array)));
        }
        // The written form of a single element is fixed exactly, not only by round trip.
        assertEquals("0!a", write("a"));
        // The null array and the empty array map to different texts, null and empty, and a lone
        // null element stays apart from a lone empty string.
        assertNull(write((String[]) null));
        assertNull(read(null));
        assertEquals("", write());
        assertEquals(0, read("").length);
        assertArrayEquals(new String[] {null}, read(write((String) null)));
        assertArrayEquals(new String[] {""}, read(write("")));
        // After the first item the running hash is Integer.MIN_VALUE, then Integer.MAX_VALUE.
        assertArrayEquals(new String[] {"aixnpniv", "b"}, read(write("aixnpniv", "b")));
        assertArrayEquals(new String[] {"aixnpniq", "b"}, read(write("aixnpniq", "b")));
    }

    @Test
    public void stringArraysRejectMalformedText() {
        for (String bad : new String[] {"9!a", "0!a!b"}) {
            try {
                // Each of these texts must be refused as malformed.
                read(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // NumberFormatException extends IllegalArgumentException, so this separate try pins
            // the narrower type for this text.
            read("x");
            fail();
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void composedSetAndMapSerializers() {
        // The bracket pair wraps text in [ and ] when writing and strips the first and last
        // character when reading.
        final Functional.Serializer<String, String> brackets = Functional.<String, String>serializer(s -> "[" + s + "]",
                s -> s.substring(1, s.length() - 1));
        // concat runs IntSerializer first and the brackets second when writing, so 42 becomes "42"
        // and then "[42]"; reading undoes them in reverse order.
        final Functional.Serializer<Integer, String> bracketed = Functional.concat(IntSerializer.SINGLETON, brackets);
        assertEquals("[42]", bracketed.getSerializer().unFct(42));
        assertEquals(Integer.valueOf(42), bracketed.getDeserializer().unFct("[42]"));

        final Functional.Serializer<Set<? extends Integer>, String[]> sets = Functional.setSerializer(IntSerializer.SINGLETON);
        final Set<Integer> numbers = new HashSet<Integer>(Arrays.asList(10, 9, 1));
        final String[] strings = sets.getSerializer().unFct(numbers);
        // Plain String order would put "10" before "9", so the serializer sorts by its own
        // comparator.
        assertArrayEquals("ordered by the library's string comparator, hash first", new String[] {"1", "9", "10"}, strings);
        assertEquals(numbers, sets.getDeserializer().unFct(strings));
        assertEquals(Collections.singleton(5), sets.getDeserializer().unFct(new String[] {"5"}));
        // A null array reads as an empty set, while a null set writes as null, so the two
        // directions treat null differently.
        assertTrue(sets.getDeserializer().unFct(null).isEmpty());
        assertNull(sets.getSerializer().unFct(null));

        final Functional.Serializer<Map<? extends String, ? extends Integer>, String[]> maps = Functional.mapSerializer(
                Functional.<String>identitySerializer(), IntSerializer.SINGLETON);
        // A reverse-ordered TreeMap iterates b before a, yet the written array lists a then b, so
        // the output order does not follow the map's iteration.
        final Map<String, Integer> map = new TreeMap<String, Integer>(Collections.reverseOrder());
        map.put("a", 1);
        map.put("b", 2);
        // Keys and values alternate in the array: key, value, key, value.
        assertArrayEquals(new String[] {"a", "1", "b", "2"}, maps.getSerializer().unFct(map));
        assertEquals(map, maps.getDeserializer().unFct(new String[] {"a", "1", "b", "2"}));
        assertEquals(Collections.singletonMap("a", 1), maps.getDeserializer().unFct(new String[] {"a", "1"}));
        assertTrue(maps.getDeserializer().unFct(new String[0]).isEmpty());
    }

    @Test
    public void leafSetsWriteOnlyLeavesWhoseParentsAreIn() {
        // The parent is the text before the last slash, or null when there is none: a/b/c has
        // parent a/b, and a has no parent.
        final Functional.UnaryOperator<String, String> parent = s -> s.indexOf('/') < 0 ? null : s.substring(0, s.lastIndexOf('/'));
        final LeafSetSerializer<String> leaves = new LeafSetSerializer<String>(parent, Functional.<String>identitySerializer());
        final Set<String> tree = new HashSet<String>(Arrays.asList("a", "a/b", "a/b/c", "a/x"));
        final String[] written = leaves.getSerializer().unFct(tree);
        // Only elements that are no other element's parent are written, a/x and a/b/c; reading
        // adds their ancestors back, restoring a and a/b.
        assertArrayEquals(new String[] {"a/x", "a/b/c"}, written);
        assertEquals(tree, leaves.getDeserializer().unFct(written));
        // a/b alone is not written because its parent a is absent from the set.
        assertEquals(0, leaves.getSerializer().unFct(Collections.singleton("a/b")).length);
        // g/p is present but its parent g is not, so neither g/p nor its children are written.
        assertEquals(0, leaves.getSerializer().unFct(new LinkedHashSet<String>(Arrays.asList("g/p/a", "g/p/b", "g/p"))).length);
        assertEquals(0, leaves.getSerializer().unFct(null).length);
        assertTrue(leaves.getDeserializer().unFct(null).isEmpty());

        // The predicate marks a as expanded by default, so a need not be in the set for its child
        // a/b to be written.
        final Functional.UnaryCompare<String> expandedByDefault = "a"::equals;
        final LeafSetSerializer<String> withDefault = new LeafSetSerializer<String>(parent, expandedByDefault,
                Functional.<String>identitySerializer());
        assertArrayEquals(new String[] {"a/b"}, withDefault.getSerializer().unFct(Collections.singleton("a/b")));
    }
}
