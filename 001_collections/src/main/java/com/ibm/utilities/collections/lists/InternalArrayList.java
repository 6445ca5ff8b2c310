package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Collection;

/**
 * This interface defines a set of list methods that work on part
 * of an array.  Each of the methods corresponds to a traditional
 * {@link List} method in that there is a corresponding elements
 * of a list with a start index <tt>index</tt> and size <tt>nbrElements</tt>.
 * Thus, methods with a signature <tt>(int start, int length, ...)</tt> have
 * same behaviour as their {@link List} counterparts.
 *
 *
 * @param <E> the element type of the list
 */
public interface InternalArrayList<E>
{
    /**
     * See {@link List#add(int, Object)}.
     * 
     * @param index    index of the new element in the list
     * @param element    element to add to the list
     */
    void add(final int index, final E element);

    /**
     * See {@link List#addAll(int, Collection)}.
     * 
     * @return      <tt>true</tt> if the list changed as a result of the call
     */
    boolean addAll(final int index, final Collection<? extends E> collection);
    
    /**
     * Range counterpart of {@link List#clear()}.
     */
    void clear(final int index, final int nbrElements);

    /**
     * See {@link List#contains(Object)}.
     * 
     * @return      <tt>true</tt> if the list contains the given object,
     *              and <tt>false</tt> otherwise.
     */
    boolean contains(final int index, final int nbrElements, final Object object);

    /**
     * See {@link List#containsAll(Collection)}.
     * 
     * @return      <tt>true</tt> if the list contains all the elements of the given set,
     *              and <tt>false</tt> otherwise.
     */
    boolean containsAll(final int index, final int nbrElements, final Collection<?> collection);

    /**
     * See {@link List#equals(Object)}.
     * 
     * @return      <tt>true</tt> if the object and the list are equal, and
     *              <tt>false</tt> otherwise.
     */
    boolean equals(final int index, final int nbrElements, final Object object);

    /**
     * Applies the operator to each element in the range.
     */
    Boolean forEach(final int index, final int nbrElements, final Functional.UnaryOperator<? super E, ? extends Boolean> unFct) throws StlException;
    
    /**
     * Applies the flyweight operator with <tt>param</tt> to each element in the range.
     */
    <P> Boolean forEach(final int index, final int nbrElements,
                        final Functional.UnaryOperatorFlyweight<? super E, ? extends Boolean, ? super P> unFct, final P param)
        throws StlException;

    /**
     * See {@link List#get(int)}.
     * 
     * @param index    index of the element to return
     * 
     * @return         the element at the specified position in this list
     */
    E get(final int index);

    /**
     * See {@link List#hashCode()}.
     * 
     * @return      a hashcode for this object
     */
    int hashCode(final int index, final int nbrElements);

    /**
     * See {@link List#indexOf(Object)}.
     * 
     * @return      an index of the given object
     */
    int indexOf(final int index, final int nbrElements, final Object object);

    /**
     * See {@link List#lastIndexOf(Object)}..
     * 
     * @return      returns the last index of the given object
     */
    int lastIndexOf(final int index, final int nbrElements, final Object object);
    
    /**
     * See {@link List#remove(int)}.
     * 
     * @param index    the index of the element to remove
     * 
     * @return         the element previously at the specified position
     */
    E remove(final int index);

    /**
     * See {@link List#remove(Object)}.
     * 
     * @return      <tt>true</tt> if the object was in the list and
     *              deleted, and <tt>false</tt> otherwise.
     */
    boolean remove(final int index, final int nbrElements, final Object object);
    
    /**
     * See {@link List#removeAll(Collection)}.
     * 
     * @return      the number of elements removed
     */
    int removeAll(final int index, final int nbrElements, final Collection<?> collection);

    /**
     * See {@link List#retainAll(Collection)}.
     * 
     * @return      the number of elements removed
     */
    int retainAll(final int index, final int nbrElements, final Collection<?> collection);

    /**
     * See {@link List#set(int, Object)}.
     * 
     * @return      the element previously at the given index
     */
    E set(final int index, final E element);
    
    /**
     * See {@link List#toArray()}.
     * 
     * @return  An array containing the given elements.
     */
    E[] toArray(final int index, final int nbrElements);

    /**
     * See {@link List#toArray(Object[])}.
     * 
     * @return  An array containing the given elements.
     */
    <T> T[] toArray(final int index, final int nbrElements, final T[] array);
}
