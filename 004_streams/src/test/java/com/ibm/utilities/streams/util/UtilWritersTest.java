/*
 * Tests decorating writers built over a leaf writer and pointed at a new target by reset:
 * manifest-style line wrapping, whitespace trimming, call logging, a print writer over a
 * reference, and decorators that swallow flush. Most tests run a writer at least twice, so they
 * also check that reset clears state left from the earlier run and that close pushes out anything
 * held back.
 */
package com.ibm.utilities.streams.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.collections.reference.Reference;
import com.ibm.utilities.collections.reference.ReferenceImpl;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.buffering.ResettableBufferedOutputStream;
import com.ibm.utilities.streams.buffering.ResettableBufferedWriter;
import com.ibm.utilities.streams.reference.ResettableStringReferenceWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class UtilWritersTest {

    /**
     * Builds a string of n copies of c for the line-length cases.
     */
    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /** 70-char lines joined by newline and space, a newline at the end; again after reset. */
    @Test
    public void manifestWriterContinuesLinesAfter70Chars() throws IOException {
        ResettableManifestWriter<StringWriter> w = new ResettableManifestWriter<StringWriter>(
                Utils.<StringWriter>leafWriter());
        String a = repeat('a', 70), b = repeat('b', 70);
        StringWriter sw = new StringWriter();
        w.reset(sw);
        // 142 chars in: 70 fill the first line, the next 70 follow a newline and space, and the
        // last 2 start another continuation line, with a newline added at close.
        w.write(a + b + "cc");
        w.close();
        assertEquals(a + "\n " + b + "\n cc\n", sw.toString());

        sw = new StringWriter();
        w.reset(sw);
        w.write("x".toCharArray());
        w.write(b.toCharArray());
        w.close();
        // "x" plus 70 b's is 71 chars, so the first line fills after 69 b's and the one left moves
        // to a continuation line.
        assertEquals("x" + repeat('b', 69) + "\n b\n", sw.toString());
    }

    /** Leading and trailing whitespace dropped, inner whitespace kept even across writes. */
    @Test
    public void trimWhitespaceWriterDropsOuterWhitespace() throws IOException {
        ResettableTrimWhitespaceWriter<StringWriter> w = new ResettableTrimWhitespaceWriter<StringWriter>(
                Utils.<StringWriter>leafWriter());
        StringWriter sw = new StringWriter();
        w.reset(sw);
        w.write("   hello  ");
        // The two trailing spaces of the first write are held until 'w' shows they are inner,
        // giving three spaces between words; the final " \n " is dropped at close.
        w.write(" world \n ");
        w.close();
        assertEquals("hello   world", sw.toString());

        // reset drops pending whitespace and trims leading whitespace again
        sw = new StringWriter();
        // Trace: " \t" and ' ' are leading and dropped; 'a' is written; ' ', then " \n" from the
        // range, wait as pending; "b c" flushes them before b; '\n' and "" stay pending and vanish
        // at close.
        w.reset(sw);
        w.write(" \t".toCharArray());
        w.write(' ');
        w.write('a');
        w.write(' ');
        w.write("  \n".toCharArray(), 1, 2);
        w.write("b c ", 0, 3);
        w.write('\n');
        w.write("");
        w.close();
        assertEquals("a  \nb c", sw.toString());
    }

    /** Writes pass through unchanged and each call is logged at FINER. */
    @Test
    public void loggingWriterPassesThroughAndLogsAtFiner() throws IOException {
        // An anonymous logger without parent handlers, so only the handler below sees the records;
        // it asserts each record is at FINER and collects the method names of ENTRY messages.
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        final List<String> methods = new ArrayList<String>();
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                assertEquals(Level.FINER, r.getLevel());
                if (r.getMessage().startsWith("ENTRY")) {
                    methods.add(r.getSourceMethodName());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        ResettableLoggingWriter<StringWriter> w = new ResettableLoggingWriter<StringWriter>(logger,
                Utils.<StringWriter>leafWriter());
        // The level is lowered after the writer is built but before reset, and takes effect for
        // this run.
        logger.setLevel(Level.FINER);
        StringWriter sw = new StringWriter();
        w.reset(sw);
        w.write("hi");
        w.append('!').append("?");
        w.close();
        assertEquals("hi!?", sw.toString());
        // One ENTRY record per call in call order, each named with its parameter, including reset
        // and close.
        assertEquals(Arrays.asList("reset(out)", "write(str)", "append(c)", "append(csq)", "close()"), methods);

        // below FINER nothing is logged; checked again at each reset
        logger.setLevel(Level.INFO);
        methods.clear();
        sw = new StringWriter();
        w.reset(sw);
        w.write("ok".toCharArray());
        w.close();
        assertEquals("ok", sw.toString());
        assertTrue(methods.isEmpty());
    }

    /** A print writer on a reference writer leaves abcdef in the reference at close; both reusable. */
    @Test
    public void referenceHoldsWhatWasPrintedAfterClose() throws IOException {
        // The print writer wraps a writer whose target is a reference; before reset it reports not
        // open.
        ResettablePrintWriter<Reference<? super String>> pw = new ResettablePrintWriter<Reference<? super String>>(
                new ResettableStringReferenceWriter());
        assertFalse(pw.isOpen());
        Reference<String> ref = new ReferenceImpl<String>();
        pw.reset(ref);
        assertTrue(pw.isOpen());
        pw.print("abc");
        pw.printf("%s", "def");
        pw.flush();
        // flush does not fill the reference; the printed text only lands there at close.
        assertNull(ref.get());
        pw.close();
        assertFalse(pw.isOpen());
        assertEquals("abcdef", ref.get());
        // A second close is accepted and leaves the reference as it was.
        pw.close();

        Reference<String> second = new ReferenceImpl<String>();
        pw.reset(second);
        pw.close();
        // A run with nothing printed stores the empty string, and the first reference keeps its
        // own value.
        assertEquals("", second.get());
        assertEquals("abcdef", ref.get());
    }

    /** A print writer is closed until reset: printing then only sets the error flag. */
    @Test
    public void printWriterIgnoresOutputBeforeReset() throws IOException {
        ResettablePrintWriter<StringWriter> pw = new ResettablePrintWriter<StringWriter>(
                Utils.<StringWriter>leafWriter());
        pw.print("lost");
        assertTrue(pw.checkError());
        StringWriter sw = new StringWriter();
        pw.reset(sw);
        pw.println(42);
        pw.close();
        // println uses the platform line separator, so the expectation is built from it.
        assertEquals("42" + System.lineSeparator(), sw.toString());
    }

    /** Non-flushing decorators keep a caller's flush from reaching the buffer beneath; close still does. */
    @Test
    public void nonFlushingWritersIgnoreFlush() throws IOException {
        // Buffers of 16 exceed the two chars or bytes written, so output appears only when the
        // buffer is drained: the swallowed flush leaves the target empty and close drains it.
        ResettableWriter<StringWriter> w = Utils.nonFlushing(new ResettableBufferedWriter<StringWriter>(
                Utils.<StringWriter>leafWriter(), 16));
        ResettableOutputStream<ByteArrayOutputStream> out = Utils.nonFlushing(
                new ResettableBufferedOutputStream<ByteArrayOutputStream>(
                        Utils.<ByteArrayOutputStream>leafOutputStream(), 16));
        // Two rounds check the decorators and buffers still work after reset onto a fresh target.
        for (int round = 0; round < 2; round++) {
            StringWriter sw = new StringWriter();
            w.reset(sw);
            w.write("ab");
            w.flush();
            assertEquals("", sw.toString());
            w.close();
            assertEquals("ab", sw.toString());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            out.reset(bos);
            out.write(new byte[] { 1, 2 });
            out.flush();
            assertEquals(0, bos.size());
            out.close();
            assertArrayEquals(new byte[] { 1, 2 }, bos.toByteArray());
        }
    }
}
