/*
 * Wraps a SAXException in the unchecked StlException type, and keeps the cause in a typed field so
 * getCause returns a SAXException without a cast.
 */
package com.ibm.utilities.collections.stl;

import org.xml.sax.SAXException;

public class SaxStlException extends StlException
{

    private final SAXException cause;
    private static final long serialVersionUID = 1L;

    public SaxStlException (final SAXException cause)
    {
        super(cause);
        this.cause = cause;
    }

    @Override
    public SAXException getCause ()
    {
        return this.cause;
    }
}
