/*
 * Holds an immutable sorted set in an array that is sorted once and cut down to its unique
 * elements, then searched by binary search with the set's comparator. The set is also a
 * random-access List, so index i holds the i-th smallest element. Sub-range views (SubSet) and
 * iterators (SetIterator) share the outer buffer and carry only an offset and a length, so slicing
 * copies nothing. The hash code is the sum of element hashes, computed once at construction, and
 * every mutator throws UnsupportedOperationException.
 */
package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.IndexedAccessor;
import com.ibm.utilities.collections.iterators.AbstractUnmodifiableListIterator;
import com.ibm.utilities.collections.iterators.EmptyIterator;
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
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.SortedSet;

public class UnmodifiableSortedSetOnArray<T>
  extends AbstractUnmodifiableSet<T>
  implements UnmodifiableSortedSet<T>, RandomAccess, IndexedAccessor<T>, List<T>, Algorithm.ForEach<T>, ListSet<T>, Cloneable
{
  /**
   * Returns the buffer itself when it already holds exactly len elements. Otherwise it copies the
   * first len slots into a new array of exactly that size, which trims away the leftover slots
   * after the unique prefix.
   */
  static private final <T> T[] cloneArray(T[] buffer, int len)
  {
    assert buffer != null;
    assert buffer.length >= len;

    if (buffer.length != len)
    {
      T[] copy = createArray(len);
      System.arraycopy(buffer, 0, copy, 0, len);
      return copy;
    }

    return buffer;
  }

  /**
   * Merge walk over two ranges sorted by the same comparator. Each V element is consumed once, and
   * an O element is matched when it compares equal. If the current V element is already greater,
   * O's element cannot appear later in V, so the result is false. Example: V=[1,3,5] and O=[3,5]
   * go 1<3 skip, 3==3 match, 5==5 match, indexO reaches the end, true. With O=[2], 1<2 skips and
   * then 3>2 gives false.
   */
  static private <T> boolean containsAllSorted(
    int offsetV, int lenV, T[] valuesV,
    int offsetO, int lenO, T[] valuesO,
    Comparator<? super T> comparator)
  {
    assert comparator != null;
    assert valuesV != null;
    assert valuesO != null;

      int indexV = offsetV;
      int indexO = offsetO;

      int endIndexV = offsetV + lenV;
      int endIndexO = offsetO + lenO;
  
      while (indexV < endIndexV && indexO < endIndexO)
      {
        int diff = comparator.compare(valuesV[indexV++], valuesO[indexO]);

        if (diff == 0)
        {
          ++indexO;
        }
        else if (diff > 0)
        {
          return false;
        }
      }
  
      return indexO == endIndexO;
  }

  /**
   * Used when the other side's order may differ: each O element is binary-searched in the V range,
   * which must be sorted by comparator. The cost is lenO times log lenV.
   */
  static private <T> boolean containsAllUnsorted(
    int offsetV, int lenV, T[] valuesV,
    int offsetO, int lenO, T[] valuesO,
    Comparator<? super T> comparator)
  {
      int endIndexV = offsetV + lenV;
      int endIndexO = offsetO + lenO;

      for (int index = offsetO; index < endIndexO; index++)
      {
        if (Arrays.binarySearch(valuesV, offsetV, endIndexV, valuesO[index], comparator) < 0)
        {
          return false;
        }
      }
  
      return true;
  }

  static private final <T> T[] createArray(Collection<? extends T> data)
  {
    assert data != null;
    // The result is an Object[] at run time; the cast to T[] is unchecked and only satisfies the
    // compiler.
    return (T[])data.toArray();
  }

  static private final <T> T[] createArray(int len)
  {
    // The runtime type is Object[] whatever T is, so callers hand it out only as Object[] or write
    // through it as T.
    return (T[])new Object[len];
  }

  static private final <T> T[] createArray(T... data)
  {
    assert data != null;
    // Sorting a copy leaves the caller's varargs array in its original order.
    return Arrays.copyOf(data, data.length);
  }

  static private final int getHashCode(Object obj)
  {
    // A null element adds 0 to the summed hash.
    return obj != null ? obj.hashCode() : 0;
  }

  /**
   * Sorts the buffer and moves the unique elements to its front.
   * Returns the number of unique elements.
   */
  static private final <T> int sortArray(T[] buffer, Comparator<? super T> comparator)
  {
    assert buffer != null;
    assert comparator != null;

    final int len = buffer.length;

    // An empty buffer skips sorting and reports 0 unique elements.
    if (len > 0)
    {
      Algorithm.sort(comparator, buffer);

      // Remove duplicate elements
      T left = buffer[0];
      // left is the last unique value kept, nextOfs is where the next new unique value goes, and
      // nextI is the next slot to read. Example [1,1,2,3,3]: the second 1 compares 0 and is
      // skipped, 2 is written to slot 1, 3 to slot 2, and the last 3 is skipped. The result is 3,
      // with buffer [1,2,3,3,3]; slots from the returned count on are leftovers.
      int nextOfs = 1, nextI = 1;

      // Copy algorithm
      while (nextI < len)
      {
        T right = buffer[nextI++];
        if (comparator.compare(left, right) < 0)
        {
          buffer[nextOfs++] = left = right;
        }
      }

      return nextOfs;
    }

    return len;
  }

  /**
   * Private Iterators for indexed access
   */
  private final class SetIterator
    extends AbstractUnmodifiableListIterator<T>
    implements Enumeration<T>
  {
    /**
     * first and last bound the absolute buffer range [first, last). next is the absolute slot that
     * next() reads, so the cursor sits between previous() at next-1 and next() at next.
     */
    private final int first, last;
    private       int next;

    private SetIterator(int offset, int len)
    {
      this.first = this.next = offset;
      this.last = offset + len;
    }

    /**
     * Starts the cursor ofs elements into the range, for listIterator(ofs). The callers check that
     * ofs is within 0..len.
     */
    private SetIterator(int offset, int len, int ofs)
    {
      this(offset, len);
      next += ofs;
    }

    @Override
    public boolean hasMoreElements()
    {
      return hasNext();
    }

    @Override
    public boolean hasNext()
    {
      return next < last;
    }

    @Override
    public boolean hasPrevious()
    {
      return next > first;
    }

    @Override
    public T next()
    {
      if (next < last)
      {
        return buffer[next++];
      }

      throw new NoSuchElementException();
    }

    @Override
    public T nextElement()
    {
      return next();
    }

    @Override
    public int nextIndex()
    {
      // Indices are relative to first, so a SubSet iterator reports 0 at its start even when its
      // range begins deep in the buffer.
      return next - first;
    }

    @Override
    public T previous()
    {
      if (next > first)
      {
        // Pre-decrement: previous() returns the element just before the cursor and moves the
        // cursor onto it, so next() followed by previous() returns the same element.
        return buffer[--next];
      }

      throw new NoSuchElementException();
    }

    @Override
    public int previousIndex()
    {
      return next - first - 1;
    }
  }

  /**
   * View of buffer[off, off+len) of the enclosing set, sharing its buffer and comparator.
   * Index-based calls translate between the view's 0-based offsets and absolute buffer slots.
   */
  private final class SubSet
    extends AbstractUnmodifiableSet<T>
    implements UnmodifiableSortedSet<T>, RandomAccess, IndexedAccessor<T>, List<T>, Algorithm.ForEach<T>, ListSet<T>, Cloneable
  {
    /**
     * off is an absolute slot in the outer buffer. hashCode is summed over the range once, at
     * construction.
     */
    private final int off, len, hashCode;

    private SubSet(int offset, int len)
    {
      off = offset;
      hashCode = getHashCode(off, this.len = len);
    }

    @Override
    public void add(int ofs, T obj)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int ofs, Collection<? extends T> c)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public SubSet clone()
    {
      // The view cannot change, so it serves as its own clone.
      return this;
    }

    @Override
    public Comparator<? super T> comparator()
    {
      return UnmodifiableSortedSetOnArray.this.comparator;
    }

    @Override
    public boolean contains(Object obj)
    {
      return containsObject(off, len, obj);
    }

    @Override
    public Enumeration<T> enumeration()
    {
      return len > 0 ? new SetIterator(off, len) : EmptyIterator.singleton();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }

      if (obj instanceof Collection)
      {
        Collection<?> c = (Collection<?>)obj;
        // Equal when the other collection has the same size and the inherited containsAll finds
        // each of its elements.
        return len == c.size() && containsAll(c);
      }
      return false;
    }

    @Override
    public T first()
    {
      if (len > 0)
      {
        return buffer[off];
      }
      throw new NoSuchElementException();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> fct) throws StlException
    {
      return Algorithm.forEach(buffer, off, len, fct);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> fct, P param) throws StlException
    {
      return Algorithm.forEach(buffer, off, len, fct, param);
    }

    @Override
    public T get(int ofs)
    {
      rangeCheck(ofs);
      return buffer[off + ofs];
    }

    @Override
    public int hashCode()
    {
      return hashCode;
    }

    @Override
    public SortedSet<T> headSet(T element)
    {
      // getIndexOf returns an absolute slot, or -(insertion point)-1 when the element is absent.
      // createSubSet decodes both forms, so the view ends just before element either way.
      return createSubSet(off, getIndexOf(off, len, element));
    }

    @Override
    public int indexOf(Object obj)
    {
      int index = getIndexOf(off, len, obj);
      // A found element has a slot of at least off, which becomes a view offset. A miss returns a
      // negative number, below off, and gives -1.
      return index >= off ? index - off : -1;
    }

    @Override
    public boolean isEmpty()
    {
      return len == 0;
    }

    @Override
    public ListIterator<T> iterator()
    {
      if (len > 0)
      {
        return new SetIterator(off, len);
      }

      return EmptyIterator.singleton();
    }

    @Override
    public T last()
    {
      if (len > 0)
      {
        return buffer[off + len - 1];
      }

      throw new NoSuchElementException();
    }

    @Override
    public int lastIndexOf(Object obj)
    {
      // Elements are unique, so the first and last index coincide.
      return indexOf(obj);
    }

    @Override
    public ListIterator<T> listIterator()
    {
      return iterator();
    }

    @Override
    public ListIterator<T> listIterator(final int ofs)
    {
      if (ofs < 0 || ofs > len)
      {
        throw new IndexOutOfBoundsException();
      }

      // ofs is checked against the view length, so ofs == len is allowed and places the cursor
      // after the last element.
      return len > 0 ? new SetIterator(off, len, ofs) : EmptyIterator.singleton();
    }

    private final void rangeCheck(int ofs)
    {
      if (ofs < 0 || ofs >= len)
      {
        throw new IndexOutOfBoundsException();
      }
    }

    @Override
    public T remove(int ofs)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public T set(int ofs, T obj)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public int size()
    {
      return len;
    }

    @Override
    public List<T> subList(int fromOfs, int toOfs)
    {
      if (fromOfs < 0 || toOfs < fromOfs || toOfs > len)
      {
        throw new IndexOutOfBoundsException();
      }

      if (fromOfs == 0 && toOfs == len)
      {
        return this;
      }

      int sub = toOfs - fromOfs;

      // View offsets are shifted by off into the outer buffer. An empty range gives the shared
      // EmptySet.
      return sub > 0 ? new SubSet(off + fromOfs, sub) : (List<T>)EmptySet.singleton();
    }

    @Override
    public SortedSet<T> subSet(T fromElement, T toElement)
    {
      // Both bounds are absolute slots found within this view's range, so the result is a new
      // slice of the outer buffer, not a view nested in this one.
      return createSubSet(
        getIndexOf(off, len, fromElement),
        getIndexOf(off, len, toElement));
    }

    @Override
    public SortedSet<T> tailSet(T fromElement)
    {
      // off + len is the absolute end of this view.
      return createSubSet(
        getIndexOf(off, len, fromElement),
        off + len);
    }

    @Override
    public Object[] toArray()
    {
      return createArray(off, len);
    }

    @Override
    public <U> U[] toArray(U[] array)
    {
      return createArray(off, len, array);
    }

    @Override
    public String toString()
    {
      return getString(off, len);
    }
  }

  private final Comparator<? super T> comparator;
  /**
   * Only buffer[0, len) belongs to the set. sortArray leaves discarded duplicates in the slots
   * after len, so buffer.length can be larger.
   */
  private final int len;
  private final int hashCode;
  private final T[] buffer;

  /**
   * With copy false, the caller's data array is sorted and compacted in place and kept as the
   * buffer. With copy true, the work is done on a private copy.
   */
  public UnmodifiableSortedSetOnArray(boolean copy, Comparator<? super T> comparator, T... data)
  {
    assert data != null;
    assert comparator != null;

    this.comparator = comparator;

    // Assignment order matters: buffer is set first, then sortArray sorts and compacts it and
    // returns the unique count stored in len, and only then is the hash summed over buffer[0,
    // len).
    hashCode = getHashCode(0, len = sortArray(buffer = copy ? createArray(data) : data, this.comparator));
  }

  public UnmodifiableSortedSetOnArray(Collection<? extends T> c, Comparator<? super T> comparator)
  {
    assert c != null;
    assert comparator != null;

    this.comparator = comparator;

    hashCode = getHashCode(0, len = sortArray(buffer = createArray(c), this.comparator));
  }

  public UnmodifiableSortedSetOnArray(Comparator<? super T> comparator, T... data)
  {
    assert data != null;
    assert comparator != null;

    this.comparator = comparator;

    hashCode = getHashCode(0, len = sortArray(buffer = createArray(data), this.comparator));
  }

  /**
   * Takes buffer as given. buffer[0, len) must already be sorted by comparator and free of
   * duplicates, since nothing here sorts or compacts it.
   */
  protected UnmodifiableSortedSetOnArray(int len, T[] buffer, Comparator<? super T> comparator)
  {
    this.buffer = buffer;
    this.comparator = comparator;
    hashCode = getHashCode(0, this.len = len);
  }

  /**
   * The array from the Set is sorted but not compacted, and the Set's own hash code and size are
   * reused.
   */
  public UnmodifiableSortedSetOnArray(java.util.Set<? extends T> c, Comparator<? super T> comparator)
  {
    assert c != null;
    assert comparator != null;

    this.comparator = comparator;
    hashCode = c.hashCode();
    len = c.size();

    buffer = createArray(c);
    Arrays.sort(buffer, this.comparator);
  }

  /**
   * The SortedSet's order is used as is, so the array is neither sorted nor compacted. Another
   * instance of this class gives its buffer, shared when it is already tight and trimmed by
   * cloneArray otherwise.
   */
  public UnmodifiableSortedSetOnArray(SortedSet<T> set)
  {
    assert set != null;

    comparator = set.comparator();
    hashCode = set.hashCode();
    len = set.size();

    if (set instanceof UnmodifiableSortedSetOnArray)
    {
      buffer = cloneArray(((UnmodifiableSortedSetOnArray<T>)set).buffer, len);
    }
    else
    {
      buffer = createArray(set);
    }
  }

  /**
   * Maps each element of c through fct, filling the buffer from its last slot backwards. The
   * buffer is then sorted and compacted, so the fill order does not affect the result.
   */
  public <K> UnmodifiableSortedSetOnArray(Functional.UnaryOperator<? super K, ? extends T> fct, Comparator<? super T> comparator, Collection<? extends K> c)
  {
    assert c != null;
    assert comparator != null;

    this.comparator = comparator;

    buffer = createArray(c.size());

    Iterator<? extends K> iter = c.iterator();

    for (int i = buffer.length - 1; i >= 0; --i)
    {
      buffer[i] = fct.unFct(iter.next());
    }

    hashCode = getHashCode(0, len = sortArray(buffer, this.comparator));
  }

  public <K> UnmodifiableSortedSetOnArray(Functional.UnaryOperator<? super K, ? extends T> fct, Comparator<? super T> comparator, K... array)
  {
    assert array != null;
    assert comparator != null;

    this.comparator = comparator;

    buffer = createArray(array.length);

    for (int i = array.length - 1; i >= 0; --i)
    {
      // array[i] maps to buffer[i]; sorting and compacting follow.
      buffer[i] = fct.unFct(array[i]);
    }

    hashCode = getHashCode(0, len = sortArray(buffer, this.comparator));
  }

  public UnmodifiableSortedSetOnArray(UnmodifiableSortedSetOnArray<T> set)
  {
    assert set != null;

    comparator = set.comparator();
    hashCode = set.hashCode();
    len = set.size();

    // The copy shares the source buffer when it has no trailing slots; otherwise it gets a trimmed
    // copy.
    buffer = cloneArray(set.buffer, len);
  }

  @Override
  public void add(int ofs, T obj)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean addAll(int ofs, Collection<? extends T> c)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public UnmodifiableSortedSetOnArray<T> clone()
  {
    // A new instance is made only to drop the trailing duplicate slots. A tight instance returns
    // itself.
    return buffer.length != len ? new UnmodifiableSortedSetOnArray<T>(this) : this;
  }

  @Override
  public Comparator<? super T> comparator()
  {
    return comparator;
  }

  @Override
  public boolean contains(Object obj)
  {
    return containsObject(0, len, obj);
  }

  @Override
  public boolean containsAll(Collection<?> c)
  {
    // The set itself and an empty collection are always contained.
    if (c != this && !c.isEmpty())
    {
      if (c instanceof UnmodifiableSortedSetOnArray)
      {
        UnmodifiableSortedSetOnArray<?> setO = (UnmodifiableSortedSetOnArray<?>)c;

        Comparator<?> comparatorO = setO.comparator();

        // With an equal comparator, both buffers share one order and a linear merge walk suffices.
        // Otherwise each of the other's elements is binary-searched here.
        if (comparator != null && comparator.equals(comparatorO))
        {
          return containsAllSorted(0, len, buffer, 0, setO.len, (T[])setO.buffer, comparator);
        }

        return containsAllUnsorted(0, len, buffer, 0, setO.len, (T[])setO.buffer, comparator);
      }

      if (c instanceof SortedSet)
      {
        SortedSet<?> setO = (SortedSet<?>)c;

        Comparator<?> comparatorO = setO.comparator();

        // A sorted set with an equal comparator holds distinct elements in the same order, so if
        // it has more than len of them they cannot all be here.
        if (comparator != null && comparator.equals(comparatorO) && setO.size() > len)
        {
          return false;
        }
      }

      // Other collections fall back to the inherited element-by-element check.
      return super.containsAll(c);
    }

    return true;
  }

  private final boolean containsObject(int ofs, int len, Object obj)
  {
    // binarySearch returns a non-negative slot only when an element compares equal to obj.
    return getIndexOf(ofs, len, obj) >= 0;
  }

  private final Object[] createArray(final int ofs, final int len)
  {
    Object[] newBuffer = new Object[len];

    System.arraycopy(buffer, ofs, newBuffer, 0, len);

    return newBuffer;
  }

  private final <U> U[] createArray(final int ofs, final int len, final U[] array)
  {
    T[] newBuffer;

    // When the target is too small, a new array of its component type is made; otherwise the
    // target itself is filled. Every slot after the copied elements is then set to null.
    if (len > array.length)
    {
      newBuffer = (T[])Array.newInstance(array.getClass().getComponentType(), len);
    }
    else
    {
      newBuffer = (T[])array;
    }

    System.arraycopy(buffer, ofs, newBuffer, 0, len);

    for (int i = len; i < newBuffer.length; ++i)
    {
      newBuffer[i] = null;
    }

    return (U[])newBuffer;
  }

  private final SortedSet<T> createSubSet(int fromOfs, int toOfs)
  {
    // Arrays.binarySearch encodes a miss as -(insertion point)-1, and these lines decode both
    // bounds into insertion points. Example buffer [a, c, e]: searching b gives -2, which becomes
    // 1, so headSet(b) covers [0, 1) = [a].
    fromOfs = fromOfs >= 0 ? fromOfs : -fromOfs - 1;
    toOfs = toOfs >= 0 ? toOfs : -toOfs - 1;

    if (fromOfs < toOfs)
    {
      // Bounds covering every element return this set. An empty or inverted range returns an
      // EmptySortedSet with the same comparator.
      if (fromOfs == 0 && toOfs == len)
      {
        return this;
      }

      return new SubSet(fromOfs, toOfs - fromOfs);
    }
    else
    {
      return new EmptySortedSet<T>(comparator);
    }
  }

  @Override
  public Enumeration<T> enumeration()
  {
    return len > 0 ? new SetIterator(0, len) : EmptyIterator.singleton();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    if (obj instanceof Collection)
    {
      Collection<?> c = (Collection<?>)obj;
      return len == c.size() && containsAll(c);
    }
    return false;
  }

  @Override
  public T first()
  {
    if (len > 0)
    {
      return buffer[0];
    }
    throw new NoSuchElementException();
  }

  @Override
  public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> fct) throws StlException
  {
    return Algorithm.forEach(buffer, 0, len, fct);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> fct, P param) throws StlException
  {
    return Algorithm.forEach(buffer, 0, len, fct, param);
  }

  @Override
  public T get(int ofs)
  {
    rangeCheck(ofs);
    return buffer[ofs];
  }

  private final int getHashCode(int ofs, int len)
  {
    int hashCode = 0;
    // Sums element hashes from the end of the range back to ofs; the order does not change the
    // sum.
    for (int endOfs = len + ofs; endOfs > ofs;)
    {
      hashCode += getHashCode(buffer[--endOfs]);
    }
    return hashCode;
  }

  private final int getIndexOf(int ofs, int len, Object obj)
  {
    // Searches only [ofs, ofs+len) and returns an absolute slot in buffer or a negative insertion
    // encoding.
    return Arrays.binarySearch(buffer, ofs, ofs + len, (T)obj, comparator);
  }

  private final String getString(int ofs, int len)
  {
    StringBuilder builder = new StringBuilder();
    
    builder.append("[");

    // Builds "[e1, e2]", with ", " between elements and "null" for null ones.
    for (int i = ofs, end = ofs + len; i < end; ++i)
    {
      if (i > ofs)
      {
        builder.append(", ");
      }
      Object value = buffer[i];
      builder.append(value != null ? value.toString() : "null");
    }

    builder.append("]");

    return builder.toString();
  }

  @Override
  public int hashCode()
  {
    return hashCode;
  }

  @Override
  public SortedSet<T> headSet(T element)
  {
    return createSubSet(0, getIndexOf(0, len, element));
  }

  @Override
  public int indexOf(Object obj)
  {
    int index = getIndexOf(0, len, obj);
    // A miss gives a negative insertion encoding, which is mapped to -1.
    return index >= 0 ? index : -1;
  }

  @Override
  public boolean isEmpty()
  {
    return len == 0;
  }

  @Override
  public ListIterator<T> iterator()
  {
    if (len > 0)
    {
      return new SetIterator(0, len);
    }

    return EmptyIterator.singleton();
  }

  @Override
  public T last()
  {
    if (len > 0)
    {
      return buffer[len - 1];
    }

    throw new NoSuchElementException();
  }

  @Override
  public int lastIndexOf(Object obj)
  {
    return indexOf(obj);
  }

  @Override
  public ListIterator<T> listIterator()
  {
    return iterator();
  }

  @Override
  public ListIterator<T> listIterator(final int ofs)
  {
    if (ofs < 0 || ofs > len)
    {
      throw new IndexOutOfBoundsException();
    }

    // ofs == len is allowed and places the cursor after the last element.
    return len > 0 ? new SetIterator(0, len, ofs) : EmptyIterator.singleton();
  }

  private final void rangeCheck(int ofs)
  {
    if (ofs < 0 || ofs >= len)
    {
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public T remove(int ofs)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public T set(int ofs, T obj)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public int size()
  {
    return len;
  }

  @Override
  public List<T> subList(int fromOfs, int toOfs)
  {
    if (fromOfs < 0 || toOfs < fromOfs || toOfs > len)
    {
      throw new IndexOutOfBoundsException();
    }

    if (fromOfs == 0 && toOfs == len)
    {
      return this;
    }

    int sub = toOfs - fromOfs;

    // A view shares this buffer. A zero-length range gives the shared EmptySet, and the full range
    // returned this set above.
    return sub > 0 ? new SubSet(fromOfs, sub) : (List<T>)EmptySet.singleton();
  }

  @Override
  public SortedSet<T> subSet(T fromElement, T toElement)
  {
    return createSubSet(
      getIndexOf(0, len, fromElement),
      getIndexOf(0, len, toElement));
  }

  @Override
  public SortedSet<T> tailSet(T fromElement)
  {
    // Starts at fromElement's slot, or its insertion point if it is absent, and runs to the end.
    return createSubSet(
      getIndexOf(0, len, fromElement),
      len);
  }

  @Override
  public Object[] toArray()
  {
    return createArray(0, len);
  }

  @Override
  public <U> U[] toArray(U[] array)
  {
    return createArray(0, len, array);
  }

  @Override
  public String toString()
  {
    return getString(0, len);
  }
}
