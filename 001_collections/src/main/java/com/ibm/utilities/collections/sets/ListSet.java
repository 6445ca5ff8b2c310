/*
 * Types both List and Set; spliterator resolves their clashing defaults.
 */
package com.ibm.utilities.collections.sets;

import java.util.List;

public interface ListSet<T> extends List<T>, java.util.Set<T> {
    default java.util.Spliterator<T> spliterator() { return List.super.spliterator(); }
}
