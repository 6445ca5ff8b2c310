/*
 * Turns URL-encoded characters into bytes and writes them to the delegate output stream. A '+'
 * becomes a space byte, and a '%' with the two characters after it becomes one byte from
 * UrlCharsetEncoder.decode. Any other character is cast to a byte. The array and string writes
 * decode into a reused buffer and pass it on in one delegate write, while write(int) passes each
 * byte at once. The escape flag and padding carry an escape sequence that is cut off at the end of
 * one write into the next, and reset clears that flag.
 */
package com.ibm.utilities.streams.url;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.charset.encoder.UrlCharsetEncoder;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link Writer} that decodes a CharSequence of URL-encoded text. <br/>
 * The {@link ResettableUrlDecodeWriter} overrides {@link #close()},
 * {@link #flush()}, {@link #reset(Object)}, {@link #write(int)},
 * {@link #write(char[], int, int)}, and {@link #write(String, int, int)} to
 * decode the input first before encoding the series of {@code bytes} that are
 * output to the underlying {@link ResettableOutputStream}.
 */
public class ResettableUrlDecodeWriter<T> extends ResettableWriter<T> {

	private static final String LOG_CLASS = ResettableUrlDecodeWriter.class
			.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
	private final ResettableOutputStream<? super T> delegate;
	/**
	 * Read at construction and again on each reset, so a change to the logger level is only picked
	 * up after reset.
	 */
	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
	/**
	 * Scratch space shared by the array and string writes; assertBuffer only replaces it with a
	 * larger array, so it never shrinks.
	 */
	private byte[] buffer;

	private static final char PLUS = '+';

	private static final byte SPACE = ' ';

	/**
	 * First character after '%' while an escape is pending; zero means no character after the '%'
	 * has arrived yet.
	 */
	private char padding;

	private static final char ESCAPE = '%';

	/**
	 * True from a '%' until its byte has been decoded, which may be several calls later.
	 */
	private boolean escape;

	private static final byte decode(char padding, char data) {
		return UrlCharsetEncoder.decode(padding, data);
	}

	/**
	 * Create the URL decoder
	 */
	public ResettableUrlDecodeWriter(final ResettableOutputStream<? super T> delegate) {
		super();
		assert delegate != null;
		this.delegate = delegate;
	}

	/**
	 * Each input character yields at most one output byte, so len bytes are enough for one write
	 * call.
	 */
	private final void assertBuffer(final int len) {
		if (buffer == null || buffer.length < len) {
			buffer = new byte[len];
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void close() throws IOException {
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "close()");
		}
		delegate.close();
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "close()");
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void flush() throws IOException {
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "flush()");
		}
		delegate.flush();
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "flush()");
		}
	}

	/**
	 * A write that produced no bytes, such as one holding only a '%', makes no delegate call.
	 */
	private final void flush(final int len) throws IOException {
		if (len > 0) {
			delegate.write(buffer, 0, len);
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void reset(final T channel) throws IOException {
		bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] { channel });
		}
		// The channel goes to the delegate first; the pending escape is then dropped so that the
		// next write starts outside any sequence.
		delegate.reset(channel);
		// Reset the escape flag so we decode properly
		escape = false;
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "reset(out)");
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void write(final char[] cbuf, final int off, final int len)
			throws IOException {
		assert cbuf != null;
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[] {
					off, len });
		}
		assertBuffer(len);
		int bufOff = 0;
		final int max = off + len;
		int index = off;
		// Finishes an escape left open by the last call. For example, write("a%4") then
		// write("1b"): the first call emits 'a' and keeps padding '4', this loop decodes '4' with
		// '1', and the main loop then emits 'b'.
		if (escape) {
			while (escape && index < max) {
				if (padding != 0) {
					buffer[bufOff++] = decode(padding, cbuf[index++]);
					escape = false;
				} else {
					padding = cbuf[index++];
				}
			}
		}
		for (; index < max;) {
			final char c = cbuf[index++];
			switch (c) {
			case ESCAPE:
				// With both characters present the byte is decoded now; if the input ends after
				// one or none of them, escape stays set for the next call.
				if (index < max) {
					padding = cbuf[index++];
					if (index < max) {
						buffer[bufOff++] = decode(padding, cbuf[index++]);
					} else {
						escape = true;
					}
				} else {
					// no hex digit of this escape seen yet
					padding = 0;
					escape = true;
				}
				break;
			case PLUS:
				buffer[bufOff++] = SPACE;
				break;
			default:
				buffer[bufOff++] = (byte) c;
			}
		}
		flush(bufOff);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void write(int c) throws IOException {
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(c)", new Object[] { c });
		}
		// Single characters go through the same states one step per call: after '%', the next call
		// stores padding and the one after decodes and writes the byte.
		if (escape) {
			if (padding != 0) {
				delegate.write(decode(padding, (char) c));
				escape = false;
			} else {
				padding = (char) c;
			}
		} else {
			switch (c) {
			case ESCAPE:
				// no hex digit of this escape seen yet
				padding = 0;
				escape = true;
				break;
			case PLUS:
				delegate.write(SPACE);
				break;
			default:
				delegate.write(c);
			}
		}
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(c)");
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void write(String str, int off, int len) throws IOException {
		assert str != null;
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(str, off, len)", new Object[] {
					off, len });
		}
		// Same decoding as the char array write, reading with charAt.
		assertBuffer(len);
		int bufOff = 0;
		final int max = off + len;
		int index = off;
		if (escape) {
			while (escape && index < max) {
				if (padding != 0) {
					buffer[bufOff++] = decode(padding, str.charAt(index++));
					escape = false;
				} else {
					padding = str.charAt(index++);
				}
			}
		}
		for (; index < max;) {
			final char c = str.charAt(index++);
			switch (c) {
			case ESCAPE:
				if (index < max) {
					padding = str.charAt(index++);
					if (index < max) {
						buffer[bufOff++] = decode(padding, str.charAt(index++));
					} else {
						escape = true;
					}
				} else {
					// no hex digit of this escape seen yet
					padding = 0;
					escape = true;
				}
				break;
			case PLUS:
				buffer[bufOff++] = SPACE;
				break;
			default:
				buffer[bufOff++] = (byte) c;
			}
		}
		flush(bufOff);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(str, off, len)");
		}
	}

}
