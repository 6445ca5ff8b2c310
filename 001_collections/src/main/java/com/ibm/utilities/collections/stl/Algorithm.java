package com.ibm.utilities.collections.stl;

import com.ibm.utilities.collections.EqualsPredicate;
import com.ibm.utilities.collections.Modifiable;
import com.ibm.utilities.collections.collections.AbstractMapEntry;
import com.ibm.utilities.collections.enumerations.EnumerationOnIterator;
import com.ibm.utilities.collections.iterators.AbstractUnmodifiableIterator;
import com.ibm.utilities.collections.iterators.IteratorOnGenerator;
import com.ibm.utilities.collections.iterators.IteratorOnGeneratorFlyweight;
import com.ibm.utilities.collections.lists.Lists;
import com.ibm.utilities.collections.lists.UnmodifiableList;
import com.ibm.utilities.collections.maps.UnmodifiableMap;
import com.ibm.utilities.collections.sets.ModifiableSet;
import com.ibm.utilities.collections.sets.UnmodifiableSet;
import com.ibm.utilities.collections.stl.Functional.BinaryCompare;
import com.ibm.utilities.collections.stl.Functional.Generator;
import com.ibm.utilities.collections.stl.Functional.GeneratorFlyweight;
import com.ibm.utilities.collections.stl.Functional.UnaryCompare;
import com.ibm.utilities.collections.stl.Functional.UnaryOperator;
import com.ibm.utilities.collections.stl.Functional.UnaryOperatorFlyweight;
import com.ibm.utilities.collections.strings.CaseInsensitiveEqualsPredicate;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.RandomAccess;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

public class Algorithm {

    /**
     * A ForEach that makes count pseudo-random values on demand instead of storing them;
     * subclasses decide the type and range through create.
     */
    private static abstract class AbstractRandomForEach<T> implements
            ForEach<T> {

        private final int count;
        private final Random random;

        private AbstractRandomForEach(final Random random, final int count) {
            assert random != null;
            this.random = random;
            this.count = count;
        }

        protected abstract T create(final Random random)
                throws StlException;

        @Override
        public Boolean forEach(
                final UnaryOperator<? super T, ? extends Boolean> operator)
                throws StlException {
            Boolean result = null;
            // Draws a fresh value from the shared Random at each step, so repeated walks see
            // different values. A count of zero or less yields null without calling the operator,
            // and a FALSE from the operator ends the walk early.
            for (int i = this.count - 1; i >= 0 && status(result); --i) {
                result = operator.unFct(this.create(this.random));
            }
            return result;
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> flyweight,
                final P param) throws StlException {
            Boolean result = null;
            for (int i = this.count - 1; i >= 0 && status(result); --i) {
                result = flyweight.unFct(this.create(this.random), param);
            }
            return result;
        }
    }

    private static final class ArrayPermutations<T> implements ForEach<T[]> {

        private final T[] list;

        private ArrayPermutations(final T[] list) {
            assert list != null;
            this.list = list;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super T[], ? extends Boolean> operator)
                throws StlException {
            assert operator != null;
            return this.permute(0, this.list.length, operator);
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super T[], ? extends Boolean, ? super P> flyweight,
                final P param) throws StlException {
            assert flyweight != null;
            return this.permute(0, this.list.length, flyweight, param);
        }

        /**
         * Produces every permutation of slots [start, start + length) by placing each candidate at
         * start and recursing on the rest. Every swap is undone after the recursive call, so the
         * array is back in its original order when the walk ends or stops. The operator gets the
         * same array instance each time, changed in place, so it must copy the contents to keep
         * them. For n elements the operator runs n! times; an empty array yields TRUE without
         * calling it.
         */
        private final Boolean permute(
                final int start,
                final int length,
                final UnaryOperator<? super T[], ? extends Boolean> operator) {
            Boolean result;
            switch (length) {
            case 0:
                result = Boolean.TRUE;
                break;
            case 1:
                result = operator.unFct(this.list);
                break;
            default:
                final int n = length - 1;
                final int last = start + n;
                result = this.permute(start + 1, n, operator);
                // The swap back runs before status(result) is tested again, so stopping early
                // still restores the array.
                for (int j = last; status(result) && j > start; --j) {
                    com.ibm.utilities.collections.stl.Algorithm.swap(this.list,
                            start, j);
                    result = this.permute(start + 1, n, operator);
                    com.ibm.utilities.collections.stl.Algorithm.swap(this.list,
                            start, j);
                }
                break;
            }
            return result;
        }

        /**
         * Same walk as the operator version, with param handed to each call.
         */
        private final <P> Boolean permute(
                final int start,
                final int length,
                final UnaryOperatorFlyweight<? super T[], ? extends Boolean, ? super P> flyweight,
                final P param) {
            Boolean result;
            switch (length) {
            case 0:
                result = Boolean.TRUE;
                break;
            case 1:
                result = flyweight.unFct(this.list, param);
                break;
            default:
                final int n = length - 1;
                final int last = start + n;
                result = this.permute(start + 1, n, flyweight, param);
                for (int j = last; status(result) && j > start; --j) {
                    com.ibm.utilities.collections.stl.Algorithm.swap(this.list,
                            start, j);
                    result = this.permute(start + 1, n, flyweight, param);
                    com.ibm.utilities.collections.stl.Algorithm.swap(this.list,
                            start, j);
                }
                break;
            }
            return result;
        }
    }

    private static final class ComparableComparator<T extends Comparable<? super T>>
            implements Comparator<T>, Serializable {
        private static final long serialVersionUID = 7L;

        @Override
        public int compare(final T o1, final T o2) {
            // Nulls sort before every non-null value. Identical references, including two nulls,
            // compare as 0 without calling compareTo.
            return (o1 == o2) ? 0
                    : (o1 == null) ? -1 : (o2 == null) ? 1
                            : o1.compareTo(o2);
        }

        /**
         * Deserialization hands back the shared instance, so identity checks against
         * COMPARABLE_COMPARATOR still hold.
         */
        private Object readResolve() throws ObjectStreamException {
            return com.ibm.utilities.collections.stl.Algorithm.COMPARABLE_COMPARATOR;
        }
    }

    private static final class ComparableEntryComparator<K extends Comparable<? super K>, V extends Comparable<? super V>>
            implements Comparator<Map.Entry<? extends K, ? extends V>> {

        @Override
        public int compare(
                final Map.Entry<? extends K, ? extends V> o1,
                final Map.Entry<? extends K, ? extends V> o2) {
            // Keys decide first and values only break ties; nulls sort first for both.
            int result = com.ibm.utilities.collections.stl.Algorithm.compareTo(
                    o1.getKey(), o2.getKey());
            if (result == 0) {
                result = com.ibm.utilities.collections.stl.Algorithm.compareTo(
                        o1.getValue(), o2.getValue());
            }
            return result;
        }
    }

    private static final class CompareByKeyComparator<T extends Comparable<? super T>>
            implements Comparator<Map.Entry<? extends T, ?>> {

        @Override
        public int compare(
                final Map.Entry<? extends T, ?> o1,
                final Map.Entry<? extends T, ?> o2) {
            // Null entries are not allowed, while null keys sort first.
            assert o1 != null;
            assert o2 != null;
            return com.ibm.utilities.collections.stl.Algorithm.compareTo(o1
                    .getKey(), o2.getKey());
        }
    }

    private static final class CompareByKeyComparatorOnComparator<T> implements
            Comparator<Map.Entry<? extends T, ?>> {

        private final Comparator<? super T> delegate;

        private CompareByKeyComparatorOnComparator(
                final Comparator<? super T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int compare(
                final Map.Entry<? extends T, ?> o1,
                final Map.Entry<? extends T, ?> o2) {
            assert o1 != null;
            assert o2 != null;
            // Null entries are not allowed; keys, null ones included, go to the delegate
            // unchanged.
            return this.delegate.compare(o1.getKey(), o2.getKey());
        }
    }

    private static final class CompareByValueComparator<T extends Comparable<? super T>>
            implements Comparator<Map.Entry<?, ? extends T>> {

        @Override
        public int compare(
                final Map.Entry<?, ? extends T> o1,
                final Map.Entry<?, ? extends T> o2) {
            assert o1 != null;
            assert o2 != null;
            return com.ibm.utilities.collections.stl.Algorithm.compareTo(o1
                    .getValue(), o2.getValue());
        }
    }

    private static final class CompareByValueComparatorOnComparator<T> implements
            Comparator<Map.Entry<?, ? extends T>> {

        private final Comparator<? super T> delegate;

        private CompareByValueComparatorOnComparator(
                final Comparator<? super T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int compare(
                final Map.Entry<?, ? extends T> o1,
                final Map.Entry<?, ? extends T> o2) {
            assert o1 != null;
            assert o2 != null;
            return this.delegate.compare(o1.getValue(), o2.getValue());
        }
    }

    private static final class EntryComparator<K, V> implements
            Comparator<Map.Entry<? extends K, ? extends V>> {

        private final Comparator<? super K> keyDelegate;
        private final Comparator<? super V> valueDelegate;

        private EntryComparator(
                final Comparator<? super K> keyDelegate,
                final Comparator<? super V> valueDelegate) {
            this.keyDelegate = keyDelegate;
            this.valueDelegate = valueDelegate;
        }

        @Override
        public int compare(
                final Map.Entry<? extends K, ? extends V> o1,
                final Map.Entry<? extends K, ? extends V> o2) {
            // Values are compared only when keyDelegate reports a tie; null handling is left to
            // the delegates.
            int result = this.keyDelegate.compare(o1.getKey(), o2.getKey());
            if (result == 0) {
                result = this.valueDelegate.compare(o1.getValue(), o2
                        .getValue());
            }
            return result;
        }
    }

    private static final class FastCaseInsensitiveStringComparator implements
            Comparator<String>, Serializable {

        private static final long serialVersionUID = 70L;
        private static final CaseInsensitiveEqualsPredicate PREDICATE = CaseInsensitiveEqualsPredicate.SINGLETON;

        private static final int compareTo(final String o1, final String o2) {
            // Orders by length before content, so a shorter string always sorts first: "b" comes
            // before "AA". Only strings of equal length reach the case-insensitive predicate.
            final int thisLength = o1.length();
            final int anotherLength = o2.length();
            return (thisLength < anotherLength) ? -1
                    : (thisLength > anotherLength) ? 1 : PREDICATE.compare(o1,
                            o2);
        }

        @Override
        public int compare(final String o1, final String o2) {
            return (o1 == o2) ? 0
                    : (o1 == null) ? -1 : (o2 == null) ? 1
                            : compareTo(o1, o2);
        }

        private Object readResolve() throws ObjectStreamException {
            // Hands back the shared instance on deserialization, as ComparableComparator does.
            return com.ibm.utilities.collections.stl.Algorithm.FAST_CASE_INSENSITIVE_STRING_COMPARATOR;
        }
    }

    private static final class FastQNameComparator implements Comparator<QName>,
            Serializable {
        private static final long serialVersionUID = 1L;

        private final Comparator<? super String> delegate;

        private FastQNameComparator(final Comparator<? super String> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int compare(final QName o1, final QName o2) {
            return (o1 == o2) ? 0
                    : (o1 == null) ? -1 : (o2 == null) ? 1
                            : this.compareTo(o1, o2);
        }

        private final int compareTo(final QName o1, final QName o2) {
            // Compares local parts before namespace URIs, both with the delegate; the prefix never
            // takes part. With FAST_STRING_COMPARATOR as delegate the order is not alphabetical.
            final int result = this.delegate.compare(o1.getLocalPart(), o2
                    .getLocalPart());
            return (result == 0) ? this.delegate.compare(o1.getNamespaceURI(),
                    o2.getNamespaceURI()) : result;
        }

        private Object readResolve() throws ObjectStreamException {
            return com.ibm.utilities.collections.stl.Algorithm.FAST_QNAME_COMPARATOR;
        }
    }

    private static final class FastStringComparator implements
            Comparator<String>, Serializable {

        private static final long serialVersionUID = 70L;

        private static final int compareTo(final String first,
                final String second) {
            // Orders by String.hashCode first, then by length, then by content. The order is
            // consistent but not alphabetical: "b" (hash 98) sorts before "ab" (hash 3105),
            // although "ab" < "b" lexically.
            final int thisHashCode = first.hashCode();
            final int anotherHashCode = second.hashCode();
            if (thisHashCode < anotherHashCode) {
                return -1;
            }
            if (thisHashCode > anotherHashCode) {
                return 1;
            }
            final int thisLength = first.length();
            final int anotherLength = second.length();
            if (thisLength < anotherLength) {
                return -1;
            }
            if (thisLength > anotherLength) {
                return 1;
            }
            return first.compareTo(second);
        }

        @Override
        public int compare(final String o1, final String o2) {
            return (o1 == o2) ? 0
                    : (o1 == null) ? -1 : (o2 == null) ? 1
                            : compareTo(o1, o2);
        }

        private Object readResolve() throws ObjectStreamException {
            return com.ibm.utilities.collections.stl.Algorithm.FAST_STRING_COMPARATOR;
        }
    }

    /**
     * Keeps the caller's array rather than a copy, so changes made to it show up in later walks.
     */
    private static final class ForEachArrayImpl<T> implements ForEach<T> {

        private final T[] buffer;
        private final int len;
        private final int off;

        private ForEachArrayImpl(final T[] buffer, final int off, final int len) {
            assert buffer != null;
            this.buffer = buffer;
            this.off = off;
            this.len = len;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super T, ? extends Boolean> operator)
                throws StlException {
            assert operator != null;
            return com.ibm.utilities.collections.stl.Algorithm.forEach(
                    this.buffer, this.off, this.len, operator);
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> flyweight,
                final P param) throws StlException {
            assert flyweight != null;
            return com.ibm.utilities.collections.stl.Algorithm.forEach(
                    this.buffer, this.off, this.len, flyweight, param);
        }
    }

    private static final class ForEachFlyweightImpl<K, V, P> implements
            ForEach<V> {

        private final P param;
        private final ForEach<? extends K> src;
        private final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> transform;

        private ForEachFlyweightImpl(
                final ForEach<? extends K> src,
                final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> transform,
                final P param) {
            assert src != null;
            assert transform != null;
            this.src = src;
            this.transform = transform;
            this.param = param;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super V, ? extends Boolean> callback)
                throws StlException {
            assert callback != null;
            return this.src
                    .forEach(new UnaryOperator<K, Boolean>() {

                        @Override
                        @SuppressWarnings("synthetic-access")
                        public Boolean unFct(final K element)
                                throws StlException {
                            // The transform runs for every element at each walk; nothing is cached
                            // between walks.
                            return callback.unFct(ForEachFlyweightImpl.this.transform
                                    .unFct(element,
                                            ForEachFlyweightImpl.this.param));
                        }
                    });
        }

        @Override
        public <Q> Boolean forEach(
                final UnaryOperatorFlyweight<? super V, ? extends Boolean, ? super Q> callback,
                final Q parameter) throws StlException {
            assert callback != null;
            return this.src
                    .forEach(new UnaryOperator<K, Boolean>() {

                        @Override
                        @SuppressWarnings("synthetic-access")
                        public Boolean unFct(final K element)
                                throws StlException {
                            return callback.unFct(ForEachFlyweightImpl.this.transform
                                    .unFct(element,
                                            ForEachFlyweightImpl.this.param),
                                    parameter);
                        }
                    });
        }
    }

    private static final class ForEachIfImpl<T> implements ForEach<T> {

        private final UnaryCompare<? super T> cmp;
        private final ForEach<? extends T> src;

        private ForEachIfImpl(final ForEach<? extends T> src,
                final UnaryCompare<? super T> cmp) {
            assert src != null;
            assert cmp != null;
            this.src = src;
            this.cmp = cmp;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super T, ? extends Boolean> callback)
                throws StlException {
            assert callback != null;
            return this.src
                    .forEach(new UnaryOperator<T, Boolean>() {

                        @Override
                        @SuppressWarnings("synthetic-access")
                        public Boolean unFct(final T element)
                                throws StlException {
                            // Filtered-out elements report TRUE so they never stop the walk. If no
                            // element passes the filter, the result is TRUE rather than null.
                            return ForEachIfImpl.this.cmp.unCmp(element) ? callback
                                    .unFct(element)
                                : Boolean.TRUE.booleanValue();
                        }
                    });
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> callback,
                final P parameter) throws StlException {
            assert callback != null;
            return this.src
                    .forEach(new UnaryOperator<T, Boolean>() {

                        @Override
                        @SuppressWarnings("synthetic-access")
                        public Boolean unFct(final T element)
                                throws StlException {
                            return ForEachIfImpl.this.cmp.unCmp(element) ? callback
                                    .unFct(element, parameter)
                                : Boolean.TRUE.booleanValue();
                        }
                    });
        }
    }

    private static final class ForEachImpl<K, V> implements ForEach<V> {

        private final ForEach<? extends K> src;
        private final UnaryOperator<? super K, ? extends V> transform;

        private ForEachImpl(
                final ForEach<? extends K> src,
                final UnaryOperator<? super K, ? extends V> transform) {
            assert src != null;
            assert transform != null;
            this.src = src;
            this.transform = transform;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super V, ? extends Boolean> callback)
                throws StlException {
            assert callback != null;
            return this.src
                    .forEach(new UnaryOperator<K, Boolean>() {

                        @Override
                        @SuppressWarnings("synthetic-access")
                        public Boolean unFct(final K element)
                                throws StlException {
                            // As in the flyweight variant, the transform runs again for every
                            // element at each walk.
                            return callback.unFct(ForEachImpl.this.transform
                                    .unFct(element));
                        }
                    });
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super V, ? extends Boolean, ? super P> callback,
                final P parameter) throws StlException {
            assert callback != null;
            return this.src
                    .forEach(new UnaryOperator<K, Boolean>() {

                        @Override
                        @SuppressWarnings("synthetic-access")
                        public Boolean unFct(final K element)
                                throws StlException {
                            return callback.unFct(ForEachImpl.this.transform
                                    .unFct(element), parameter);
                        }
                    });
        }
    }

    private static final class ForEachIterableImpl<T> implements ForEach<T> {

        private final Iterable<? extends T> iterable;

        private ForEachIterableImpl(final Iterable<? extends T> iterable) {
            assert iterable != null;
            this.iterable = iterable;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super T, ? extends Boolean> operator)
                throws StlException {
            assert operator != null;
            return for_each(this.iterable, operator);
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> flyweight,
                final P param) throws StlException {
            assert flyweight != null;
            return for_each(this.iterable, flyweight, param);
        }
    }

    private static final class ForEachMapImpl<K, V> implements
            ForEach<Map.Entry<? extends K, ? extends V>> {

        private final Map<? extends K, ? extends V> map;

        private ForEachMapImpl(final Map<? extends K, ? extends V> map) {
            assert map != null;
            this.map = map;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super Map.Entry<? extends K, ? extends V>, ? extends Boolean> operator)
                throws StlException {
            return for_each(this.map, operator);
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super Map.Entry<? extends K, ? extends V>, ? extends Boolean, ? super P> flyweight,
                final P param) throws StlException {
            return for_each(this.map, flyweight, param);
        }
    }

    private static final class ForEachPropertyImpl implements
            ForEach<Map.Entry<String, String>> {

        private final Properties props;

        private ForEachPropertyImpl(final Properties props) {
            this.props = props;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super Map.Entry<String, String>, ? extends Boolean> operator)
                throws StlException {
            assert operator != null;
            return for_each(this.props, operator);
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super Map.Entry<String, String>, ? extends Boolean, ? super P> flyweight,
                final P param) throws StlException {
            assert flyweight != null;
            return for_each(this.props, flyweight, param);
        }
    }

    private static final class ForEachTransformImpl<T, V> implements ForEach<T> {

        private final UnaryOperator<? super V, ? extends T> transform;
        private final ForEach<? extends V> delegate;

        private ForEachTransformImpl(
                final UnaryOperator<? super V, ? extends T> transform,
                final ForEach<? extends V> delegate) {
            assert transform != null;
            assert delegate != null;
            this.transform = transform;
            this.delegate = delegate;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Boolean forEach(
                final UnaryOperator<? super T, ? extends Boolean> operator)
                throws StlException {
            assert operator != null;
            return this.delegate.forEach((UnaryOperator<V, Boolean>) Functional.concat(
                    this.transform, operator));
        }

        @SuppressWarnings("unchecked")
        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> flyweight,
                final P param) throws StlException {
            assert flyweight != null;
            return this.delegate.forEach((UnaryOperatorFlyweight<V, Boolean, P>) Functional.concat(
                    this.transform, flyweight), param);
        }
    }

    private static final class IteratorOnEnumeration<T> extends
            AbstractUnmodifiableIterator<T> {

        private final Enumeration<? extends T> delegate;

        private IteratorOnEnumeration(final Enumeration<? extends T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean hasNext() {
            return this.delegate.hasMoreElements();
        }

        @Override
        public T next() {
            return this.delegate.nextElement();
        }
    }

    private static final class ListPermutations<T> implements
            ForEach<List<? extends T>> {

        private final List<T> list;

        private ListPermutations(final List<T> list) {
            assert list != null;
            this.list = list;
        }

        @Override
        public Boolean forEach(
                final UnaryOperator<? super List<? extends T>, ? extends Boolean> operator)
                throws StlException {
            assert operator != null;
            return this.permute(0, this.list.size(), operator);
        }

        @Override
        public <P> Boolean forEach(
                final UnaryOperatorFlyweight<? super List<? extends T>, ? extends Boolean, ? super P> flyweight,
                final P param) throws StlException {
            assert flyweight != null;
            return this.permute(0, this.list.size(), flyweight, param);
        }

        /**
         * Same algorithm as ArrayPermutations, applied to the list through Algorithm.swap, so the
         * list must support set. The operator always receives this.list itself.
         */
        private final Boolean permute(
                final int start,
                final int length,
                final UnaryOperator<? super List<? extends T>, ? extends Boolean> operator) {
            Boolean result;
            switch (length) {
            case 0:
                result = Boolean.TRUE;
                break;
            case 1:
                result = operator.unFct(this.list);
                break;
            default:
                final int n = length - 1;
                final int last = start + n;
                result = this.permute(start + 1, n, operator);
                for (int j = last; status(result) && j > start; --j) {
                    com.ibm.utilities.collections.stl.Algorithm.swap(this.list,
                            start, j);
                    result = this.permute(start + 1, n, operator);
                    com.ibm.utilities.collections.stl.Algorithm.swap(this.list,
                            start, j);
                }
                break;
            }
            return result;
        }

        private final <P> Boolean permute(
                final int start,
                final int length,
                final UnaryOperatorFlyweight<? super List<? extends T>, ? extends Boolean, ? super P> flyweight,
                final P param) {
            Boolean result;
            switch (length) {
            case 0:
                result = Boolean.TRUE;
                break;
            case 1:
                result = flyweight.unFct(this.list, param);
                break;
            default:
                final int n = length - 1;
                final int last = start + n;
                result = this.permute(start + 1, n, flyweight, param);
                for (int j = last; status(result) && j > start; --j) {
                    com.ibm.utilities.collections.stl.Algorithm.swap(this.list,
                            start, j);
                    result = this.permute(start + 1, n, flyweight, param);
                    com.ibm.utilities.collections.stl.Algorithm.swap(this.list,
                            start, j);
                }
                break;
            }
            return result;
        }
    }

    /**
     * Has no constructor; for_each(Properties) writes key and value directly so that a single
     * instance serves a whole walk.
     */
    private static final class ModifiableMapEntry<K, V> extends
            AbstractMapEntry<K, V> implements Modifiable {

        private K key;
        private V value;

        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public V setValue(final V value) {
            final Object oldValue = this.value;
            this.value = value;
            return (V) oldValue;
        }
    }

    private static class RandomDoubleForEach extends
            AbstractRandomForEach<Double> {

        private RandomDoubleForEach(final Random random, final int count) {
            super(random, count);
        }

        @Override
        protected Double create(final Random random) throws StlException {
            return random.nextDouble();
        }
    }

    private static class RandomFloatForEach extends AbstractRandomForEach<Float> {

        private RandomFloatForEach(final Random random, final int count) {
            super(random, count);
        }

        @Override
        protected Float create(final Random random) throws StlException {
            return random.nextFloat();
        }
    }

    private static class RandomIntegerForEach extends
            AbstractRandomForEach<Integer> {

        private RandomIntegerForEach(final Random random, final int count) {
            super(random, count);
        }

        @Override
        protected Integer create(final Random random) throws StlException {
            return random.nextInt();
        }
    }

    private static final class ReverseComparableComparator<T extends Comparable<? super T>>
            implements Comparator<T>, Serializable {
        private static final long serialVersionUID = 8L;

        @Override
        public int compare(final T o1, final T o2) {
            // The null rule is reversed as well: nulls sort after every non-null value.
            return (o1 == o2) ? 0
                    : (o1 == null) ? 1 : (o2 == null) ? -1
                            : o2.compareTo(o1);
        }

        private Object readResolve() throws ObjectStreamException {
            return com.ibm.utilities.collections.stl.Algorithm.REVERSE_COMPARABLE_COMPARATOR;
        }
    }

    private static final class ReverseComparator<T> implements Comparator<T>,
            Serializable {
        private static final long serialVersionUID = 8L;

        private final Comparator<? super T> delegate;

        private ReverseComparator(final Comparator<? super T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int compare(final T o1, final T o2) {
            // Swapping the arguments reverses the delegate's whole order, including where it
            // places nulls.
            return this.delegate.compare(o2, o1);
        }
    }

    private static class ScaledRandomDoubleForEach extends
            RandomDoubleForEach {

        private final double factor;
        private final double offset;

        private ScaledRandomDoubleForEach(final double offset,
                final double max, final Random random, final int count) {
            super(random, count);
            this.offset = offset;
            // Stores the width of the range so that create needs only one multiply and one add per
            // value.
            this.factor = max - offset;
        }

        @Override
        protected Double create(final Random random) throws StlException {
            // Scales a value from [0, 1) onto [offset, max): for offset 2 and max 5, 0.5 maps to
            // 3.5.
            return (super.create(random) * this.factor) + this.offset;
        }
    }

    private static class ScaledRandomFloatForEach extends
            RandomFloatForEach {

        private final float factor;
        private final float offset;

        private ScaledRandomFloatForEach(final float offset, final float max,
                final Random random, final int count) {
            super(random, count);
            this.offset = offset;
            this.factor = max - offset;
        }

        @Override
        protected Float create(final Random random) throws StlException {
            // Same scaling as the double version, in float arithmetic.
            return (super.create(random) * this.factor) + this.offset;
        }
    }

    private static class ScaledRandomIntegerForEach extends
            RandomIntegerForEach {

        private final int factor;
        private final int offset;

        private ScaledRandomIntegerForEach(final int offset, final int max,
                final Random random, final int count) {
            super(random, count);
            this.offset = offset;
            this.factor = max - offset;
        }

        @Override
        protected Integer create(final Random random) throws StlException {
            // Random.nextInt rejects a bound that is not positive, so max must be greater than
            // offset. Values fall in [offset, max): for offset 5 and max 8, nextInt(3) gives 0 to
            // 2 and the results are 5 to 7.
            return random.nextInt(this.factor) + this.offset;
        }
    }

    private static final class SortableComparator<T> implements Comparator<Integer> {

        private final Comparator<? super T> delegate;
        private final Sortable<? extends T> list;

        private SortableComparator(final Sortable<? extends T> list,
                final Comparator<? super T> delegate) {
            this.list = list;
            this.delegate = delegate;
        }

        @Override
        public int compare(final Integer o1, final Integer o2) {
            // Compares Integer slot indexes by the elements found at those slots, so sorting the
            // indexes leaves the Sortable untouched.
            return this.delegate.compare(
                    this.list.get(o1.intValue()), this.list.get(o2.intValue()));
        }
    }

    private static final class TransformIterator<K, V> extends
            AbstractUnmodifiableIterator<V> {

        private final Iterator<? extends K> delegate;
        private final UnaryOperator<? super K, ? extends V> transform;

        private TransformIterator(
                final UnaryOperator<? super K, ? extends V> transform,
                final Iterator<? extends K> delegate) {
            this.delegate = delegate;
            this.transform = transform;
        }

        @Override
        public boolean hasNext() {
            return this.delegate.hasNext();
        }

        @Override
        public V next() {
            // The transform runs on every call to next; its results are not kept.
            return this.transform.unFct(this.delegate.next());
        }
    }

    private static final ComparableEntryComparator ENTRY_COMPARATOR = new ComparableEntryComparator();

    private static final Comparator COMPARABLE_COMPARATOR = new ComparableComparator();

    private static final Comparator COMPARE_BY_KEY_COMPARATOR = new CompareByKeyComparator();

    private static final Comparator COMPARE_BY_VALUE_COMPARATOR = new CompareByValueComparator();

    private static final Comparator<String> FAST_CASE_INSENSITIVE_STRING_COMPARATOR = new FastCaseInsensitiveStringComparator();

    private static final Comparator<String> FAST_STRING_COMPARATOR = new FastStringComparator();

    /**
     * Static fields initialise in textual order, so this must stay below FAST_STRING_COMPARATOR;
     * otherwise the delegate would still be null.
     */
    private static final Comparator<QName> FAST_QNAME_COMPARATOR = new FastQNameComparator(
            FAST_STRING_COMPARATOR);

    /**
     * Pre-computed primes.
     */
    private static final int[] PRIMES = InternalPrimesImpl.getPrimes();

    private static final Comparator REVERSE_COMPARABLE_COMPARATOR = new ReverseComparableComparator();

    /**
     * Integer square root of (Integer.MAX_VALUE).
     */
    private static final int SQRT_MAX_INT = (int) Math.sqrt(Integer.MAX_VALUE);

    private static final String[] stringArray = new String[0];

    /**
     * <p>
     * Returns index of the search key.
     * </p>
     * <p>
     * If it is contained in the array, then it is the array index; otherwise,
     * it is (-(<em>insertion point</em>) - 1). The <em>insertion point</em> is
     * defined as the point at which the key would be inserted into the array:
     * the index of the first element greater than the key, or <tt>a.length</tt>
     * if all elements in the array are less than the specified key. Note that
     * this guarantees that the return value will be &gt;= 0 if and only if the
     * key is found.
     * </p>
     * @param buffer
     *            the [sort] array to be searched
     * @param key
     *            the value to be searched for
     * @return index of search key, if it is contained in the array; otherwise,
     *         <tt>(-(<i>insertion point</i>) - 1)</tt>. The
     *         <i>insertion point</i> is defined as the point at which the key
     *         would be inserted into the array: the index of the first element
     *         greater than the key, or <tt>a.length()</tt> if all elements in
     *         the array are less than the specified key. Note that this
     *         guarantees that the return value will be &gt;= 0 if and only if
     *         the key is found.
     * @see #upper_bound
     * @see #lower_bound
     */
    public static int binarySearch(final int[] buffer, final int key) {
        return Arrays.binarySearch(buffer, key);
    }

    /**
     * <p>
     * Returns index of the search key.
     * </p>
     * <p>
     * If it is contained in the array, then it is the array index; otherwise,
     * it is (-(<em>insertion point</em>) - 1). The <em>insertion point</em> is
     * defined as the point at which the key would be inserted into the array:
     * the index of the first element greater than the key, or <tt>a.length</tt>
     * if all elements in the array are less than the specified key. Note that
     * this guarantees that the return value will be &gt;= 0 if and only if the
     * key is found.
     * </p>
     * @param buffer
     *            the [sort] array to be searched
     * @param key
     *            the value to be searched for
     * @param fromIndex
     *            inclusive left endpoint
     * @param toIndex
     *            exclusive right endpoint
     * @return index of search key, if it is contained in the array; otherwise,
     *         <tt>(-(<i>insertion point</i>) - 1)</tt>. The
     *         <i>insertion point</i> is defined as the point at which the key
     *         would be inserted into the array: the index of the first element
     *         greater than the key, or <tt>a.length()</tt> if all elements in
     *         the array are less than the specified key. Note that this
     *         guarantees that the return value will be &gt;= 0 if and only if
     *         the key is found.
     * @see #upper_bound
     * @see #lower_bound
     */
    public static int binarySearch(
            final int[] buffer,
            final int fromIndex,
            final int toIndex,
            final int key) {
        return Arrays.binarySearch(buffer, fromIndex, toIndex, key);
    }

    /**
     * Binary search specialized to <code>long[]</code>.
     */
    public static int binarySearch(
            final long[] buffer,
            final int fromIndex,
            final int toIndex,
            final long key) {
        return Arrays.binarySearch(buffer, fromIndex, toIndex, key);
    }

    /**
     * Binary search specialized to <code>long[]</code>.
     */
    public static int binarySearch(final long[] buffer, final long key) {
        return Arrays.binarySearch(buffer, key);
    }

    /**
     * Searches the specified collection for the specified key using the binary
     * search algorithm. The collection must be sorted into ascending order
     * according to the natural ordering of its elements (as by the
     * {@linkplain #sort(List) sort} method) prior to making this call. If it is
     * not sorted, the results are undefined.
     * <p>
     * Like {@linkplain #lower_bound},
     * {@linkplain #upper_bound} offers
     * benefits over this method.
     * </p>
     * @param list
     *            the list to be searched.
     * @param fromIndex
     *            inclusive left endpoint
     * @param toIndex
     *            exclusive right endpoint
     * @param key
     *            the key to be searched for.
     * @return index of the search key, if it is contained in the list;
     *         otherwise, <tt>(-(<i>insertion point</i>) - 1)</tt>. The
     *         <i>insertion point</i> is defined as the point at which the key
     *         would be inserted into the list: the index of the first element
     *         greater than the key, or <tt>list.size()</tt> if all elements in
     *         the list are less than the specified key. Note that this
     *         guarantees that the return value will be &gt;= 0 if and only if
     *         the key is found.
     * @throws ClassCastException
     *             if the search key is not comparable to the elements of the
     *             list.
     */
    public static <T extends Comparable<? super T>> int binarySearch(
            final Sortable<? extends T> list,
            final int fromIndex,
            final int toIndex,
            final T key) {
        return binarySearch(list, fromIndex, toIndex, key, comparator());
    }

    /**
     * Searches the specified collection for the specified key using the binary
     * search algorithm. The range (fromIndex, toIndex) must be sorted into
     * ascending order according to the specified comparator (as by the
     * {@linkplain #sort(List, Comparator) sort}(collection, c)
     * method) prior to making this call. If it is not sorted, the results are
     * undefined.
     * @param list
     *            the list to be searched.
     * @param fromIndex
     *            inclusive left endpoint
     * @param toIndex
     *            exclusive right endpoint
     * @param key
     *            the key to be searched for.
     * @param c
     *            the comparator by which the list is ordered.
     * @return index of the search key, if it is contained in the list;
     *         otherwise, <tt>(-(<i>insertion point</i>) - 1)</tt>. The
     *         <i>insertion point</i> is defined as the point at which the key
     *         would be inserted into the list: the index of the first element
     *         greater than the key, or <tt>list.size()</tt> if all elements in
     *         the list are less than the specified key. Note that this
     *         guarantees that the return value will be &gt;= 0 if and only if
     *         the key is found.
     * @throws ClassCastException
     *             if the search key is not comparable to the elements of the
     *             list using this comparator.
     * @see #upper_bound
     * @see #lower_bound
     */
    public static <T> int binarySearch(
            final Sortable<? extends T> list,
            final int fromIndex,
            final int toIndex,
            final T key,
            final Comparator<? super T> c) {

        int low = fromIndex;
        int high = toIndex - 1;
        int cmp = 0, mid = -1;

        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high exceeds
            // Integer.MAX_VALUE.
            mid = (low + high) >>> 1;
            if ((cmp = c.compare(list.get(mid), key)) < 0) {
                low = mid + 1;
            } else if (cmp == 0) {
                return mid;
            } else {
                high = mid - 1;
            }
        }

        // mid stays -1 only when the loop never ran, that is when toIndex <= fromIndex. The scan
        // below then does nothing and the result encodes toIndex as the insertion point.
        if (mid < 0) {
            int insertionPoint = toIndex;
            for (int i = fromIndex; i < toIndex; ++i) {
                if (c.compare(key, list.get(i)) < 0) {
                    insertionPoint = i;
                }
            }
            return -insertionPoint - 1;
        }
        // The last probe sits next to the insertion point: if its element was greater than the
        // key, the key goes at mid, otherwise at mid + 1. For [10, 20, 30], key 25 ends on mid 2
        // (30 > 25) and returns -3; key 35 ends on mid 2 (30 < 35) and returns -4, i.e. insertion
        // point 3.
        return -mid - ((cmp >= 0) ? 1 : 2);
    }

    /**
     * <div class='en'>
     * The number of combinations of <code>k</code> elements from <code>n</code>
     * elements.<br/>
     * To visualize: in how many ways can you choose <code>k</code> items from
     * <code>n</code>.
     * </div>
     * <div class='fr'>
     * Le nombre de combinaisons de <code>k</code> parmis <code>n</code> objets.
     * <br/>
     * Pour visualiser, en combien de façon peut-on choisir <code>k</code>
     * objets dans <code>n</code>.
     * </div>
     * <p>
     * The binomial coefficient can be computed with the factorial:
     * </p>
     * 
     * <pre><tt>
     * (<sup>n</sup><sub>k</sub>) = (n k) =  n! / k! * (n - k)!
     * </tt></pre>
     * 
     * @param n
     * @param k
     * @return a binomial coefficient
     */
    public static int binomialCoefficient(final int n, final int k) {
        // Uses Pascal's rule, C(n, k) = C(n-1, k-1) + C(n-1, k), ending when k reaches 0 or equals
        // n: C(4, 2) = C(3, 1) + C(3, 2) = 3 + 3 = 6. The number of calls grows with the result,
        // so only small arguments are practical.
        return ((n == k) || (0 >= k))
                ? 1 : binomialCoefficient(n - 1, k - 1)
                + binomialCoefficient(n - 1, k);
    }

    /**
     * Returns a comparator that compares Strings using a case insensitive and
     * locale insensitive natural order.
     * @return a case insensitive String comparator.
     */
    public static Comparator<String> caseInsensitiveStringComparator() {
        return FAST_CASE_INSENSITIVE_STRING_COMPARATOR;
    }

    /**
     * <code>null</code>'s out an array.
     * 
     * @param array
     */
    public static final void clear(final Object[] array) {
        com.ibm.utilities.collections.Arrays.clear(array);
    }

    /**
     * <code>null</code>'s out an array.
     * 
     * @param array
     * @param fromIndex
     *            inclusive left endpoint
     * @param toIndex
     *            exclusive right endpoint
     */
    public static final void clear(final Object[] array, final int fromIndex,
            final int toIndex) {
        com.ibm.utilities.collections.Arrays.clear(array, fromIndex, toIndex);
    }

    /**
     * Clips a value between a minimum and and maximum values.
     * @param value
     *            a value
     * @param min
     *            the minimum value
     * @param max
     *            the maximum value
     * @return <code>min</code> if <code>value &lt; min</code><br>
     *         <code>max</code> if <code>value &gt; max</code><br>
     *         <code>value</code> otherwise
     */
    public static final byte clip(final byte value, final byte min,
            final byte max) {
        assert min <= max;
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Clips a value between a minimum and and maximum values.
     * @param value
     *            a value
     * @param min
     *            the minimum value
     * @param max
     *            the maximum value
     * @return <code>min</code> if <code>value &lt; min</code><br>
     *         <code>max</code> if <code>value &gt; max</code><br>
     *         <code>value</code> otherwise
     */
    public static final double clip(final double value, final double min,
            final double max) {
        assert min <= max;
        // A NaN value fails both tests and is returned unchanged.
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Clips a value between a minimum and and maximum values.
     * @param value
     *            a value
     * @param min
     *            the minimum value
     * @param max
     *            the maximum value
     * @return <code>min</code> if <code>value &lt; min</code><br>
     *         <code>max</code> if <code>value &gt; max</code><br>
     *         <code>value</code> otherwise
     */
    public static final float clip(final float value, final float min,
            final float max) {
        assert min <= max;
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Clips a value between a minimum and and maximum values.
     * @param value
     *            a value
     * @param min
     *            the minimum value
     * @param max
     *            the maximum value
     * @return <code>min</code> if <code>value &lt; min</code><br>
     *         <code>max</code> if <code>value &gt; max</code><br>
     *         <code>value</code> otherwise
     */
    public static final int clip(final int value, final int min, final int max) {
        assert min <= max;
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Clips a value between a minimum and and maximum values.
     * @param value
     *            a value
     * @param min
     *            the minimum value
     * @param max
     *            the maximum value
     * @return <code>min</code> if <code>value &lt; min</code><br>
     *         <code>max</code> if <code>value &gt; max</code><br>
     *         <code>value</code> otherwise
     */
    public static final long clip(final long value, final long min,
            final long max) {
        assert min <= max;
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Clips a value between a minimum and and maximum values.
     * @param value
     *            a value
     * @param min
     *            the minimum value
     * @param max
     *            the maximum value
     * @return <code>min</code> if <code>value &lt; min</code><br>
     *         <code>max</code> if <code>value &gt; max</code><br>
     *         <code>value</code> otherwise
     */
    public static final short clip(final short value, final short min,
            final short max) {
        assert min <= max;
        return value < min ? min : value > max ? max : value;
    }

    /**
     * <div class="en">
     * Returns a comparator that compares objects that implement
     * {@link Comparable}.<br>
     * </div> <div class='fr'>
     * Retourne un comparateur qui compare des objets sur base de l'interface
     * {@link Comparable}. </div>
     * @return a comparator.
     */
    public static <T extends Comparable<? super T>> Comparator<T> comparator() {
        return COMPARABLE_COMPARATOR;
    }

    /**
     * Compares <code>first</code> to <code>second</code>.
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static int compareTo(final boolean first, final boolean second) {
        // false sorts before true.
        return (first == second) ? 0 : second ? -1 : 1;
    }

    /**
     * Compares <code>first</code> to <code>second</code>.
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static int compareTo(final byte first, final byte second) {
        return first < second ? -1 : (first > second) ? 1 : 0;
    }

    /**
     * Compares <code>first</code> to <code>second</code>.
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static int compareTo(final double first, final double second) {
        // NaN compares as 0 against everything, and -0.0 equals 0.0, because both relational tests
        // are false.
        return first < second ? -1 : (first > second) ? 1 : 0;
    }

    /**
     * Compares <code>first</code> to <code>second</code>.
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static int compareTo(final float first, final float second) {
        return first < second ? -1 : (first > second) ? 1 : 0;
    }

    /**
     * Compares <code>first</code> to <code>second</code>.
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static int compareTo(final int first, final int second) {
        return first < second ? -1 : (first > second) ? 1 : 0;
    }

    /**
     * Compares <code>first</code> to <code>second</code>.
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static int compareTo(final long first, final long second) {
        return first < second ? -1 : (first > second) ? 1 : 0;
    }

    /**
     * Compares <code>first</code> to <code>second</code>. Note that
     * <code>null</code> values are <em>less than</em> any non-null value.
     * @param <K>
     *            key type
     * @param <V>
     *            value type
     * @param first
     *            the first entry.
     * @param second
     *            the second entry.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    @SuppressWarnings("unchecked")
    public static <K extends Comparable<? super K>, V extends Comparable<? super V>> int compareTo(
            final Map.Entry<? extends K, ? extends V> first,
            final Map.Entry<? extends K, ? extends V> second) {
        // Null entries sort first. Keys decide before values, and null keys or values sort first
        // as well.
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        int result = com.ibm.utilities.collections.stl.Algorithm.compareTo(
                (K) first.getKey(), (K) second.getKey());
        if (result == 0) {
            result = com.ibm.utilities.collections.stl.Algorithm.compareTo(
                    (V) first.getValue(), (V) second.getValue());
        }
        return result;
    }

    /**
     * Compares <code>first</code> to <code>second</code>.
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static int compareTo(final short first, final short second) {
        return first < second ? -1 : (first > second) ? 1 : 0;
    }

    /**
     * Compares <code>first</code> to <code>second</code>. Note that
     * <code>null</code> values are <em>less than</em> any non-null value.
     * @param <T>
     *            object's type
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static <T extends Comparable<? super T>> int compareTo(
            final T first,
            final T second) {
        return (first == second) ? 0
                : (first == null) ? -1 : (second == null) ? 1
                        : first.compareTo(second);
    }

    /**
     * Compares <code>first</code> to <code>second</code>. Note that
     * <code>null</code> values are <em>less than</em> any non-null value.
     * @param <T>
     *            object's type
     * @param first
     *            the first value.
     * @param second
     *            the second value.
     * @param comparator
     *            a comparator for values of type <code>T</code>
     * @return 1 if <code>first &gt; second</code>, 0 if
     *         <code>first == second</code> and -1 if <code>first &lt; second</code>.
     */
    public static <T> int compareTo(
            final T first,
            final T second,
            final Comparator<? super T> comparator) {
        return (first == second) ? 0
                : (first == null) ? -1 : (second == null) ? 1
                        : comparator.compare(first, second);
    }

    /**
     * Lexical comparison between two arrays. Note that <code>null</code> values
     * are <em>less than</em> any non-null value.
     * @param <T>
     *            item's type
     * @param first
     *            first array
     * @param second
     *            second array
     * @return a value which is <code>0</code> if both arrays are equivalent,
     *         <ul>
     *         <li>less than zero if the <code>first</code> array is shorter
     *         than the <code>second</code> array,</li>
     *         <li>greater then zero if the <code>second</code> array is
     *         shorter than the <code>first</code> array,</li>
     *         <li>or a value corresponding to the first two distinct items
     *         found in both arrays
     *         <ul>
     *         <li>0 if both items are identical,</li>
     *         <li>-1 if the first item is less than the second one,</li>
     *         <li>1 if the second item is less than the first one.</li>
     *         </ul>
     *         </li>
     *         </ul>
     */
    public static <T extends Comparable<? super T>> int compareTo(
            final T[] first,
            final T[] second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        // Length decides first, so a shorter array sorts first whatever its contents: [z] comes
        // before [a, a]. Elements are compared, nulls first, only when the lengths match.
        int result = com.ibm.utilities.collections.stl.Algorithm.compareTo(
                first.length, second.length);
        if (result == 0) {
            for (int k = 0; k < first.length; ++k) {
                result = com.ibm.utilities.collections.stl.Algorithm.compareTo(
                        first[k], second[k]);
                if (result != 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Lexical comparison between two arrays. Note that <code>null</code> values
     * are <em>less than</em> any non-null value.
     * @param <T>
     *            item's type
     * @param first
     *            first array
     * @param second
     *            second array
     * @param comparator
     *            a comparator
     * @return a value which is <code>0</code> if both arrays are equivalent,
     *         <ul>
     *         <li>less than zero if the <code>first</code> array is shorter
     *         than the <code>second</code> array,</li>
     *         <li>greater then zero if the <code>second</code> array is
     *         shorter than the <code>first</code> array,</li>
     *         <li>or a value corresponding to the first two distinct items
     *         found in both arrays
     *         <ul>
     *         <li>0 if both items are identical,</li>
     *         <li>-1 if the first item is less than the second one,</li>
     *         <li>1 if the second item is less than the first one.</li>
     *         </ul>
     *         </li>
     *         </ul>
     */
    public static <T> int compareTo(
            final T[] first,
            final T[] second,
            final Comparator<? super T> comparator) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        // Same length-first rule as the Comparable version; elements go through the comparator
        // only after null checks.
        int result = com.ibm.utilities.collections.stl.Algorithm.compareTo(
                first.length, second.length);
        if (result == 0) {
            for (int k = 0; k < first.length; ++k) {
                result = com.ibm.utilities.collections.stl.Algorithm.compareTo(
                        first[k], second[k], comparator);
                if (result != 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * @param container
     * @param range
     * @return <code>true</code> if container contains all the elements of the
     *         range.
     */
    public static <T> boolean contains_all(
            final Collection<? super T> container,
            final Iterable<? extends T> range) {
        // An empty range yields null, which status reads as true.
        return status(for_each(range, Functional.collection_contains(), container));
    }

    /**
     * @param container
     * @param range
     * @return <code>true</code> if container contains any the elements of the
     *         range.
     */
    public static <T> boolean contains_any(
            final Collection<? super T> container,
            final Iterable<? extends T> range) {
        // A null or empty container, or a null range, gives false. Otherwise the result is true
        // exactly when the walk ended on a FALSE from collection_misses. An empty range yields
        // null, which status reads as true, so the answer is then false.
        return (container != null)
                && !container.isEmpty()
                && (range != null)
                && !status(for_each(range, Functional.collection_misses(), container));
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code>.
     */
    public static <T, C extends Collection<? super T>> C copy(
            final Collection<? extends T> src,
            final C dst) {
        assert dst != null;
        assert src != null;
        dst.addAll(src);
        return dst;
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code> (only supported operation is
     *         <code>dst.add()</code>).
     */
    public static <T, C extends Collection<? super T>> C copy(
            final Enumeration<? extends T> src,
            final C dst) {
        assert src != null;
        assert dst != null;
        while (src.hasMoreElements()) {
            dst.add(src.nextElement());
        }
        return dst;
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code>.
     */
    public static <T, C extends Collection<? super T>> C copy(
            final Iterable<? extends T> src,
            final C dst) {
        assert src != null;
        assert dst != null;
        // A Collection goes through addAll; anything else is read through its iterator.
        if (src instanceof Collection<?>) {
            return copy((Collection<? extends T>) src, dst);
        }
        return copy(src.iterator(), dst);
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code>.
     */
    public static <T, C extends Collection<? super T>> C copy(
            final Iterator<? extends T> src,
            final C dst) {
        assert src != null;
        assert dst != null;
        for_each(src, Functional.inserter(), dst);
        return dst;
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param srcBegin
     *            start index (inclusive)
     * @param srcLength
     *            number of items to copy
     * @param dst
     *            destination (Not null)
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code> (only supported operation is
     *         <code>dst.add()</code>).
     */
    public static <T, C extends Collection<? super T>> C copy(
            final List<? extends T> src,
            final int srcBegin,
            final int srcLength,
            final C dst) {
        assert src != null;
        assert dst != null;
        if (srcLength > 0) {
            final int srcEnd = srcBegin + srcLength;
            for (int i = srcBegin; i < srcEnd; ++i) {
                dst.add(src.get(i));
            }
        }
        return dst;
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param src
     *            source (Not null)
     * @param begin
     *            beginning of range to copy (inclusive)
     * @param length
     *            number of items to copy
     * @param dst
     *            destination (Not null)
     * @param dstBegin
     *            beginning of destination (inclusive)
     * @return <code>dst</code>, with updated items found in <code>src</code>
     *         within specified range.
     */
    public static <T> T[] copy(
            final List<? extends T> src,
            final int begin,
            final int length,
            final T[] dst,
            final int dstBegin) {

        assert src != null;
        assert dst != null;

        if (length > 0) {
            final int end = begin + length;
            int dstIndex = dstBegin;
            // dst must have room for dstBegin + length slots; the copy writes them in order.
            for (int srcIndex = begin; srcIndex < end; ++srcIndex) {
                dst[dstIndex++] = src.get(srcIndex);
            }
        }
        return dst;
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @return same instance as <code>dst</code>, updated from index
     *         <code>0</code> with all items found in <code>src</code>.
     */
    public static <T> T[] copy(final List<? extends T> src, final T[] dst) {
        assert src != null;
        assert dst != null;
        return src.isEmpty() ? dst : copy(src, 0, src.size(), dst, 0);
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code> (only supported operation is
     *         <code>dst.add()</code>).
     */
    public static <T, C extends Collection<? super T>> C copy(
            final T[] src,
            final C dst) {
        assert src != null;
        assert dst != null;
        if (src.length > 0) {
            for (final T element : src) {
                dst.add(element);
            }
        }
        return dst;
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param srcBegin
     *            start index (inclusive)
     * @param srcLength
     *            number of items to copy
     * @param dst
     *            collection being updated
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code> within the specified range (only supported
     *         operation is <code>dst.add()</code>).
     */
    public static <T, C extends Collection<? super T>> C copy(
            final T[] src,
            final int srcBegin,
            final int srcLength,
            final C dst) {
        assert src != null;
        assert dst != null;
        if (srcLength > 0) {
            final int srcEnd = srcBegin + srcLength;
            for (int i = srcBegin; i < srcEnd; ++i) {
                dst.add(src[i]);
            }
        }
        return dst;
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @param predicate
     *            unary predicate
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code> that match the predicate (only supported
     *         operation is <code>dst.add()</code>).
     */
    public static <T, C extends Collection<? super T>> C copy_if(
            final Iterable<? extends T> src,
            final C dst,
            final UnaryCompare<T> predicate) {
        assert src != null;
        assert dst != null;
        assert predicate != null;

        if (src instanceof List<?>) {
            return copy_if((List<? extends T>) src, dst, predicate);
        }
        return copy_if(src.iterator(), dst, predicate);
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @param predicate
     *            unary predicate
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code> that match the predicate (only supported
     *         operation is <code>dst.add()</code>).
     */
    public static <T, C extends Collection<? super T>> C copy_if(
            final Iterator<? extends T> src,
            final C dst,
            final UnaryCompare<T> predicate) {
        assert src != null;
        assert dst != null;
        assert predicate != null;
        while (src.hasNext()) {
            final T element = src.next();
            if (predicate.unCmp(element)) {
                dst.add(element);
            }
        }
        return dst;
    }

    /**
     * copy range of elements
     * @param <T>
     *            item's type
     * @param <C>
     *            collection type
     * @param src
     *            source (Not null)
     * @param dst
     *            destination (Not null)
     * @param predicate
     *            unary predicate
     * @return same instance as <code>dst</code>, updated with all items found
     *         in <code>src</code> that match the predicate (only supported
     *         operation is <code>dst.add()</code>).
     */
    public static <T, C extends Collection<? super T>> C copy_if(
            final List<? extends T> src,
            final C dst,
            final UnaryCompare<T> predicate) {
        assert src != null;
        assert dst != null;
        assert predicate != null;
        if (src.isEmpty()) {
            return dst;
        }
        if (src instanceof RandomAccess) {
            for (int k = 0, length = src.size(); k < length; ++k) {
                final T element = src.get(k);
                if (predicate.unCmp(element)) {
                    dst.add(element);
                }
            }
            return dst;
        }
        return copy_if(src.iterator(), dst, predicate);
    }

    /**
     * returns the number of items in a collection
     * 
     * @param <T>
     *            item type
     * @param src
     *            collection (NOT NULL)
     * @return number of items in the collection
     */
    public static <T> int count(final Collection<? extends T> src) {
        assert src != null;
        return src.size();
    }

    /**
     * returns the number of items in an iterable
     * 
     * @param <T>
     *            item type
     * @param src
     *            iterable (NOT NULL)
     * @return number of items in the iterable
     */
    public static <T> int count(final Iterable<? extends T> src) {
        assert src != null;
        if (src instanceof Collection<?>) {
            return count((Collection<? extends T>) src);
        }
        return count(src.iterator());
    }

    /**
     * returns the number of items in an iterator
     * 
     * @param <T>
     *            item type
     * @param src
     *            iterator (NOT NULL)
     * @return number of items in the iterator
     */
    public static <T> int count(final Iterator<? extends T> src) {
        assert src != null;
        int result = 0;
        while (src.hasNext()) {
            src.next();
            ++result;
        }
        return result;
    }

    /**
     * returns the number of items in a collection that match a predicate
     * 
     * @param <T>
     *            item type
     * @param src
     *            collection (NOT NULL)
     * @param predicate
     *            predicate (NOT NULL)
     * @return number of items in the collection that match the predicate
     */
    public static <T> int count_if(
            final Iterable<? extends T> src,
            final UnaryCompare<T> predicate) {
        assert src != null;
        assert predicate != null;
        if (src instanceof List<?>) {
            return count_if((List<? extends T>) src, predicate);
        }
        return count_if(src.iterator(), predicate);
    }

    /**
     * returns the number of items in an iterator that match a predicate
     * 
     * @param <T>
     *            item type
     * @param src
     *            iterator (NOT NULL)
     * @param predicate
     *            predicate (NOT NULL)
     * @return number of items in the iterator that match the predicate
     */
    public static <T> int count_if(
            final Iterator<? extends T> src,
            final UnaryCompare<T> predicate) {
        assert src != null;
        assert predicate != null;
        int result = 0;
        while (src.hasNext()) {
            if (predicate.unCmp(src.next())) {
                ++result;
            }
        }
        return result;
    }

    /**
     * returns the number of items in a list that match a predicate
     * 
     * @param <T>
     *            item type
     * @param src
     *            list (NOT NULL)
     * @param predicate
     *            predicate (NOT NULL)
     * @return number of items in the list that match the predicate
     */
    public static <T> int count_if(
            final List<? extends T> src,
            final UnaryCompare<T> predicate) {
        assert src != null;
        assert predicate != null;
        if (src.isEmpty()) {
            return 0;
        }
        if (src instanceof RandomAccess) {
            int result = 0;
            for (int k = 0, length = src.size(); k < length; ++k) {
                if (predicate.unCmp(src.get(k))) {
                    ++result;
                }
            }
            return result;
        }
        return count_if(src.iterator(), predicate);
    }

    /**
     * Returns a comparator that compares entries on the basis of their keys,
     * then of their values. It is assumed that both keys and values are
     * comparable.
     * @return an entry comparator.
     */
    public static <K extends Comparable<? super K>, V extends Comparable<? super V>> Comparator<? super Map.Entry<? extends K, ? extends V>> entryComparator() {
        return ENTRY_COMPARATOR;
    }

    /**
     * Returns a comparator that compares entries on the basis of their keys,
     * then of their values.
     * @param keyComparator
     *            a comparator that compares keys.
     * @param valueComparator
     *            a comparator that compares values.
     * @return an entry comparator.
     */
    public static <K, V> Comparator<? super Map.Entry<? extends K, ? extends V>> entryComparator(
            final Comparator<? super K> keyComparator,
            final Comparator<? super V> valueComparator) {
        assert keyComparator != null;
        assert valueComparator != null;
        return new EntryComparator<K, V>(keyComparator, valueComparator);
    }

    /**
     * Clients should prefer using the more modern {@link Iterator} than using
     * an {@link Enumeration}.
     * @param <T>
     *            item type
     * @param delegate
     *            delegate iterator
     * @return an enumeration that wraps delegate.
     * @deprecated Think @ {@link Iterator}
     */
    @Deprecated
    public static final <T> Enumeration<T> enumeration(
            final Iterator<? extends T> delegate) {
        return new EnumerationOnIterator<T>(delegate);
    }

    /**
     * Allow explicit comparisons between primitive types of the same type
     * family.
     * @param a
     *            A boolean value
     * @param b
     *            A boolean value
     * @return <code>a == b</code>
     */
    public static boolean equal(final boolean a, final boolean b) {
        return a == b;
    }

    /**
     * Collection comparison for cases when K and V are completely unrelated.<br>
     * <b>Note:</b> An instanceof testing is required at runtime, but there is
     * no safe way to test if K extends V.
     * @param <T>
     *            item's super type
     * @param <K>
     *            item's type
     * @param <V>
     *            item's type
     * @param a
     *            a collection
     * @param b
     *            another collection
     * @return <code>true</code> if collections contain the same items.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final Collection<? extends K> a,
            final Collection<? extends V> b) {
        return equal(a, b, com.ibm.utilities.collections.stl.Functional.equal());
    }

    /**
     * Collection comparison for cases when <code>K</code> and <code>V</code>
     * are completely unrelated.<br>
     * <b>Note:</b> An instanceof testing is required at runtime, but there is
     * no safe way to test if <code>K</code> extends <code>V</code>.
     * @param <T>
     *            item's super type
     * @param <K>
     *            item's type
     * @param <V>
     *            item's type
     * @param a
     *            a collection
     * @param b
     *            another collection
     * @param comparator
     *            item comparator
     * @return <code>true</code> if collections contain the same items.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final Collection<? extends K> a,
            final Collection<? extends V> b,
            final BinaryCompare<? super K, ? super V> comparator) {
        assert a != null;
        assert b != null;
        assert comparator != null;

        // Collections of different sizes are rejected without a walk. Otherwise elements are
        // compared pairwise in iteration order, not as sets, so collections with the same elements
        // in a different iteration order compare unequal.
        if (a.size() != b.size()) {
            return false;
        }
        if (a instanceof List<?>) {
            if (b instanceof List<?>) {
                return equal((List<? extends K>) a, (List<? extends V>) b,
                        comparator);
            }
            return equal((List<? extends K>) a, b.iterator(), comparator);
        } else if (b instanceof List<?>) {
            return equal(a.iterator(), (List<? extends V>) b, comparator);
        }
        return equal(a.iterator(), b.iterator(), comparator);
    }

    /**
     * Allow explicit comparisons between primitive types of the same type
     * family.
     * @param a
     *            A double value
     * @param b
     *            A double value
     * @return <code>a == b</code>
     */
    public static boolean equal(final double a, final double b) {
        return a == b;
    }

    /**
     * Allow explicit comparisons between primitive types of the same type
     * family.
     * @param a
     *            A float value
     * @param b
     *            A float value
     * @return <code>a == b</code>
     */
    public static boolean equal(final float a, final float b) {
        return a == b;
    }

    /**
     * Allow explicit comparisons between primitive types of the same type
     * family.<br>
     * Same as <code>a == b</code>
     * @param a
     *            An int value
     * @param b
     *            An int value
     * @return <code>a == b</code>
     */
    public static boolean equal(final int a, final int b) {
        return a == b;
    }

    /**
     * Iterable comparison for cases when K and V are completely unrelated.<br>
     * <b>Note:</b> An instanceof testing is required at runtime, but there is
     * no safe way to test if K extends V.
     * @param <T>
     *            item's super type
     * @param <K>
     *            item's type
     * @param <V>
     *            item's type
     * @param a
     *            an iterable
     * @param b
     *            another iterable
     * @return <code>true</code> if collections contain the same items.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final Iterable<? extends K> a,
            final Iterable<? extends V> b) {
        return equal(a, b, com.ibm.utilities.collections.stl.Functional.equal());
    }

    /**
     * Iterable comparison for cases when <code>K</code> and <code>V</code> are
     * completely unrelated. <br>
     * <b>Note:</b> An instanceof testing is required at runtime, but there is
     * no safe way to test if K extends V.
     * @param <T>
     *            item's super type
     * @param <K>
     *            item's type
     * @param <V>
     *            item's type
     * @param a
     *            an iterable
     * @param b
     *            another iterable
     * @param comparator
     *            item comparator
     * @return <code>true</code> if the iterables contain the same items.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final Iterable<? extends K> a,
            final Iterable<? extends V> b,
            final BinaryCompare<? super K, ? super V> comparator) {

        assert a != null;
        assert b != null;
        assert comparator != null;

        if ((a instanceof Collection<?>) && (b instanceof Collection<?>)) {
            return equal((Collection<? extends K>) a,
                    (Collection<? extends V>) b, comparator);
        }
        return equal(a.iterator(), b.iterator(), comparator);
    }

    /**
     * Iterators comparison for cases when K and V are completely unrelated.<br>
     * <b>Note:</b> An instanceof testing is required at runtime, but there is
     * no safe way to test if K extends V.
     * @param <T>
     *            item's super type
     * @param <K>
     *            item's type
     * @param <V>
     *            item's type
     * @param a
     *            an iterator
     * @param b
     *            another iterator
     * @return <code>true</code> if a and b contain the same items in the same
     *         order.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final Iterator<? extends K> a,
            final Iterator<? extends V> b) {
        return equal(a, b, com.ibm.utilities.collections.stl.Functional.equal());
    }

    /**
     * Iterators comparison for cases when K and V are completely unrelated.<br>
     * <b>Note:</b> An instanceof testing is required at runtime, but there is
     * no safe way to test if K extends V.
     * @param <T>
     *            item's super type
     * @param <K>
     *            item's type
     * @param <V>
     *            item's type
     * @param a
     *            an iterator
     * @param b
     *            another iterator
     * @param comparator
     *            item comparator
     * @return <code>true</code> if a and b contain the same items in the same
     *         order.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final Iterator<? extends K> a,
            final Iterator<? extends V> b,
            final BinaryCompare<? super K, ? super V> comparator) {

        assert a != null;
        assert b != null;
        assert comparator != null;

        boolean result = true;

        boolean aMoreElements = a.hasNext();
        boolean bMoreElements = b.hasNext();

        while (aMoreElements && bMoreElements && result) {
            result &= comparator.binCmp(a.next(), b.next());
            aMoreElements = a.hasNext();
            bMoreElements = b.hasNext();
        }

        // True only when both iterators ran out together, so a longer side makes the result false
        // even if its prefix matched.
        return result && !aMoreElements && !bMoreElements;
    }

    /**
     * Compares a {@link List} to an {@link Iterator}.
     * @param <T>
     *            item's super-type
     * @param <K>
     *            list items' type
     * @param <V>
     *            iterator items' type
     * @param first
     *            an iterator
     * @param second
     *            a list
     * @param comparator
     *            items comparator
     * @return <code>true</code> if all items pass the test and the list and
     *         iterator are the same length.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final Iterator<? extends K> first,
            final List<? extends V> second,
            final BinaryCompare<? super K, ? super V> comparator) {
        assert second != null;
        assert first != null;
        assert comparator != null;
        if (second instanceof RandomAccess) {
            boolean result = true;
            boolean aMoreElements = first.hasNext();

            int index = 0;
            final int secondSize = second.size();
            while ((index < secondSize) && aMoreElements && result) {
                result &= comparator.binCmp(first.next(), second.get(index++));
                aMoreElements = first.hasNext();
            }
            // index >= secondSize together with an exhausted iterator means both sides had the
            // same length.
            return result && (index >= secondSize) && !aMoreElements;
        }
        return equal(first, second.iterator(), comparator);
    }

    /**
     * Compares a {@link List} to an {@link Iterator}.
     * @param <T>
     *            item's super-type
     * @param <K>
     *            list items' type
     * @param <V>
     *            iterator items' type
     * @param first
     *            a list
     * @param second
     *            an iterator
     * @param comparator
     *            items comparator
     * @return <code>true</code> if all items pass the test and the list and
     *         iterator are the same length.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final List<? extends K> first,
            final Iterator<? extends V> second,
            final BinaryCompare<? super K, ? super V> comparator) {
        assert first != null;
        assert second != null;
        assert comparator != null;
        if (first instanceof RandomAccess) {
            boolean result = true;
            boolean bMoreElements = second.hasNext();

            int index = 0;
            final int firstSize = first.size();
            while ((index < firstSize) && bMoreElements && result) {
                result &= comparator.binCmp(first.get(index++), second.next());
                bMoreElements = second.hasNext();
            }
            // Same rule with the roles swapped: the list must be fully read and the iterator
            // exhausted.
            return result && (index >= firstSize) && !bMoreElements;
        }
        return equal(first.iterator(), second, comparator);
    }

    /**
     * Compares a {@link List} to another {@link List}.
     * @param <T>
     *            item's super-type
     * @param <K>
     *            first list items' type
     * @param <V>
     *            second list items' type
     * @param a
     *            a list
     * @param b
     *            another list
     * @param comparator
     *            items comparator
     * @return <code>true</code> if all items pass the test and both lists have
     *         the same size.
     */
    public static <T, K extends T, V extends T> boolean equal(
            final List<? extends K> a,
            final List<? extends V> b,
            final BinaryCompare<? super K, ? super V> comparator) {
        assert a != null;
        assert b != null;
        assert comparator != null;

        if (a.size() != b.size()) {
            return false;
        }
        // Both lists are indexed only when both support fast random access; otherwise both are
        // walked by iterator.
        if ((a instanceof RandomAccess) && b instanceof RandomAccess) {
            final int aSize = a.size();
            final int bSize = b.size();
            boolean result = true;

            int aindex = 0;
            int bindex = 0;
            while ((aindex < aSize) && (bindex < bSize) && result) {
                result &= comparator.binCmp(a.get(aindex++), b.get(bindex++));
            }
            return result && (aindex >= aSize) && (bindex >= bSize);
        }
        return equal(a.iterator(), b.iterator(), comparator);
    }

    /**
     * Allow explicit comparisons between primitive types of the same type
     * family.
     * @param a
     *            A long value
     * @param b
     *            A long value
     * @return <code>a == b</code>
     */
    public static boolean equal(final long a, final long b) {
        return a == b;
    }

    /**
     * Returns <code>true</code> if the two specified objects are <em>equal</em>
     * . Two objects are considered <em>equal</em> if (they are the same object)
     * or (both are not <code>null</code> and they are the equal()).
     * @param a
     *            An object
     * @param b
     *            Another object
     * @return <code>a</code><code>equals</code><code>(b)</code>
     */
    public static boolean equal(final Object a, final Object b) {
        return (a == b) || ((a != null) && (a.equals(b)));
    }

    /**
     * Array comparison in a defined window
     * @param a
     *            An array
     * @param aFrom
     *            First element of A
     * @param aLength
     *            Length of window in A
     * @param b
     *            Another array
     * @param bFrom
     *            First element of B
     * @param bLength
     *            Length of window in B
     * @return <code>a</code>[i] == <code>b</code>[j]
     */
    public static boolean equal(
            final Object[] a,
            final int aFrom,
            final int aLength,
            final Object[] b,
            final int bFrom,
            final int bLength) {

        // The length check runs before the null check, so two null arrays with matching lengths
        // are unequal here. A zero-length window over two non-null arrays is equal.
        if (aLength != bLength) {
            return false;
        }
        if ((null == a) || (null == b)) {
            return false;
        }
        for (int k = 0; k < aLength; ++k) {
            if (!equal(a[aFrom + k], b[bFrom + k])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares two arrays element by element.
     * @param a
     *            An array
     * @param b
     *            Another array
     * @return <code>Arrays.equals(a, b)</code>
     */
    public static boolean equal(final Object[] a, final Object[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Allow explicit comparisons between primitive types of the same type
     * family.<br>
     * Same as <code>a == b</code>
     * @param a
     *            A short value
     * @param b
     *            A short value
     * @return <code>a == b</code>
     */
    public static boolean equal(final short a, final short b) {
        return a == b;
    }

    /**
     * A fast equality comparison: if identity not obtained, compares lengths.
     * Then if the lengths are equal, compares The hash codes of the strings.
     * @param a
     *            The first string
     * @param b
     *            The second string
     * @return <code>a</code><code>equals</code><code>(b)</code>?
     */
    public static boolean equal(final String a, final String b) {
        // Length and hash checks reject most unequal strings before equals walks the characters.
        // String caches its hash, so repeated calls on the same strings compute it once.
        return (a == b)
                || ((a != null)
                        && (b != null)
                        && (a.length() == b.length())
                        && (a.hashCode() == b.hashCode()) && (a.equals(b)));
    }

    /**
     * Returns the indexes of the first and last item in a sorted list that
     * equal a key.
     * @param <T>
     *            Item's type
     * @param key
     *            The key to search for.
     * @param sortedList
     *            A sorted list of items.
     * @return a pair of indexes representing the first and last item that equal
     *         the key. The first element may be the same as the second element.
     *         In such a case, the item may be found at that position.
     */
    public static <T extends Comparable<? super T>> Entry<Integer, Integer> equal_range(
            final T key,
            final List<? extends T> sortedList) {
        assert sortedList != null;
        return equal_range(key, sortedList, COMPARABLE_COMPARATOR);
    }

    /**
     * Returns the indexes of the first and last item in a sorted list that
     * equal a key.
     * @param <T>
     *            Item's type
     * @param key
     *            The key to search for.
     * @param sortedList
     *            A sorted list of items.
     * @param comparator
     *            A comparator.
     * @return a pair of indexes representing the first and last item that equal
     *         the key. The first element may be the same as the second element.
     *         In such a case, the item may be found at that position.
     */
    public static <T> Entry<Integer, Integer> equal_range(
            final T key,
            final List<? extends T> sortedList,
            final Comparator<? super T> comparator) {
        assert sortedList != null;
        assert comparator != null;

        final int first = lower_bound(key, sortedList, 0, sortedList.size(),
                comparator);
        if ((first < sortedList.size())
                && (comparator.compare(key, sortedList.get(first)) == 0)) {
            final int maxBound = sortedList.size() - 1;

            // Advance past the items that compare equal to the key.
            int middle = first;
            while (middle < maxBound) {
                if (comparator.compare(key, sortedList.get(middle + 1)) != 0) {
                    break;
                }
                ++middle;
            }
            return Functional.pair(Integer.valueOf(first), Integer
                    .valueOf(middle + 1));
        }
        return Functional.pair(Integer.valueOf(first), Integer.valueOf(first));
    }

    /**
     * Factorial: product of 1 * .. * n
     * @param n
     * @return <code>n!</code>
     */
    public static int factorial(final int n) {
        // Any n of 1 or less, negatives included, gives 1. The int product wraps silently past 12!
        // (479001600); the long version wraps past 20!.
        int result = 1;
        for (int k = n; k > 1; --k) {
            result *= k;
        }
        return result;
    }

    /**
     * Factorial: product of 1 * .. * n
     * @param n
     * @return <code>n!</code>
     */
    public static long factorial(final long n) {
        long result = 1;
        for (long k = n; k > 1; --k) {
            result *= k;
        }
        return result;
    }

    /**
     * Sets every slot of an array to a value.
     * 
     * @param array
     * @param value
     */
    public static final void fill(final Object[] array, final Object value) {
        com.ibm.utilities.collections.Arrays.fill(array, value);
    }

    /**
     * Sets every slot of a range of an array to a value.
     * 
     * @param array
     * @param fromIndex
     *            inclusive left endpoint
     * @param toIndex
     *            exclusive right endpoint
     * @param value
     */
    public static final void fill(final Object[] array, final int fromIndex,
            final int toIndex, final Object value) {
        com.ibm.utilities.collections.Arrays.fill(array, fromIndex, toIndex, value);
    }

    /**
     * Fill up the list with a value.
     * @param <T>
     *            (Type of list)
     * @param value
     *            A value.
     * @param list
     *            A list.
     * @return <code>list</code>, filled with value at every slot.
     */
    public static <T, C extends List<? super T>> C fill(
            final T value,
            final C list) {
        assert list != null;
        for (int k = list.size() - 1; k >= 0; --k) {
            list.set(k, value);
        }
        return list;
    }

    /**
     * Fill up the list with a value.
     * @param <T>
     *            (Type of list)
     * @param value
     *            A value.
     * @param n
     *            The number of entries the list ends up with.
     * @param list
     *            A list of values
     * @return <code>list</code>, resized to <code>n</code> entries, filled
     *         with <code>value</code> at every slot.
     */
    public static <T, C extends List<? super T>> C fill_n(
            final T value,
            final int n,
            final C list) {
        assert list != null;
        final int length = list.size();
        if (length <= n) {
            // Overwrites the existing slots and then appends the rest up to n.
            for (int k = length - 1; k >= 0; --k) {
                list.set(k, value);
            }
            for (int k = length; k < n; ++k) {
                list.add(value);
            }
        } else {
            for (int k = n - 1; k >= 0; --k) {
                list.set(k, value);
            }
            // Removes from the end so that the remaining indexes stay valid and no element has to
            // shift.
            for (int k = length - 1; k >= n; --k) {
                list.remove(k);
            }
        }
        return list;
    }

    /**
     * Returns the insertion index.
     * @param key
     *            A key to search for.
     * @param list
     *            A sorted list.
     * @return <ul>
     *         <li><code>0</code> to <code>list.length()-1</code> if
     *         <code>list.get(result) == key</code>
     *          </li>
     *         <li>or <code>0</code> to <code>list.length()</code> to 
     *          indicate where key should be inserted</li>
     *         </ul>
     */
    public static int find(final int key, final int[] list) {
        assert list != null;
        return unboxBinarySearch(binarySearch(list, key));
    }

    /**
     * Returns the insertion index.
     * @param key
     *            A key to search for.
     * @param list
     *            A sorted list.
     * @return <ul>
     *         <li><code>0</code> to <code>list.length()-1</code> if
     *         <code>list.get(result) == key</code>
     *          </li>
     *         <li>or <code>0</code> to <code>list.length()</code> to 
     *          indicate where key should be inserted</li>
     *         </ul>
     */
    public static int find(
            final int key,
            final int[] list,
            final int begin,
            final int length) {
        assert list != null;
        return unboxBinarySearch(binarySearch(list, begin, begin + length, key));
    }

    /**
     * Returns the insertion index. If the item is to be found, its index is
     * returned. Otherwise, its insertion point is returned.
     * @param <T>
     * @param key
     * @param sortedList
     * @return <code>position &ge; 0</code>
     */
    public static <T extends Comparable<? super T>> int find(
            final T key,
            final List<? extends T> sortedList) {
        assert sortedList != null;
        return unboxBinarySearch(Collections.binarySearch(sortedList, key));
    }

    /**
     * Returns the insertion index. If the item is to be found, its index is
     * returned. Otherwise, its insertion point is returned.
     * @param <T>
     * @param key
     * @param sortedList
     * @return <code>position &ge; 0</code>
     */
    public static <T> int find(
            final T key,
            final List<? extends T> sortedList,
            final Comparator<? super T> comparator) {
        assert sortedList != null;
        assert comparator != null;
        return unboxBinarySearch(Collections.binarySearch(sortedList, key,
                comparator));
    }

    /**
     * Returns the position of an object assuming a sorted array according to
     * the natural ordering of its elements. Looks for an object that matches a
     * key via {@link Comparable#compareTo(Object)}.
     * @param <T>
     *            element's type (must implement {@link Comparable}).
     * @param key
     *            the key
     * @param buffer
     *            A sorted array of objects
     * @return the index of the value if it is in the array, otherwise the
     *         index where the object could be inserted.
     */
    public static <T extends Comparable<? super T>> int find(
            final T key,
            final T[] buffer) {
        assert buffer != null;
        return unboxBinarySearch(Arrays.binarySearch(buffer, key));
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param src
     *            A range (Not null)
     * @param predicate
     *            A predicate (Not null)
     * @return the first element that matches the predicate.
     */
    public static <T> T find_if(
            final Iterable<? extends T> src,
            final UnaryCompare<? super T> predicate) {
        T result = null;
        if (null != src) {
            if ((src instanceof RandomAccess) && (src instanceof List)) {
                result = find_if((List<? extends T>) src, predicate);
            } else {
                for (final T element : src) {
                    if (predicate.unCmp(element)) {
                        result = element;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param src
     *            A range (Not null)
     * @param predicate
     *            A predicate (Not null)
     * @return the first element that matches the predicate.
     */
    public static <T> T find_if(
            final Iterable<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> predicate) {
        T result = null;
        if (null != src) {
            if ((src instanceof RandomAccess) && (src instanceof List)) {
                result = find_if((List<? extends T>) src, predicate);
            } else {
                for (final T element : src) {
                    // status reads a null predicate result as true, so an element for which the
                    // predicate returns null counts as a match.
                    if (status(predicate.unFct(element))) {
                        result = element;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param <P>
     *            the predicate parameter's type
     * @param src
     *            A range (Not null)
     * @param predicate
     *            A predicate (Not null)
     * @param parameter
     *            the predicate parameter
     * @return the first element that matches the predicate.
     */
    public static <T, P> T find_if(
            final Iterable<? extends T> src,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> predicate,
            final P parameter) {

        T result = null;
        if (null != src) {
            if ((src instanceof RandomAccess) && (src instanceof List)) {
                result = find_if((List<? extends T>) src, predicate, parameter);
            } else {
                for (final T element : src) {
                    if (status(predicate.unFct(element, parameter))) {
                        result = element;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param src
     *            A range (Not null)
     * @param operand
     *            A value (Not null or null)
     * @param predicate
     *            A boolean form (Not null)
     * @return the first element that matches the predicate.
     */
    public static <T> T find_if(
            final Iterable<? extends T> src,
            final T operand,
            final EqualsPredicate predicate) {
        T result = null;
        if (null != src) {
            if ((src instanceof RandomAccess) && (src instanceof List)) {
                result = find_if((List<? extends T>) src, operand, predicate);
            } else {
                for (final T element : src) {
                    // The operand is passed first and the element second, so an order-sensitive
                    // predicate sees them that way round.
                    if (predicate.equals(operand, element)) {
                        result = element;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param src
     *            A range (Not null)
     * @param predicate
     *            A predicate (Not null)
     * @return the first element that matches the predicate.
     */
    public static <T> T find_if(
            final Iterator<? extends T> src,
            final UnaryCompare<? super T> predicate) {
        T result = null;
        while (src.hasNext()) {
            final T element = src.next();
            if (predicate.unCmp(element)) {
                result = element;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param src
     *            A range (Not null)
     * @param predicate
     *            A predicate (Not null)
     * @return the first element that matches the predicate.
     */
    public static <T> T find_if(
            final List<? extends T> src,
            final UnaryCompare<? super T> predicate) {
        T result = null;
        if (null != src) {
            for (int k = 0, sz = src.size(); k < sz; ++k) {
                final T element = src.get(k);
                if (predicate.unCmp(element)) {
                    result = element;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param src
     *            A range (Not null)
     * @param predicate
     *            A predicate (Not null)
     * @return the first element that matches the predicate.
     */
    public static <T> T find_if(
            final List<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> predicate) {
        T result = null;
        if (null != src) {
            for (int k = 0, sz = src.size(); k < sz; ++k) {
                final T element = src.get(k);
                if (status(predicate.unFct(element))) {
                    result = element;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param <P>
     *            the predicate parameter's type
     * @param src
     *            A range (Not null)
     * @param predicate
     *            A predicate (Not null)
     * @param parameter
     *            A value (Not null or null)
     * @return the first element that matches the predicate.
     */
    public static <T, P> T find_if(
            final List<? extends T> src,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> predicate,
            final P parameter) {
        T result = null;
        if (null != src) {
            for (int k = 0, sz = src.size(); k < sz; ++k) {
                final T element = src.get(k);
                // As in the Iterable overload, a null predicate result counts as a match.
                if (status(predicate.unFct(element, parameter))) {
                    result = element;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param src
     *            A range (Not null)
     * @param operand
     *            operand
     * @param predicate
     *            A boolean form (Not null)
     * @return the first element that matches the predicate.
     */
    public static <T> T find_if(
            final List<? extends T> src,
            final T operand,
            final EqualsPredicate predicate) {
        T result = null;
        if (null != src) {
            for (int k = 0, sz = src.size(); k < sz; ++k) {
                final T element = src.get(k);
                if (predicate.equals(operand, element)) {
                    result = element;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first element that matches the predicate (or
     * <code>null</code> if none match).
     * @param <T>
     *            element's type
     * @param src
     *            A range (Not null)
     * @param predicate
     *            A predicate (Not null)
     * @return the first element that matches the predicate.
     */
    public static <T> T find_if(
            final T[] src,
            final UnaryCompare<? super T> predicate) {
        T result = null;
        if (null != src) {
            for (final T element : src) {
                if (predicate.unCmp(element)) {
                    result = element;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Executes a callback for every item in a range.
     * @param <E>
     *            range type
     * @param range
     *            range to process (Not NULL)
     * @param operator
     *            operator to apply (Not NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <E extends Enum<E>> Boolean for_each(final Class<E> range,
            final UnaryOperator<? super E, ? extends Boolean> operator) {
        return for_each(range.getEnumConstants(), operator);
    }

    /**
     * Executes a callback for every item in a range.
     * @param <E>
     *            range type
     * @param <P>
     *            parameter type
     * @param range
     *            range to process (Not NULL)
     * @param operator
     *            operator to apply (Not NULL)
     * @param parameter
     *            A value (Not NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <E extends Enum<E>, P> Boolean for_each(
            final Class<E> range,
            final UnaryOperatorFlyweight<? super E, ? extends Boolean, ? super P> operator,
            final P parameter) {
        return for_each(range.getEnumConstants(), operator, parameter);
    }

    /**
     * Executes a callback for every item in a range.
     * @param <T>
     *            Item's type
     * @param range
     *            A range to process (Not NULL)
     * @param operator
     *            An operator to apply (Not NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <T> Boolean for_each(
            final com.ibm.utilities.collections.collections.Collection<? extends T> range,
            final UnaryOperator<? super T, ? extends Boolean> operator)
            throws StlException {
        return range.forEach(operator);
    }

    /**
     * Executes a callback for every item in a range.
     * @param <T>
     *            Item's type
     * @param <P>
     *            parameter type
     * @param range
     *            A range to process (Not NULL)
     * @param operator
     *            An operator to apply (Not NULL)
     * @param parameter
     *            A value (Not NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <T, P> Boolean for_each(
            final com.ibm.utilities.collections.collections.Collection<? extends T> range,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operator,
            final P parameter) throws StlException {
        return range.forEach(operator, parameter);
    }

    /**
     * Executes a callback for every element found within an enumeration.
     * @param <T>
     *            Element's type
     * @param range
     *            A range of values (Not NULL)
     * @param operand
     *            A callback
     * @return {@link Boolean#TRUE} if every item in the range matches the
     *         predicate, <code>FALSE</code> otherwise.
     */
    public static <T> Boolean for_each(final Enumeration<? extends T> range,
            final UnaryOperator<? super T, ? extends Boolean> operand)
            throws StlException {
        assert range != null;
        assert operand != null;
        Boolean result = null;
        while (status(result) && range.hasMoreElements()) {
            result = operand.unFct(range.nextElement());
        }
        return result;
    }

    /**
     * Executes a callback for every element found within an enumeration.
     * @param <T>
     *            Element's type
     * @param <P>
     *            Function's parameter
     * @param range
     *            A range of values (Not NULL)
     * @param operand
     *            A callback
     * @param parameter
     *            A parameter
     * @return {@link Boolean#TRUE} if every item in the range matches the
     *         predicate, <code>FALSE</code> otherwise.
     */
    public static <T, P> Boolean for_each(
            final Enumeration<? extends T> range,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operand,
            final P parameter) throws StlException {
        assert range != null;
        assert operand != null;

        Boolean result = null;
        while (status(result) && range.hasMoreElements()) {
            result = operand.unFct(range.nextElement(), parameter);
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <T> Boolean for_each(
            final ForEach<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> operation)
            throws StlException {
        return src.forEach(operation);
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param <P>
     *            Type of parameter
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @param param
     *            (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <T, P> Boolean for_each(
            final ForEach<? extends T> src,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operation,
            final P param) throws StlException {
        return src.forEach(operation, param);
    }

    /**
     * Executes a callback for every item in a range.
     * @param <T>
     *            Item type
     * @param range
     *            range of items
     * @param operand
     *            A boolean form
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <T> Boolean for_each(final Iterable<? extends T> range,
            final UnaryOperator<? super T, ? extends Boolean> operand)
            throws StlException {
        assert range != null;
        assert operand != null;
        Boolean result = null;
        // A range that is itself a ForEach drives its own walk. RandomAccess lists are read by
        // index and anything else by iterator. An empty range returns null.
        if (range instanceof ForEach<?>) {
            result = ((ForEach<? extends T>) range).forEach(operand);
        } else {
            if ((range instanceof RandomAccess) && (range instanceof List)) {
                final List<? extends T> itemList = (List<? extends T>) range;
                for (int k = 0, sz = itemList.size(); status(result) && k < sz; ++k) {
                    result = operand.unFct(itemList.get(k));
                }
            } else {
                final Iterator<? extends T> iterator = range.iterator();
                while (iterator.hasNext() && status(result)) {
                    result = operand.unFct(iterator.next());
                }
            }
        }
        return result;
    }

    /**
     * Executes a callback with a parameter for every item in a range.
     * @param <T>
     *            Item type
     * @param <P>
     *            the predicate parameter's type
     * @param range
     *            A range of items to be tested. Not null.
     * @param operand
     *            A boolean form. Not null.
     * @param parameter
     *            A parameter. Not null.
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <T, P> Boolean for_each(
            final Iterable<? extends T> range,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operand,
            final P parameter) throws StlException {

        assert range != null;
        assert operand != null;

        Boolean result = null;
        if (range instanceof ForEach<?>) {
            result = ((ForEach<? extends T>) range).forEach(operand, parameter);
        } else {
            if ((range instanceof RandomAccess) && (range instanceof List)) {
                final List<? extends T> itemList = (List<? extends T>) range;

                for (int k = 0, sz = itemList.size(); status(result) && k < sz; ++k) {
                    result = operand.unFct(itemList.get(k), parameter);
                }
            } else {
                final Iterator<? extends T> iterator = range.iterator();
                while (iterator.hasNext() && status(result)) {
                    result = operand.unFct(iterator.next(), parameter);
                }
            }
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param src
     *            iterator (NOT NULL. Use an empty iterator if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <T> Boolean for_each(
            final Iterator<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> operation)
            throws StlException {
        assert src != null;
        assert operation != null;
        Boolean result = null;
        while (status(result) && src.hasNext()) {
            result = operation.unFct(src.next());
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param <P>
     *            Type of parameter
     * @param src
     *            iterator (NOT NULL. Use an empty iterator if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @param param
     *            (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>null</code> is returned only if the range is
     *         empty.
     */
    public static <T, P> Boolean for_each(
            final Iterator<? extends T> src,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operation,
            final P param) throws StlException {
        Boolean result = null;
        while (status(result) && src.hasNext()) {
            result = operation.unFct(src.next(), param);
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <T> Boolean for_each(
            final List<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> operation)
            throws StlException {
        assert src != null;
        assert operation != null;
        Boolean result = null;
        // An empty list returns null here without consulting ForEach, even if the list implements
        // it.
        if (isNotEmpty(src)) {
            if (src instanceof ForEach<?>) {
                result = ((ForEach<? extends T>) src).forEach(operation);
            } else {
                final int sz = src.size();
                for (int k = 0; status(result) && k < sz; ++k) {
                    result = operation.unFct(src.get(k));
                }
            }
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param <P>
     *            Type of parameter
     * @param src
     *            list (NOT NULL. Use an empty list if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @param param
     *            parameter (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <T, P> Boolean for_each(
            final List<? extends T> src,
            final UnaryOperatorFlyweight<? super T, Boolean, P> operation,
            final P param) throws StlException {
        assert src != null;
        assert operation != null;
        Boolean result = null;
        if (isNotEmpty(src)) {
            if (src instanceof ForEach<?>) {
                result = ((ForEach<? extends T>) src).forEach(operation, param);
            } else {
                final int sz = src.size();
                for (int k = 0; status(result) && k < sz; ++k) {
                    result = operation.unFct(src.get(k), param);
                }
            }
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <K>
     *            Type of key
     * @param <V>
     *            Type of value
     * @param src
     *            key/value map (NOT NULL. Use an empty map if there is no item)
     * @param operation
     *            Operation to apply to each key/value pair (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <K, V> Boolean for_each(
            final Map<? extends K, ? extends V> src,
            final UnaryOperator<? super Map.Entry<? extends K, ? extends V>, ? extends Boolean> operation)
            throws StlException {
        assert src != null;
        assert operation != null;
        Boolean result = null;
        if (isNotEmpty(src)) {
            if (src instanceof ForEach<?>) {
                result = ((ForEach<Map.Entry<? extends K, ? extends V>>) src)
                        .forEach(operation);
            } else {
                // entrySet is a Set, so this goes through the Set overload, which checks emptiness
                // again.
                result = for_each(src.entrySet(), operation);
            }
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <K>
     *            Type of key
     * @param <V>
     *            Type of value
     * @param src
     *            key/value map (NOT NULL. Use an empty map if there is no item)
     * @param operation
     *            Operation to apply to each key/value pair (NOT NULL)
     * @param param
     *            (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <K, V, P> Boolean for_each(
            final Map<? extends K, ? extends V> src,
            final UnaryOperatorFlyweight<? super Map.Entry<? extends K, ? extends V>, ? extends Boolean, P> operation,
            final P param) throws StlException {
        assert src != null;
        assert operation != null;
        Boolean result = null;
        if (isNotEmpty(src)) {
            if (src instanceof ForEach<?>) {
                result = ((ForEach<Map.Entry<? extends K, ? extends V>>) src)
                        .forEach(operation, param);
            } else {
                result = for_each(src.entrySet(), operation, param);
            }
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <T> Boolean for_each(
            final ModifiableSet<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> operation)
            throws StlException {
        return src.forEach(operation);
    }

    /**
     * iterates through all items in a range and updates functions.
     * 
     * @param <T>
     *            Type of item
     * @param <P>
     *            parameter type
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            An operation to apply to each item of the range (NOT NULL)
     * @param param
     *            A parameter to supply to the operation (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code>is returned only if the
     *         range is empty.
     */
    public static <T, P> Boolean for_each(
            final ModifiableSet<? extends T> src,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operation,
            final P param) throws StlException {
        return src.forEach(operation, param);
    }

    /**
     * iterates through all items in a properties instance and updates functions.
     * 
     * @param src
     *            src (NOT NULL. Use an empty list if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static Boolean for_each(
            final Properties src,
            final UnaryOperator<? super Map.Entry<String, String>, ? extends Boolean> operation)
            throws StlException {
        assert operation != null;
        Boolean result = null;
        if (isNotEmpty(src)) {
            // One entry object is reused for every property, so the key and value the operator
            // sees change once it returns; it must copy them to keep them. stringPropertyNames
            // includes keys from the defaults and only String pairs, and getProperty resolves
            // defaults the same way.
            final ModifiableMapEntry<String, String> entry = new ModifiableMapEntry<>();
            for (final Iterator<String> it = src.stringPropertyNames()
                    .iterator(); it.hasNext() && status(result);) {
                // The chained assignment stores the key both in the shared entry and in the local
                // used for the lookup.
                final String key = entry.key = it.next();
                entry.value = src.getProperty(key);
                result = operation.unFct(entry);
            }
        }
        return result;
    }

    /**
     * iterates through all items in a properties instance and update functions.
     * 
     * @param src
     *            src (NOT NULL. Use an empty list if there is no item)
     * @param operation
     *            operations to apply to each item of the src (NOT NULL)
     * @param param
     *            parameter (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <P> Boolean for_each(
            final Properties src,
            final UnaryOperatorFlyweight<? super Map.Entry<String, String>, ? extends Boolean, ? super P> operation,
            final P param) throws StlException {
        assert operation != null;
        Boolean result = null;
        // A null or empty Properties returns null without calling the operator.
        if (isNotEmpty(src)) {
            final ModifiableMapEntry<String, String> entry = new ModifiableMapEntry<>();
            for (final Iterator<String> it = src.stringPropertyNames()
                    .iterator(); it.hasNext() && status(result);) {
                final String key = entry.key = it.next();
                entry.value = src.getProperty(key);
                result = operation.unFct(entry, param);
            }
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <T> Boolean for_each(
            final Set<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> operation)
            throws StlException {
        assert src != null;
        assert operation != null;
        // The cast selects the Iterable overload; without it the call would resolve back to this
        // Set overload and recurse.
        return isNotEmpty(src) ? for_each((Iterable<? extends T>) src, operation)
                : null;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param <P>
     *            Type of parameter
     * @param src
     *            set (NOT NULL. Use an empty set if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @param param
     *            parameter (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <T, P> Boolean for_each(
            final Set<? extends T> src,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operation,
            final P param) throws StlException {
        assert src != null;
        assert operation != null;
        return isNotEmpty(src) ? for_each((Iterable<? extends T>) src, operation,
                param) : null;
    }

    /**
     * Tests for each value within a range.
     * @param <T>
     *            item's type
     * @param range
     *            range to test
     * @param operand
     *            A callback
     * @return {@link Boolean#TRUE} if every item in the range matches the
     *         predicate, <code>FALSE</code> otherwise.
     */
    public static <T> Boolean for_each(final T[] range,
            final UnaryOperator<? super T, ? extends Boolean> operand)
            throws StlException {
        Boolean result = null;
        if (null != range) {
            for (int i = 0, length = range.length; i < length
                    && status(result); ++i) {
                result = operand.unFct(range[i]);
            }
        }
        return result;
    }

    /**
     * Tests for each value within a range.
     * @param <T>
     *            item's type
     * @param <P>
     *            parameter's type
     * @param range
     *            Range to test
     * @param operand
     *            A callback
     * @param parameter
     *            A parameter
     * @return {@link Boolean#TRUE} if every item in the range matches the
     *         predicate, <code>FALSE</code> otherwise.
     */
    public static <T, P> Boolean for_each(
            final T[] range,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operand,
            final P parameter) throws StlException {
        Boolean result = null;
        if (null != range) {
            for (int i = 0, length = range.length; i < length
                    && status(result); ++i) {
                result = operand.unFct(range[i], parameter);
            }
        }
        return result;
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <T> Boolean for_each(
            final UnmodifiableList<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> operation)
            throws StlException {
        return src.forEach(operation);
    }

    /**
     * iterates through all items in a range and updates functions.
     * 
     * @param <T>
     *            Type of item
     * @param <P>
     *            parameter type
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            An operation to apply to each item of the range (NOT NULL)
     * @param param
     *            A parameter to supply to the operation (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code>is returned only if the
     *         range is empty.
     */
    public static <T, P> Boolean for_each(
            final UnmodifiableList<? extends T> src,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operation,
            final P param) throws StlException {
        return src.forEach(operation, param);
    }

    /**
     * iterates through all items in a range and update functions.
     * 
     * @param <T>
     *            Type of item
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            Operation to apply to each item of the range (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code> is returned only if the
     *         range is empty.
     */
    public static <T> Boolean for_each(
            final UnmodifiableSet<? extends T> src,
            final UnaryOperator<? super T, ? extends Boolean> operation)
            throws StlException {
        return src.forEach(operation);
    }

    /**
     * iterates through all items in a range and updates functions.
     * 
     * @param <T>
     *            Type of item
     * @param <P>
     *            parameter type
     * @param src
     *            range (NOT NULL. Use an empty range if there is no item)
     * @param operation
     *            An operation to apply to each item of the range (NOT NULL)
     * @param param
     *            A parameter to supply to the operation (NOT NULL)
     * @return <code>true</code> if status is not downgraded, <code>false</code>
     *         otherwise. <code>(ForEach<T>)null</code>is returned only if the
     *         range is empty.
     */
    public static <T, P> Boolean for_each(
            final UnmodifiableSet<? extends T> src,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operation,
            final P param) throws StlException {
        return src.forEach(operation, param);
    }

    /**
     * Creates a callback for every item in a range.
     * @param <T>
     *            Result item's type
     * @param <V>
     *            Source type
     * @param range
     *            A range to process (Not NULL)
     * @param callback
     *            A callback to invoke for every item in that range (Not NULL)
     * @return a generic calleable
     */
    public static <T, V> ForEach<T> forEach(
            final ForEach<? extends V> range,
            final UnaryOperator<? super V, ? extends T> callback) {
        assert range != null;
        assert callback != null;
        return new ForEachTransformImpl<T, V>(callback, range);
    }

    /**
     * Creates a callback for every item in a range.
     * @param <K>
     *            'this' iterable source key (ie. <code>(Integer) 123</code>)
     * @param <V>
     *            'this' iterable source value (ie.
     *            <code>(String) "123"</code>)
     * @param range
     *            A range to process (Not NULL)
     * @return the range, as is
     */
    public static <K, V> ForEach<Map.Entry<? extends K, ? extends V>> forEach(
            final ForEach<Map.Entry<? extends K, ? extends V>> range) {
        assert range != null;
        return range;
    }

    /**
     * Creates a callback for every item in an iterable.
     * @param <T>
     *            iterable's item type
     * @param range
     *            iterable being processed (Not NULL)
     * @return a {@link ForEach} iterable
     */
    public static <T> ForEach<T> forEach(final Iterable<? extends T> range) {
        assert range != null;
        // A range that already is a ForEach is returned as is, not wrapped.
        return (range instanceof ForEach<?>) ? (ForEach<T>) range
                : new ForEachIterableImpl<T>(range);
    }

    /**
     * Creates a callback for every item in a range.
     * @param <T>
     *            Result item's type
     * @param <V>
     *            'this' iterable source value (ie.
     *            <code>(String) "123"</code>)
     * @param range
     *            A range to process (Not NULL)
     * @param callback
     *            A callback to invoke for every item in that range (Not NULL)
     * @return a generic callback
     */
    public static <T, V> ForEach<T> forEach(
            final Iterable<? extends V> range,
            final UnaryOperator<? super V, ? extends T> callback) {
        assert range != null;
        assert callback != null;
        return forEach(forEach(range), callback);
    }

    /**
     * Creates a callback for every item in a range.
     * @param <K>
     *            'this' iterable source key (ie. <code>(Integer) 123</code>)
     * @param <V>
     *            'this' iterable source value (ie.
     *            <code>(String) "123"</code>)
     * @param range
     *            A range to process (Not NULL)
     * @return a generic callback, accepting a map entry.
     */
    public static <K, V> ForEach<Map.Entry<? extends K, ? extends V>> forEach(
            final Map<? extends K, ? extends V> range) {
        assert range != null;
        // A map that already is a ForEach over its entries is returned as is.
        return (range instanceof ForEach<?>)
                ? (ForEach<Map.Entry<? extends K, ? extends V>>) range
                        : new ForEachMapImpl<K, V>(range);
    }

    /**
     * Creates a callback for every item in a range.
     * @param range
     *            A range to process (Not NULL)
     * @return a generic callback, accepting a map entry.
     */
    public static ForEach<Map.Entry<String, String>> forEach(
            final Properties range) {
        assert range != null;
        return new ForEachPropertyImpl(range);
    }

    /**
     * Creates a callback for every item in a range.
     * @param <T>
     *            Item's type
     * @param range
     *            A range to process (Not NULL)
     * @return An iterable reference
     */
    public static <T> ForEach<? super T> forEach(final T[] range) {
        assert range != null;
        return new ForEachArrayImpl<T>(range, 0, range.length);
    }

    /**
     * Creates a callback for every item in a segment.
     * @param <T>
     *            Item's type
     * @param buffer
     *            A buffer to iterate on (Not NULL)
     * @param off
     *            Offset of first item
     * @param len
     *            length of segment.
     * @return An iterable instance
     */
    public static <T> ForEach<T> forEach(
            final T[] buffer,
            final int off,
            final int len) {
        assert buffer != null;
        return new ForEachArrayImpl<T>(buffer, off, len);
    }

    /**
     * Executes a callback for every item in a segment.
     * @param <T>
     *            Item's type
     * @param buffer
     *            A buffer to iterate on (Not NULL)
     * @param off
     *            Offset of first item
     * @param len
     *            length of segment.
     * @param operator
     *            A callback to invoke for every item in that range (Not NULL)
     * @return <code>true</code> if every item in the range matches the callback predicate, <code>false</code>
     *         otherwise. A <code>null</code> status is returned only if the
     *         range is empty.
     */
    public static <T> Boolean forEach(
            final T[] buffer,
            final int off,
            final int len,
            final UnaryOperator<? super T, ? extends Boolean> operator)
            throws StlException {
        assert buffer != null;
        assert operator != null;
        Boolean result = null;
        // Walks [off, off + len); a len of zero or less returns null without calling the operator.
        for (int i = off, length = off + len; i < length && status(result); ++i) {
            result = operator.unFct(buffer[i]);
        }
        return result;
    }

    /**
     * Executes a callback for every item in a segment.
     * @param <T>
     *            Item's type
     * @param <P>
     *            parameter's type
     * @param buffer
     *            A buffer to iterate on (Not NULL)
     * @param off
     *            Offset of first item
     * @param len
     *            length of segment.
     * @param operator
     *            A callback to invoke for every item in that range (Not NULL)
     * @return <code>true</code> if every item in the range matches the callback predicate, <code>false</code>
     *         otherwise. A <code>null</code> status is returned only if the
     *         range is empty.
     */
    public static <T, P> Boolean forEach(
            final T[] buffer,
            final int off,
            final int len,
            final UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operator,
            final P parameter) throws StlException {
        assert buffer != null;
        assert operator != null;
        Boolean result = null;
        for (int i = off, length = off + len; i < length && status(result); ++i) {
            result = operator.unFct(buffer[i], parameter);
        }
        return result;
    }

    /**
     * Tests a predicate for every item in a range if filter is true
     * @param <T>
     *            Item type
     * @param range
     *            Range to test (Not NULL)
     * @param cmp
     *            comparison predicate
     * @return a callback that only executes where the predicate is true
     */
    public static <T> ForEach<T> forEachIf(
            final ForEach<? extends T> range,
            final UnaryCompare<? super T> cmp) {
        assert range != null;
        assert cmp != null;
        return new ForEachIfImpl<T>(range, cmp);
    }

    /**
     * Returns the index of an item in a list or -1 if there is no such item.
     * The first match is returned.
     * @param <T>
     *            element type
     * @param src
     *            search list (Not null)
     * @param match
     *            An item to search for
     * @param predicate
     *            A predicate
     * @return a valid (&ge; 0) index if match is found, -1 otherwise
     */
    public static <T> int index_of(
            final List<? extends T> src,
            final T match,
            final EqualsPredicate predicate) {
        if (src == null) {
            return -1;
        }
        for (int k = 0, length = src.size(); k < length; ++k) {
            final T item = src.get(k);
            // match is passed first and each list item second; the first index that satisfies the
            // predicate wins.
            if (predicate.equals(match, item)) {
                return k;
            }
        }
        return -1;
    }

    /**
     * A null collection counts as empty.
     */
    private static final boolean isNotEmpty(final Collection<?> src) {
        return src != null && !src.isEmpty();
    }

    /**
     * A null map counts as empty.
     */
    private static final boolean isNotEmpty(final Map<?, ?> src) {
        return src != null && !src.isEmpty();
    }

    /**
     * Tests if a positive value is a power of two.
     * @param value
     *            A positive value
     * @return <code>true</code> if the number is a power of 2.
     */
    public static final boolean isPowerOfTwo(final byte value) {
        // value & -value keeps only the lowest set bit, so the test holds exactly when one bit is
        // set: 8 & -8 is 8, while 12 & -12 is 4. Zero is excluded explicitly.
        return (value == 0) ? false : (value & -value) == value;
    }

    /**
     * Tests if a positive value is a power of two.
     * @param value
     *            A positive value
     * @return <code>true</code> if the number is a power of 2.
     */
    public static final boolean isPowerOfTwo(final int value) {
        // Integer.MIN_VALUE has a single bit set and passes the test as well, which is why the
        // input is meant to be positive.
        return (value == 0) ? false : (value & -value) == value;
    }

    /**
     * Tests if a positive value is a power of two.
     * @param value
     *            A positive value
     * @return <code>true</code> if the number is a power of 2.
     */
    public static final boolean isPowerOfTwo(final long value) {
        return (value == 0) ? false : (value & -value) == value;
    }

    /**
     * Tests if a positive value is a power of two.
     * @param value
     *            A positive value
     * @return <code>true</code> if the number is a power of 2.
     */
    public static final boolean isPowerOfTwo(final short value) {
        return (value == 0) ? false : (value & -value) == value;
    }

    public static final <T> Iterable<T> iterable(final Collection<T> col) {
        // A null or empty collection is replaced by the shared empty list, so callers can iterate
        // without a null check.
        return ((col == null) || col.isEmpty()) ? Lists.<T> emptyList() : col;
    }

    public static final <T> Iterable<T> iterable(final Iterable<T> col) {
        return (col == null) ? Lists.<T> emptyList() : col;
    }

    public static final <K, V> Iterable<Map.Entry<K, V>> iterable(
            final Map<K, V> map) {
        // A null or empty map gives the shared empty list. A map that is itself Iterable is used
        // directly and must iterate over its entries; other maps go through entrySet.
        return ((map == null) || map.isEmpty())
                ? Lists.<Map.Entry<K, V>> emptyList()
                        : (map instanceof Iterable<?>)
                                ? (Iterable<Map.Entry<K, V>>) map : map.entrySet();
    }

    public static final <K, V> Iterable<Map.Entry<K, V>> iterable(
            final UnmodifiableMap<K, V> map) {
        return ((map == null) || map.isEmpty())
                ? Lists.<Map.Entry<K, V>> emptyList() : map;
    }

    /**
     * Wraps an enumeration into an (unfailable) iterator.
     * @param <T>
     *            item type
     * @param buffer
     *            enumeration
     * @return an iterator wrapper
     */
    public static final <T> Iterator<T> iterator(
            final Enumeration<? extends T> buffer) {
        return new IteratorOnEnumeration<T>(buffer);
    }

    /**
     * Wraps a generator into an iterator.
     * @param <T>
     *            item type
     * @param generator
     *            generator
     * @return an iterator
     */
    public static <T> Iterator<T> iterator(final Generator<? extends T> generator) {
        assert generator != null;
        return new IteratorOnGenerator<T>(generator);
    }

    /**
     * Wraps a generator into an iterator.
     * @param <T>
     *            item type
     * @param <P>
     *            parameter type
     * @param generator
     *            generator
     * @param param
     *            (Not NULL)
     * @return an iterator
     */
    public static <T, P> Iterator<T> iterator(
            final GeneratorFlyweight<? extends T, ? super P> generator,
            final P param) {
        assert generator != null;
        return new IteratorOnGeneratorFlyweight<T, P>(generator, param);
    }

    /**
     * takes each item in an iterator, applies a transformation and returns it.
     * 
     * @param <K>
     *            input type
     * @param <V>
     *            output type
     * @param src
     *            source iterator
     * @param transform
     *            transformation
     * @return an iterator that transforms items.
     */
    public static final <K, V> Iterator<V> iterator(
            final UnaryOperator<? super K, ? extends V> transform,
            final Iterator<? extends K> src) {
        return new TransformIterator<K, V>(transform, src);
    }

    public static <T extends Comparable<? super T>> Comparator<? super Entry<? extends T, ?>> keyComparator() {
        return COMPARE_BY_KEY_COMPARATOR;
    }

    /**
     * Compares the first component of an entry in a collection of
     * <code>Map.Entries</code>.
     * @param <T>
     * @param comparator
     * @return a comparator that compares entries on the basis of their key.
     */
    public static <T> Comparator<? super Entry<? extends T, ?>> keyComparator(
            final Comparator<? super T> comparator) {
        assert comparator != null;
        return new CompareByKeyComparatorOnComparator<T>(comparator);
    }

    /**
     * The <i>logical and</i> operator: Applies a predicate to every items of a
     * range. & return 0 or 1, quite like "booleans" in Maple<small><sup>TM</sup>
     * </small>
     * @param <T>
     *            the type of the value rage.
     * @param range
     *            the range to be tested.
     * @param operator
     *            a filter predicate.
     * @return <code>true</code> if all items match the predicate,
     *         <code>false</code> if any item does not match the predicate.
     */
    public static <T> boolean logical_and(
            final Iterable<? extends T> range,
            final UnaryCompare<T> operator) {
        assert range != null;
        assert operator != null;
        boolean result = true;
        if ((range instanceof RandomAccess) && (range instanceof List<?>)) {
            final List<? extends T> list = (List<? extends T>) range;
            // Stops at the first element that fails; an empty range gives true.
            for (int k = 0, sz = list.size(); result && (k < sz); ++k) {
                result &= operator.unCmp(list.get(k));
            }
        } else {
            for (final Iterator<? extends T> it = range.iterator(); result
                    && it.hasNext();) {
                result &= operator.unCmp(it.next());
            }
        }
        return result;
    }

    /**
     * The <i>logical or</i> operator: Applies a predicate to every items of a
     * range. | return 0 or 1, quite like "booleans" in Maple<small><sup>TM</sup>
     * </small>
     * @param <T>
     *            the type of the value rager.
     * @param range
     *            the range to be tested.
     * @param operator
     *            a filter predicate.
     * @return <code>true</code> if at least one item matches the predicate,
     *         <code>false</code> if no item matches the predicate.
     */
    public static <T> boolean logical_or(
            final Iterable<? extends T> range,
            final UnaryCompare<T> operator) {
        assert range != null;
        assert operator != null;
        boolean result = false;
        if ((range instanceof RandomAccess) && (range instanceof List<?>)) {
            final List<? extends T> list = (List<? extends T>) range;
            // Stops at the first element that matches; an empty range gives false.
            for (int k = 0, sz = list.size(); !result && (k < sz); ++k) {
                result |= operator.unCmp(list.get(k));
            }
        } else {
            for (final Iterator<? extends T> it = range.iterator(); !result
                    && it.hasNext();) {
                result |= operator.unCmp(it.next());
            }
        }
        return result;
    }

    /**
     * Returns the index of first item <code>>=</code> key.
     * @param key
     *            A search key.
     * @param sortedList
     *            A sorted list.
     * @return <code>[0..length]</code>. <code>length</code> means key has to
     *         be inserted at end of list.
     */
    public static int lower_bound(final int key, final int[] sortedList) {
        return lower_bound(key, sortedList, 0, sortedList.length);
    }

    /**
     * Returns the index of first item <code>>=</code> key.
     * @param key
     *            A search key.
     * @param sortedList
     *            A sorted list.
     * @param fromIndex
     *            inclusive left endpoint
     * @param length
     *            # of integers to search in
     * @return <code>[fromIndex..fromIndex + length]</code>.
     *         <code>fromIndex + length</code> means key has to be inserted at
     *         end of the range.
     */
    public static int lower_bound(
            final int key,
            final int[] sortedList,
            final int fromIndex,
            final int length) {
        assert sortedList != null;

        int first = fromIndex;
        int count = length;

        while (count > 0) {
            // Halves the candidate window each step. first only moves past elements known to be
            // smaller than the key, so the result is the first index whose element is not less
            // than the key. For [1, 3, 3, 5] and key 3 the result is 1, while upper_bound gives 3.
            // A length of zero or less returns fromIndex unchanged.
            final int step = count >> 1;
            final int middle = first + step;
            if (sortedList[middle] < key) {
                first = middle + 1;
                count -= step + 1;
            } else {
                count = step;
            }
        }
        return first;
    }

    /**
     * Returns the index of first item <code>>=</code> key.
     * @param <T>
     * @param key
     *            A search key.
     * @param sortedList
     *            A sorted list.
     * @return <code>[0..size]</code>. <code>size</code> means key has to be
     *         inserted at end of list.
     */
    public static <T extends Comparable<? super T>> int lower_bound(
            final T key,
            final List<? extends T> sortedList) {
        assert sortedList != null;
        return lower_bound(key, sortedList, COMPARABLE_COMPARATOR);
    }

    /**
     * Returns the index of first item <code>>=</code> key.
     * @param <T>
     * @param key
     *            A search key.
     * @param sortedList
     *            A sorted list.
     * @param comparator
     *            A comparator.
     * @return <code>[0..size]</code>. <code>size</code> means key has to be
     *         inserted at end of list.
     */
    public static <T> int lower_bound(
            final T key,
            final List<? extends T> sortedList,
            final Comparator<? super T> comparator) {
        return lower_bound(key, sortedList, 0, sortedList.size(), comparator);
    }

    /**
     * Returns the index of first item <code>>=</code> key.
     * @param <T>
     * @param key
     *            A search key.
     * @param sortedList
     *            A sorted list.
     * @param fromIndex
     *            first index.
     * @param length
     *            # of elements.
     * @param comparator
     *            A comparator.
     * @return <code>[fromIndex..fromIndex + length]</code>.
     *         <code>fromIndex + length</code> means key has to be inserted at
     *         end of the range.
     */
    public static <T> int lower_bound(
            final T key,
            final List<? extends T> sortedList,
            final int fromIndex,
            final int length,
            final Comparator<? super T> comparator) {
        assert sortedList != null;
        assert comparator != null;

        int first = fromIndex;
        int count = length;

        while (count > 0) {
            // Same halving as the int[] version, using the comparator; the element is passed first
            // and the key second.
            final int step = count >> 1;
            final int middle = first + step;
            if (comparator.compare(sortedList.get(middle), key) < 0) {
                first = middle + 1;
                count -= step + 1;
            } else {
                count = step;
            }
        }
        return first;
    }

    /**
     * @param <T>
     *            value's type (Comparable)
     * @param range
     * @return the greatest value found in <code>range</code> (or
     *         <code>null</code> if it's empty).
     */
    public static <T extends Comparable<? super T>> T max(
            final Iterable<? extends T> range) {
        return max(range, (Comparator<? super T>) comparator());
    }

    /**
     * @param <T>
     *            value's type
     * @param range
     * @param comparator
     * @return the greatest value found in <code>range</code>.
     */
    public static <T> T max(
            final Iterable<? extends T> range,
            final Comparator<? super T> comparator) {
        assert range != null;
        assert comparator != null;
        T result = null;
        if ((range instanceof RandomAccess) && (range instanceof List<?>)) {
            final List<? extends T> array = (List<? extends T>) range;
            final int sz = array.size();
            if (sz > 0) {
                result = array.get(0);
                for (int k = 1; k < sz; ++k) {
                    final T current = array.get(k);
                    // The strict comparison keeps the first of several equal maxima. An empty
                    // range returns null.
                    if (comparator.compare(result, current) < 0) {
                        result = current;
                    }
                }
            }
        } else {
            final Iterator<? extends T> i = range.iterator();
            if (i.hasNext()) {
                result = i.next();
                while (i.hasNext()) {
                    final T current = i.next();
                    if (comparator.compare(result, current) < 0) {
                        result = current;
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param <T>
     *            item's type
     * @param range
     * @return the smallest value found in <code>range</code> (or
     *         <code>null</code> if it's empty).
     */
    public static <T extends Comparable<? super T>> T min(
            final Iterable<? extends T> range) {
        return min(range, (Comparator<? super T>) comparator());
    }

    /**
     * @param <T>
     *            item's type
     * @param range
     * @param comparator
     * @return the smallest value found in <code>range</code>.
     */
    public static <T> T min(
            final Iterable<? extends T> range,
            final Comparator<? super T> comparator) {
        assert range != null;
        assert comparator != null;
        T result = null;
        if ((range instanceof RandomAccess) && (range instanceof List<?>)) {
            final List<? extends T> array = (List<? extends T>) range;
            final int sz = array.size();
            if (sz > 0) {
                result = array.get(0);
                for (int k = 1; k < sz; ++k) {
                    final T current = array.get(k);
                    // The strict comparison keeps the first of several equal minima. An empty
                    // range returns null.
                    if (comparator.compare(result, current) > 0) {
                        result = current;
                    }
                }
            }
        } else {
            final Iterator<? extends T> i = range.iterator();
            if (i.hasNext()) {
                result = i.next();
                while (i.hasNext()) {
                    final T current = i.next();
                    if (comparator.compare(result, current) > 0) {
                        result = current;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Transforms a sequence of object into the next lexicographical
     * permutation.
     * @param <T>
     *            element's type
     * @param buffer
     *            A buffer of elements.
     * @return <code>true</code> if permutation found.
     *         <code>false</code> if end of cycle (and reset buffer to first
     *         permutation)
     */
    public static <T extends Comparable<? super T>> boolean next_permutation(
            final List<T> buffer) {
        return next_permutation(buffer, 0, buffer.size());
    }

    /**
     * Transforms a sequence of object into the next lexicographical
     * permutation.
     * @param <T>
     *            element's type
     * @param buffer
     *            A buffer of elements (non-null).
     * @param comparator
     *            An element comparator
     * @return <code>true</code> if permutation found.
     *         <code>false</code> if end of cycle (and reset buffer to first
     *         permutation)
     */
    public static <T> boolean next_permutation(
            final List<T> buffer,
            final Comparator<? super T> comparator) {
        return next_permutation(buffer, 0, buffer.size(), comparator);
    }

    /**
     * Transforms a sequence of object into the next lexicographical
     * permutation.
     * @param <T>
     *            element's type
     * @param buffer
     *            A buffer of elements (non-null).
     * @param fromIndex
     *            inclusive left endpoint
     * @param length
     *            number of elements.
     * @return <code>true</code> if permutation found.
     *         <code>false</code> if end of cycle (and reset buffer to first
     *         permutation)
     */
    public static <T extends Comparable<? super T>> boolean next_permutation(
            final List<T> buffer,
            final int fromIndex,
            final int length) {
        return next_permutation(buffer, fromIndex, length, comparator());
    }

    /**
     * Transforms a sequence of object into the next lexicographical
     * permutation.
     * @param <T>
     *            element's type
     * @param buffer
     *            A buffer of elements (non-null).
     * @param fromIndex
     *            inclusive left endpoint
     * @param length
     *            number of elements.
     * @param comparator
     *            An element comparator
     * @return <code>true</code> if permutation found.
     *         <code>false</code> if end of cycle (and reset buffer to first
     *         permutation)
     */
    public static <T> boolean next_permutation(
            final List<T> buffer,
            final int fromIndex,
            final int length,
            final Comparator<? super T> comparator) {

        assert buffer != null;
        assert comparator != null;
        // fromIndex must be a valid index, so an empty list trips this assertion, when assertions
        // are enabled, even with length 0.
        assert (fromIndex >= 0) && (fromIndex < buffer.size());
        assert (length >= 0) && ((fromIndex + length) <= buffer.size());

        boolean result;
        final int last = fromIndex + length;
        int lastButOne = last;

        // The condition pre-decrements lastButOne to last - 1. When that equals fromIndex the
        // range has a single element and no other permutation exists. With length 0 the
        // short-circuit skips the decrement.
        if ((length != 0) && (fromIndex != --lastButOne)) {

            while (true) {

                // Walks adjacent pairs (lastButOne, last2) from the right end towards fromIndex,
                // looking for the rightmost pair in ascending order.
                int last2 = lastButOne--;
                // Next available slot.
                int next;
                final T lastButOneValue = buffer.get(lastButOne);

                if (comparator.compare(lastButOneValue, buffer.get(last2)) < 0) {
                    // The suffix starting at last2 is non-increasing and buffer[last2] is greater
                    // than the pivot, so this scan from the end always stops at or before last2,
                    // on the rightmost element greater than the pivot.
                    next = last;
                    while (comparator.compare(lastButOneValue, buffer
                            .get(--next)) >= 0) {
                        ;
                    }
                    // List.set returns the old value, so this single line swaps the pivot with
                    // buffer[next]. Reversing the non-increasing suffix then makes it ascending.
                    // For [1, 3, 2], pivot 1 swaps with 2 to give [2, 3, 1], and reversing from
                    // index 1 gives [2, 1, 3].
                    buffer.set(lastButOne, buffer.set(next, lastButOneValue));
                    reverse(buffer, last2, last - last2);
                    result = true;
                    break;
                }

                // No ascending pair exists, so the range is the last permutation in non-increasing
                // order. Reversing it restores the first permutation, and false tells the caller
                // the cycle wrapped.
                if (lastButOne == fromIndex) {
                    reverse(buffer, fromIndex, last - fromIndex);
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns a prime which is greater than the input.
     * @param probe
     *            minimum bound
     * @return a prime greater than <code>probe</code>.
     */
    public static int next_prime(final int probe) {
        int result = Integer.MAX_VALUE;

        if (probe < result) {
            final int next = probe + 1;
            if (next < InternalPrimesImpl.MAX_PRIME) {
                final int result2 = InternalPrimesImpl.binarySearch(next);
                // A hit means next is itself prime. A negative result is decoded as -(insertion
                // point) - 1 to reach the first table prime above next.
                result = (result2 >= 0) ? PRIMES[result2]
                        : PRIMES[-1 - result2];
            } else {
                // (next & ~1) + 1 is the smallest odd number not below next, so 10 gives 11 and 11
                // stays 11. From there only odd candidates are tested.
                for (int k = (next & ~1) + 1; k <= Integer.MAX_VALUE; k += 2) {
                    if (prime(k)) {
                        result = k;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * @param <T>
     *            element's type
     * @param range
     *            Collection to transform
     * @return Iterates through each permutation of <code>range</code>. The
     *         range should remain constant (or the iteration may produce
     *         unexpected results, like throwing a
     *         {@link java.util.ConcurrentModificationException}).
     */
    public static <T> ForEach<List<? extends T>> permutations(
            final List<T> range) {
        assert range != null;
        return new ListPermutations<T>(range);
    }

    /**
     * @param <T>
     *            element's type
     * @param range
     *            Collection to transform
     * @return Iterates through each permutation of <code>range</code>. The
     *         range should remain constant (or the iteration may produce
     *         unexpected results)
     */
    public static <T> ForEach<T[]> permutations(final T... range) {
        assert range != null;
        return new ArrayPermutations<T>(range);
    }

    /**
     * Returns the greatest integer prime which is less than the argument. If
     * there is none, it returns <code>2</code>.
     * @param probe
     *            maximum bound (exclusive)
     * @return prev_prime &lt; probe, or <code>2</code>.
     */
    public static int prev_prime(final int probe) {
        int result = 2;
        if (probe <= Integer.MAX_VALUE) {
            for (int k = probe - 1; k >= 2; --k) {
                if (prime(k)) {
                    result = k;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean prime(int probe) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so that value is rejected up front. Any
        // other negative probe is tested by its absolute value.
        boolean result = probe != Integer.MIN_VALUE;
        if (result) {
            probe = Math.abs(probe);
            // Values up to SQRT_MAX_INT (46340) are looked up directly in PRIMES, which only works
            // if the table lists every prime in that range. Larger values are tested by trial
            // division.
            if (probe <= SQRT_MAX_INT) {
                result = Arrays.binarySearch(PRIMES, probe) >= 0;
            } else {
                // A composite probe has a prime factor no larger than its square root, so only
                // primes up to (int) Math.sqrt(probe) are tried, and upper_bound returns how many
                // of them PRIMES holds. For 50000 the root is 223, and 2 already divides it.
                final int max = upper_bound((int) Math.sqrt(probe), PRIMES);
                for (int k = 0; k < max; k++) {
                    if (probe % PRIMES[k] == 0) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * @return A comparator that compares XML qualified names.
     */
    public static Comparator<QName> qNameComparator() {
        return FAST_QNAME_COMPARATOR;
    }

    private static <T> void quickSort(
            final int start,
            final int end,
            final Sortable<? extends T> src,
            final Comparator<? super T> comparator) {
        // end is inclusive here, since callers pass fromIndex + length - 1, so length is one less
        // than the element count: 1 means two elements and 2 means three. For start 4 and end 5,
        // length is 1 and sort2 orders slots 4 and 5.
        final int length = end - start;
        if (length == 1) {
            sort2(start, src, comparator);
        } else if (length == 2) {
            sort3(start, src, comparator);
        } else if (length > 2) {
            // select a pivot element
            final T middle = src.get(random(start, end));
            // The pivot value was read once, before any swap, so moving its slot during
            // partitioning does not change it. random(start, end) excludes end, so the last slot
            // is never the pivot.
            int l = start;
            int r = end;
            // This is a Hoare partition. The pivot value lies inside the range, so on the first
            // pass both inner scans stop at it at the latest; after that, the swapped elements
            // bound them. When the loop ends, [start, r] holds values not above the pivot and [l,
            // end] holds values not below it, and both recursive calls keep end inclusive.
            while (l <= r) {
                while (comparator.compare(src.get(l), middle) < 0) {
                    l++;
                }
                while (comparator.compare(middle, src.get(r)) < 0) {
                    r--;
                }

                if (l <= r) {
                    src.swap(l++, r--);
                }
            }
            if (start < r) {
                quickSort(start, r, src, comparator);
            }
            if (l < end) {
                quickSort(l, end, src, comparator);
            }
        }
    }

    /**
     * Creates a sample of random values in [min..max[.
     * 
     * @param min
     * @param max
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     * @see #randomDouble(int)
     */
    public static ForEach<Double> random(
            final double min,
            final double max,
            final int count) {
        return random(new Random(), min, max, count);
    }

    /**
     * Creates a sample of random values in [min..max[.
     */
    public static ForEach<Float> random(
            final float min,
            final float max,
            final int count) {
        return random(new Random(), min, max, count);
    }

    /**
     * Returns a pseudo-random int value between <em>origin</em> (inclusive) and
     * <em>bound</em> (exclusive).<br>
     * Uses a linear congruential pseudo random number generator.
     * 
     * @param origin
     *            (inclusive)
     * @param bound
     *            (exclusive)
     * @return a random number between origin (inclusive) and bound (exclusive).
     */
    public static int random(final int origin, final int bound) {
        // Math.random() lies in [0, 1), so the result lies in [origin, bound): origin 3 and bound
        // 7 give 3 to 6. bound - origin is computed in int arithmetic.
        return ((int) (Math.random() * (bound - origin))) + origin;
    }

    /**
     * Useful when sampling small data structures.
     * @param min
     *            (inclusive)
     * @param max
     *            (exclusive)
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     */
    public static ForEach<Integer> random(
            final int min,
            final int max,
            final int count) {
        return random(new Random(), min, max, count);
    }

    /**
     * Compute a ramdom number between <code>origin</code> (inclusive) and
     * <code>bound</code> exclusive.
     * @param origin
     *            (inclusive)
     * @param bound
     *            (exclusive)
     * @return a random number between <code>origin</code> (inclusive) and
     *         <code>bound</code> exclusive.
     */
    public static long random(final long origin, final long bound) {
        // Same scaling as the int version, with bound - origin computed in long arithmetic.
        return (long) (Math.random() * (bound - origin)) + origin;
    }

    /**
     * @param random
     * @param min
     *            (inclusive)
     * @param max
     *            (exclusive)
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     */
    public static ForEach<Double> random(
            final Random random,
            final double min,
            final double max,
            final int count) {
        return new ScaledRandomDoubleForEach(min, max, random, count);
    }

    /**
     * @param random
     * @param min
     *            (inclusive)
     * @param max
     *            (exclusive)
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     */
    public static ForEach<Float> random(
            final Random random,
            final float min,
            final float max,
            final int count) {
        return new ScaledRandomFloatForEach(min, max, random, count);
    }

    /**
     * Useful when sampling small data structures.
     * @param random
     * @param min
     *            (inclusive)
     * @param max
     *            (exclusive)
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     */
    public static ForEach<Integer> random(
            final Random random,
            final int min,
            final int max,
            final int count) {
        return new ScaledRandomIntegerForEach(min, max, random, count);
    }

    /**
     * Compute a ramdom number between <code>origin</code> (inclusive) and
     * <code>bound</code> exclusive.
     * @param origin
     *            (inclusive)
     * @param bound
     *            (exclusive)
     * @return a random number between <code>origin</code> (inclusive) and
     *         <code>bound</code> exclusive.
     */
    public static short random(final short origin, final short bound) {
        // The arithmetic runs in int before the final cast back to short.
        return (short) ((short) (int) (Math.random() * (bound - origin)) + origin);
    }

    /**
     * Creates a sample of <code>count</code> random values in 
     * [0.0d..1.0d[.
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     * @see #random(double, double, int)
     */
    public static ForEach<Double> randomDouble(final int count) {
        return randomDouble(new Random(), count);
    }

    /**
     * Creates a sample of <code>count</code> random values in 
     * [0.0d..1.0d[.
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     * @see #random(double, double, int)
     */
    public static ForEach<Double> randomDouble(
            final Random random,
            final int count) {
        return new RandomDoubleForEach(random, count);
    }

    /**
     * Creates a sample of <code>count</code> random values in 
     * [0.0f..1.0f[.
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     * @see #random(float, float, int)
     */
    public static ForEach<Float> randomFloat(final int count) {
        return randomFloat(new Random(), count);
    }

    /**
     * Creates a sample of <code>count</code> random values in 
     * [0.0f..1.0f[.
     * @param count
     * @return a series of evenly distributed pseudo-random values.
     * @see #random(float, float, int)
     */
    public static ForEach<Float> randomFloat(
            final Random random,
            final int count) {
        return new RandomFloatForEach(random, count);
    }

    /**
     * Creates a sample of <code>count</code> random numbers between
     * [{@link Integer#MIN_VALUE}..{@link Integer#MAX_VALUE}].
     * @param count
     * @return a sample between [{@link Integer#MIN_VALUE}..{@link Integer#MAX_VALUE}].
     * @see #random(int, int, int)
     */
    public static ForEach<Integer> randomInteger(final int count) {
        return randomInteger(new Random(), count);
    }

    /**
     * Creates a sample of <code>count</code> random numbers between
     * [{@link Integer#MIN_VALUE}..{@link Integer#MAX_VALUE}].
     * @param count
     * @return a sample between [{@link Integer#MIN_VALUE}..{@link Integer#MAX_VALUE}].
     * @see #random(Random, int, int, int)
     */
    public static ForEach<Integer> randomInteger(
            final Random random,
            final int count) {
        return new RandomIntegerForEach(random, count);
    }

    /**
     * <div class="en">
     * Replaces every subsequence of the input sequence that matches the pattern
     * with the result given by a {@link UnaryOperator}.<br>
     * 
     * </div> <div class='fr'>
     * Substitue toutes les occurrences de la séquence d'entrée qui contient la
     * forme donnée par le résultat de l'opérateur unaire. <b>Note:</b> Si
     * l'opérateur unaire renvoie <code>null</code>, l'appel de remplacement
     * est ignoré. </div>
     * @param data
     *            A character sequence
     * @param search
     *            Search pattern
     * @param operator
     *            An operator that replaces the search pattern.
     * @return the string result of the replacement(s).
     */
    public static String replaceAll(
            final CharSequence data,
            final Pattern search,
            final UnaryOperator<? super String, ? extends String> operator) {
        final StringBuffer sb = new StringBuffer();

        final Matcher matcher = search.matcher(data);
        // The operator receives the last capturing group, or the whole match when the pattern has
        // no groups. A group that did not take part in the match is passed as null.
        for (final int groups = matcher.groupCount(); matcher.find();) {
            final String replacement = operator.unFct(matcher.group(groups));
            // Skipping appendReplacement leaves the matched text in place, because the next
            // appendReplacement or appendTail copies everything from the last append position. The
            // replacement goes through Matcher's replacement syntax, so "$" and "\" in it are
            // treated specially.
            if (replacement != null) {
                matcher.appendReplacement(sb, replacement);
            }
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * <div class="en">
     * Replaces every subsequence of the input sequence that matches the pattern
     * with the result given by a {@link UnaryOperator}.<br>
     * 
     * </div> <div class='fr'>
     * Substitue toutes les occurrences de la séquence d'entrée qui contient la
     * forme donnée par le résultat de l'opérateur unaire. <b>Note:</b> Si
     * l'opérateur unaire renvoie <code>null</code>, l'appel de remplacement
     * est ignoré. </div>
     * @param data
     *            A character sequence
     * @param pattern
     *            Search pattern
     * @param operator
     *            An operator that replaces the search pattern.
     * @return the string result of the replacement(s).
     */
    public static String replaceAll(
            final CharSequence data,
            final String pattern,
            final UnaryOperator<? super String, ? extends String> operator) {
        return replaceAll(data, Pattern.compile(pattern), operator);
    }

    /**
     * <div class="en">
     * Inverts the elements of a list.
     * </div>
     * @param tokenizer
     *            A list
     * @return <code>tokenizer</code> (for chaining)
     */
    public static <T> List<T> reverse(final List<T> tokenizer) {
        assert tokenizer != null;
        final int length = tokenizer.size();
        return (length > 1) ? reverse(tokenizer, 0, length) : tokenizer;
    }

    /**
     * <div class="en">
     * Inverts the elements in a range.
     * 
     * </div> <div class='fr'>
     * Inverser les éléments situés dans l'intervalle [fromIndex, fromIndex + length[.
     * </div>
     * @param args
     *            A list
     * @param fromIndex
     *            inclusive left endpoint
     * @param length
     *            number of elements to invert
     * @return <code>args</code> (for chaining)
     */
    public static <T> List<T> reverse(
            final List<T> args,
            final int fromIndex,
            final int length) {
        assert args != null;
        if (length > 1) {
            assert (fromIndex >= 0) && (fromIndex < args.size());
            assert (length >= 0) && ((fromIndex + length) <= args.size());
            // last mirrors each index across the range, so last - j is the partner of j. For
            // fromIndex 2 and length 5, last is 8 and the loop swaps 3 with 5 and 2 with 6,
            // leaving 4 in place.
            final int last = 2 * fromIndex + length - 1;
            for (int j = (fromIndex + length / 2) - 1; j >= fromIndex; --j) {
                swap(args, j, last - j);
            }
        }
        return args;
    }

    /**
     * <div class="en">
     * Inverts the elements in a range.
     * 
     * </div> <div class='fr'>
     * Inverser les éléments situés dans l'intervalle [start, start + length[.
     * </div>
     * @param <T>
     *            value's type
     * @param src
     *            A sortable range (not null)
     * @param start
     *            inclusive left endpoint
     * @param length
     *            number of elements to invert
     * @return <code>src</code> (for chaining)
     */
    public static <T> Sortable<T> reverse(
            final Sortable<T> src,
            final int start,
            final int length) {

        assert src != null;

        if (length > 1) {
            // Same mirroring as the List overload: for start 0 and length 4, last is 3 and the
            // pairs are (1, 2) and (0, 3).
            final int last = 2 * start + length - 1;
            for (int j = (start + length / 2) - 1; j >= start; --j) {
                swap(src, j, last - j);
            }
        }
        return src;
    }

    /**
     * <div class="en">
     * Inverts the elements of an array.
     * </div>
     * @param <T>
     *            value's type
     * @param args
     *            An array (not null)
     * @return <code>args</code> (for chaining)
     */
    public static <T> T[] reverse(final T[] args) {
        assert args != null;
        return (args.length > 1) ? reverse(args, 0, args.length) : args;
    }

    /**
     * <div class="en">
     * Inverts the elements in a range.
     * 
     * </div> <div class='fr'>
     * Inverser les éléments situés dans l'intervalle [fromIndex, fromIndex + length[.
     * </div>
     * @param <T>
     *            value's type
     * @param args
     *            An array (not null)
     * @param fromIndex
     *            inclusive left endpoint
     * @param length
     *            number of elements to invert
     * @return <code>args</code> (for chaining)
     */
    public static <T> T[] reverse(
            final T[] args,
            final int fromIndex,
            final int length) {
        assert args != null;
        if (length > 1) {
            assert (fromIndex >= 0) && (fromIndex < args.length);
            assert (length >= 0) && ((fromIndex + length) <= args.length);
            final int last = 2 * fromIndex + length - 1;
            for (int j = (fromIndex + length / 2) - 1; j >= fromIndex; --j) {
                swap(args, j, last - j);
            }
        }
        return args;
    }

    /**
     * Returns a comparator that compares objects that implement
     * {@link Comparable} in reverse order.
     * @return a comparator.
     */
    public static <T extends Comparable<? super T>> Comparator<T> reverseComparator() {
        return REVERSE_COMPARABLE_COMPARATOR;
    }

    /**
     * Returns a reverse comparator on the same items.
     * @param comparator
     *            Comparator of type T.
     * @return a comparator.
     */
    public static <T> Comparator<T> reverseComparator(
            final Comparator<? super T> comparator) {
        return new ReverseComparator<T>(comparator);
    }

    /**
     * <code>set</code> the i<sup>th</sup> element of a list.
     * @param target
     *            A mutable data structure (not null)
     * @param i
     *            A valid position
     * @param replacement
     *            A replacement value
     * @return the target's previous item at that position.
     */
    public static <T> T set(final List<T> target, final int i, final T replacement) {
        assert target != null;
        assert (i >= 0) && (i < target.size());
        return target.set(i, replacement);
    }

    /**
     * Replaces <code>replacement</code> at the specified position in the
     * <code>target</code> array. What gets set for the <em>m<sup>th</sup></em>
     * element: <code>target[m] = replacement</code>.
     * @param target
     *            An array of items (NOT NULL)
     * @param m
     *            A valid index in that array.
     * @param replacement
     *            A replacement value.
     * @return the old value of <code>target[m]</code>.
     */
    public static <T> T set(final T[] target, final int m, final T replacement) {
        assert target != null;
        assert (m >= 0) && (m < target.length);
        final T value = target[m];
        target[m] = replacement;
        return value;
    }

    /**
     * Sort an array of values.
     * @param <T>
     *            item's type
     * @param range
     *            range being sorted
     * @param comparator
     *            comparator for type &lt;T&gt;
     * @return <code>range</code> (for chaining)
     */
    public static <T> T[] sort(
            final Comparator<? super T> comparator,
            final T... range) {
        assert range != null;
        Arrays.sort(range, comparator);
        return range;
    }

    /**
     * Sort an array of objects that implement {@link Comparable}.
     * @param <T>
     *            item's type
     * @param fromIndex
     *            inclusive left endpoint
     * @param length
     *            number of elements to sort.
     * @param range
     *            range being sorted
     * @return <code>range</code> (for chaining)
     */
    public static <T extends Comparable<? super T>> Sortable<? extends T> sort(
            final int fromIndex,
            final int length,
            final Sortable<? extends T> range) {
        assert range != null;
        // quickSort takes an inclusive end, hence the - 1. A length of 0 or 1 gives a non-positive
        // span and leaves the range untouched. Equal elements may change order.
        quickSort(fromIndex, fromIndex + length - 1, range, comparator());
        return range;
    }

    /**
     * Sort an array of values.
     * @param <T>
     *            item's type
     * @param fromIndex
     *            inclusive left endpoint
     * @param length
     *            number of elements to sort.
     * @param range
     *            range being sorted
     * @param comparator
     *            comparator for type &lt;T&gt;
     * @return <code>range</code> (for chaining)
     */
    public static <T> Sortable<? extends T> sort(
            final int fromIndex,
            final int length,
            final Sortable<? extends T> range,
            final Comparator<? super T> comparator) {
        assert range != null;
        assert comparator != null;
        // Same inclusive end as the Comparable version; use stableSort when equal elements must
        // keep their order.
        quickSort(fromIndex, fromIndex + length - 1, range, comparator);
        return range;
    }

    /**
     * Sort a list of objects that implement {@link Comparable}.
     * @param <T>
     *            item's type
     * @param range
     *            A list to sort
     * @return <code>range</code> (for chaining)
     */
    public static <T extends Comparable<? super T>> List<T> sort(
            final List<T> range) {
        assert range != null;
        Collections.sort(range);
        return range;
    }

    /**
     * Sort a list of values.
     * @param <T>
     *            item's type
     * @param range
     *            A list to sort
     * @param comparator
     *            A comparator for type &lt;T&gt;
     * @return <code>range</code> (for chaining)
     */
    public static <T> List<T> sort(
            final List<T> range,
            final Comparator<? super T> comparator) {
        assert range != null;
        assert comparator != null;
        Collections.sort(range, comparator);
        return range;
    }

    /**
     * Sort an array of objects that implement {@link Comparable}.
     * @param <T>
     *            item's type
     * @param tokens
     *            A buffer of items
     * @return <code>tokens</code> (for chaining)
     */
    public static <T extends Comparable<? super T>> T[] sort(final T... tokens) {
        assert tokens != null;
        // COMPARABLE_COMPARATOR places nulls first, so null elements are accepted here, unlike
        // with natural-order Arrays.sort.
        Arrays.sort(tokens, COMPARABLE_COMPARATOR);
        return tokens;
    }

    /**
     * Sort an array of values.
     * @param <T>
     *            item's type
     * @param array
     *            An array of values
     * @param comparator
     *            A comparator for type &lt;T&gt;
     * @return <code>array</code> (for chaining)
     */
    @Deprecated
    public static <T> T[] sort(
            final T[] array,
            final Comparator<? super T> comparator) {
        assert array != null;
        Arrays.sort(array, comparator);
        return array;
    }

    /**
     * Sort an array of values.
     * @param <T>
     *            item's type
     * @param fromIndex
     *            inclusive left endpoint
     * @param length
     *            number of elements to sort.
     * @param args
     *            An array of values
     * @param comparator
     *            A comparator for type &lt;T&gt;
     * @return <code>args</code> (for chaining)
     */
    public static <T> T[] sort(
            final T[] args,
            final int fromIndex,
            final int length,
            final Comparator<? super T> comparator) {
        assert args != null;
        Arrays.sort(args, fromIndex, fromIndex + length, comparator);
        return args;
    }

    private static <T> void sort2(
            final int start,
            final Sortable<? extends T> src,
            final Comparator<? super T> comparator) {
        final int middle = start + 1;
        // Swaps only on a strictly positive comparison, so equal elements stay where they are.
        if (comparator.compare(src.get(start), src.get(middle)) > 0) {
            src.swap(start, middle);
        }
    }

    /**
     * Orders three consecutive slots with at most three comparisons and two swaps. Every swap
     * exchanges elements the comparator ranks strictly out of order, so equal elements keep their
     * relative order, which stableSort relies on.
     */
    private static <T> void sort3(
            final int start,
            final Sortable<? extends T> src,
            final Comparator<? super T> comparator) {
        final int middle = start + 1;
        final int end = start + 2;

        final T s = src.get(start);
        final T m = src.get(middle);
        final T e = src.get(end);

        if (comparator.compare(s, e) > 0) {
            if (comparator.compare(s, m) > 0) {
                if (comparator.compare(m, e) > 0) {
                    src.swap(start, end);
                } else {
                    src.swap(start, middle);
                    src.swap(middle, end);
                }
            } else {
                src.swap(start, end);
                src.swap(middle, end);
            }
        } else {
            if (comparator.compare(s, m) > 0) {
                src.swap(start, middle);
            } else {
                if (comparator.compare(m, e) > 0) {
                    src.swap(middle, end);
                }
            }
        }
    }

    /**
     * Sort a range of objects that implement {@link Comparable}.
     * @param <T>
     *            item's type
     * @param start
     *            first index.
     * @param length
     *            number of elements to sort.
     * @param src
     *            A sortable range
     */
    public static <T extends Comparable<? super T>> void stableSort(
            final int start,
            final int length,
            final Sortable<? extends T> src) {
        assert src != null;
        stableSort(start, length, src, comparator());
    }

    /**
     * Sort a range of values.
     * @param <T>
     *            item's type
     * @param start
     *            first index.
     * @param length
     *            number of elements to sort.
     * @param src
     *            A sortable range to be permuted
     * @param comparator
     *            A comparator for type <code>T</code>
     */
    public static <T> void stableSort(
            final int start,
            final int length,
            final Sortable<? extends T> src,
            final Comparator<? super T> comparator) {
        assert src != null;
        assert comparator != null;
        // Ranges of two and three elements go to the small sorts, which also keep equal elements
        // in order; longer ranges sort an index array instead of the elements.
        if (length > 1) {
            if (length == 2) {
                sort2(start, src, comparator);
            } else {
                if (length == 3) {
                    sort3(start, src, comparator);
                } else {
                    final Integer[] keys = new Integer[length];
                    for (int k = length - 1; k >= 0; --k) {
                        keys[k] = start + k;
                    }

                    // Arrays.sort on an object array is stable, so indexes of equal elements keep
                    // their ascending order. Afterwards keys[k] names the original slot of the
                    // element that belongs at start + k.
                    Arrays.sort(keys, new SortableComparator<T>(src, comparator));

                    // Applies the permutation from the top slot down using swaps only, because
                    // Sortable offers no set. Each swap moves the wanted element into destination
                    // and the displaced one into index, so the unsettled key that still points at
                    // destination is redirected to index. Slots above k are final and are never
                    // touched again. For [c, a, d, b] the sorted keys are [1, 3, 0, 2]; slot 3
                    // takes the element from slot 2, and keys[1], which pointed at 3, becomes 2.
                    // The backward search makes the worst case quadratic in length.
                    for (int k = length - 1; k >= 0; --k) {
                        final int destination = k + start;
                        final Integer index = keys[k];
                        if (index.intValue() != destination) {
                            swap(src, index, destination);
                            for (int i = k - 1; i >= 0; --i) {
                                if (keys[i].intValue() == destination) {
                                    keys[i] = index;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats null as success, so every loop that starts with result == null runs its first step,
     * and a walk stops only after an operator returns FALSE. A null result therefore means no
     * element was visited.
     */
    private static final boolean status(final Boolean result) {
        return (result == null) || result.booleanValue();
    }

    /**
     * Returns a comparator that compares Strings using a natural order which
     * neglects locales.
     * @return a comparator.
     */
    public static Comparator<String> stringComparator() {
        return FAST_STRING_COMPARATOR;
    }

    /**
     * swaps two elements in a list.
     * @param list
     *            mutable data structure
     * @param a
     *            A valid position
     * @param b
     *            A valid position.
     */
    public static <T> void swap(final List<T> list, final int a, final int b) {
        assert list != null;
        assert (a >= 0) && (a < list.size());
        assert (b >= 0) && (b < list.size());
        if (a != b) {
            // List.set returns the displaced value, so one line exchanges the two slots. a == b is
            // skipped.
            list.set(b, list.set(a, list.get(b)));
        }
    }

    /**
     * swaps two elements in a list.
     * @param list
     *            mutable data structure
     * @param a
     *            A valid position
     * @param b
     *            A valid position.
     */
    public static <T> void swap(final Sortable<T> list, final int a, final int b) {
        assert list != null;
        if (a != b) {
            list.swap(a, b);
        }
    }

    /**
     * Swaps an array of values.
     * @param <T>
     *            item's type
     * @param args
     *            An array of values
     * @param i
     *            A valid index in that array.
     * @param j
     *            A valid index in that array. The effect of this call will be
     *            <code>(i == j) ? Void : Interchange(i, j) (value[i], value[j])</code>
     *            .
     */
    public static <T> void swap(final T[] args, final int i, final int j) {
        assert args != null;
        assert (i >= 0) && (i < args.length);
        assert (j >= 0) && (j < args.length);
        if (i != j) {
            final T t = args[i];
            args[i] = args[j];
            args[j] = t;
        }
    }

    /**
     * Returns a new array containing the elements of the specified collection.
     * @param range
     *            A collection of values
     * @return a non-null array.
     */
    public static Object[] toObjectArray(final Collection<?> range) {
        return range.toArray();
    }

    /**
     * Returns a new array containing the elements of the specified collection.
     * @param range
     *            A collection of values
     * @return a non-null array.
     */
    public static String[] toStringArray(final Collection<?> range) {
        // toArray fills this shared zero-length array only when the collection is empty, and
        // otherwise allocates a new String[] of the right size. Elements that are not Strings
        // raise ArrayStoreException.
        return range.toArray(stringArray);
    }

    /**
     * Applies a flyweight operation to all items in a range.
     * @param out
     *            An outbound collection of data (not null).
     * @param range
     *            A range of items (not null).
     * @param operand
     *            A unary operator
     * @param param
     *            A parameter (not null).
     * @return the outbound collection (&lt;R&lt;
     * @throws StlException
     *             if fails
     */
    @SuppressWarnings("unchecked")
    public static Collection transform(
            final Collection out,
            final Collection range,
            final UnaryOperatorFlyweight operand,
            final Object param) throws StlException {
        assert range != null;
        assert operand != null;
        assert out != null;
        if ((range instanceof RandomAccess) && (range instanceof List<?>)) {
            final List items = (List) range;
            for (int k = 0, sz = items.size(); k < sz; ++k) {
                // Unlike the typed overloads, null results are added to out here.
                out.add(operand.unFct(items.get(k), param));
            }
        } else {
            final Iterator it = range.iterator();
            while (it.hasNext()) {
                out.add(operand.unFct(it.next(), param));
            }
        }
        return out;
    }

    /**
     * Applies an operation to all items in a range.
     * @param <T>
     *            Source type
     * @param <K>
     *            Target type
     * @param range
     *            A range of items (not null).
     * @param out
     *            An outbound collection of data (not null).
     * @param operand
     *            A unary operator
     * @return the outbound collection (&lt;R&lt;
     * @throws StlException
     *             If fails
     */
    public static <T, K, C extends Collection<? super K>> C transform(
            final Collection<? extends T> range,
            final C out,
            final UnaryOperator<? super T, ? extends K> operand)
            throws StlException {
        assert out != null;
        assert range != null;
        assert operand != null;
        if (range.isEmpty()) {
            return out;
        }
        if (range instanceof List<?>) {
            return transform((List<? extends T>) range, out, operand);
        }
        return transform(range.iterator(), out, operand);
    }

    /**
     * Applies an operation to all items in a range.
     * @param <T>
     *            Source type
     * @param <K>
     *            Target type
     * @param range
     *            A range of items (not null).
     * @param out
     *            An outbound collection of data (not null).
     * @param operand
     *            Operation to apply to each value in the source range
     * @return the outbound collection (&lt;R&lt;
     */
    public static <T, K, C extends Collection<? super K>> C transform(
            final Enumeration<? extends T> range,
            final C out,
            final UnaryOperator<? super T, ? extends K> operand)
            throws StlException {
        assert range != null;
        assert out != null;
        assert operand != null;
        while (range.hasMoreElements()) {
            // Null results are dropped, matching the other typed transform overloads.
            final K result = operand.unFct(range.nextElement());
            if (result != null) {
                out.add(result);
            }
        }
        return out;
    }

    /**
     * Returns an iterable instance that transforms another object of type
     * <code>K</code> to <code>V</code> (through an operator). It keeps track
     * of items as they are produced.
     * @param <K>
     *            Source iterable type
     * @param <V>
     *            Target iterable type
     * @param range
     *            Range of items to transform
     * @param operator
     *            A transformer.
     * @return a converted iterable
     */
    public static <K, V> ForEach<V> transform(
            final ForEach<? extends K> range,
            final UnaryOperator<? super K, ? extends V> operator) {
        return new ForEachImpl<K, V>(range, operator);
    }

    /**
     * Returns an iterable instance that transforms an object of type
     * <code>K</code> to <code>V</code>. It keeps track of items as they are
     * produced.
     * @param <K>
     *            Source iterable type
     * @param <V>
     *            Target iterable type
     * @param <P>
     *            Type of value to apply in function.
     * @param range
     *            Range of items to transform
     * @param operator
     *            A transformer.
     * @return a converted iterable
     */
    public static <K, V, P> ForEach<V> transform(
            final ForEach<? extends K> range,
            final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> operator,
            final P parameter) {
        return new ForEachFlyweightImpl<K, V, P>(range, operator, parameter);
    }

    /**
     * Applies an operation to all items in a range.
     * @param <T>
     *            Source type
     * @param <K>
     *            Target type
     * @param range
     *            A range of items (not null).
     * @param out
     *            An outbound collection of data (not null).
     * @param operand
     *            A callback to apply to every item in the range
     * @return the outbound collection (&lt;R&lt;
     * @throws StlException
     *             if failure
     */
    public static <T, K, C extends Collection<? super K>> C transform(
            final Iterable<? extends T> range,
            final C out,
            final UnaryOperator<? super T, ? extends K> operand)
            throws StlException {
        assert range != null;
        assert out != null;
        assert operand != null;
        if (range instanceof Collection<?>) {
            return transform((Collection<? extends T>) range, out, operand);
        }
        return transform(range.iterator(), out, operand);
    }

    /**
     * Applies an operation to all items in a range.
     * @param <T>
     *            Source type
     * @param <K>
     *            Target type
     * @param range
     *            A range of items (not null).
     * @param out
     *            An outbound collection of data (not null).
     * @param operand
     *            A callback to apply to every item.
     * @return the outbound collection (&lt;R&lt;
     * @throws StlException
     *             if failure
     */
    public static <T, K, C extends Collection<? super K>> C transform(
            final Iterator<? extends T> range,
            final C out,
            final UnaryOperator<? super T, ? extends K> operand)
            throws StlException {
        assert range != null;
        assert out != null;
        assert operand != null;
        while (range.hasNext()) {
            final K result = operand.unFct(range.next());
            // Null results are dropped, so out can end up with fewer items than range.
            if (result != null) {
                out.add(result);
            }
        }
        return out;
    }

    /**
     * Applies an operation to all items in a range.
     * @param <T>
     *            Source type
     * @param <K>
     *            Target type
     * @param range
     *            A range of items (not null).
     * @param out
     *            An outbound collection of data (not null).
     * @param operand
     *            A callback to apply to every value in the list.
     * @return the outbound collection (&lt;R&lt;
     * @throws StlException
     *             if failure
     */
    public static <T, K, C extends Collection<? super K>> C transform(
            final List<? extends T> range,
            final C out,
            final UnaryOperator<? super T, ? extends K> operand)
            throws StlException {
        assert out != null;
        assert range != null;
        assert operand != null;
        if (range.isEmpty()) {
            return out;
        }
        if (range instanceof RandomAccess) {
            for (int k = 0, sz = range.size(); k < sz; ++k) {
                // Null results are dropped here too, as in the iterator overload.
                final K result = operand.unFct(range.get(k));
                if (result != null) {
                    out.add(result);
                }
            }
            return out;
        }
        return transform(range.iterator(), out, operand);
    }

    /**
     * Applies an operation to all items in a range.
     * @param <T>
     *            Source type
     * @param <K>
     *            Target type
     * @param range
     *            A range of items (not null).
     * @param out
     *            An outbound collection of data (not null).
     * @param operand
     *            A callback to apply to every value in the array.
     * @return the outbound collection (&lt;R&lt;
     * @throws StlException
     *             if failure
     */
    public static <T, K, C extends Collection<? super K>> C transform(
            final T[] range,
            final C out,
            final UnaryOperator<? super T, ? extends K> operand)
            throws StlException {
        assert range != null;
        assert out != null;
        if (range.length > 0) {
            for (final T element : range) {
                final K result = operand.unFct(element);
                if (result != null) {
                    out.add(result);
                }
            }
        }
        return out;
    }

    private static final int unboxBinarySearch(final int result) {
        // Maps a search result to a plain index. A hit stays as is, and a miss -(insertion point)
        // - 1 becomes the insertion point, so -3 gives 2. Callers of find cannot tell a hit from a
        // miss.
        return (result >= 0) ? result : -1 - result;
    }

    /**
     * Returns the index of first item <code>></code> key.
     * @param key
     *            A search key.
     * @param sortedList
     *            A sorted list.
     * @return <code>0<=length()</code>. <code>length()</code>means key has to be
     *         inserted at end of list.
     */
    public static int upper_bound(final int key, final int[] sortedList) {
        return upper_bound(key, sortedList, 0, sortedList.length);
    }

    /**
     * Returns the index of first item <code>></code> key.
     * @param key
     *            A search key.
     * @param sortedList
     *            A sorted list.
     * @param start
     *            inclusive left endpoint
     * @param length
     *            # of integers to search in
     * @return <code>[start..start + length]</code>. <code>start + length</code>
     *         means key has to be inserted at end of the range.
     */
    public static int upper_bound(
            final int key,
            final int[] sortedList,
            final int start,
            final int length) {
        assert sortedList != null;

        int first = start;
        int count = length;

        while (count > 0) {
            final int step = count >> 1;
            final int middle = first + step;
            // Elements equal to the key are stepped over, so the result lands just after the last
            // equal element: 3 for key 3 in [1, 3, 3, 5].
            if (key < sortedList[middle]) {
                count = step;
            } else {
                first = middle + 1;
                count -= step + 1;
            }
        }
        return first;
    }

    /**
     * Returns the index of the first object which is <code>></code> value.
     * @param <T>
     * @param value
     *            A search key.
     * @param array
     *            A sorted list.
     * @return <code>0..length</code>. <code>length</code> means key has to be
     *         inserted at end of list.
     */
    public static <T extends Comparable<? super T>> int upper_bound(
            final T value,
            final List<? extends T> array) {
        assert array != null;
        return upper_bound(value, array, 0, array.size(), COMPARABLE_COMPARATOR);
    }

    /**
     * Returns the index of first item <code>></code> key. Returns <code>0..length</code>.
     * @param <T>
     * @param value
     *            A search key.
     * @param array
     *            A sorted list.
     * @param comparator
     *            A comparator.
     * @return <code>0..length</code>, where <code>length</code> means value
     *         has to be inserted at end of list. Any other value is a correct
     *         insertion index.
     */
    public static <T> int upper_bound(
            final T value,
            final List<? extends T> array,
            final Comparator<? super T> comparator) {
        assert array != null;
        return upper_bound(value, array, 0, array.size(), comparator);
    }

    /**
     * Returns the index of first item <code>></code> key.
     * @param <T>
     * @param value
     *            A search key.
     * @param array
     *            A sorted list.
     * @param start
     *            inclusive left endpoint
     * @param length
     *            # of elements
     * @return <code>start..start + length</code>, where
     *         <code>start + length</code> means value has to be inserted at
     *         end of the range. Any other value is a correct insertion index.
     */
    public static <T extends Comparable<? super T>> int upper_bound(
            final T value,
            final List<? extends T> array,
            final int start,
            final int length) {
        return upper_bound(value, array, start, length, COMPARABLE_COMPARATOR);
    }

    /**
     * Returns the index of first item <code>></code> key.
     * @param <T>
     * @param value
     *            A search key.
     * @param array
     *            A sorted list.
     * @param start
     *            inclusive left endpoint
     * @param length
     *            # of elements
     * @param comparator
     *            A comparator.
     * @return <code>start..start + length</code>. <code>start + length</code>
     *         means key has to be inserted at end of the range.
     */
    public static <T> int upper_bound(
            final T value,
            final List<? extends T> array,
            final int start,
            final int length,
            final Comparator<? super T> comparator) {
        assert array != null;
        assert comparator != null;

        int first = start;
        int count = length;

        while (count > 0) {
            final int step = count >> 1;
            final int middle = first + step;
            // Same as the int[] version: an element equal to the value moves first past it.
            if (comparator.compare(value, array.get(middle)) < 0) {
                count = step;
            } else {
                first = middle + 1;
                count -= step + 1;
            }
        }
        return first;
    }

    /**
     * Returns {@link Comparator} that can be used to sort a map by entry
     * values. The values are assumed to be <code>Comparable</code>
     */
    public static <T extends Comparable<? super T>> Comparator<? super Entry<?, ? extends T>> valueComparator() {
        return COMPARE_BY_VALUE_COMPARATOR;
    }

    /**
     * Returns a Comparator that can be used to sort a map by entry values.
     * @param comparator
     *            A value comparator.
     */
    public static <T> Comparator<? super Entry<?, ? extends T>> valueComparator(
            final Comparator<? super T> comparator) {
        assert comparator != null;
        return new CompareByValueComparatorOnComparator<T>(comparator);
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A Boolean value.
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the Boolean value is
     *         <code>null</code>, the Boolean's primitive type value
     *         otherwise.
     */
    public static boolean valueOf(final Boolean value, final boolean defaultValue) {
        return (value != null) ? value.booleanValue() : defaultValue;
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A Byte value.
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the Byte value is <code>null</code>,
     *         the byte's primitive type value otherwise.
     */
    public static byte valueOf(final Byte value, final byte defaultValue) {
        return (value != null) ? value.byteValue() : defaultValue;
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A Double value.
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the Double value is
     *         <code>null</code>, the double's primitive type value
     *         otherwise.
     */
    public static double valueOf(final Double value, final double defaultValue) {
        return (value != null) ? value.doubleValue() : defaultValue;
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A Float value.
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the Float value is
     *         <code>null</code>, the float's primitive type value
     *         otherwise.
     */
    public static float valueOf(final Float value, final float defaultValue) {
        return (value != null) ? value.floatValue() : defaultValue;
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A Integer value.
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the Integer value is
     *         <code>null</code>, the int's primitive type value
     *         otherwise.
     */
    public static int valueOf(final Integer value, final int defaultValue) {
        return (value != null) ? value.intValue() : defaultValue;
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A Long value.
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the Long value is
     *         <code>null</code>, the long's primitive type value
     *         otherwise.
     */
    public static long valueOf(final Long value, final long defaultValue) {
        return (value != null) ? value.longValue() : defaultValue;
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A Short value.
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the Short value is
     *         <code>null</code>, the short's primitive type value
     *         otherwise.
     */
    public static short valueOf(final Short value, final short defaultValue) {
        return (value != null) ? value.shortValue() : defaultValue;
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A String value
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the String value is
     *         <code>null</code>, <code>value</code> otherwise.
     */
    public static String valueOf(final String value, final String defaultValue) {
        return (value != null) ? value : defaultValue;
    }

    /**
     * Returns a non-null value.
     * @param value
     *            A value
     * @param defaultValue
     *            A default value.
     * @return <code>defaultValue</code> if the value is
     *         <code>null</code>, <code>value</code> otherwise.
     */
    public static <T> T valueOf(final T value, final T defaultValue) {
        return (value != null) ? value : defaultValue;
    }

    /**
     * Wraps a double value between 2 limits.
     * @param value
     *            A value.
     * @param min
     *            A minimum bounds
     * @param max
     *            A maximum bounds
     * @return <code>value % (max - min) + min</code>
     */
    public static final double wrap(
            final double value,
            final double min,
            final double max) {
        assert min <= max;
        final double range = max - min;
        // Java's % keeps the sign of the dividend, so adding range and taking % again maps
        // negative offsets into [min, max). wrap(-1, 0, 10) gives (-1 % 10 + 10) % 10 = 9, and max
        // itself wraps to min. A zero-width range returns min.
        return (range != 0) ? ((value - min) % range + range) % range + min
                : min;
    }

    /**
     * Wraps a float value between 2 limits.
     * @param value
     *            A value.
     * @param min
     *            A minimum bounds
     * @param max
     *            A maximum bounds
     * @return <code>value % (max - min) + min</code>
     */
    public static final float wrap(
            final float value,
            final float min,
            final float max) {
        assert min <= max;
        final float range = max - min;
        return (range != 0) ? ((value - min) % range + range) % range + min
                : min;
    }

    /**
     * Wraps an integer value between 2 limits.
     * @param value
     *            A value.
     * @param min
     *            A minimum bounds
     * @param max
     *            A maximum bounds
     * @return <code>value % (max - min) + min</code>
     */
    public static final int wrap(final int value, final int min, final int max) {
        assert min <= max;
        final int range = max - min;
        // Same formula as the double version: wrap(13, 0, 10) gives 3 and wrap(-11, 0, 10) gives
        // 9.
        return (range != 0) ? ((value - min) % range + range) % range + min
                : min;
    }

    /**
     * Wraps a long value between 2 limits.
     * @param value
     *            A value
     * @param min
     *            A minimum bounds
     * @param max
     *            A maximum bounds
     * @return <code>value % (max - min) + min</code>
     */
    public static final long wrap(
            final long value,
            final long min,
            final long max) {
        assert min <= max;
        final long range = max - min;
        return (range != 0) ? ((value - min) % range + range) % range + min
                : min;
    }

    /**
     * Wraps a short value between 2 limits.
     * @param value
     *            A value
     * @param min
     *            A minimum bounds
     * @param max
     *            A maximum bounds
     * @return <code>value % (max - min) + min</code>
     */
    public static final short wrap(
            final short value,
            final short min,
            final short max) {
        assert min <= max;
        final int range = max - min;
        // The arithmetic runs in int and is narrowed back to short only at the end.
        return (short) ((range != 0) ? ((value - min) % range + range) % range
                + min : min)
                ;
    }

    /**
     * Objects that implement this interface can be permuted, swapping the
     * arguments.
     * 
     */
    public interface Sortable<T> {

        /**
         * Returns the <em>m<sup>th</sup></em> item.
         * @param m
         *            A valid index.
         * @return <em>m<sup>th</sup></em> item.
         */
        public T get(int m);

        /**
         * Swaps the <code>i<sup>th</sup></code> and the
         * <code>j<sup>th</sup></code> element.
         * @param i
         * @param j
         */
        public void swap(int i, int j);
    }

    /**
     * Implementations walk their elements and stop at the first FALSE from the operand. The result
     * is the last operand result, or null when no element was visited.
     */
    public static interface ForEach<T> {

        /**
         * Iterates through a sequence containing items encapsulated in a
         * <code>T</code>.
         * @param operand
         *            A unary predicate
         * @return <code>true</code> if all items pass the test, <code>false</code>
         *         if any item does not verify the predicate, <code>null</code>
         *         iff there is no item.
         * @throws StlException
         *             if fails
         */
        public Boolean forEach(
                UnaryOperator<? super T, ? extends Boolean> operand)
                throws StlException;

        /**
         * Iterates through a sequence containing items encapsulated in a
         * <code>T</code>.
         * @param <P>
         *            parameter's type
         * @param operand
         *            A unary predicate
         * @param parameter
         *            A parameter
         * @return <code>true</code> if all items pass the test, <code>false</code>
         *         if any item does not verify the predicate, the operator's
         *         value if it was null for some element. A <code>(Boolean)
         *         null</code> status is returned iff there is no item in the
         *         range.
         * @throws StlException
         *             if fails
         */
        public <P> Boolean forEach(
                UnaryOperatorFlyweight<? super T, ? extends Boolean, ? super P> operand,
                P parameter) throws StlException;
    }
}
