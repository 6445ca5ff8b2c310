package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.charset.decoder.CharsetDecoder;
import com.ibm.utilities.streams.charset.decoder.UTF8CharsetDecoderOptimized;
import com.ibm.utilities.streams.charset.decoder.UsAsciiCharsetDecoder;
import com.ibm.utilities.streams.charset.encoder.CharsetEncoder;
import com.ibm.utilities.streams.charset.encoder.NIOCharsetEncoder;
import com.ibm.utilities.streams.charset.encoder.UTF8CharsetEncoderStraightForward;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utilities for manipulating character sets.
 */
public class Charsets {

    /**
     * Default buffer size for all text character writers (1024)
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * The character set for the ISO-8859-1 encoding.
     */
    public static final Charset LATIN1 = getCharset("ISO-8859-1");

    /**
     * Static fields initialize in source order, so LATIN1 is built before LOGGER exists;
     * getCharset must not log.
     */
    private static final String LOG_CLASS = Charsets.class.getName();

    private static final Level LOG_LEVEL = Level.FINER;

    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * The character set for the US-ASCII encoding.
     */
    public static final Charset US_ASCII = getCharset("US-ASCII");

    /**
     * The character set for the UTF-16 encoding.
     */
    public static final Charset UTF16 = getCharset("UTF-16");

    /**
     * The character set for the UTF-8 encoding.
     */
    public static final Charset UTF8 = getCharset("UTF-8");

    /**
     * Create an output stream writing to the given writer using the given
     * character set. Byte order marks written to the stream select the
     * character set used to decode the following data.
     * 
     * @param <T>
     *            A type of the resettable element into which this resettable
     *            writer writes data.
     * @param aDelegate
     *            The {@link com.ibm.utilities.streams.ResettableWriter}
     *            This writer will be reset and enclosed, requires not
     *            <code>null</code>
     * @param aCharset
     *            The {@link java.nio.charset.Charset} Which will be used
     *            by default to decode the bytes
     * 
     * @return A new {@link com.ibm.utilities.streams.ResettableOutputStream}
     *         delegating to the given writer.
     */
    public static final <T> ResettableOutputStream<T> createByteOrderMarkCharsetOutputStream(
            ResettableWriter<? super T> aDelegate, Charset aCharset) {
        // tmpStream is both the byte destination and the handler. A byte order mark found by the
        // outer stream changes the charset tmpStream uses for the bytes that follow.
        final ResettableCharsetHandlerOutputStream<T> tmpStream = new ResettableCharsetHandlerOutputStream<T>(
                aDelegate, aCharset);
        // The outer stream looks for a byte order mark at the head of the data and reports its
        // charset to tmpStream.
        return new ResettableByteOrderMarkOutputStream<>(tmpStream, tmpStream);
    }

    /**
     * Create a resettable writer writing to the given stream by encoding
     * the given data using the given character set. The resettable writer will
     * automatically write the byte order mark for the given character set
     * before any other data is written to the enclosed resettable output stream.
     * 
     * @param <T>
     *            A type of the resettable element into which this resettable
     *            writer writes data.
     * @param aDelegate
     *            The {@link ResettableOutputStream}
     *            This stream will be reset and enclosed, requires not
     *            <code>null</code>
     * @param aCharset
     *            The {@link java.nio.charset.Charset} Which will be used
     *            to write the bytes, requires not <code>null</code>
     * 
     * @return A new {@link ResettableWriter}
     *         from this character set delegating to the given stream.
     */
    public static final <T> ResettableWriter<T> createByteOrderMarkCharsetWriter(
            ResettableOutputStream<? super T> aDelegate, Charset aCharset) {
        assert aDelegate != null;
        assert aCharset != null;
        // Uses DEFAULT_BUFFER_SIZE, so each writer made here buffers 1024 characters.
        return createByteOrderMarkCharsetWriter(aDelegate, aCharset, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Create a resettable writer writing to the given stream by encoding
     * the given data using the given character set. The resettable writer will
     * automatically write the byte order mark for the given character set
     * before any other data is written to the enclosed resettable output stream.
     * 
     * @param <T>
     *            The type of the resettable into which this writer writes
     *            characters.
     * @param aDelegate
     *            The {@link ResettableOutputStream} .
     *            This stream will be reset and enclosed, requires not
     *            <code>null</code>
     * @param aCharset
     *            The {@link java.nio.charset.Charset} Which will be used
     *            to write the bytes, requires not <code>null</code>
     * @param aBufferSize
     *            int, the buffer size to use, requires aBufferSize > 0.
     * 
     * @return A new {@link ResettableWriter}
     *         from this character set delegating to the given stream.
     */
    public static final <T> ResettableWriter<T> createByteOrderMarkCharsetWriter(
            ResettableOutputStream<? super T> aDelegate, Charset aCharset, int aBufferSize) {
        assert aDelegate != null;
        assert aCharset != null;
        assert aBufferSize > 0;
        return new ResettableByteOrderMarkWriter<>(aDelegate, aCharset, aBufferSize);
    }

    /**
     * Create a resettable output stream writing to the given writer by decoding
     * the given data using the given character set. The enclosed resettable
     * writer will be automatically reset and will be used to write the
     * character data decoded from the bytes.
     * 
     * @param <T>
     *            A type of the resettable element into which this resettable
     *            writer writes data.
     * @param aDelegate
     *            The {@link com.ibm.utilities.streams.ResettableWriter}
     *            This writer will be reset and enclosed, requires not
     *            <code>null</code>
     * @param aCharset
     *            The {@link java.nio.charset.Charset} Which will be used
     *            to decode the bytes, requires not <code>null</code>
     * 
     * @return A new {@link com.ibm.utilities.streams.ResettableOutputStream}
     *         from this character set delegating to the given writer.
     */
    public static final <T> ResettableOutputStream<T> createCharsetOutputStream(
            ResettableWriter<? super T> aDelegate, Charset aCharset) {
        assert aDelegate != null;
        assert aCharset != null;
        // Sampled once per call so that the entering and exiting entries stay paired even if the
        // level changes during the call.
        final boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "createCharsetOutputStream(aDelegate, aCharset)", //$NON-NLS-1$
                    new Object[] { aDelegate.getClass(), aCharset });
        }

        ResettableOutputStream<T> tmpResult;

        // Only UTF-8 and US-ASCII have a dedicated decoder. Any other charset, including null,
        // gives null and falls through to the general CharsetOutputStream.
        final CharsetDecoder tmpCharsetDecoder = getCharsetDecoder(aCharset);
        if (tmpCharsetDecoder != null) {
            tmpResult = new ResettableCharsetOutputStream<>(aDelegate, tmpCharsetDecoder);
        } else {
            tmpResult = new CharsetOutputStream<T>(aDelegate, aCharset, DEFAULT_BUFFER_SIZE);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "createCharsetOutputStream(aDelegate, aCharset)", tmpResult.getClass()); //$NON-NLS-1$

        }
        return tmpResult;
    }

    /**
     * Create a resettable output stream writing to the given writer by decoding
     * the given data using the given character set. The enclosed resettable
     * writer will be automatically reset and will be used to write the
     * character data decoded from the bytes. The given
     * <code>aCharsetName</code> must match a character set supported by this
     * JVM.
     * 
     * @param <T>
     *            A type of the resettable element into which this resettable
     *            writer writes data.
     * @param aDelegate
     *            The {@link com.ibm.utilities.streams.ResettableWriter}
     *            This writer will be reset and enclosed, requires not
     *            <code>null</code>
     * @param aCharsetName
     *            The {@link java.lang.String} Which must match a character set
     *            supported by this JVM.
     * 
     * @return A new {@link com.ibm.utilities.streams.ResettableOutputStream}
     *         from this character set delegating to the given writer.
     */
    public static final <T> ResettableOutputStream<T> createCharsetOutputStream(
            ResettableWriter<? super T> aDelegate, String aCharsetName) {
        // An unsupported or null name yields a null charset, which the overload's assertion
        // rejects when assertions are enabled.
        return createCharsetOutputStream(aDelegate, getCharset(aCharsetName));
    }

    /**
     * Create a writer writing to the given stream using the given
     * character set and buffer size.
     * 
     * @param aDelegate
     *            The {@link ResettableOutputStream}
     *            This stream will be reset and enclosed, requires not
     *            <code>null</code>
     * @param aCharset
     *            The {@link java.nio.charset.Charset} which will be used to
     *            write the characters, requires not <code>null</code>
     * @param aSize
     *            The buffer size (Positive integer > 0).
     * 
     * @return A new {@link BufferedWriterAdapter}
     *         object which buffers its data.
     */
    public static final <T> ResettableWriter<T> createCharsetWriter(
            ResettableOutputStream<? super T> aDelegate, Charset aCharset, int aSize) {
        assert aDelegate != null;
        assert aCharset != null;
        assert aSize > 0;
        final boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "createCharsetWriter(aDelegate, aCharset, aSize)", //$NON-NLS-1$
                    new Object[] { aDelegate.getClass(), aCharset, aSize });
        }

        BufferedWriterAdapter<T> tmpResult;
        // UTF8 and US_ASCII are charsets every Java platform must support, so these constants are
        // never null and the equals calls cannot throw.
        if (UTF8.equals(aCharset)) {
            tmpResult = new ResettableUTF8Writer<>(aDelegate, aSize);

        } else if (US_ASCII.equals(aCharset)) {
            tmpResult = new ResettableUSASCIIWriter<T>(aDelegate, aSize);

        } else {
            // Every charset other than UTF-8 and US-ASCII goes through the general writer.
            tmpResult = new ResettableCharsetWriter<T>(aDelegate, aCharset, aSize);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "createCharsetWriter(aDelegate, aCharset, aSize)", tmpResult.getClass()); //$NON-NLS-1$
        }
        return tmpResult;
    }

    /**
     * Returns the character set (or <code>null</code>) encapsulated by
     * <code>aCharsetName</code>.
     * 
     * @param aCharsetName
     *            The name of the character set.
     * 
     * @return The character set encapsulated by <code>aCharsetName</code> or
     *         <code>null</code> if the character set isn't supported becase
     *         <code>aCharsetName</code> was invalid, or no support by the JVM.
     */
    public static final Charset getCharset(String aCharsetName) {
        // The null check comes first because Charset.isSupported rejects a null name with an
        // exception instead of returning false.
        try {
            return aCharsetName != null && Charset.isSupported(aCharsetName) ? Charset.forName(aCharsetName) : null;
        } catch (IllegalCharsetNameException e) {
            return null;
        }
    }

    /**
     * Returns the character set decoder for the given characer set, or
     * <code>null</code> is there no optimised decoder for the given character
     * set.
     * 
     * @param aCharset
     *            The character set.
     * 
     * @return The character set decoder for the given characer set or
     *         <code>null</code> is there no optimised decoder for the given
     *         character set.
     */
    public static final CharsetDecoder getCharsetDecoder(Charset aCharset) {
        // Stays null unless the charset matches one of the two optimized decoders. A null charset
        // matches neither, because equals(null) is false.
        CharsetDecoder tmpResult = null;
        if (UTF8.equals(aCharset)) {
            // A new UTF-8 decoder is made for each call, while US-ASCII shares one SINGLETON
            // instance.
            tmpResult = new UTF8CharsetDecoderOptimized();
        } else if (US_ASCII.equals(aCharset)) {
            tmpResult = UsAsciiCharsetDecoder.SINGLETON;
        }
        return tmpResult;
    }

    /**
     * Returns the character set decoder for the given characer set name.
     * 
     * @param aCharsetName
     *            The name of the character set.
     * 
     * @return The character set decoder for the given characer set name, or
     *         <code>null</code> if there is no optimised decoder for it.
     */
    public static final CharsetDecoder getCharsetDecoder(String aCharsetName) {
        // An unsupported name becomes a null charset and so a null decoder.
        return getCharsetDecoder(getCharset(aCharsetName));
    }

    /**
     * Returns the character set encoder the given characer set, or
     * <code>null</code> if the character set is <code>null</code>
     * 
     * @param aCharset
     *            The character set.
     * 
     * @return The character set encoder for the given characer set or
     *         <code>null</code> if the character set is <code>null</code>
     */
    public static final CharsetEncoder getCharsetEncoder(Charset aCharset) {
        // Only a null charset leaves this null. Every non-null charset gets at least the NIO
        // encoder.
        CharsetEncoder tmpResult = null;
        if (UTF8.equals(aCharset)) {
            // UTF-8 is the only charset with its own encoder here. US-ASCII uses the NIO encoder.
            tmpResult = new UTF8CharsetEncoderStraightForward();
        } else if (aCharset != null) {
            tmpResult = new NIOCharsetEncoder(aCharset);
        }
        return tmpResult;
    }

    /**
     * Returns the character set encoder for the given characer set name.
     * 
     * @param aCharsetName
     *            The name of the character set.
     * 
     * @return The character set encoder for the given characer set name.
     */
    public static final CharsetEncoder getCharsetEncoder(String aCharsetName) {
        // An unsupported or null name gives a null charset and so a null encoder.
        return getCharsetEncoder(getCharset(aCharsetName));
    }

}
