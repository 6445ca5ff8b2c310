package com.ibm.utilities.streams.checksum;

import com.ibm.utilities.collections.reference.LongReference;
import com.ibm.utilities.streams.ResettableOutputStream;

import java.io.IOException;
import java.util.zip.Checksum;

/**
 * This is a {@link ResettableOutputStream} type used to compute a {@link Checksum} of output
 * streamed, setting its value on a {@link LongReference} only when it is closed.
 */
public class ResettableChecksumOutputStreamOnLongReference extends ResettableOutputStream<LongReference> {
	/** The checksum maintained by this stream. */
	private final Checksum checksum;

	/** A reference used as a result for this output stream */
	private LongReference reference;

	/**
	 * Checksum-based constructor
	 * @param checksum The checksum computed over the data written.
	 */
	public ResettableChecksumOutputStreamOnLongReference(Checksum checksum) {
		super();

		this.checksum = checksum;
	}

	/**
	 * Sets the checksum value on the reference and releases the reference.  A subsequent call
	 * to {@link #reset(LongReference)} is required to compute another checksum.
	 */
	@Override
	public void close() throws IOException {
		reference.set(checksum.getValue());
		reference = null;//reset to release reference
	}

	/**
	 * Resets the {@link #checksum} of this stream and prepares the stream to set its value on
	 * the reference specified.
	 * @param reference The reference set with the checksum value when this stream is closed.
	 */
	@Override
	public void reset(LongReference reference) throws IOException {
		this.reference = reference;
		checksum.reset();
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		checksum.update(buf, off, len);
	}

	@Override
	public void write(int b) throws IOException {
		checksum.update(b);
	}
}
