package com.ibm.utilities.streams.digest;

import com.ibm.utilities.collections.crc.CRC64;
import com.ibm.utilities.collections.reference.LongReference;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.base64.Base64Alphabet;
import com.ibm.utilities.streams.base64.ResettableBase64OutputStream;
import com.ibm.utilities.streams.checksum.ChecksumOnMessageDigest;
import com.ibm.utilities.streams.checksum.ResettableCRC32OutputStream;
import com.ibm.utilities.streams.checksum.ResettableChecksumOutputStream;
import com.ibm.utilities.streams.checksum.ResettableChecksumOutputStreamOnLongReference;
import com.ibm.utilities.streams.checksum.ResettableHashOutputStream;
import com.ibm.utilities.streams.checksum.ResettableTrivialOutputStream;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Simple factory for {@link Checksum checksums} and digest output streams representing common digest methods.
 * <p>
 * This factory provides methods for creating common {@link Checksum checksums} for self-checksumming
 * and validation of delivered (i.e. cached) content.  Checksum methods include:
 * <ul>
 * <li><b>CRC-32</b> - {@link #createCRC32()}, more suitable than <b>CRC-64</b> when digest size is
 * a primary concern, or processing speed is paramount</li>
 * <li><b>CRC-64</b> - {@link #createCRC64()}, provides aggregated digest method when <b>SHA-1</b> is
 * unnecessary or unsuitable</li>
 * <li><b>MD2</b> - {@link METHOD#MD2}, suitable for a stronger hash code than CRC-64 in situations where
 * digest size is a major concern</li>
 * <li><b>MD5</b> - {@link METHOD#MD5}, suitable for a stronger hash code than CRC-64 but weaker than
 * <b>SHA-1</b> in situations where digest size is a concern</li>
 * <li><b>SHA-1</b> - {@link METHOD#SHA1}</li>
 * <li><b>SHA-2/256</b> - {@link METHOD#SHA256}</li>
 * <li><b>SHA-2/512</b> - {@link METHOD#SHA512}</li>
 * </ul>
 * This factory also provides a coherent set of digest methods which can be expressed by {@link METHOD},
 * usable with {@link #createChecksum(METHOD)} and {@link #createOutputStream(ResettableWriter, METHOD)}.
 * </p>
 */
public class Digests {
	/**
	 * These are the standard JCA algorithm names passed to MessageDigest.getInstance. The
	 * hyphenated spellings must be kept, or getMessageDigest fails at run time rather than at
	 * compile time.
	 */
	private static final String ALGORITHM_MD2 = "MD2";
	private static final String ALGORITHM_MD5 = "MD5";
	private static final String ALGORITHM_SHA1 = "SHA-1";
	private static final String ALGORITHM_SHA256 = "SHA-256";
	private static final String ALGORITHM_SHA512 = "SHA-512";

	/**
	 * Digest method enumeration - each method is provided as a digest factory
	 * that creates a checksum instance or an output stream implementing that
	 * method.  Options include:
	 * <ul>
	 * <li>{@link #CRC32}: Creates a 32-bit CRC checksum</li>
	 * <li>{@link #CRC64}: Creates a 64-bit CRC checksum</li>
	 * <li>{@link #EXCESSIVE}: Creates a diminishing return strong SHA-2/512 digest</li>
	 * <li>{@link #HASH}: Creates a trivial hash checksum</li>
	 * <li>{@link #MD2}: Creates a trivial {@link #MD2} digest</li>
	 * <li>{@link #MD5}: Creates a weak {@link #MD5} digest</li>
	 * <li>{@link #MEDIUM}: Creates a moderate CRC strength {@link #CRC64} checksum</li>
	 * <li>{@link #SHA1}: Creates a strong {@link #SHA1} digest</li>
	 * <li>{@link #SHA256}: Creates a <i>very</i> strong SHA-2/256 digest</li>
	 * <li>{@link #SHA512}: Creates a diminishing return strong SHA-2/512 digest</li>
	 * <li>{@link #STRONG}: Creates a strong SHA-2/256 digest</li>
	 * <li>{@link #TRIVIAL}: Creates a trivial digest method.</li>
	 * <li>{@link #WEAK}: Creates a weak {@link #CRC32} checksum</li>
	 * </ul>
	 */
	public static enum METHOD {
		/**
		 * A 32-bit CRC checksum.
		 */
		CRC32 {
			// A new java.util.zip.CRC32 is returned on every call, so two checksums obtained from
			// this method never share state.
			protected Checksum createChecksum() {
				return createCRC32();
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				// This goes through the dedicated CRC-32 stream rather than the generic checksum
				// stream that CRC64 uses below.
				return createCRC32OutputStream(result, alphabet);
			}
		},
		/**
		 * A 64-bit CRC checksum.
		 */
		CRC64 {
			protected Checksum createChecksum() {
				return createCRC64();
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				// CRC-64 has no dedicated stream type, so a fresh CRC64 checksum is wrapped by the
				// generic checksum stream.
				return Digests.createOutputStream(result, createCRC64(), alphabet);
			}
		},
		/**
		 * An excessive SHA-2/512 checksum, delegating to {@link #SHA512}.  It
		 * has a cryptographically secure digest of 512 bits.  Due to the
		 * cryptographic strength of the digest algorithm, it is
		 * <i>extremely</i> unlikely to produce digest collisions caused by input
		 * bit patterns.  This strength comes at a much higher cost as digest
		 * length is fairly large (several times that of a digest produced by
		 * CRC-64) and the computation is more complex.
		 * 
		 * The choice of this method is <b>strongly discouraged</b> unless a
		 * specific advantage can be realized over STRONG (i.e. SHA-2/256)
		 * at a significant cost in CPU consumption.
		 */
		EXCESSIVE {
			protected Checksum createChecksum() {
				// EXCESSIVE delegates to SHA512, so both constants always produce identical
				// results. Changing SHA512 changes EXCESSIVE as well.
				return SHA512.createChecksum();
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return SHA512.createOutputStream(result, alphabet);
			}
		},
		/**
		 * A trivial hash method: its checksum is a {@link #CRC32} checksum and
		 * its output stream is created by
		 * {@link Digests#createHashOutputStream(ResettableWriter, Base64Alphabet)}.
		 */
		HASH {
			protected Checksum createChecksum() {
				// The checksum comes from CRC32, while the stream is built separately by
				// createHashOutputStream. A change to one of the two does not carry over to the
				// other.
				return CRC32.createChecksum();
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return createHashOutputStream(result, alphabet);
			}
		},
		/**
		 * A weak {@link #MD2} digest is only moderately effective and has
		 * slightly greater handling overhead than WEAK and a longer digest
		 * length.
		 */
		MD2 {
			protected Checksum createChecksum() {
				// Each call obtains its own MessageDigest through getInstance, so separate
				// checksums do not share digest state. If the runtime lacks MD2, this throws a
				// RuntimeException when the checksum is created.
				return Digests.createChecksum(getMessageDigest(ALGORITHM_MD2));
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				// A new MessageDigest is created for every stream and is then used only by that
				// stream.
				return Digests.createOutputStream(result, getMessageDigest(ALGORITHM_MD2), alphabet);
			}
		},
		/**
		 * A weak {@link #MD5} digest is only moderately effective and has
		 * slightly greater handling overhead.  The digest length is 128 bits.
		 */
		MD5 {
			protected Checksum createChecksum() {
				return Digests.createChecksum(getMessageDigest(ALGORITHM_MD5));
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return Digests.createOutputStream(result, getMessageDigest(ALGORITHM_MD5), alphabet);
			}
		},
		/**
		 * A medium strength checksum, delegating to {@link #CRC64}.  The
		 * digest length is 64 bits.  The overhead of storing 64 bits is
		 * comparable to WEAK strength checksum method on a 64-bit processor.
		 */
		MEDIUM {
			protected Checksum createChecksum() {
				// MEDIUM delegates to CRC64, so the two constants produce the same 64-bit value.
				return CRC64.createChecksum();
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return CRC64.createOutputStream(result, alphabet);
			}
		},
		/**
		 * A SHA-1 digest has a digest of 160 bits at a relatively low
		 * computational cost suitable for data caching applications.  It can
		 * be used for the non-security application of "self-checksumming"
		 * (e.g. data validation).
		 */
		SHA1 {
			protected Checksum createChecksum() {
				// The name is "SHA-1" with a hyphen; getMessageDigest turns a wrong name into a
				// RuntimeException.
				return Digests.createChecksum(getMessageDigest(ALGORITHM_SHA1));
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return Digests.createOutputStream(result, getMessageDigest(ALGORITHM_SHA1), alphabet);
			}
		},
		/**
		 * A strong SHA-2/256 digest has a cryptographically secure digest of
		 * 256 bits.  Due to the cryptographic strength of the digest algorithm,
		 * it is <i>extremely</i> unlikely to produce digest collisions caused by
		 * input bit patterns.  This strength comes at a higher cost as digest
		 * length is fairly large (several times that of a digest produced by
		 * CRC-64) and the computation is more complex.
		 */
		SHA256 {
			protected Checksum createChecksum() {
				return Digests.createChecksum(getMessageDigest(ALGORITHM_SHA256));
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return Digests.createOutputStream(result, getMessageDigest(ALGORITHM_SHA256), alphabet);
			}
		},
		/**
		 * A strong SHA-2/512 digest has a cryptographically secure digest of
		 * 512 bits.  Due to the cryptographic strength of the digest algorithm,
		 * it is <i>extremely</i> unlikely to produce digest collisions caused by
		 * input bit patterns.  This strength comes at a much higher cost than
		 * STRONG as the digest length is larger and the computation more
		 * expensive.
		 * 
		 * The choice of this method is <b>strongly discouraged</b> unless a
		 * specific advantage can be realized from SHA-2/512 over STRONG at a
		 * significant cost in CPU consumption.
		 */
		SHA512 {
			protected Checksum createChecksum() {
				return Digests.createChecksum(getMessageDigest(ALGORITHM_SHA512));
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return Digests.createOutputStream(result, getMessageDigest(ALGORITHM_SHA512), alphabet);
			}
		},
		/**
		 * A strong SHA-2/256 digest, delegating to {@link #SHA256}.
		 */
		STRONG {
			protected Checksum createChecksum() {
				// STRONG delegates to SHA256; changing SHA256 changes STRONG as well.
				return SHA256.createChecksum();
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return SHA256.createOutputStream(result, alphabet);
			}
		},
		/**
		 * A trivial digest method: its checksum is that of {@link #HASH} and
		 * its output stream is created by
		 * {@link Digests#createTrivialOutputStream(ResettableWriter, Base64Alphabet)}.
		 */
		TRIVIAL {
			protected Checksum createChecksum() {
				// This goes through HASH and then CRC32, so TRIVIAL's checksum is a CRC-32 reached
				// by two hops.
				return HASH.createChecksum();
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				// Unlike the checksum above, the stream does not go through HASH: it is built
				// directly by createTrivialOutputStream.
				return createTrivialOutputStream(result, alphabet);
			}
		},
		/**
		 * A weak checksum, delegating to {@link #CRC32}.  The digest length is
		 * only 32 bits.
		 */
		WEAK {
			protected Checksum createChecksum() {
				// WEAK delegates to CRC32 for both the checksum and the stream.
				return CRC32.createChecksum();
			}
			protected <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
				return CRC32.createOutputStream(result, alphabet);
			}
		};
		/**
		 * Creates a new checksum instance brokering a subclass of
		 * {@link Checksum} that implements the digest method specified.
		 * @return A new checksum instance implementing the specified digest
		 * method.
		 */
		protected abstract Checksum createChecksum();

		/**
		 * Create an output stream implementing this digest method.
		 * <p>
		 * This output stream uses the {@link Base64Alphabet alphabet} specified to write the
		 * digest as a string to the writer.  No block padding is used.
		 * </p>
		 * @param result The writer to which the digest is written.
		 * @param alphabet The {@link Base64Alphabet alphabet} used to encode the digest.
		 * {@link Base64Alphabet#BASE64} is the alphabet most commonly used for encoding text.
		 * @return The new output stream.
		 */
		protected abstract <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet);
	}

	/**
	 * Default {@link Base64Alphabet alphabet} used in conjunction with {@link com.ibm.utilities.streams.base64 base64} streams.
	 * <p>
	 * Uses this alphabet as the default for {@link ResettableBase64OutputStream}
	 * instances.  This encoding produces Base64 checksums.
	 * </p>
	 * @see Base64Alphabet
	 */
	public static final Base64Alphabet DEFAULT_ALPHABET = Base64Alphabet.BASE64;

	/**
	 * Get a checksum implementing the method specified.
	 * @param method The digest method the checksum implements.
	 * @return A new checksum implementing the method.
	 */
	public static final Checksum createChecksum(METHOD method) {
		// This has no null assertion, unlike the three-argument createOutputStream. A null method
		// fails here with a NullPointerException.
		return method.createChecksum();
	}

	/**
	 * Create a simple checksum brokering the specified {@link MessageDigest}.
	 * <p>
	 * It should be noted that digest sizes vary by method.  Be cautious when
	 * using digests for persistent storage of IDs as they will require more
	 * space in binary form.  Digest sizes for common methods are provided:
	 * <table>
	 * <tr><th>Digest Method</th><th>Size in Bytes</th><th>Size in Base64</th></tr>
	 * <tr><td>MD2</td><td>16</td><td>22</td></tr>
	 * <tr><td>MD5</td><td>16</td><td>22</td></tr>
	 * <tr><td>SHA-1</td><td>20</td><td>27</td></tr>
	 * <tr><td>SHA-256</td><td>32</td><td>43</td></tr>
	 * <tr><td>SHA-512</td><td>64</td><td>86</td></tr>
	 * </table>
	 * </p>
	 * @param digest The message digest which is wrapped by the checksum.
	 * @return A checksum which uses the digest method of the message digest wrapped.
	 */
	public static final Checksum createChecksum(MessageDigest digest) {
		// The Base64 sizes in the table follow ceil(4n/3), unpadded. For example, the 20 bytes of SHA-1
		// give 27 characters, and the 64 bytes of SHA-512 give 86.
		return new ChecksumOnMessageDigest(digest);
	}

	/**
	 * Create a 32-bit CRC checksum.
	 * @return A 32-bit CRC checksum.
	 */
	public static final Checksum createCRC32() {
		// A new instance is returned per call, so callers may update it independently.
		return new CRC32();
	}

	/**
	 * Create a 32-bit CRC output stream that writes the resulting CRC checksum to a
	 * {@link LongReference}.
	 * @return A new checksum stream.
	 */
	public static final ResettableOutputStream<LongReference> createCRC32OutputStream() {
		// No Base64 encoding is applied here: the CRC value ends up in the LongReference the
		// stream is reset to.
		return createOutputStream(createCRC32());
	}

	/**
	 * Create a 32-bit CRC output stream that writes the resulting CRC checksum as a base-64 string
	 * to the specified writer using the default alphabet.
	 * @param <T> The type of output the writer is reset to.
	 * @param writer The writer to which the checksum will be sent.
	 * @see #DEFAULT_ALPHABET
	 * @return A 32-bit CRC stream with Base64 string output.
	 */
	public static final <T> ResettableOutputStream<T> createCRC32OutputStream(ResettableWriter<? super T> writer) {
		return createCRC32OutputStream(writer, DEFAULT_ALPHABET);
	}

	/**
	 * Create a 32-bit CRC output stream that writes the resulting CRC checksum as a base-64 string
	 * to the specified writer using the alphabet specified.
	 * @param <T> The type of output the writer is reset to.
	 * @param writer The writer to which the checksum will be sent.
	 * @param alphabet The alphabet used to encode the checksum when it is written to the output stream.
	 * @return A 32-bit CRC stream with Base64 string output.
	 */
	public static final <T> ResettableOutputStream<T> createCRC32OutputStream(ResettableWriter<? super T> writer, Base64Alphabet alphabet) {
		// These assertions run only when assertions are enabled; otherwise a null reaches the
		// stream constructors.
		assert(writer != null);
		assert(alphabet != null);
		// The streams are layered so the CRC stream hands its result to the Base64 encoder, which
		// writes text to the writer. The false argument is the one the class documentation
		// describes as "no block padding".
		return new ResettableCRC32OutputStream<>(
			new ResettableBase64OutputStream<>(writer, alphabet, false)
		);
	}

	/**
	 * Create a 64-bit CRC checksum.
	 * @return A 64-bit CRC checksum.
	 */
	public static final Checksum createCRC64() {
		// A fresh CRC64 is returned per call, so no accumulated state carries over between
		// callers.
		return new CRC64();
	}

	/**
	 * Create a 64-bit CRC output stream that writes the resulting CRC checksum to a
	 * {@link LongReference}.
	 * @return A new checksum stream.
	 */
	public static final ResettableOutputStream<LongReference> createCRC64OutputStream() {
		// As with CRC-32, the result goes to a LongReference without any text encoding.
		return createOutputStream(createCRC64());
	}

	/**
	 * Create a hash output stream that writes its result as a base64 string
	 * using the default alphabet.
	 * @param result The writer to which the hash code is written.
	 * @return The new output stream.
	 */
	public static final <T> ResettableOutputStream<T> createHashOutputStream(ResettableWriter<? super T> result) {
		return createHashOutputStream(result, DEFAULT_ALPHABET);
	}

	/**
	 * Create a hash output stream that writes its result as a base64 string
	 * using the alphabet specified.
	 * @param result The writer to which the hash code is written.
	 * @param alphabet The alphabet used to encode the hash code.
	 * @return The new output stream.
	 */
	public static final <T> ResettableOutputStream<T> createHashOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
		assert(result != null);
		assert(alphabet != null);
		// The layering is the same as for CRC-32: the hash stream feeds the Base64 encoder, which
		// writes to the result writer.
		return new ResettableHashOutputStream<>(
			new ResettableBase64OutputStream<>(result, alphabet, false)
		);
	}

	/**
	 * Create an output stream for a checksum which writes the checksum value to a {@link LongReference}.
	 * <p>This output stream does not use a {@link ResettableBase64OutputStream} to write the
	 * checksum digest as a string.</p>
	 * @param checksum The checksum that is used to compute the digest over the data written to the
	 * output stream.
	 * @return The new output stream.
	 */
	public static final ResettableOutputStream<LongReference> createOutputStream(Checksum checksum) {
		// This is the only factory here whose result is not text; the checksum value is delivered
		// as a long.
		return new ResettableChecksumOutputStreamOnLongReference(checksum);
	}

	/**
	 * Create an output stream for a checksum which writes the checksum value to a writer.
	 * <p>
	 * This output stream uses {@link #DEFAULT_ALPHABET} to write the checksum
	 * digest as a string to the writer.
	 * </p>
	 * @param result The writer to which the checksum is written.
	 * @param checksum The checksum that is used to compute the digest over the data written to the
	 * output stream.
	 * @return The new output stream.
	 */
	public static final <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Checksum checksum) {
		return createOutputStream(result, checksum, DEFAULT_ALPHABET);
	}

	/**
	 * Create an output stream for a checksum which writes the checksum value to a writer.
	 * <p>
	 * This output stream uses the {@link Base64Alphabet alphabet} specified to write the
	 * checksum digest as a string to the writer.  No block padding is used.
	 * </p>
	 * @param result The writer to which the checksum is written.
	 * @param checksum The checksum that is used to compute the digest over the data written to the
	 * output stream.
	 * @param alphabet The {@link Base64Alphabet alphabet} used by the {@link ResettableBase64OutputStream}
	 * contained in the resulting {@link ResettableChecksumOutputStream}.
	 * @return The new output stream.
	 */
	public static final <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, Checksum checksum, Base64Alphabet alphabet) {
		assert(result != null);
		assert(checksum != null);
		assert(alphabet != null);
		// The caller's checksum instance is handed directly to the new stream, and its result is
		// encoded by the Base64 layer.
		return new ResettableChecksumOutputStream<>(
			checksum,
			new ResettableBase64OutputStream<>(result, alphabet, false)
		);
	}

	/**
	 * Create an output stream for a message digest which writes the digest to a writer.
	 * <p>
	 * This output stream uses {@link #DEFAULT_ALPHABET} to write the
	 * digest as a string to the writer.
	 * </p>
	 * @param result The writer to which the digest is written.
	 * @param digest The message digest that is used to compute the digest over the data written to the
	 * output stream.
	 * @return The new output stream.
	 */
	public static final <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, MessageDigest digest) {
		// The alphabet is not checked here because the default is supplied; the three-argument
		// overload asserts all arguments again.
		assert(result != null);
		assert(digest != null);
		return createOutputStream(result, digest, DEFAULT_ALPHABET);
	}

	/**
	 * Create an output stream for a message digest which writes the digest to a writer.
	 * <p>
	 * This output stream uses the {@link Base64Alphabet alphabet} specified to
	 * write the digest as a string to the writer.  No block padding is used.
	 * </p>
	 * @see ResettableOutputStream
	 * @see ResettableDigestOutputStream
	 * @param result The writer to which the digest is written.
	 * @param digest The message digest that is used to compute the digest over the data written to the
	 * output stream.
	 * @param alphabet The {@link Base64Alphabet alphabet} used by the {@link ResettableBase64OutputStream}
	 * contained in the resulting {@link ResettableDigestOutputStream}.
	 * @return The new output stream.
	 */
	public static final <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, MessageDigest digest, Base64Alphabet alphabet) {
		assert(result != null);
		assert(digest != null);
		assert(alphabet != null);
		// Bytes written to the returned stream only update the digest. The digest bytes reach the
		// Base64 layer when the stream is closed.
		return new ResettableDigestOutputStream<>(
			digest,
			new ResettableBase64OutputStream<>(result, alphabet, false)
		);
	}

	/**
	 * Create an output stream for a digest method which writes the digest to a writer.
	 * <p>
	 * This output stream uses {@link #DEFAULT_ALPHABET} to write the digest as a
	 * string to the writer.
	 * </p>
	 * @param result The writer to which the digest is written.
	 * @param method The digest method used to compute the digest over the data written to the
	 * output stream.
	 * @return The new output stream.
	 */
	public static final <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, METHOD method) {
		return createOutputStream(result, method, DEFAULT_ALPHABET);
	}

	/**
	 * Create an output stream for a digest method which writes the digest to a writer.
	 * <p>
	 * This output stream uses the {@link Base64Alphabet alphabet} specified to
	 * write the digest as a string to the writer.  No block padding is used.
	 * </p>
	 * @param result The writer to which the digest is written.
	 * @param method The digest method used to compute the digest over the data written to the
	 * output stream.
	 * @param alphabet The {@link Base64Alphabet alphabet} used to encode the digest.
	 * @return The new output stream.
	 */
	public static final <T> ResettableOutputStream<T> createOutputStream(ResettableWriter<? super T> result, METHOD method, Base64Alphabet alphabet) {
		assert(result != null);
		assert(method != null);
		assert(alphabet != null);
		// This dispatches to the constant-specific body, so aliases such as STRONG or WEAK resolve
		// to their target method here.
		return method.createOutputStream(result, alphabet);
	}

	/**
	 * Create a trivial output stream that writes its result as a base64 string
	 * using the default alphabet.
	 * @param result The writer to which the result is written.
	 * @return The output stream which produces a trivial hash code chunk.
	 */
	public static final <T> ResettableOutputStream<T> createTrivialOutputStream(ResettableWriter<? super T> result) {
		return createTrivialOutputStream(result, DEFAULT_ALPHABET);
	}

	/**
	 * Create a trivial output stream that writes its result as a base64 string
	 * using the alphabet specified.
	 * @param result The writer to which the result is written.
	 * @param alphabet The alphabet used to encode the result.
	 * @return The output stream which produces a trivial hash code chunk.
	 */
	public static final <T> ResettableOutputStream<T> createTrivialOutputStream(ResettableWriter<? super T> result, Base64Alphabet alphabet) {
		assert(result != null);
		assert(alphabet != null);
		// The layering is the same as the other factories: the trivial stream feeds the Base64
		// encoder, which writes to the result writer.
		return new ResettableTrivialOutputStream<>(
			new ResettableBase64OutputStream<>(result, alphabet, false)
		);
	}

	/**
	 * Get a message digest by algorithm name.
	 * @param algorithm The name of the digest method.
	 * @return A message digest of the name specified.
	 * @throws RuntimeException if the algorithm is not available.
	 */
	private static final MessageDigest getMessageDigest(String algorithm) {
		try {
			// getInstance returns a new MessageDigest each time, which keeps streams and checksums
			// from sharing digest state.
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// The checked exception is wrapped so that the enum methods need no throws clause. A
			// missing algorithm therefore surfaces when a checksum or stream is created, not when
			// the enum is loaded.
			throw new RuntimeException(e);
		}
	}
}
