/*
 * Yields only elements for which the UnaryCompare returns true, using AbstractFilteredIterator's
 * read-ahead.
 */
package com.ibm.utilities.collections.iterators;

import com.ibm.utilities.collections.stl.Functional;

import java.util.Iterator;

public class FilteredIterator<E> extends AbstractFilteredIterator<E> {
  private final Functional.UnaryCompare<? super E> functional;

  public FilteredIterator(Functional.UnaryCompare<? super E> functional, Iterator<? extends E> delegate) {
    super(delegate);
    this.functional = functional;
    // Called after functional is assigned, since the first accept call happens here.
    initToNext();
  }

  protected boolean accept(E next) {
    return functional.unCmp(next);
  }
}
