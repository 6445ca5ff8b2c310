package com.ibm.utilities.streams.data;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableOutputStreamAdapter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A buffered data output stream that supports the {@link ResettableDataOutput}
 * interface.
 * <p>
 * Strings written via {@link #writeUTF(String)} are prefixed with an unsigned
 * two-byte integer (written in a big-endian format) in which the value gives the
 * length of the UTF-8 bytes that follow. This value does not count the two-byte
 * prefix value.
 * <p>
 * <table summary="Character coding">
 * <tr>
 * <td>Character</td>
 * <td>Coding</td>
 * </tr>
 * <tr>
 * <td>\u0001</td>
 * <td>0x01</td>
 * </tr>
 * <tr>
 * <td>\u0080</td>
 * <td>0xC2 0x80</td>
 * </tr>
 * <tr>
 * <td>\uF080</td>
 * <td>0xEF 0x82 0x80</td>
 * </tr>
 * </table>
 */
public class ResettableDataOutputStream<T> extends ResettableOutputStreamAdapter<T> implements ResettableDataOutput<T>,
        CloseableDataOutput {
    /** The byte to use to represent the <i>false</i> boolean value. */
    private static final byte FALSE_BYTE = 0;

    /** Logging class name. */
    private static final String LOG_CLASS = ResettableDataOutputStream.class.getName();

    /** Logging level. */
    private static final Level LOG_LEVEL = Level.FINER;

    /** Standard logger. */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /** Maximum 7-bit byte encoding. */
    private static final int MAX_LEVEL_1 = 0x7F;

    /** Maximum 11-bit byte encoding. */
    private static final int MAX_LEVEL_2 = 0x7FF;

    /** Minimum buffer size. */
    private static final int MIN_BUFFER = 8;

    /** The byte to use to represent the <i>true</i> boolean value. */
    private static final byte TRUE_BYTE = 1;

    /** A flag the allows quick checking to see if logging is enabled. */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /** The internal buffer used to buffer data before it is written out. */
    private final byte[] buffer;

    /** The delegate output to which the data is written. */
    private final ResettableOutputStream<? super T> delegate;

    /** The index to write incoming data to. */
    private int dst;

    /**
     * Constructor used to specify the delegate to which the data will be
     * written.
     * 
     * @param delegate the delegate output to which the data will be written
     * @param bufferSize the size, in bytes, of the internal buffer used to
     *            buffer data before it is written out to the underlying output
     */
    public ResettableDataOutputStream(ResettableOutputStream<? super T> delegate, int bufferSize) {
        super(delegate);
        this.delegate = delegate;
        buffer = new byte[Math.max(bufferSize, MIN_BUFFER)];
    }

    /**
     * Writes out any buffered data and then closes the output.
     * 
     * The output can be reused by calling {@link #reset(Object)} once this method
     * is called.
     * 
     * @throws IOException thrown on any I/O related errors
     */
    @Override
    public void close() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()");
        }

        internalFlush();

        super.close();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()");
        }
    }

    /**
     * Writes out the internal buffer and then flushes the delegate output.
     * 
     * This method can be called as many times as desired.
     * 
     * @throws IOException thrown on any I/O related errors
     */
    @Override
    public void flush() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "flush()");
        }

        internalFlush();
        delegate.flush();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "flush()");
        }
    }

    /**
     * Forces the internal buffer to be written out to the delegate output.
     * 
     * @throws IOException thrown on any I/O related errors
     */
    private final void internalFlush() throws IOException {
        if (dst > 0) {
            if (bIsLogging) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "internalFlush()", "Writing [{0}] bytes to the delegate [{1}].",
                        new Object[]{dst, delegate.getClass()});
            }

            delegate.write(buffer, 0, dst);

            dst = 0;
        }
    }

    /**
     * Encodes a character array as UTF-8 into the internal buffer, flushing the
     * buffer whenever it runs out of space.
     * 
     * @param cs the character array to be encoded into UTF-8
     * @param off the offset from which to start reading characters from
     * @param len the number of characters to convert and write
     * @throws IOException thrown on any I/O errors
     */
    private final void internalWrite(char[] cs, int off, int len) throws IOException {
        int end = off + len;
        int buflen = buffer.length;
        int lmax1 = buflen - 1;
        int lmax2 = lmax1 - 1;

        for (int i = off; i < end; ++i) {

            char c = cs[i];

            if (c <= MAX_LEVEL_1) {
                if (dst >= buflen) {
                    internalFlush();
                }

                buffer[dst++] = (byte) c;
            } else if (c <= MAX_LEVEL_2) {
                if (dst >= lmax1) {
                    internalFlush();
                }

                buffer[dst++] = (byte) (0xC0 | (c >> 6));
                buffer[dst++] = (byte) (0x80 | (c & 0x3F));
            } else {
                if (dst >= lmax2) {
                    internalFlush();
                }

                buffer[dst++] = (byte) (0xE0 | (c >> 12));
                buffer[dst++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                buffer[dst++] = (byte) (0x80 | (c & 0x3F));
            }
        }
    }

    /**
     * Encodes a string as UTF-8 into the internal buffer, flushing the buffer
     * whenever it runs out of space.
     * 
     * @param s the string to be encoded into UTF-8
     * @param off the offset from which to start reading characters from
     * @param len the number of characters to convert and write
     * @throws IOException thrown on any I/O errors
     */
    private final void internalWrite(String s, int off, int len) throws IOException {
        int end = off + len;
        int buflen = buffer.length;
        int lmax1 = buflen - 1;
        int lmax2 = lmax1 - 1;

        for (int i = off; i < end; ++i) {

            char c = s.charAt(i);

            if (c <= MAX_LEVEL_1) {
                if (dst >= buflen) {
                    internalFlush();
                }

                buffer[dst++] = (byte) c;
            } else if (c <= MAX_LEVEL_2) {
                if (dst >= lmax1) {
                    internalFlush();
                }

                buffer[dst++] = (byte) (0xC0 | (c >> 6));
                buffer[dst++] = (byte) (0x80 | (c & 0x3F));
            } else {
                if (dst >= lmax2) {
                    internalFlush();
                }

                buffer[dst++] = (byte) (0xE0 | (c >> 12));
                buffer[dst++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                buffer[dst++] = (byte) (0x80 | (c & 0x3F));
            }
        }
    }

    /**
     * Resets this output to write to the specified target without needing to
     * create a new object. Any data remaining in the internal buffer is discarded.
     * 
     * @param out the target to which the output will be written
     * @throws IOException thrown on any I/O related errors
     */
    @Override
    public void reset(T out) throws IOException {
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(out)");
        }

        super.reset(out);
        dst = 0;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(out)");
        }
    }

    /**
     * Writes out the internal buffer and then writes the specified data directly
     * to the delegate output.
     * 
     * @param b {@inheritDoc}
     * @param off {@inheritDoc}
     * @param len {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        internalFlush();
        delegate.write(b, off, len);
    }

    /**
     * See {@link #write(char[], int, int)}.
     * 
     * @param cs the characters to write as UTF-8
     * @throws IOException thrown on any I/O related errors
     */
    public void write(char[] cs) throws IOException {
        write(cs, 0, cs.length);
    }

    /**
     * Note that this method writes UTF-8 to the internal buffer (see
     * {@link java.io.DataInput} for details). This method will never internally
     * write a UTF-8 byte sequence that is greater than three bytes in length (given
     * it is restricted to 16-bit characters).
     * 
     * @param cs the characters to write as UTF-8 to the underlying target
     * @param off the starting offset into <code>cs</code> to start reading from
     * @param len the number of characters in <code>cs</code> to write
     * @throws IOException thrown on any I/O related errors
     */
    public void write(char[] cs, int off, int len) throws IOException {
        internalWrite(cs, off, len);
    }

    /**
     * The byte is internally buffered and then written out when the internal buffer
     * is full.
     * 
     * @param b {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void write(int b) throws IOException {
        if (dst >= buffer.length) {
            internalFlush();
        }

        buffer[dst++] = (byte) b;
    }

    /**
     * See {@link #write(String, int, int)}.
     * 
     * @param s the string to write as UTF-8
     * @throws IOException thrown on any I/O related errors
     */
    public void write(String s) throws IOException {
        write(s, 0, s.length());
    }

    /**
     * Note that this method writes UTF-8 to the internal buffer (see
     * {@link java.io.DataInput} for details). This method will never internally
     * write a UTF-8 byte sequence that is greater than three bytes in length (given
     * it is restricted to 16-bit characters).
     * 
     * @param s the string to write as UTF-8 to the underlying target
     * @param off the starting offset into <code>s</code> to start reading from
     * @param len the number of characters in <code>s</code> to write
     * @throws IOException thrown on any I/O related errors
     */
    public void write(String s, int off, int len) throws IOException {
        internalWrite(s, off, len);
    }

    /**
     * Writes out a one-byte boolean value to the internal buffer. This method may
     * trigger the buffered data to be written out depending on the size of the
     * internal buffer.
     * 
     * @param v {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeBoolean(boolean v) throws IOException {
        if (dst >= buffer.length) {
            internalFlush();
        }

        buffer[dst++] = v ? TRUE_BYTE : FALSE_BYTE;
    }

    /**
     * Writes out an 8-bit byte value to the internal buffer. This method may
     * trigger the buffered data to be written out depending on the size of the
     * internal buffer.
     * 
     * @param v {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeByte(int v) throws IOException {
        if (dst >= buffer.length) {
            internalFlush();
        }

        buffer[dst++] = (byte) v;
    }

    /**
     * Writes out the bottom 8-bits of each character in the specified string to the
     * internal buffer. This method does not write out the
     * {@link #internalFlush () buffered data} before adding the specified data;
     * however, this method may trigger the buffered data to be written out
     * depending on the size of the internal buffer.
     * 
     * @param s {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeBytes(String s) throws IOException {
        int len = s.length();

        for (int i = 0; i < len; ++i) {
            writeByte(s.charAt(i));
        }
    }

    /**
     * Writes out a 16-bit character value to the internal buffer (by calling
     * <code>writeShort(v)</code>. This method does not write out the
     * {@link #internalFlush () buffered data} before adding the specified data;
     * however, this method may trigger the buffered data to be written out
     * depending on the size of the internal buffer.
     * 
     * @param v {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeChar(int v) throws IOException {
        writeShort(v);
    }

    /**
     * Writes out every character in the specified string as a 2-byte value to the
     * internal buffer (i.e., each character is converted to two-bytes by calling
     * <code>writeChar(c)</code> for each character <code>c</code> in the string).
     * This method does not write out the {@link #internalFlush () buffered data}
     * before adding the specified data; however, this method may trigger the
     * buffered data to be written out depending on the size of the internal buffer.
     * 
     * @param s {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeChars(String s) throws IOException {
        int len = s.length();

        for (int i = 0; i < len; ++i) {
            writeChar(s.charAt(i));
        }
    }

    /**
     * Writes out a 64-bit <code>double</code> value to the internal buffer (by
     * calling <code>writeLong(Double.doubleToLongBits(v))</code>. This method does
     * not write out the {@link #internalFlush () buffered data} before adding the
     * specified data; however, this method may trigger the buffered data to be
     * written out depending on the size of the internal buffer.
     * 
     * @param v {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Writes out a 32-bit <code>float</code> value to the internal buffer (by
     * calling <code>writeInt(Float.floatToIntBits(v))</code>. This method does not
     * write out the {@link #internalFlush () buffered data} before adding the
     * specified data; however, this method may trigger the buffered data to be
     * written out depending on the size of the internal buffer.
     * 
     * @param v {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeFloat(float v) throws IOException {
        writeInt(Float.floatToIntBits(v));
    }

    /**
     * Writes out a 32-bit integer to the internal buffer in big-endian format. This
     * method does not write out the {@link #internalFlush () buffered data} before
     * adding the specified data; however, this method may trigger the buffered data
     * to be written out depending on the size of the internal buffer.
     * 
     * @param v {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeInt(int v) throws IOException {
        if (dst >= buffer.length - 3) {
            internalFlush();
        }

        buffer[dst++] = (byte) (v >>> 24);
        buffer[dst++] = (byte) (v >>> 16);
        buffer[dst++] = (byte) (v >>> 8);
        buffer[dst++] = (byte) (v);
    }

    /**
     * Writes out a 64-bit long to the internal buffer in big-endian format. This
     * method does not write out the {@link #internalFlush () buffered data} before
     * adding the specified data; however, this method may trigger the buffered data
     * to be written out depending on the size of the internal buffer.
     * 
     * @param v {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeLong(long v) throws IOException {
        if (dst >= buffer.length - 7) {
            internalFlush();
        }

        buffer[dst++] = (byte) (v >>> 56);
        buffer[dst++] = (byte) (v >>> 48);
        buffer[dst++] = (byte) (v >>> 40);
        buffer[dst++] = (byte) (v >>> 32);
        buffer[dst++] = (byte) (v >>> 24);
        buffer[dst++] = (byte) (v >>> 16);
        buffer[dst++] = (byte) (v >>> 8);
        buffer[dst++] = (byte) (v >>> 0);
    }

    /**
     * Writes out a 16-bit <code>short</code> value to the internal buffer in
     * big-endian format. This method does not write out the {@link #internalFlush ()
     * buffered data} before adding the specified data; however, this method may
     * trigger the buffered data to be written out depending on the size of the
     * internal buffer.
     * 
     * @param v {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeShort(int v) throws IOException {
        if (dst >= buffer.length - 1) {
            internalFlush();
        }

        buffer[dst++] = (byte) (v >>> 8);
        buffer[dst++] = (byte) (v);
    }

    /**
     * See {@link #writeUTF(java.lang.String, int, int)}.
     * 
     * @param s {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void writeUTF(String s) throws IOException {
        writeUTF(s, 0, s.length());
    }

    /**
     * Writes out a string (UTF-8) to the internal buffer. The length of the string
     * (in bytes) is written in front of the string content. This method does not
     * write out the {@link #internalFlush () buffered data} before adding the
     * specified data; however, this method may trigger the buffered data to be
     * written out depending on the size of the internal buffer.
     * 
     * @param s the string to write out
     * @param off the starting offset in <code>s</code> to start reading from
     * @param len the number of characters to read from <code>s</code>
     * @throws IOException thrown on any I/O related errors
     */
    public void writeUTF(String s, int off, int len) throws IOException {
        int utflen = 0;
        int cend = off + len;

        // count the number of bytes required to encode the string as UTF-8
        for (int i = off; i < cend; ++i) {
            char c = s.charAt(i);

            if (c <= MAX_LEVEL_1) {
                ++utflen;
            } else if (c > MAX_LEVEL_2) {
                utflen += 3;
            } else {
                utflen += 2;
            }
        }

        writeShort(utflen);

        internalWrite(s, off, len);
    }
}
