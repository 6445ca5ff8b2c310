package com.ibm.utilities.streams.checksum;

import com.ibm.utilities.collections.crc.HashCode;
import com.ibm.utilities.streams.ResettableOutputStream;

/**
 * A {@link ResettableChecksumOutputStream} computing the trivial 64-bit shift-and-add
 * {@link HashCode}, written to the delegate stream on close as 8 bytes, most significant first.
 * @param <T> the type of object to which the delegate stream is reset.
 */
public class ResettableHashOutputStream<T> extends ResettableChecksumOutputStream<T> {
	/**
	 * @param stream The output stream to which the hash code is written.
	 */
	public ResettableHashOutputStream(ResettableOutputStream<? super T> stream) {
		super(new HashCode(), stream);
	}
}
