/*
 * Checks a streaming pattern matcher by logging each handler callback: text between matches, each
 * match as a bracketed token, and the start and end of every document. The writer is reset with a
 * pattern, fed text in arbitrary pieces and closed, and the log is compared with a naive leftmost,
 * non-overlapping search. The handler's boolean reply from token decides whether matching goes on.
 */
package com.ibm.utilities.streams.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Random;

import org.junit.Test;

public class BoyerMooreTest {

    /** Logs text as is, each token in brackets, and the document boundaries. */
    private static final class Log implements BoyerMooreCharContentHandler {
        final StringBuilder events = new StringBuilder();
        /**
         * Tokens the handler still accepts; left at the maximum, it never runs out in practice.
         */
        int tokensWanted = Integer.MAX_VALUE;

        public boolean token(char[] aToken, int aOff, int aLen) {
            events.append('[').append(aToken, aOff, aLen).append(']');
            // Pre-decrement: with tokensWanted 1 the first token gives 0 > 0, false, which stops
            // further matching.
            return --tokensWanted > 0;
        }

        public void write(char[] aToken, int aOff, int aLen) {
            events.append(aToken, aOff, aLen);
        }

        public void startDocument() {
            events.append('<');
        }

        public void endDocument() {
            events.append('>');
        }
    }

    /** A match split across two writes is found; the writer works again after reset. */
    @Test
    public void findsMatchSplitAcrossWritesAndAgainAfterReset() throws IOException {
        BoyerMooreWriter w = new BoyerMooreWriter();
        Log log = new Log();
        w.setBoyerMooreContentHandler(log);
        w.reset("abcab");
        // "xxab" ends with a pattern prefix, so the writer must hold "ab" back until "cabyy"
        // completes the match across the boundary.
        w.write("xxab");
        w.write("cabyy");
        w.close();
        assertEquals("<xx[abcab]yy>", log.events.toString());
        // 9 is the count of chars written in this run, 4 plus 5.
        assertEquals(9, w.getSize());

        // The log is not cleared, so the second run appends; the trailing 'a' could start a match
        // and is only written as text at close.
        w.reset("ab");
        w.write("cab");
        w.write('a');
        w.close();
        assertEquals("<xx[abcab]yy><c[ab]a>", log.events.toString());
    }

    /** Matches leftmost, without overlap, whatever the pattern and however the input is cut into writes. */
    @Test
    public void agreesWithNaiveSearchForAnyCutOfTheInput() throws IOException {
        // A fixed seed makes any failing round reproducible; the message names the pattern and
        // text.
        Random random = new Random(42);
        String alphabet = "abc\u0161";
        BoyerMooreWriter w = new BoyerMooreWriter();
        Log log = new Log();
        w.setBoyerMooreContentHandler(log);
        for (int round = 0; round < 3000; round++) {
            String pattern = randomString(random, alphabet, 1 + random.nextInt(6));
            String text = randomString(random, alphabet, random.nextInt(40));
            log.events.setLength(0);
            w.reset(pattern);
            for (int pos = 0; pos < text.length();) {
                // len may be 0, so empty writes are covered too; the '#' padding on both sides
                // makes the writer honour offset and length.
                int len = Math.min(text.length() - pos, random.nextInt(8));
                char[] chunk = ("#" + text.substring(pos, pos + len) + "#").toCharArray();
                w.write(chunk, 1, len);
                pos += len;
            }
            w.close();
            assertEquals(pattern + " in " + text, "<" + naive(pattern, text) + ">", log.events.toString());
        }
    }

    private static String randomString(Random random, String alphabet, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /**
     * At each position either the whole pattern matches and is skipped, so matches never overlap,
     * or one char is copied.
     */
    private static String naive(String pattern, String text) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith(pattern, i)) {
                sb.append('[').append(pattern).append(']');
                i += pattern.length();
            } else {
                sb.append(text.charAt(i++));
            }
        }
        return sb.toString();
    }

    /** A handler answering false ends matching; the rest passes through as text. */
    @Test
    public void handlerCanStopTheSearch() throws IOException {
        BoyerMooreWriter w = new BoyerMooreWriter();
        Log log = new Log();
        log.tokensWanted = 1;
        w.setBoyerMooreContentHandler(log);
        w.reset("ab");
        // After the single wanted token "ab", the later "ab" and the "ab" split across the next
        // write come out as plain text.
        w.write("xabyaba");
        w.write("b");
        w.close();
        assertEquals("<x[ab]yabab>", log.events.toString());
    }
}
