package com.ibm.utilities.streams.json;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;
import java.io.Writer;

/**
 * Escapes JSON string content.
 * 
 */
public class ResettableEscapeJsonWriter<T> extends ResettableWriterAdapter<T> {

    private static final char[] HEX = new char[] { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private final char[] charBuffer = "\\u0000".toCharArray(); //$NON-NLS-1$
    /** Delegate stream where all escaped data is sent. */
    private final ResettableWriter<? super T> delegate;

    /**
     * Initializes the writer with the delegate.
     * 
     * @param delegate - Writer to wrap.
     */
    public ResettableEscapeJsonWriter(ResettableWriter<? super T> delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    /**
     * Convenience function for appending a range of the given sequence.
     * <p />
     * If the range contains any of the following characters, they are flushed
     * as their escape sequence: backspace (<code>\b</code>), form feed (<code>\f</code>),
     * newline (<code>\n</code>), carriage return (<code>\r</code>), tab (<code>\t</code>),
     * <code>'"'</code> (<code>\"</code>), and <code>'\\'</code> (<code>\\</code>).
     * The apostrophe and other control characters are flushed as
     * <code>\\uXXXX</code>. Otherwise, the characters themselves are flushed.
     * 
     * @param sequence - Original sequence from which the range is chosen.
     * @param startIndex - Start of the range in the sequence, inclusive.
     * @param endIndex - End of the range in the sequence, exclusive.
     * 
     * @return This <code>Appendable</code>, never <code>null</code>.
     * 
     * @throws IOException
     *             if this <code>Appendable</code> cannot be appended to.
     */
    @Override
    public Writer append(CharSequence sequence, int startIndex, int endIndex)
            throws IOException {
        //Initially:  Flush for the beginning of the sequence, up char.
        int flushIndex = startIndex;
        int i = startIndex;

        // For each match, flush.  End result = flushIndex points to start of
        //  match.
        while (i < endIndex) {
            final char c = sequence.charAt(i);

            switch (c) {
            case '\b':
                flushIndex = this.internalFlush(sequence, flushIndex, i, "\\b"); //$NON-NLS-1$
                break;

            case '\f':
                flushIndex = this.internalFlush(sequence, flushIndex, i, "\\f"); //$NON-NLS-1$
                break;

            case '\n':
                flushIndex = this.internalFlush(sequence, flushIndex, i, "\\n"); //$NON-NLS-1$
                break;

            case '\r':
                flushIndex = this.internalFlush(sequence, flushIndex, i, "\\r"); //$NON-NLS-1$
                break;

            case '\t':
                flushIndex = this.internalFlush(sequence, flushIndex, i, "\\t"); //$NON-NLS-1$
                break;

            case '"':
                flushIndex = this.internalFlush(sequence, flushIndex, i, "\\\""); //$NON-NLS-1$
                break;

            case '\'':
                flushIndex = this.internalFlush(sequence, flushIndex, i, c);
                break;

            case '\\':
                flushIndex = this.internalFlush(sequence, flushIndex, i, "\\\\"); //$NON-NLS-1$
                break;

            default:
                if (c < 0x20 /* 32 */)
                    flushIndex = this.internalFlush(sequence, flushIndex, i, c);
                break;
            }
            i++;
        }
        //Flush the rest.
        this.internalFlush(sequence, flushIndex, endIndex);
        return this;
    }

    private final void flushHex(char c) throws IOException {
        this.charBuffer[5] = HEX[c & 0xF];
        this.charBuffer[4] = HEX[(c >> 0x4) & 0xF];
        this.charBuffer[3] = HEX[(c >> 0x8) & 0xF];
        this.charBuffer[2] = HEX[(c >> 0xC) & 0xF];
        this.delegate.write(this.charBuffer);
    }

    private final int internalFlush(char[] sequence, int flushIndex, int endIndex)
            throws IOException {
        if (endIndex > flushIndex)
            this.delegate.write(sequence, flushIndex, endIndex - flushIndex);
        return endIndex + 1;
    }

    private final int internalFlush(char[] sequence, int flushIndex,
            int endIndex, char c) throws IOException {
        flushIndex = internalFlush(sequence, flushIndex, endIndex);
        this.flushHex(c);
        return flushIndex;
    }

    private final int internalFlush(char[] sequence, int flushIndex, int endIndex,
            String sEsc) throws IOException {
        flushIndex = internalFlush(sequence, flushIndex, endIndex);
        this.delegate.write(sEsc);
        return flushIndex;
    }

    /**
     * Convenience function for appending regions in the given sequence that do
     * NOT contain escape characters.
     * 
     * @param sequence - Character sequence from which a region gets flushed.
     * @param flushIndex - Starting delimiter before next escape sequence.
     * @param endIndex - End delimiter before next escape sequence.
     * @return Index of next character to flush.
     * @throws IOException if this <code>Writer</code> cannot be written to.
     */
    private final int internalFlush(CharSequence sequence, int flushIndex,
            int endIndex) throws IOException {
        if (endIndex > flushIndex)
            this.delegate.append(sequence, flushIndex, endIndex);
        return endIndex + 1;
    }

    private final int internalFlush(CharSequence sequence, int flushIndex,
            int endIndex, char c) throws IOException {
        flushIndex = internalFlush(sequence, flushIndex, endIndex);
        this.flushHex(c);
        return flushIndex;
    }

    private final int internalFlush(CharSequence sequence, int flushIndex,
            int endIndex, String sEsc) throws IOException {
        flushIndex = internalFlush(sequence, flushIndex, endIndex);
        this.delegate.write(sEsc);
        return flushIndex;
    }

    private final int internalFlush(String str, int flushIndex, int endIndex)
            throws IOException {
        if (endIndex > flushIndex)
            this.delegate.write(str, flushIndex, endIndex - flushIndex);
        return endIndex + 1;
    }

    private final int internalFlush(String str, int flushIndex, int endIndex,
            char c) throws IOException {
        flushIndex = internalFlush(str, flushIndex, endIndex);
        this.flushHex(c);
        return flushIndex;
    }

    private final int internalFlush(String str, int flushIndex, int endIndex,
            String sEsc) throws IOException {
        flushIndex = internalFlush(str, flushIndex, endIndex);
        this.delegate.write(sEsc);
        return flushIndex;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        //Initially:  Flush for the beginning of the sequence, up char.
        int flushIndex = off;
        int i = off;
        final int end = off + len;

        // For each match, flush.  End result = flushIndex points to start of
        //  match.
        while (i < end) {
            final char c = cbuf[i];

            switch (c) {
            case '\b':
                flushIndex = this.internalFlush(cbuf, flushIndex, i, "\\b"); //$NON-NLS-1$
                break;

            case '\f':
                flushIndex = this.internalFlush(cbuf, flushIndex, i, "\\f"); //$NON-NLS-1$
                break;

            case '\n':
                flushIndex = this.internalFlush(cbuf, flushIndex, i, "\\n"); //$NON-NLS-1$
                break;

            case '\r':
                flushIndex = this.internalFlush(cbuf, flushIndex, i, "\\r"); //$NON-NLS-1$
                break;

            case '\t':
                flushIndex = this.internalFlush(cbuf, flushIndex, i, "\\t"); //$NON-NLS-1$
                break;

            case '"':
                flushIndex = this.internalFlush(cbuf, flushIndex, i, "\\\""); //$NON-NLS-1$
                break;

            case '\'':
                flushIndex = this.internalFlush(cbuf, flushIndex, i, c);
                break;

            case '\\':
                flushIndex = this.internalFlush(cbuf, flushIndex, i, "\\\\"); //$NON-NLS-1$
                break;

            default:
                if (c < 0x20 /* 32 */)
                    flushIndex = this.internalFlush(cbuf, flushIndex, i, c);
                break;
            }
            i++;
        }
        //Flush the rest.
        this.internalFlush(cbuf, flushIndex, end);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        //Initially:  Flush for the beginning of the sequence, up char.
        int flushIndex = off;
        int i = off;
        final int end = off + len;

        // For each match, flush.  End result = flushIndex points to start of
        //  match.
        while (i < end) {
            final char c = str.charAt(i);

            switch (c) {
            case '\b':
                flushIndex = this.internalFlush(str, flushIndex, i, "\\b"); //$NON-NLS-1$
                break;

            case '\f':
                flushIndex = this.internalFlush(str, flushIndex, i, "\\f"); //$NON-NLS-1$
                break;

            case '\n':
                flushIndex = this.internalFlush(str, flushIndex, i, "\\n"); //$NON-NLS-1$
                break;

            case '\r':
                flushIndex = this.internalFlush(str, flushIndex, i, "\\r"); //$NON-NLS-1$
                break;

            case '\t':
                flushIndex = this.internalFlush(str, flushIndex, i, "\\t"); //$NON-NLS-1$
                break;

            case '"':
                flushIndex = this.internalFlush(str, flushIndex, i, "\\\""); //$NON-NLS-1$
                break;

            case '\'':
                flushIndex = this.internalFlush(str, flushIndex, i, c);
                break;

            case '\\':
                flushIndex = this.internalFlush(str, flushIndex, i, "\\\\"); //$NON-NLS-1$
                break;

            default:
                if (c < 0x20 /* 32 */)
                    flushIndex = this.internalFlush(str, flushIndex, i, c);
                break;
            }
            i++;
        }
        //Flush the rest.
        this.internalFlush(str, flushIndex, end);
    }
}
