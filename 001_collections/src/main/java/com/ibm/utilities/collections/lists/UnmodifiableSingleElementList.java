package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.collections.SingleElementCollection;
import com.ibm.utilities.collections.iterators.SingleElementListIterator;
import com.ibm.utilities.collections.sets.UnmodifiableSet;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * Immutable list consisting of a single element.
 * 
 * @param <T>
 *          the element type.
 */

public class UnmodifiableSingleElementList<T> extends AbstractUnmodifiableList<T> implements
    UnmodifiableSet<T>, SingleElementCollection<T>, RandomAccess, Cloneable {
  /**
   * A reference to the single element in this list.
   */
  protected final T element;

  /**
   * Creates a list containing the single element in question.
   * 
   * @param element
   *          the element to be contained in this list.
   */
  public UnmodifiableSingleElementList(final T element) {
    // The element is taken to be non-null. Comparisons and hashCode call it directly, and this
    // check runs only with assertions enabled.
    assert (element != null);

    this.element = element;
  }

  /**
   * {@inheritDoc}
   */
  public UnmodifiableSingleElementList<T> clone() {
    // The same instance is returned instead of a copy.
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public boolean contains(final Object o) {
    return elementEquals(o);
  }

  /**
   * Convenience method for comparison between the single element of this class
   * and an object given as a method parameter.
   * 
   * @param o
   *          the object to be compared.
   * 
   * @return <code>true</code> if the object specified represents the same
   *         element; i.e. the element referenced by this instance, and
   *         <code>false</code> otherwise.
   */
  private final boolean elementEquals(final Object o) {
    // The stored element's equals decides, so a null argument compares unequal.
    return element.equals(o);
  }

  /**
   * {@inheritDoc}
   */
  public Enumeration<T> enumeration() {
    return new SingleElementListIterator<T>(element);
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(final Object rhs) {
    if (rhs == this) {
      return true;
    }

    // Lists are checked before other collections, so a one-element list is compared by position
    // and any other collection by membership.
    if (rhs instanceof List<?>) {
      // This implementation does not violate the contract of the interface
      // java.util.List. Note in particular the requirement: two lists are equal
      // if and only if two lists contain the same elements in the same order.
      final List<?> lhs = (List<?>) rhs;

      return (lhs.size() == 1) && element.equals(lhs.get(0));
    }
    if (rhs instanceof Collection<?>) {
      // This implementation does not violate the contract of the interface
      // java.util.Set. Note in particular: two sets are equal if and only if
      // they contain the same elements.
      final Collection<?> lhs = (Collection<?>) rhs;

      return (lhs.size() == 1) && lhs.contains(element);
    }

    return false;
  }

  /**
   * {@inheritDoc}.
   */
  public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> fun) throws StlException {
    // The function is applied exactly once, and its result is returned as is.
    return fun.unFct(element);
  }

  /**
   * {@inheritDoc}.
   */
  public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> fun, final P parameter) throws StlException {
    return fun.unFct(element, parameter);
  }

  /**
   * Returns the single element in this list.
   * 
   * @return the single element in this list.
   */
  public T get() {
    return element;
  }

  /**
   * Returns the element, if and only if 0 is passed as argument.
   * 
   * @return the element at the index position.
   * @throws IndexOutOfBoundsException
   *           if the index is not equal to 0.
   */
  public T get(final int index) {
    if (index != 0) {
      throw new IndexOutOfBoundsException();
    }
    return element;
  }

  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    // Matches List.hashCode for one element: 31 * 1 + element.hashCode().
    return 31 + element.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  public int indexOf(final Object o) {
    return elementEquals(o) ? 0 : -1;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isEmpty() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public ListIterator<T> iterator() {
    return new SingleElementListIterator<T>(element);
  }

  /**
   * {@inheritDoc}
   */
  public int lastIndexOf(final Object o) {
    return elementEquals(o) ? 0 : -1;
  }

  /**
   * {@inheritDoc}
   */
  public ListIterator<T> listIterator() {
    return new SingleElementListIterator<T>(element);
  }

  /**
   * {@inheritDoc}
   */
  public ListIterator<T> listIterator(final int index) {
    // Index 0 is before the element, and 1 is after it, so only previous() yields it. Any other
    // index is rejected.
    switch (index) {
      case 0:
        return listIterator();

      case 1:
        final ListIterator<T> it = listIterator();
        it.next();
        return it;

      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * {@inheritDoc}
   */
  public int size() {
    return 1;
  }

  /**
   * {@inheritDoc}
   */
  public List<T> subList(final int fromIndex,
                         final int toIndex) {
    // Equal bounds yield the shared empty list, and the full range (0, 1) returns this list
    // itself.
    if ((toIndex == fromIndex) || (fromIndex == 1)) {
      return EmptyList.singleton();
    }
    if ((toIndex < fromIndex) || (toIndex > 1) || (fromIndex > 1)) {
      throw new IndexOutOfBoundsException();
    }
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public Object[] toArray() {
    return new Object[] {element};
  }
}
