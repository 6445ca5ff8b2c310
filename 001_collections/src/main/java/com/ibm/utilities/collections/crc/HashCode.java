/*
 * Folds bytes into a 64-bit hash starting from a seed, mixing each byte with shifted copies of the
 * running value. Stream writes and Checksum updates share the same state, and reset() restores the
 * seed.
 */
package com.ibm.utilities.collections.crc;

import java.io.OutputStream;
import java.util.zip.Checksum;

/**
 * <p>Title: HashCode</p>
 *
 * <p>Description:
 *
 * Implement a 64 bit shift-and-add hash computation.
 * </p>
 */

public class HashCode
    extends OutputStream
    implements Checksum {
	private static final long HASH_SEED = 0x9e3779b97f4a7c15L; // hash seed

	private long hash;

	private final long seed;
	/**
	 * Creates a new instance of HashCode.
	 */
	public HashCode() {
		this(HASH_SEED);
	}

	public HashCode(final long seed) {
		// The seed is kept so that reset() can restore it.
		hash = this.seed = seed;
	}

	public long finish() {
		return hash;
	}

	public long getValue() {
		return hash;
	}

	public void reset() {
		hash = seed;
	}

	public void update(final byte[] b, final int off, final int len) {
		write(b, off, len);
	}

	public void update(final int b) {
		write(b);
	}

	public void write(final byte theByte) {
		// The byte is sign-extended, so 0x80 adds -128. The right shift is arithmetic, so the sign
		// bit spreads.
		hash ^= ((long) theByte) + HASH_SEED + (hash << 6) + (hash >> 2);
	}

	public void write(final byte[] buffer, final int offset, final int length) {
		long tempHash = hash;
		final int j = offset + length;
		for (int k = offset; k < j; k++) {
			tempHash ^= ((long) buffer[k]) + HASH_SEED + (tempHash << 6) + (tempHash >> 2);
		}
		hash = tempHash;
	}

	public void write(final int theByte) {
		write((byte) theByte);
	}
}
