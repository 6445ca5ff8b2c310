package com.ibm.utilities.collections.iterators;

import com.ibm.utilities.collections.stl.Functional;

import java.util.Iterator;
import java.util.ListIterator;

public class Iterators {
  /**
   * Unmodifiable. 
   */
  public static <T> Iterator<T> filter(Iterator<? extends T> iterator, Functional.UnaryCompare<? super T> cmp) {
    // Elements for which cmp is false are skipped; the filter reads one element ahead of the
    // caller.
    return new FilteredIterator<T>(cmp, iterator);
  }

  /** @deprecated use {@link #emptyIterator()} instead. */
  @Deprecated()
  public static final <T> ListIterator<T> iterator() {
    return EmptyIterator.singleton();
  }

  /** 
   * Make an empty iterator. 
   */
  public static final <T> ListIterator<T> emptyIterator() {
    return EmptyIterator.singleton();
  }

  /** 
   * Make an iterator out of two iterators.
   *
   * <p>
   * Both iterator can exist separately, It simply provides a Iterative interface for a sequence of two sequences.
   * </p>
   *
   * @return never null. Unmodifiable.
   */
  public static final <T> Iterator<T> iterator(Iterator<? extends T> first, Iterator<? extends T> second) {
    // Shares both iterators, so advancing the pair advances them.
    return new IteratorPair<T>(first, second);
  }

  /**
   * make an iterator from a single element. 
   * @return never null, never contains NULL element.
   * @NotNull.
   * */
  public static final <T> ListIterator<T> iterator(T element) {
    // A null element gives an iterator with no elements.
    return new SingleElementListIterator<T>(element);
  }

  /**
   * Fliters the iterator by instance of the class specified.
   *
   * @NotNull
   * @param stream iterator to be transformed.
   * @param cls class to be filtered.
   */
  public static <K, V> Iterator<V> transform(Iterator<? extends K> stream, Class<V> cls) {
    // Both asserts are checked only when assertions are enabled.
    assert stream != null;
    assert cls != null;
    // Nulls and elements that are not instances of cls are dropped.
    return new ClassFilteredIterator<K, V>(stream, cls);
  }
}
