/*
 * Presents a fixed range of a parent InternalArrayList as a List of its own, and holds no elements
 * itself. Each call adds the start offset idx to its view-relative index and hands the work to the
 * parent, so every change lands in the parent's storage. The view keeps its own length in len, and
 * only this view's add and remove calls update it. Index results coming back from the parent are
 * turned into view indexes again, and sublists and iterators are built over the same parent.
 */
package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * Wrapper for subsequence of elements of a list.
 * 
 */
public class SubList<T> implements List<T>, RandomAccess, InternalArrayList<T>, Algorithm.ForEach<T>,
    Functional.UnaryOperator<T, Boolean> {
  /**
   * Start offset in the parent; view index i maps to parent index idx + i, e.g. idx 3 and view
   * index 2 give parent index 5.
   */
  private final int idx;
  /**
   * Current size of the view; it changes only through this instance's mutating methods, not
   * through edits made on the parent directly.
   */
  private int len;

  /**
   * Internal attribute used to store a reference to the parent list.
   */
  private final InternalArrayList<T> parent;

  /**
   * Creates a view on a range of the parent list.
   * 
   * @param idx
   *          index of the first element.
   * @param len
   *          number of elements.
   * @param parent
   *          parent list to be wrapped.
   */
  public SubList(final int idx, final int len, final InternalArrayList<T> parent) {
    super();
    this.idx = idx;
    this.len = len;
    this.parent = parent;
  }

  /**
   * {@inheritDoc}
   */
  public void add(final int index, final T element) {
    // Inserting shifts the parent's later elements right, so len grows by one and the view's end
    // moves with them.
    parent.add(idx + index, element);
    len++;
  }

  /**
   * {@inheritDoc}
   */
  public boolean add(final T element) {
    // Appending at len puts the element at parent index idx + len, straight after the view's last
    // element and before anything that follows the view in the parent.
    add(len, element);
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public boolean addAll(final Collection<? extends T> collection) {
    return addAll(len, collection);
  }

  /**
   * {@inheritDoc}
   */
  public boolean addAll(final int index, final Collection<? extends T> collection) {
    parent.addAll(idx + index, collection);
    // len grows by collection.size() after the parent insert, and true is returned even for an
    // empty collection.
    len += collection.size();
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public void clear() {
    // The range is cleared with the current len before len is reset; resetting first would clear a
    // range of length zero.
    clear(0, len);
    len = 0;
  }

  /**
   * {@inheritDoc}
   */
  public void clear(final int from, final int length) {
    parent.clear(idx + from, length);
  }

  /**
   * {@inheritDoc}
   */
  public boolean contains(final int from, final int length, final Object o) {
    return parent.contains(idx + from, length, o);
  }

  /**
   * {@inheritDoc}
   */
  public boolean contains(final Object o) {
    return contains(0, len, o);
  }

  /**
   * {@inheritDoc}
   */
  public boolean containsAll(final Collection<?> c) {
    return containsAll(0, len, c);
  }

  /**
   * {@inheritDoc}
   */
  public boolean containsAll(final int from, final int length, final Collection<?> c) {
    return parent.containsAll(idx + from, length, c);
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(final int from, final int length, final Object rhs) {
    return parent.equals(idx + from, length, rhs);
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(final Object rhs) {
    return equals(0, len, rhs);
  }

  /**
   * {@inheritDoc}
   */
  public Boolean forEach(final int from, final int length, final Functional.UnaryOperator<? super T, ? extends Boolean> fun)
      throws StlException {
    return parent.forEach(idx + from, length, fun);
  }

  /**
   * {@inheritDoc}
   */
  public <P> Boolean forEach(final int from, final int length, final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> fun,
      final P parameter) throws StlException {
    return parent.forEach(idx + from, length, fun, parameter);
  }

  /**
   * {@inheritDoc}
   */
  public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> fun) throws StlException {
    // Passes idx and len straight to the parent, covering exactly the view's range.
    return parent.forEach(idx, len, fun);
  }

  /**
   * {@inheritDoc}
   */
  public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> fun, final P parameter) throws StlException {
    return parent.forEach(idx, len, fun, parameter);
  }

  /**
   * {@inheritDoc}
   */
  public T get(final int index) {
    return parent.get(idx + index);
  }

  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    return hashCode(0, len);
  }

  /**
   * {@inheritDoc}
   */
  public int hashCode(final int from, final int length) {
    return parent.hashCode(idx + from, length);
  }

  /**
   * {@inheritDoc}
   */
  public int indexOf(final int from, final int length, final Object o) {
    // Converts the parent's index back to a view-relative one, e.g. parent index 7 with idx 3
    // gives 7 - 3 = 4; a miss stays -1.
    final int i = parent.indexOf(idx + from, length, o);
    return i < 0 ? i : i - idx;
  }

  /**
   * {@inheritDoc}
   */
  public int indexOf(final Object o) {
    return indexOf(0, len, o);
  }

  /**
   * {@inheritDoc}
   */
  public boolean isEmpty() {
    // Treats any non-positive len as empty.
    return len <= 0;
  }

  /**
   * {@inheritDoc}
   */
  public Iterator<T> iterator() {
    return listIterator();
  }

  /**
   * {@inheritDoc}
   */
  public int lastIndexOf(final int from, final int length, final Object o) {
    final int i = parent.lastIndexOf(idx + from, length, o);
    return i < 0 ? i : i - idx;
  }

  /**
   * {@inheritDoc}
   */
  public int lastIndexOf(final Object o) {
    return lastIndexOf(0, len, o);
  }

  /**
   * {@inheritDoc}
   */
  public ListIterator<T> listIterator() {
    return listIterator(0);
  }

  /**
   * {@inheritDoc}
   */
  public ListIterator<T> listIterator(final int index) {
    // The iterator gets its start index and the number of elements left, e.g. len 5 and index 2
    // leave 3. It walks this view, so its element access goes through the idx offset.
    return new InternalListIterator<T>(index, len - index, this);
  }

  /**
   * {@inheritDoc}
   */
  public T remove(final int index) {
    // With len 0 nothing is removed from the parent and null is returned. Otherwise len is
    // decremented and the parent removes at idx + index.
    if (len > 0) {
      len--;
      return parent.remove(idx + index);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public boolean remove(final int from, final int length, final Object o) {
    // len drops by one only when the parent reports that an element was removed.
    if (parent.remove(idx + from, length, o)) {
      len--;
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean remove(final Object o) {
    return remove(0, len, o);
  }

  /**
   * {@inheritDoc}
   */
  public boolean removeAll(final Collection<?> c) {
    return removeAll(0, len, c) > 0;
  }

  /**
   * {@inheritDoc}
   */
  public int removeAll(final int from, final int length, final Collection<?> c) {
    final int res = parent.removeAll(idx + from, length, c);
    // The parent returns how many elements it removed, e.g. len 6 with 2 removed leaves 4.
    len -= res;
    return res;
  }

  /**
   * {@inheritDoc}
   */
  public boolean retainAll(final Collection<?> c) {
    return retainAll(0, len, c) > 0;
  }

  /**
   * {@inheritDoc}
   */
  public int retainAll(final int from, final int length, final Collection<?> c) {
    final int res = parent.retainAll(idx + from, length, c);
    // The count the parent returns is subtracted from len, and the boolean overload reports true
    // only when that count is positive.
    len -= res;
    return res;
  }

  /**
   * {@inheritDoc}
   */
  public T set(final int index, final T element) {
    return parent.set(idx + index, element);
  }

  /**
   * {@inheritDoc}
   */
  public int size() {
    return len;
  }

  /**
   * {@inheritDoc}
   */
  public List<T> subList(final int fromIndex, final int toIndex) {
    // These checks run only when assertions are enabled, for example with -ea.
    assert (toIndex >= fromIndex);
    assert (fromIndex >= 0);
    assert (toIndex <= len);

    final int subLength = toIndex - fromIndex;
    // Offsets compose into a view on the same parent rather than a view of this view, e.g. idx 3
    // with range 2 to 5 gives SubList(5, 3, parent). An empty range yields Lists.emptyList().
    return (subLength > 0) ? new SubList<T>(idx + fromIndex, subLength, parent) : Lists.<T>emptyList();
  }

  /**
   * {@inheritDoc}
   */
  public Object[] toArray() {
    return toArray(0, len);
  }

  /**
   * {@inheritDoc}
   */
  public <E> E[] toArray(final E[] a) {
    return toArray(0, len, a);
  }

  /**
   * {@inheritDoc}
   */
  public T[] toArray(final int from, final int length) {
    return parent.toArray(idx + from, length);
  }

  /**
   * {@inheritDoc}
   */
  public <E> E[] toArray(final int from, final int length, final E[] a) {
    return parent.toArray(idx + from, length, a);
  }

  /**
   * {@inheritDoc}
   */
  public Boolean unFct(final T parameter) throws StlException {
    // As a UnaryOperator, this view appends each element it is given, so passing it to a forEach
    // copies the elements into the parent range. It always returns TRUE.
    add(parameter);
    return Boolean.TRUE;
  }
}
