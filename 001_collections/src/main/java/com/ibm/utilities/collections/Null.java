/*
 * Lets null be stored where a non-null object is needed: box replaces null with a private enum
 * constant and unbox turns it back, so unbox needs a non-null argument.
 */
package com.ibm.utilities.collections;

public class Null {

    private enum NullValue {
        NULL
    }

    public static final Object box(Object obj) {
        return obj != null ? obj : NullValue.NULL;
    }

    public static final Object unbox(Object obj) {
        assert obj != null;
        return obj != NullValue.NULL ? obj : null;
    }

    private Null() {
        super();
    }
}
