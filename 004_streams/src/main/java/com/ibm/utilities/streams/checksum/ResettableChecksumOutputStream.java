package com.ibm.utilities.streams.checksum;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableOutputStreamAdapter;

import java.io.IOException;
import java.util.zip.Checksum;

/**
 * This is a trivial wrapper to a {@link ResettableOutputStream} type used to compute a
 * {@link Checksum} of output streamed, writing its output only when it is closed.
 * <p>
 * Data written to this stream is only used to compute the checksum; it is not passed on.
 * The checksum value is written to the delegate stream when this stream is closed, as the
 * 8 bytes of a long, most significant first.
 * </p>
 * @param <T> the type of object to which the delegate stream is reset.
 */
public class ResettableChecksumOutputStream<T> extends ResettableOutputStreamAdapter<T> {
	/** The checksum maintained by this stream. */
	private final Checksum checksum;

	/** The number of low-order bytes of the checksum value written on close. */
	private final int size;

	/**
	 * Checksum-based constructor
	 * @param checksum The checksum computed over the data written.
	 * @param stream The output stream to which the checksum value is written.
	 */
	public ResettableChecksumOutputStream(Checksum checksum, ResettableOutputStream<? super T> stream) {
		this(checksum, 8, stream);
	}

	/**
	 * Checksum-based constructor writing the low-order bytes of the value only.
	 * @param checksum The checksum computed over the data written.
	 * @param size The number of low-order bytes of the value written on close.
	 * @param stream The output stream to which the checksum value is written.
	 */
	protected ResettableChecksumOutputStream(Checksum checksum, int size, ResettableOutputStream<? super T> stream) {
		super(stream);

		this.checksum = checksum;
		this.size = size;
	}

	/**
	 * Writes the checksum value to the delegate stream and closes this stream.
	 * @see #reset(Object)
	 */
	@Override
	public void close() throws IOException {
		byte[] bytes = new byte[size];
		long value = checksum.getValue();
		for (int i = size; i-- > 0; value >>>= 8) {
			bytes[i] = (byte)value;
		}
		getDelegate().write(bytes);
		super.close();
	}

	/**
	 * Resets the stream to write to the output specified and resets the {@link #checksum}.
	 * @param out The output to which the delegate stream is reset.
	 */
	@Override
	public void reset(T out) throws IOException {
		super.reset(out);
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
