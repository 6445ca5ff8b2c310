package com.ibm.utilities.streams.compression;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableOutputStreamAdapter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 *         This class adds resettable capability to GZIP output streams in the
 *         manner of <code>DeflaterOutputStream</code>. This class is not
 *         thread-safe and the user should handle thread synchronization issues.
 * 
 */
public class ResettableGZIPCompressOutputStream<T> extends ResettableOutputStreamAdapter<T>
{
    private static final int BITS_IN_BYTE = 8;
    private static final int BITS_IN_DWORD = 32;
    private static final int BITS_IN_SHORT = 16;

    private static final int GZIP_MAGIC = 0x8b1f;
    /**
     * These are the 10 fixed header bytes: magic 1f 8b, method 8 (deflate), no flags, zero
     * modification time, zero extra flags, and 0 as the OS byte.
     */
    private static final byte[] GZIP_HEADER = { 0x1f, (byte) 0x8b, 0x08, 0x00, // Magic
            // number (short), compression method
            // (byte), flags (byte)
            0x00, 0x00, 0x00, 0x00, // Modification time
            0x00, // Extra flags
            0x00 // Operating system (byte)
    };
    private static final String LOG_CLASS = ResettableGZIPCompressOutputStream.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    private static final int MAX_BYTE = 255;
    private static final int MAX_SHORT = 65535;
    /**
     * The trailer is the CRC-32 followed by the uncompressed byte count, 4 bytes each in
     * little-endian order.
     */
    private static final int TRAILER_SIZE = 8;
    /**
     * This is cached and refreshed on each reset(), so a change of log level takes effect at the
     * next reset.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
    /**
     * The field is protected so that subclass trailers can read the checksum.
     */
    protected final CRC32 crc = new CRC32();
    private final ResettableOutputStream<? super T> delegate;
    private final byte[] buf;
    private final byte[] oneBuf = new byte[1];
    private final byte[] trailer = new byte[TRAILER_SIZE];
    /**
     * This is null until reset(). reset() must be called before any write() or finish().
     */
    protected Deflater def;

    /**
     * Sole constructor for this GZIP compression output stream.
     * 
     * @param out
     *            an underlying resettable output stream to send the compressed output
     *            to.
     * @param buffSize
     *            the size of the compression buffer.
     */
    public ResettableGZIPCompressOutputStream(ResettableOutputStream<? super T> out, int buffSize)
    {
        super(out);
        assert (out != null);
        this.delegate = out;
        // The buffer is at least 4096 bytes, which always leaves room for the 8-byte trailer. For
        // example, buffSize 1000 gives 4096, while 8192 stays 8192.
        int minSize = 1 << 12;
        int size = (buffSize > minSize) ? buffSize : minSize;
        this.buf = new byte[size];
    }

    /**
     * Close the downstream output stream.
     */
    @Override
    public void close() throws IOException
    {
        if (bIsLogging)
        {
            LOGGER.entering(LOG_CLASS, "close()");
        }
        // close() does nothing when reset() was never called or the stream was already closed, so
        // a second close is harmless.
        if (def != null)
        {
            try
            {
                // finish() must run before super.close() so the remaining compressed bytes and the
                // trailer reach the delegate while it is still open.
                finish();
                super.close();
            }
            finally
            {
                // Dispose the deflater.
                disposeDeflater(def);

                // Clearing def makes later close() calls skip disposal, so the same Deflater is
                // never disposed twice.
                def = null;
            }
        }
        assert (def == null);
        if (bIsLogging)
        {
            LOGGER.exiting(LOG_CLASS, "close()");
        }
    }

    private final void deflate() throws IOException
    {
        if (bIsLogging)
        {
            LOGGER.entering(LOG_CLASS, "deflate()");
        }
        // This may return 0 while the Deflater holds data internally, and then nothing is written.
        int len = def.deflate(buf, 0, buf.length);
        if (len > 0)
        {
            delegate.write(buf, 0, len);
        }
        if (bIsLogging)
        {
            LOGGER.exiting(LOG_CLASS, "deflate()");
        }
    }

    /**
     * Dispose deflater back to pool or somewhere else.
     * 
     * @param def
     *            the deflater to dispose.
     */
    protected void disposeDeflater(Deflater def)
    {
        def.end();
    }

    /**
     * Finishes writing compressed data to the output stream without closing the
     * underlying stream. Use this method when applying multiple filters in
     * succession to the same output stream.
     */
    public void finish() throws IOException
    {
        if (bIsLogging)
        {
            LOGGER.entering(LOG_CLASS, "finish()");
        }
        // Once finished, the Deflater stays finished until the next reset, so repeated finish() or
        // close() calls write the trailer only once.
        if (!def.finished())
        {
            def.finish();
            while (!def.finished())
            {
                int len = def.deflate(buf, 0, buf.length);
                // The trailer goes into the same delegate write only if 8 bytes are left in the
                // buffer. For example, with a 4096-byte buffer, a final chunk of 4090 bytes causes
                // the trailer to be written separately.
                if (def.finished() && len <= buf.length - TRAILER_SIZE)
                {
                    // last deflater buffer. Fit trailer at the end
                    len += writeTrailer(buf, len);
                    delegate.write(buf, 0, len);
                    return;
                }
                // if we can't fit the trailer at the end of the last
                // deflater buffer, we write it separately
                if (len > 0)
                    delegate.write(buf, 0, len);
            }
            // This is reached only when the final deflate chunk left too little room for the
            // trailer.
            int trailerLen = writeTrailer(trailer, 0);
            if (trailerLen > 0)
                delegate.write(trailer, 0, trailerLen);
        }
        if (bIsLogging)
        {
            LOGGER.exiting(LOG_CLASS, "finish()");
        }
    }

    /**
     * Get a deflater from a deflater pool or create a new deflater if none
     * exists.
     * 
     * @return the deflater for this resettable stream.
     */
    protected Deflater getDeflater()
    {
        // nowrap=true produces raw deflate with no zlib header or Adler-32 checksum. GZIP framing
        // supplies its own header and CRC-32 trailer.
        return new Deflater(Deflater.BEST_COMPRESSION, true);
    }

    private final void internalWrite(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return;
        }
        def.setInput(b, off, len);
        // The loop runs until all of the input is consumed. Each pass moves at most buf.length
        // compressed bytes to the delegate.
        while (!def.needsInput())
        {
            deflate();
        }
    }

    /**
     * Reset the stream back to the state it had before the reset method was
     * invoked.
     * 
     * @param out
     *            the resettable output stream to use to reset this stream.
     */
    @Override
    public void reset(T out) throws IOException
    {
        // Compute whether we need to do anything.
        this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging)
        {
            LOGGER.entering(LOG_CLASS, "reset(out)");
        }
        if (this.def != null)
        {
            disposeDeflater(this.def);
        }
        // Get deflater from the pool.
        this.def = getDeflater();
        // Prepare the deflater.
        this.def.reset();
        // Reset the CRC.
        this.crc.reset();

        // Reset the underlying stream.
        super.reset(out);
        // Write output header.
        writeHeader();
        if (bIsLogging)
        {
            LOGGER.exiting(LOG_CLASS, "reset(out)");
        }
    }

    /**
     * Write the bytes in a buffer to the compression stream.
     * 
     * @param buffer
     *            the buffer full of bytes to compress. MUST not be null.
     * @param off
     *            the offset into the byte buffer
     * @param len
     *            the number of bytes to write
     * @throws IOException
     *             if there are problems writing to the underlying data stream
     */
    @Override
    public void write(byte[] buffer, int off, int len) throws IOException
    {
        if (bIsLogging)
        {
            LOGGER.entering(LOG_CLASS, "write(buffer, off, len)", new Object[] { off, len });
        }
        // Compress bytes from the specified byte array.
        internalWrite(buffer, off, len);

        // Update CRC value.
        crc.update(buffer, off, len);
        if (bIsLogging)
        {
            LOGGER.exiting(LOG_CLASS, "write(buffer, off, len)");
        }
    }

    /**
     * Write a single byte to the compression stream.
     * 
     * @throws IOException
     *             if there are problems writing to the underlying data stream
     */
    @Override
    public void write(int b) throws IOException
    {
        // Only the low 8 bits are kept. For example, 0x1FF is written as 0xFF.
        this.oneBuf[0] = (byte) (b & MAX_BYTE);
        write(this.oneBuf, 0, 1);
    }

    /**
     * Writes GZIP header.
     * 
     * @return int count of bytes written
     * @throws IOException
     */
    protected int writeHeader() throws IOException
    {
        delegate.write(GZIP_HEADER);
        return GZIP_HEADER.length;
    }

    /**
     * Writes integer in Intel byte order to a byte array, starting at a given
     * offset.
     * 
     * @param unsignedI
     *            input integer
     * @param buf
     *            the buffer to put the data into
     * @param offset
     *            the buffer offset to start putting data in
     * @return 4
     * @throws IOException
     */
    protected final int writeInt(int unsignedI, byte[] buf, int offset) throws IOException
    {
        // The low short is written first, then the high short. For example, 0x12345678 becomes 78
        // 56 34 12.
        int sizeOfInt = BITS_IN_DWORD / BITS_IN_BYTE;
        writeShort(unsignedI & MAX_SHORT, buf, offset);
        writeShort((unsignedI >> BITS_IN_SHORT) & MAX_SHORT, buf, offset + sizeOfInt / 2);
        return sizeOfInt;
    }

    /**
     * Writes short integer in Intel byte order to a byte array, starting at a
     * given offset.
     * 
     * @param unsignedS
     *            input short
     * @param buf
     *            the buffer to put the data into
     * @param offset
     *            the buffer offset to start putting data in
     * @return 2
     * @throws IOException
     */
    protected final int writeShort(int unsignedS, byte[] buf, int offset) throws IOException
    {
        int sizeOfShort = BITS_IN_SHORT / BITS_IN_BYTE;
        buf[offset] = (byte) (unsignedS & MAX_BYTE);
        // sizeOfShort / 2 is 1, so the high byte goes at offset + 1.
        buf[offset + sizeOfShort / 2] = (byte) ((unsignedS >> BITS_IN_BYTE) & MAX_BYTE);
        return sizeOfShort;
    }

    /**
     * Writes GZIP trailer to a byte array, starting at a given offset.
     * 
     * @param buf
     *            the buffer to put the data into
     * @param offset
     *            the buffer offset to start putting data in
     * @return 8
     * @throws IOException
     */
    protected int writeTrailer(byte[] buf, int offset) throws IOException
    {
        writeInt((int) crc.getValue(), buf, offset); // CRC-32 of uncompr.
        // data
        writeInt(def.getTotalIn(), buf, offset + 4); // Number of uncompr. bytes
        return TRAILER_SIZE;
    }

}
