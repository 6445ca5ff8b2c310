package com.ibm.utilities.streams.digest;

import com.ibm.utilities.collections.reference.Reference;
import com.ibm.utilities.streams.ResettableOutputStream;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a {@link ResettableOutputStream} type used to compute a simple digest of output
 * streamed, setting its result on a {@link Reference} only when it is closed.
 * <p>
 * Data written to this stream is only used to compute the digest.  When the stream is
 * closed, the value created from the digest by {@link #createValue(byte[])} is set on the
 * reference the stream was reset to.
 * </p>
 * @param <T> the type of object whose reference is updated when this stream is closed.
 */
public abstract class ResettableDigestOutputStreamOnReference<T> extends ResettableOutputStream<Reference<? super T>> {
	/** Name of logging class (used as logging topic) */
	private static final String LOG_CLASS = ResettableDigestOutputStreamOnReference.class.getName();

	/** Debug constant */
	private static final Level LOG_LEVEL = Level.FINER;

	/** <code>Logger</code> used for debug messages */
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	/** Caches results of <code>isLoggable()</code> method */
	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

	/** The digest maintained by this stream. */
	private final MessageDigest digest;

	/** A reference used as a result for this output stream */
	private Reference<? super T> reference;

	/**
	 * Message digest-based constructor
	 * @param digest The message digest used to compute the digest.
	 */
	protected ResettableDigestOutputStreamOnReference(MessageDigest digest) {
		// The digest is not null-checked here; a null digest fails on the first write or on close.
		super();

		this.digest = digest;
	}

	/**
	 * Algorithm name-based constructor
	 * @param algorithm The message digest algorithm used to compute the
	 * digest.  This value is passed to
	 * {@link MessageDigest#getInstance(String)}.
	 */
	protected ResettableDigestOutputStreamOnReference(String algorithm) throws NoSuchAlgorithmException {
		// NoSuchAlgorithmException from getInstance propagates to the caller unchanged.
		this(MessageDigest.getInstance(algorithm));
	}

	/**
	 * Closes the digest stream and sets the value created from its digest on the referenced {@link Reference}.
	 * <p>
	 * The reference is released afterwards.  A subsequent call to {@link #reset(Reference)}
	 * is required to compute another digest.
	 * </p>
	 * @see MessageDigest
	 */
	@Override
	public void close() throws IOException {
		// Each close must be preceded by a reset. After a close the reference is null, so a second
		// close without a reset fails with a NullPointerException when setting the value. Because
		// digest() also resets the MessageDigest, the next cycle starts empty.
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "close()");

		//digest stream and write results
		reference.set(createValue(digest.digest()));
		reference = null;//reset to release reference

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "close()");
	}

	/**
	 * Create the value which will be passed to the output reference when this stream is closed.
	 * @param digestBytes An array containing the output bytes calculated by the digest method.
	 * @return The value set on the reference.
	 */
	protected abstract T createValue(byte[] digestBytes);

	/**
	 * Get the algorithm name of the message digest being wrapped.
	 * @see MessageDigest#getAlgorithm()
	 * @return The name of the algorithm.
	 */
	public String getAlgorithm() {
		return digest.getAlgorithm();
	}

	/**
	 * Get the length of the digest computed by the message digest being wrapped.
	 * @see MessageDigest#getDigestLength()
	 * @return The length of the digest in bytes, or 0 if the provider does not support it.
	 */
	public int getDigestLength() {
		return digest.getDigestLength();
	}

	/**
	 * Get the {@link Provider} of the message digest being wrapped.
	 * @see MessageDigest#getProvider()
	 * @return The provider of the message digest.
	 */
	public Provider getProvider() {
		return digest.getProvider();
	}

	/**
	 * Resets the {@link #digest} of this stream and prepares the stream to write to the
	 * reference specified by the {@code reference} argument.
	 * @see #close()
	 * @param reference The reference that will be set with the resulting value when this stream is closed.
	 */
	@Override
	public void reset(Reference<? super T> reference) throws IOException {
		// The log level is re-read on every reset, so each reset-to-close cycle uses the current
		// setting.
		bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "reset(aReference)", reference);

		// Any previous reference that was not yet closed is dropped without its value being set.
		this.reference = reference;
		// This discards data written since the last close, so the value set on the new reference
		// covers only later writes.
		digest.reset();

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "reset(aReference)");
	}

	/**
	 * Write an array of bytes to the digest
	 * @param buf The input buffer to use as input to the digest.
	 * @param off The offset in the input buffer to begin reading data for the digest
	 * @param len The number of bytes to read for the digest
	 */
	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[] {buf, Integer.valueOf(off), Integer.valueOf(len)});

		// Input only updates the digest; nothing is stored until close.
		digest.update(buf, off, len);

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
	}

	/**
	 * Write a single byte to the digest.
	 * @param b The byte to add to the digest
	 */
	@Override
	public void write(int b) throws IOException {
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(b)");

		// Per the OutputStream contract only the low 8 bits are used; for example, 0x1FF updates
		// the digest with 0xFF.
		digest.update((byte)b);

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(b)");
	}
}
