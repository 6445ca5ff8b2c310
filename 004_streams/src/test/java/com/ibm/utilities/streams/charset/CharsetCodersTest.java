/*
 * Checks both directions of the charset streams. ResettableCharsetInputStream reads chars from a
 * Reader and hands out their encoded bytes. The stream from Charsets.createCharsetOutputStream
 * takes bytes and writes the decoded chars to a Writer. The read and decode helpers reset onto a
 * fresh source or target, move everything, and close. Cases focus on splits: surrogate pairs cut
 * by small read buffers, multibyte sequences cut across writes, malformed or unfinished input
 * turning into U+FFFD, and pending state that reset must drop.
 */
package com.ibm.utilities.streams.charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.utilities.streams.LeafReader;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.charset.encoder.UTF8CharsetEncoderOptimizedNoSurrogates;
import com.ibm.utilities.streams.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;

import org.junit.Test;

public class CharsetCodersTest {
    /**
     * The pair is U+1F600 between 'a' and 'b'; in UTF-8 it is F0 9F 98 80, in UTF-16BE D8 3D DE
     * 00.
     */
    private static final String EMOJI = "a\uD83D\uDE00b";

    /**
     * The cast keeps the low eight bits, so 0xC3 is stored as the negative byte -61.
     * CharsetWritersTest reuses this helper.
     */
    static byte[] bytes(int... values) {
        final byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static byte[] read(ResettableCharsetInputStream<Reader> in, String text, int chunk) throws IOException {
        in.reset(new StringReader(text));
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[chunk];
        // Each read asks for at most chunk bytes, so a small chunk makes the stream keep the rest
        // of a multibyte sequence between reads.
        for (int n; (n = in.read(buffer, 0, chunk)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * A LeafReader stands as the initial source; every read call supplies the real Reader through
     * reset.
     */
    private static ResettableCharsetInputStream<Reader> reader(Charset charset) {
        return new ResettableCharsetInputStream<Reader>(new LeafReader(), charset);
    }

    /** Writes each array as one write and returns what the writer received. */
    private static String decode(Charset charset, byte[]... writes) throws IOException {
        // Close matters here: a sequence still unfinished at that point must come out as U+FFFD,
        // as the "unfinished at close" case expects.
        final ResettableOutputStream<StringWriter> out = Charsets.createCharsetOutputStream(Utils.<StringWriter>leafWriter(), charset);
        final StringWriter text = new StringWriter();
        out.reset(text);
        for (byte[] write : writes) {
            out.write(write);
        }
        out.close();
        return text.toString();
    }

    @Test
    public void readerCharsBecomeEncodedBytes() throws IOException {
        final ResettableCharsetInputStream<Reader> in = reader(Charsets.UTF8);
        // The three chars cover the one-, two- and three-byte UTF-8 forms: 68, C3 A9, E2 82 AC.
        assertArrayEquals(bytes(0x68, 0xC3, 0xA9, 0xE2, 0x82, 0xAC), read(in, "h\u00E9\u20AC", 64));
        // The same input goes through an encoder instance passed directly instead of a Charset.
        final ResettableCharsetInputStream<Reader> own = new ResettableCharsetInputStream<Reader>(new LeafReader(),
                new UTF8CharsetEncoderOptimizedNoSurrogates());
        assertArrayEquals(bytes(0x68, 0xC3, 0xA9, 0xE2, 0x82, 0xAC), read(own, "h\u00E9\u20AC", 64));
    }

    @Test
    public void surrogatePairsAndRunsSurviveAnyChunkSize() throws IOException {
        final ResettableCharsetInputStream<Reader> in = reader(Charsets.UTF8);
        final ResettableCharsetInputStream<Reader> utf16 = reader(Charset.forName("UTF-16BE"));
        // Chunks 1 to 9 hit every cut point of the six-byte output, including handing out the
        // four-byte sequence one byte per read.
        for (int chunk = 1; chunk <= 9; chunk++) {
            assertArrayEquals("chunk " + chunk, bytes(0x61, 0xF0, 0x9F, 0x98, 0x80, 0x62), read(in, EMOJI, chunk));
            assertArrayEquals("chunk " + chunk, bytes(0, 0x61, 0xD8, 0x3D, 0xDE, 0, 0, 0x62), read(utf16, EMOJI, chunk));
        }
        in.reset(new StringReader(EMOJI));
        assertEquals(0x61, in.read());
        // The single-byte read returns 0xF0 as 240, not as the negative byte value.
        assertEquals(0xF0, in.read());
        final String runs = "plain ascii \u00E9\u00E8\u00EA\u00EB\u00EF \u20AC\u20AC\u20AC\u20AC\u20AC!";
        final ResettableCharsetInputStream<Reader> own = new ResettableCharsetInputStream<Reader>(new LeafReader(),
                new UTF8CharsetEncoderOptimizedNoSurrogates());
        // The expected bytes come from String.getBytes, and the text mixes runs of one-, two- and
        // three-byte chars.
        assertArrayEquals(runs.getBytes(Charsets.UTF8), read(own, runs, 100));
    }

    @Test
    public void unpairedSurrogatesAndResetDropPendingState() throws IOException {
        final ResettableCharsetInputStream<Reader> in = reader(Charsets.UTF8);
        assertArrayEquals("a trailing high surrogate is dropped", bytes(0x61), read(in, "a\uD83D", 1));
        in.reset(new StringReader("a\uD83D"));
        assertEquals(0x61, in.read());
        // The stream ends after 'a'; the lone high surrogate produces no bytes.
        assertEquals(-1, in.read());
        assertArrayEquals("reset forgets the high surrogate", bytes(0x62), read(in, "b", 4));
        final ResettableCharsetInputStream<Reader> utf16 = reader(Charset.forName("UTF-16BE"));
        assertArrayEquals("finish replaces the nio encoder's pending half", bytes(0, 0x61, 0xFF, 0xFD), read(utf16, "a\uD83D", 8));
        // US-ASCII cannot map 'é', so it becomes 0x3F ('?') and 'b' follows unchanged.
        assertArrayEquals(bytes(0x3F, 0x62), read(reader(Charsets.US_ASCII), "\u00E9b", 1));
    }

    @Test
    public void bytesWrittenOneAtATimeBecomeChars() throws IOException {
        final ResettableOutputStream<StringWriter> out = Charsets.createCharsetOutputStream(Utils.<StringWriter>leafWriter(), Charsets.UTF8);
        final StringWriter text = new StringWriter();
        out.reset(text);
        // Each byte arrives in its own write(int) call, so '€' can be decoded only once its third
        // byte is in.
        for (byte b : bytes(0x68, 0xC3, 0xA9, 0xE2, 0x82, 0xAC)) {
            out.write(b);
        }
        out.close();
        assertEquals("h\u00E9\u20AC", text.toString());
    }

    @Test
    public void sequencesSplitAcrossWrites() throws IOException {
        final byte[] all = bytes(0x61, 0xF0, 0x9F, 0x98, 0x80, 0x62);
        // Split runs from 0 to 6, so the head or the tail may be empty and every cut inside the
        // four-byte sequence is tried.
        for (int split = 0; split <= all.length; split++) {
            final byte[] head = new byte[split];
            final byte[] tail = new byte[all.length - split];
            System.arraycopy(all, 0, head, 0, split);
            System.arraycopy(all, split, tail, 0, tail.length);
            assertEquals(EMOJI, decode(Charsets.UTF8, head, tail));
        }
        final byte[][] single = new byte[all.length][];
        for (int i = 0; i < all.length; i++) {
            single[i] = new byte[] {all[i]};
        }
        assertEquals("the last byte of four gives two chars", EMOJI, decode(Charsets.UTF8, single));
    }

    @Test
    public void malformedBytesBecomeReplacementChars() throws IOException {
        // C3 expects a continuation byte and 0x41 is not one, so one U+FFFD is emitted and 0x41
        // still decodes as 'A'.
        assertEquals("cut short", "\uFFFDA", decode(Charsets.UTF8, bytes(0xC3, 0x41)));
        assertEquals("stray continuation", "\uFFFDA", decode(Charsets.UTF8, bytes(0x80, 0x41)));
        assertEquals("bad lead", "\uFFFD", decode(Charsets.UTF8, bytes(0xFF)));
        assertEquals("overlong", "\uFFFD", decode(Charsets.UTF8, bytes(0xC0, 0x80)));
        assertEquals("surrogate", "\uFFFD", decode(Charsets.UTF8, bytes(0xED, 0xA0, 0x80)));
        assertEquals("past U+10FFFF", "\uFFFD", decode(Charsets.UTF8, bytes(0xF4, 0x90, 0x80, 0x80)));
        assertEquals("unfinished at close", "a\uFFFD", decode(Charsets.UTF8, bytes(0x61, 0xE2, 0x82)));
        assertEquals("nothing written", "", decode(Charsets.UTF8));
        // 0xE9 is outside US-ASCII, so it decodes as U+FFFD after 'A'.
        assertEquals("A\uFFFD", decode(Charsets.US_ASCII, bytes(0x41, 0xE9)));
    }

    @Test
    public void resetDropsPendingBytes() throws IOException {
        final ResettableOutputStream<StringWriter> out = Charsets.createCharsetOutputStream(Utils.<StringWriter>leafWriter(), Charsets.UTF8);
        out.reset(new StringWriter());
        // The two bytes start a three-byte sequence that is never completed.
        out.write(bytes(0xE2, 0x82));
        final StringWriter text = new StringWriter();
        out.reset(text);
        out.write(0x41);
        out.close();
        // Neither a replacement char nor the pending bytes reach the new target.
        assertEquals("A", text.toString());
    }

    /** A high surrogate without its low half is dropped, and the char after it is kept. */
    @Test
    public void unpairedHighSurrogateKeepsTheNextChar() throws IOException {
        final ResettableCharsetInputStream<Reader> in = reader(Charsets.UTF8);
        for (int chunk = 1; chunk <= 9; chunk++) {
            // Each chunk size must yield 'a' and '€' (E2 82 AC), with nothing for the lone high
            // surrogate and '€' not swallowed with it.
            assertArrayEquals("chunk " + chunk, bytes(0x61, 0xE2, 0x82, 0xAC), read(in, "a\uD83D\u20AC", chunk));
        }
    }

    /** The channel write takes all remaining bytes, so a caller looping while bytes remain stops. */
    @Test
    public void channelWriteConsumesTheBuffer() throws IOException {
        final ResettableOutputStream<StringWriter> out = Charsets.createCharsetOutputStream(Utils.<StringWriter>leafWriter(), Charsets.LATIN1);
        final StringWriter text = new StringWriter();
        out.reset(text);
        final ByteBuffer src = ByteBuffer.wrap(bytes(0x68, 0xE9));
        // The stream returned by the factory also implements WritableByteChannel; in Latin-1, 0xE9
        // decodes as 'é'.
        assertEquals(2, ((WritableByteChannel) out).write(src));
        assertFalse(src.hasRemaining());
        out.close();
        assertEquals("h\u00E9", text.toString());
    }
}
