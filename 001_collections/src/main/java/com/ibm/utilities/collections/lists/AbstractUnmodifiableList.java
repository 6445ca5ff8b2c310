package com.ibm.utilities.collections.lists;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * Helpful abstract base class for unmodifiable lists. The mutators of {@link AbstractList}
 * throw UnsupportedOperationException, and equals follows the {@link java.util.List} contract.
 * 
 * @param <T>
 *          the element type.
 */
public abstract class AbstractUnmodifiableList<T> extends AbstractList<T> implements UnmodifiableList<T>, Serializable {
  private static final long serialVersionUID = 1L;

  public abstract UnmodifiableList<T> clone();

  /**
   * Declared here because subclasses that are also sets inherit unrelated defaults.
   */
  public Spliterator<T> spliterator() {
    return Spliterators.spliterator(this, Spliterator.ORDERED);
  }

  /**
   * By default an element matches when the list contains it.
   */
  public boolean unCmp(final T o) {
    return contains(o);
  }
}
