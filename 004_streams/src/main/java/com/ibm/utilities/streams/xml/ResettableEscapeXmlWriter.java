package com.ibm.utilities.streams.xml;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

/**
 * This writer escapes all data written through to it.
 *
 * This escapes
 * <ul>
 * <li><code>"</code> to <code>&amp;#034;</code></li>
 * <li><code>&amp;</code> to <code>&amp;amp;</code></li>
 * <li><code>&gt;</code> to <code>&amp;gt;</code></li>
 * <li><code>&lt;</code> to <code>&amp;lt;</code></li>
 * <li><code>'</code> to <code>&amp;#039;</code></li>
 * </ul>
 *
 *
 */
public class ResettableEscapeXmlWriter<T> extends ResettableWriterAdapter<T> {

    /**
     * Default buffer size.
     */
    public static final int DEFAULT_BUFFER_SIZE = 64;

    /**
     * Buffer size mask.
     */
    private static final int BUFFER_MASK = initBufferMask();

    /**
     * XML constants.
     */
    public static final char CHAR_AMP = '&';

    /**
     * XML constants.
     */
    public static final char CHAR_DOUBLE_QUOTE = '"';

    /**
     * XML constants.
     */
    public static final char CHAR_GT = '>';

    /**
     * XML constants.
     */
    public static final char CHAR_LT = '<';

    /**
     * XML constants.
     */
    public static final char CHAR_QUOTE = '\'';

    /**
     * XML constants.
     */
    public static final String ENTITY_AMP = "&amp;";

    /**
     * XML constants.
     */
    public static final String ENTITY_DOUBLE_QUOTE = "&#034;";

    /**
     * XML constants.
     */
    public static final String ENTITY_GT = "&gt;";

    /**
     * XML constants.
     */
    public static final String ENTITY_LT = "&lt;";

    /**
     * XML constants.
     */
    public static final String ENTITY_QUOTE = "&#039;";

    /**
     * Escapables by character.
     */
    private static boolean[] ESCAPE_CHARS = initEscapeChars();

    /**
     * Escape values by character.
     */
    private static final char[][] ESCAPE_FLAGS = initEscapeFlags();

    /**
     * Escape values by character (as String).
     */
    private static final String[] ESCAPE_STRG = initEscapeStrg();

    /**
     * Computed mask.
     */
    private static final int HI_BITS = ~0x1F;

    /**
     * Append escaped value to an appendable.
     *
     * @param out output appendable
     * @param value string to escape
     * @throws IOException on error
     */
    public static final Appendable escape(Appendable out, CharSequence value) throws IOException {
        // Escapes the whole sequence; the four-argument form takes a start and a count.
        assert value != null;
        assert out != null;
        return escape(out, value, 0, value.length());
    }

    /**
     * Append portion of escaped value to an appendable.
     *
     * @param out output appendable
     * @param value string to escape
     * @param off offest within string where characters begin
     * @param len number of characters to append
     * @throws IOException on error
     */
    public static final Appendable escape(Appendable out, CharSequence value, int off, int len) throws IOException {
        assert out != null;
        assert value != null;

        // len is a count; arrLen is the exclusive end, e.g. off 2 and len 3 cover indices 2 to 4.
        final int arrLen = len + off;
        int index = off;

        while (index < arrLen) {
            // strchr returns an index in [index, arrLen), or -1 when none is left.
            int posToken = strchr(value, index, arrLen); // find tokens in range of characters

            if (posToken >= 0) {
                if (posToken > index) {
                    // there are characters in range that need no translation;
                    // write them out before the escaped value
                    out.append(value, index, posToken);
                }

                // write escaped value
                out.append(ESCAPE_STRG[value.charAt(posToken)]);
                // Resume after the escaped char; each pass consumes at least one char, so the loop
                // ends.
                index = posToken + 1;
            } else {
                // no more happened; so, write out the entire remaining part
                out.append(value, index, arrLen);
                break;
            }
        }

        // For "a<b" the output is "a", "&lt;", "b".
        return out;
    }

    /**
     * Write escaped value to a writer.
     *
     * @param out output writer
     * @param buffer string to escape
     * @throws IOException on error
     */
    public static Writer escape(Writer out, char[] buffer) throws IOException {
        assert buffer != null;
        assert out != null;
        // Escapes the whole array; the four-argument form takes an offset and a count.
        return escape(out, buffer, 0, buffer.length);
    }

    /**
     * Write portion of escaped value to a writer.
     *
     * @param out output writer
     * @param buffer buffer to escape
     * @param off offest within string where characters begin
     * @param len number of characters to write
     * @throws IOException on error
     */
    public static Writer escape(Writer out, char[] buffer, int off, int len) throws IOException {
        assert out != null;
        assert buffer != null;

        // Exclusive end of the range; escaping stops here even if the array is longer.
        final int arrLen = len + off;
        int index = off;

        while (index < arrLen) {
            int posToken = strchr(buffer, index, arrLen); // find tokens in range of characters

            if (posToken >= 0) {
                if (posToken > index) {
                    // there are characters in range that need no translation;
                    // write them out before the escaped value
                    out.write(buffer, index, posToken - index);
                }

                // write escaped value
                out.write(ESCAPE_FLAGS[buffer[posToken]]);
                // ESCAPE_FLAGS is indexed only with chars that strchr accepted, so the index is
                // always below 64 and the entry is set.
                index = posToken + 1;
            } else {
                // no more happened; so, write out the entire remaining part
                out.write(buffer, index, arrLen - index);
                break;
            }
        }

        return out;
    }

    /**
     * Write escaped value to a writer.
     *
     * @param out output writer
     * @param str string to escape
     * @throws IOException on error
     */
    public static Writer escape(Writer out, String str) throws IOException {
        assert str != null;
        assert out != null;
        // Delegates with the full length, like the other whole-value overloads.
        return escape(out, str, 0, str.length());
    }

    /**
     * Write escaped value to a writer.
     *
     * @param out output writer
     * @param str string to escape
     * @param off offset
     * @param len length
     * @throws IOException on error
     */
    public static Writer escape(Writer out, String str, int off, int len) throws IOException {
        assert out != null;
        assert str != null;

        // Same loop as the char[] form, reading chars through String.charAt.
        final int arrLen = len + off;
        int index = off;

        while (index < arrLen) {
            int posToken = strchr(str, index, arrLen); // find tokens in range of characters

            if (posToken >= 0) {
                if (posToken > index) {
                    // there are characters in range that need no translation;
                    // write them out before the escaped value
                    out.write(str, index, posToken - index);
                }

                // write escaped value
                out.write(ESCAPE_FLAGS[str.charAt(posToken)]);
                // Resume after the escaped char; each pass consumes at least one char.
                index = posToken + 1;
            } else {
                // no more happened; so, write out the entire remaining part
                out.write(str, index, arrLen - index);
                break;
            }
        }

        return out;
    }


    /**
     * Compute CS buffer mask.
     *
     * @return mask value
     */
    private static final int initBufferMask() {
        int bits = 1;
        { // 2^n = length
            int det = DEFAULT_BUFFER_SIZE;
            while (det > 1) {
                bits <<= 1;
                det >>= 1;
            }
        }

        return 1 - bits;
    }


    /**
     * Initialize array of escapable characters.
     *
     * @return array
     */
    private static final boolean[] initEscapeChars() {
        boolean[] val = new boolean[64];
        // The escapable set here must match the entries set in ESCAPE_FLAGS and ESCAPE_STRG; a
        // char flagged here without an entry there makes escape fail or write "null".
        Arrays.fill(val, false);

        // flag escapable characters
        val[0x22 | 0x00] = true; // 34: &#034;
        // Every flagged char must lie in 0x20 to 0x3F, because strchr looks in this table only
        // after its high-bits test.
        val[0x26 | 0x00] = true; // 38: &amp;
        val[0x3E | 0x00] = true; // 62: &gt;
        val[0x3C | 0x00] = true; // 60: &lt;
        val[0x27 | 0x00] = true; // 39: &#039;

        return val;
    }

    /**
     * Initialize array of escapable values.
     *
     * @return array
     */
    private static final char[][] initEscapeFlags() {
        char[][] val = new char[64][];

        // set escape values
        val[0x22 | 0x00] = ENTITY_DOUBLE_QUOTE.toCharArray();
        // ENTITY_* are compile-time constants, so these tables do not depend on the order of the
        // static fields.
        val[0x26 | 0x00] = ENTITY_AMP.toCharArray();
        val[0x3E | 0x00] = ENTITY_GT.toCharArray();
        val[0x3C | 0x00] = ENTITY_LT.toCharArray();
        val[0x27 | 0x00] = ENTITY_QUOTE.toCharArray();

        return val;
    }

    /**
     * Initialize array of escapable values.
     *
     * @return array
     */
    private static final String[] initEscapeStrg() {
        String[] val = new String[64];

        // set escape values
        val[0x22 | 0x00] = ENTITY_DOUBLE_QUOTE;
        // The String form is used by the Appendable overload and the char[] form by the Writer
        // overloads.
        val[0x26 | 0x00] = ENTITY_AMP;
        val[0x3E | 0x00] = ENTITY_GT;
        val[0x3C | 0x00] = ENTITY_LT;
        val[0x27 | 0x00] = ENTITY_QUOTE;

        return val;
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
        int posToken = off;

        while (posToken < arrLen) {
            final char ch = buffer[posToken];
            // ch & ~0x1F equals 0x20 only for 0x20 to 0x3F, e.g. '<' 0x3C passes and 'a' 0x61 does
            // not; this also keeps the table index below 64.
            final int high = ch & HI_BITS;

            if (high == 0x20) { // see if it might be a token

                // Most chars in the 0x20 to 0x3F range, such as digits, are not escapable; the
                // table makes the final call.
                if (ESCAPE_CHARS[ch]) { // sharpen test for token
                    return posToken;
                }
            }

            posToken++;
        }

        // len is an exclusive end index, not a count.
        return -1;
    }

    /**
     * Search buffer for escapables at a given offset.
     *
     * @param buffer input sequence to search
     * @param off offset within buffer to begin
     * @param len end index (exclusive) of search
     * @return position of first escapable; otherwise, -1 if no positions
     */
    private static final int strchr(CharSequence buffer, int off, int len) {
        final int arrLen = len;
        int posToken = off;

        while (posToken < arrLen) {
            final char ch = buffer.charAt(posToken);
            final int high = ch & HI_BITS;

            // Same high-bits filter as the char[] form, so ESCAPE_CHARS is never indexed at 64 or
            // above.
            if (high == 0x20) { // see if it might be a token

                if (ESCAPE_CHARS[ch]) { // sharpen test for token
                    return posToken;
                }
            }

            posToken++;
        }

        return -1;
    }


    /**
     * The writer to which data should be written in the escaped format.
     */
    private final ResettableWriter<? super T> delegate;

    /** Reusable buffer for string characters. */
    private char[] buffer;

    /**
     * Constructor.
     *
     * @param delegate delegate writer
     */
    public ResettableEscapeXmlWriter(ResettableWriter<? super T> delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public Writer append(CharSequence value, int offset, int length) throws IOException {
        // Here length is the exclusive end, as in Writer.append, so the count is length - offset.
        escape(delegate, value, offset, length - offset);
        return this;
    }

    @Override
    public void write(char[] value, int offset, int length) throws IOException {
        // Here length is a count, so it is passed on unchanged.
        escape(delegate, value, offset, length);
    }

    @Override
    public void write(String value, int offset, int length) throws IOException {

        if ((buffer == null) || (buffer.length < length)) {
            int len = (length - BUFFER_MASK) & BUFFER_MASK;
            buffer = new char[len];
        }

        // Only the first length chars of the reused buffer are escaped; older contents past that
        // are ignored.
        value.getChars(offset, offset + length, buffer, 0);
        escape(delegate, buffer, 0, length);
    }
}
