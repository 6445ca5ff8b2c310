package com.ibm.utilities.streams.xml;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;
import com.ibm.utilities.streams.util.BoyerMooreCharContentHandler;
import com.ibm.utilities.streams.util.BoyerMooreWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This writer protects character data by wrapping it in CDATA sections as needed.
 *
 *
 */
public class ResettableEscapeCharacterDataWriter<T> extends ResettableWriterAdapter<T> {

    /**
     * The className.
     */
    private static final String LOG_CLASS = ResettableEscapeCharacterDataWriter.class.getName();

    /**
     * The logLevel.
     */
    private static final Level LOG_LEVEL = Level.FINER;

    /**
     * The log.
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * CDATA end.
     */
    public static final String CDATA_END = "]]>";

    /**
     * CDATA end followed by a new CDATA start.
     */
    public static final String CDATA_END_START = CDATA_END + "<![CDATA[";

    /**
     * CDATA start.
     */
    public static final String CDATA_START = "<![CDATA[";

    /**
     * CDATA Section Start handler
     *
     */
    private final class SectionHandler implements BoyerMooreCharContentHandler {

        /**
         * @see BoyerMooreCharContentHandler#startDocument()
         */
        @Override
        public void startDocument() throws IOException {

            if (bIsLogging) LOGGER.entering(LOG_CLASS, "startDocument()");

            // Clearing the flag makes the next opened section begin with CDATA_START rather than
            // CDATA_END_START.
            bSectionStarted = false;

            if (bIsLogging) LOGGER.exiting(LOG_CLASS, "startDocument()");
        }

        /**
         * @see BoyerMooreCharContentHandler#endDocument()
         */
        @Override
        public void endDocument() throws IOException {
        }

        /**
         * Splits a found "]]>" so that its last character starts a new CDATA section.
         *
         * @see BoyerMooreCharContentHandler#token(char[],int,int)
         */
        @Override
        public boolean token(char[] value, int offset, int length) throws IOException {

            final boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

            if (bIsLogging) LOGGER.entering(LOG_CLASS, "token(b, off, len)", new Object[]{String.valueOf(value, offset, length)});

            // The matched "]]>" is split: its first two chars go out before the section break.
            delegate.write(value, offset, length - 1);

            if (bSectionStarted) {
                // Closing and reopening here puts the final '>' in a new section, so no "]]>" is
                // ever emitted inside one section.
                delegate.write(CDATA_END_START);
            } else {
                delegate.write(CDATA_START);
                bSectionStarted = true;
            }

            // Only the last char of the match is written after the break, e.g. "]]>" becomes "]]"
            // + "]]><![CDATA[" + ">".
            delegate.write(value, offset + length - 1, 1);

            if (bIsLogging) LOGGER.exiting(LOG_CLASS, "token(b, off, len)");

            return true;
        }

        /**
         * @see BoyerMooreCharContentHandler#write(char[],int,int)
         */
        @Override
        public void write(char[] value, int offset, int length) throws IOException {
            // Text that is not part of a match passes through unchanged.
            delegate.write(value, offset, length);
        }


    }

    /**
     * The writer to which data should be written in the escaped format.
     */
    private final Writer delegate;

    /**
     * Whether to log.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /**
     * The CDATA end marker writer.
     */
    private final BoyerMooreWriter cdataEndWriter;


    /**
     * Whether the CDATA section has started or not yet.
     */
    private boolean bSectionStarted;

    /**
     * Constructor.
     *
     * @param ibmDelegate delegate writer
     */
    public ResettableEscapeCharacterDataWriter(ResettableWriter<? super T> ibmDelegate) {
        super(ibmDelegate);
        // The handler writes straight to this delegate, bypassing the matcher, so the markers it
        // emits are not scanned for "]]>" again.
        this.delegate = ibmDelegate;

        this.cdataEndWriter = new BoyerMooreWriter();
        // Every "]]>" in the data reaches SectionHandler.token instead of being written as is.
        this.cdataEndWriter.setPattern(CDATA_END);
        this.cdataEndWriter.setBoyerMooreContentHandler(new SectionHandler());
    }

    /**
     * @see com.ibm.utilities.streams.ResettableWriterAdapter#close()
     */
    @Override
    public void close() throws IOException {
        // The matcher is closed first; an open section is then ended with CDATA_END, written
        // straight to the delegate so the marker is not matched itself.
        cdataEndWriter.close();
        if (bSectionStarted) {
            delegate.write(CDATA_END);
            // Clearing the flag lets the next use open a fresh section with CDATA_START.
            bSectionStarted = false;
        }

        super.close();
    }

    /**
     * @see com.ibm.utilities.streams.ResettableWriterAdapter#reset(java.lang.Object)
     */
    @Override
    public void reset(T out) throws IOException {

        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

        if (bIsLogging) LOGGER.entering(LOG_CLASS, "reset(out)", new Object[]{out});

        super.reset(out);
        // The matcher is reset together with the adapter, so state from the previous output does
        // not carry over.
        cdataEndWriter.reset();

        if (bIsLogging) LOGGER.exiting(LOG_CLASS, "reset(out)");
    }

    /**
     * Opens a CDATA section before the first '&amp;' or '&lt;' if none is open yet.
     */
    @Override
    public void write(char[] value, int offset, int length) throws IOException {
        int off = offset;

        // The scan runs only until a section is open; after that, all text goes through the
        // matcher, which handles "]]>" itself.
        if (!bSectionStarted) {
            final int len = length + off;
            int pos = off;

            ESCAPE_SEARCH: while (pos < len) {
                final char ch = value[pos];

                switch (ch) {
                case '<':
                case '&':
                    // Text before the first '<' or '&' stays outside CDATA, e.g. "a<b" gives "a",
                    // then "<![CDATA[", then "<b".
                    cdataEndWriter.write(value, off, pos - off);

                    if (!bSectionStarted) {
                        cdataEndWriter.write(CDATA_START);
                        bSectionStarted = true;
                    }

                    // The special char itself is left in the rest of the range, so it is written
                    // inside the new section.
                    off = pos;
                    break ESCAPE_SEARCH;
                }

                ++pos;
            }
        }

        // Remaining count, e.g. offset 0, length 3 and off 1 leave 2 chars; if no special char was
        // found, off is unchanged and the whole range is passed.
        cdataEndWriter.write(value, off, length + offset - off);
    }

    /**
     * Opens a CDATA section before the first '&amp;' or '&lt;' if none is open yet.
     */
    @Override
    public void write(String value, int offset, int length) throws IOException {
        int off = offset;

        if (!bSectionStarted) {
            final int len = length + off;
            int pos = off;

            // Same scan as the char[] variant, but over String positions.
            ESCAPE_SEARCH: while (pos < len) {
                final char ch = value.charAt(pos);

                switch (ch) {
                case '<':
                case '&':
                    cdataEndWriter.write(value, off, pos - off);

                    if (!bSectionStarted) {
                        cdataEndWriter.write(CDATA_START);
                        bSectionStarted = true;
                    }

                    off = pos;
                    break ESCAPE_SEARCH;
                }

                ++pos;
            }
        }

        // Remaining count from off to offset + length, passed on as in the char[] variant.
        cdataEndWriter.write(value, off, length + offset - off);
    }
}
