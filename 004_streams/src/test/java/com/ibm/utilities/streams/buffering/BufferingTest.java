/*
 * Checks resettable buffered writers and output streams, and the rope writer. The Chunks and
 * ByteChunks targets record the length of each bulk write that reaches them, so a case can assert
 * exactly how buffered data was split before being passed on. Buffered cases reset onto a new
 * target, write, check what arrived before and after close, and reset again to confirm reuse. Rope
 * cases build segments, replay them through an iterator, and compare equals and hashCode across
 * ropes built with different writes.
 */
package com.ibm.utilities.streams.buffering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ibm.utilities.streams.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BufferingTest {

    /** Records the length of every write that reaches it. */
    private static final class Chunks extends StringWriter {
        /**
         * Lengths are stored in call order, so a list such as 8, 8, 7 shows both the split and its
         * order.
         */
        final List<Integer> lengths = new ArrayList<Integer>();

        /**
         * Only the char-array overload is recorded; StringWriter's own string and single-char
         * writes do not pass through it.
         */
        @Override
        public void write(char[] cbuf, int off, int len) {
            lengths.add(len);
            super.write(cbuf, off, len);
        }
    }

    private static final class ByteChunks extends ByteArrayOutputStream {
        final List<Integer> lengths = new ArrayList<Integer>();

        /**
         * Declared synchronized like the ByteArrayOutputStream method it overrides.
         */
        @Override
        public synchronized void write(byte[] b, int off, int len) {
            lengths.add(len);
            super.write(b, off, len);
        }
    }

    /** A writer of size 4 passes "abc" on only when "def" fills it, the rest on close; again after reset. */
    @Test
    public void bufferedWriterPassesFullBuffersOnAndRestOnClose() throws IOException {
        // Capacity 4 traces as follows: "abc" fits and nothing passes; 'd' fills the buffer, so
        // "abcd" goes out and "ef" waits for close.
        ResettableBufferedWriter<StringWriter> w = new ResettableBufferedWriter<StringWriter>(
                Utils.<StringWriter>leafWriter(), 4);
        StringWriter sw = new StringWriter();
        w.reset(sw);
        w.write("abc");
        assertEquals("", sw.toString());
        w.write("def");
        assertEquals("abcd", sw.toString());
        w.close();
        assertEquals("abcdef", sw.toString());

        // A new target after close shows that close did not end the wrapper's usable life.
        sw = new StringWriter();
        w.reset(sw);
        w.write("x");
        w.close();
        assertEquals("x", sw.toString());
    }

    @Test
    public void bufferedOutputStreamPassesFullBuffersOnAndRestOnClose() throws IOException {
        ResettableBufferedOutputStream<ByteArrayOutputStream> out = new ResettableBufferedOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 4);
        // The second round repeats the same checks on a fresh target to prove reset restores an
        // empty buffer.
        for (int round = 0; round < 2; round++) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            out.reset(bos);
            out.write(new byte[] { 1, 2, 3 });
            assertEquals(0, bos.size());
            out.write(new byte[] { 4, 5, 6 });
            assertArrayEquals(new byte[] { 1, 2, 3, 4 }, bos.toByteArray());
            out.close();
            assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, bos.toByteArray());
        }
    }

    /** Capacity 8, 3 buffered, 20 more: 8 filled and flushed, one direct chunk of 8, 7 left until close. */
    @Test
    public void largeWritesGoOutInBufferSizedChunks() throws IOException {
        String text = "abcdefghijklmnopqrstuvwxyz0123456789";
        ResettableBufferedWriter<Chunks> w = new ResettableBufferedWriter<Chunks>(Utils.<Chunks>leafWriter(), 8);
        Chunks chars = new Chunks();
        w.reset(chars);
        w.write(text, 0, 3);
        // This uses the char-array overload; the second block below repeats it with the String
        // overload.
        w.write(text.toCharArray(), 3, 20);
        assertEquals(Arrays.asList(8, 8), chars.lengths);
        w.close();
        assertEquals(Arrays.asList(8, 8, 7), chars.lengths);
        // Only 23 of the 36 characters were written in this block.
        assertEquals(text.substring(0, 23), chars.toString());

        chars = new Chunks();
        w.reset(chars);
        w.write(text, 0, 3);
        w.write(text, 3, 20);
        // The end index is exclusive, so this appends 13 characters. With 7 buffered, 1 fills the
        // buffer (8 out), 8 go direct, and 4 wait for close, which gives 8, 8, 8, 8, 4.
        w.append(new StringBuilder(text), 23, 36);
        w.close();
        assertEquals(Arrays.asList(8, 8, 8, 8, 4), chars.lengths);
        assertEquals(text, chars.toString());

        ResettableBufferedOutputStream<ByteChunks> out = new ResettableBufferedOutputStream<ByteChunks>(
                Utils.<ByteChunks>leafOutputStream(), 8);
        ByteChunks bytes = new ByteChunks();
        out.reset(bytes);
        byte[] data = text.getBytes("US-ASCII");
        out.write(data, 0, 3);
        out.write(data, 3, 20);
        out.close();
        // The byte stream must split the same way as the writer.
        assertEquals(Arrays.asList(8, 8, 7), bytes.lengths);
        assertEquals(text.substring(0, 23), bytes.toString("US-ASCII"));
    }

    /** Single writes flush as the buffer fills; a reset drops what is still buffered. */
    @Test
    public void singleWritesFlushWhenFullAndResetDiscardsTheRest() throws IOException {
        ResettableBufferedWriter<StringWriter> w = new ResettableBufferedWriter<StringWriter>(
                Utils.<StringWriter>leafWriter(), 2);
        StringWriter first = new StringWriter();
        w.reset(first);
        w.write('a');
        w.append('b');
        // After this the first two characters have passed on and 'c' is still buffered.
        w.write('c');
        assertEquals("ab", first.toString());
        StringWriter second = new StringWriter();
        // The buffered 'c' is dropped: it never reaches first, and second does not get it.
        w.reset(second);
        w.write('d');
        w.flush();
        assertEquals("ab", first.toString());
        assertEquals("d", second.toString());

        ResettableBufferedOutputStream<ByteArrayOutputStream> out = new ResettableBufferedOutputStream<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), 2);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.reset(bos);
        // write(int) keeps only the low eight bits, so 0x101 arrives as 1.
        out.write(0x101);
        out.write(2);
        out.write(3);
        assertArrayEquals(new byte[] { 1, 2 }, bos.toByteArray());
        // The byte 3 still buffered is dropped; closing after reset sends nothing to bos.
        out.reset(new ByteArrayOutputStream());
        out.close();
        assertArrayEquals(new byte[] { 1, 2 }, bos.toByteArray());
    }

    /** Segments replay in order across chunks; equality ignores chunk size; writes outside a segment are dropped. */
    @Test
    public void ropeWriterKeepsSegments() throws IOException {
        ResettableRopeWriter rope = new ResettableRopeWriter(3);
        // No segment is open yet, so this text is not kept.
        rope.write("dropped");
        rope.putNextSegment();
        rope.write("hello");
        rope.putNextSegment();
        // Two calls in a row leave an empty segment between "hello" and "w".
        rope.putNextSegment();
        rope.write('w');
        rope.close();

        StringWriter sw = new StringWriter();
        ResettableRopeWriter.RopeIterator it = rope.iterator(sw);
        List<String> segments = new ArrayList<String>();
        // Each it.write() appends the next segment to the same sw, so the collected strings are
        // running totals; the empty segment repeats "hello".
        while (it.hasNext()) {
            it.write();
            segments.add(sw.toString());
        }
        assertEquals(Arrays.asList("hello", "hello", "hellow"), segments);

        // The constructor argument differs (3 and 5) and "hello" arrives as two writes, yet the
        // ropes must be equal with equal hashes.
        ResettableRopeWriter other = new ResettableRopeWriter(5);
        other.putNextSegment();
        other.write("hel".toCharArray(), 0, 3);
        other.write("lo");
        other.putNextSegment();
        other.putNextSegment();
        other.write("w");
        other.close();
        assertEquals(rope, other);
        assertEquals(rope.hashCode(), other.hashCode());

        // reused after reset, the rope compares and hashes by its new content only
        rope.reset();
        rope.putNextSegment();
        rope.write("hellow");
        rope.close();
        ResettableRopeWriter fresh = new ResettableRopeWriter();
        fresh.putNextSegment();
        fresh.write("hellow");
        fresh.close();
        // Both hold the text "hellow", but other has three segments and rope now has one, so
        // segment boundaries count for equality.
        assertNotEquals(other, rope);
        assertEquals(fresh, rope);
        assertEquals(fresh.hashCode(), rope.hashCode());
    }

    /** A hash taken while a segment is open follows later writes and the closing of the segment. */
    @Test
    public void ropeWriterHashFollowsLaterWrites() throws IOException {
        ResettableRopeWriter rope = new ResettableRopeWriter();
        rope.putNextSegment();
        rope.write("ab");
        // The results are discarded; the final hash must still match one computed only after all
        // writes.
        rope.hashCode();
        rope.write('c');
        rope.hashCode();
        rope.close();
        ResettableRopeWriter other = new ResettableRopeWriter();
        other.putNextSegment();
        other.write("abc".toCharArray(), 0, 3);
        other.close();
        assertEquals(other, rope);
        assertEquals(other.hashCode(), rope.hashCode());
    }
}
