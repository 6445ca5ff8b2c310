package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.iterators.IteratorOnArray;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

/**
 * UnmodifiableList implementation based on an array.
 * 
 */
public class UnmodifiableListOnArray<T>
  extends AbstractUnmodifiableList<T> {
  /**
   * The array is fixed at construction. When built with simpleCopy false, or from a collection, it
   * is the caller's array, so writes to that array show through this list.
   */
  private final T[] data;
  /**
   * Cached once at construction, so it only stays correct while the elements keep their contents
   * and hash codes.
   */
  private final int hashCode;

  @SuppressWarnings("unchecked")
  private static final <T> T[] createArray(final int size) {
    // Unchecked cast: the runtime type is always Object[], whatever T is.
    return (T[]) new Object[size];
  }

  private static final boolean equals(final Object a, final Object b) {
    // Null-tolerant equality. Two nulls are equal, and a non-null value is compared with its
    // equals.
    return (a == b) || ((a != null) && a.equals(b));
  }

  private static final boolean equals(final Object[] a, final Object[] b) {
    return Arrays.equals(a, b);
  }

  /**
   * Computes hash code at this point.
   * 
   * @param e
   *          the array of elements for which to compute the hash code. This argument
   *          may not be <code>null</code>
   */
  private static final int hashCode(final Object[] e) {
    // Same formula as java.util.List.hashCode, so equal lists of other classes hash alike. Empty
    // gives 1, and [x] gives 31 + x.hashCode().
    int hashCode = 1;
    for (final Object x : e) {
      hashCode = 31 * hashCode + ((x == null) ? 0 : x.hashCode());
    }
    return hashCode;
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param simpleCopy
   *          disambiguates between simple copying and array maintenance. If <code>true</code>,
   *          the array will be copied. If <code>false</code>, array maintenance is
   *          used
   * @param array
   *          the array to be maintained.
   */
  public UnmodifiableListOnArray(final boolean simpleCopy,
                                 final T[] array) {
    // true copies the caller's array. false adopts it as the backing store without copying.
    if (simpleCopy) {
      data = createArray(array.length);
      System.arraycopy(array, 0, data, 0, data.length);
    } else {
      data = array;
    }
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param coll
   *          the collection from which to build this list.
   */
  public UnmodifiableListOnArray(final Collection<? extends T> coll) {
    // Passing false adopts the array from toArray as the backing store without a further copy.
    this(false, (T[]) coll.toArray());
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param cmp
   *          the comparator to be used for sorting.
   * @param coll
   *          the collection providing the content.
   */
  public UnmodifiableListOnArray(final Comparator<? super T> cmp,
                                 final Collection<? extends T> coll) {
    // The array from toArray is sorted in place, so list order follows the comparator, not the
    // collection's order.
    data = (T[]) coll.toArray();
    Algorithm.sort(cmp, data);
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param cmp
   *          the comparator to be used for sorting
   * @param src
   *          the list used as source.
   * @param from
   *          index to the first element in the list.
   * @param length
   *          number of elements to be copied.
   */
  public UnmodifiableListOnArray(final Comparator<? super T> cmp,
                                 final List<? extends T> src,
                                 final int from,
                                 final int length) {
    // The range is copied into a fresh array before sorting, so the source list is left untouched.
    data = Algorithm.copy(src, from, length, createArray(length), 0);
    Algorithm.sort(cmp, data);
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param cmp
   *          the comparator to be used for sorting
   * @param elements
   *          the elements to be copied
   */
  public UnmodifiableListOnArray(final Comparator<? super T> cmp,
                                 final T... elements) {
    data = createArray(elements.length);
    System.arraycopy(elements, 0, data, 0, data.length);
    Algorithm.sort(cmp, data);
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param e
   *          the enumeration containing the elements for this list.
   */
  public UnmodifiableListOnArray(final Enumeration<? extends T> e) {
    // Start with 16 slots and grow to 2 * i + 1 when full: 16, then 33, then 67.
    Object[] values = createArray(16);
    int i = 0;

    while (e.hasMoreElements()) {
      if (i >= values.length) {
        final Object[] tmp = createArray((i << 1) + 1);
        System.arraycopy(values, 0, tmp, 0, values.length);
        values = tmp;
      }
      values[i++] = e.nextElement();
    }
    // A buffer that was exactly filled is reused. Otherwise an exact-size array is made, e.g. 20
    // elements in a 33-slot buffer gives length 20. When reused, the copy below is onto itself and
    // leaves the contents unchanged.
    data = (T[]) ((values.length == i) ? values : createArray(i));
    System.arraycopy(values, 0, data, 0, data.length);
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface. The given iterator is copied over.
   * 
   * @param it
   *          the iterator containing the elements for this list.
   */
  public UnmodifiableListOnArray(final Iterator<? extends T> it) {
    super();

    // Same growth and trimming scheme as the Enumeration constructor.
    Object[] values = createArray(16);
    int i = 0;

    while (it.hasNext()) {
      if (i >= values.length) {
        final Object[] tmp = createArray((i << 1) + 1);
        System.arraycopy(values, 0, tmp, 0, values.length);
        values = tmp;
      }
      values[i++] = it.next();
    }
    data = (T[]) ((values.length == i) ? values : createArray(i));
    System.arraycopy(values, 0, data, 0, data.length);
    hashCode = hashCode(data);
  }

  /**
   * Constructor for public interface.
   * 
   * @param src
   *          source list to be copied from.
   * @param from
   *          index to the first element to be copied.
   * @param length
   *          number of elements to be copied.
   */
  public UnmodifiableListOnArray(final List<? extends T> src,
                                 final int from,
                                 final int length) {
    data = Algorithm.copy(src, from, length, createArray(length), 0);
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param array
   *          source array to be copied.
   */
  public UnmodifiableListOnArray(final T... array) {
    // Goes through the range constructor, so the varargs array is always copied.
    this(array, 0, array.length);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param first
   *          first element in the list.
   * @param second
   *          second element in the list.
   */
  public UnmodifiableListOnArray(final T first,
                                 final T second) {
    super();
    data = createArray(2);
    data[0] = first;
    data[1] = second;
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param first
   *          first element in the list.
   * @param second
   *          second element in the list.
   * @param third
   *          third element in the list.
   */
  public UnmodifiableListOnArray(final T first,
                                 final T second,
                                 final T third) {
    super();
    data = createArray(3);
    data[0] = first;
    data[1] = second;
    data[2] = third;
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param first
   *          first element in the list.
   * @param second
   *          second element in the list.
   * @param third
   *          third element in the list.
   * @param fourth
   *          fourth element in the list.
   */
  public UnmodifiableListOnArray(final T first,
                                 final T second,
                                 final T third,
                                 final T fourth) {
    super();
    data = createArray(4);
    data[0] = first;
    data[1] = second;
    data[2] = third;
    data[3] = fourth;
    hashCode = hashCode(data);
  }

  /**
   * Constructor applied in public interface.
   * 
   * @param array
   *          source array to be copied.
   * @param offset
   *          index to the first element to be copied.
   * @param length
   *          number of elements to be copied.
   */
  public UnmodifiableListOnArray(final T[] array,
                                 final int offset,
                                 final int length) {
    data = createArray(length);
    // Copies array[offset .. offset + length) into a new array of exactly length slots.
    System.arraycopy(array, offset, data, 0, data.length);
    hashCode = hashCode(data);
  }

  /**
   * {@inheritDoc}
   */
  public UnmodifiableList<T> clone() {
    // The same instance is returned instead of a copy.
    return this;
  }

  /**
   * {@inheritDoc}
   */
  public Enumeration<T> enumeration() {
    return new IteratorOnArray<T>(data);
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(final Object rhs) {
    boolean result = false;
    // Order of checks: identity, then a direct backing-array comparison for this class, then
    // indexed comparison for random-access lists, then the superclass for other lists. Any
    // non-List is unequal.
    if (rhs == this) {
      result = true;
    } else {
      if (rhs instanceof List<?>) {
        if (rhs instanceof UnmodifiableListOnArray<?>) {
          result = equals(data, ((UnmodifiableListOnArray<T>) rhs).data);
        } else {
          if (rhs instanceof RandomAccess) {
            final List<?> lhs = (List<?>) rhs;

            // Sizes must match before comparing elements. The loop runs from the last index down
            // and stops at the first mismatch.
            if (data.length == lhs.size()) {
              result = true;
              for (int i = data.length - 1; result && (i >= 0); i--) {
                result = equals(data[i], lhs.get(i));
              }
            }
          } else {
            result = super.equals(rhs);
          }
        }
      }
    }
    return result;
  }

  /**
   * {@inheritDoc}.
   */
  public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> fun) throws StlException {
    return Algorithm.forEach(data, 0, data.length, fun);
  }

  /**
   * {@inheritDoc}.
   */
  public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> fun, final P parameter) throws StlException {
    return Algorithm.forEach(data, 0, data.length, fun, parameter);
  }

  /**
   * {@inheritDoc}
   */
  public T get(final int index) {
    return data[index];
  }

  /**
   * {@inheritDoc}
   */
  public int hashCode() {
    return hashCode;
  }

  /**
   * {@inheritDoc}
   */
  public int indexOf(final Object o) {
    int index = 0;
    boolean ready = false;
    // Linear scan from the front that stops at the first match. Null is found by the null-tolerant
    // equals.
    for (int i = 0; !ready && (i < data.length); i++) {
      if (equals(o, data[i])) {
        ready = true;
        index = i;
      }
    }

    return ready ? index : -1;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isEmpty() {
    return data.length == 0;
  }

  /**
   * {@inheritDoc}
   */
  public Iterator<T> iterator() {
    return new IteratorOnArray<T>(data);
  }

  /**
   * {@inheritDoc}
   */
  public int lastIndexOf(final Object o) {
    int index = 0;
    boolean ready = false;
    // Scans from the back, so the highest matching index is returned.
    for (int i = data.length - 1; !ready && (i >= 0); i--) {
      if (equals(o, data[i])) {
        ready = true;
        index = i;
      }
    }

    return ready ? index : -1;
  }

  /**
   * {@inheritDoc}
   */
  public int size() {
    return data.length;
  }

  /**
   * {@inheritDoc}
   */
  public Object[] toArray() {
    // A fresh Object[] is returned, so callers can change it without affecting the backing array.
    final Object[] res = new Object[data.length];
    System.arraycopy(data, 0, res, 0, data.length);
    return res;
  }

  /**
   * {@inheritDoc}
   */
  public <E> E[] toArray(final E[] a) {
    assert (a != null);

    E[] res = a;
    // A big enough array is filled in place. Otherwise a new array with a's component type and
    // exactly size() slots is created.
    if (a.length < data.length) {
      // Not big enough, create a new array of the same runtime type
      res = (E[]) Array.newInstance(a.getClass().getComponentType(), data.length);
    }

    if (data.length > 0) {
      System.arraycopy(data, 0, res, 0, data.length);
    }
    // Slots past the copied elements are cleared, e.g. 3 elements into a 5-slot array leaves slots
    // 3 and 4 cleared.
    if (data.length < res.length) {
      Algorithm.clear(res, data.length, res.length);
    }

    return res;
  }
}
