/*
 * Holds at most one element in a single field, where null stands for the empty list, and
 * implements List over that field so that only index 0 is ever valid. Size, emptiness, lookup and
 * removal all follow from whether the field is null. The forEach methods pass the held element to
 * a supplied operator. The list can also be used as an operator itself: unFct collects one element
 * through add. Equality and hash code follow the List rules, so an instance compares equal to
 * other lists with zero or one matching element.
 */
package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.Collections;
import com.ibm.utilities.collections.iterators.SingleElementListIterator;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SingleElementList<E> implements List<E>, Algorithm.ForEach<E>, Functional.UnaryOperator<E, Boolean> {
    //~ Instance Field(s) --------------------------------------------------------------------------

    private E element = null;

    //~ Methods ------------------------------------------------------------------------------------

    @Override
    public boolean add(final E e) {
        // A non-null element means the list is full. Adding null to an empty list returns true,
        // but the list stays empty because null is the empty marker.
        if (element != null) {
            throw new IllegalArgumentException("the SingletonList can only contain one element");
        }
        element = e;
        return true;
    }

    @Override
    public void add(final int index,
                    final E e) {
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }
        add(e);
    }

    @Override
    public boolean addAll(final Collection<? extends E> c) {
        final int size = c.size();

        // An empty argument changes nothing. More than one element is rejected outright. A single
        // element goes through add, which still throws if this list is already full.
        if (size == 0) {
            return false;
        }
        if (size > 1) {
            throw new IllegalArgumentException("the SingletonList can only contain " + "one element");
        }

        return add(c.iterator().next());
    }

    @Override
    public boolean addAll(final int index,
                          final Collection<? extends E> c) {
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }

        return addAll(c);
    }

    @Override
    public void clear() {
        element = null;
    }

    @Override
    public boolean contains(final Object o) {
        return element != null ? element.equals(o) : false;
    }

    @Override
    public boolean containsAll(final Collection<?> c) {
        // Every element of the argument must equal the held element; an empty argument gives true.
        for (final Object o : c) {
            if (!contains(o)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof List) {
            final List other = (List) obj;

            // An empty list equals any empty List. A full list equals only a List of size one
            // whose sole element is equal to it.
            if (element == null) {
                return other.isEmpty();
            }
            else {
                if (other.size() == 1) {
                    return element.equals(other.get(0));
                }
            }
        }
        return false;
    }

    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super E, ? extends Boolean> operator) throws StlException {
        assert operator != null;
        // Returns null without calling the operator when the list is empty; otherwise the
        // operator's own result is returned.
        return element != null ? operator.unFct(element) : null;
    }

    @Override
    public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super E, ? extends Boolean, ? super P> operator,
                               final P passedValue) throws StlException {
        assert operator != null;

        return element != null ? operator.unFct(element, passedValue) : null;
    }

    @Override
    public E get(final int index) {
        if ((index != 0) || (element == null)) {
            throw new IndexOutOfBoundsException();
        }

        return element;
    }

    @Override
    public int hashCode() {
        // Matches the List hash rule of 31 * 1 + hash: an empty list gives 1, and an element with
        // hash 5 gives 36.
        return element == null ? 1 : 31 + element.hashCode();
    }

    @Override
    public int indexOf(final Object o) {
        if (element != null) {
            return element.equals(o) ? 0 : -1;
        }
        else {
            return -1;
        }
    }

    private <T> T[] internalToArray(final boolean present,
                                    final T[] a) {
        assert a != null;
        // The caller passes the presence flag, and it must agree with the field.
        assert present == (element != null);

        final T array[];

        // A zero-length array cannot hold the element, so a new array of length one is created
        // with the same component type as the argument. Otherwise the caller's array is filled in
        // place.
        if (present && (a.length == 0)) {

            @SuppressWarnings({"unchecked"})
            final Class<T> componentType = (Class<T>) a.getClass().getComponentType();

            @SuppressWarnings({"unchecked"})
            final T newArray[] = (T[]) Array.newInstance(componentType, 1);

            array = newArray;
        }
        else {
            array = a;
        }

        if (present) {

            @SuppressWarnings({"unchecked"})
            final T object = (T) element;

            // Only slot 0 is written. When the list is empty, the array is returned untouched.
            array[0] = object;
        }

        return array;
    }

    @Override
    public boolean isEmpty() {
        return element == null;
    }

    @Override
    public Iterator<E> iterator() {
        // An empty list gets the shared empty iterator instead of a single-element iterator around
        // null.
        return (element == null) ? Collections.<E> emptyIterator() : new SingleElementListIterator<E>(element);
    }

    @Override
    public int lastIndexOf(final Object o) {
        return indexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
        return (element == null) ? java.util.Collections.<E> emptyList().listIterator() : new SingleElementListIterator<E>(
          element);
    }

    @Override
    public ListIterator<E> listIterator(final int index) {
        // Index 0 is before the element and size() after it, where only previous() yields it.
        if ((index != 0) && (index != size())) {
            throw new IndexOutOfBoundsException();
        }

        final ListIterator<E> it = listIterator();
        // Index 1 is only accepted when the list is full, so the iterator is moved past the
        // element and previous() will return it.
        if (index == 1) {
            it.next();
        }
        return it;
    }

    @Override
    public E remove(final int index) {
        // Removal clears the field, so the list becomes empty and can accept a new add afterwards.
        if ((element == null) || (index > 0)) {
            throw new IndexOutOfBoundsException();
        }

        final E tmp = element;

        element = null;

        return tmp;
    }

    @Override
    public boolean remove(final Object o) {
        if ((element != null) && element.equals(o)) {
            element = null;

            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean removeAll(final Collection<?> c) {
        // The held element is removed when the argument contains it.
        if ((element != null) && c.contains(element)) {
            element = null;

            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean retainAll(final Collection<?> c) {
        return false;
    }

    @Override
    public E set(final int index,
                 final E element) {
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }

        // Setting requires the list to be full. Replacing the element with null empties the list.
        if (this.element == null) {
            throw new IndexOutOfBoundsException();
        }

        final E tmp = this.element;

        this.element = element;

        return tmp;
    }

    @Override
    public int size() {
        return (element == null) ? 0 : 1;
    }

    @Override
    public List<E> subList(final int fromIndex,
                           final int toIndex) {
        // An empty range of a full list gives an empty list. Any other valid range is the full one,
        // and the returned list is this same object, so changes made through it apply here.
        if ((fromIndex < 0) || (fromIndex > toIndex) || (toIndex > size())) {
            throw new IndexOutOfBoundsException();
        }

        // Per the existing rule, this branch gives an empty list only for an empty range of a full
        // list. For an empty list every valid range is 0 to 0, so it returns this, which is
        // already empty.
        return (fromIndex == toIndex) && (element != null) ? java.util.Collections.<E> emptyList() : this;
    }

    @Override
    public Object[] toArray() {
        return (element == null) ? new Object[0] : new Object[]{element};
    }

    @Override
    public <T> T[] toArray(final T[] a) {
        return internalToArray(element != null, a);
    }

    @Override
    public String toString() {
        return "SingleElementList(" + element + ")";
    }

    @Override
    public Boolean unFct(final E object) throws StlException {
        // Each call adds the given object, so a second call on a full list throws from add. A call
        // that returns gives TRUE.
        add(object);

        return Boolean.TRUE;
    }
}
