package com.ibm.utilities.streams.compression;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableOutputStreamAdapter;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Resettable OutputStream for decompressing GZIP data.
 * 
 * Uncompressed data is delivered to the destination
 * ResettableOutputStream.
 * 
 * @param <T> Destination descriptor class.
 */
public class ResettableGZIPDecompressOutputStream<T> extends ResettableOutputStreamAdapter<T> {
    /**
     * Zero-size array for inflating from.
     */
    private static final byte[] EMPTY_ARRAY = new byte[0];

    /**
     * Comment included.
     */
    private static final int FCOMMENT = 0x10;

    /**
     * Array of extra data included.
     */
    private static final int FEXTRA = 0x4;

    /**
     * Header CRC included.
     */
    private static final int FHCRC = 0x2;

    /**
     * Original filename included.
     */
    private static final int FNAME = 0x8;

    /**
     * GZIP magic code.
     */
    private static final int GZIP_MAGIC = 0x8b1f;

    /**
     * Handle Internal state HEADER in substates:
     * 
     * <pre>
     *  0  - Sub State - HEADER_GZIP_MAGIC
     *  1  - Sub State - HEADER_COMPRESSION_METHOD
     *  2  - Sub State - HEADER_FLAGS
     *  3  - Sub State - HEADER_EXTRA
     *  4  - Sub State - HEADER_FEXTRA
     *  5  - Sub State - HEADER_FEXTRA_SKIP
     *  6  - Sub State - HEADER_FNAME
     *  7  - Sub State - HEADER_FCOMMENT
     *  8  - Sub State - HEADER_CRC
     * </pre>
     */
    private static final int HEADER_COMPRESSION_METHOD = 1;

    /**
     * Header CRC.
     */
    private static final int HEADER_CRC = 8;

    /**
     * Skip the rest of the fixed part of the header.
     */
    private static final int HEADER_EXTRA = 3;

    /**
     * Skip a comment field.
     */
    private static final int HEADER_FCOMMENT = 7;

    /**
     * Get extra to skip.
     */
    private static final int HEADER_FEXTRA = 4;

    /**
     * Skip an extra field.
     */
    private static final int HEADER_FEXTRA_SKIP = 5;

    /**
     * GZIP flags.
     */
    private static final int HEADER_FLAGS = 2;

    /**
     * Skip a filename field.
     */
    private static final int HEADER_FNAME = 6;

    /**
     * First magic number.
     */
    private static final int HEADER_GZIP_MAGIC = 0;

    /**
     * Logging class.
     */
    private static final String LOG_CLASS = ResettableGZIPDecompressOutputStream.class.getName();

    /**
     * Logging level default.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Maximum value of an unsigned byte.
     */
    private static final int MAX_BYTE = 0xff;

    /**
     * Maximum value of an unsigned short.
     */
    private static final int MAX_SHORT = 0xffff;

    /**
     * Returns an unsigned byte
     * 
     * @param i byte to mask
     */
    private static final int mask(final byte i) {
        // Widens a signed byte to 0..255 so its sign bits do not spread into uInt when OR-ing:
        // (byte) 0x8b gives 139, not -117.
        return i & MAX_BYTE;
    }

    /**
     * State entered when data is to be inflated.
     */
    private static final int STREAM_BODY = 1;

    /**
     * State entered when stream is finished.
     */
    private static final int STREAM_END = 3;

    /**
     * State entered when header is to be read.
     */
    private static final int STREAM_HEADER = 0;

    /**
     * State entered at end of the compressed data, when the trailer is read.
     */
    private static final int STREAM_TRAILER = 2;

    /**
     * Read the CRC located in the trailer.
     */
    private static final int TRAILER_CRC = 0;

    /**
     * Read total size located in the trailer.
     */
    private static final int TRAILER_TOTAL_SIZE = 1;

    /**
     * Set to true when a <code>\0</code> has been reached.
     */
    private boolean bHasString;

    /**
     * Reset when logging of method entry and exit is done.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * Buffer used to inflate data.
     */
    private final byte[] buf;

    /**
     * Checksum of the uncompressed data.
     */
    private final CRC32 crc = new CRC32();

    /**
     * Expected checksum computed from the processed data.
     */
    private int crcValue;

    /**
     * Downstream OutputStream to write to.
     */
    private final ResettableOutputStream<? super T> delegate;

    /**
     * Holds parsed flags from the header. Only valid once the {@link #HEADER_FLAGS} sub-state has been processed.
     */
    private int flags;

    /**
     * Inflater to be used to decompress.
     */
    private Inflater inf;

    /**
     * Number of bytes of the unsigned integer being parsed. Only accessed within a uint section.
     */
    private int nPadding;

    /**
     * Number of outstanding bytes to be processed.
     */
    private int nRemaining;

    /**
     * Used when writing a single byte
     */
    private final byte[] oneBuf = new byte[1];

    /**
     * Internal state.
     */
    private int state;

    /**
     * Internal sub-state within the header or trailer.
     */
    private int subState;

    /**
     * Size of the uncompressed data (supplied by the inflator and verified against the data in the trailer).
     */
    private int totalSize;

    /**
     * Parsed unsigned integer value. Only valid after one of the toU* routines has prepared parsing.
     */
    private int uInt;

    /**
     * Create a stream for inflating GZIP data and give it a destination stream
     * 
     * @param delegate ResettableOutputStream to receive incoming uncompressed data.
     * @param size - Size of the inflate buffer.
     * @throws IOException errors during write to destination stream.
     */
    public ResettableGZIPDecompressOutputStream(ResettableOutputStream<? super T> delegate, final int size)
            throws IOException {
        super(delegate);
        assert delegate != null;
        this.delegate = delegate;
        // size must be at least 1. With an empty buffer inflate returns 0 while input is still
        // pending, and processBody ends in IllegalStateException.
        this.buf = new byte[size];
        this.toStreamHeader();
    }

    @Override
    public void close() throws IOException {
        // Closing before the trailer only releases the inflater and marks the end; no CRC or size
        // check runs. A second close skips this block.
        if (this.state != STREAM_END) {
            // inf is non-null only while the body is being inflated.
            if (this.inf != null) {
                this.disposeInflater();
            }
            this.toStreamEnd();
        }
        super.close();
    }

    /**
     * Disposes of the inflater. Called when the body of the data has been read.
     */
    private final void disposeInflater() {

        assert inf != null;

        this.disposeInflater(inf);
        // Clearing inf marks the body as done for close, reset and toStreamBody.
        inf = null;
    }

    /**
     * Free any resources associated with the inflater. Default implementation ends it.
     * 
     * @param inflater being disposed of.
     */
    protected void disposeInflater(final Inflater inflater) {
        inflater.end();
    }

    /**
     * Create the internal inflater the decompresses the incoming data.
     * 
     * @return new Inflater for use.
     */
    protected Inflater getInflater() {
        // Nowrap mode expects raw deflate data, because this class parses the GZIP header and
        // trailer itself. Overrides must return an inflater in the same mode.
        return new Inflater(true);
    }

    /**
     * Get the parsed integer
     * 
     * @return parsed integer
     */
    private final int getInteger() {
        return this.uInt;
    }

    /**
     * If there are bytes remaining to be processed.
     * 
     * @return <code>true</code> if additional bytes are remaining.
     */
    private final boolean hasRemaining() {
        return this.nRemaining > 0;
    }

    /**
     * Process the compressed data.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed from the buffer.
     * @throws IOException Indicates problems with the underlying OutputStream.
     */
    private final int processBody(final byte[] buffer, final int offset, final int length)
            throws IOException {
        // toStreamBody gives the inflater empty input, and each call either consumes all of its
        // input or leaves the body, so this holds on every entry.
        assert this.inf.needsInput();

        try {

            this.inf.setInput(buffer, offset, length);

            int i = 0;

            // Drain all output for this input before checking the inflater state. inflate returns
            // 0 when it needs input, has finished or needs a dictionary.
            for (i = this.inf.inflate(this.buf); i > 0; i = this.inf.inflate(this.buf)) {
                this.delegate.write(buf, 0, i);
                this.crc.update(buf, 0, i);
            }

            int iConsumed = 0;

            // A stream that asks for a preset dictionary is also treated as ended and moves on to
            // the trailer.
            if (this.inf.finished() || this.inf.needsDictionary()) {
                // Once the deflate data ends, bytes the inflater left unread belong to the
                // trailer. Only the used part is reported, so write passes the rest to
                // processTrailer in the same call. For example, length 100 with 8 remaining
                // reports 92.
                iConsumed = length - this.inf.getRemaining();
                // getTotalOut is an int, matching the 4-byte size field compared in
                // processTrailerTotalSize.
                this.totalSize = this.inf.getTotalOut();
                this.toStreamTrailer();
            } else if (this.inf.needsInput()) {
                iConsumed = length;
            } else {
                // Reached only if inflate stopped while input was still pending and the stream was
                // not finished.
                throw new IllegalStateException();
            }

            return iConsumed;
        } catch (DataFormatException e) {
            throw new IOException(e);
        }
    }

    /**
     * Read the compression method. Must be {@link Deflater#DEFLATED}.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed from the buffer.
     * @throws IOException if a read error occurred.
     */
    private final int processCompressionMethod(final byte[] buffer, final int offset,
            final int length) throws IOException {
        final int iConsumed = this.processUInt(buffer, offset, length);

        if (!this.hasRemaining()) {
            // Deflater.DEFLATED is 8, the only compression method RFC 1952 defines.
            if (this.getInteger() != Deflater.DEFLATED) {
                throw new IOException("Unsupported compression method");
            }

            this.toHeaderFlags();
        }

        return iConsumed;
    }

    /**
     * Process the flags unsigned byte.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed from the buffer.
     */
    private final int processFlags(final byte[] buffer, final int offset, final int length) {
        final int iConsumed = this.processUInt(buffer, offset, length);

        if (!this.hasRemaining()) {
            // All 8 bits are kept, but only FEXTRA, FNAME, FCOMMENT and FHCRC are tested later.
            this.flags = this.getInteger();
            this.toHeaderExtra();
        }

        return iConsumed;
    }

    /**
     * Process two GZIP header bytes. The header magic bytes must have the value {@link #GZIP_MAGIC}.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed from the buffer.
     * @throws IOException if an error occurs.
     */
    private final int processGzipMagic(final byte[] buffer, final int offset, final int length)
            throws IOException {
        final int iConsumed = this.processUInt(buffer, offset, length);

        if (!this.hasRemaining()) {
            // 0x8b1f is the two magic bytes 0x1f, 0x8b read little-endian.
            if (this.getInteger() != GZIP_MAGIC) {
                throw new IOException("Not in GZIP format");
            }

            this.toHeaderCompression();
        }

        return iConsumed;
    }

    /**
     * Dispatch the processing of the header to the appropriate processing.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed from the buffer.
     * @throws IOException if an error occurs.
     */
    private final int processHeader(final byte[] buffer, final int offset, final int length)
            throws IOException {
        int iConsumed;

        switch (this.subState) {
        case HEADER_COMPRESSION_METHOD:
            iConsumed = this.processCompressionMethod(buffer, offset, length);
            break;

        case HEADER_CRC:
            iConsumed = this.processHeaderCRC(buffer, offset, length);
            break;

        case HEADER_EXTRA:
            iConsumed = this.processHeaderExtra(buffer, offset, length);
            break;

        case HEADER_FCOMMENT:
            iConsumed = this.processHeaderFComment(buffer, offset, length);
            break;

        case HEADER_FEXTRA:
            iConsumed = this.processHeaderFExtra(buffer, offset, length);
            break;

        case HEADER_FEXTRA_SKIP:
            iConsumed = this.processHeaderFExtraSkip(buffer, offset, length);
            break;

        case HEADER_FLAGS:
            iConsumed = this.processFlags(buffer, offset, length);
            break;

        case HEADER_FNAME:
            iConsumed = this.processHeaderFName(buffer, offset, length);
            break;

        case HEADER_GZIP_MAGIC:
            iConsumed = this.processGzipMagic(buffer, offset, length);
            break;

        default:
            throw new IllegalStateException();
        }

        if (iConsumed > 0) {
            // Every consumed header byte feeds crc, which toHeaderCRC reads to get the expected
            // header CRC.
            this.crc.update(buffer, offset, iConsumed);
        }

        return iConsumed;
    }

    /**
     * Read CRC value from header.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed from the buffer.
     * @throws IOException if an error occurs.
     */
    private final int processHeaderCRC(final byte[] buffer, final int offset, final int length)
            throws IOException {
        if ((this.flags & FHCRC) == FHCRC) {
            final int iConsumed = this.processUInt(buffer, offset, length);

            // Checked on the call after the last CRC byte, so processHeader adds no header byte to
            // crc once toStreamBody has reset it.
            if (iConsumed == 0) {
                // Both sides are 16-bit values: crcValue is masked and the parsed value comes from
                // 2 bytes.
                if (this.crcValue != this.getInteger()) {
                    throw new IOException("Corrupt GZIP header");
                }

                this.toStreamBody();
            }

            return iConsumed;
        }

        this.toStreamBody();

        // No bytes are used. The write loop only runs while bytes remain, so if the buffer ended
        // exactly here, the move to the body happens on the next write.
        return 0;
    }

    /**
     * Skips the remaining fixed header bytes, then continues with the optional fields.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     */
    private final int processHeaderExtra(final byte[] buffer, final int offset, final int length) {
        final int iConsumed = this.processSkip(buffer, offset, length);

        if (!this.hasRemaining()) {
            // The optional fields follow in RFC 1952 order: extra, name, comment, then header CRC.
            // Each step checks its flag and, if the flag is absent, moves on having used 0 bytes.
            this.toHeaderFExtra();
        }

        return iConsumed;
    }

    /**
     * Skips any comment fields in the header.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     */
    private final int processHeaderFComment(final byte[] buffer, final int offset, final int length) {
        if ((this.flags & FCOMMENT) == FCOMMENT) {
            final int iConsumed = this.processSkipString(buffer, offset, length);

            // The comment ends on the call after its terminating null byte, once processHeader has
            // added the comment's bytes to crc.
            if (iConsumed == 0) {
                this.toHeaderCRC();
            }

            return iConsumed;
        }

        this.toHeaderCRC();

        return 0;
    }

    /**
     * Initiates reading of extra information.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     */
    private final int processHeaderFExtra(final byte[] buffer, final int offset, final int length) {
        if ((this.flags & FEXTRA) == FEXTRA) {
            final int iConsumed = this.processUInt(buffer, offset, length);

            if (!this.hasRemaining()) {
                // The 2-byte XLEN gives the number of extra bytes to skip. A value of 0 moves
                // straight on to the name.
                this.toHeaderFExtraSkip(this.getInteger());
            }

            return iConsumed;
        }

        this.toHeaderFName();

        return 0;
    }

    /**
     * Skips over the extra header information.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     */
    private final int processHeaderFExtraSkip(final byte[] buffer, final int offset,
            final int length) {
        final int iConsumed = this.processSkip(buffer, offset, length);

        if (!this.hasRemaining()) {
            this.toHeaderFName();
        }

        return iConsumed;
    }

    /**
     * Handles the optional filename in the header.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     */
    private final int processHeaderFName(final byte[] buffer, final int offset, final int length) {
        if ((this.flags & FNAME) == FNAME) {
            final int iConsumed = this.processSkipString(buffer, offset, length);

            // The filename ends once its terminating null byte has been seen.
            if (this.bHasString) {
                this.toHeaderFComment();
            }

            return iConsumed;
        }

        this.toHeaderFComment();

        return 0;
    }

    /**
     * Processes skipping fixed sized fields.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     */
    private final int processSkip(final byte[] buffer, final int offset, final int length) {
        final int iConsumed = Math.min(this.nRemaining, length);

        this.nRemaining -= iConsumed;

        return iConsumed;
    }

    /**
     * Processes skipping fields which are terminated by a null character <code>\0</code>.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     */
    private final int processSkipString(final byte[] buffer, final int offset, final int length) {
        // Once the terminator has been seen, no further bytes belong to the string.
        if (this.bHasString) {
            return 0;
        }

        final int iEnd = offset + length;

        for (int i = offset; i < iEnd; i++) {
            if (buffer[i] == 0) {
                this.bHasString = true;
                // The terminating null byte counts as consumed: 'a', 'b', 0 at offset 10 returns
                // 3. Without a null, all bytes are consumed and the next write continues the
                // search.
                return i - offset + 1;
            }
        }

        return length;
    }

    /**
     * Dispatches processing the trailer to sub-handler while in trailer state.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     * @throws IOException if an I/O error occurs.
     */
    private final int processTrailer(final byte[] buffer, final int offset, final int length)
            throws IOException {
        int iConsumed;

        switch (this.subState) {
        case TRAILER_CRC:
            iConsumed = this.processTrailerCRC(buffer, offset, length);
            break;

        case TRAILER_TOTAL_SIZE:
            iConsumed = this.processTrailerTotalSize(buffer, offset, length);
            break;

        default:
            throw new IllegalStateException();
        }

        return iConsumed;
    }

    /**
     * Process the trailing CRC value and verify it against the CRC computed over the uncompressed data.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     * @throws IOException if an I/O error occurs.
     */
    private final int processTrailerCRC(final byte[] buffer, final int offset, final int length)
            throws IOException {
        final int iConsumed = this.processUInt(buffer, offset, length);

        if (!this.hasRemaining()) {
            if (this.getInteger() != this.crcValue) {
                throw new IOException("The CRC over the data does not match.");
            }

            this.toTrailerTotalSize();
        }

        return iConsumed;
    }

    /**
     * Reads the total size of the stream specified by the gzip trailer and verifies it against the size of the
     * uncompressed data.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     * @throws IOException if an I/O is detected.
     */
    private final int processTrailerTotalSize(final byte[] buffer, final int offset, final int length)
            throws IOException {
        final int iConsumed = this.processUInt(buffer, offset, length);

        if (!this.hasRemaining()) {
            if (this.getInteger() != this.totalSize) {
                // Both values are 32-bit ints, since the trailer's size field is 4 bytes.
                throw new IOException("Size of the stream does not match.");
            }

            this.toStreamEnd();
        }

        return iConsumed;
    }

    /**
     * Process little-endian unsigned integers of variable length. Called from the sub-state handling routines.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @return number of bytes consumed.
     */
    private final int processUInt(final byte[] buffer, final int offset, final int length) {
        // Returns how many bytes were taken, and 0 when no bytes are pending. For a 4-byte value
        // the last byte is shifted by 24, so the result can be negative and is only ever compared
        // as a raw 32-bit pattern.
        int iConsumed = length;

        while (this.hasRemaining() && iConsumed > 0) {
            // Little-endian: each byte is shifted by 8 times the number of bytes already read, so
            // the bytes 0x1f then 0x8b give 0x8b1f. uInt, nRemaining and nPadding are fields, so a
            // value split across write calls keeps building where it stopped. offset + length -
            // iConsumed is the next unread byte, taken before iConsumed is decremented.
            this.uInt |= mask(buffer[offset + length - iConsumed--]) << (8 * (this.nPadding - this.nRemaining--));
        }

        return length - iConsumed;
    }

    @Override
    public void reset(T destination) throws IOException {
        // Reset is only valid outside the body, when no inflater is held.
        assert this.inf == null;
        // The logging level is re-read on every reset.
        this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(out)");
        }

        // Parsing restarts at the GZIP magic with a fresh CRC.
        this.toStreamHeader();
        super.reset(destination);

        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(out)");
        }
    }

    /**
     * Read the compression method. Must be {@link Deflater#DEFLATED}.
     */
    private final void toHeaderCompression() {
        this.subState = HEADER_COMPRESSION_METHOD;
        this.toUByte();
    }

    /**
     * Prepare to read and verify the two byte header CRC, if indicated.
     */
    private final void toHeaderCRC() {
        this.subState = HEADER_CRC;
        // The expected header CRC is the low 16 bits of the CRC32 held in crc when this sub-state
        // is entered.
        this.crcValue = (int) this.crc.getValue() & MAX_SHORT;
        this.toUShort();
    }

    /**
     * Skip the rest of the header.
     */
    private final void toHeaderExtra() {
        this.subState = HEADER_EXTRA;
        // Skips MTIME (4 bytes), XFL and OS (1 byte each) of the fixed RFC 1952 header.
        this.toSkip(6);
    }

    /**
     * Skip the original comment, if indicated, in the header.
     */
    private final void toHeaderFComment() {
        this.subState = HEADER_FCOMMENT;
        this.toSkipString();
    }

    /**
     * Get the extra skip field size if indicated, in the header.
     */
    private final void toHeaderFExtra() {
        this.subState = HEADER_FEXTRA;
        this.toUShort();
    }

    /**
     * Skip the extra bytes if indicated, in the header.
     * 
     * @param size of the extra field.
     */
    private final void toHeaderFExtraSkip(final int size) {
        this.subState = HEADER_FEXTRA_SKIP;
        this.toSkip(size);
    }

    /**
     * Read the GZIP flags unsigned byte.
     */
    private final void toHeaderFlags() {
        this.subState = HEADER_FLAGS;
        this.toUByte();
    }

    /**
     * Skip the original filename, if indicated, in the header.
     */
    private final void toHeaderFName() {
        this.subState = HEADER_FNAME;
        this.toSkipString();
    }

    /**
     * Read the GZIP magic number and process the rest of the header.
     */
    private final void toHeaderGzipMagic() {
        this.subState = HEADER_GZIP_MAGIC;
        this.toUShort();
    }

    /**
     * Prepare to throw out a variable number of bytes.
     * 
     * @param remaining to be read.
     */
    private final void toSkip(final int remaining) {
        this.nRemaining = remaining;
    }

    /**
     * Initiate skipping a string delimited by a null byte (<code>\0</code>).
     */
    private final void toSkipString() {
        this.bHasString = false;
    }

    /**
     * Initiate parsing of the body.
     * 
     * @throws IOException if an I/O error occurs.
     */
    private final void toStreamBody() throws IOException {
        assert this.inf == null;
        // Header bytes were fed into crc for the header check. It is reset here so the trailer CRC
        // covers only the uncompressed data.
        this.crc.reset();
        this.inf = this.getInflater();
        this.inf.reset();
        // Empty input makes needsInput() true for the first processBody call, whatever inflater
        // getInflater returned.
        this.inf.setInput(EMPTY_ARRAY);
        this.state = STREAM_BODY;
    }

    /**
     * Set the internal state when the last (trailer) block has been read.
     */
    private final void toStreamEnd() {
        this.state = STREAM_END;
    }

    /**
     * Prepare to read the header.
     */
    private final void toStreamHeader() {
        this.crc.reset();
        this.state = STREAM_HEADER;
        this.toHeaderGzipMagic();
    }

    /**
     * Prepare to read the trailer.
     */
    private final void toStreamTrailer() {
        // The inflater is released as soon as the body ends, so close and reset find inf null.
        this.disposeInflater();
        this.state = STREAM_TRAILER;
        this.toTrailerCRC();
    }

    /**
     * Start parsing a 32 bit CRC while in trailer state.
     */
    private final void toTrailerCRC() {
        this.subState = TRAILER_CRC;
        // The cast keeps the low 32 bits, the same bit pattern processUInt builds from the 4
        // trailer bytes, so the != comparison is exact.
        this.crcValue = (int) this.crc.getValue();
        this.toUInt();
    }

    /**
     * Start parsing the total size of the gzip data while in trailer state.
     */
    private final void toTrailerTotalSize() {
        this.subState = TRAILER_TOTAL_SIZE;
        this.toUInt();
    }

    /**
     * Set up parsing a 8 bit unsigned integer.
     */
    private final void toUByte() {
        this.toUnsigned(1);
    }

    /**
     * Prepare for the parsing of a 32 bit unsigned integer.
     */
    private final void toUInt() {
        this.toUnsigned(4);
    }

    /**
     * Prepare for a parsing of an unsigned integer of a given size.
     * 
     * @param size of the integer to parse.
     */
    private final void toUnsigned(final int size) {
        this.nPadding = size;
        this.nRemaining = size;
        this.uInt = 0;
    }

    /**
     * Set up parsing a 16 bit unsigned integer.
     */
    private final void toUShort() {
        this.toUnsigned(2);
    }

    /**
     * Process chunks of compressed GZIP data. The chunks are incrementally inflated and handed to the underlying
     * OutputStream.
     * 
     * @param buffer to read processed data from.
     * @param offset into the buffer.
     * @param length of the buffer.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void write(final byte[] buffer, final int offset, final int length) throws IOException {
        final boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(b, off, len)", new Object[] {
                offset,
                length
            });
        }

        int iConsumed;

        // i counts the unread bytes, and offset + length - i is the first of them; for example,
        // length 10 with 4 consumed resumes at offset + 4. A length of 0 changes nothing.
        for (int i = length; i > 0; i -= iConsumed) {
            switch (this.state) {
            case STREAM_BODY:
                iConsumed = this.processBody(buffer, offset + length - i, i);
                break;

            case STREAM_END:
                // Any byte after the trailer is rejected, so a second concatenated GZIP member is
                // not accepted.
                throw new EOFException();

            case STREAM_HEADER:
                iConsumed = this.processHeader(buffer, offset + length - i, i);
                break;

            case STREAM_TRAILER:
                iConsumed = this.processTrailer(buffer, offset + length - i, i);
                break;

            default:
                throw new IllegalStateException();
            }
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(b, off, len)");
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are written, as OutputStream.write(int) specifies.
        this.oneBuf[0] = (byte) (b & MAX_BYTE);
        this.write(this.oneBuf, 0, 1);
    }
}
