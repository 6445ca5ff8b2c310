package com.ibm.utilities.streams.charset;

import java.nio.charset.Charset;

/**
 * Interface that defines a charset handler, typically these are writers, to look for the byte order mark (BOM) to know
 * which character set to use to process the data.
 *
 * @see CharsetOutputStream
 */
public interface CharsetHandler {
    /**
     * Sets the character set that this character encoder, associated with a stream, is used to decode a buffer of bytes into characters.  If the charset parameter is null,
     * than the original character set is used.  Most callers will probably make the null case treat as an error condition.
     *
     * @param aCharset
     *                the character set to use, determined by the content in the stream provided to {@link CharsetOutputStream#reset(Object)}, specified here to be explicitly
     *                very clear what the character set used to perform the write operations of the stream.  May be null.
     * @return the original character set that was in use; must not be null.
     */
    public Charset setCharset(Charset aCharset);
}
