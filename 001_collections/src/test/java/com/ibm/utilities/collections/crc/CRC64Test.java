/*
 * Checks CRC64 against a fixed expected value for the ASCII digits "123456789". It also checks
 * that feeding the same bytes in pieces, byte by byte, or after a reset gives that same value.
 */
package com.ibm.utilities.collections.crc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CRC64Test {
    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void checkValueOfTheStandardInput() {
        final CRC64 crc = new CRC64();
        crc.update(CHECK, 0, CHECK.length);
        assertEquals(0x62ec59e3f1a4f00aL, crc.getValue());
    }

    @Test
    public void splitWritesSingleBytesAndResetAgreeWithOneWrite() {
        final CRC64 crc = new CRC64();
        final long empty = crc.getValue();
        crc.write(CHECK, 0, 4);
        crc.write(CHECK, 4, 5);
        final long split = crc.getValue();
        assertEquals(0x62ec59e3f1a4f00aL, split);
        // finish returns the current value without changing it.
        assertEquals("finish leaves the running value alone", split, crc.finish());
        crc.reset();
        // reset goes back to the value of a fresh instance.
        assertEquals(empty, crc.getValue());
        for (byte b : CHECK) {
            crc.update(b);
        }
        assertEquals(split, crc.getValue());
        crc.reset();
        // 0x80 is negative as a Java byte, so this checks that the single-byte path and the array
        // path treat it alike.
        crc.write((byte) 0x80);
        final long high = crc.getValue();
        crc.reset();
        crc.write(new byte[] {(byte) 0x80}, 0, 1);
        assertEquals(high, crc.getValue());
        assertNotEquals(empty, high);
    }
}
