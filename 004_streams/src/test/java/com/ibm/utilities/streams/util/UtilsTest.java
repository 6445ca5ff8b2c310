/*
 * Tests the static helpers of Utils: writing a writable or streamable to an output and closing it
 * even when writing fails, copying between readers, streams, strings and files through
 * caller-supplied buffers, closing several closeables, searching char ranges, skipping, and making
 * and deleting temp directories. Tiny buffers and random piece sizes push the copy loops through
 * many passes, and every copy's returned count is checked against the input length.
 */
package com.ibm.utilities.streams.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

public class UtilsTest {

    /** Remembers whether it was closed. */
    private static final class Sink extends StringWriter {
        /**
         * Set by close; the content is kept, so toString still works after closing.
         */
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    /** writeAndClose(getWritable("hello")) gives hello and closes the leaf's target; again after reset. */
    @Test
    public void writeAndCloseWritesWritableAndCloses() throws IOException {
        ResettableWriter<Sink> leaf = Utils.leafWriter();
        for (String s : new String[] { "hello", "again" }) {
            Sink sink = new Sink();
            leaf.reset(sink);
            // Closing the leaf closes its target, which is why the sink reports closed; the leaf
            // is then reset onto the next sink.
            Utils.writeAndClose(leaf, Utils.getWritable(s));
            assertEquals(s, sink.toString());
            assertTrue(sink.closed);
        }

        ResettableOutputStream<ByteArrayOutputStream> out = Utils.leafOutputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.reset(bos);
        // A buffer of 2 for 3 bytes forces more than one read.
        Utils.writeAndClose(out, Utils.getStreamable(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), 2));
        assertArrayEquals(new byte[] { 1, 2, 3 }, bos.toByteArray());

        Sink sink = new Sink();
        // A plain Writer target works too; 13 chars through a buffer of 3 take five pieces: 3, 3,
        // 3, 3, 1.
        Utils.writeAndClose(sink, Utils.getWritable(new StringReader("from a reader"), 3));
        assertEquals("from a reader", sink.toString());
        assertTrue(sink.closed);
    }

    /** A failing write still closes the output, and the write's exception comes through. */
    @Test
    public void writeAndCloseClosesOnFailure() {
        final Sink sink = new Sink();
        final IOException failure = new IOException("write failed");
        // The lambda writes then throws; the same exception instance comes back unwrapped and the
        // sink is still closed.
        IOException thrown = assertThrows(IOException.class, () -> Utils.writeAndClose(sink, w -> {
            w.write("partial");
            throw failure;
        }));
        assertSame(failure, thrown);
        assertTrue(sink.closed);
    }

    /** copyTo moves everything in buffer-sized or random-sized pieces and returns the count. */
    @Test
    public void copyToCopiesEverythingAndCountsIt() throws IOException {
        String text = "0123456789abcdefghij";
        StringWriter sw = new StringWriter();
        // Ten chars from offset 5, "56789abcde", copied through a buffer of 4 in pieces of 4, 4
        // and 2.
        assertEquals(10, Utils.copyTo(sw, text, 5, 10, new char[4]));
        assertEquals("56789abcde", sw.toString());
        sw = new StringWriter();
        // Random with a fixed seed varies the piece sizes; the count is still all 20 chars.
        assertEquals(20, Utils.copyTo(sw, new StringReader(text), new char[3], new Random(3)));
        assertEquals(text, sw.toString());

        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        assertEquals(20, Utils.copyTo(bos, new ByteArrayInputStream(data), new byte[3], new Random(3)));
        assertArrayEquals(data, bos.toByteArray());

        Sink sink = new Sink();
        ResettableStringReader in = new ResettableStringReader();
        in.reset(text);
        assertEquals(20, Utils.copyToAndClose(sink, in, new char[6]));
        assertTrue(sink.closed);
        // The output is closed and the reader was drained, so its next read gives -1.
        assertEquals(-1, in.read());
    }

    /** Every closeable is closed; the first failure is thrown. */
    @Test
    public void closeClosesAllAndThrowsTheFirstFailure() {
        final Sink sink = new Sink();
        final IOException first = new IOException("first");
        Closeable failFirst = () -> {
            throw first;
        };
        Closeable failSecond = () -> {
            throw new IOException("second");
        };
        // The first closeable throws, yet the sink and the third are still closed and the first
        // failure is rethrown.
        assertSame(first, assertThrows(IOException.class, () -> Utils.close(failFirst, sink, failSecond)));
        assertTrue(sink.closed);
        // finallyClose returns the failures instead of throwing: two here, and null when none
        // fail, even with a null argument.
        assertEquals(2, Utils.finallyClose(failFirst, failSecond).size());
        assertNull(Utils.finallyClose(sink, null));
    }

    /** strchr gives the absolute index of a char within [pos, pos + len) or -1. */
    @Test
    public void strchrSearchesOnlyTheGivenRange() {
        char[] chars = "abcabc".toCharArray();
        // The range is position 1 for 5 chars, so the 'a' at index 3 is found and reported as an
        // absolute index; length 2 covers only "bc".
        assertEquals(3, Utils.strchr('a', chars, 1, 5));
        assertEquals(-1, Utils.strchr('a', chars, 1, 2));
        assertEquals(3, Utils.strchr('a', "abcabc", 1, 5));
        assertEquals(-1, Utils.strchr('a', "abcabc", 1, 2));
        assertEquals(-1, Utils.strchr('z', "abcabc", 0, 6));
    }

    /** Skip loops until n or the end. */
    @Test
    public void skipStopsAtTheEnd() throws IOException {
        // Asking for 9 of 5 bytes returns 5; a negative count skips nothing and returns 0.
        assertEquals(5, Utils.skip(new ByteArrayInputStream(new byte[5]), 9));
        assertEquals(3, Utils.skip(new StringReader("abcdef"), 3));
        assertEquals(0, Utils.skip(new StringReader("abc"), -1));
    }

    /** Files under a temp directory: copy between files and streams, then delete the whole tree. */
    @Test
    public void tempFilesCopyAndDelete() throws IOException {
        File dir = Utils.createTempDir("utils-test");
        try {
            assertTrue(dir.isDirectory());
            File text = new File(dir, "sub/text.txt");
            // The parent directory sub does not exist yet, so the copy has to create it.
            Utils.copyTo(text, Utils.getWritable("hello"));
            assertEquals("hello", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));

            File copy = new File(dir, "sub/deeper/copy.txt");
            assertEquals(5, Utils.copyTo(copy, text, new byte[2]));
            StringWriter sw = new StringWriter();
            assertEquals(5, Utils.copyTo(sw, copy, new char[2]));
            assertEquals("hello", sw.toString());

            // A missing source throws and leaves the existing target's content intact.
            assertThrows(IOException.class, () -> Utils.copyTo(copy, new File(dir, "missing.txt"), new byte[2]));
            assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

            // A bare file name has no parent directory; the copy must still work, and the file is
            // removed in finally.
            File bare = new File("utils-test-bare-name.txt");
            try {
                assertEquals(5, Utils.copyTo(bare, text, new byte[2]));
                assertEquals("hello", new String(Files.readAllBytes(bare.toPath()), StandardCharsets.UTF_8));
            } finally {
                bare.delete();
            }
        } finally {
            // delete removes the whole tree, non-empty directories included, and returns true.
            assertTrue(Utils.delete(dir));
        }
        assertFalse(dir.exists());
    }
}
