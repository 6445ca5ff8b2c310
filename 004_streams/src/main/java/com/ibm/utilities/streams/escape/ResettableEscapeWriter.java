package com.ibm.utilities.streams.escape;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.json.ResettableEscapeJsonWriter;
import com.ibm.utilities.streams.script.ResettableEscapeJavascriptWriter;
import com.ibm.utilities.streams.xml.ResettableEscapeXmlWriter;

import java.io.IOException;
import java.io.Writer;
import java.nio.channels.Channel;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Escapes XML/HTML PCDATA, JSON, or JavaScript string literals. The appropriate type
 * of escaping can be selected based on a MIME type, or directly using
 * {@link FORMAT XML, JSON, Javascript, or NONE}.
 * 
 */
public class ResettableEscapeWriter<T> extends ResettableWriter<T> implements Channel {

    /**
     * Selects the escaping applied on the next reset. NONE passes characters to the backing writer
     * unchanged.
     */
    public enum FORMAT {
        JAVASCRIPT, JSON, /* No Escaping */NONE, XML,
    }

    /**
     * Used when valueOf gets null, and until setFormat is called.
     */
    private static final FORMAT DEFAULT_FORMAT = FORMAT.NONE;
    private static final String LOG_CLASS = FORMAT.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Maps a common MIME type like <code>text/xml</code> or
     * <code>application/javascript</code> to a supported format.
     * 
     * @param type - MIME type.
     * @param subtype - MIME subtype.
     * @return A supported format for the given MIME type/subtype.
     */
    private static FORMAT mimeTypeToFormat(String type, String subtype) {
        FORMAT format;
        // The XML test ignores the type, so text/xml, application/xml and image/svg+xml all map to
        // XML. JSON needs the type to be "application"; JAVASCRIPT accepts "application" or
        // "text". All matching ignores case.
        type = type.toLowerCase(Locale.ROOT);
        subtype = subtype.toLowerCase(Locale.ROOT);
        if (subtype.equals("xml") || subtype.endsWith("+xml")) //$NON-NLS-1$ //$NON-NLS-2$ 
            format = FORMAT.XML;
        else if (type.equals("application") && subtype.endsWith("json")) //$NON-NLS-1$ //$NON-NLS-2$
            format = FORMAT.JSON;
        else if ((type.equals("application") || type.equals("text")) && subtype.endsWith("javascript") ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            format = FORMAT.JAVASCRIPT;
        else
            format = FORMAT.NONE;
        return format;
    }

    /**
     * Convenience method for converting a "common" format to its
     * FORMAT equivalent.
     * @param type - "NONE", "XML", "JSON", or "JAVASCRIPT".
     * @return A FORMAT equivalent to the given type.
     */
    private static FORMAT typeToFormat(String type) {
        FORMAT format;
        // Names match case-insensitively. Any unrecognized name, including "xml" itself, falls
        // through to XML, whereas an unrecognized MIME type gives NONE.
        if( FORMAT.NONE.name().equalsIgnoreCase(type) )
            format = FORMAT.NONE;
        else if( FORMAT.JSON.name().equalsIgnoreCase(type) )
            format = FORMAT.JSON;
        else if( FORMAT.JAVASCRIPT.name().equalsIgnoreCase(type) )
            format = FORMAT.JAVASCRIPT;
        else
            format = FORMAT.XML;
        return format;
    }

    /**
     * Converts a MIME type/subtype to its equivalent FORMAT.
     * @param type - MIME type.
     * @return FORMAT.
     */
    public static FORMAT valueOf(String type) {
        FORMAT format;
        // A null argument yields DEFAULT_FORMAT (NONE) rather than an exception.
        if (type != null) {
            int iIndex = type.indexOf('/');
            String mimeType;
            String subType;

            // A slash means a MIME type. Parameters after ';' are dropped, so "application/json;
            // charset=UTF-8" gives type "application" and subtype "json", hence JSON.
            if (iIndex >= 0) {
                mimeType = type.substring(0, iIndex);
                int iParamIndex = type.indexOf(';', iIndex);
                if (iParamIndex >= 0) {
                    subType = type.substring(iIndex + 1, iParamIndex);
                } else
                    subType = type.substring(iIndex + 1);
                format = mimeTypeToFormat(mimeType.trim(), subType.trim());
            }
            else
                format = typeToFormat(type.trim());
        }
        else
            format = DEFAULT_FORMAT;
        return format;
    }

    /**
     * Cached so that disabled logging costs one boolean test. It is refreshed on every reset, so a
     * level change applies from the next reset.
     */
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    /** The backing writer where escaped data is sent. */
    private final ResettableWriter<? super T> delegate;
    /**
     * Read only in reset. Changing it afterwards does not affect the writer already selected in
     * out.
     */
    private FORMAT format = DEFAULT_FORMAT;
    /**
     * The escape writers are created lazily, at most one per format, and reused across resets. All
     * of them wrap the same delegate.
     */
    private ResettableWriter<? super T> javascriptWriter;
    private ResettableWriter<? super T> jsonWriter;
    private ResettableWriter<? super T> noopWriter;
    /**
     * Null before the first reset and after close; isOpen reports this.
     */
    private ResettableWriter<? super T> out;
    private ResettableWriter<? super T> xmlWriter;

    /**
     * Creates a new ResettableEscapeWriter with the given backing stream, not
     * calling {@link #reset(Object)}. The created object maintains behavior of
     * replacing reserved, or unsupported characters with print versions, or
     * escape sequences.
     * 
     * @param out - Backing stream to which escaped data is sent.
     */
    public ResettableEscapeWriter(ResettableWriter<? super T> out) {
        // No escape writer is selected yet, so any write before reset reaches a null out.
        this.delegate = out;
    }

    /**
     * Implements <code>append</code> to support
     * {@link ResettableEscapeWriter} in implementing {@link Appendable}.
     * 
     * @return The result of appending to the selected escape writer.
     */
    @Override
    public Writer append(char c) throws IOException {
        // All output goes to the escape writer chosen at the last reset.
        assert this.out != null;
        return this.out.append(c);
    }

    /**
     * Implements <code>append</code> to support
     * {@link ResettableEscapeWriter} in implementing {@link Appendable}.
     * 
     * @return The result of appending to the selected escape writer.
     */
    @Override
    public Writer append(CharSequence s) throws IOException {
        assert this.out != null;
        return this.out.append(s);
    }

    /**
     * Implements <code>append</code> to support
     * {@link ResettableEscapeWriter} in implementing {@link Appendable}.
     * 
     * @return The result of appending to the selected escape writer.
     */
    @Override
    public Writer append(CharSequence s, int start, int end) throws IOException {
        assert this.out != null;
        return this.out.append(s, start, end);
    }

    @Override
    public void close() throws IOException {
        if (this.bIsLogging) //Debug logging is disabled by default.
            LOGGER.entering(LOG_CLASS, "close()"); //$NON-NLS-1$
        // Clearing out makes a second close a no-op and satisfies the precondition of the next
        // reset.
        if (this.out != null) {
            this.out.close();
            this.out = null;
        }
        if (this.bIsLogging) //Debug logging is disabled by default.
            LOGGER.exiting(LOG_CLASS, "close()"); //$NON-NLS-1$
    }

    @Override
    public void flush() throws IOException {
        assert this.out != null;
        this.out.flush();
    }

    private final ResettableWriter<? super T> getEscapeWriter() {
        return this.getEscapeWriter(this.format);
    }

    private final ResettableWriter<? super T> getEscapeWriter(FORMAT aFormat) {
        ResettableWriter<? super T> w;
        if (this.bIsLogging) //Debug logging is disabled by default.
            LOGGER.entering(LOG_CLASS, "getEscapeWriter(aFormat)", //$NON-NLS-1$
                    new Object[] { aFormat });
        // A null format throws NullPointerException here. The default branch covers XML.
        switch (aFormat) {
        case JAVASCRIPT:
            w = this.getJavascriptWriter();
            break;
        case JSON:
            w = this.getJsonWriter();
            break;
        case NONE:
            w = this.getNoneWriter();
            break;
        default: // Also: FORMAT.XML
            w = this.getXmlWriter();
            break;
        }
        if (this.bIsLogging) //Debug logging is disabled by default.
            LOGGER.exiting(LOG_CLASS, "getEscapeWriter(aFormat)", //$NON-NLS-1$
                    this.toString(w));
        return w;
    }

    public FORMAT getFormat() {
        return this.format;
    }

    private final ResettableWriter<? super T> getJavascriptWriter() {
        if (this.javascriptWriter == null)
            this.javascriptWriter = new ResettableEscapeJavascriptWriter<T>(
                    this.delegate);
        return this.javascriptWriter;
    }

    private final ResettableWriter<? super T> getJsonWriter() {
        if (this.jsonWriter == null)
            this.jsonWriter = new ResettableEscapeJsonWriter<T>(this.delegate);
        return this.jsonWriter;
    }

    /**
     * NONE uses the delegate itself, so characters reach it unescaped.
     */
    private final ResettableWriter<? super T> getNoneWriter() {
        if (this.noopWriter == null)
            this.noopWriter = this.delegate;
        return this.noopWriter;
    }

    private final ResettableWriter<? super T> getXmlWriter() {
        if (this.xmlWriter == null)
            this.xmlWriter = new ResettableEscapeXmlWriter<T>(this.delegate);
        return this.xmlWriter;
    }

    @Override
    public boolean isOpen() {
        return this.out != null;
    }

    /**
     * Resets the stream by setting its backing stream.
     * 
     * @param out - Writer to which all escaped data is sent.
     * @throws IOException if output stream cannot be reset.
     */
    @Override
    public void reset(T out) throws IOException {
        // Precondition: the writer is newly constructed or closed. Resetting an open writer trips
        // this assertion.
        assert this.out == null;
        this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (this.bIsLogging) //Debug logging is disabled by default.
            LOGGER.entering(LOG_CLASS, "reset(aOut)", new Object[] { //$NON-NLS-1$
                    this.toString((Writer) out) });
        // The writer is chosen from the current format before it is reset, so setFormat calls made
        // since the last reset take effect here.
        this.out = this.getEscapeWriter();
        this.out.reset(out);
        if (this.bIsLogging) //Debug logging is disabled by default.
            LOGGER.exiting(LOG_CLASS, "reset(aOut)"); //$NON-NLS-1$
    }

    /**
     * Takes effect on the next reset, not on an already open writer.
     */
    public void setFormat(FORMAT format) {
        this.format = format;
    }

    /**
     * Logs only the class name, never the writer's contents.
     */
    private final String toString(Writer aWriter) {
        String sClass;
        if (aWriter != null)
            sClass = aWriter.getClass().getName();
        else
            sClass = "(null)"; //$NON-NLS-1$
        return sClass;
    }

    @Override
    public void write(char[] cbuf) throws IOException {
        assert this.out != null;
        this.out.write(cbuf);
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        assert this.out != null;
        this.out.write(cbuf, off, len);
    }

    @Override
    public void write(int c) throws IOException {
        assert this.out != null;
        this.out.write(c);
    }

    @Override
    public void write(String str) throws IOException {
        assert this.out != null;
        this.out.write(str);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        assert this.out != null;
        this.out.write(str, off, len);
    }
}
