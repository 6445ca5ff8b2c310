package com.ibm.utilities.streams.compression;

import com.ibm.utilities.streams.ResettableOutputStream;

import java.io.IOException;

/**
 * Extends {@link ResettableGZIPCompressOutputStream} to override
 * {@link #writeHeader()} and {@link #writeTrailer(byte[], int)} so that no
 * GZIP header is written and the trailer holds only the CRC-32 of the
 * uncompressed data.
 * 
 * @param <T>
 *            the type of the reset target object (e.g. a file name).
 */
public class ResettableDeflaterOutputStream<T> extends ResettableGZIPCompressOutputStream<T>
{
    /**
     * Constructor that takes in a <code>ResettableOutputStream</code> as the delegate.
     * The resettable output stream passed in now contains the compressed bytes.
     * 
     * @param delegate a generic resettable output stream.
     * @param bufferSize the intermediate buffer size.
     */
    public ResettableDeflaterOutputStream(ResettableOutputStream<T> delegate, int bufferSize)
    {
        // The parent raises any buffer size below 4096 to 4096, so a small bufferSize here still
        // yields a 4096-byte buffer.
        super(delegate, bufferSize);
    }

    /**
     * Writes no header.
     * 
     * @return int count of bytes written, always 0
     */
    @Override
    protected int writeHeader() throws IOException
    {
        // Output starts directly with raw deflate data, because the inherited getDeflater()
        // creates the Deflater with nowrap set to true.
        return 0;
    }

    /**
     * Writes only the CRC-32 of the uncompressed data as the trailer.
     * 
     * @return int count of bytes written.
     */
    @Override
    protected int writeTrailer(byte[] buf, int offset) throws IOException
    {
        // Only 4 bytes are returned here, but finish() still checks for TRAILER_SIZE (8) free
        // bytes before appending this trailer to the last block.
        return writeInt((int) (crc.getValue()), buf, offset);

    }

}
