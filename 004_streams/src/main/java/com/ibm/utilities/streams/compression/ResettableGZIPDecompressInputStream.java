package com.ibm.utilities.streams.compression;

import com.ibm.utilities.streams.ResettableInputStream;
import com.ibm.utilities.streams.util.ResettableByteArrayInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

/**
 * This class rewrites the semantics of <code>GZIPInputStream</code> by
 * replacing {@link java.io.InputStream} with {@link ResettableInputStream} to
 * provide a resettable capability to this decompression stream. This class is
 * not thread-safe, and the user is responsible for handling thread
 * synchronization.
 * 
 * @param <T>
 *            the type for the reset target object that this input stream gets
 *            reset to.
 * 
 */
public class ResettableGZIPDecompressInputStream<T> extends ResettableInputStream<T> implements Channel
{
    private static final int BITS_IN_BYTE = 8;
    private static final int BITS_IN_SHORT = 16;
    // Set up a single static empty array to initialize the
    // inflater with upon creation as the actual input array
    // is not known at creation.
    private static final byte[] EMPTY_ARRAY = new byte[] {};
    private static final int FCOMMENT = 16;
    private static final int FEXTRA = 4;
    private static final int FHCRC = 2;
    private static final int FNAME = 8;
    private static final int GZIP_MAGIC = 0x8b1f;
    private static final String LOG_CLASS = ResettableGZIPDecompressInputStream.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    private static final int MAX_BYTE = 255;
    private static final int MAX_SHORT = 65535;

    private final byte[] skipBuf;
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);


    /**
     * Holds the latest raw bytes read from the delegate. Only the first len bytes are valid.
     */
    protected final byte[] buf;
    protected final ResettableByteArrayInputStream byteBuffer = new ResettableByteArrayInputStream();
    protected final CRC32 crc = new CRC32();
    protected final ResettableInputStream<? super T> delegate;

    /**
     * Once set by the end of data or by close(), every read returns -1.
     */
    protected boolean eos;
    protected Inflater inf;
    protected int len;

    private boolean reachEOF = false;

    private final byte[] singleByteBuf = new byte[1];
    private final byte[] scratch;

    /**
     * Creates a new input stream with the specified resettable buffer size.
     * 
     * @param in the resettable input stream containing the bytes to uncompress.
     * @param size the scratch buffer size.
     */
    public ResettableGZIPDecompressInputStream(ResettableInputStream<? super T> in, int size)
    {
        // Setup the buffer.
        this.buf = new byte[size];
        // The scratch buffer is used only to skip header bytes and is a quarter of size. For
        // example, 8192 gives 2048.
        this.scratch = new byte[size >> 2];
        this.skipBuf = new byte[size];
        // Remember delegate for future use (e.g. for closing)
        this.delegate = in;
    }

    /**
     * Estimate how many bytes can be read from the data stream without
     * blocking, or in this case, 1 until we reach the end of the data stream.
     * 
     * @return 1 if more bytes are available, or 0 otherwise.
     * 
     * @throws IOException
     *             if there is a problem reading from the data stream.
     */
    @Override
    public int available() throws IOException
    {
        // This returns 1 rather than a real count, meaning only that the end has not been reached
        // yet.
        return reachEOF ? 0 : 1;
    }

    /**
     * Closes this input stream and releases any system resources associated with
     * the stream.
     * 
     * @throws IOException
     *             if an I/O error has occurred.
     */
    @Override
    public void close() throws IOException
    {
        if (bIsLogging)
            LOGGER.entering(LOG_CLASS, "close()");
        internalClose();
        // eos is set after internalClose(), so later reads return -1 without touching the
        // Inflater, which is now null.
        eos = true;
        if (bIsLogging)
            LOGGER.exiting(LOG_CLASS, "close()");
    }

    /**
     * Dispose decompressor back a pool or somewhere else.
     * 
     * @param inf the decompressor to dispose.
     */
    protected void disposeInflater(Inflater inf)
    {
        inf.end();
    }

    /**
     * Fills input buffer with more data to decompress.
     * 
     * @throws IOException
     *             if an I/O error has occurred.
     */
    protected void fill() throws IOException
    {
        // If the delegate ends before the Inflater finishes, the compressed data is truncated and
        // an EOFException is thrown.
        len = delegate.read(buf, 0, buf.length);
        if (len == -1)
        {
            throw new EOFException("Unexpected end of ZLIB input stream");
        }
        // len is kept so readTrailer() can find the unconsumed bytes at buf[len - remaining, len).
        inf.setInput(buf, 0, len);
    }

    /**
     * Get a decompressor from a pool or create a new decompressor and return.
     * 
     * @return the decompressor for this resettable stream.
     */
    protected Inflater getInflater()
    {
        // nowrap=true means raw deflate, because this class parses the GZIP header and trailer
        // itself.
        return new Inflater(true);
    }

    // Private method to close the underlying resources.
    private final void internalClose() throws IOException
    {
        try
        {
            this.byteBuffer.close();
            this.delegate.close();
        }
        finally
        {
            if (this.inf != null)
            {
                if (bIsLogging)
                    LOGGER.log(LOG_LEVEL, "Returning inflater to pool.");
                disposeInflater(inf);
                // Clearing inf makes isOpen() false and keeps the Inflater from being disposed
                // twice.
                inf = null;
            }
        }
    }

    // Private method to read data from the underlying decompressor.
    private final int internalRead(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            return 0;
        }
        try
        {
            int n;
            // inflate() returns 0 when it needs input, is finished, or needs a dictionary. The
            // loop refills until it produces output or reaches the end.
            while ((n = inf.inflate(b, off, len)) == 0)
            {
                // Needing a dictionary is treated as the end of data, so -1 is returned.
                if (inf.finished() || inf.needsDictionary())
                {
                    reachEOF = true;
                    return -1;
                }
                if (inf.needsInput())
                {
                    fill();
                }
            }
            return n;
        }
        catch (DataFormatException e)
        {
            String s = e.getMessage();
            throw new ZipException(s != null ? s : "Invalid ZLIB data format");
        }
    }

    /**
     * Tell whether this channel is open.
     * 
     * @return true if the channel is open here.
     */
    @Override
    public boolean isOpen()
    {
        return (inf != null);
    }

    /**
     * Read a single byte from the decompression stream.
     * 
     * @return a single byte of data in the [0,255] range.
     * 
     * @throws IOException
     *             if there are problems reading from the underlying data stream
     */
    @Override
    public int read() throws IOException
    {
        // The mask maps the signed byte to 0..255, so a data byte 0xFF is not mistaken for -1.
        return read(this.singleByteBuf, 0, 1) == -1 ? -1 : (this.singleByteBuf[0] & MAX_BYTE);
    }

    /**
     * Read a sequence of bytes into a byte array.
     * 
     * @return the number of bytes read, or -1 if we reach the end of the
     *         underlying data stream.
     * 
     * @param b
     *            the buffer to receive the decompressed bytes. MUST not be null.
     * @param off
     *            the offset into the byte buffer
     * @param len
     *            the number of bytes to read
     * @throws IOException
     *             if there are problems reading from the underlying data stream
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        // Obviously, no more data to send back.
        if (eos)
        {
            return -1;
        }

        // Read the bytes.
        int n = internalRead(b, off, len);

        // The underlying resettable stream reached the end of its content.
        if (n == -1)
        {

            // Read the GZIP trailer.
            readTrailer();
            eos = true;
        }
        else
        {
            // Update CRC value.
            this.crc.update(b, off, n);
        }

        return n;
    }

    /**
     * Read the GZIP header to make sure that the data stream is a valid GZIP
     * format.
     * 
     * @throws IOException
     *             If the header is invalid
     */
    protected void readHeader() throws IOException
    {
        // Check input stream for CRC.
        CheckedInputStream cis = new CheckedInputStream(this.delegate, this.crc);
        this.crc.reset();

        // Check header magic.
        if (readUShort(cis) != GZIP_MAGIC)
        {
            throw new IOException("Not in GZIP format");
        }

        // Check compression method.
        if (readUByte(cis) != 8)
        {
            throw new IOException("Unsupported compression method");
        }

        // Read flags.
        int flg = readUByte(cis);

        // Skip MTIME, XFL, and OS fields.
        skipBytes(cis, 6);

        // Skip optional extra field.
        if ((flg & FEXTRA) == FEXTRA)
        {
            // The extra-field length is a 2-byte little-endian count.
            skipBytes(cis, readUShort(cis));
        }

        // Skip optional file name.
        if ((flg & FNAME) == FNAME)
        {
            // The name and comment fields end at a zero byte.
            while (readUByte(cis) != 0)
                ;
        }

        // Skip optional file comment.
        if ((flg & FCOMMENT) == FCOMMENT)
        {
            while (readUByte(cis) != 0)
                ;
        }

        // Check optional header CRC.
        if ((flg & FHCRC) == FHCRC)
        {
            // v must be taken before reading the stored value, because reading through cis also
            // adds those 2 bytes to the CRC. The stored value is the low 16 bits of the header's
            // CRC-32.
            int v = (int) crc.getValue() & MAX_SHORT;
            if (readUShort(cis) != v)
            {
                throw new IOException("Corrupt GZIP header");
            }
        }
    }

    /**
     * Read the GZIP trailer to make sure that the data stream has not been
     * corrupted either in the data or in the footer part of the GZIP format.
     * 
     * @throws IOException If the trailer is invalid
     */
    protected void readTrailer() throws IOException
    {
        // Determine how much more data is left in this stream.
        int n = inf.getRemaining();

        InputStream streamInOrder;
        InputStream streamReverse;
        if (n > 0)
        {
            // We have not used up all of the bytes in the input buffer.
            // So read more bytes to satisfy the trailer's length
            // requirements.

            byteBuffer.reset(buf, len - n, n);

            streamInOrder = byteBuffer;
            streamReverse = delegate;

        }
        else
        {
            // Use the filesystem input stream, as we haven't
            // provided it with any input bytes yet at all.

            byteBuffer.reset(null, 0, 0);

            streamInOrder = delegate;
            streamReverse = byteBuffer;

        }

        // Read extra GZIP format fields.
        long v = crc.getValue();
        // readUInt returns a value in 0..2^32-1, the same range as crc.getValue(), so the
        // comparison does not depend on sign.
        if (readUInt(streamInOrder, streamReverse) != v)
        {
            throw new IOException("Corrupt GZIP trailer");
        }
        // The trailer stores the uncompressed size modulo 2^32.
        if (readUInt(streamInOrder, streamReverse) != (inf.getTotalOut() & 0xffffffffL))
        {
            throw new IOException("Corrupt GZIP trailer");
        }
    }

    /**
     * Reads unsigned byte in Intel byte order.
     */
    private final int readUByte(InputStream in) throws IOException
    {

        int res = in.read();

        if (res == -1)
        {
            throw new EOFException();
        }

        return res;
    }

    /**
     * Reads unsigned byte in Intel byte order.
     */
    private final int readUByte(InputStream in1, InputStream in2) throws IOException
    {

        // Once in1 is exhausted, each byte falls through to in2. This lets one field straddle the
        // end of buf.
        int res = in1.read();

        if (res < 0)
        {
            res = in2.read();
            if (res < 0)
            {
                throw new EOFException();
            }
        }

        return res;
    }

    /**
     * Reads unsigned integer in Intel byte order.
     */
    protected final long readUInt(InputStream in) throws IOException
    {
        long s = readUShort(in);
        // The value is cast to long before the shift so a set top bit does not go negative. For
        // example, bytes FF FF FF FF give 4294967295.
        return ((long) readUShort(in) << BITS_IN_SHORT) | s;
    }

    /**
     * Reads unsigned integer in Intel byte order.
     */
    protected final long readUInt(InputStream in1, InputStream in2) throws IOException
    {
        long s = readUShort(in1, in2);
        return ((long) readUShort(in1, in2) << BITS_IN_SHORT) | s;
    }

    /**
     * Reads unsigned short in Intel byte order.
     */
    protected final int readUShort(InputStream in) throws IOException
    {
        int b = readUByte(in);
        return readUByte(in) << BITS_IN_BYTE | b;
    }

    /**
     * Reads unsigned short in Intel byte order.
     */
    protected final int readUShort(InputStream in1, InputStream in2) throws IOException
    {
        int b = readUByte(in1, in2);
        return readUByte(in1, in2) << BITS_IN_BYTE | b;
    }

    /**
     * Reset the stream back to the state it had before the reset method was
     * invoked.
     * 
     * @param in the resettable input stream to use to reset this stream.
     */
    @Override
    public void reset(T in) throws IOException
    {
        this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging)
            LOGGER.entering(LOG_CLASS, "reset(in)");

        // Reset the resettable input stream.
        this.delegate.reset(in);

        // Use a decompressor here.
        if (this.inf != null)
        {
            disposeInflater(this.inf);
        }
        this.inf = getInflater();
        if (bIsLogging)
            LOGGER.log(LOG_LEVEL, "Getting inflater from pool ...");

        // Reset the decompressor.
        this.inf.reset();

        // Provide it with an empty input for now as we have not
        // seen the input bytes yet.
        this.inf.setInput(EMPTY_ARRAY);

        // Read the GZIP header.
        readHeader();

        // Reset the CRC.
        this.crc.reset();

        // Reset internal fields.
        this.eos = false;
        this.reachEOF = false;
        this.len = 0;

        // Done.
        if (bIsLogging)
            LOGGER.exiting(LOG_CLASS, "reset(in)");

    }

    /**
     * Skips specified number of bytes of uncompressed data.
     * 
     * @param n
     *            the number of bytes to skip
     * @return the actual number of bytes skipped.
     * @exception IOException
     *                if an I/O error has occurred.
     * @exception IllegalArgumentException
     *                if n < 0
     */
    @Override
    public long skip(long n) throws IOException
    {
        if (n < 0)
        {
            throw new IllegalArgumentException("negative skip length");
        }
        // At most Integer.MAX_VALUE bytes are skipped per call, even for larger n.
        int max = (int) Math.min(n, Integer.MAX_VALUE);
        int total = 0;
        int len;
        while (total < max)
        {
            len = max - total;
            if (len > skipBuf.length)
            {
                len = skipBuf.length;
            }
            // Skipping goes through read(), so the skipped bytes still update the CRC and the
            // trailer is still verified.
            len = read(skipBuf, 0, len);
            if (len == -1)
            {
                reachEOF = true;
                break;
            }
            total += len;
        }
        return total;
    }

    private final void skipBytes(InputStream in, int n) throws IOException
    {
        while (n > 0)
        {
            // Short reads are handled by looping. Each pass reads at most scratch.length bytes.
            // For example, n = 6 with a 2048-byte scratch needs a single read.
            int len = in.read(scratch, 0, n < scratch.length ? n : scratch.length);
            if (len == -1)
            {
                throw new EOFException();
            }
            n -= len;
        }
    }

}
