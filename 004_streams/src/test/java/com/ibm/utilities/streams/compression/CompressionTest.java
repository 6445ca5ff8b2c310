/*
 * Tests the reusable GZIP and raw-deflate streams by passing data through them and checking the
 * results against java.util.zip's GZIP streams and Inflater. The helpers below bind a stream to a
 * fresh ByteArrayOutputStream or byte array with reset, write or read the data, close the stream,
 * and return the bytes. Because of this, one stream object can serve several round trips in a
 * loop. The tests cover round trips, skipping of the optional GZIP header fields, trailers split
 * across a buffer or block boundary, and rejection of corrupt, truncated or trailing input.
 */
package com.ibm.utilities.streams.compression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.util.ResettableByteArrayInputStream;
import com.ibm.utilities.streams.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import org.junit.Test;

public class CompressionTest {

    /**
     * Encodes as UTF-8, so the expected bytes do not depend on the platform's default charset.
     */
    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reference compressor. Closing the JDK GZIPOutputStream writes its trailer, so the returned
     * bytes form a complete GZIP stream.
     */
    private static byte[] jdkGzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(data);
        gz.close();
        return bos.toByteArray();
    }

    /**
     * Drains the stream into memory through Utils.copyTo with a small 7-byte buffer.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Utils.copyTo(bos, in, new byte[7]);
        return bos.toByteArray();
    }

    /**
     * Calls to this helper also pass a ResettableDeflaterOutputStream, so that class is accepted
     * as this parameter type. The reset points the compressor at a new sink. The close must come
     * before toByteArray because the trailer test below shows the trailer is written during close.
     */
    private static byte[] gzip(ResettableGZIPCompressOutputStream<ByteArrayOutputStream> gz, byte[] data)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        gz.reset(bos);
        gz.write(data);
        gz.close();
        return bos.toByteArray();
    }

    /**
     * With byteByByte set, each byte arrives in a separate write call, so header parsing must
     * handle every field one byte at a time. Otherwise the whole array goes in a single write.
     */
    private static byte[] gunzip(ResettableGZIPDecompressOutputStream<ByteArrayOutputStream> out, byte[] gz,
            boolean byteByByte) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.reset(bos);
        if (byteByByte) {
            for (byte b : gz) {
                out.write(b);
            }
        } else {
            out.write(gz);
        }
        out.close();
        return bos.toByteArray();
    }

    /**
     * Calls to this helper also pass a ResettableInflaterInputStream, so that class is accepted as
     * this parameter type. The reset points the reader at gz, and the stream is then read to its
     * end.
     */
    private static byte[] gunzip(ResettableGZIPDecompressInputStream<byte[]> in, byte[] gz) throws IOException {
        in.reset(gz);
        byte[] result = readAll(in);
        in.close();
        return result;
    }

    /** Round trip with java.util.zip both ways; every stream works again after reset. */
    @Test
    public void gzipRoundTripsWithJavaUtilZipAndAgainAfterReset() throws IOException {
        // The three streams are built once and reused for both strings, so the second pass shows
        // that reset clears whatever the first pass left behind.
        ResettableGZIPCompressOutputStream<ByteArrayOutputStream> gz =
                new ResettableGZIPCompressOutputStream<ByteArrayOutputStream>(
                        Utils.<ByteArrayOutputStream>leafOutputStream(), 1000);
        ResettableGZIPDecompressOutputStream<ByteArrayOutputStream> gunzipOut =
                new ResettableGZIPDecompressOutputStream<ByteArrayOutputStream>(
                        Utils.<ByteArrayOutputStream>leafOutputStream(), 64);
        ResettableGZIPDecompressInputStream<byte[]> gunzipIn =
                new ResettableGZIPDecompressInputStream<byte[]>(new ResettableByteArrayInputStream(), 512);
        for (String s : new String[] { "hello", "a second element" }) {
            byte[] data = bytes(s);
            byte[] ours = gzip(gz, data);
            // Our output must decode in the JDK's GZIPInputStream, and the JDK's output must
            // decode in both of our decompressors.
            assertArrayEquals(data, readAll(new GZIPInputStream(new ByteArrayInputStream(ours))));
            byte[] jdk = jdkGzip(data);
            assertArrayEquals(data, gunzip(gunzipOut, jdk, false));
            assertArrayEquals(data, gunzip(gunzipIn, jdk));
        }
        // a second close writes no second trailer
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // With nothing written, size records what the first close produced, and the assert below
        // compares the repeat close against it.
        gz.reset(bos);
        gz.close();
        int size = bos.size();
        gz.close();
        assertEquals(size, bos.size());
    }

    /** The decompressing stream takes GZIP data right after construction, on a delegate already set. */
    @Test
    public void decompressOutputStreamTakesDataBeforeItsFirstReset() throws IOException {
        // The leaf is bound to bos before the decompressor wraps it, so the decompressor has a
        // destination without any reset of its own.
        ResettableOutputStream<ByteArrayOutputStream> leaf = Utils.leafOutputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        leaf.reset(bos);
        ResettableGZIPDecompressOutputStream<ByteArrayOutputStream> out =
                new ResettableGZIPDecompressOutputStream<ByteArrayOutputStream>(leaf, 64);
        out.write(jdkGzip(bytes("hello")));
        out.close();
        assertArrayEquals(bytes("hello"), bos.toByteArray());
    }

    /** Raw deflate plus a CRC-32 trailer, read back, and again after reset. */
    @Test
    public void rawDeflateRoundTripsAndAgainAfterReset() throws IOException {
        ResettableDeflaterOutputStream<ByteArrayOutputStream> def =
                new ResettableDeflaterOutputStream<ByteArrayOutputStream>(
                        Utils.<ByteArrayOutputStream>leafOutputStream(), 0);
        ResettableInflaterInputStream<byte[]> inf =
                new ResettableInflaterInputStream<byte[]>(new ResettableByteArrayInputStream(), 512);
        // The second, repetitive string gives the reused pair different input after reset.
        for (String s : new String[] { "hello", "hello hello hello" }) {
            byte[] data = bytes(s);
            byte[] raw = gzip(def, data);
            assertArrayEquals(data, gunzip(inf, raw));
        }
    }

    /** Raw deflate output is what java.util.zip inflates without wrapping, then 4 CRC bytes. */
    @Test
    public void rawDeflateIsHeaderlessDeflateFollowedByLittleEndianCrc() throws Exception {
        byte[] data = bytes("hello");
        byte[] raw = gzip(new ResettableDeflaterOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 0), data);
        // nowrap=true makes Inflater expect no zlib header and no Adler-32 trailer, so it stops
        // exactly where the deflate data ends.
        Inflater jdk = new Inflater(true);
        jdk.setInput(raw);
        byte[] out = new byte[16];
        assertEquals(data.length, jdk.inflate(out));
        assertTrue(jdk.finished());
        // After the deflate data exactly 4 bytes remain, and these are the CRC trailer.
        assertEquals(4, jdk.getRemaining());
        CRC32 crc = new CRC32();
        crc.update(data);
        int n = raw.length;
        // Builds the trailer from the last four bytes, least significant first. Masking with 0xFFL
        // stops negative bytes from sign-extending into the higher bits.
        long trailer = (raw[n - 4] & 0xFFL) | (raw[n - 3] & 0xFFL) << 8 | (raw[n - 2] & 0xFFL) << 16
                | (raw[n - 1] & 0xFFL) << 24;
        assertEquals(crc.getValue(), trailer);
    }

    /** Optional header fields (extra, name, comment, header CRC) are skipped, also when fed byte by byte. */
    @Test
    public void gzipHeaderWithAllOptionalFieldsIsSkipped() throws IOException {
        byte[] data = bytes("hello");
        byte[] jdk = jdkGzip(data);
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        // Follows the GZIP header layout: magic bytes 0x1f 0x8b, then method 8 (deflate). Flags
        // 0x1e set FHCRC 2, FEXTRA 4, FNAME 8 and FCOMMENT 16. Next come four zero mtime bytes,
        // XFL 0 and OS 255. Then XLEN 2 (little-endian 2,0) with the extra bytes x y, the name "n"
        // ending in 0, and the comment "c" ending in 0.
        byte[] header = { 0x1f, (byte) 0x8b, 8, 0x1e, 0, 0, 0, 0, 0, (byte) 255, 2, 0, 'x', 'y', 'n', 0, 'c', 0 };
        h.write(header, 0, header.length);
        CRC32 crc = new CRC32();
        crc.update(header);
        // The header CRC is the low 16 bits of the CRC-32 of all header bytes before it, written
        // little-endian. write keeps only the low byte of each int.
        h.write((int) crc.getValue());
        h.write((int) crc.getValue() >> 8);
        // Drops the JDK stream's fixed 10-byte header and appends its deflate data and trailer
        // after the crafted header.
        h.write(jdk, 10, jdk.length - 10);
        byte[] gz = h.toByteArray();
        // The JDK accepting the crafted stream shows that the header is well formed before our
        // streams are tried on it.
        assertArrayEquals(data, readAll(new GZIPInputStream(new ByteArrayInputStream(gz))));

        ResettableGZIPDecompressOutputStream<ByteArrayOutputStream> out =
                new ResettableGZIPDecompressOutputStream<ByteArrayOutputStream>(
                        Utils.<ByteArrayOutputStream>leafOutputStream(), 4);
        // The same stream decodes the header byte by byte and then in one write, so header state
        // must also reset between elements.
        assertArrayEquals(data, gunzip(out, gz, true));
        assertArrayEquals(data, gunzip(out, gz, false));
        assertArrayEquals(data, gunzip(new ResettableGZIPDecompressInputStream<byte[]>(
                new ResettableByteArrayInputStream(), 64), gz));
    }

    /** The input stream's trailer may lie partly in its buffer and partly still in the source. */
    @Test
    public void trailerIsReadAcrossTheInputBufferBoundary() throws IOException {
        byte[] data = bytes("the trailer may straddle the buffer");
        byte[] gz = jdkGzip(data);
        byte[] raw = gzip(new ResettableDeflaterOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 0), data);
        // Tries every buffer size from 4 to 48, so that for some sizes the 8-byte GZIP trailer, or
        // the 4-byte CRC trailer of the raw stream, is split between one buffer fill and the bytes
        // still in the source.
        for (int size = 4; size <= 48; size++) {
            assertArrayEquals("size " + size, data, gunzip(new ResettableGZIPDecompressInputStream<byte[]>(
                    new ResettableByteArrayInputStream(), size), gz));
            assertArrayEquals("size " + size, data, gunzip(new ResettableInflaterInputStream<byte[]>(
                    new ResettableByteArrayInputStream(), size), raw));
        }
    }

    /** A last deflate block too full to take the 8-byte trailer gets the trailer in a write of its own. */
    @Test
    public void trailerThatDoesNotFitTheLastBlockIsWrittenSeparately() throws IOException {
        // A one-element array lets the anonymous subclass set a flag, because a captured local
        // variable must be effectively final.
        final boolean[] separate = { false };
        ResettableGZIPCompressOutputStream<ByteArrayOutputStream> gz =
                new ResettableGZIPCompressOutputStream<ByteArrayOutputStream>(
                        Utils.<ByteArrayOutputStream>leafOutputStream(), 4096) {
                    @Override
                    protected int writeTrailer(byte[] buf, int offset) throws IOException {
                        // The test takes a buf of exactly 8 bytes as the sign that the trailer
                        // went out in a write of its own instead of after compressed data.
                        separate[0] |= buf.length == 8;
                        return super.writeTrailer(buf, offset);
                    }
                };
        // 4084 incompressible bytes deflate to a final chunk of more than 4088 bytes
        byte[] data = new byte[4084];
        // Seed 1 keeps the data the same on every run, and with it the size of the deflate output
        // the comment above depends on.
        new Random(1).nextBytes(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        gz.reset(bos);
        // Two writes, 3000 and 1084 bytes, make up the 4084 bytes before close.
        gz.write(data, 0, 3000);
        gz.write(data, 3000, 1084);
        gz.close();
        assertTrue(separate[0]);
        byte[] ours = bos.toByteArray();
        // The JDK and both of our decompressors must decode the output, which shows that the
        // separately written trailer follows the deflate data directly.
        assertArrayEquals(data, readAll(new GZIPInputStream(new ByteArrayInputStream(ours))));
        assertArrayEquals(data, gunzip(newOut(), ours, false));
        assertArrayEquals(data, gunzip(newIn(), ours));
    }

    @Test
    public void corruptInputIsRejected() throws IOException {
        byte[] gz = jdkGzip(bytes("hello"));
        byte[] badCrc = gz.clone();
        // The GZIP trailer is the CRC-32 in its last 8..5 bytes and the input size in its last 4.
        // This flips the lowest bit of the first CRC byte.
        badCrc[gz.length - 8] ^= 1;
        byte[] notGzip = gz.clone();
        // Zeroes the first magic byte.
        notGzip[0] = 0;
        // Appends one zero byte after a complete stream.
        byte[] trailing = new byte[gz.length + 1];
        System.arraycopy(gz, 0, trailing, 0, gz.length);
        // Drops the last 6 bytes, so only 2 of the 8 trailer bytes remain.
        byte[] truncated = new byte[gz.length - 6];
        System.arraycopy(gz, 0, truncated, 0, truncated.length);

        assertThrows(IOException.class, () -> gunzip(newOut(), badCrc, false));
        assertThrows(IOException.class, () -> gunzip(newOut(), notGzip, false));
        // The output stream reports the extra byte after a complete stream as EOFException.
        assertThrows(EOFException.class, () -> gunzip(newOut(), trailing, false));
        assertThrows(IOException.class, () -> gunzip(newIn(), badCrc));
        assertThrows(IOException.class, () -> gunzip(newIn(), notGzip));
        // Only the input stream is given the truncated case, and it reports it as EOFException.
        assertThrows(EOFException.class, () -> gunzip(newIn(), truncated));

        byte[] raw = gzip(new ResettableDeflaterOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 0), bytes("hello"));
        // Flips the lowest bit of the last byte, which is the most significant byte of the
        // little-endian CRC trailer.
        raw[raw.length - 1] ^= 1;
        assertThrows(IOException.class, () -> gunzip(new ResettableInflaterInputStream<byte[]>(
                new ResettableByteArrayInputStream(), 64), raw));
    }

    /**
     * Each case gets new streams, so state left by a failing case cannot affect the next one.
     */
    private static ResettableGZIPDecompressOutputStream<ByteArrayOutputStream> newOut() throws IOException {
        return new ResettableGZIPDecompressOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 64);
    }

    private static ResettableGZIPDecompressInputStream<byte[]> newIn() {
        return new ResettableGZIPDecompressInputStream<byte[]>(new ResettableByteArrayInputStream(), 64);
    }
}
