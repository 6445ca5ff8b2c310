/*
 * Reads a compressed stream through the inherited decompression logic, skipping any header step,
 * and finishes by reading an unsigned integer that must equal the CRC kept in crc; readTrailer
 * chooses where that integer is read from before calling readUInt.
 */
package com.ibm.utilities.streams.compression;

import com.ibm.utilities.streams.ResettableInputStream;

import java.io.IOException;

public class ResettableInflaterInputStream<T> extends
        ResettableGZIPDecompressInputStream<T> {

    public ResettableInflaterInputStream(ResettableInputStream<? super T> in,
            int size) {
        super(in, size);
    }

    @Override
    protected void readHeader() throws IOException {
        /* NOP - No header in an inflated stream */
    }

    @Override
    protected void readTrailer() throws IOException {
        int remain = inf.getRemaining();
        ResettableInputStream actualIn = null;
        ResettableInputStream source = null;

        // Bytes the inflater left unread lie at the end of buf, from index len - remain; for
        // example, len 100 and remain 6 start the trailer read at index 94.
        if (remain > 0) {
            byteBuffer.reset(buf, len - remain, remain);
            actualIn = byteBuffer;
            source = delegate;
        } else {
            this.byteBuffer.reset(null, 0, 0);
            actualIn = delegate;
            source = byteBuffer;
        }

        long expectedCRC = crc.getValue();
        long actualCRC = readUInt(actualIn, source);
        if (actualCRC != expectedCRC) {
            throw new IOException("Corrupt Trailer");
        }
    }

}
