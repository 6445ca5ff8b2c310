package com.ibm.utilities.streams.xml;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;
import java.io.Writer;

/**
 * This writer unescapes all data written through to it: <code>&amp;amp;</code>,
 * <code>&amp;lt;</code>, <code>&amp;gt;</code>, <code>&amp;quot;</code>, <code>&amp;apos;</code>
 * and decimal or hex character references (<code>&amp;#039;</code>, <code>&amp;#x20AC;</code>)
 * reach the delegate as the character they stand for. The text after a '&amp;' is held until
 * its ';', so an entity may be split across writes; text that is no such entity passes through
 * unchanged. close() first writes out what is still held; reset drops it.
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
     * Longest entity, '&amp;' and ';' included, e.g. &amp;#x10FFFF;.
     */
    private static final int MAX_ENTITY_LENGTH = 10;

    /**
     * Decode an entity.
     *
     * @param text entity from '&amp;' to ';'
     * @return code point it stands for; otherwise, -1
     */
    private static int decode(String text) {
        switch (text) {
        case "&amp;": return '&';
        case "&lt;": return '<';
        case "&gt;": return '>';
        case "&quot;": return '"';
        case "&apos;": return '\'';
        }

        final int last = text.length() - 1;
        final int radix = (last > 2 && text.charAt(2) == 'x') ? 16 : 10;
        int pos = (radix == 16) ? 3 : 2;

        if ((pos >= last) || (text.charAt(1) != '#')) {
            return -1;
        }

        int codePoint = 0;
        for (; pos < last; ++pos) {
            final int digit = Character.digit(text.charAt(pos), radix);
            if (digit < 0) {
                return -1;
            }
            codePoint = codePoint * radix + digit;
        }

        return Character.isValidCodePoint(codePoint) ? codePoint : -1;
    }

    /**
     * Text after a '&amp;' that has not yet reached its ';'.
     */
    private final StringBuilder entity = new StringBuilder();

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

    /**
     * Add a character to the held entity; decode it at its ';'.
     *
     * @param ch '&amp;' or a character after one
     * @throws IOException on error
     */
    private void hold(char ch) throws IOException {
        if (ch == ESCAPE_CHAR) {
            release(); // a new '&' ends the held text unchanged
        }

        entity.append(ch);

        if (ch == END_CHAR) {
            final int codePoint = decode(entity.toString());
            if (codePoint >= 0) {
                entity.setLength(0);
                getDelegate().write(Character.toChars(codePoint));
                return;
            }
            release();
        } else if (entity.length() >= MAX_ENTITY_LENGTH) {
            release();
        }
    }

    /**
     * Write out the held text unchanged.
     *
     * @throws IOException on error
     */
    private void release() throws IOException {
        if (entity.length() > 0) {
            getDelegate().write(entity.toString());
            entity.setLength(0);
        }
    }

    @Override
    public void close() throws IOException {
        release();
        super.close();
    }

    @Override
    public void reset(T out) throws IOException {
        entity.setLength(0);
        super.reset(out);
    }

    @Override
    public Writer append(CharSequence value, int offset, int length) throws IOException {
        // Here length is the exclusive end, as in Writer.append.
        int index = offset;

        while (index < length) {
            if (entity.length() == 0) {
                final int pos = strchr(value, index, length);
                if (pos < 0) {
                    getDelegate().append(value, index, length);
                    break;
                }
                getDelegate().append(value, index, pos);
                index = pos;
            }
            hold(value.charAt(index++));
        }

        return this;
    }

    @Override
    public void write(char[] value, int offset, int length) throws IOException {
        final int end = offset + length;
        int index = offset;

        while (index < end) {
            if (entity.length() == 0) {
                final int pos = strchr(value, index, end);
                if (pos < 0) {
                    getDelegate().write(value, index, end - index);
                    return;
                }
                getDelegate().write(value, index, pos - index);
                index = pos;
            }
            hold(value[index++]);
        }
    }

    @Override
    public void write(String value, int offset, int length) throws IOException {
        final int end = offset + length;
        int index = offset;

        while (index < end) {
            if (entity.length() == 0) {
                final int pos = strchr(value, index, end);
                if (pos < 0) {
                    getDelegate().write(value, index, end - index);
                    return;
                }
                getDelegate().write(value, index, pos - index);
                index = pos;
            }
            hold(value.charAt(index++));
        }
    }
}
