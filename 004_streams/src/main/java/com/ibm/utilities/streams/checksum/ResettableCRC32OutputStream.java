package com.ibm.utilities.streams.checksum;

import com.ibm.utilities.streams.ResettableOutputStream;

import java.util.zip.CRC32;

/**
 * A {@link ResettableChecksumOutputStream} computing a {@link CRC32} checksum, written to
 * the delegate stream on close as the 4 bytes of a 32-bit value, most significant first.
 * @param <T> the type of object to which the delegate stream is reset.
 */
public class ResettableCRC32OutputStream<T> extends ResettableChecksumOutputStream<T> {
	/**
	 * @param stream The output stream to which the checksum value is written.
	 */
	public ResettableCRC32OutputStream(ResettableOutputStream<? super T> stream) {
		super(new CRC32(), 4, stream);
	}
}
