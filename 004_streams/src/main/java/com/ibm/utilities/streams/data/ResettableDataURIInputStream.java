package com.ibm.utilities.streams.data;

import com.ibm.utilities.streams.LeafReader;
import com.ibm.utilities.streams.LeafWriter;
import com.ibm.utilities.streams.ResettableInputStream;
import com.ibm.utilities.streams.ResettableReader;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.base64.ResettableBase64InputStream;
import com.ibm.utilities.streams.url.ResettableUrlUTF8DecodeWriter;
import com.ibm.utilities.streams.util.NullInputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.ContentType;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.ParseException;

/**
 * An input stream that is resettable and is capable of handling input defined as
 * a Data URI.
 * 
 * {@code
 *   ResettableDataURIInputStream instance = new ResettableDataURIInputStream ( ... );
 *   
 *   instance.reset( ... ); // define the source
 *   
 *   // ... can now read from the instance ...
 * }
 */
public class ResettableDataURIInputStream<T> extends ResettableInputStream<T> implements Channel {

    /** Name of the class; used for logging purposes. */
    private static final String LOG_CLASS = ResettableDataURIInputStream.class.getName();

    /** Logging level for this class (used only for debugging purposes). */
    private static final Level LOG_LEVEL = Level.FINER;

    /** Standard logger. */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /** The string representation of the 'base64' keyword. */
    private static final String BASE64 = "base64";

    /** The source object from which the data URI will be decoded. */
    private final ResettableReader<? super T> delegate;

    /** A flag the allows quick checking to see if logging is enabled. */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /** The prefix that must appear at the beginning of the data URI. */
    private static final String PREFIX = "data:";

    /** The buffer into which the decoded header is written. */
    private final StringWriter buffer = new StringWriter();

    /** A flag used to indicate whether or not the channel is open. */
    private boolean bIsOpen;

    /** The content type of the data described by the resource. */
    private ContentType contentType;

    /** Standard parameter delimiter. */
    private static final char PARAM_SEP = ';';

    /** The default content type to use if a valid one cannot be found. */
    private static final String DEFAULT_CONTENT_TYPE = "text/plain;charset=US-ASCII";

    /** The delimiter characters used when tokenizing the header parameters. */
    private static final String SPECIALS = "()<>@,;:\\\"\t []/?=";

    /** Standard value seperator. */
    private static final char VALUE_SEP = '=';

    /** A flag used to indicate whether or not base64 decoding should be used. */
    private boolean base64;

    /** Used to URL decode the header. */
    private final ResettableWriter<Writer> urlDecodeWriter;

    /** The input stream used to process input. */
    private InputStream inputStream;

    /** The base64 input stream to use. */
    private ResettableInputStream<Reader> base64InputStream;

    /**
     * Null-safe test of whether a <code>String</code> is neither <code>null</code>
     * nor empty ("").
     * 
     * @param value The string to test.
     * @return True if the string is not null and not empty.
     */
    private static final boolean isStringNonEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Default constructor
     * 
     * @param delegate the source to take incoming data from
     */
    public ResettableDataURIInputStream(ResettableReader<? super T> delegate) {
        // This check runs only when assertions are enabled. Otherwise a null delegate fails later,
        // on the first reset.
        assert delegate != null;

        this.delegate = delegate;
        // A single URL decoder is created here and reused for every header.
        urlDecodeWriter = new ResettableUrlUTF8DecodeWriter<Writer>(new LeafWriter<>());
    }

    /**
     * Asserts that the input channel is open. If it is not then an
     * {@link EOFException} is thrown.
     * 
     * @throws IOException thrown if the channel is closed
     */
    private final void assertOpen() throws IOException {
        if (!bIsOpen) {
            // This is thrown both after close and before the first successful reset, since bIsOpen
            // starts false.
            throw new EOFException();
        }
    }

    /**
     * Returns the number of bytes that are available for consumption from the
     * internal input stream.
     * 
     * @return {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public int available() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "available()");
        }

        // Need to assert that the channel has not been closed
        assertOpen();

        // assertOpen guarantees inputStream is non-null here, because bIsOpen is true only after a
        // valid reset.
        int aResult = inputStream.available();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "available()", aResult);
        }

        return aResult;
    }

    /**
     * Closes the internal input stream and the underlying delegate.
     * 
     * This method can be called multiple times without error.
     * 
     * @throws IOException thrown on any I/O related error
     */
    @Override
    public void close() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "close()");
        }

        // The decoding stream is closed before the delegate it reads from.
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }

        // We only need to close the delegate once; it may be closed externally as
        // well.
        if (bIsOpen) {
            // The delegate is closed only while bIsOpen is true. An invalid reset has already
            // closed it, and close may be called repeatedly.
            delegate.close();
            bIsOpen = false;
        }

        // Clearing the state here makes getContentType return null after close.
        init();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "close()");
        }
    }

    /**
     * Creates (or reuses) the base64 decoding input stream and resets it onto the
     * delegate.
     * 
     * @return the input stream to use
     * @throws IOException thrown on any I/O related errors
     */
    private final InputStream createBase64InputStream() throws IOException {
        if (base64InputStream == null) {
            // The base64 stream is created on first use only and then reused across resets by
            // re-pointing it at the delegate.
            base64InputStream = new ResettableBase64InputStream<Reader>(new LeafReader());
        }

        // At this point the delegate sits just past the header's comma, so base64 decoding starts
        // at the first data character.
        base64InputStream.reset(delegate);
        return base64InputStream;
    }

    /**
     * Creates the input stream to be used for the current encoding.
     * 
     * @return the input stream to use
     * @throws IOException thrown on any I/O related errors
     * @throws UnsupportedOperationException thrown if the data is not base64
     *             encoded
     */
    private final InputStream createInputStream() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "createInputStream()");
        }

        InputStream aResult;

        if (base64) {
            aResult = createBase64InputStream();

            if (bIsLogging) {
                LOGGER.exiting(LOG_CLASS, "createInputStream()");
            }

            return aResult;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A method used to decode the data URI header.
     * 
     * @param aHeader the header to decode
     * @throws ParseException thrown if any error occurs while parsing the content
     *             type information
     */
    private final void decodeHeader(String aHeader) throws ParseException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "decodeHeader(aHeader)", new Object[]{aHeader});
        }

        // Need to separate the first portion (i.e., the MIME type) from the remainder
        // (i.e., the parameters).
        int aIndex = aHeader.indexOf(PARAM_SEP);

        // If no separator was found then we have only the MIME type. Otherwise, we
        // have to parse the parameters and build the parameter list.
        if (aIndex >= 0) {
            // Get the MIME type portion of the header and build the content type
            String aMIMEType = aHeader.substring(0, aIndex).trim();
            // An empty MIME type, as in ";base64", falls back to DEFAULT_CONTENT_TYPE. That
            // default already carries a charset parameter, which a later charset parameter in the
            // header replaces.
            contentType = new ContentType(isStringNonEmpty(aMIMEType) ? aMIMEType
                    : DEFAULT_CONTENT_TYPE);

            // The state indicates whether or not we're expecting a name or a value for a
            // given parameter.
            boolean bExpectingName = true;
            String aName = null;
            String aValue = null;

            // Only the text after the first ';' is tokenized. The MIME type has already been taken
            // from the part before it.
            HeaderTokenizer aTokenizer = new HeaderTokenizer(aHeader.substring(aIndex + 1), SPECIALS);
            HeaderTokenizer.Token aToken = aTokenizer.next();

            // Process all of the tokens in the stream
            while (aToken.getType() != HeaderTokenizer.Token.EOF) {
                if (bIsLogging) {
                    LOGGER.logp(LOG_LEVEL, LOG_CLASS, "decodeHeader(aHeader)",
                            "token type = [{0}], value = [{1}].", new Object[]{aToken.getType(),
                                    aToken.getValue()});
                }

                // HeaderTokenizer returns each character listed in SPECIALS as a token whose type
                // is that character. This is why the ';' and '=' cases can be matched directly
                // against PARAM_SEP and VALUE_SEP.
                switch (aToken.getType()) {
                    case HeaderTokenizer.Token.ATOM:
                    case HeaderTokenizer.Token.QUOTEDSTRING:
                        if (bExpectingName) {
                            aName = aToken.getValue();
                        } else {
                            aValue = aToken.getValue();
                        }
                        break;

                    // We hit the separator character. We need to assign the parameter to the
                    // content type being built.
                    case PARAM_SEP:
                        // If no value is set then we either picked up a flag or a value which has
                        // already been dealt with. We handle flags here.
                        if (aValue == null) {
                            // A name with no '=' is a flag, and only "base64" is recognised; any
                            // other flag is dropped. For "text/plain;charset=utf-8;base64", the
                            // ';' after "utf-8" stores charset=utf-8. The trailing "base64" is
                            // then caught after the loop.
                            if (BASE64.equals(aName)) {
                                base64 = true;
                            }
                        } else if (aName != null) {
                            contentType.setParameter(aName, aValue);
                        }

                        // New tokens will replace these values.
                        aValue = null;
                        aName = null;

                        // Expecting another parameter
                        bExpectingName = true;
                        break;

                    // Once we hit the value separator character then the next token will be
                    // assigned to the current parameter. We allow the subsequent value to be the
                    // empty string.
                    case VALUE_SEP:
                        bExpectingName = false;

                        // A parameter written as "name=" followed by ';' must still reach
                        // setParameter with an empty value. Leaving aValue null would make it look
                        // like a bare flag such as "base64".
                        aValue = "";
                        break;

                    // Skip any unrecognized tokens
                    default:
                        break;
                }

                // Get the next token
                aToken = aTokenizer.next();
            }

            // Deal with the last parameter (or flag) in the header.
            if (aName != null && aValue != null) {
                // The last parameter has no trailing ';', so it never reaches the PARAM_SEP case
                // and must be applied here. The same applies to a trailing base64 flag.
                contentType.setParameter(aName, aValue);
            } else if (BASE64.equals(aName)) {
                base64 = true;
            }
        } else {
            // Deal with only the MIME type
            String aMIMEType = aHeader.trim();
            contentType = new ContentType(isStringNonEmpty(aMIMEType) ? aMIMEType
                    : DEFAULT_CONTENT_TYPE);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "decodeHeader(aHeader)", contentType);
        }
    }

    /**
     * A method used to decode the data URI prefix and corresponding meta data.
     * 
     * @throws IOException thrown on any I/O related errors
     * @throws ParseException thrown if any error occurs while parsing the content
     *             type information
     */
    private final void decodePrefix() throws IOException, ParseException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "decodePrefix()");
        }

        // We only care to deal with this if a prefix is found. If found then some
        // additional processing will be handled.
        if (matches(PREFIX)) {
            // Read in the complete header (up to the first comma).
            String aHeader = readHeader();

            // If a header was found then we need to process it as well.
            if (isStringNonEmpty(aHeader)) {
                decodeHeader(aHeader);

                // Can now create the internal stream that will be used.
                if (contentType != null) {
                    // When the header lacks the base64 flag, createInputStream throws
                    // UnsupportedOperationException, which reset does not catch or wrap.
                    inputStream = createInputStream();
                } else {
                    inputStream = NullInputStream.SINGLETON;
                }
            } else {
                if (bIsLogging) {
                    LOGGER.logp(LOG_LEVEL, LOG_CLASS, "decodePrefix()",
                            "Unable to decode the multipart header.");
                }

                inputStream = NullInputStream.SINGLETON;
            }
        } else {
            if (bIsLogging) {
                LOGGER.logp(LOG_LEVEL, LOG_CLASS, "decodePrefix()",
                        "Stream does not start with the data URI prefix.");
            }

            inputStream = NullInputStream.SINGLETON;
        }
    }

    /**
     * Returns the content type associated with the data URI.
     * 
     * @return the content type associated with the data URI
     */
    public ContentType getContentType() {
        // This is null before a successful reset and after close.
        return contentType;
    }

    /**
     * A method used to initialize the internal attributes.
     */
    private final void init() {
        contentType = null;

        // The base64 flag is set only by decodeHeader, so it must start false for each new source.
        base64 = false;

        inputStream = null;
    }

    /**
     * Tests whether or not the input stream is open.
     * 
     * @return {@inheritDoc}
     */
    @Override
    public boolean isOpen() {
        return bIsOpen;
    }

    /**
     * This test checks all of the required data structures to make sure that they
     * have an assigned value. If they don't then we treat it as if the channel
     * contains invalid content.
     * 
     * @return <code>true</code> if the associated input stream is considered to be
     *         in a valid state
     */
    private final boolean isValid() {
        return contentType != null && inputStream != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mark(int readlimit) {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "mark(readlimit)", new Object[]{readlimit});
        }

        // Unlike read, mark and reset do not call assertOpen. On a closed or never-reset stream
        // they do nothing, and markSupported reports false.
        if (inputStream != null) {
            inputStream.mark(readlimit);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "mark(readlimit)");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean markSupported() {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "markSupported()");
        }

        boolean aResult = inputStream != null ? inputStream.markSupported() : false;

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "markSupported()", aResult);
        }

        return aResult;
    }

    /**
     * Reads ahead in the input 'stream' to see if the next characters match the
     * specified sequence.
     * <p>
     * Note that this method <b>does not</b> reset the input to a previous state;
     * the characters read are consumed.
     * 
     * @param aWhat the string to look for in the input 'stream'
     * @return <code>true</code> if a match is found
     * @throws IOException thrown on any I/O related errors
     */
    private final boolean matches(String aWhat) throws IOException {
        int aSize = aWhat.length();

        for (int aIndex = 0; aIndex < aSize; ++aIndex) {
            // The characters are consumed even on a mismatch, so the delegate is left part way
            // through the prefix. End of input gives -1, which never equals a char, so a short
            // input yields false rather than an exception.
            if (delegate.read() != aWhat.charAt(aIndex)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the next available byte of data from the stream.
     * 
     * @return {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "read()");
        }

        assertOpen();

        int aResult = inputStream.read();

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "read()", aResult);
        }

        return aResult;
    }

    /**
     * Reads up to <code>len</code> bytes of data from the internal input stream.
     * 
     * @param b the array to read data into
     * @param off the offset into the specified array to start writing data to
     * @param len the maximum number of bytes of data to write into the specified
     *            array
     * @return {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "read(b, off, len)", new Object[]{off, len});
        }

        // Need to assert that the channel has not been closed
        assertOpen();

        int aResult = inputStream.read(b, off, len);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "read(b, off, len)", aResult);
        }

        return aResult;
    }

    /**
     * A method used to read the URL decoded data URI header (everything up to the
     * first comma) from the input.
     * 
     * @return the header that has been read in or <code>null</code>
     * @throws IOException thrown on any I/O related error
     */
    private final String readHeader() throws IOException {
        // Reset the string so it can be used to read in the header information
        buffer.getBuffer().setLength(0);

        // The same StringWriter and decode writer are reused for every header. The buffer is
        // emptied first so text from an earlier URI is not carried over.
        urlDecodeWriter.reset(buffer);

        // Read in the header using the URL decode writer
        for (int b = delegate.read(); b != -1; b = delegate.read()) {
            // The comma is tested on the raw delegate character before URL decoding. An encoded
            // "%2C" therefore does not end the header.
            if (b == ',') {
                // The decode writer is closed before the buffer is read, so the header string is
                // taken only after all input has been passed to the writer.
                urlDecodeWriter.close();
                return buffer.toString();
            }

            urlDecodeWriter.write(b);
        }

        // Input that ends without a comma yields null. decodePrefix then treats this the same as a
        // missing header.
        return null;
    }

    /**
     * Resets the internal input stream to its last mark, if there is one.
     * 
     * @throws IOException {@inheritDoc}
     */
    @Override
    public void reset() throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset()");
        }

        if (inputStream != null) {
            inputStream.reset();
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset()");
        }
    }

    /**
     * A method to reset the input without needing to create a new object. This
     * allows objects to be reused.
     * 
     * If the data URI prefix and header cannot be decoded then the delegate is
     * closed and this stream remains closed.
     * 
     * The typical use case is as follows:
     * 
     * <pre>
     * {@code
     *   ResettableDataURIInputStream<?> aDataURIInputStream = ... // create an instance
     * 
     *   while ( ... ) {
     *       aDataURIInputStream.reset( ... );
     * 
     *       // ... perform any processing required on the input ...
     *   }
     * } // end of code block
     * </pre>
     * 
     * @param in the source from which the data URI will be read
     * @throws IOException thrown on any I/O related errors or if the header cannot
     *             be parsed
     */
    @Override
    public void reset(T in) throws IOException {
        // Obtain the logging level once
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(in)", new Object[]{in});
        }

        try {
            // The state is cleared before reading the new source so that a content type, base64
            // flag or open state from the previous URI cannot leak into this one.
            init();
            bIsOpen = false;

            delegate.reset(in);

            // Decode the prefix and meta data.
            decodePrefix();

            // An input that fails the prefix or header check leaves no content type. The delegate
            // is closed and bIsOpen stays false, so later reads throw EOFException.
            if (!isValid()) {
                delegate.close();
                bIsOpen = false;

                init();
            } else {
                assert inputStream != null;

                // bIsOpen is set only when isValid holds, so inputStream is non-null whenever
                // bIsOpen is true.
                bIsOpen = true;
            }

        } catch (ParseException e) {
            // A malformed content type surfaces as an IOException that wraps the ParseException.
            // bIsOpen stays false.
            throw new IOException(e);
        }

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(in)", bIsOpen);
        }
    }

    /**
     * Skips over bytes of data in the internal input stream.
     * 
     * @param n the number of bytes to skip
     * @return {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    @Override
    public long skip(long n) throws IOException {
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "skip(n)", new Object[]{n});
        }

        // Need to assert that the channel has not been closed
        assertOpen();

        long aResult = inputStream.skip(n);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "skip(n)", aResult);
        }

        return aResult;
    }

}
