/*
 * Implements the writer factory by handing each request to Charsets.createCharsetWriter and
 * returning its writer unchanged, logging entry and exit at FINER. The shared SINGLETON instance
 * has no fields of its own, so one instance can serve every caller.
 */
package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CharsetWriterFactoryImpl implements CharsetWriterFactory {
    private static final String LOG_CLASS = CharsetWriterFactoryImpl.class.getCanonicalName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    public static final CharsetWriterFactory SINGLETON = new CharsetWriterFactoryImpl();

    @Override
    public <T> ResettableWriter<T> createCharsetWriter(final ResettableOutputStream<T> out, final Charset charset, final int bufferSize) {
        // The level is checked on each call, so a change to the logger's level takes effect on the
        // next call; the entry record carries only the charset and buffer size, not the stream.
        final boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "createCharsetWriter(aOut, aSet, aBufferSize)", new Object[] {
                    charset, Integer.valueOf(bufferSize)
            });
        }

        final ResettableWriter<T> writer = Charsets.createCharsetWriter(out, charset, bufferSize);

        // The exit record logs the writer's class rather than the writer itself.
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "createCharsetWriter(aOut, aSet, aBufferSize)", writer.getClass());
        }

        return writer;
    }
}
