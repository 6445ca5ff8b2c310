package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.Algorithms;
import com.ibm.utilities.collections.Arrays;
import com.ibm.utilities.collections.enumerations.EnumerationOnArray;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.RandomAccess;

/**
 * Resizable list implementation of {@link List}. Each list
 * instance has a <em>capacity</em>. The capacity is the size of the array used
 * to store the elements in the list. Changing capacity requires allocating a new
 * array and copying the list.
 *  @param <T> the element type of the list
 */
public class ArrayList<T>
    implements List<T>, RandomAccess, InternalArrayList<T>, Serializable,
               Algorithm.ForEach<T>, com.ibm.utilities.collections.Cloneable<ArrayList<T>>, Queue<T>,
               Algorithm.Sortable<T>, Functional.UnaryOperator<T, Boolean>
{
    /**
     * Default size of a list.
     */
    protected static final int DEFAULT_SIZE = 16;

    /**
     * For the serializable interface.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Flag determines whether slots freed by removing elements are
     * cleared to <tt>null</tt>.
     */
    private final boolean bNullObjects;

    /**
     * Buffer of actual elements.
     */
    private T[] buffer;

    /**
     * The number of actual elements in the list.
     */
    private int count;

    /**
     * Returns <tt>true</tt> if both objects are <tt>null</tt> or
     * equal, and <tt>false</tt> otherwise.
     * 
     * @param   o1      first object to compare
     * @param   o2      second object to compare
     * 
     * @return          <tt>true</tt> if both objects are <tt>null</tt> or
     *                  equal, and <tt>false</tt> otherwise
     */
    private static final boolean equals(final Object o1, final Object o2) {
        return Algorithms.equals(o1, o2);
    }

    /**
     * Returns the size to grow a list based on the current size of the
     * list plus the minimum desired increase in size: twice the current
     * size plus the minimum increase.
     * 
     * @param currentSize  current size of the array
     * @param minIncrease  minimum amount by which the array needs to increase
     * 
     * @return             appropriate size for the target array.
     */
    private static int getGrowthSize(final int currentSize, final int minIncrease)
    {
        // Example: a full buffer of 16 that needs 1 more slot grows to 2*16+1 = 33. An empty
        // buffer of length 0 grows to exactly the minimum increase.
        return 2*currentSize + minIncrease;
    }

    /**
     * Creates a new underlying array with the specified size.
     * 
     * @param size     new size of the array
     * 
     * @return         the new array with the specified size
     */
    @SuppressWarnings("unchecked")
    private static final <T> T[] newArray(final int size) {
        // The assert runs only when assertions are enabled. A negative size otherwise fails in the
        // array allocation itself.
        assert size >= 0;
        // The runtime type is always Object[] whatever T is. Arrays handed out from this buffer
        // must not be cast to a narrower array type.
        return (T[]) new Object[size];
    }

//Constructors

    /**
     * Copy constructor.
     * 
     * @param   list    list to be copied.
     */
    protected ArrayList(final ArrayList<? extends T> list)
    {
        assert list != null;
        count = list.count;
        // The copy is sized exactly to the element count, so it has no spare capacity. Its first
        // add grows it, and a copy of an empty list starts at length 0.
        buffer = newArray(count);
        // Element references are copied, not the elements, so both lists share the same objects.
        System.arraycopy(list.buffer, 0, buffer, 0, count);
        bNullObjects = list.bNullObjects;
    }

    /**
     * Constructor. Slots freed by removed elements are cleared to
     * <tt>null</tt>.
     * 
     * @param capacity     a hint on the initial capacity of the list.
     */
    public ArrayList(final int capacity) { this(capacity, true); }
    
    /**
     * Constructor.
     * 
     * @param capacity     a hint on the initial capacity of the list.
     * @param bNullObjects <tt>true</tt> if list needs to work correctly
     *                     with null objects, and <tt>false</tt> otherwise.
     *                     If <tt>bNullObjects</tt> is <tt>false</tt>,
     *                     then there are potential memory leak possibilities, but
     *                     performance will be better since the list does not
     *                     have to clean up remove objects.
     */
    public ArrayList(final int capacity, final boolean bNullObjects)
    {
        // A capacity of 0 is allowed; the first add then grows the buffer to 1.
        buffer = newArray(capacity);
        count = 0;
        this.bNullObjects = bNullObjects;
    }

    /**
     * See {@link List#add(int, Object)}.
     */
    public void add(final int index, final T obj) {
        internalAdd(index, obj);
    }

    /**
     * See {@link List#add(Object)}. By definition, this is the same
     * as {@link #offer(Object)}.
     */
    public boolean add(final T obj)
    {
        // Grows only when every slot is in use, so a buffer of 16 holds 16 adds before the first
        // reallocation.
        if (buffer.length <= count)
        growBy(1);
        buffer[count++] = obj;
        return true;
    }

    /**
     * See {@link List#addAll(Collection)}.
     * 
     * @return   <tt>true</tt> if elements were added, and <tt>false</tt>
     *           otherwise.
     */
    public boolean addAll(final Collection<? extends T> elements)
    {
        final int size = elements.size();
        // Capacity must be in place before the copy, because the copy writes straight into the
        // buffer past count.
        assertSize(size);
        internalCopy(count, elements);
        // Count is advanced only after the copy, using the size read before copying.
        count += size;
        return size > 0;
    }
    
    /**
     * See {@link List#addAll(int, Collection)}.
     * 
     * @return   <tt>true</tt> if elements were added, and <tt>false</tt>
     *           otherwise.
     */
    public boolean addAll(final int index, final Collection<? extends T> elements)
    {
        return internalAddAll(index, elements) > 0;      
    }

    /**
     * Adds all elements of the given array at the end of the list.
     * 
     * @return   <tt>true</tt> if elements were added, and <tt>false</tt>
     *           otherwise.
     */
    public boolean addAll(final T[] elements) {
        return addAll(elements, 0, elements.length);
    }

    /**
     * Adds a subset of the given set of elements at the end of
     * list. The elements are inserted in the order in which they appear
     * in the array.
     * <p/>
     * <tt>elements</tt> must at least be of size <tt>offset+length</tt>, or
     * an array bounds error will occur.
     * <p/>
     * An error will occur if <tt>offset</tt> or <tt>length</tt> is
     * negative.
     * 
     * @param elements  array containing the set of elements
     * @param offset    index in the array to start copying
     * @param length    number of elements to copy from the array
     * 
     * @return          <tt>true</tt> if elements were added, and <tt>false</tt>
     *                  otherwise.
     */
    public boolean addAll(final T[] elements, final int offset, final int length)
    {
        assertSize(length);
        // A negative or out-of-range offset or length makes arraycopy throw before count changes.
        // assertSize never grows for a negative length.
        internalCopy(count, elements, offset, length);
        count += length;
        return length > 0;
    }
    
    /**
     * Grows list so that it can hold at least <tt>growth</tt> more
     * elements than the current size.
     * 
     * @param   growth  minimum number of additional elements to
     *                  hold
     */
    private final void assertSize(final int growth) {
        // Example: length 16, count 10, growth 8 leaves 6 free slots, fewer than 8, so the buffer
        // grows to 2*16+8 = 40.
        if (buffer.length - count < growth)
            growBy(growth);
    }

    /**
     * See {@link List#clear()}.
     */
    public void clear()
    {
        // Without null-clearing, the old references stay in the buffer until they are overwritten.
        if (bNullObjects)
            Arrays.clear(buffer, 0, count);
        count = 0;
    }

    /**
     * See {@link InternalArrayList#clear(int,int)}.
     */
    public void clear(final int startIdx, final int nbrElements) {
        internalClear(startIdx, nbrElements);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<T> clone() { return new ArrayList<T>(this); }

    /**
     * See {@link InternalArrayList#contains(int,int, Object)}.
     */
    public boolean contains(final int startIndex, final int nbrElements, final Object obj) {
        return internalContains(startIndex, nbrElements, obj);
    }
    
    /**
     * See {@link List#contains(Object)}.
     */
    public boolean contains(final Object obj) {
        return internalContains(0, count, obj);
    }

    /**
     * See {@link List#containsAll(Collection)}.
     */
    public boolean containsAll(final Collection<?> set) {
        return internalContainsAll(0, count, set);
    }

    /**
     * See {@link InternalArrayList#containsAll(int, int, Collection)}.
     */
    public boolean containsAll(final int startIndex, final int nbrElements, final Collection<?> set)
    {
        return internalContainsAll(startIndex, nbrElements, set);
    }
    
    /**
     * Retrieves but does <em>not</em> remove the head element in the list.
     * This method differs from peek only in that it throws an exception if the
     * list is empty. 
     * 
     * @return  the head of this list.
     * 
     * @throws  NoSuchElementException if this list is empty
     */
    public T element() {
        // The head is index 0. Unlike first(), an empty list is reported with an exception instead
        // of reading a stale slot.
        if (count == 0)
            throw new NoSuchElementException();
        return buffer[0];
    }
    
    /**
     * Returns an <tt>Enumeration</tt> view of this list.
     * 
     * @return  An <tt>Enumeration</tt> view of this list.
     */
    public Enumeration<T> enumeration()
    {
        // The count is passed by value, so elements added after this call fall outside the
        // enumeration.
        return new EnumerationOnArray<T>(buffer, 0, count);
    }
    
    /**
     * Returns <tt>true/tt> if the specified list and this list are equal, and
     * <tt>false</tt> otherwise.
     * 
     * @param   index   starting index of the list to compare
     * @param   nbrElements    number of  elements to compare
     * @param   list    list object to compare for equality
     * 
     * @return      <tt>true</tt> if lists are equal, and <tt>false</tt> otherwise.
     */
    private final boolean equals(final int index, final int nbrElements, final List<?> list)
    {
        final int size = list.size();
        // The other list must hold exactly nbrElements items; a longer list is unequal even when
        // its prefix matches.
        if (size != nbrElements)
            return false;
        int list_index = 0;
        int thisIndex = index;
        while (list_index < size)
            if (!equals(buffer[thisIndex], list.get(list_index)))
                return false;
            else
            {
                list_index++;
                thisIndex++;
            }
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final int index, final int nbrElements, final Object o) {
        return internalEquals(index, nbrElements, o);
    }

    /**
     * Returns <tt>true</tt> if the specified list and this list are equal, and
     * <tt>false</tt> otherwise.
     * 
     * @param   index   starting index of the array to compare
     * @param   nbrElements    number of  elements to compare
     * @param   list    array object to compare for equality
     * 
     * @return      <tt>true</tt> if object are equal, and <tt>false</tt>
     *              otherwise.
     */
    private final boolean equals(final int index, final int nbrElements, final Object[] list)
    {
        final int size = list.length;
        if (size != nbrElements)
            return false;
        int list_index = 0;
        int thisIndex = index;
        while (list_index < size)
            if (!equals(buffer[thisIndex], list[list_index]))
                return false;
            else
            {
                list_index++;
                thisIndex++;
            }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o)
    {
        // Test for fast reference equality
        if (o == this)
            return true;
        // Only the first count slots are compared, so spare capacity and stale slots never affect
        // equality.
        return internalEquals(0, count, o);
    }

    /**
     * Returns the first element in the list. Unlike {@link #element()},
     * no check is made for an empty list.
     * 
     * @return  The element at index 0 of the buffer.
     */
    public T first() { return buffer[0]; }

    /**
     * See {@link InternalArrayList#forEach(int, int, Functional.UnaryOperator)}.
     */
    public Boolean forEach(final int startIndex, final int nbrElements, final Functional.UnaryOperator<? super T, ? extends Boolean> unFct) 
        throws StlException 
    {
        return internalForEach(startIndex, nbrElements, unFct);
    }

    /**
     * See {@link InternalArrayList#forEach(int, int, Functional.UnaryOperatorFlyweight, Object)}.
     */
    public <P> Boolean forEach(final int startIndex, final int nbrElements,
                               final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> unFct,
                               final P param)
        throws StlException 
    {
        return internalForEach(startIndex, nbrElements, unFct, param);
    }
    
    /**
     * {@inheritDoc}
     */
    public Boolean forEach(final Functional.UnaryOperator<? super T, ? extends Boolean> unFct) throws StlException
    {
        return internalForEach(0, count, unFct);
    }
    
    /**
     * {@inheritDoc}
     */
    public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> unFct, final P param)
        throws StlException 
    {
        return internalForEach(0, count, unFct, param);
    }
    
    /**
     * {@inheritDoc}
     */
    public T get(final int index) { return buffer[index]; }

    /**
     * Grows the buffer so that it has room for at least <tt>increment</tt> additional
     * elements.
     * 
     * @param   increment   the number of additional elements the buffer must be
     *                      able to hold
     */
    private void growBy(final int increment)
    {
        // Example: a full buffer of 16 that grows by 1 is replaced by a new array of 33 holding
        // the same 16 elements.
        final T[] tmp = newArray(ArrayList.getGrowthSize(buffer.length, increment));
        // Nothing is copied from an empty list; the old array is simply dropped.
        if (count > 0)
            System.arraycopy(buffer, 0, tmp, 0, count);
        buffer = tmp;
    }

    /**
     * Returns the hash code value for this list.
     * <p/>
     * This method is used when this List object must
     * be hashed, such as to Hashtable or Hashmap.
     * <p/>
     * If two objects are equal, according to the equals(Object) method,
     * then most have the same hashCode() value.
     * 
     * @return  A hash code value for this object.
     */
    @Override
    public int hashCode() {
        // Uses the List hash formula, so the result matches any List holding the same elements in
        // the same order.
        return internalHashCode(0, count);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode(final int index, final int nbrElements) {
        return internalHashCode(index, nbrElements);
    }
    
    /**
     * {@inheritDoc}
     */
    public int indexOf(final int index, final int nbrElements, final Object o) {
        return internalIndexOf(index, nbrElements, o);
    }

    /**
     * {@inheritDoc}
     */
    public int indexOf(final Object o) {
        return internalIndexOf(0, count, o);
    }

    /**
     * See {@link InternalArrayList#add(int, Object)}.
     * 
     * @return  always <tt>true</tt>
     */
    private final boolean internalAdd(final int index, final T obj)
    {
        // Grows before shifting, so the shift below always has room for one more slot.
        if (buffer.length <= count)
            growBy(1);
        // Example: with count 3 and index 1, slots 1..2 move to 2..3 and the new element fills
        // slot 1. When index equals count nothing moves and the call appends.
        if (index < count)
            System.arraycopy(buffer, index, buffer, index+1, count-index);
        buffer[index] = obj;
        count++;
        return true;
    }

    /**
     * See {@link InternalArrayList#addAll(int, Collection)}.
     * 
     * @return  the number of items added to the list.
     */
    private final int internalAddAll(final int index, final Collection<? extends T> set)
    {
        final int size = set.size();
        // The steps must run in this order: make room, open a gap of size slots at index, fill the
        // gap, then bump count.
        assertSize(size);
        if (index < count)
            System.arraycopy(buffer, index, buffer, index + size, count - index);
        internalCopy(index, set);
        count += size;
        return size;    
    }
    
    /**
     * Closes a hole of <tt>size</tt> elements starting at <tt>start</tt> by
     * shifting the following elements down.
     * 
     * @return   <tt>size</tt>
     */
    private final int internalAdjustHole(final int start, final int size)
    {
        // A zero-sized hole changes nothing and returns 0.
        if (size > 0)
        {
            final int end = start + size;
            // Example: count 10, start 3, size 2 gives end 5. Slots 5..9 move to 3..7, slots 8..9
            // are cleared when null-clearing is on, and count becomes 8.
            if (end < count)
                System.arraycopy(buffer, end, buffer, start, count-end);
            if (bNullObjects)
                Arrays.clear(buffer, count-size, count);
            count -= size;
        }
        return size;
    }

    /**
     * Removes nbrElements elements from startIdx on; the elements after them move down.
     */
    private void internalClear(final int startIdx, final int nbrElements) {
        System.arraycopy(buffer, startIdx+nbrElements, buffer, startIdx, count-startIdx-nbrElements);
        count -= nbrElements;
        if (bNullObjects)
            Arrays.clear(buffer, count, count+nbrElements);
    }

    /**
     * See {@link InternalArrayList#contains(int,int, Object)}.
     */
    private final boolean internalContains(final int startIndex, final int nbrElements, final Object obj)
    {
        // Scans from the end of the range backwards. The argument's equals is called on each
        // element, and a null argument matches only a null slot.
        for (int i = startIndex+nbrElements-1; i >= startIndex; i--)
        {
            final Object object = buffer[i];
            if (object == obj || (obj != null && obj.equals(object)))
                return true;
        }
        return false;
    }

    /**
     * See {@link InternalArrayList#containsAll(int, int, Collection)}.
     */
    private final boolean internalContainsAll(final int startIndex, final int nbrElements,
                                              final Collection<?> set)
    {
        // A RandomAccess collection passed here must also be a List, since it is cast to one and
        // read by index.
        if (set instanceof RandomAccess)
            return internalContainsAll(startIndex, nbrElements, (List<?>) set);
        for (Object obj : set)
            if (!internalContains(startIndex, nbrElements, obj))
                return false;
        return true;
    }

    /**
     * See {@link InternalArrayList#containsAll(int, int, Collection)}.
     */
    private final boolean internalContainsAll(final int startIndex, final int nbrElements, final List<?> set)
    {
        for (int i = set.size()-1; i >= 0; --i)
            if (!internalContains(startIndex, nbrElements, set.get(i)))
                return false;
        return true;
    }

    /**
     * Copies the given array into the contents of this list.
     * 
     * @param   index   index in this array at which the contents of the array
     *                  will be inserted
     * @param   list    list to be copied into this array
     */
    private final void internalCopy(final int index, final ArrayList<? extends T> list) {
        // Reads the source's buffer and count directly and copies with one arraycopy; no iterator
        // is involved.
        System.arraycopy(list.buffer, 0, this.buffer, index, list.count);
    }

    /**
     * Copies the given array into the contents of this list.
     * 
     * @param   index   index in this array at which the contents of the array
     *                  will be inserted
     * @param   set     collection to be copied into this array
     */
    @SuppressWarnings("unchecked")
    private final void internalCopy(final int index, final Collection<? extends T> set)
    {
        // The buffer must already hold index plus the collection's size slots; every branch writes
        // past count without checking.
        if (set instanceof ArrayList)
            internalCopy(index, (ArrayList<? extends T>) set);
        else
            if (set instanceof RandomAccess)
                internalCopy(index, (List<? extends T>) set);
            else
            {
                // The end comes from size(), so the iterator must yield at least that many
                // elements or next() throws.
                final int end = index + set.size();
                final Iterator<? extends T> iter = set.iterator();
                for (int i = index; i < end; ++i)
                    buffer[i] = iter.next();
            }
    }

    /**
     * Copies the given array into the contents of this list.
     * 
     * @param index    index in this array at which the contents of the array
     *                 will be inserted
     * @param set      list to be copied into this array
     */
    private final void internalCopy(final int index, final List<? extends T> set)
    {
        // Indexed get is used only for RandomAccess lists, where each get is cheap.
        final int end = index + set.size();
        int j = 0;
        for (int i = index; i < end; ++i, ++j)
            buffer[i] = set.get(j);
    }

    /**
     * Copies the given array into the contents of this list.
     * 
     * @param index    index in this array at which the contents of the array
     *                 will be inserted
     * @param buffer   array to be copied into this array
     * @param offset   offset in source array to put into the list
     * @param size     size of source array to put into the array
     */
    private final void internalCopy(final int index, final T[] buffer, final int offset, final int size) {
        System.arraycopy(buffer, offset, this.buffer, index, size);
    }   

    /**
     * Returns <tt>true/tt> if the specified object and this list are equal, and
     * <tt>false</tt> otherwise.
     * 
     * @param   index   starting index of the object to compare and this list
     * @param   nbrElements    number of  elements to compare
     * @param   o       object to compare for equality
     * 
     * @return      <tt>true</tt> if objects are equal, and <tt>false</tt> otherwise.
     */
    private final boolean internalEquals(final int index, final int nbrElements, final Object o)
    {
        // An Object[] with the same elements in the same order also counts as equal. Any other
        // type, null included, is unequal.
        if (o instanceof List<?>)
            return equals(index, nbrElements, (List<?>) o);
        else if (o instanceof Object[])
            return equals(index, nbrElements, (Object[]) o);
        else
            return false;
    }   

    /**
     * See {@link InternalArrayList#forEach(int, int, Functional.UnaryOperator)}.
     */
    private final Boolean internalForEach(final int startIndex, final int nbrElements,
                                          final Functional.UnaryOperator<? super T, ? extends Boolean> unFct) 
        throws StlException 
    {
        assert unFct != null;
        Boolean bResult = null;
        final int end = startIndex + nbrElements;
        // Stops right after the first FALSE result; TRUE and null both continue. The last result
        // is returned, or null for an empty range. Example: results TRUE, null, FALSE on 5
        // elements visit 3 and return FALSE.
        for (int i = startIndex; i < end && (bResult == null || bResult); i++)
        bResult = unFct.unFct(buffer[i]);
        return bResult;
    }

    /**
     * See {@link InternalArrayList#forEach(int, int, Functional.UnaryOperatorFlyweight, Object)}.
     */
    private final <P> Boolean internalForEach(final int startIndex, final int nbrElements,
                                              final Functional.UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> unFct,
                                              final P param)
        throws StlException 
    {
        assert unFct != null;
        Boolean bResult = null;
        final int end = startIndex + nbrElements;
        // Same stop rule as the operator form above, with param passed to every call.
        for (int i = startIndex; i < end && (bResult == null || bResult); i++)
            bResult = unFct.unFct(buffer[i], param);
        return bResult;
    }

    /**
     * Returns the hash code value for this list.
     * <p/>
     * This method is used when this List object must
     * be hashed, such as to Hashtable or Hashmap.
     * 
     * @param   index   starting index of the array to find the hascode of
     * @param   nbrElements    number of  elements to find the hashcode of
     * 
     * @return      A hash code value for the elements in the given array
     */
    private final int internalHashCode(final int index, final int nbrElements)
    {
        // Example: a single element whose hash is 97 gives 31*1+97 = 128. An empty range gives 1,
        // and a null element adds 0.
        int hashCode = 1;
        final int end = index + nbrElements;
        for (int i = index; i < end; i++)
        {
            final T obj = buffer[i];
            hashCode = 31*hashCode + (obj==null ? 0 : obj.hashCode());
        }
        return hashCode;
    }    

    /**
     * See {@link InternalArrayList#indexOf(int, int, Object)}.
     */
    private final int internalIndexOf(final int start, final int nbrElements, final Object obj)
    {
        final int end = start + nbrElements;
        for (int i = start; i < end; i++)
        {
            final Object o1 = buffer[i];
            // Unlike internalContains, the element's equals is called, with the argument as its
            // parameter.
            if (o1 == obj || (o1 != null && o1.equals(obj) ))
                return i;
        }
        return -1;
    }

    /**
     * See {@link InternalArrayList#lastIndexOf(int, int, Object)}.
     */
    private final int internalLastIndexOf(final int startIndex, final int nbrElements, final Object obj)
    {
        for (int i = startIndex+nbrElements-1; i >= startIndex; i--)
        {
            final Object object = buffer[i];
            // The element's equals is used, as in internalIndexOf, but the scan runs from the end
            // so the highest match wins.
            if (object == obj || (object != null && object.equals(obj)))
                return i;
        }
        return -1;
    }

    /**
     * Removes an object from the list.
     * 
     * @param   index   index of the object to be removed
     * 
     * @return  thie element that was removed
     */
    @SuppressWarnings("unchecked")
    private final T internalRemove(final int index)
    {
        final Object object = buffer[index];
        // Count is decremented first, so count-index is the number of elements after the removed
        // one. Example: count 5, index 1 gives count 4, and slots 2..4 move to 1..3.
        if (index < --count)
            System.arraycopy(buffer, index+1, buffer, index, count-index);
        if (bNullObjects)
            buffer[count] = null;
        return (T) object;
    }

    /**
     * Removes all elements in the list that are contained in the collection.
     * 
     * @return     the number of elements removed
     */
    @SuppressWarnings("unchecked")
    private final int internalRemoveAll(final int index, final int nbrElements, final Collection<?> set)
    {
        final int end = index+nbrElements;
        int newIndex = index;
        // Compacts in place and keeps order: survivors are written at newIndex, which never passes
        // oldIndex.
        for (int oldIndex = index; oldIndex < end; oldIndex++)
        {
            final Object object = buffer[oldIndex];
            if (set.contains(object))
                continue;
            if (newIndex < oldIndex)
                buffer[newIndex] = (T) object;
            newIndex++;
        }
        // The hole runs from the last survivor to the end of the range. Example: a b c d e with b
        // and d removed leaves a c e in slots 0..2 and a hole of 2 at slot 3, closed by shifting
        // the tail.
        return internalAdjustHole(newIndex, end - newIndex);
    }

    /**
     * Removes all elements from this array, except for the ones that
     * are contained in <tt>list</tt>.
     * 
     * @return       the number of elements removed
     */
    @SuppressWarnings("unchecked")
    private final int internalRetainAll(final int index, final int nbrElements, final Collection<?> list)
    {
        final int end = index + nbrElements;
        int newIndex = index;
        for (int oldIndex = index; oldIndex < end; oldIndex++)
        {
            final Object object = buffer[oldIndex];
            // The same compaction as internalRemoveAll, but keeping the elements the collection
            // does contain.
            if (list.contains(object))
            {
                if (newIndex < oldIndex)
                    buffer[newIndex] = (T) object;
                newIndex++;
            }
        }
        return internalAdjustHole(newIndex, end - newIndex);
    }

    /**
     * Returns an array containing all of the elements in this list in the correct order.
     * 
     * @param index    index of the first element to put in the array
     * @param count    number of elements to put in the array
     * 
     * @return         an array containing the current elements
     */
    private final T[] internalToArray(final int index, final int count)
    {
        // The result is an Object[] at runtime, sized exactly to count.
        final T[] copy = newArray(count);
        System.arraycopy(buffer, index, copy, 0, count);
        return copy;
    }

    /**
     * Returns an array containing all of the elements in this list in the correct order.
     * 
     * @param <E>      component type of the array
     * @param index    index of the first element to put in the array
     * @param count    number of elements to put in the array
     * @param array    array to copy the elements
     * 
     * @return         an array containing the current elements
     */
    @SuppressWarnings("unchecked")
    private final <E> E[] internalToArray(final int index, final int count, final E[] array)
    {
        assert array != null;
        
        // Follows the Collection.toArray(T[]) rule: a too-small array is replaced by a new one of
        // the same component type, sized to count.
        final E[] ts = (array.length < count) ? (E[]) 
           Array.newInstance(array.getClass().getComponentType(), count) 
           : array;
        if (count > 0)
           System.arraycopy(buffer, index, ts, 0, count);
        // Every slot past count is set to null, not only the first one.
        if (count < ts.length)
            Arrays.clear(ts, count, ts.length);
        
        return ts;
    }
    
    /**
     * See {@link List#isEmpty()}.
     */
    public boolean isEmpty() {
        return count <= 0;
    }

    /**
     * See {@link List#iterator()}. There is actually no difference
     * between the {@link #iterator()} and {@link #listIterator()} for this
     * implementation.
     */
    public Iterator<T> iterator() {
        return listIterator();
    }

    /**
     * Returns the last element in the list. No check is made for an
     * empty list.
     */
    public T last() { return buffer[count-1]; }

    /**
     * See {@link InternalArrayList#lastIndexOf(int,int, Object)}.
     */
    public int lastIndexOf(final int startIndex, final int nbrElements, final Object obj) {
        return internalLastIndexOf(startIndex, nbrElements, obj);
    }

    /**
     * See {@link java.util.List#lastIndexOf(Object)}. 
     */
    public int lastIndexOf(final Object obj) {
        return internalLastIndexOf(0, count, obj);
    }

    /**
     * See {@link List#listIterator()}.
     */
    public ListIterator<T> listIterator() {
        return listIterator(0);
    }

    /**
     * See {@link List#listIterator(int)}.
     */
    public ListIterator<T> listIterator(final int index)
    {
        // The end is fixed here as count. Only the iterator's own add and remove move it, so
        // changes made directly on the list while iterating are not tracked.
        return new InternalListIterator<T>(index, count - index, this);
    }

    /**
     * Adds an object to the list. Same as {@link #add(Object)}.
     * 
     * @return  always <tt>true</tt>
     */
    public boolean offer(final T object) {
        return add(object);
    }

    /**
     * See {@link java.util.Queue#peek()}. This differs from {@link #element()}
     * in that this method returns <tt>null</tt>if the list is empty.
     * 
     * @return the head of this list, or <tt>null</tt> if the list is empty
     */
    public T peek() {
        return count > 0 ? buffer[0] : null;
    }
    
    /**
     * Retrieves and removes the head of this list.  
     * This method differs from {@link #remove()} only in that it returns
     * <tt>null</tt> if this list is empty.
     * 
     * @return the head of this list, or <tt>null</tt> if the list is empty.
     */
    public T poll() {
        // Removing the head shifts every remaining element down one slot.
        return count > 0 ? internalRemove(0) : null;
    }

    /**
     * Retrieves and removes the head of this list.
     * 
     * @return  The first element of the list.
     * 
     * @throws  NoSuchElementException when the list is empty.
     */
    public T remove() {
        if (count == 0)
            throw new NoSuchElementException();
        return internalRemove(0);
    }

    /**
     * See {@link List#remove(int)}.
     */
    public T remove(final int index) {
        return internalRemove(index);
    }

    /**
     * See {@link InternalArrayList#remove(int,int, Object)}.
     */
    public boolean remove(final int startIndex, final int nbrElements, final Object obj)
    {
        final int index = internalIndexOf(startIndex, nbrElements, obj);
        // internalIndexOf returns -1 or an index inside the range, so this test means a match was
        // found for any non-negative start.
        if (index >= startIndex)
        {
            internalRemove(index);
            return true;
        }
        return false;
    }

    /**
     * See {@link java.util.List#remove(Object)}.
     * 
     * @return      <tt>true</tt> if the element existed in the list and
     *              was deleted, and <tt>false</tt> otherwise.
     */
    public boolean remove(final Object element)
    {
        final int index = indexOf(element);
        if (index >= 0)
        {
            internalRemove(index);
            return true;
        }
        else
            return false;
    }

    /**
     * Removes all elements in the list that are contained in the collection.
     * 
     * @return     <tt>true</tt> if the list changed as a result of the call
     */
    public boolean removeAll(final Collection<?> set)
    {
        return internalRemoveAll(0, count, set) > 0;
    }

    /**
     * See {@link InternalArrayList#removeAll(int, int, Collection)}.
     */
    public int removeAll(final int startIndex, final int nbrElements, final Collection<?> set)
    {
        return internalRemoveAll(startIndex, nbrElements, set);
    }
    
    /**
     * Removes all elements from this list, except for the ones that
     * are contained in the collection.
     * 
     * @return     <tt>true</tt> if the list changed as a result of the call
     */
    public boolean retainAll(final Collection<?> set)
    {
        return internalRetainAll(0, count, set) > 0;
    }

    /**
     * See {@link InternalArrayList#retainAll(int, int, Collection)}.
     */
    public int retainAll(final int startIndex, final int nbrElements, final Collection<?> set)
    {
        return internalRetainAll(startIndex, nbrElements, set);
    }
    
    /**
     * See {@link List#set(int, Object)}.
     */
    public T set(final int index, final T obj)
    {
        final T object = buffer[index];
        buffer[index] = obj;
        return object;
    }

    /**
     * See {@link List#size()}.
     */
    public int size() { return count; }

    /**
     * {@inheritDoc}
     */
    public void sort(final Comparator<? super T> comparator)
    {
        // Only the first count slots are sorted; spare capacity is never touched.
        Algorithm.sort(buffer, 0, count, comparator);
    }

    /**
     * See {@link List#subList(int, int)}.
     */
    public List<T> subList(final int startIndex, final int endIndex)
    {
        assert endIndex >= startIndex;
        assert startIndex >= 0;
        assert endIndex <= count;
        
        final int nbrElements = endIndex-startIndex;
        // An empty range returns Lists.emptyList() instead of a view tied to this list.
        return nbrElements > 0 ? new SubList<T>(startIndex, nbrElements, this) : Lists.emptyList();
    }
    
    /**
     * Swaps the position of the two elements in the indices.  Both
     * <tt>index1</tt> and <tt>index2</tt> must be valid indices
     * in the list; there is no check for this.  
     * 
     * <P> It is up to the caller to not call this method with invalid indices
     * 
     * @param   index1  one of the elements to swap
     * @param   index2  the other element to swap
     */
    @SuppressWarnings("unchecked")
    public void swap(final int index1, final int index2) {
        final Object tmp = buffer[index1];
        buffer[index1] = buffer[index2];
        buffer[index2] = (T) tmp;
    }

    /**
     * See {@link List#toArray()}.
     */
    public T[] toArray() {
        return internalToArray(0, count);
    }

    /**
     * See {@link List#toArray(Object[])}.
     * 
     * @return   the resulting array
     */
    public <E> E[] toArray(final E[] array) {
        return internalToArray(0, count, array);
    }

    /**
     * See {@link InternalArrayList#toArray(int, int)}.
     */
    public T[] toArray(final int index, final int nbrElements)
    {
        return internalToArray(index, nbrElements);
    }

    /**
     * See {@link InternalArrayList#toArray(int, int, Object[])}.
     */
    public <E> E[] toArray(final int index, final int nbrElements, final E[] array)
    {
        return internalToArray(index, nbrElements, array);
    }

    /**
     * Returns a string representation of the elements.
     * 
     * @return  A string representation of the objects in the list.
     */
    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();
        result.append("[");
        final Iterator<T> iter = iterator();
        while (iter.hasNext())
        {
            final T object = iter.next();
            // A null element is appended as the text "null".
            result.append(object);
            if (iter.hasNext())
                result.append(", ");
        }
        result.append("]");
        return result.toString();
    }

    /**
     * See {@link java.util.ArrayList#trimToSize()}. 
     */
    public void trimToSize() {
        // toArray yields an exact-length array, so the list keeps no spare capacity. Nothing is
        // copied when the buffer is already exact.
        if (buffer.length != count)
            buffer = toArray();
    }
    
    /**
     * Adds the operand to the list.
     * 
     * @return  always <tt>true</tt>
     */
    public Boolean unFct(final T operand) throws StlException {
        // The list acts as a forEach collector. Always returning TRUE means a forEach feeding it
        // never stops early.
        add(operand);
        return true;
    }
}
