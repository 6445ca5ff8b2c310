/*
 * Read access by position; extending RandomAccess marks implementers as cheap to index.
 */
package com.ibm.utilities.collections;

import java.util.RandomAccess;

public interface IndexedAccessor<T> extends RandomAccess {

    T get(int n) throws IndexOutOfBoundsException;
}
