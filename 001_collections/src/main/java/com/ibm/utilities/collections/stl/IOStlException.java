/*
 * Wraps an IOException in the unchecked StlException type, and keeps the cause in a typed field so
 * getCause returns an IOException without a cast.
 */
package com.ibm.utilities.collections.stl;

import java.io.IOException;

public class IOStlException extends StlException
{
    /**
     * Holds the same object passed to the superclass, so both views of the cause agree.
     */
    private final IOException cause;
    private static final long serialVersionUID = 1L;

    public IOStlException (final IOException cause)
    {
        super(cause);
        this.cause = cause;
    }

    @Override
    public IOException getCause ()
    {
        return this.cause;
    }
}
