package com.ibm.utilities.streams.digest;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableOutputStreamAdapter;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a trivial wrapper to a {@link ResettableOutputStream} type used to compute a
 * simple digest of output streamed, writing its output only when it is closed.
 * <p>
 * Data written to this stream is only used to compute the digest; it is not passed on.
 * The digest bytes are written to the delegate stream when this stream is closed.
 * </p>
 * @param <T> the type of object to which the delegate stream is reset.
 */
public class ResettableDigestOutputStream<T> extends ResettableOutputStreamAdapter<T> {
	/** Name of logging class (used as logging topic) */
	private static final String LOG_CLASS = ResettableDigestOutputStream.class.getName();

	/** Debug constant */
	private static final Level LOG_LEVEL = Level.FINER;

	/** <code>Logger</code> used for debug messages */
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	/** Caches results of <code>isLoggable()</code> method */
	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

	/** The digest maintained by this stream. */
	private final MessageDigest digest;

	/**
	 * Message digest-based constructor
	 * @param digest The message digest used to compute the digest.
	 * @param stream The output stream to which the digest is written.
	 */
	public ResettableDigestOutputStream(MessageDigest digest, ResettableOutputStream<? super T> stream) {
		// The digest is not null-checked here; a null digest fails on the first write or on close.
		super(stream);

		this.digest = digest;
	}

	/**
	 * Algorithm name-based constructor
	 * @param algorithm The message digest algorithm used to compute the
	 * digest.  This value is passed to
	 * {@link MessageDigest#getInstance(String)}.
	 * @param stream The output stream to which the digest is written.
	 */
	public ResettableDigestOutputStream(String algorithm, ResettableOutputStream<? super T> stream) throws NoSuchAlgorithmException {
		// NoSuchAlgorithmException from getInstance propagates to the caller unchanged.
		this(MessageDigest.getInstance(algorithm), stream);
	}

	/**
	 * Writes the digest currently computed to the delegate stream and closes this stream.
	 * @see #reset(Object)
	 */
	@Override
	public void close() throws IOException {
		// bIsLogging is refreshed only in reset, so a change of log level takes effect at the next
		// reset.
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "close()");

		ResettableOutputStream<? super T> stream = getDelegate();
		// MessageDigest.digest() finishes the computation and also resets the digest. The digest
		// bytes must be written before super.close, while the delegate is still open.
		stream.write(digest.digest());
		// Closing the delegate after the write is what flushes the encoded digest through to its
		// output.
		super.close();

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "close()");
	}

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
	 * Resets the stream to write to the output specified and resets the {@link #digest}.
	 * @see #close()
	 * @param out The output to which the delegate stream is reset.
	 */
	@Override
	public void reset(T out) throws IOException {
		// The log level is re-read on every reset, so each reset-to-close cycle uses the current
		// setting.
		bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] {out});

		// The delegate is redirected first. The digest reset then discards any bytes written since
		// the last close, so the next result covers only data written after this call.
		super.reset(out);
		digest.reset();

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "reset(out)");
	}

	/**
	 * Write an array of bytes to the digest stream
	 * @param buf The input buffer to use as input to the digest.  This input is used to compute the
	 * digest but dropped otherwise (not passed to its output stream).
	 * @param off The offset in the input buffer to begin reading data for the digest
	 * @param len The number of bytes to read for the digest
	 */
	@Override
	public void write(byte[] buf, int off, int len) throws IOException {
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[] {buf, Integer.valueOf(off), Integer.valueOf(len)});

		// The bytes are consumed only by the digest and never forwarded to the delegate.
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
