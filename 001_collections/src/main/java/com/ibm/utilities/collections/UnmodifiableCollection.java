/*
 * Deprecated marker joining Collection with Unmodifiable; it declares no methods of its own.
 */
package com.ibm.utilities.collections;

import java.util.Collection;

@Deprecated
public interface UnmodifiableCollection<T> extends Collection<T>, Unmodifiable {
}
