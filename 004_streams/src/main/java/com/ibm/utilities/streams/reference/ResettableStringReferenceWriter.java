/*
 * Stores the collected text in the reference unchanged.
 */
package com.ibm.utilities.streams.reference;

public class ResettableStringReferenceWriter
    extends AbstractResettableReferenceWriter<String> {

    public ResettableStringReferenceWriter() {
    }

    @Override
    protected String fromString(final String aBuffer) {
        return aBuffer;
    }
}
