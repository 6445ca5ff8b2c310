package com.ibm.utilities.streams.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class DataOutputTest {

    /** Big-endian int, length-prefixed UTF-8, one-byte boolean; works again after reset. */
    @Test
    public void writesBigEndianDataAndAgainAfterReset() throws IOException {
        ResettableDataOutputStream<ByteArrayOutputStream> out = new ResettableDataOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 64);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.reset(bos);
        out.writeInt(258);
        out.writeUTF("h\u00e9");
        out.writeBoolean(true);
        out.close();
        assertArrayEquals(new byte[] { 0, 0, 1, 2, 0, 3, 0x68, (byte) 0xC3, (byte) 0xA9, 1 }, bos.toByteArray());

        bos = new ByteArrayOutputStream();
        out.reset(bos);
        out.writeShort(1);
        out.close();
        assertArrayEquals(new byte[] { 0, 1 }, bos.toByteArray());
    }

    /** Every write reads back through DataInputStream while the smallest buffer keeps filling mid-value. */
    @Test
    public void everyWriteReadsBackAcrossBufferBoundaries() throws IOException {
        ResettableDataOutputStream<ByteArrayOutputStream> out = new ResettableDataOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 1);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.reset(bos);
        for (int i = 0; i < 9; i++) {
            out.writeByte(-i);
            out.writeShort(-300 - i);
            out.writeChar('\u20ac' + i);
            out.writeInt(-70000 * i);
            out.writeLong(-5000000000L * i);
            out.writeFloat(1.5f * i);
            out.writeDouble(-2.25 * i);
            out.writeUTF("a\u20ac\u00e9\u0000x", i % 3, 3);
            out.writeBytes("x\u0179");
            out.writeChars("h\u00e9");
            out.write(new byte[] { 1, 2, 3 }, 1, 2);
            out.write(0x1FF);
        }
        out.write("\u20ac".toCharArray());
        out.close();

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
        for (int i = 0; i < 9; i++) {
            assertEquals((byte) -i, in.readByte());
            assertEquals((short) (-300 - i), in.readShort());
            assertEquals((char) ('\u20ac' + i), in.readChar());
            assertEquals(-70000 * i, in.readInt());
            assertEquals(-5000000000L * i, in.readLong());
            assertEquals(1.5f * i, in.readFloat(), 0f);
            assertEquals(-2.25 * i, in.readDouble(), 0d);
            assertEquals("a\u20ac\u00e9\u0000x".substring(i % 3, i % 3 + 3), in.readUTF());
            assertEquals('x', in.readByte());
            assertEquals(0x79, in.readByte());
            assertEquals('h', in.readChar());
            assertEquals('\u00e9', in.readChar());
            assertEquals(2, in.readByte());
            assertEquals(3, in.readByte());
            assertEquals(0xFF, in.readUnsignedByte());
        }
        byte[] rest = new byte[3];
        in.readFully(rest);
        assertArrayEquals(new byte[] { (byte) 0xE2, (byte) 0x82, (byte) 0xAC }, rest);
        assertEquals(-1, in.read());
    }

    /** Writes stay buffered until the buffer fills, flush() or close(). */
    @Test
    public void writesAreBufferedUntilFlush() throws IOException {
        ResettableDataOutputStream<ByteArrayOutputStream> out = new ResettableDataOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 8);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.reset(bos);
        out.writeInt(1);
        assertEquals(0, bos.size());
        out.flush();
        assertEquals(4, bos.size());
        out.writeLong(2);
        out.writeInt(3);
        assertEquals(12, bos.size());
        out.close();
        assertEquals(16, bos.size());
    }
}
