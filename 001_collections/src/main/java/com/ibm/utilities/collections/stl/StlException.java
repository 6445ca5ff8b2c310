/*
 * Unchecked base exception for this package, built either from a cause alone or from a message
 * plus a cause; subclasses narrow the cause's type.
 */
package com.ibm.utilities.collections.stl;

public class StlException extends RuntimeException
{
    private static final long serialVersionUID = 7L;

    public StlException (final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public StlException (final Throwable cause)
    {
        super(cause);
    }
}
