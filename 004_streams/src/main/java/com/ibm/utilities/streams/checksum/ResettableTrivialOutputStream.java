package com.ibm.utilities.streams.checksum;

import com.ibm.utilities.streams.ResettableOutputStream;

/**
 * The stream of the trivial digest method, which produces a trivial hash code chunk.
 * <p>
 * As the trivial method's checksum is that of the hash method, this stream is the
 * {@link ResettableHashOutputStream}: the trivial hash code of the data written, written to
 * the delegate stream on close as one chunk of 8 bytes, most significant first.
 * </p>
 * @param <T> the type of object to which the delegate stream is reset.
 */
public class ResettableTrivialOutputStream<T> extends ResettableHashOutputStream<T> {
	/**
	 * @param stream The output stream to which the hash code is written.
	 */
	public ResettableTrivialOutputStream(ResettableOutputStream<? super T> stream) {
		super(stream);
	}
}
