/*
 * Pins down how Hash folds values into a running int or long hash. Each call takes the previous
 * hash as its seed and returns the next one, so wider values and byte arrays are defined as
 * sequences of narrower steps. The tests also fix which inputs leave the seed unchanged and where
 * element order changes the result.
 */
package com.ibm.utilities.collections.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class HashTest {
    @Test
    public void intStepsAndByteGroups() {
        final int seed = Hash.hash();
        // A zero seed folded with the int 1 gives a fixed constant, so any change to the mixing
        // step shows up here.
        assertEquals(0x9e3779ba, Hash.hash(0, 1));
        // For the long (1 << 32) | 2, the low word 2 is folded before the high word 1.
        assertEquals("a long is hashed low word first", Hash.hash(Hash.hash(seed, 2), 1), Hash.hash(seed, (1L << 32) | 2));
        assertEquals("bytes are read as little-endian groups of four, then the tail",
                Hash.hash(Hash.hash(seed, 0x04030201), 5), Hash.hash(seed, new byte[] {1, 2, 3, 4, 5}));
    }

    @Test
    public void longHashesUseGroupsOfEight() {
        final long seed = Hash.longHash();
        // The long variant reads nine bytes as one eight-byte little-endian word,
        // 0x0807060504030201. It then folds the ninth byte as a long.
        assertEquals(Hash.hash(Hash.hash(seed, 0x0807060504030201L), 9L), Hash.hash(seed, new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}));
    }

    @Test
    public void nullsLeaveTheHashAndOrderMattersOnlyForSequences() {
        final int seed = Hash.hash();
        // A null string, a null array and an empty array all return the seed unchanged.
        assertEquals(seed, Hash.hash(seed, (String) null));
        assertEquals(seed, Hash.hash(seed, (String[]) null));
        assertEquals(seed, Hash.hash(seed, new String[0]));
        assertEquals(seed, Hash.deepHash(seed, (Object) null));
        assertNotEquals(Hash.hash(seed, new String[] {"a", "b"}), Hash.hash(seed, new String[] {"b", "a"}));

        // The same contents stored in hash order and in reverse key order must hash alike.
        // Swapping the int array's elements must change the deep hash.
        final Map<String, Object> forward = new HashMap<String, Object>();
        forward.put("a", new int[] {1, 2});
        forward.put("b", Arrays.asList("x", new long[] {3}));
        final Map<String, Object> backward = new TreeMap<String, Object>(java.util.Collections.reverseOrder());
        backward.put("b", Arrays.asList("x", new long[] {3}));
        backward.put("a", new int[] {1, 2});
        assertEquals("deep hashes read array contents and ignore map order", Hash.deepHash(seed, forward), Hash.deepHash(seed, backward));
        backward.put("a", new int[] {2, 1});
        assertNotEquals(Hash.deepHash(seed, forward), Hash.deepHash(seed, backward));

        // Sets hash the same whatever their iteration order, unlike arrays.
        assertEquals(Hash.hash(seed, new LinkedHashSet<String>(Arrays.asList("p", "q"))),
                Hash.hash(seed, new LinkedHashSet<String>(Arrays.asList("q", "p"))));
    }
}
