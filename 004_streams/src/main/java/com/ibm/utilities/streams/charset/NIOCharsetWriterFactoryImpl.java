package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton implementation that simply creates new {@link NIOCharsetWriter}
 * every time it is called.
 */
public class NIOCharsetWriterFactoryImpl implements CharsetWriterFactory {

    /**
     * The name of this class.
     */
    private static final String LOG_CLASS = NIOCharsetWriterFactoryImpl.class.getName();

    /**
     * The {@link Level} at which this class will report its log messages.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The {@link Logger} to which this class will send its log messages.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * The singleton of this class.
     */
    public static final CharsetWriterFactory SINGLETON = new NIOCharsetWriterFactoryImpl();

    /**
     * Create and return a {@link NIOCharsetWriter} to the given delegate stream
     * using the given character set. The <code>aBufferSize</code> sets the
     * initial buffer size.
     * 
     * @param aDelegate
     *            {@link ResettableOutputStream}
     * @param aCharacterSet
     *            {@link java.nio.charset.Charset}
     * @param aBufferSize
     *            int The size of the implied buffer.
     * @return Return a new {@link NIOCharsetWriter} writing to the
     *         given delegate stream.
     */
    @Override
    public <T> ResettableWriter<T> createCharsetWriter(ResettableOutputStream<T> aDelegate, Charset aCharacterSet,
            int aBufferSize) {

        // Sampled on each call so the factory singleton follows changes to the logger level.
        final boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "createCharsetWriter(aOut, aSet, aBufferSize)", new Object[] { aCharacterSet, //$NON-NLS-1$
                    aBufferSize });
        }

        // A new writer for each call. The factory holds no state, so one SINGLETON can be shared.
        final NIOCharsetWriter<T> tmpResult = new NIOCharsetWriter<T>(aDelegate, aCharacterSet, aBufferSize);

        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "createCharsetWriter(aOut, aSet, aBufferSize)", tmpResult.getClass()); //$NON-NLS-1$
        }
        return tmpResult;
    }

}
