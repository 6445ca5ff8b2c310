package com.ibm.utilities.streams.checksum;

import java.security.MessageDigest;
import java.util.zip.Checksum;

/**
 * A {@link Checksum} brokering a {@link MessageDigest}.
 * <p>
 * The value of this checksum is the first 8 bytes of the digest computed so far, most
 * significant first.  Getting the value does not disturb the running digest.
 * </p>
 */
public class ChecksumOnMessageDigest implements Checksum {
	/** The digest maintained by this checksum. */
	private final MessageDigest digest;

	/**
	 * Message digest-based constructor
	 * @param digest The message digest used to compute the checksum.
	 */
	public ChecksumOnMessageDigest(MessageDigest digest) {
		this.digest = digest;
	}

	/**
	 * Get the first 8 bytes of the digest of the data so far as a long, most significant first.
	 * A clone is digested, as {@link MessageDigest#digest()} resets the digest it finishes.
	 * @return The checksum value.
	 */
	public long getValue() {
		byte[] bytes;
		try {
			bytes = ((MessageDigest)digest.clone()).digest();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public void reset() {
		digest.reset();
	}

	public void update(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	public void update(int b) {
		digest.update((byte)b);
	}
}
