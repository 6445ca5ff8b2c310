package com.ibm.utilities.streams.xml;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer meant for unescaping XML entities; its write and append methods
 * currently discard their input.
 *
 */
public class ResettableUnescapeXmlWriter<T> extends ResettableWriterAdapter<T> {

    /**
     * XML escaping character.
     */
    private static final char ESCAPE_CHAR = '&';

    /**
     * XML escaping string end character.
     */
    private static final char END_CHAR = ';';

    /**
     * Search CharaceterSequence for escapables at a given offset.
     *
     * @param buffer input sequence to search
     * @param off offset within buffer to begin
     * @param len end index (exclusive) of search
     * @return position of first escapable; otherwise, -1 if no positions
     */
    private static final int strchr(CharSequence buffer, int off, int len) {
        final int arrLen = len;

        for (int posToken = off; posToken < arrLen; ++posToken) {

            if (buffer.charAt(posToken) == ESCAPE_CHAR) {
                return posToken;
            }
        }

        return -1;
    }

    /**
     * Search buffer for escapables at a given offset.
     *
     * @param buffer input array to search
     * @param off offset within buffer to begin
     * @param len end index (exclusive) of search
     * @return position of first escapable; otherwise, -1 if no positions
     */
    private static final int strchr(char[] buffer, int off, int len) {
        final int arrLen = len;

        for (int posToken = off; posToken < arrLen; ++posToken) {

            if (buffer[posToken] == ESCAPE_CHAR) {
                return posToken;
            }
        }

        return -1;
    }

    /**
     * Search buffer for escapables at a given offset.
     *
     * @param buffer input string to search
     * @param off offset within buffer to begin
     * @param len end index (exclusive) of search
     * @return position of first escapable; otherwise, -1 if no positions
     */
    private static final int strchr(String buffer, int off, int len) {
        return ((buffer.indexOf(ESCAPE_CHAR, off) >= off) && (buffer.indexOf(ESCAPE_CHAR, off) < len)) ? buffer.indexOf(ESCAPE_CHAR, off)
            : -1;
    }

    /**
     * Constructor.
     *
     * @param out writable connector
     */
    public ResettableUnescapeXmlWriter(ResettableWriter<? super T> out) {
        // Only registers out with the adapter; this class keeps no reference of its own.
        super(out);
    }

    @Override
    public Writer append(CharSequence value, int offset, int length) throws IOException {

        return this;
    }

    @Override
    public void write(char[] value, int offset, int length) throws IOException {

    }

    @Override
    public void write(String value, int offset, int length) throws IOException {

    }
}
