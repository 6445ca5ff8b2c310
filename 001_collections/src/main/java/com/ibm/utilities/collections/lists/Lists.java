package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for performing certain specialized tasks involving lists.
 */
public class Lists {
    //~ Private Class ------------------------------------------------------------------------------

    private static final class OneOfOperator<T> implements Functional.UnaryOperator<List<? extends T>, T> {
        //~ Instance Field(s) ----------------------------------------------------------------------

        private final int index;

        //~ Constructor(s) -------------------------------------------------------------------------

        private OneOfOperator(final int index) {
            // The index is not checked here. Whether it is in range is decided on each call.
            this.index = index;
        }

        //~ Methods --------------------------------------------------------------------------------

        @Override
        public T unFct(final List<? extends T> list) throws StlException {
            // Returns null for a null list, an index past the end, or a stored null, so a null
            // result does not say which case happened.
            return (list != null) && (list.size() > index) ? list.get(index) : null;
        }
    }

    //~ Static member(s) ---------------------------------------------------------------------------

    private static final OneOfOperator FIRST_OF_OPERATOR = new OneOfOperator(0);

    //~ Methods ------------------------------------------------------------------------------------

    /**
     * Return an unmodifiable version of the EmptyList concrete type.
     *
     * @return An unmodifiable empty list of the specified type.
     */
    public static final <T> UnmodifiableList<T> emptyList() {
        // Every call returns the same shared empty instance, so nothing is allocated.
        return EmptyList.<T>singleton();
    }

    /**
     * Create an operator that returns the first element of a
     * <code>List</code> that is <code>Collection</code>,
     * given a parameter of the type passed to the operator.
     */
    @SuppressWarnings({"unchecked"})
    public static final <T> Functional.UnaryOperator<List<? extends T>, T> first() {
        // The one shared index-0 operator is returned for every T.
        return FIRST_OF_OPERATOR;
    }

    /**
     * Create an operator that returns the indicated element of a
     * <code>List</code> that is <code>Collection</code>,
     * given a parameter of the type passed to the operator.
     */
    @SuppressWarnings({"unchecked"})
    public static final <T> Functional.UnaryOperator<List<? extends T>, T> get(final int idx) {
        // A new operator is made per call. An out-of-range index gives null when the operator
        // runs, not an exception here.
        return new OneOfOperator<T>(idx);
    }

    /**
     * Return an unmodifiable list on top of the supplied collection. As with the other
     * methods of this class, it is possible that a collection is construct leveraging
     * an already-existing full or partial array. This collection should be considered
     * "virtual" only and can probably not be cast, although it should be unlikely that
     * this method will ever be called that you should care about the exact type of
     * unmodifiable list returned.
     * <p>
     * This method will return an empty unmodifiable list if the collection passed is
     * null or empty.
     *
     * @param col the collection to use as an underlying storage.
     * @return a typed Unmodifiable view of the Collection passed.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final Collection<T> col) {
        // Null and empty inputs both map to the shared empty singleton.
        if ((col == null) || col.isEmpty()) {
            return EmptyList.<T>singleton();
        }
        else if (col instanceof UnmodifiableList) {
            // An existing unmodifiable list is returned as is, without a copy.
            return (UnmodifiableList<T>) col;
        }
        else if (col.size() == 1) {
            final T obj;

            // Lists are read by position. Other collections give up their only element through the
            // iterator.
            if (col instanceof List) {
                obj = ((List<T>) col).get(0);
            }
            else {
                obj = col.iterator().next();
            }

            // A one-element input gets the dedicated single-element view instead of an
            // array-backed one.
            return new UnmodifiableSingleElementList<T>(obj); // Return a unmodifiable view for Collection of size 1
        }
        else {
            return new UnmodifiableListOnArray<T>(col);
        }
    }

    /**
     * Return a sorted unmodifiable list on top of the supplied collection. As with the other
     * methods of this class, it is possible that a collection is construct leveraging
     * an already-existing full or partial array. This collection should be considered
     * "virtual" only and can probably not be cast, although it should be unlikely that
     * this method will ever be called that you should care about the exact type of
     * unmodifiable list returned.
     * <p>
     * This method will return an empty unmodifiable list if the collection passed is
     * null or empty.
     *
     * @param comparator   The optional Comparator to use
     * @param col the collection to use as an underlying storage.
     * @return a typed Unmodifiable view of the Collection passed.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final Comparator<? super T> comparator,
                                                                 final Collection<T> col) {
        if ((col == null) || col.isEmpty()) {
            return EmptyList.<T>singleton();
        }
        else if ((comparator == null) && (col instanceof UnmodifiableList)) {
            // Without a comparator, an existing unmodifiable list is returned as is.
            return (UnmodifiableList<T>) col;
        }
        else if (col.size() == 1) {
            final T obj;

            if (col instanceof List) {
                obj = ((List<T>) col).get(0);
            }
            else {
                obj = col.iterator().next();
            }

            // A single element needs no ordering, so the comparator is not used.
            return new UnmodifiableSingleElementList<T>(obj); // Return a unmodifiable view for Collection of size 1
        }
        else {
            return new UnmodifiableListOnArray<T>(comparator, col);
        }
    }

    /**
     * Return a sorted unmodifiable list based backed by the store of objects in the supplied List. The user supplies
     * an offset in the List from which to start and the length of the collection to create. As with the other
     * methods of this class, it is possible that a collection is construct leveraging
     * an already-existing full or partial array. This collection should be considered
     * "virtual" only and can probably not be cast, although it should be unlikely that
     * this method will ever be called that you should care about the exact type of
     * unmodifiable list returned.
     * <p>
     * This method will return an empty unmodifiable list if the list passed is
     * null or the length is zero.
     *
     * @param comparator The optional Comparator to use
     * @param backingList the list to use as an underlying storage.
     * @param offset the list offset to start at. Must not be negative.
     * @param length the number of elements in the collection. Must not be negative.
     * @return a typed Unmodifiable view of the Collection passed.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final Comparator<? super T> comparator,
                                                                 final List<T> backingList,
                                                                 final int offset,
                                                                 final int length) {
        // These asserts run only with assertions enabled. Without them, a negative length still
        // returns the empty list below, but a negative offset reaches backingList.get.
        assert offset >= 0;
        assert length >= 0;

        if ((backingList == null) || (length <= 0)) {
            return EmptyList.<T>singleton();
        }
        else if (length == 1) {
            // The offset is not checked against the list size here; get() throws if it is out of
            // range.
            return new UnmodifiableSingleElementList<T>(backingList.get(offset));
        }
        else {
            return new UnmodifiableListOnArray<T>(comparator, backingList, offset, length);
        }
    }

    /**
     * Return an unmodifiable sorted list on top of the supplied statically-defined array. As with the other
     * methods of this class, it is possible that a collection is construct leveraging
     * an already-existing full or partial array. This collection should be considered
     * "virtual" only and can probably not be cast, although it should be unlikely that
     * this method will ever be called that you should care about the exact type of
     * unmodifiable list returned.
     * <p>
     * This method will return an empty unmodifiable list if the array passed is
     * null or empty.
     *
     * @param comparator The optional Comparator to use
     * @param objs the array to use as an underlying storage.
     * @return a typed Unmodifiable view of the Collection passed.
     */
    @SuppressWarnings({"unchecked"})
    public static final <T> UnmodifiableList<T> unmodifiableList(final Comparator<? super T> comparator,
                                                                 final T... objs) {
        // An explicit null array and an empty varargs call both give the empty list.
        if ((objs == null) || (objs.length == 0)) {
            return EmptyList.<T>singleton();
        }
        else if (objs.length == 1) {
            return new UnmodifiableSingleElementList<T>(objs[0]);
        }
        else {
            return new UnmodifiableListOnArray<T>(comparator, objs);
        }
    }

    /**
     * Return an unmodifiable list on top of the supplied enumeration. As with the other
     * methods of this class, it is possible that a collection
     * is construct leveraging an already-existing full or partial array. This collection
     * should be considered "virtual" only and can probably not be cast, although it should
     * be unlikely that this method will ever be called that you should care about the exact
     * type of unmodifiable list returned.
     * <p>
     * This method will return a static and empty unmodifiable list if the Enumeration passed
     * is <code>null</code> or has no more elements available.
     *
     * @param enumeration the enumeration to use as an underlying storage.
     * @return an unmodifiable view of the collection passed.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final Enumeration<? extends T> enumeration) {
        // Only emptiness is tested. There is no one-element shortcut, because the count is not
        // known until the elements are read.
        if ((enumeration == null) || (!enumeration.hasMoreElements())) {
            return emptyList();
        }

        return new UnmodifiableListOnArray<T>(enumeration);
    }

    /**
     * Return an unmodifiable list on top of the supplied iterator. This method is
     * implemented for consistency with the {@link #unmodifiableList unmodifiableList}
     * method which takes an enumeration. As with the other methods of this class, it is possible that a collection
     * is construct leveraging an already-existing full or partial array. This collection
     * should be considered "virtual" only and can probably not be cast, although it should
     * be unlikely that this method will ever be called that you should care about the exact
     * type of unmodifiable list returned.
     * <p>
     * This method will return an empty unmodifiable list if the Iterator passed is
     * <code>null</code> or has no more elements available.
     *
     * @param iterator the iterator to use as an underlying storage.
     * @return an unmodifiable view of the collection passed.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final Iterator<? extends T> iterator) {
        // As with the enumeration overload, there is no one-element shortcut, because the count is
        // not known until the elements are read.
        if ((iterator == null) || (!iterator.hasNext())) {
            return emptyList();
        }

        return new UnmodifiableListOnArray<T>(iterator);
    }

    /**
     * Return an unmodifiable list on top of the supplied list. As with the other
     * methods of this class, it is possible that a collection is construct leveraging
     * an already-existing full or partial array. This collection should be considered
     * "virtual" only and can probably not be cast, although it should be unlikely that
     * this method will ever be called that you should care about the exact type of
     * unmodifiable list returned.
     * <p>
     * This method will return an empty unmodifiable list if the list passed is
     * null or the length is zero.
     *
     * @param backingList the list to use as an underlying storage.
     * @param offset the list offset to start at. Must not be negative.
     * @param length the number of elements in the collection. Must not be negative.
     * @return a typed Unmodifiable view of the Collection passed.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final List<T> backingList,
                                                                 final int offset,
                                                                 final int length) {
        assert offset >= 0;
        assert length >= 0;

        if ((backingList == null) || (length <= 0)) {
            return EmptyList.<T>singleton();
        }
        else if (length == 1) {
            return new UnmodifiableSingleElementList<T>(backingList.get(offset));
        }
        else {
            return new UnmodifiableListOnArray<T>(backingList, offset, length);
        }
    }

    /**
     * Return an unmodifiable list on top of the supplied single object. As with the other methods of this class, it
     * is possible that a collection is construct leveraging an already-existing full
     * or partial array. This collection should be considered "virtual" only and can
     * probably not be cast, although it should be unlikely that this method will ever
     * be called that you should care about the exact type of unmodifiable list returned.
     * <p>
     * This method always returns a single element list, even if the object is null.
     *
     * @param obj the object to use as an underlying storage.
     * @return a typed Unmodifiable view of the object passed.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final T obj) {
        // There is no null check. A null argument gives a one-element list holding null.
        return new UnmodifiableListOnArray<T>(obj); // Return a unmodifiable view for Collection of size 1
    }

    /**
     * Return an unmodifiable list on top of the supplied statically-defined array. As with the other
     * methods of this class, it is possible that a collection is construct leveraging
     * an already-existing full or partial array. This collection should be considered
     * "virtual" only and can probably not be cast, although it should be unlikely that
     * this method will ever be called that you should care about the exact type of
     * unmodifiable list returned.
     * <p>
     * This method will return an empty unmodifiable list if the array passed is
     * null or empty.
     *
     * @param objs the array to use as an underlying storage.
     * @return a typed Unmodifiable view of the Collection passed.
     */
    @SuppressWarnings({"unchecked"})
    public static final <T> UnmodifiableList<T> unmodifiableList(final T... objs) {
        // A null array and a call with no arguments both give the empty list.
        if ((objs == null) || (objs.length == 0)) {
            return EmptyList.<T>singleton();
        }
        else if (objs.length == 1) {
            return new UnmodifiableSingleElementList<T>(objs[0]);
        }
        else {
            return new UnmodifiableListOnArray<T>(objs);
        }
    }

    /**
     * Return an unmodifiable list on top of the supplied statically-defined pair
     * of objects.
     *
     * @param obj1 the first object to use as an underlying storage.
     * @param obj2 the second object to use as an underlying storage.
     * @return an unmodifiable view of a collection containing exactly two members.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final T obj1,
                                                                 final T obj2) {
        // Fixed-arity overloads like this one avoid building a varargs array. Null members are
        // passed through unchanged.
        return new UnmodifiableListOnArray<T>(obj1, obj2);
    }

    /**
     * Return an unmodifiable list on top of the supplied statically-defined triplet
     * of objects.
     *
     * @param obj1 the first object to use as an underlying storage.
     * @param obj2 the second object to use as an underlying storage.
     * @param obj3 the third object to use as an underlying storage.
     * @return an unmodifiable view of a collection containing exactly three members.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final T obj1,
                                                                 final T obj2,
                                                                 final T obj3) {
        return new UnmodifiableListOnArray<T>(obj1, obj2, obj3);
    }

    /**
     * Return an unmodifiable list on top of the supplied statically-defined quartet
     * of objects.
     *
     * @param obj1 the first object to use as an underlying storage.
     * @param obj2 the second object to use as an underlying storage.
     * @param obj3 the third object to use as an underlying storage.
     * @param obj4 the fourth object to use as an underlying storage.
     * @return an unmodifiable view of a collection containing exactly four members.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final T obj1,
                                                                 final T obj2,
                                                                 final T obj3,
                                                                 final T obj4) {
        return new UnmodifiableListOnArray<T>(obj1, obj2, obj3, obj4);
    }

    /**
     * Return an unmodifiable list on top of the supplied static array. As with the other
     * methods of this class, it is possible that a collection is construct leveraging
     * an already-existing full or partial array. This collection should be considered
     * "virtual" only and can probably not be cast, although it should be unlikely that
     * this method will ever be called that you should care about the exact type of
     * unmodifiable list returned.
     * <p>
     * This method will return an empty unmodifiable list if the array passed is
     * null or the length is zero.
     *
     * @param objs the array to use as an underlying storage.
     * @param offset the array offset to start at. Must not be negative.
     * @param length the number of elements in the collection. Must not be negative.
     * @return a typed Unmodifiable view of the Collection passed.
     */
    public static final <T> UnmodifiableList<T> unmodifiableList(final T[] objs,
                                                                 final int offset,
                                                                 final int length) {
        assert offset >= 0;
        assert length >= 0;

        // The offset is not checked against the array length. objs[offset] throws
        // ArrayIndexOutOfBoundsException if it is past the end.
        if ((objs == null) || (length <= 0)) {
            return EmptyList.<T>singleton();
        }
        else if (length == 1) {
            return new UnmodifiableSingleElementList<T>(objs[offset]);
        }
        else {
            return new UnmodifiableListOnArray<T>(objs, offset, length);
        }
    }
}
