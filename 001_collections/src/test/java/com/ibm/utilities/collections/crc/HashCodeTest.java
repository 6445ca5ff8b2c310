/*
 * Checks the HashCode accumulator: reset starts over like a new instance, the constructor argument
 * is the starting value, and whole, chunked and byte-wise input give equal results.
 */
package com.ibm.utilities.collections.crc;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HashCodeTest {
    private static final byte[] DATA = "shift and add".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void resetStartsOverFromTheSameValueAsANewInstance() {
        final HashCode hash = new HashCode();
        hash.update(DATA, 0, DATA.length);
        final long first = hash.getValue();
        hash.reset();
        hash.update(DATA, 0, DATA.length);
        assertEquals(first, hash.getValue());
        // With no input, getValue returns the seed given to the constructor.
        assertEquals(7L, new HashCode(7L).getValue());
    }

    @Test
    public void chunkedAndByteWiseInputGiveEqualHashes() {
        final HashCode whole = new HashCode(7L);
        whole.write(DATA, 0, DATA.length);
        final HashCode parts = new HashCode(7L);
        parts.write(DATA, 0, 5);
        for (int i = 5; i < DATA.length; i++) {
            parts.write(DATA[i]);
        }
        assertEquals(whole.getValue(), parts.getValue());
        // finish returns the same value as getValue.
        assertEquals(whole.getValue(), whole.finish());
    }
}
