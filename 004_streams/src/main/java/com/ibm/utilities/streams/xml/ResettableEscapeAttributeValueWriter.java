package com.ibm.utilities.streams.xml;

import com.ibm.utilities.streams.ResettableWriter;

/**
 * This writer escapes all data written through to it.
 *
 */
public class ResettableEscapeAttributeValueWriter<T> extends ResettableEscapeXmlWriter<T> {

    /**
     * Constructor.
     *
     * @param delegate delegate writer
     */
    public ResettableEscapeAttributeValueWriter(ResettableWriter<? super T> delegate) {
        // Adds no behavior of its own; attribute values get exactly the five escapes of
        // ResettableEscapeXmlWriter.
        super(delegate);
    }
}
