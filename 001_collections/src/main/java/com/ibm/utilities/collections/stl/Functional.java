package com.ibm.utilities.collections.stl;

import com.ibm.icu.text.Collator;
import com.ibm.utilities.collections.Collections;
import com.ibm.utilities.collections.Unmodifiable;
import com.ibm.utilities.collections.cache.ModifiableKeyPairImpl;
import com.ibm.utilities.collections.collections.AbstractMapEntry;
import com.ibm.utilities.collections.maps.Maps;
import com.ibm.utilities.collections.maps.UnmodifiableMap;
import com.ibm.utilities.collections.reference.ByteReference;
import com.ibm.utilities.collections.reference.ByteReferenceImpl;
import com.ibm.utilities.collections.reference.DoubleReference;
import com.ibm.utilities.collections.reference.DoubleReferenceImpl;
import com.ibm.utilities.collections.reference.FloatReference;
import com.ibm.utilities.collections.reference.FloatReferenceImpl;
import com.ibm.utilities.collections.reference.IntReference;
import com.ibm.utilities.collections.reference.IntReferenceImpl;
import com.ibm.utilities.collections.reference.LongReference;
import com.ibm.utilities.collections.reference.LongReferenceImpl;
import com.ibm.utilities.collections.reference.Reference;
import com.ibm.utilities.collections.reference.ReferenceImpl;
import com.ibm.utilities.collections.reference.ShortReference;
import com.ibm.utilities.collections.reference.ShortReferenceImpl;
import com.ibm.utilities.collections.sets.Sets;
import com.ibm.utilities.collections.sets.UnmodifiableSet;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.Queue;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static factories for small function objects. Several of the returned objects keep mutable
 * per-instance state, such as a reused entry, a first-item flag or a shared argument array; each
 * such object is marked where it is defined.
 */
public class Functional {
    public static interface BinaryOperator<K1, K2, V> {
        V binFct(K1 first, K2 second) throws StlException;
    }

    /**
     * The two argument types may differ; for example, map comparisons check a value against
     * another map's value.
     */
    public static interface BinaryCompare<K, V> {
        boolean binCmp(K first, V second);
    }

    /**
     * Boolean operator.
     *
     * @param <K>
     * @param <V>
     */
    private static abstract class AbstractBinaryCompare<K, V> implements BinaryCompare<K, V> {
        private final UnaryCompare<? super K> compare1;
        private final UnaryCompare<? super V> compare2;

        private AbstractBinaryCompare(UnaryCompare<? super K> cmp1, UnaryCompare<? super V> cmp2) {
            assert cmp1 != null;
            assert cmp2 != null;

            compare1 = cmp1;
            compare2 = cmp2;
        }

        /**
         * @param first  comparison result for the first type of the pair.
         * @param second comparison result for the second type of the pair.
         * @return true if the condition is validated, false otherwise.
         */
        protected abstract boolean operation(boolean first, boolean second);

        @Override
        public boolean binCmp(K first, V second) {
            // Both predicates always run, even when the first already decides the result, because
            // operation() only receives the two booleans.
            return operation(compare1.unCmp(first), compare2.unCmp(second));
        }
    }

    /**
     * Random number generator.
     *
     * @param <T>
     */
    private static abstract class AbstractRandomGenerator<T> implements Generator<T>, GeneratorFlyweight<T, Random> {
        private final int count;
        private final Random random = new Random();
        private int idx;

        private AbstractRandomGenerator(int count) {
            this.count = count;
        }

        /**
         * @param random random number generator, never null.
         * @return T random number.
         */
        protected abstract T create(Random random) throws StlException;

        @Override
        public T generate() throws StlException {
            return generate(random);
        }

        @Override
        public T generate(Random r) throws StlException {
            // After count values, the generator yields null, which marks the end. A count of zero
            // or less yields null from the first call. Both generate overloads share this counter,
            // so values drawn with a caller's Random count against the same limit.
            return idx++ < count
                    ? create(r)
                    : null;
        }
    }

    private static final class AndOperator<T> implements UnaryOperator<T, Boolean> {
        private final UnaryOperator<? super T, ? extends Boolean> left;
        private final UnaryOperator<? super T, ? extends Boolean> right;

        private AndOperator(UnaryOperator<? super T, ? extends Boolean> first, UnaryOperator<? super T, ? extends Boolean> second) {
            left = first;
            right = second;
        }

        @Override
        public String toString() {
            return "(" + left + ")&(" + right + ")";
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            final Boolean l = left.unFct(object);

            // A null from the left is returned as is and the right is not called. FALSE also
            // short-circuits. Only a TRUE left lets the right's result through, and that result
            // may be null.
            return l != null && l
                    ? (Boolean) right.unFct(object)
                    : l;
        }
    }

    private static final class AppendableOperator implements UnaryOperator<CharSequence, Boolean> {
        private final Appendable dst;

        private AppendableOperator(Appendable appendable) {
            dst = appendable;
        }

        @Override
        public Boolean unFct(CharSequence params) throws StlException {
            try {
                // The IOException is wrapped because unFct only throws StlException;
                // WriterOnOperator unwraps it again. Returning TRUE keeps a WriterOnOperator
                // writing.
                dst.append(params);
            } catch (IOException e) {
                throw new StlException(e);
            }

            return Boolean.TRUE;
        }
    }

    private static final class AppendableOperatorFlyweight implements UnaryOperatorFlyweight<CharSequence, Boolean, Appendable> {
        @Override
        public Boolean unFct(CharSequence params, Appendable appendable) throws StlException {
            // The target Appendable is supplied per call, so this single instance is shared by all
            // callers.
            try {
                appendable.append(params);
            } catch (IOException e) {
                throw new StlException(e);
            }

            return Boolean.TRUE;
        }
    }

    private static final class ArrayEqualsComparable<K, V> implements BinaryCompare<K[], V[]> {
        private final BinaryCompare<? super K, ? super V> delegate;

        private ArrayEqualsComparable(BinaryCompare<? super K, ? super V> operator) {
            delegate = operator;
        }

        @Override
        public boolean binCmp(K[] o1, V[] o2) {
            // The same reference is a match, including two nulls. One null or a length difference
            // is not. Two empty arrays match, and the first mismatching element stops the scan.
            if (o1 == o2) {
                return true;
            }

            if (o1 == null || o2 == null || o1.length != o2.length) {
                return false;
            }

            for (int i = 0,
                    len = o1.length; i < len; i++) {
                if (!delegate.binCmp(o1[i], o2[i])) {
                    return false;
                }
            }

            return true;
        }
    }

    private static final class ArrayFromOperatorsOperator<K, V> implements UnaryOperator<K, V[]> {
        private final int len;
        private final UnaryOperator<? super K, ? extends V>[] operators;

        private ArrayFromOperatorsOperator(UnaryOperator<? super K, ? extends V>[] operators) {
            super();
            this.operators = operators;
            // The operator array is stored as given and its length is read once.
            len = this.operators.length;
        }

        @Override
        public V[] unFct(K params) throws StlException {
            // Each slot holds the result of the operator at the same index, all computed from the
            // same argument.
            final Object[] result = (Object[]) Array.newInstance(Object.class, operators.length);

            for (int i = 0; i < len; i++) {
                result[i] = operators[i].unFct(params);
            }

            // The array's runtime type is always Object[], whatever V is. A caller that stores it
            // in a typed variable such as String[] gets a ClassCastException.
            return (V[]) result;
        }
    }

    /**
     * Convert map from string to map of keys of type T and values of type V.
     *
     * @param <K>
     * @param <V>
     */
    private static final class ArrayToMap<K, V> implements UnaryOperator<String[], UnmodifiableMap<? extends K, ? extends V>> {
        private final Comparator<? super K> comparator;
        private final UnaryOperator<? super String, ? extends K> keyDelegate;
        private final UnaryOperator<? super String, ? extends V> valueDelegate;

        private ArrayToMap(UnaryOperator<? super String, ? extends K> key2str, UnaryOperator<? super String, ? extends V> val2str,
                           Comparator<? super K> comparator) {
            assert key2str != null;
            assert val2str != null;
            assert comparator != null;

            keyDelegate = key2str;
            valueDelegate = val2str;
            this.comparator = comparator;
        }

        @Override
        public UnmodifiableMap<K, V> unFct(String[] data) throws StlException {
            // null and empty input both give an empty map; see paramToObjectMap.
            return paramToObjectMap(data, keyDelegate, valueDelegate, comparator);
        }
    }

    /**
     * Parses the string to retrieve the objects themselves.
     *
     * @param <T>
     */
    private static final class ArrayToSet<T> implements UnaryOperator<String[], UnmodifiableSet<? extends T>> {
        private final Comparator<? super T> comparator;
        private final UnaryOperator<? super String, ? extends T> delegate;

        private ArrayToSet(UnaryOperator<? super String, ? extends T> object2string, Comparator<? super T> comparator) {
            delegate = object2string;
            this.comparator = comparator;
        }

        @Override
        public UnmodifiableSet<? extends T> unFct(String[] params) throws StlException {
            // null and empty input both give an empty set; see paramToObjectSet.
            return paramToObjectSet(params, delegate, comparator);
        }
    }

    /**
     * Logical and on pair.
     *
     * @param <K>
     * @param <V>
     */
    private static final class BinaryAnd<K, V> extends AbstractBinaryCompare<K, V> {
        private BinaryAnd(UnaryCompare<? super K> cmp1, UnaryCompare<? super V> cmp2) {
            super(cmp1, cmp2);
        }

        @Override
        protected boolean operation(boolean first, boolean second) {
            return first && second;
        }
    }

    private static final class BinaryComparable<T extends Comparable<? super T>> implements BinaryCompare<T, T> {
        @Override
        public boolean binCmp(T first, T second) {
            // Identity is checked first, so two nulls are equal. A null first with a non-null
            // second gives false without calling compareTo.
            return first == second || first != null && first.compareTo(second) == 0;
        }
    }

    private static final class BinaryComparator<T> implements BinaryCompare<T, T> {
        private final Comparator<? super T> comparator;

        private BinaryComparator(Comparator<? super T> comparator) {
            assert comparator != null;

            this.comparator = comparator;
        }

        @Override
        public boolean binCmp(T first, T second) {
            return comparator.compare(first, second) == 0;
        }
    }

    /**
     * Binary greater operator.
     * The operator assumes the parameters are not null.
     *
     * @param <T>
     */
    private static final class BinaryGreater<T> implements BinaryCompare<T, T> {
        private final Comparator<? super T> delegate;

        private BinaryGreater(Comparator<? super T> operator) {
            delegate = operator;
        }

        @Override
        public boolean binCmp(T v1, T v2) {
            return delegate.compare(v1, v2) > 0;
        }
    }

    private static final class BinaryGreaterEqual<T> implements BinaryCompare<T, T> {
        private final Comparator<? super T> delegate;

        private BinaryGreaterEqual(Comparator<? super T> operator) {
            delegate = operator;
        }

        @Override
        public boolean binCmp(T v1, T v2) {
            return delegate.compare(v1, v2) >= 0;
        }
    }

    private static final class BinaryLess<T> implements BinaryCompare<T, T> {
        private final Comparator<? super T> delegate;

        private BinaryLess(Comparator<? super T> operator) {
            delegate = operator;
        }

        @Override
        public boolean binCmp(T v1, T v2) {
            return delegate.compare(v1, v2) < 0;
        }
    }

    private static final class BinaryLessEqual<T> implements BinaryCompare<T, T> {
        private final Comparator<? super T> delegate;

        private BinaryLessEqual(Comparator<? super T> operator) {
            delegate = operator;
        }

        @Override
        public boolean binCmp(T v1, T v2) {
            return delegate.compare(v1, v2) <= 0;
        }
    }

    private static final class BinaryNegate<K, V> implements BinaryCompare<K, V> {
        private final BinaryCompare<? super K, ? super V> delegate;

        private BinaryNegate(BinaryCompare<? super K, ? super V> operator) {
            assert operator != null;
            delegate = operator;
        }

        @Override
        public boolean binCmp(K v1, V v2) {
            return !delegate.binCmp(v1, v2);
        }
    }

    /**
     * Boolean operator.
     *
     * @param <K>
     * @param <V>
     */
    private static final class BinaryOr<K, V> extends AbstractBinaryCompare<K, V> {
        private BinaryOr(UnaryCompare<? super K> pred1, UnaryCompare<? super V> pred2) {
            super(pred1, pred2);
        }

        @Override
        protected boolean operation(boolean first, boolean second) {
            return first || second;
        }
    }

    /**
     * Boolean operator.
     *
     * @param <K>
     * @param <V>
     */
    private static final class BinaryXor<K, V> extends AbstractBinaryCompare<K, V> {
        private BinaryXor(UnaryCompare<? super K> pred1, UnaryCompare<? super V> pred2) {
            super(pred1, pred2);
        }

        @Override
        protected boolean operation(boolean first, boolean second) {
            return first ^ second;
        }
    }

    private static final class BooleanOperator<T> implements UnaryOperator<T, Boolean> {
        private final UnaryOperator<? super T, ?> delegate;
        private final Boolean result;

        private BooleanOperator(UnaryOperator<? super T, ?> operator, Boolean b) {
            delegate = operator;
            result = b;
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            // The delegate runs only for its side effect. Its result is discarded and the fixed
            // answer is returned, even when that answer is null.
            delegate.unFct(object);

            return result;
        }
    }

    /**
     * Compute the sum of the value.
     *
     */
    private static final class ByteReferenceSum implements UnaryOperatorFlyweight<ByteReference, Boolean, ByteReference> {
        @Override
        public Boolean unFct(ByteReference v1, ByteReference v2) throws StlException {
            // Adds v1's value into the accumulator v2 and leaves v1 unchanged. It returns null
            // rather than a verdict; the same holds for the other *ReferenceSum classes.
            v2.inc(v1.get());

            return null;
        }
    }

    /**
     * Cache operator.
     *
     * @param <K> type of the keys.
     * @param <V> type of the values.
     */
    private static final class CachedOperatorImpl<K, V> implements UnaryOperator<K, V> {
        private final Map<? super K, V> cache;
        private final UnaryOperator<? super K, ? extends V> delegate;

        private CachedOperatorImpl(UnaryOperator<? super K, ? extends V> operator, Map<? super K, V> cache) {
            delegate = operator;
            this.cache = cache;
        }

        @Override
        public V unFct(K params) throws StlException {
            // A null result is never stored, so keys whose result is null call the delegate again
            // every time. A value already in the map wins over the delegate, so entries put into a
            // caller-supplied map in advance are returned without calling it.
            V result = cache.get(params);

            if (result == null) {
                result = delegate.unFct(params);

                if (result != null) {
                    cache.put(params, result);
                }
            }

            return result;
        }

        @Override
        public String toString() {
            return "[CachedOperatorImpl -> " + delegate + "]";
        }
    }

    private static final class CombineOperator<K, V1, V2, W> implements UnaryOperator<K, W> {
        private final UnaryOperator<? super Map.Entry<? extends V1, ? extends V2>, ? extends W> dst;
        /**
         * One entry is reused for every call. The downstream operator receives the left and right
         * results as its key and value, and must not keep the entry after it returns, because the
         * next call overwrites both fields. For the same reason, one instance cannot serve
         * overlapping calls.
         */
        private final ResettablePair<V1, V2> entry = new ResettablePair<V1, V2>();
        private final UnaryOperator<? super K, ? extends V1> left;
        private final UnaryOperator<? super K, ? extends V2> right;

        private CombineOperator(UnaryOperator<? super Map.Entry<? extends V1, ? extends V2>, ? extends W> operator, UnaryOperator<? super K, ? extends V1> leftOperator,
                                UnaryOperator<? super K, ? extends V2> rightOperator) {
            assert leftOperator != null;
            assert rightOperator != null;
            assert operator != null;

            this.left = leftOperator;
            this.right = rightOperator;
            dst = operator;
        }

        @Override
        public W unFct(K params) throws StlException {
            // Left runs before right and both always run. The entry is only read after both fields
            // are set.
            entry.key = left.unFct(params);
            entry.value = right.unFct(params);

            return dst.unFct(entry);
        }
    }

    private static final class CombineOperatorFlyweight<K, V1, V2, W, P> implements UnaryOperatorFlyweight<K, W, P> {
        private final UnaryOperatorFlyweight<? super Map.Entry<? extends V1, ? extends V2>, ? extends W, ? super P> dst;
        private final ResettablePair<V1, V2> entry = new ResettablePair<V1, V2>();
        private final UnaryOperatorFlyweight<? super K, ? extends V1, ? super P> left;
        private final UnaryOperatorFlyweight<? super K, ? extends V2, ? super P> right;

        private CombineOperatorFlyweight(UnaryOperatorFlyweight<? super Map.Entry<? extends V1, ? extends V2>, ? extends W, ? super P> operator,
                                         UnaryOperatorFlyweight<? super K, ? extends V1, ? super P> leftOperator,
                                         UnaryOperatorFlyweight<? super K, ? extends V2, ? super P> rightOperator) {
            this.left = leftOperator;
            this.right = rightOperator;
            dst = operator;
        }

        @Override
        public W unFct(K params, P pool) throws StlException {
            entry.key = left.unFct(params, pool);
            entry.value = right.unFct(params, pool);

            return dst.unFct(entry, pool);
        }
    }

    /**
     * Comparator built from a binary compare.<br>
     * <b>Danger:</b> Comparator must be transitive: if this returns <code>false</code> for <code>x &lt; y</code> and <code>y &lt; z</code>,
     * then <code>x &lt; z</code> <b>must</b> return <code>false</code>.
     *
     * @param <T>
     */
    private static final class ComparatorOnBinaryCompare<T> implements Comparator<T> {
        private final BinaryCompare<? super T, ? super T> delegate;

        private ComparatorOnBinaryCompare(BinaryCompare<? super T, ? super T> operator) {
            delegate = operator;
        }

        @Override
        public int compare(final T o1, final T o2) {
            // Nulls sort first and never reach the delegate. The delegate is read as "strictly
            // before": true for (o1, o2) gives -1, true for (o2, o1) gives 1, and neither gives 0.
            // With less() over natural order, 3 vs 5 gives -1.
            if (o1 == o2) {
                return 0;
            }
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }

            // If the delegate answers true in both directions, as less_equal() does for equal
            // values, the first check wins and both argument orders return -1.
            if (delegate.binCmp(o1, o2)) {
                return -1;
            }
            if (delegate.binCmp(o2, o1)) {
                return 1;
            }

            return 0;
        }

        /**
         * Two such comparators are equal exactly when their delegates are, which keeps this
         * consistent with hashCode below.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (obj instanceof ComparatorOnBinaryCompare) {
                return delegate.equals(((ComparatorOnBinaryCompare) obj).delegate);
            }

            return false;
        }

        @Override
        public int hashCode() {
            return delegate.hashCode();
        }
    }

    private static final class CompareByKey<T extends Comparable<? super T>> implements Comparator<Map.Entry<? extends T, ?>> {
        @Override
        public int compare(Entry<? extends T, ?> o1, Entry<? extends T, ?> o2) {
            // Only keys are compared; values are ignored, so entries with equal keys tie.
            return Algorithm.compareTo(o1.getKey(), o2.getKey());
        }
    }

    private static final class CompareByValue<T extends Comparable<? super T>>implements Comparator<Map.Entry<?, ? extends T>> {
        @Override
        public int compare(Entry<?, ? extends T> o1, Entry<?, ? extends T> o2) {
            // Only values are compared; keys are ignored.
            return Algorithm.compareTo(o1.getValue(), o2.getValue());
        }
    }

    /**
     * Compare two map entries.
     *
     * @param <K> type of the keys.
     * @param <V> type of the values.
     */
    private static final class CompareEntry<K extends Comparable<? super K>, V extends Comparable<? super V>>
            implements Comparator<Map.Entry<? extends K, ? extends V>> {
        @Override
        public int compare(Map.Entry<? extends K, ? extends V> o1, Map.Entry<? extends K, ? extends V> o2) {
            return Algorithm.compareTo(o1, o2);
        }
    }

    private static final class ConcatOperator<K, V, W> implements UnaryOperator<K, W> {
        private final UnaryOperator<? super K, ? extends V> first;
        private final UnaryOperator<? super V, ? extends W> second;

        private ConcatOperator(UnaryOperator<? super K, ? extends V> first, UnaryOperator<? super V, ? extends W> second) {
            assert first != null;
            assert second != null;

            this.first = first;
            this.second = second;
        }

        @Override
        public W unFct(K object) throws StlException {
            // A null from the first stage is passed to the second unchanged.
            return second.unFct(first.unFct(object));
        }
    }

    private static final class ConcatOperatorFlyweight<K, V, W, P> implements UnaryOperatorFlyweight<K, W, P> {
        private final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> first;
        private final UnaryOperatorFlyweight<? super V, ? extends W, ? super P> second;

        private ConcatOperatorFlyweight(UnaryOperatorFlyweight<? super K, ? extends V, ? super P> first,
                                        UnaryOperatorFlyweight<? super V, ? extends W, ? super P> second) {
            assert first != null;
            assert second != null;

            this.first = first;
            this.second = second;
        }

        @Override
        public W unFct(K object, P pool) throws StlException {
            // Both stages receive the same extra argument.
            return second.unFct(first.unFct(object, pool), pool);
        }
    }

    private static final class ConcatOperatorFlyweight1<K, V, W, P> implements UnaryOperatorFlyweight<K, W, P> {
        private final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> first;
        private final UnaryOperator<? super V, ? extends W> second;

        private ConcatOperatorFlyweight1(UnaryOperatorFlyweight<? super K, ? extends V, ? super P> first,
                                         UnaryOperator<? super V, ? extends W> second) {
            assert first != null;
            assert second != null;

            this.first = first;
            this.second = second;
        }

        @Override
        public W unFct(K args, P pool) throws StlException {
            // Only the first stage receives the extra argument.
            return second.unFct(first.unFct(args, pool));
        }
    }

    private static final class ConcatOperatorFlyweight2<K, V, W, P> implements UnaryOperatorFlyweight<K, W, P> {
        private final UnaryOperator<? super K, ? extends V> first;
        private final UnaryOperatorFlyweight<? super V, ? extends W, ? super P> second;

        private ConcatOperatorFlyweight2(UnaryOperator<? super K, ? extends V> first,
                                         UnaryOperatorFlyweight<? super V, ? extends W, ? super P> second) {
            assert first != null;
            assert second != null;

            this.first = first;
            this.second = second;
        }

        @Override
        public W unFct(K args, P pool) throws StlException {
            // Only the second stage receives the extra argument.
            return second.unFct(first.unFct(args), pool);
        }
    }

    private static final class ConditionOperator<K, V> implements UnaryOperator<K, V> {
        private final UnaryOperator<? super K, ? extends Boolean> condition;
        private final V defaultValue;
        private final UnaryOperator<? super K, ? extends V> delegate;

        private ConditionOperator(UnaryOperator<? super K, ? extends Boolean> condition, UnaryOperator<? super K, ? extends V> delegate, V defaultValue) {
            this.condition = condition;
            this.delegate = delegate;
            this.defaultValue = defaultValue;
        }

        @Override
        public V unFct(K k) throws StlException {
            final Boolean b = condition.unFct(k);

            // Only TRUE runs the delegate. FALSE and null both give the default without calling
            // it.
            return b != null && b
                    ? delegate.unFct(k)
                    : defaultValue;
        }
    }

    private static final class ConditionOperatorFlyweight<K, V, P> implements UnaryOperatorFlyweight<K, V, P> {
        private final UnaryOperatorFlyweight<? super K, ? extends Boolean, ? super P> condition;
        private final V defaultValue;
        private final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> delegate;

        private ConditionOperatorFlyweight(UnaryOperatorFlyweight<? super K, ? extends Boolean, ? super P> condition,
                                           UnaryOperatorFlyweight<? super K, ? extends V, ? super P> delegate, V defaultValue) {
            this.condition = condition;
            this.delegate = delegate;
            this.defaultValue = defaultValue;
        }

        @Override
        public V unFct(K k, P pool) throws StlException {
            final Boolean b = condition.unFct(k, pool);

            // Only TRUE runs the delegate; FALSE and null give the default. The extra argument
            // reaches both the condition and the delegate.
            return b != null && b
                    ? delegate.unFct(k, pool)
                    : defaultValue;
        }
    }

    private static final class ConditionOperatorFlyweight1<K, V, P> implements UnaryOperatorFlyweight<K, V, P> {
        private final UnaryOperator<? super K, ? extends Boolean> condition;
        private final V defaultValue;
        private final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> delegate;

        private ConditionOperatorFlyweight1(UnaryOperator<? super K, ? extends Boolean> condition,
                                            UnaryOperatorFlyweight<? super K, ? extends V, ? super P> delegate, V defaultValue) {
            this.condition = condition;
            this.delegate = delegate;
            this.defaultValue = defaultValue;
        }

        @Override
        public V unFct(K k, P pool) throws StlException {
            final Boolean b = condition.unFct(k);

            // The condition does not receive the extra argument; only the delegate does.
            return b != null && b
                    ? delegate.unFct(k, pool)
                    : defaultValue;
        }
    }

    /**
     * Returns a constant.
     *
     * @param <K> type of the parameter of the operator.
     * @param <V> type of the returned constant.
     */
    private static final class ConstOperator<K, V> implements UnaryOperator<K, V> {
        private final V value;

        private ConstOperator(V object) {
            value = object;
        }

        @Override
        public V unFct(K v) throws StlException {
            // Ignores its argument; the value may be null.
            return value;
        }
    }

    private static final class ContainsCollectionOperator<T> implements UnaryOperator<T, Boolean> {
        private final Collection<? super T> coll;

        public ContainsCollectionOperator(Collection<? super T> delegate) {
            coll = delegate;
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            // Membership follows the collection's own contains() rules, for example equals() for a
            // list.
            return coll.contains(object);
        }
    }

    private static final class ContainsCollectionOperatorFlyweight<T> implements UnaryOperatorFlyweight<T, Boolean, Collection<? super T>> {
        @Override
        public Boolean unFct(T v, Collection<? super T> map) throws StlException {
            return map.contains(v);
        }
    }

    /**
     * Checks if the entry belongs to the map.
     *
     * @param <V1>
     * @param <V2>
     */
    private static final class ContainsMapOperator<V1, V2> implements UnaryOperator<Map.Entry<?, ? extends V1>, Boolean> {
        private final BinaryCompare<? super V1, ? super V2> delegate;
        private final Map<?, ? extends V2> map;

        private ContainsMapOperator(Map<?, ? extends V2> source, BinaryCompare<? super V1, ? super V2> operator) {
            map = source;
            delegate = operator;
        }

        @Override
        public Boolean unFct(Map.Entry<?, ? extends V1> object) throws StlException {
            // The entry's value is compared with whatever the map holds for the entry's key; a key
            // absent from the map reads as null.
            return delegate.binCmp(object.getValue(), map.get(object.getKey()));
        }
    }

    private static final class ContainsMapOperatorFlyweight<V1, V2> implements UnaryOperatorFlyweight<Map.Entry<?, ? extends V1>, Boolean, Map<?, ? extends V2>> {
        private final BinaryCompare<? super V1, ? super V2> delegate;

        private ContainsMapOperatorFlyweight(BinaryCompare<? super V1, ? super V2> operator) {
            delegate = operator;
        }

        @Override
        public Boolean unFct(Map.Entry<?, ? extends V1> v, Map<?, ? extends V2> map) throws StlException {
            assert map != null;
            assert v != null;

            // Same check as ContainsMapOperator, with the map supplied per call instead of at
            // construction.
            return delegate.binCmp(v.getValue(), map.get(v.getKey()));
        }
    }

    private static final class ConvertByConstructor<K, V> implements UnaryOperator<K, V> {
        private final Constructor<? extends V> method;

        private ConvertByConstructor(Constructor<? extends V> c) {
            method = c;
        }

        @Override
        public V unFct(K object) throws StlException {
            try {
                // The constructor's own exception is unwrapped from InvocationTargetException
                // before it is wrapped as StlException.
                return method.newInstance(object);
            } catch (InvocationTargetException e) {
                throw new StlException(e.getTargetException());
            } catch (IllegalAccessException e) {
                throw new StlException(e);
            } catch (InstantiationException e) {
                throw new StlException(e);
            }
        }
    }

    /**
     * Converts object to some other object.
     *
     * @param <K>
     * @param <V>
     */
    private static final class ConvertByMemberMethod<K, V> implements UnaryOperator<K, V> {
        private final Method method;

        private ConvertByMemberMethod(Method m) {
            method = m;
        }

        @SuppressWarnings("unchecked")
        @Override
        public V unFct(K object) throws StlException {
            try {
                // The converted object is the receiver and the method takes no arguments.
                return (V) method.invoke(object, EMPTY_ARRAY);
            } catch (InvocationTargetException e) {
                throw new StlException(e.getTargetException());
            } catch (IllegalAccessException e) {
                throw new StlException(e);
            }
        }
    }

    /**
     * Converts object to some other object.
     *
     * @param <K>
     * @param <V>
     */
    private static final class ConvertByStaticMethod<K, V> implements UnaryOperator<K, V> {
        private final Method method;

        private ConvertByStaticMethod(Method m) {
            method = m;
        }

        @SuppressWarnings("unchecked")
        @Override
        public V unFct(K object) throws StlException {
            try {
                // The null receiver fits a static method; the converted object is its only
                // argument.
                return (V) method.invoke(null, object);
            } catch (InvocationTargetException e) {
                throw new StlException(e.getTargetException());
            } catch (IllegalAccessException e) {
                throw new StlException(e);
            }
        }
    }

    private static final class ConvertFromArray implements UnaryOperator<Object[], Object> {
        @Override
        public Object unFct(Object[] data) throws StlException {
            // Only the first element is kept. A null or empty array gives null.
            return data != null && data.length > 0
                    ? data[0]
                    : null;
        }
    }

    private static final class ConvertToArray implements UnaryOperator<Object, Object> {
        @Override
        public Object unFct(Object data) throws StlException {
            // The array's component type is the value's runtime class; for example, "x" becomes
            // String[] {"x"}. A null argument fails at getClass().
            final Object array = Array.newInstance(data.getClass(), 1);

            Array.set(array, 0, data);

            return array;
        }
    }

    /**
     * Copy the collection into a list and returns the list.
     *
     * @param <T>
     */
    private static final class CopyList<T> implements UnaryOperator<Collection<? extends T>, List<T>> {
        @Override
        public List<T> unFct(Collection<? extends T> object) throws StlException {
            // Empty input returns the shared immutable empty list; anything else returns a new
            // modifiable ArrayList. A caller that modifies the result must expect both cases.
            return object.isEmpty()
                    ? java.util.Collections.<T>emptyList()
                    : new ArrayList<T>(object);
        }
    }

    /**
     * Copy the collection into a set and returns the set.
     *
     * @param <T>
     */
    private static final class CopySet<T> implements UnaryOperator<Collection<? extends T>, Set<T>> {
        @Override
        public Set<T> unFct(Collection<? extends T> object) throws StlException {
            // Empty input returns the shared immutable empty set; anything else returns a new set
            // from Collections.newHashSet.
            return object.isEmpty()
                    ? java.util.Collections.<T>emptySet()
                    : Collections.newHashSet(object);
        }
    }

    private static final class DefaultOperator<K, V> implements UnaryOperator<K, V> {
        private final V defaultValue;
        private final UnaryOperator<? super K, ? extends V> transform;

        private DefaultOperator(UnaryOperator<? super K, ? extends V> operator, V replacement) {
            assert operator != null;
            transform = operator;
            defaultValue = replacement;
        }

        @Override
        public V unFct(K params) throws StlException {
            // A null result from the operator is replaced by the default value, which may itself
            // be null.
            return transform != null
                    ? defaultValue(transform.unFct(params), defaultValue)
                    : defaultValue;
        }
    }

    /**
     * Compute the sum of the value.
     *
     */
    private static final class DoubleReferenceSum implements UnaryOperatorFlyweight<DoubleReference, Boolean, DoubleReference> {
        @Override
        public Boolean unFct(DoubleReference v1, DoubleReference v2) throws StlException {
            v2.inc(v1.get());

            return null;
        }
    }

    private static final class EntriesIterable<K, V> implements Iterable<Map.Entry<K, V>> {
        private class EntriesIterator extends AbstractMapEntry<K, V> implements Iterator<Map.Entry<K, V>>, Unmodifiable {
            /**
             * The iterator is also the entry it hands out. Each next() overwrites the key of every
             * entry returned before, so a caller that keeps entries past one step must copy them.
             * All entries share the single value given to the iterable.
             */
            private final Iterator<? extends K> it = delegate.iterator();
            private K key;

            @Override
            public K getKey() {
                return key;
            }

            @Override
            public V getValue() {
                return value;
            }

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Map.Entry<K, V> next() {
                key = it.next();
                return this;
            }

            @Override
            public void remove() {
                // Removal is not supported: entries are views over the key iterable.
                throw new UnsupportedOperationException();
            }

            @Override
            public V setValue(V object) {
                throw new UnsupportedOperationException();
            }
        }

        private final Iterable<? extends K> delegate;
        private final V value;

        /**
         * The key iterable is iterated again for every iterator() call.
         */
        private EntriesIterable(Iterable<? extends K> keys, V value) {
            delegate = keys;
            this.value = value;
        }

        @Override
        public EntriesIterable<K, V>.EntriesIterator iterator() {
            return new EntriesIterator();
        }
    }

    private static final class EqualsComparable<T, V> implements BinaryCompare<T, V> {
        @Override
        public boolean binCmp(T first, V second) {
            // Two nulls are equal and a null first never equals a non-null second. Otherwise the
            // first object's equals() decides, so an asymmetric equals gives different answers
            // when the arguments are swapped.
            return first == second || first != null && first.equals(second);
        }
    }

    private static final class EqualsOperator<T> implements UnaryOperator<T, Boolean> {
        private final T object;

        private EqualsOperator(T obj) {
            object = obj;
        }

        @Override
        public String toString() {
            return "=(" + object + ")";
        }

        @Override
        public Boolean unFct(T o) throws StlException {
            return Algorithm.equal(object, o);
        }
    }

    private static final class FallbackOperator<K, V> implements UnaryOperator<K, V> {
        private final UnaryOperator<? super K, ? extends V>[] fallbacks;
        private final int size;

        private FallbackOperator(UnaryOperator<? super K, ? extends V>[] fallbacks) {
            this.fallbacks = fallbacks;
            // The caller's array is kept as given and its length is read once, so replacing an
            // element afterwards changes which operator runs.
            size = this.fallbacks.length;
        }

        @Override
        public V unFct(K object) throws StlException {
            V result = null;

            // Operators are tried in array order, and the first non-null result ends the loop, so
            // later operators are not called. An exception from any stage propagates at once
            // without trying the next one. With an empty array, or when every operator returns
            // null, the result is null.
            for (int i = 0; i < size; i++) {
                result = fallbacks[i].unFct(object);

                if (result != null) {
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Convert the object to an object of another type.
     *
     * @param <K> source type.
     * @param <V> destination type.
     */
    private static class FieldAccessor<K, V> implements UnaryOperator<K, V> {
        private final Field field;

        private FieldAccessor(Field field) {
            this.field = field;
        }

        @SuppressWarnings("unchecked")
        @Override
        public V unFct(K object) throws StlException {
            // Any failure, such as an object of the wrong class or an inaccessible field, yields
            // null, so null cannot be told apart from a field that holds null.
            try {
                return (V) field.get(object);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Generates an object using field access.
     *
     * @param <V> type of the value returned by the object.
     */
    private static class FieldGenerator<V> implements Generator<V> {
        private final Field field;
        private final Object object;

        private FieldGenerator(Object target, Field field) {
            this.field = field;
            object = target;
        }

        @SuppressWarnings("unchecked")
        @Override
        public V generate() throws StlException {
            try {
                // Same as FieldAccessor: any access failure yields null.
                return (V) field.get(object);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Calculate the sum.
     *
     */
    private static final class FloatReferenceSum implements UnaryOperatorFlyweight<FloatReference, Boolean, FloatReference> {
        @Override
        public Boolean unFct(FloatReference v1, FloatReference v2) throws StlException {
            v2.inc(v1.get());

            return null;
        }
    }

    /**
     * Fuzzy comparator.
     * This comparator just checks whether the date are within an epsilon range.
     *
     * @param <T>
     */
    private static final class FuzzyDateComparator<T extends Date> implements Comparator<T> {
        /**
         * The difference is second minus first, so a positive gap beyond d means the first date is
         * earlier.
         */
        private static final int compare(long first, long second, long d) {
            final long difference = second - first;

            final int result;

            // Differences up to and including d count as equal. With d = 1000, 0 vs 1500 gives -1,
            // 0 vs 1000 gives 0, and 1500 vs 0 gives 1. Closeness does not chain: 0 equals 800 and
            // 800 equals 1600, yet 0 sorts before 1600. Sorted structures relying on a consistent
            // order will see this.
            if (difference > d) {
                result = -1;
            } else if (difference < -d) {
                result = 1;
            } else {
                result = 0;
            }

            return result;
        }

        private final long epsilon;

        private FuzzyDateComparator(long d) {
            epsilon = d;
        }

        @Override
        public int compare(T o1, T o2) {
            // A null date sorts before any date. The same reference, including two nulls, compares
            // equal without reading the times.
            return o1 == o2
                    ? 0
                    : o1 == null
                            ? -1
                            : o2 == null
                                    ? 1
                                    : compare(o1.getTime(), o2.getTime(), epsilon);
        }
    }

    private static final class GetterImpl<V> implements Generator<V> {
        private final Method method;
        private final Object obj;

        private GetterImpl(Object o, Method m) {
            obj = o;
            method = m;
        }

        @SuppressWarnings("unchecked")
        @Override
        public V generate() throws StlException {
            try {
                // Failures are wrapped in WrapperException, with the getter's own exception
                // unwrapped first.
                return (V) method.invoke(obj, NO_PARAMETERS);
            } catch (InvocationTargetException e) {
                throw new WrapperException(e.getTargetException());
            } catch (Exception e) {
                throw new WrapperException(e);
            }
        }
    }

    private static final class ICU4JCollators implements UnaryOperator<Locale, Collator> {
        @Override
        public Collator unFct(Locale object) throws StlException {
            // Looks up an ICU collator for the given locale on every call.
            return Collator.getInstance(object);
        }
    }

    private static final class IdentityOperator implements UnaryOperator<Object, Object> {
        @Override
        public Object unFct(Object object) throws StlException {
            // Returns its argument unchanged, including null.
            return object;
        }
    }

    /**
     * Insert an element in a collection.
     *
     * @param <T>
     */
    private static final class InserterOnCollection<T> implements UnaryOperator<T, Boolean> {
        private final Collection<? super T> dst;

        private InserterOnCollection(Collection<? super T> coll) {
            assert coll != null;

            dst = coll;
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            // Always TRUE, whatever add() returned, so a duplicate that a set rejects still
            // reports TRUE.
            dst.add(object);

            return Boolean.TRUE;
        }
    }

    /**
     * Inserter operator.
     *
     * @param <T>
     */
    private static final class InserterOnCollectionFlyweight<T> implements UnaryOperatorFlyweight<T, Boolean, Collection<? super T>> {
        @Override
        public Boolean unFct(T v, Collection<? super T> collection) throws StlException {
            // Always TRUE, even if the collection ignored the element.
            collection.add(v);

            return Boolean.TRUE;
        }
    }

    /**
     * Adds an element into a queue.
     *
     * @param <T>
     */
    private static final class InserterOnQueue<T> implements UnaryOperator<T, Boolean> {
        private final Queue<? super T> dst;

        private InserterOnQueue(Queue<? super T> dst) {
            assert dst != null;

            this.dst = dst;
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            // Returns offer()'s answer, so a capacity-bounded queue that is full yields FALSE.
            return dst.offer(object);
        }
    }

    /**
     * Inserter operator.
     *
     * @param <T>
     */
    private static final class InserterOnQueueFlyweight<T> implements UnaryOperatorFlyweight<T, Boolean, Queue<? super T>> {
        @Override
        public Boolean unFct(T v, Queue<? super T> queue) throws StlException {
            // FALSE when the queue refuses the element.
            return queue.offer(v);
        }
    }

    /**
     * Compute the sum of the integer value.
     *
     */
    private static final class IntReferenceSum implements UnaryOperatorFlyweight<IntReference, Boolean, IntReference> {
        @Override
        public Boolean unFct(IntReference v1, IntReference v2) throws StlException {
            v2.inc(v1.get());

            return null;
        }
    }

    /**
     * Compute the sum of the value.
     *
     */
    private static final class LongReferenceSum implements UnaryOperatorFlyweight<LongReference, Boolean, LongReference> {
        @Override
        public Boolean unFct(LongReference v1, LongReference v2) throws StlException {
            v2.inc(v1.get());

            return null;
        }
    }

    /**
     * Check if two maps are equal.
     *
     * @param <V1>
     * @param <V2>
     */
    private static final class MapEqualsComparable<V1, V2> implements BinaryCompare<Map<?, ? extends V1>, Map<?, ? extends V2>> {
        private final UnaryOperatorFlyweight<Entry<?, ? extends V1>, Boolean, Map<?, ? extends V2>> delegate;

        private MapEqualsComparable(BinaryCompare<? super V1, ? super V2> operator) {
            // Each entry of the left map is checked against the right map, which is passed in per
            // call.
            delegate = map_contains(operator);
        }

        @Override
        public boolean binCmp(Map<?, ? extends V1> o1, Map<?, ? extends V2> o2) {
            if (o1 == o2) {
                return true;
            }

            if (o1 == null || o2 == null) {
                return false;
            }

            final int size = o1.size();

            // Equal sizes, the same keys, and every o1 entry matching o2.get(key) count as
            // equality. The key check keeps a null value in o1 from matching a key that o2 lacks.
            if (size != o2.size() || !o2.keySet().containsAll(o1.keySet())) {
                return false;
            }

            // Two empty maps are equal without visiting any entry.
            if (size == 0) {
                return true;
            }

            // The for_each result counts as a match when it is null or TRUE; see status().
            return status(Algorithm.for_each(o1, delegate, o2));
        }
    }

    private static final class MapPut<K, V> implements UnaryOperatorFlyweight<Entry<? extends K, ? extends V>, V, Map<? super K, V>> {
        @Override
        public V unFct(Map.Entry<? extends K, ? extends V> v1, Map<? super K, V> map) throws StlException {
            assert v1 != null;
            assert map != null;
            // Returns the previous value. null covers both an absent key and a previous null
            // value.
            return map.put(v1.getKey(), v1.getValue());
        }
    }

    private static final class MapToArray<K, V> implements UnaryOperator<Map<? extends K, ? extends V>, String[]> {
        private final UnaryOperator<? super K, ? extends String> keyDelegate;
        private final UnaryOperator<? super V, ? extends String> valueDelegate;

        private MapToArray(UnaryOperator<? super K, ? extends String> keyOperator, UnaryOperator<? super V, ? extends String> valueOperator) {
            assert keyOperator != null;
            assert valueOperator != null;

            keyDelegate = keyOperator;
            valueDelegate = valueOperator;
        }

        @Override
        public String[] unFct(Map<? extends K, ? extends V> object) throws StlException {
            return mapToParam(object, keyDelegate, valueDelegate);
        }
    }

    /**
     * Member function operator.
     *
     * @param <K> type of the data
     * @param <V> type of the returned value.
     */
    private static final class MemFun<K, V> implements UnaryOperator<K, V> {
        private final Object[] args;

        private final int idx;
        private final Method method;
        private final Object obj;

        private MemFun(Object object, Method m, Object[] arguments, int idx) {
            obj = object;
            method = m;
            args = arguments;
            this.idx = idx;
        }

        @SuppressWarnings("unchecked")
        @Override
        public V unFct(K object) throws StlException {
            // The argument array given at construction is written into on each call, so the
            // caller's array changes too, and overlapping calls on one instance overwrite each
            // other's argument. Slots other than idx keep the fixed values they were built with.
            args[idx] = object;

            try {
                return (V) method.invoke(obj, args);
            } catch (InvocationTargetException e) {
                throw new WrapperException(e.getTargetException());
            } catch (Exception e) {
                throw new WrapperException(e);
            }
        }
    }

    private static final class MemFun2<K, V, W> implements UnaryOperator<Entry<K, V>, W> {
        private final Object[] args;
        private final int idxFirst;
        private final int idxSecond;
        private final Method method;
        private final Object obj;

        private MemFun2(Object object, Method m, Object[] arguments, int idx1, int idx2) {
            obj = object;
            method = m;
            args = arguments;
            idxFirst = idx1;
            idxSecond = idx2;
        }

        @SuppressWarnings("unchecked")
        @Override
        public W unFct(Entry<K, V> object) throws StlException {
            // Key and value go into two slots of the shared argument array. If idxFirst equals
            // idxSecond, the value overwrites the key and the method sees only the value.
            args[idxFirst] = object.getKey();
            args[idxSecond] = object.getValue();

            try {
                return (W) method.invoke(obj, args);
            } catch (InvocationTargetException e) {
                throw new WrapperException(e.getTargetException());
            } catch (Exception e) {
                throw new WrapperException(e);
            }
        }
    }

    private static final class MethodInvokerImpl implements Generator<Object>, Callable<Object> {
        private final Object[] args;
        private final Object delegate;
        private final Method method;

        /**
         * The argument array is stored as given and passed on every call, so later changes to it
         * affect later invocations.
         */
        private MethodInvokerImpl(Object object, Method m, Object[] arguments) {
            assert object != null;
            assert m != null;

            delegate = object;
            method = m;
            args = arguments;
        }

        @Override
        public Object call() throws Exception {
            try {
                return method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // An exception thrown by the method surfaces unwrapped. An Error or other
                // non-Exception cause arrives wrapped in IllegalArgumentException.
                // IllegalAccessException passes through as thrown.
                final Throwable t = e.getCause();

                if (t instanceof Exception) {
                    throw (Exception) t;
                }

                throw new IllegalArgumentException(t);
            }
        }

        @Override
        public Object generate() throws StlException {
            try {
                return method.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // Unlike call(), every failure here becomes a WrapperException. The target's own
                // exception is unwrapped first.
                throw exception(e.getTargetException());
            } catch (Exception e) {
                throw exception(e);
            }
        }
    }

    private static final class MissesCollectionOperatorFlyweight<T> implements UnaryOperatorFlyweight<T, Boolean, Collection<? super T>> {
        @Override
        public Boolean unFct(T v, Collection<? super T> map) throws StlException {
            // The exact negation of the collection's contains().
            return !map.contains(v);
        }
    }

    private static final class NameOperator implements UnaryOperator<Enum<?>, String> {
        @Override
        public String unFct(Enum<?> object) throws StlException {
            // A null argument fails with NullPointerException.
            return object.name();
        }
    }

    /**
     * Negates the comparator.
     *
     * @param <T>
     */
    private static final class NegateComparator<T> implements Comparator<T> {
        private final Comparator<? super T> delegate;

        private NegateComparator(Comparator<? super T> operator) {
            delegate = operator;
        }

        @Override
        public int compare(T o1, T o2) {
            // Swapping the arguments reverses the order without negating the int, so a delegate
            // returning Integer.MIN_VALUE is still reversed correctly.
            return delegate.compare(o2, o1);
        }

        @Override
        public String toString() {
            return "^(" + delegate + ")";
        }
    }

    private static final class NegateOperator<T> implements UnaryOperator<T, Boolean> {
        private final UnaryOperator<? super T, ? extends Boolean> delegate;

        private NegateOperator(UnaryOperator<? super T, ? extends Boolean> operator) {
            delegate = operator;
        }

        @Override
        public String toString() {
            return "^(" + delegate + ")";
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            final Boolean result = delegate.unFct(object);

            // null stays null, so an undecided answer remains undecided after negation.
            return result == null
                    ? null
                    : result
                            ? Boolean.FALSE
                            : Boolean.TRUE;
        }
    }

    /**
     * Checks if the the parameters are not equal.
     *
     * @param <T>
     * @param <V>
     */
    private static final class NotEqualsComparable<T, V> implements BinaryCompare<T, V> {
        @Override
        public boolean binCmp(T first, V second) {
            // This is the exact negation of EqualsComparable for every pair, including nulls.
            return first != second && (first == null || !first.equals(second));
        }
    }

    private static final class NullMethod<V> implements UnaryOperator<Object, V> {
        @Override
        public V unFct(Object object) throws StlException {
            return null;
        }
    }

    private static final class OrOperator<T> implements UnaryOperator<T, Boolean> {
        private final UnaryOperator<? super T, ? extends Boolean> left;
        private final UnaryOperator<? super T, ? extends Boolean> right;

        private OrOperator(UnaryOperator<? super T, ? extends Boolean> first, UnaryOperator<? super T, ? extends Boolean> second) {
            left = first;
            right = second;
        }

        @Override
        public String toString() {
            return "(" + left + ")|(" + right + ")";
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            final Boolean l = left.unFct(object);

            // A TRUE left short-circuits. FALSE or null from the left falls through to the right,
            // whose result is unboxed here, so the right must not return null. In that branch the
            // answer is always TRUE or FALSE.
            return l != null && l
                    ? l
                    : right.unFct(object) ? Boolean.TRUE : Boolean.FALSE;
        }
    }

    private static final class Pair<K, V> extends AbstractMapEntry<K, V> implements Map.Entry<K, V>, Unmodifiable, Serializable {
        private static final long serialVersionUID = 1L;

        private final int hashCode;
        private final K key;
        private final V value;

        private Pair(K object, V v) {
            key = object;
            value = v;
            // The hash is taken once; key and value are final, so the cached value cannot go
            // stale. It must stay after both assignments.
            hashCode = super.hashCode();
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return hashCode;
        }

        public V setValue(V object) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Create a pair of the key and the value of the object.
     *
     * @param <K> type of the keys.
     * @param <V> type of the values.
     */
    private static final class PairOperator<K, V> implements UnaryOperator<K, Map.Entry<K, V>> {
        private final UnaryOperator<? super K, ? extends V> getter;
        /**
         * This one entry is filled and returned on every call, so an entry returned earlier
         * changes on the next call. Copy it if it must outlive the call.
         */
        private final ModifiableKeyPairImpl<K, V> pair = new ModifiableKeyPairImpl<K, V>();

        private PairOperator(UnaryOperator<? super K, ? extends V> operator) {
            getter = operator;
        }

        @Override
        public Map.Entry<K, V> unFct(K object) throws StlException {
            pair.set(object, getter.unFct(object));

            return pair;
        }
    }

    private static final class PatternOperator implements UnaryOperator<CharSequence, Boolean>, UnaryCompare<CharSequence> {
        private final Pattern pattern;

        private PatternOperator(Pattern pt) {
            pattern = pt;
        }

        @Override
        public String toString() {
            return "regex(" + pattern.pattern() + ")";
        }

        @Override
        public boolean unCmp(CharSequence v) {
            // matches() requires the whole sequence to match; "ab" against "abc" is false. A new
            // Matcher is created on every call, so one instance carries no per-call state.
            return pattern.matcher(v).matches();
        }

        @Override
        public Boolean unFct(CharSequence object) throws StlException {
            return pattern.matcher(object).matches();
        }
    }

    private static final class PatternOperatorFlyweight implements UnaryOperatorFlyweight<CharSequence, Boolean, Pattern> {
        @Override
        public Boolean unFct(CharSequence data, Pattern pattern) throws StlException {
            // The whole sequence must match the pattern passed in this call.
            return pattern.matcher(data).matches();
        }
    }

    private static final class PrinterFunctionalFlyweight<T> implements UnaryOperatorFlyweight<T, Boolean, PrintWriter> {
        private boolean isFirst = true;
        private final String separator;

        private PrinterFunctionalFlyweight(String str) {
            assert str != null;

            separator = str;
        }

        @Override
        public Boolean unFct(T v, PrintWriter writer) throws StlException {
            // The first-item flag belongs to the operator, not the writer. Reusing one instance on
            // a second writer therefore prints a separator before that writer's first item.
            // Separators go only between items: a, b, c with ", " prints "a, b, c".
            if (isFirst) {
                isFirst = false;
            } else {
                writer.print(separator);
            }

            writer.print(v);

            return Boolean.TRUE;
        }
    }

    private static final class PrintStreamFunctional<T> implements UnaryOperator<T, Boolean> {
        private boolean isFirst = true;
        private final PrintStream printer;
        private final String separator;

        private PrintStreamFunctional(String str, PrintStream stream) {
            assert stream != null;
            assert str != null;

            separator = str;
            printer = stream;
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            // Separators go only between items, and the first-item flag lasts for the life of the
            // instance.
            if (isFirst) {
                isFirst = false;
            } else {
                printer.print(separator);
            }

            printer.print(object);

            return Boolean.TRUE;
        }
    }

    private static final class PrintWriterFunctional<T> implements UnaryOperator<T, Boolean> {
        private boolean isFirst = true;
        private final PrintWriter printer;
        private final String separator;

        private PrintWriterFunctional(String str, PrintWriter writer) {
            assert writer != null;
            assert str != null;

            separator = str;
            printer = writer;
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            // Same separator rule as PrintStreamFunctional.
            if (isFirst) {
                isFirst = false;
            } else {
                printer.print(separator);
            }

            printer.print(object);

            return Boolean.TRUE;
        }
    }

    /**
     * Quotes text.
     *
     */
    private static final class QuoteReplacementImpl implements UnaryOperator<String, String> {
        @Override
        public String unFct(String object) throws StlException {
            // Escapes backslash and dollar so the text is inserted literally by Matcher
            // replacement methods; for example, $1 becomes \$1.
            return Matcher.quoteReplacement(object);
        }
    }

    /**
     * Random number generator.
     *
     */
    private static final class RandomDoubleGenerator extends AbstractRandomGenerator<Double> {
        private RandomDoubleGenerator(int max) {
            super(max);
        }

        @Override
        protected Double create(Random random) throws StlException {
            return random.nextDouble();
        }
    }

    /**
     * Random number generator.
     *
     */
    private static final class RandomFloatGenerator extends AbstractRandomGenerator<Float> {
        private RandomFloatGenerator(int max) {
            super(max);
        }

        @Override
        protected Float create(Random random) throws StlException {
            return random.nextFloat();
        }
    }

    /**
     * Random number generator.
     *
     */
    private static final class RandomIntegerGenerator extends AbstractRandomGenerator<Integer> {
        private RandomIntegerGenerator(int max) {
            super(max);
        }

        @Override
        protected Integer create(Random random) throws StlException {
            return random.nextInt();
        }
    }

    /**
     * A pair allowing to set values.
     *
     * @param <K> type of the key.
     * @param <V> type of the value.
     */
    private static final class ResettablePair<K, V> implements Map.Entry<K, V> {
        /**
         * Enclosing operators write these fields directly, while setValue() refuses; the pair is
         * only mutable from inside this class.
         */
        private K key;
        private V value;

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Map.Entry)) {
                return false;
            }

            final Map.Entry<?, ?> e1 = this;
            final Map.Entry<?, ?> e2 = (Map.Entry<?, ?>) o;

            final Object k1 = e1.getKey();
            final Object k2 = e2.getKey();
            final Object v1 = e1.getValue();
            final Object v2 = e2.getValue();

            // This follows the Map.Entry contract, so it equals any entry with equal key and
            // value. hashCode matches it by xor; for example, key hash 3 and value hash 5 give 6.
            return (k1 == null ? e2.getKey() == null : k1.equals(k2)) && (v1 == null ? e2.getValue() == null : v1.equals(v2));
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            final Object key = getKey();
            final Object value = getValue();

            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        public V setValue(V object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "[" + key + ", " + value + "]";
        }
    }

    private static final class ResourceBundleResolver implements UnaryOperator<String, Object> {
        private final ResourceBundle bundle;

        private ResourceBundleResolver(ResourceBundle res) {
            bundle = res;
        }

        @Override
        public Object unFct(String object) throws StlException {
            // ResourceBundle.getObject rejects a null key, so the key must be non-null.
            assert object != null;

            try {
                return bundle.getObject(object);
            } catch (StlException e) {
                throw e;
            } catch (MissingResourceException e) {
                // A missing key becomes a WrapperException carrying the MissingResourceException.
                throw exception(e);
            }
        }
    }

    private static final class SelectKey<K, V> implements UnaryOperator<Map.Entry<K, V>, K> {
        @Override
        public K unFct(Entry<K, V> object) throws StlException {
            // A null entry gives null instead of failing.
            return object != null
                    ? object.getKey()
                    : null;
        }
    }

    private static final class SelectValue<K, V> implements UnaryOperator<Map.Entry<K, V>, V> {
        @Override
        public V unFct(Entry<K, V> object) throws StlException {
            // A null entry gives null instead of failing.
            return object != null
                    ? object.getValue()
                    : null;
        }
    }

    private static final class SerializerAdapter<K, T, V> implements Serializer<K, V> {
        private final Serializer<K, T> k2t;
        private UnaryOperator<K, V> k2v;
        private final Serializer<T, V> t2v;
        private UnaryOperator<V, K> v2k;

        /**
         * The first serializer's output type must be the second serializer's input type.
         */
        private SerializerAdapter(Serializer<K, T> k2x, Serializer<T, V> x2v) {
            assert k2x != null;
            assert x2v != null;

            k2t = k2x;
            t2v = x2v;
        }

        public UnaryOperator<V, K> getDeserializer() {
            if (v2k == null) {
                // Deserializing runs the stages in reverse: first V to T through t2v, then T to K
                // through k2t. The composed operator is built on first use and then reused.
                v2k = concat(t2v.getDeserializer(), k2t.getDeserializer());
            }

            return v2k;
        }

        public UnaryOperator<K, V> getSerializer() {
            if (k2v == null) {
                // Serializing runs K to T through k2t, then T to V through t2v.
                k2v = concat(k2t.getSerializer(), t2v.getSerializer());
            }

            return k2v;
        }
    }

    private static final class SerializerProxy<K, V> implements Serializer<K, V> {
        private final UnaryOperator<? super V, ? extends K> deserializer;
        private final UnaryOperator<? super K, ? extends V> serializer;

        private SerializerProxy(UnaryOperator<? super K, ? extends V> serialize, UnaryOperator<? super V, ? extends K> deserialize) {
            serializer = serialize;
            deserializer = deserialize;
        }

        public UnaryOperator<? super V, ? extends K> getDeserializer() {
            return deserializer;
        }

        public UnaryOperator<? super K, ? extends V> getSerializer() {
            return serializer;
        }
    }

    /**
     * Serialize the set as a set of string.
     *
     * @param <T>
     */
    private static final class SetToArray<T> implements UnaryOperator<Set<? extends T>, String[]> {
        private final UnaryOperator<? super T, ? extends String> delegate;

        private SetToArray(UnaryOperator<? super T, ? extends String> object2string) {
            delegate = object2string;
        }

        @Override
        public String[] unFct(Set<? extends T> params) throws StlException {
            return objectToParam(params, delegate);
        }
    }

    /**
     * Compute the sum of the value.
     *
     */
    private static final class ShortReferenceSum implements UnaryOperatorFlyweight<ShortReference, Boolean, ShortReference> {
        @Override
        public Boolean unFct(ShortReference v1, ShortReference v2) throws StlException {
            v2.inc(v1.get());

            return null;
        }
    }

    private static final class SingletonOperator<T> implements UnaryOperator<Object, T> {
        private final T value;

        private SingletonOperator(T object) {
            value = object;
        }

        public T unFct(Object o) throws StlException {
            // Ignores its argument and always returns the value given at construction.
            return value;
        }
    }

    /**
     * Data backed by a simple array. The data is stored as pairs.
     *
     * @param <T> data type.
     */
    private static final class SortableOnArray<T> implements Algorithm.Sortable<T> {
        private final Object[] data;

        private SortableOnArray(Object[] strings) {
            data = strings;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get(int idx) {
            // The array holds alternating keys and values, so logical element i is the key at slot
            // 2*i. For example, index 1 reads data[2], and its value sits in data[3].
            return (T) data[idx << 1];
        }

        @Override
        public void swap(int idx1, int idx2) {
            idx1 = idx1 << 1;
            idx2 = idx2 << 1;

            // Key and value slots are swapped together, so each value stays right after its key.
            Algorithm.swap(data, idx1, idx2);
            Algorithm.swap(data, idx1 + 1, idx2 + 1);
        }
    }

    private static final class StaticGenerator<V> implements Generator<V> {
        private final V delegate;

        private StaticGenerator(V object) {
            delegate = object;
        }

        @Override
        public V generate() throws StlException {
            // Returns the same object on every call; it is neither copied nor recreated.
            return delegate;
        }
    }

    private static final class SwapOperator<K, V, W> implements UnaryOperator<Map.Entry<K, V>, W> {
        private final UnaryOperator<? super Map.Entry<? extends V, ? extends K>, ? extends W> dst;
        /**
         * Same reuse rule as CombineOperator: the swapped entry is overwritten on each call and
         * must not be kept by the downstream operator.
         */
        private final ResettablePair<V, K> entry = new ResettablePair<V, K>();

        private SwapOperator(UnaryOperator<? super Map.Entry<? extends V, ? extends K>, ? extends W> operator) {
            assert operator != null;
            dst = operator;
        }

        @Override
        public W unFct(Entry<K, V> params) throws StlException {
            this.entry.key = params.getValue();
            this.entry.value = params.getKey();

            return dst.unFct(this.entry);
        }
    }

    private static final class SwapOperatorFlyweight<K, V, W, P> implements UnaryOperatorFlyweight<Map.Entry<K, V>, W, P> {
        private final UnaryOperatorFlyweight<? super Map.Entry<? extends V, ? extends K>, ? extends W, ? super P> dst;
        private final ResettablePair<V, K> entry = new ResettablePair<V, K>();

        private SwapOperatorFlyweight(UnaryOperatorFlyweight<? super Map.Entry<? extends V, ? extends K>, ? extends W, ? super P> operator) {
            assert operator != null;
            dst = operator;
        }

        @Override
        public W unFct(Entry<K, V> params, P pool) throws StlException {
            this.entry.key = params.getValue();
            this.entry.value = params.getKey();

            return dst.unFct(this.entry, pool);
        }
    }

    /**
     * Tee operator.
     *
     * @param <K>
     * @param <V>
     * @param <P>
     */
    private static final class TeeIfOperatorFlyweight<K, V, P> implements UnaryOperatorFlyweight<K, V, P> {
        /**
         * The predicate is stored without a null check, so a null one fails on the first call.
         */
        private final UnaryCompare<? super K> conditional;
        private final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> falseDelegate;
        private final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> trueDelegate;

        private TeeIfOperatorFlyweight(UnaryCompare<? super K> comparator, UnaryOperatorFlyweight<? super K, ? extends V, ? super P> tDelegate,
                                       UnaryOperatorFlyweight<? super K, ? extends V, ? super P> fDelegate) {
            conditional = comparator;
            trueDelegate = tDelegate;
            falseDelegate = fDelegate;
        }

        /**
         * Exactly one delegate runs, chosen by the predicate, and its result is returned.
         */
        @Override
        public V unFct(K params, P pool) throws StlException {
            final V result;

            if (conditional.unCmp(params)) {
                result = trueDelegate.unFct(params, pool);
            } else {
                result = falseDelegate.unFct(params, pool);
            }

            return result;
        }
    }

    /**
     * Tee operator.
     *
     * @param <T>
     */
    private static final class TeeOperator<T> implements UnaryOperator<T, Boolean> {
        private final UnaryOperator<? super T, Boolean> left;
        private final UnaryOperator<? super T, Boolean> right;

        private TeeOperator(UnaryOperator<? super T, Boolean> leftOperator, UnaryOperator<? super T, Boolean> rightOperator) {
            assert leftOperator != null;
            assert rightOperator != null;

            left = leftOperator;
            right = rightOperator;
        }

        @Override
        public Boolean unFct(T params) throws StlException {
            Boolean result = left.unFct(params);

            // The right runs unless the left returned exactly FALSE; null counts as "continue".
            // The answer is the right's result when it ran, otherwise FALSE.
            if (result == null || result) {
                result = right.unFct(params);
            }

            return result;
        }
    }

    /**
     * Tee operator.
     *
     * @param <T>
     */
    private static final class TeeOperatorFlyweight<T, P> implements UnaryOperatorFlyweight<T, Boolean, P> {
        private final UnaryOperatorFlyweight<? super T, Boolean, ? super P> left;
        private final UnaryOperatorFlyweight<? super T, Boolean, ? super P> right;

        private TeeOperatorFlyweight(UnaryOperatorFlyweight<? super T, Boolean, ? super P> leftOperator, UnaryOperatorFlyweight<? super T, Boolean, ? super P> rightOperator) {
            assert leftOperator != null;
            assert rightOperator != null;

            left = leftOperator;
            right = rightOperator;
        }

        @Override
        public Boolean unFct(T params, P pool) throws StlException {
            Boolean result = left.unFct(params, pool);

            // Same rule as TeeOperator, with the extra argument passed unchanged to both stages.
            if (result == null || result) {
                result = right.unFct(params, pool);
            }

            return result;
        }
    }

    /**
     * Ternary operator: <code>(if then else)</code>.
     *
     * @param <T>
     * @param <V>
     */
    private static final class TernaryOperator<T, V> implements UnaryOperator<T, V> {
        private final UnaryOperator<? super T, ? extends Boolean> ifFct;
        private final UnaryOperator<? super T, ? extends V> falseDelegate;
        private final UnaryOperator<? super T, ? extends V> trueDelegate;
        private final UnaryOperator<? super T, ? extends V> undefinedDelegate;

        private TernaryOperator(UnaryOperator<? super T, ? extends Boolean> operator, UnaryOperator<? super T, ? extends V> tDelegate,
                                UnaryOperator<? super T, ? extends V> fDelegate, UnaryOperator<? super T, ? extends V> uDelegate) {
            ifFct = operator;
            trueDelegate = tDelegate;
            falseDelegate = fDelegate;
            undefinedDelegate = uDelegate;
        }

        @Override
        public V unFct(T object) throws StlException {
            final V result;
            final Boolean r = ifFct.unFct(object);

            // A null condition result selects the undefined branch, so exactly one of the three
            // delegates runs on each call.
            if (r != null) {
                if (r) {
                    result = trueDelegate.unFct(object);
                } else {
                    result = falseDelegate.unFct(object);
                }
            } else {
                result = undefinedDelegate.unFct(object);
            }

            return result;
        }
    }

    /**
     * Three levels comparator.
     *
     * @param <T>
     */
    private static final class ThreeLevelComparator<T> implements Comparator<T> {
        private final Comparator<? super T> firstComparator;
        private final Comparator<? super T> secondComparator;
        private final Comparator<? super T> thirdComparator;

        /**
         * Creates a new composite comparator based on three comparators.
         *
         * @param first  comparator used for comparison.
         * @param second comparator used when first operator returns an undecided result.
         * @param third  comparator used when first and second operators return an undecided result.
         */
        private ThreeLevelComparator(Comparator<? super T> first, Comparator<? super T> second, Comparator<? super T> third) {
            assert first != null;
            assert second != null;
            assert third != null;

            firstComparator = first;
            secondComparator = second;
            thirdComparator = third;
        }

        @Override
        public int compare(T o1, T o2) {
            // Later comparators are consulted only on a tie, so the first nonzero answer decides.
            int result = firstComparator.compare(o1, o2);

            if (result == 0) {
                result = secondComparator.compare(o1, o2);

                if (result == 0) {
                    result = thirdComparator.compare(o1, o2);
                }
            }

            return result;
        }
    }

    /**
     * Converts the object into its string representation.
     */
    private static final class ToStringOperator implements UnaryOperator<Object, String> {
        @Override
        public String unFct(Object object) throws StlException {
            // A null argument fails with NullPointerException.
            return object.toString();
        }
    }

    /**
     * Transform comparator.
     *
     * @param <K>
     * @param <V>
     */
    private static final class TransformComparator<K, V> implements Comparator<K> {
        private final Comparator<? super V> comparator;
        private final UnaryOperator<? super K, ? extends V> transformer;

        private TransformComparator(Comparator<? super V> cmp, UnaryOperator<? super K, ? extends V> trans) {
            assert cmp != null;
            assert trans != null;

            comparator = cmp;
            transformer = trans;
        }

        @Override
        public int compare(K v1, K v2) {
            // The transformer runs on both arguments for every comparison, with no caching. A
            // StlException it throws escapes from compare unchanged, for example out of a sort.
            return comparator.compare(transformer.unFct(v1), transformer.unFct(v2));
        }
    }

    /**
     * Composite functor.
     *
     * @param <T>
     * @param <U>
     * @param <V>
     */
    private static final class TransformOperator<T, U, V> implements UnaryOperator<T, U> {
        private final UnaryOperator<? super T, ? extends V> delegate;
        private final UnaryOperator<? super V, ? extends U> transform;

        private TransformOperator(UnaryOperator<? super V, ? extends U> operator, UnaryOperator<? super T, ? extends V> getter) {
            transform = operator;
            delegate = getter;
        }

        @Override
        public U unFct(T object) {
            // No throws clause is needed because StlException is unchecked; failures from either
            // stage pass straight through.
            return transform.unFct(delegate.unFct(object));
        }
    }

    /**
     * Composite functor.
     *
     * @param <T>
     * @param <U>
     * @param <V>
     * @param <P>
     */
    private static final class TransformOperatorFlyweight1<T, U, V, P> implements UnaryOperatorFlyweight<T, U, P> {
        private final UnaryOperatorFlyweight<? super T, ? extends V, ? super P> delegate;
        private final UnaryOperator<? super V, ? extends U> transform;

        private TransformOperatorFlyweight1(UnaryOperator<? super V, ? extends U> operator, UnaryOperatorFlyweight<? super T, ? extends V, ? super P> getter) {
            transform = operator;
            delegate = getter;
        }

        @Override
        public U unFct(T v, P pool) throws StlException {
            // The transform runs on the result of the getter, which alone receives the extra
            // argument.
            return transform.unFct(delegate.unFct(v, pool));
        }
    }

    /**
     * Composite functor.
     *
     * @param <T>
     * @param <U>
     * @param <V>
     * @param <P>
     */
    private static final class TransformOperatorFlyweight2<T, U, V, P> implements UnaryOperatorFlyweight<T, U, P> {
        private final UnaryOperator<? super T, ? extends V> delegate;
        private final UnaryOperatorFlyweight<? super V, ? extends U, ? super P> transform;

        private TransformOperatorFlyweight2(UnaryOperatorFlyweight<? super V, ? extends U, ? super P> operator, UnaryOperator<? super T, ? extends V> getter) {
            transform = operator;
            delegate = getter;
        }

        @Override
        public U unFct(T v, P pool) throws StlException {
            // The plain getter runs first; only the transform receives the extra argument.
            return transform.unFct(delegate.unFct(v), pool);
        }
    }

    /**
     * Composite functor.
     *
     * @param <T>
     * @param <U>
     * @param <V>
     * @param <P>
     */
    private static final class TransformOperatorFlyweight3<T, U, V, P> implements UnaryOperatorFlyweight<T, U, P> {
        private final UnaryOperatorFlyweight<? super T, ? extends V, ? super P> delegate;
        private final UnaryOperatorFlyweight<? super V, ? extends U, ? super P> transform;

        private TransformOperatorFlyweight3(UnaryOperatorFlyweight<? super V, ? extends U, ? super P> operator, UnaryOperatorFlyweight<? super T, ? extends V, ? super P> getter) {
            transform = operator;
            delegate = getter;
        }

        @Override
        public U unFct(T v, P pool) throws StlException {
            // Both stages receive the same extra argument, the getter first.
            return transform.unFct(delegate.unFct(v, pool), pool);
        }
    }

    /**
     * Answers TRUE in both forms and never reads its argument.
     */
    private static final class TruthOperator<T> implements UnaryOperator<T, Boolean>, UnaryCompare<T> {
        @Override
        public boolean unCmp(T v) {
            return true;
        }

        @Override
        public Boolean unFct(T object) throws StlException {
            return Boolean.TRUE;
        }
    }

    /**
     * Two levels comparator.
     *
     * @param <T>
     */
    private static final class TwoLevelComparator<T> implements Comparator<T> {
        private final Comparator<? super T> firstComparator;
        private final Comparator<? super T> secondComparator;

        /**
         * Creates a new composite comparator based on two comparators.
         *
         * @param first  comparator used for comparison.
         * @param second comparator used when first operator returns an undecided result.
         */
        private TwoLevelComparator(Comparator<? super T> first, Comparator<? super T> second) {
            assert first != null;
            assert second != null;

            firstComparator = first;
            secondComparator = second;
        }

        @Override
        public int compare(T o1, T o2) {
            // The second comparator is consulted only when the first ties.
            int result = firstComparator.compare(o1, o2);

            if (result == 0) {
                result = secondComparator.compare(o1, o2);
            }

            return result;
        }
    }

    private static final class UnaryNegate<T> implements UnaryCompare<T> {
        private final UnaryCompare<? super T> delegate;

        private UnaryNegate(UnaryCompare<? super T> predicate) {
            assert predicate != null;
            delegate = predicate;
        }

        @Override
        public boolean unCmp(T v) {
            // The primitive result is simply inverted; there is no null case.
            return !delegate.unCmp(v);
        }
    }

    private static final class UnmapOperator<T> implements UnaryOperator<Object, T> {
        private final Map<?, ? extends T> map;

        private UnmapOperator(Map<?, ? extends T> source) {
            assert source != null;
            map = source;
        }

        @Override
        public T unFct(Object key) throws StlException {
            // An absent key and a key mapped to null both give null.
            return map.get(key);
        }
    }

    private static final class UnmapOperatorFlyweight<K, V> implements UnaryOperatorFlyweight<K, V, Map<? super K, ? extends V>>, Serializable {
        private static final long serialVersionUID = 70L;

        /**
         * Each deserialized copy is replaced with the shared UNMAP_OPERATOR, so the instance stays
         * a singleton across serialization.
         */
        private Object readResolve() throws ObjectStreamException {
            return UNMAP_OPERATOR;
        }

        @Override
        public V unFct(K key, Map<? super K, ? extends V> map) throws StlException {
            // The map comes with each call, so this single instance is shared by all callers.
            return map.get(key);
        }
    }

    private static final class UntruthOperator<T> implements UnaryOperator<T, Boolean>, UnaryCompare<T> {
        @Override
        public boolean unCmp(T v) {
            return false;
        }

        /**
         * Answers FALSE in both forms and never reads its argument.
         */
        @Override
        public Boolean unFct(T object) throws StlException {
            return Boolean.FALSE;
        }
    }

    /**
     * Exception for wrapped exceptions.
     *
     */
    private static final class WrapperException extends StlException {
        private static final long serialVersionUID = 1L;

        private final Throwable cause;

        private WrapperException(Throwable t) {
            // The cause is kept in its own field and returned by getCause(); the assertion
            // requires a non-null cause.
            super(t);
            assert t != null;
            cause = t;
        }

        @Override
        public Throwable getCause() {
            return cause;
        }
    }

    private static final class WriterOnOperator extends Writer {
        private Boolean bContinue;
        /**
         * The field has three states. null means no answer has been received yet, and it behaves
         * like TRUE.
         */
        private SubSequence charSequence;
        private final UnaryOperator<? super CharSequence, Boolean> dst;

        private static final class SubSequence implements CharSequence, Closeable {
            private char[] array;
            private int len;
            private int off;

            @Override
            public char charAt(int index) {
                // Indexes are relative to off, so index 0 is array[off].
                return array[off + index];
            }

            public void close() {
                // Drops the reference to the caller's buffer and resets the range to empty.
                array = null;
                len = off = 0;
            }

            @Override
            public int length() {
                return len;
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                final SubSequence result = new SubSequence();

                result.array = array;
                // The result shares the backing array, with its offset shifted by start. For
                // example, off 4, start 1, end 3 gives off 5 and len 2.
                result.off = off + start;
                result.len = end - start;

                return result;
            }

            @Override
            public String toString() {
                return new String(array, off, len);
            }
        }

        /**
         * Single buffer of characters used for writting a single character.
         */
        private final char[] singleCharBuffer = new char[1];

        private WriterOnOperator(UnaryOperator<? super CharSequence, Boolean> operator) {
            assert operator != null;
            dst = operator;
        }

        @Override
        public Writer append(char c) throws IOException {
            // append(char) and write(int) share this one-element buffer, so the buffer is only
            // valid for the duration of a single write.
            singleCharBuffer[0] = c;
            write(singleCharBuffer, 0, 1);

            return this;
        }

        @Override
        public Writer append(CharSequence csq) throws IOException {
            // A null sequence writes nothing; no "null" text is produced.
            if (csq != null) {
                write(csq);
            }

            return this;
        }

        @Override
        public Writer append(CharSequence csq, int start, int end) throws IOException {
            // A null sequence is ignored before subSequence is called, so start and end are not
            // checked in that case.
            if (csq != null) {
                append(csq.subSequence(start, end));
            }

            return this;
        }

        @Override
        public void close() throws IOException {
            // This only drops the reused sequence. The operator is neither closed nor told, and a
            // later char-array write creates a new sequence and still reaches it.
            charSequence = null;
        }

        /**
         * Does nothing.
         */
        @Override
        public void flush() throws IOException {
        }

        /**
         * A null answer counts as "continue".
         */
        private final boolean isContinue() {
            return bContinue == null || bContinue;
        }

        @Override
        public void write(char[] array, int off, int len) throws IOException {
            // Once the operator has answered FALSE, writes through this method are dropped without
            // error. The initial null state, or a null answer, keeps the writes flowing.
            if (isContinue()) {
                if (charSequence == null) {
                    charSequence = new SubSequence();
                }

                // The same sequence object is reused and points straight into the caller's buffer.
                // The operator sees these characters only while the call lasts and must copy them
                // if it keeps them.
                charSequence.array = array;
                charSequence.off = off;
                charSequence.len = len;

                write(charSequence);
            }
        }

        private final void write(CharSequence data) throws IOException {
            assert data != null;

            try {
                bContinue = dst.unFct(data);
            } catch (StlException e) {
                // An IOException the operator wrapped, as AppendableOperator does, is unwrapped so
                // Writer callers see the original exception type. Any other StlException
                // propagates as is; that compiles because StlException is unchecked.
                final Throwable t = e.getCause();

                if (t instanceof IOException) {
                    throw (IOException) t;
                }
                throw e;
            }
        }

        @Override
        public void write(int c) throws IOException {
            // Per the Writer contract, only the low 16 bits of c are kept; for example, 0x10041 is
            // written as 'A'.
            singleCharBuffer[0] = (char) c;
            write(singleCharBuffer, 0, 1);
        }

        @Override
        public void write(String str) throws IOException {
            append(str);
        }

        @Override
        public void write(String str, int off, int len) throws IOException {
            if (str != null) {
                // Offset and length become the end index subSequence expects. For example, off 2
                // and len 3 select characters 2, 3 and 4.
                append(str.subSequence(off, off + len));
            }
        }
    }

    /**
     * For the random generators, null marks the end of the sequence.
     */
    public static interface Generator<K> {
        K generate() throws StlException;
    }

    /**
     * The argument supplies the source for this call; the random generators use it in place of
     * their own Random.
     */
    public static interface GeneratorFlyweight<K, P> {
        K generate(P v) throws StlException;
    }

    /**
     * Returns a primitive, so unlike Boolean operators it has no undecided answer.
     */
    public static interface UnaryCompare<K> {
        boolean unCmp(K v);
    }

    /**
     * Several Boolean results here act as "continue" signals: null and TRUE go on, and only FALSE
     * stops. Tee operators, the writer and status() all read them this way.
     */
    public static interface UnaryOperator<K, V> {
        V unFct(K v) throws StlException;
    }

    /**
     * The second argument supplies the target per call, which lets one stateless instance serve
     * many targets; for example, appender() writes to whichever Appendable it is given.
     */
    public static interface UnaryOperatorFlyweight<K, V, P> {
        V unFct(K k, P v) throws StlException;
    }

    public interface DeserializerProvider<K, V> {
        UnaryOperator<? super V, ? extends K> getDeserializer();
    }

    /**
     * Pair of a serializing operator and a deserializing operator.
     *
     * @param <K> type of the object to serialize.
     * @param <V> type of the serialized object.
     */
    public interface Serializer<K, V> extends SerializerProvider<K, V>, DeserializerProvider<K, V> {
        @Override
        UnaryOperator<? super V, ? extends K> getDeserializer();

        @Override
        UnaryOperator<? super K, ? extends V> getSerializer();
    }

    /**
     * Provides a serializer.
     *
     * @param <K> type of the object to serialize.
     * @param <V> type of the serialized object.
     */
    public interface SerializerProvider<K, V> {
        UnaryOperator<? super K, ? extends V> getSerializer();
    }

    /**
     * These flyweights hold no state, so one shared instance serves every caller. Raw types let
     * the generic factories return them under any type arguments through an unchecked conversion.
     */
    private static final UnaryOperatorFlyweight APPENDABLE_OPERATOR = new AppendableOperatorFlyweight();

    private static final BinaryCompare BINARY_COMPARABLE = new BinaryComparable<Comparable<Object>>();

    /**
     * Adds bytes.
     */
    private static final UnaryOperatorFlyweight<ByteReference, Boolean, ByteReference> BYTE_SUM = new ByteReferenceSum();

    private static final UnaryOperatorFlyweight COLLECTION_INSERTER = new InserterOnCollectionFlyweight<Object>();
    private static final Comparator COMPARE_ENTRY = new CompareEntry();
    private static final Comparator COMPARE_ENTRY_BY_KEY = new CompareByKey<Comparable<Object>>();
    private static final Comparator COMPARE_ENTRY_BY_VALUE = new CompareByValue<Comparable<Object>>();

    private static final ContainsCollectionOperatorFlyweight CONTAINS_COLLECTION_OPERATOR = new ContainsCollectionOperatorFlyweight<Object>();

    private static final UnaryOperator CONVERT_FROM_ARRAY = new ConvertFromArray();
    private static final UnaryOperator CONVERT_TO_ARRAY = new ConvertToArray();
    private static final CopyList COPY_LIST = new CopyList<Object>();
    private static final CopySet COPY_SET = new CopySet<Object>();

    /**
     * Adds doubles.
     */
    private static final UnaryOperatorFlyweight<DoubleReference, Boolean, DoubleReference> DOUBLE_SUM = new DoubleReferenceSum();

    /**
     * The array is shared; having no elements, it has nothing that callers could change.
     */
    public static final String[] EMPTY_STRING_ARRAY = {};
    private static final Object[] EMPTY_ARRAY = {};
    private static final BinaryCompare EQUALS_COMPARE = new EqualsComparable<Object, Object>();

    /**
     * This and CONTAINS_OPERATOR and MAP_EQUALS_COMPARE below read EQUALS_COMPARE while the class
     * initializes, so they must stay after its declaration.
     */
    private static final BinaryCompare ARRAY_EQUALS_COMPARE = new ArrayEqualsComparable<Object, Object>(EQUALS_COMPARE);
    private static final ContainsMapOperatorFlyweight CONTAINS_OPERATOR = new ContainsMapOperatorFlyweight<Object, Object>(EQUALS_COMPARE);

    /**
     * Adds floats.
     */
    private static final UnaryOperatorFlyweight<FloatReference, Boolean, FloatReference> FLOAT_SUM = new FloatReferenceSum();
    private static final UnaryOperator ICU4J_COLLATORS = new ICU4JCollators();
    private static final UnaryOperator IDENTITY_OPERATOR = new IdentityOperator();
    /**
     * Static initializers run in textual order, so this line must stay below IDENTITY_OPERATOR. If
     * it were moved above, serializer() would receive null for both operators.
     */
    private static final Serializer IDENTITY_SERIALIZER = serializer(IDENTITY_OPERATOR, IDENTITY_OPERATOR);

    /**
     * Adds integers.
     */
    private static final UnaryOperatorFlyweight<IntReference, Boolean, IntReference> INT_SUM = new IntReferenceSum();

    /**
     * The separator is read once, when the class initializes; later changes to the property are
     * not seen.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Adds longs.
     */
    private static final UnaryOperatorFlyweight<LongReference, Boolean, LongReference> LONG_SUM = new LongReferenceSum();
    private static final BinaryCompare MAP_EQUALS_COMPARE = new MapEqualsComparable<Object, Object>(EQUALS_COMPARE);
    private static final MapPut MAP_PUT = new MapPut<Object, Object>();
    private static final MissesCollectionOperatorFlyweight MISSES_COLLECTION_OPERATOR = new MissesCollectionOperatorFlyweight<Object>();
    private static final NameOperator NAME_OPERATOR = new NameOperator();
    /**
     * A zero-length argument list for reflective calls to no-argument methods, as is EMPTY_ARRAY.
     */
    private static final Object[] NO_PARAMETERS = {};
    private static final BinaryCompare NOT_EQUALS_COMPARE = new NotEqualsComparable<Object, Object>();
    private static final UnaryOperator NULL_METHOD = new NullMethod<Object>();
    /**
     * A named null, returned for null input to the array converters.
     */
    private static final String[] NULL_STRING_ARRAY = null;
    private static final PatternOperatorFlyweight PATTERN_OPERATOR = new PatternOperatorFlyweight();
    private static final UnaryOperatorFlyweight QUEUE_INSERTER = new InserterOnQueueFlyweight<Object>();
    private static final QuoteReplacementImpl QUOTE_REPLACEMENT = new QuoteReplacementImpl();
    private static final UnaryOperator SELECT_KEY = new SelectKey();
    private static final UnaryOperator SELECT_VALUE = new SelectValue();

    /**
     * Adds shorts.
     */
    private static final UnaryOperatorFlyweight<ShortReference, Boolean, ShortReference> SHORT_SUM = new ShortReferenceSum();
    private static final ToStringOperator TO_STRING_OPERATOR = new ToStringOperator();
    private static final TruthOperator TRUTH_OPERATOR = new TruthOperator<Object>();
    private static final UnmapOperatorFlyweight UNMAP_OPERATOR = new UnmapOperatorFlyweight<Object, Object>();
    private static final UntruthOperator UNTRUTH_OPERATOR = new UntruthOperator<Object>();

    /**
     * Name of the static factory method looked up when converting.
     */
    private static final String VALUE_OF_NAME = "valueOf";

    private static final boolean accepts(final Class<?> type, final Class<?>[] params) {
        boolean result = false;

        // Exactly one parameter is required, and its type must accept the given class. For
        // example, Number accepts Integer, but int does not.
        if (params.length == 1) {
            final Class<?> class1 = params[0];

            if (class1.isAssignableFrom(type)) {
                result = true;
            }
        }

        return result;
    }

    private static final boolean accepts(final Class<?> type, final Method method) {
        return accepts(type, method.getParameterTypes());
    }

    public static final <T> UnaryOperator<T, Boolean> and(final UnaryOperator<? super T, ? extends Boolean> first, final UnaryOperator<? super T, ? extends Boolean> second) {
        assert first != null;
        assert second != null;

        return new AndOperator<T>(first, second);
    }

    public static final UnaryOperatorFlyweight<CharSequence, Boolean, Appendable> appender() {
        // One shared instance serves every caller; the Appendable arrives with each call.
        return APPENDABLE_OPERATOR;
    }

    public static final UnaryOperator<CharSequence, Boolean> appender(final Appendable appendable) {
        assert appendable != null;
        return new AppendableOperator(appendable);
    }

    public static final <K, V> BinaryCompare<K[], V[]> array_equal() {
        return ARRAY_EQUALS_COMPARE;
    }

    public static final <K, V> BinaryCompare<K[], V[]> array_equal(final BinaryCompare<? super K, ? super V> pred) {
        return new ArrayEqualsComparable<K, V>(pred);
    }

    public static final UnaryOperator<String, Object> bundle(final ResourceBundle res) {
        assert res != null;

        return new ResourceBundleResolver(res);
    }

    public static final UnaryOperatorFlyweight<ByteReference, Boolean, ByteReference> byteSum() {
        return BYTE_SUM;
    }

    public static final <K, V> UnaryOperator<K, V> cache(final UnaryOperator<? super K, ? extends V> operator) {
        assert operator != null;

        // A fresh map is created per operator, so cached results are not shared between operators.
        return new CachedOperatorImpl<K, V>(operator, Collections.<K, V>newHashMap());
    }

    public static final <K, V> UnaryOperator<K, V> cache(final UnaryOperator<? super K, ? extends V> operator, final Map<? super K, V> map) {
        assert operator != null;
        assert map != null;

        return new CachedOperatorImpl<K, V>(operator, map);
    }

    public static final Callable<?> callable(final Object obj, final Method m, final Object... args) {
        assert obj != null;
        assert m != null;

        return new MethodInvokerImpl(obj, m, args);
    }

    public static final <K, V> UnaryOperator<K, V> choose(final UnaryOperator<? super K, ? extends Boolean> condition,
                                                                 final UnaryOperator<? super K, ? extends V> tDelegate,
                                                                 final UnaryOperator<? super K, ? extends V> fDelegate) {
        assert tDelegate != null;
        assert condition != null;
        assert fDelegate != null;

        // Passing tDelegate again as the undefined branch makes a null condition result behave
        // like TRUE.
        return ternary(condition, tDelegate, fDelegate, tDelegate);
    }

    /**
     * Returns the collator for the specified locale.
     *
     * @param locale the locale.
     * @return the collator, never null.
     */
    public static final Comparator<? super String> collator(final Locale locale) {
        return collators().unFct(locale);
    }

    /**
     * Returns the collators.
     *
     * @return the collators, never null.
     */
    public static final UnaryOperator<? super Locale, ? extends Comparator<? super String>> collators() {
        return ICU4J_COLLATORS;
    }

    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperatorFlyweight<T, Boolean, Collection<? super T>> collection_contains() {
        return CONTAINS_COLLECTION_OPERATOR;
    }

    /**
     * Returns an operator that returns <code>true</code> when an object does not belong to an input collection.
     *
     * @param <T> type of the object to check.
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperatorFlyweight<T, Boolean, Collection<? super T>> collection_misses() {
        return MISSES_COLLECTION_OPERATOR;
    }

    public static final <K, V1, V2, W> UnaryOperator<K, W> combine(final UnaryOperator<? super Map.Entry<? extends V1, ? extends V2>, ? extends W> operator,
                                                                          final UnaryOperator<? super K, ? extends V1> leftOperator,
                                                                          final UnaryOperator<? super K, ? extends V2> rightOperator) {
        assert operator != null;
        assert leftOperator != null;
        assert rightOperator != null;

        return new CombineOperator<K, V1, V2, W>(operator, leftOperator, rightOperator);
    }

    public static final <K, V1, V2, W, P> UnaryOperatorFlyweight<K, W, P> combine(final UnaryOperatorFlyweight<? super Map.Entry<? extends V1, ? extends V2>, ? extends W, ? super P> operator,
                                                                                         final UnaryOperatorFlyweight<? super K, ? extends V1, ? super P> leftOperator,
                                                                                         final UnaryOperatorFlyweight<? super K, ? extends V2, ? super P> rightOperator) {
        assert operator != null;
        assert leftOperator != null;
        assert rightOperator != null;

        return new CombineOperatorFlyweight<K, V1, V2, W, P>(operator, leftOperator, rightOperator);
    }

    /**
     * Returns a binary comparator built from the Comparable interface
     *
     * @param <T> type of the data to compare.
     * @return the binary comparator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T extends Comparable<? super T>> BinaryCompare<T, T> comparable() {
        // Every caller gets the same stateless instance, whatever the type argument.
        return BINARY_COMPARABLE;
    }

    /**
     * Converts a binary comparator into a comparator.
     *
     * @param <T>      type of the objects to compare.
     * @param compare the binary comparator, never null.
     * @return the comparator, never null.
     */
    public static final <T> Comparator<T> comparator(final BinaryCompare<? super T, ? super T> compare) {
        assert compare != null;
        return new ComparatorOnBinaryCompare<T>(compare);
    }

    /**
     * Compose two comparators.
     *
     * @param <K>      type of the data to compare.
     * @param first  first comparator, never null.
     * @param second second comparator, never null.
     * @return the comparator, new instance, never null.
     */
    public static final <K> Comparator<K> compare(final Comparator<? super K> first, final Comparator<? super K> second) {
        assert first != null;
        assert second != null;
        return new TwoLevelComparator<K>(first, second);
    }

    /**
     * Compose three comparators.
     *
     * @param <K>      type of the data to compare.
     * @param first  first comparator, never null.
     * @param second second comparator, never null.
     * @param third  third comparator, never null.
     * @return the comparator, new instance, never null.
     */
    public static final <K> Comparator<K> compare(final Comparator<? super K> first,
                                                         final Comparator<? super K> second,
                                                         final Comparator<? super K> third) {
        assert first != null;
        assert second != null;
        assert third != null;

        return new ThreeLevelComparator<K>(first, second, third);
    }

    /**
     * Compare operator.
     *
     * @param <K>      type of the object to compare.
     * @param <V>      type of the values that can be compared.
     * @param operator the operator, never null.
     * @return the comparator on the key <code>K</code>, not null.
     */
    public static final <K, V extends Comparable<? super V>> Comparator<K> compare(final UnaryOperator<? super K, ? extends V> operator) {
        assert operator != null;
        return compare(operator, Algorithm.<V>comparator());
    }

    /**
     * Compose two comparators.
     *
     * @param <K>      type of the object to compare.
     * @param <V>      type of the values that can be compared.
     * @param operator operator transforming <code>K</code> objects into <code>V</code> objects, never null.
     * @param cmp      comparator used to compare <code>V</code> objects, never null.
     * @return the comparator on the key <code>K</code>, not null.
     */
    public static final <K, V> Comparator<K> compare(final UnaryOperator<? super K, ? extends V> operator, final Comparator<? super V> cmp) {
        assert operator != null;
        assert cmp != null;
        return new TransformComparator<K, V>(cmp, operator);
    }

    /**
     * Returns a comparator to compare keys. Keys can be null.
     *
     * @param <K> type of the keys.
     * @param <V> type of the values.
     * @return the comparator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <K extends Comparable<? super K>, V extends Comparable<? super V>> Comparator<Map.Entry<? extends K, ? extends V>> compareEntry() {
        return COMPARE_ENTRY;
    }

    /**
     * Returns a comparator that compares keys.
     *
     * @param <T> type of the keys.
     * @return the comparator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T extends Comparable<? super T>> Comparator<Map.Entry<? extends T, ?>> compareEntryByKey() {
        return COMPARE_ENTRY_BY_KEY;
    }

    /**
     * Returns a comparator that compares values.
     *
     * @param <T> type of the values.
     * @return the comparator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T extends Comparable<? super T>> Comparator<? super Map.Entry<?, ? extends T>> compareEntryByValue() {
        return COMPARE_ENTRY_BY_VALUE;
    }

    public static final <K, V, W> Serializer<K, W> concat(Serializer<K, V> first, Serializer<V, W> second) {
        assert first != null;
        assert second != null;
        return new SerializerAdapter<K, V, W>(first, second);
    }

    public static final <K, V, W> UnaryOperator<K, W> concat(UnaryOperator<? super K, ? extends V> first,
                                                                    UnaryOperator<? super V, ? extends W> second) {
        assert first != null;
        assert second != null;
        return new ConcatOperator<K, V, W>(first, second);
    }

    public static final <K, V, W, P> UnaryOperatorFlyweight<K, W, P> concat(UnaryOperator<? super K, ? extends V> first,
                                                                                   UnaryOperatorFlyweight<? super V, ? extends W, ? super P> second) {
        assert first != null;
        assert second != null;
        return new ConcatOperatorFlyweight2<K, V, W, P>(first, second);
    }

    public static final <K, V> UnaryOperator<K, V> concat(UnaryOperator<? super K, ? extends V> operator, V replacement) {
        assert operator != null;
        return new DefaultOperator<K, V>(operator, replacement);
    }

    public static final <K, V, W, P> UnaryOperatorFlyweight<K, W, P> concat(UnaryOperatorFlyweight<? super K, ? extends V, ? super P> first,
                                                                                   UnaryOperator<? super V, ? extends W> second) {
        assert first != null;
        assert second != null;
        return new ConcatOperatorFlyweight1<K, V, W, P>(first, second);
    }

    public static final <K, V, W, P> UnaryOperatorFlyweight<K, W, P> concat(UnaryOperatorFlyweight<? super K, ? extends V, ? super P> first,
                                                                                   UnaryOperatorFlyweight<? super V, ? extends W, ? super P> second) {
        assert first != null;
        assert second != null;
        return new ConcatOperatorFlyweight<K, V, W, P>(first, second);
    }

    public static final <K, V> UnaryOperator<K, V> condition(final UnaryOperator<? super K, ? extends Boolean> condition,
                                                                    final UnaryOperator<? super K, ? extends V> delegate,
                                                                    final V defaultValue) {
        return new ConditionOperator<K, V>(condition, delegate, defaultValue);
    }

    public static final <K, V, P> UnaryOperatorFlyweight<K, V, P> condition(final UnaryOperator<? super K, ? extends Boolean> condition,
                                                                            final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> delegate,
                                                                            final V defaultValue) {
        return new ConditionOperatorFlyweight1<K, V, P>(condition, delegate, defaultValue);
    }

    public static final <K, V, P> UnaryOperatorFlyweight<K, V, P> condition(final UnaryOperatorFlyweight<? super K, ? extends Boolean, ? super P> condition,
                                                                            final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> delegate,
                                                                            final V defaultValue) {
        return new ConditionOperatorFlyweight<K, V, P>(condition, delegate, defaultValue);
    }

    /**
     * Returns an operator that always return the value set in parameter.
     *
     * @param object the value returned by the functor.
     * @param <K>    type of the parameter of the functor.
     * @param <V>    type of the value returned by the functor.
     * @return the operator, never null.
     */
    public static final <K, V> UnaryOperator<K, V> constant(final V object) {
        return new ConstOperator<K, V>(object);
    }

    public static final <T> UnaryOperator<T, Boolean> contains(final Collection<? super T> coll) {
        // The collection is kept by reference, so later changes to it affect the answers.
        return new ContainsCollectionOperator<T>(coll);
    }

    /**
     * Returns an operator that checks the key and the value.
     *
     * @param <V1> type of the values in the map.
     * @param <V2> type of the values to compare with.
     * @param map  map against which values are compared.
     * @return the operator, never null.
     */
    public static final <V1, V2> UnaryOperator<Map.Entry<?, ? extends V1>, Boolean> contains(final Map<?, ? extends V2> map) {
        // Values are compared with equal(), so two nulls match.
        return new ContainsMapOperator<V1, V2>(map, equal());
    }

    /**
     * Returns an operator that checks the key and the value.
     *
     * @param <V1>     type of the values in the map.
     * @param <V2>     type of the values to compare with.
     * @param cmp      comparator used on the values.
     * @param map      map against which values are compared.
     * @return the operator, never null.
     */
    public static final <V1, V2> UnaryOperator<Map.Entry<?, ? extends V1>, Boolean> contains(final Map<?, ? extends V2> map,
                                                                                                    final BinaryCompare<? super V1, ? super V2> cmp) {
        return new ContainsMapOperator<V1, V2>(map, cmp);
    }

    /**
     * Returns a converter.
     *
     * @param from the source class, never null.
     * @param to   the destination class, never null.
     * @param <K>  type of the source class.
     * @param <V>  type of the destination class.
     * @return the converter, null if not converter it not found.
     */
    @SuppressWarnings("unchecked")
    public static final <K, V> UnaryOperator<K, V> convert(final Class<? extends K> from, final Class<? extends V> to) {
        assert from != null;
        assert to != null;

        UnaryOperator result = null;

        // Attempts run in this order: identity, a public one-argument constructor, a static
        // valueOf, a static from<SimpleName>, unwrapping an array source, wrapping into an array
        // target, and finally any fitting method. The first match wins. getConstructors and
        // getMethods return members in no particular order, so when several candidates fit, the
        // one chosen may differ between runtimes.
        if (to.isAssignableFrom(from)) {
            return IDENTITY_OPERATOR;
        }

        /*
         * First check for constructor accepting the object.
         */
        if (result == null) {
            // The constructor must take exactly one parameter whose type accepts the source class.
            // Primitive parameters never match, because int.class is not assignable from
            // Integer.class.
            for (final Constructor c : to.getConstructors()) {
                if (accepts(from, c.getParameterTypes())) {
                    return new ConvertByConstructor(c);
                }
            }
        }

        /*
         * Then check for static "valueOf".
         */
        if (result == null) {
            // valueOf and from<SimpleName> are looked up on the source class, not the target. For
            // example, Integer's valueOf(String) takes a String, so it is not accepted when
            // converting from Integer.
            for (final Method m : from.getMethods()) {
                final Class<?> retType = m.getReturnType();

                if (VALUE_OF_NAME.equals(m.getName()) && to.isAssignableFrom(retType) && isStatic(m) && accepts(from, m)) {
                    return new ConvertByStaticMethod(m);
                }
            }
        }

        if (result == null) {
            // The name is built from the simple name, so a source class Foo looks for a static
            // fromFoo accepting Foo.
            final String fromName = "from" + from.getSimpleName();

            for (final Method m : from.getMethods()) {
                final Class<?> retType = m.getReturnType();

                if (fromName.equals(m.getName()) && to.isAssignableFrom(retType) && isStatic(m) && accepts(from, m)) {
                    return new ConvertByStaticMethod(m);
                }
            }
        }

        if (result == null && from.isArray()) {
            // For an array source, only the first element is converted, through
            // CONVERT_FROM_ARRAY; null or empty arrays then give null. The recursion ends because
            // each step goes one array dimension down.
            final UnaryOperator fromComponent2Obj = convert(from.getComponentType(), to);

            if (fromComponent2Obj != null) {
                result = concat(CONVERT_FROM_ARRAY, fromComponent2Obj);
            }
        }

        if (result == null && to.isArray()) {
            // For an array target, the converted value is wrapped in a one-element array whose
            // component type is the value's runtime class, not necessarily the target's component
            // type. An Integer result for a Number[] target gives an Integer[].
            final UnaryOperator from2ToComponent = convert(from, to.getComponentType());

            if (from2ToComponent != null) {
                result = concat(from2ToComponent, CONVERT_TO_ARRAY);
            }
        }

        /*
         * Last chance, search for any method.
         */
        if (result == null) {
            // This last resort takes any public static method accepting the source, or any public
            // no-argument instance method, whose return type fits the target, for example
            // toString() when the target is String.
            for (final Method m : from.getMethods()) {
                if (to.isAssignableFrom(m.getReturnType())) {
                    final Class<?>[] types = m.getParameterTypes();

                    if (isStatic(m)) {
                        if (accepts(from, types)) {
                            result = new ConvertByStaticMethod(m);
                            break;
                        }
                    } else {
                        if (types.length == 0) {
                            result = new ConvertByMemberMethod(m);
                            break;
                        }
                    }
                }
            }
        }

        // null means no route was found. The array branches may leave a composed operator here.
        return result;
    }

    /**
     * Returns an operator that generates an array of values.
     *
     * @param operators array of operators, never null.
     * @param <K>       type of the objects to transform.
     * @param <V>       type of the values.
     * @return the operators that transforms the objects into an array, never null.
     */
    public static final <K, V> UnaryOperator<K, V[]> convert(final UnaryOperator<? super K, ? extends V>... operators) {
        // The varargs array is stored as given, not copied.
        return new ArrayFromOperatorsOperator<K, V>(operators);
    }

    /**
     * Returns an operator that copy the collection into a list and returns the list.
     *
     * @param <T> type of the elements in the collection.
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperator<Collection<? extends T>, List<T>> copyList() {
        return COPY_LIST;
    }

    /**
     * Returns an operator that copy the collection into a set and returns the set.
     *
     * @param <T> type of the elements in the collection.
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperator<Collection<? extends T>, Set<T>> copySet() {
        return COPY_SET;
    }

    /**
     * Returns a comparator with an epsilon. The comparator does not check if the dates are equal but uses an epsilon: the
     * epsilon defines the interval of date that will be treated as equal.
     *
     * @param epsilon the interval in msec.
     * @return the comparator, never null.
     */
    public static final Comparator<Date> dateComparator(final long epsilon) {
        // The epsilon is inclusive: dates exactly epsilon milliseconds apart still compare equal.
        return new FuzzyDateComparator<Date>(epsilon);
    }

    private static final <K> K defaultValue(K v, K defaultValue) {
        return v != null ? v : defaultValue;
    }

    /**
     * Returns a functor adding double references.
     *
     * @return the functor, never null.
     */
    public static final UnaryOperatorFlyweight<DoubleReference, Boolean, DoubleReference> doubleSum() {
        return DOUBLE_SUM;
    }

    /**
     * Returns a binary operator testing if two objects are equal.
     *
     * @return the binary operator.
     */
    public static final <K, V> BinaryCompare<K, V> equal() {
        return EQUALS_COMPARE;
    }

    /**
     * Returns a binary comparator built from another comparator.
     *
     * @param cmp  comparator used for comparing the objects.
     * @param <T>  type of the objects.
     * @return the binary operator, never null.
     */
    public static final <T> BinaryCompare<T, T> equal(final Comparator<? super T> cmp) {
        assert cmp != null;
        return new BinaryComparator<T>(cmp);
    }

    /**
     * Returns an operator that checks which sequence matches the pattern.
     *
     * @param pattern pattern to be used.
     * @return the operator, never null.
     */
    public static final UnaryCompare<CharSequence> equal(final Pattern pattern) {
        return new PatternOperator(pattern);
    }

    /**
     * Returns a functor checking if the data object is equal to the parameter object. Two objects are equals if the data object is
     * null and the parameter object is null, or the parameter object is not null and
     * <code>data.equals(parameter) == true</code>.
     *
     * @param object the object to compare with.
     * @return the boolean functor, never null.
     */
    public static final <T> UnaryOperator<T, Boolean> equal(final T object) {
        return new EqualsOperator<T>(object);
    }

    /**
     * Converts an <code>Exception</code> into a {@link StlException}.
     *
     * @param t the exception to be wrapped.
     * @return the standard library exception, never null.
     */
    public static final StlException exception(final Throwable t) {
        // The cause is kept and returned by getCause().
        return new WrapperException(t);
    }

    /**
     * Returns an operator that goes through several operators until it finds one that worked, i.e. returning a non null value.
     *
     * @param operators array of operators, never null.
     * @return the fallback operator, never null.
     */
    public static final <K, V> UnaryOperator<K, V> fallback(final UnaryOperator<? super K, ? extends V>... operators) {
        assert operators != null;
        return new FallbackOperator<K, V>(operators);
    }

    /**
     * Returns an operator that goes through several operators until it finds one that worked, i.e. returning a non null value.
     *
     * @param obj1 first operator, never null.
     * @param obj2 second operator, never null.
     * @return the fallback operator, never null.
     */
    public static final <K, V> UnaryOperator<K, V> fallback(final UnaryOperator<? super K, ? extends V> obj1, final UnaryOperator<? super K, ? extends V> obj2) {
        assert obj1 != null;
        assert obj2 != null;
        // The array is created raw because Java cannot create an array of a parameterized type.
        return new FallbackOperator<K, V>(new UnaryOperator[] {obj1, obj2});
    }

    /**
     * Returns an operator that goes through several operators until it finds one that worked, i.e. returning a non null value.
     *
     * @param obj1 first operator, never null.
     * @param obj2 second operator, never null.
     * @param obj3 third operator, never null.
     * @return the fallback operator, never null.
     */
    public static final <K, V> UnaryOperator<K, V> fallback(final UnaryOperator<? super K, ? extends V> obj1, final UnaryOperator<? super K, ? extends V> obj2, final UnaryOperator<? super K, ? extends V> obj3) {
        assert obj1 != null;
        assert obj2 != null;
        assert obj3 != null;

        // The array is raw for the same reason as in the two-operator form.
        return new FallbackOperator<K, V>(new UnaryOperator[] {obj1, obj2, obj3});
    }

    /**
     * Returns an operator that goes through several operators until it finds one that worked, i.e. returning a non null value.
     *
     * @param obj1 first operator, never null.
     * @param obj2 second operator, never null.
     * @param obj3 third operator, never null.
     * @param obj4 fourth operator, never null.
     * @return the fallback operator, never null.
     */
    public static final <K, V> UnaryOperator<K, V> fallback(final UnaryOperator<? super K, ? extends V> obj1, final UnaryOperator<? super K, ? extends V> obj2, final UnaryOperator<? super K, ? extends V> obj3, final UnaryOperator<? super K, ? extends V> obj4) {
        assert obj1 != null;
        assert obj2 != null;
        assert obj3 != null;
        assert obj4 != null;

        // The array is raw for the same reason as in the two-operator form.
        return new FallbackOperator<K, V>(new UnaryOperator[] {obj1, obj2, obj3, obj4});
    }

    /**
     * Returns a conversion operator that field into the value of the same field in another object.
     *
     * @param field the field to be accessed, never null.
     * @param <K>   type of the object that will be passed to the operator.
     * @param <V>   type of the value returned by the object.
     * @return the operator converting an object into the value of a field.
     */
    public static final <K, V> UnaryOperator<K, V> field(final Field field) {
        assert field != null;
        return new FieldAccessor<K, V>(field);
    }

    /**
     * Returns a functor adding float references.
     *
     * @return the functor, never null.
     */
    public static final UnaryOperatorFlyweight<FloatReference, Boolean, FloatReference> floatSum() {
        return FLOAT_SUM;
    }

    /**
     * Returns an invoker for all parameter invocations, i.e. wraps a method call into a generator.
     *
     * @param object the data used for invocation, never null.
     * @param method the method that will be called, never null.
     * @param params the parameters that method will be called with.
     * @return the invoker, never null.
     */
    public static final Generator<?> generator(final Object object, final Method method, final Object... params) {
        assert object != null;
        assert method != null;

        // The same invoker backs callable(), so both share the argument-array rule of
        // MethodInvokerImpl.
        return new MethodInvokerImpl(object, method, params);
    }

    /**
     * Returns a generator that will always return the same value.
     *
     * @param object the value returned by the generator.
     * @return the generator, never null.
     */
    public static final <V> Generator<V> generator(final V object) {
        return new StaticGenerator<V>(object);
    }

    /**
     * Returns a functor that will return the value of the specified field in the specified object.
     *
     * @param object the object to get the attribute value from, never null.
     * @param field  the field.
     * @return the operator, never null.
     */
    public static final Generator<?> getter(final Object object, final Field field) {
        assert object != null;
        assert field != null;

        return new FieldGenerator(object, field);
    }

    /**
     * Returns a functor that will return the value of the specified method in the specified object.
     *
     * @param object the object to get the attribute value from, never null.
     * @param method the method.
     * @return the operator, never null.
     */
    public static final Generator<?> getter(final Object object, final Method method) {
        assert object != null;
        assert method != null;
        // The getter is invoked with an empty argument list, so it must take no parameters.
        assert method.getParameterTypes().length == 0;

        return new GetterImpl(object, method);
    }

    /**
     * Returns a functor that will return the value of the specified getter method for an object.
     *
     * @param object the object to get the attribute value from.
     * @param name   the method.
     * @return the operator, never null.
     * @throws StlException if the method cannot be looked up.
     */
    public static final Generator<?> getter(final Object object, final String name) throws StlException {
        assert object != null;
        assert name != null;

        try {
            // Names follow bean property rules, so "name" finds getName(). A matching property
            // without a read method is skipped, and the method returns null if no other property
            // matches. Introspection errors are wrapped in WrapperException.
            final BeanInfo info = Introspector.getBeanInfo(object.getClass());
            final PropertyDescriptor[] descriptors = info.getPropertyDescriptors();

            for (final PropertyDescriptor descriptor : descriptors) {
                if (name.equals(descriptor.getName())) {
                    final Method method = descriptor.getReadMethod();

                    if (method != null) {
                        return getter(object, method);
                    }
                }
            }

            return null;
        } catch (Exception e) {
            throw new WrapperException(e);
        }
    }

    /**
     * Returns a binary operator comparing whether a value is greater than another value.
     *
     * @param cmp  comparator used for comparing the objects.
     * @param <T>  type of the objects.
     * @return the binary comparator, never null.
     */
    public static final <T> BinaryCompare<T, T> greater(final Comparator<? super T> cmp) {
        assert cmp != null;
        return new BinaryGreater<T>(cmp);
    }

    /**
     * Returns a binary operator comparing whether a value is greater or equal than another value.
     *
     * @param cmp  comparator used for comparing the objects.
     * @param <T>  type of the objects.
     * @return the binary comparator, never null.
     */
    public static final <T> BinaryCompare<T, T> greater_equal(final Comparator<? super T> cmp) {
        assert cmp != null;
        return new BinaryGreaterEqual<T>(cmp);
    }

    /**
     * Returns a functor returning the data object itself.
     *
     * @param <T> type of the data object(s)
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperator<T, T> identity() {
        return IDENTITY_OPERATOR;
    }

    @SuppressWarnings("unchecked")
    public static final <T> Serializer<T, T> identitySerializer() {
        return IDENTITY_SERIALIZER;
    }

    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperatorFlyweight<? super T, Boolean, Collection<? super T>> inserter() {
        // Every caller gets the same stateless instance; the collection arrives with each call.
        return COLLECTION_INSERTER;
    }

    /**
     * Returns an operator that inserts elements in a collection.
     *
     * @param <T>  type of the elements in the collection.
     * @param coll collection where elements are inserted, never null.
     * @return the operator, never null.
     */
    public static final <T> UnaryOperator<? super T, Boolean> inserter(final Collection<? super T> coll) {
        assert coll != null;
        return new InserterOnCollection<T>(coll);
    }

    /**
     * Returns an operator that inserts elements in a queue.
     *
     * @param <T>   type of the elements in the collection.
     * @param stack queue where elements are inserted, never null.
     * @return the operator, never null.
     */
    public static final <T> UnaryOperator<? super T, Boolean> inserter(final Queue<? super T> stack) {
        assert stack != null;
        return new InserterOnQueue<T>(stack);
    }

    /**
     * Returns a functor adding int references.
     *
     * @return the functor, never null.
     */
    public static final UnaryOperatorFlyweight<IntReference, Boolean, IntReference> intSum() {
        return INT_SUM;
    }

    /**
     * Lengths must match, and each given type must be assignable to the method parameter at the
     * same position. A null entry in types matches any parameter, and a primitive parameter only
     * matches the same primitive class.
     */
    private static final boolean isCompatible(final Class<?>[] types, final Class<?>[] params) {
        boolean result = types.length == params.length;

        if (result) {
            final int len = types.length;

            for (int i = 0; i < len; i++) {
                final Class<?> o = types[i];

                if (o != null) {
                    if (!params[i].isAssignableFrom(o)) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * A null argument matches any parameter. A boxed value never matches a primitive parameter,
     * because Integer.class is not assignable to int.class, so a method taking int is not found
     * for an Integer argument.
     */
    private static final boolean isCompatible(final Object[] params, final Class<?>[] types) {
        boolean result = params.length == types.length;

        if (result) {
            final int len = params.length;

            for (int i = 0; i < len; i++) {
                final Object o = params[i];

                if (o != null) {
                    if (!types[i].isAssignableFrom(o.getClass())) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Tests the static bit of the modifier mask.
     */
    private static final boolean isStatic(final Method m) {
        return (m.getModifiers() & Modifier.STATIC) == Modifier.STATIC;
    }

    /**
     * Returns a binary operator comparing whether a value is less than another value.
     *
     * @param cmp  comparator used for comparing the objects.
     * @param <T>  type of the objects.
     * @return the binary comparator, never null.
     */
    public static final <T> BinaryCompare<T, T> less(final Comparator<? super T> cmp) {
        assert cmp != null;
        return new BinaryLess<T>(cmp);
    }

    /**
     * Returns a binary operator comparing whether a value is less or equal than another value.
     *
     * @param cmp  comparator used for comparing the objects.
     * @param <T>  type of the objects.
     * @return the binary comparator, never null.
     */
    public static final <T> BinaryCompare<T, T> less_equal(final Comparator<? super T> cmp) {
        assert cmp != null;
        return new BinaryLessEqual<T>(cmp);
    }

    /**
     * Returns a reducing operator using logical and on the result of both parameters.
     *
     * @param <K>   type of the first parameter.
     * @param <V>   type of the second parameter.
     * @param pred1 predicate applied to the first parameter. Must not be null.
     * @param pred2 predicate applied to the second parameter. Must not be null.
     * @return the binary comparator, non null.
     */
    public static final <K, V> BinaryCompare<K, V> logical_and(final UnaryCompare<? super K> pred1, final UnaryCompare<? super V> pred2) {
        assert pred1 != null;
        assert pred2 != null;

        return new BinaryAnd<K, V>(pred1, pred2);
    }

    /**
     * Returns a reducing operator using logical and on the result of both parameters.
     *
     * @param <T>  type of the parameters.
     * @param pred predicate applied to both parameters. Must not be null.
     * @return the binary comparator, non null.
     */
    public static final <T> BinaryCompare<T, T> logical_and(final UnaryCompare<? super T> pred) {
        assert pred != null;
        return logical_and(pred, pred);
    }

    /**
     * Returns a reducing operator using logical or on the result of both parameters.
     *
     * @param <K>   type of the first parameter.
     * @param <V>   type of the second parameter.
     * @param pred1 predicate applied to the first parameter. Must not be null.
     * @param pred2 predicate applied to the second parameter. Must not be null.
     * @return the binary comparator, non null.
     */
    public static final <K, V> BinaryCompare<K, V> logical_or(final UnaryCompare<? super K> pred1, final UnaryCompare<? super V> pred2) {
        assert pred1 != null;
        assert pred2 != null;

        return new BinaryOr<K, V>(pred1, pred2);
    }

    /**
     * Returns a reducing operator using logical or on the result of both parameters.
     *
     * @param <T>  type of the parameters.
     * @param pred predicate applied to both parameters. Must not be null.
     * @return the binary comparator, non null.
     */
    public static final <T> BinaryCompare<T, T> logical_or(final UnaryCompare<? super T> pred) {
        assert pred != null;
        return logical_or(pred, pred);
    }

    /**
     * Returns a reducing operator using exclusive or on the result of both parameters.
     *
     * @param <K>   type of the first parameter.
     * @param <V>   type of the second parameter.
     * @param pred1 predicate applied to the first parameter. Must not be null.
     * @param pred2 predicate applied to the second parameter. Must not be null.
     * @return the binary comparator, non null.
     */
    public static final <K, V> BinaryCompare<K, V> logical_xor(final UnaryCompare<? super K> pred1, final UnaryCompare<? super V> pred2) {
        assert pred1 != null;
        assert pred2 != null;
        return new BinaryXor<K, V>(pred1, pred2);
    }

    /**
     * Returns a reducing operator using exclusive or on the result of both parameters.
     *
     * @param <T>  type of the parameters.
     * @param pred predicate applied to both parameters. Must not be null.
     * @return the binary comparator, non null.
     */
    public static final <T> BinaryCompare<T, T> logical_xor(final UnaryCompare<? super T> pred) {
        assert pred != null;
        return logical_xor(pred, pred);
    }

    /**
     * Returns a functor adding long references.
     *
     * @return the functor, never null.
     */
    public static final UnaryOperatorFlyweight<LongReference, Boolean, LongReference> longSum() {
        return LONG_SUM;
    }

    /**
     * Returns an operator that returns a value from a map.
     *
     * @param map the map containing the values, never null.
     * @param <T> type of the values to be returned.
     * @return the operator generating a value from a map, never null.
     */
    public static final <T> UnaryOperator<Object, T> map(final Map<?, ? extends T> map) {
        assert map != null;
        // The map is kept by reference, so later puts are seen by the operator.
        return new UnmapOperator<T>(map);
    }

    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperatorFlyweight<Object, T, Map<?, ? extends T>> map() {
        // Every caller gets the same stateless instance; the map arrives with each call.
        return UNMAP_OPERATOR;
    }

    /**
     * Returns an operator that checks the key and the value.
     *
     * @param <V1> type of the values in the map.
     * @param <V2> type of the values to compare with.
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <V1, V2> UnaryOperatorFlyweight<Map.Entry<?, ? extends V1>, Boolean, Map<?, ? extends V2>> map_contains() {
        return CONTAINS_OPERATOR;
    }

    /**
     * Returns an operator that checks the key and the value.
     *
     * @param <V1> type of the values in the map.
     * @param <V2> type of the values to compare with.
     * @param cmp  comparator used on the values, never null.
     * @return the operator, never null.
     */
    public static final <V1, V2> UnaryOperatorFlyweight<Map.Entry<?, ? extends V1>, Boolean, Map<?, ? extends V2>> map_contains(final BinaryCompare<? super V1, ? super V2> cmp) {
        return new ContainsMapOperatorFlyweight<V1, V2>(cmp);
    }

    /**
     * Returns a binary operator that checks if two maps are equal. Two maps are equal if they have same keys and their values
     * matches.
     *
     * @param <V1> type of the values of the left map.
     * @param <V2> type of the values of the right map.
     * @return the binary operator, never null.
     */
    public static final <V1, V2> BinaryCompare<? super Map<?, ? extends V1>, ? super Map<?, ? extends V2>> map_equal() {
        return MAP_EQUALS_COMPARE;
    }

    /**
     * Returns a binary operator that checks if two maps are equal.
     *
     * @param cmp  comparator applied on the values, never null.
     * @param <V1> type of the values of the left map.
     * @param <V2> type of the values of the right map.
     * @return the binary operator, never null.
     */
    public static final <V1, V2> BinaryCompare<? super Map<?, ? extends V1>, ? super Map<?, ? extends V2>> map_equal(final BinaryCompare<? super V1, ? super V2> cmp) {
        return new MapEqualsComparable<V1, V2>(cmp);
    }

    public static final <K extends Comparable<? super K>, V> Serializer<Map<? extends K, ? extends V>, String[]> mapSerializer(final Serializer<K, String> key,
                                                                                                                                   final Serializer<V, String> value) {
        assert key != null;
        assert value != null;
        // Keys use their natural order for the rebuilt map.
        return mapSerializer(key, value, Algorithm.<K>comparator());
    }

    public static final <K, V> Serializer<Map<? extends K, ? extends V>, String[]> mapSerializer(final Serializer<K, String> key,
                                                                                                        final Serializer<V, String> value,
                                                                                                        final Comparator<? super K> comparator) {
        assert key != null;
        assert value != null;
        assert comparator != null;
        return mapSerializer(key.getSerializer(), value.getSerializer(), key.getDeserializer(), value.getDeserializer(), comparator);
    }

    public static final <K extends Comparable<? super K>, V> Serializer<Map<? extends K, ? extends V>, String[]> mapSerializer(final UnaryOperator<? super K, ? extends String> key2str,
                                                                                                                                   final UnaryOperator<? super V, ? extends String> value2str,
                                                                                                                                   final UnaryOperator<? super String, ? extends K> str2key,
                                                                                                                                   final UnaryOperator<? super String, ? extends V> str2value) {
        assert key2str != null;
        assert value2str != null;
        assert str2key != null;
        assert str2value != null;
        return mapSerializer(key2str, value2str, str2key, str2value, Algorithm.<K>comparator());
    }

    public static final <K, V> Serializer<Map<? extends K, ? extends V>, String[]> mapSerializer(final UnaryOperator<? super K, ? extends String> key2str,
                                                                                                        final UnaryOperator<? super V, ? extends String> value2str,
                                                                                                        final UnaryOperator<? super String, ? extends K> str2key,
                                                                                                        final UnaryOperator<? super String, ? extends V> str2value, final Comparator<? super K> comparator) {
        assert key2str != null;
        assert value2str != null;
        assert str2key != null;
        assert str2value != null;
        assert comparator != null;
        // The serializer writes the map as alternating key and value strings sorted by key string.
        // The deserializer rebuilds an unmodifiable map ordered by the comparator.
        return serializer(mapToParam(key2str, value2str), paramToMap(str2key, str2value, comparator));
    }

    /**
     * Extracts an array of alternating key and value strings from the map, sorted by key.
     *
     * @return the array of strings, null if the map is null.
     */
    private static final <K, V> String[] mapToParam(final Map<? extends K, ? extends V> map, final UnaryOperator<? super K, ? extends String> key2str,
                                                           final UnaryOperator<? super V, ? extends String> value2str) {
        String[] result;

        // A null map yields null and an empty map yields the shared empty array, so callers must
        // tell the two apart. In neither case are the converters called.
        if (map != null) {
            if (map.isEmpty()) {
                result = EMPTY_STRING_ARRAY;
            } else {
                final int size = map.size();
                // There is room for one key string and one value string per entry; for example, 3
                // entries need 6 slots.
                final String[] keys = new String[size << 1];

                int idx = 0;

                // Keys land in even slots and each value in the odd slot after its key, in map
                // iteration order. The sort below runs over pair indexes 0..size, not array slots,
                // and reorders whole pairs by key string. With an order that puts "a" before "b",
                // {b=2, a=1} becomes ["a", "1", "b", "2"].
                for (final Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
                    keys[idx++] = key2str.unFct(e.getKey());
                    keys[idx++] = value2str.unFct(e.getValue());
                }

                /*
                 * Sort the array of string using query key as key for comparison.
                 */
                Algorithm.sort(0, size, new SortableOnArray(keys), Algorithm.<String>stringComparator());

                result = keys;
            }
        } else {
            result = NULL_STRING_ARRAY;
        }

        return result;
    }

    private static final <K, V> UnaryOperator<Map<? extends K, ? extends V>, String[]> mapToParam(final UnaryOperator<? super K, ? extends String> key2str,
                                                                                                         final UnaryOperator<? super V, ? extends String> value2str) {
        assert key2str != null;
        assert value2str != null;
        return new MapToArray<K, V>(key2str, value2str);
    }

    /**
     * Returns a functor that will consider the data object as an object.
     *
     * @param object   the real object used to call the method, not null expected.
     * @param params   the parameters, not null expected.
     * @param replace  the index in <code>params</code> where the parameter can be inserted.
     * @param <K>      the type of the parameter of the method.
     * @param <V>      type of the value returned by the method.
     * @return the operator, never null.
     */
    public static final <K, V> UnaryOperator<K, V> mem_fun(final Object object, final int replace, final Object... params) {
        // The name is not checked: the first public method whose parameter list accepts params is
        // used, and params itself becomes the operator's argument array. If nothing fits,
        // IllegalArgumentException is thrown.
        for (final Method method : object.getClass().getMethods()) {
            if (isCompatible(params, method.getParameterTypes())) {
                return mem_fun(object, method, replace, params);
            }
        }

        throw new IllegalArgumentException("Unable to find a method to call.");
    }

    /**
     * Returns an operator that calls a member function that takes an entry, i.e. a map or an array, as parameter.
     *
     * @param object    the real object used to call the method, never null.
     * @param method    the method that will be called, never null.
     * @param params    the parameters, never null.
     * @param toReplace1 the index in <code>params</code> where the key should be inserted.
     * @param toReplace2 the index in <code>params</code> where the value should be inserted.
     * @param <K>       type of the key passed to method as parameter.
     * @param <V>       type of the value passed to method as parameter.
     * @param <W>       type of the value returned by method.
     * @return the operator, never null.
     */
    public static final <K, V, W> UnaryOperator<Entry<K, V>, W> mem_fun(final Object object, final Method method, final int toReplace1, final int toReplace2, final Object... params) {
        assert object != null;
        assert method != null;
        assert toReplace1 >= 0;
        assert toReplace1 < params.length;

        assert toReplace2 >= 0;
        assert toReplace2 < params.length;

        // Only the argument count is checked here, not the argument types.
        assert method.getParameterTypes().length == params.length;

        return new MemFun2<K, V, W>(object, method, params, toReplace1, toReplace2);
    }

    /**
     * Returns an operator that calls a member function that takes a value as parameter.
     *
     * @param object   the real object used to call the method, not null expected.
     * @param method   the method that will be called, not null expected.
     * @param params   the parameters, not null expected.
     * @param replace  the index in <code>params</code> where the parameter can be inserted.
     * @param <K>      the value passed to the method.
     * @param <V>      the value returned by the method.
     * @return the operator, never null.
     */
    public static final <K, V> UnaryOperator<K, V> mem_fun(final Object object, final Method method, final int replace, final Object... params) {
        assert object != null;
        assert method != null;
        assert replace >= 0;
        assert replace < params.length;
        assert method.getParameterTypes().length == params.length;

        return new MemFun<K, V>(object, method, params, replace);
    }

    /**
     * Returns a functor that will consider the data object as an object.
     *
     * @param object the real object used to call the method.
     * @param name   the name of the method that will be called.
     * @param type   the type of the parameter of the method.
     * @param <K>    the type of the parameter.
     * @param <V>    type of the value returned by the method.
     * @return the operator, never null.
     * @throws NoSuchMethodException if the method could not be found.
     */
    public static final <K, V> UnaryOperator<K, V> mem_fun(final Object object, final String name, final Class<K> type) throws NoSuchMethodException {
        // The cast to Object makes the varargs array the one-element {null}; an uncast null would
        // be passed as the array itself. Slot 0 is overwritten with the operator's argument on
        // every call.
        return mem_fun(object, object.getClass().getMethod(name, type), 0, (Object) null);
    }

    /**
     * Returns an operator that calls a member function that takes an entry, i.e. a map or an array, as parameter.
     *
     * @param object    the real object used to call the method, never null.
     * @param name1     the name of the method that will be called, not null expected.
     * @param type1     the types of the first parameter.
     * @param type2     the types of the second parameter.
     * @param <K>       type of the first parameter of the method.
     * @param <V>       type of the second parameter of the method.
     * @param <W>       type of the value returned by the method.
     * @return the operator, never null.
     * @throws NoSuchMethodException if the method could not be found.
     */
    public static final <K, V, W> UnaryOperator<Entry<K, V>, W> mem_fun(final Object object, final String name1, final Class<K> type1, final Class<V> type2) throws NoSuchMethodException {
        final Method method = object.getClass().getMethod(name1, type1, type2);
        // A fresh two-slot array receives the key in slot 0 and the value in slot 1 on each call.
        return mem_fun(object, method, 0, 1, new Object[] {null, null});
    }

    /**
     * Returns an operator that calls a member function that takes an entry, i.e. a map or an array, as parameter.
     *
     * @param object    the real object used to call the method, never null.
     * @param name1     the name of the method that will be called, not null expected.
     * @param params    the parameters, not null expected.
     * @param toReplace1 the index in <code>params</code> where the key should be stored.
     * @param toReplace2 the index in <code>params</code> where the value should be stored.
     * @param <K>       type of the first parameter of the method.
     * @param <V>       type of the second parameter of the method.
     * @param <W>       type of the value returned by the method.
     * @return the operator, never null.
     */
    public static final <K, V, W> UnaryOperator<Entry<K, V>, W> mem_fun(final Object object, final String name1, final int toReplace1, final int toReplace2, final Object... params) {
        /*
         * Search for a method that has parameters compatible with the object.
         */

        Method result = null;

        // The first public method with this name whose parameters accept params is used. When
        // several overloads fit, which one wins follows getMethods order.
        for (final Method method : object.getClass().getMethods()) {
            if (name1.equals(method.getName()) && isCompatible(params, method.getParameterTypes())) {
                result = method;
                break;
            }
        }

        if (result == null) {
            throw new IllegalArgumentException("Unable to find a method to call.");
        }

        return mem_fun(object, result, toReplace1, toReplace2, params);
    }

    /**
     * Returns an operator that calls a member function that takes a value as parameter.
     *
     * @param object   the real object used to call the method, not null expected.
     * @param params   the parameters, not null expected.
     * @param replace  the index in <code>params</code> where the parameter can be inserted.
     * @param <K>      the type the method applies to.
     * @param <V>      the value returned by the method.
     * @return the operator, never null.
     */
    public static final <K, V> UnaryOperator<K, V> mem_fun(final Object object, final String name, final int replace, final Object... params) {
        /*
         * Search for a method that has parameters compatible with the object.
         */

        Method result = null;

        // Same lookup as the entry form, by name and argument compatibility. The params array is
        // then written into on every call.
        for (final Method method : object.getClass().getMethods()) {
            if (name.equals(method.getName()) && isCompatible(params, method.getParameterTypes())) {
                result = method;
                break;
            }
        }

        if (result == null) {
            throw new IllegalArgumentException("Unable to find a method to call.");
        }

        return mem_fun(object, result, replace, params);
    }

    /**
     * This binds to the Class-array isCompatible overload. The name is not checked, so the first
     * public method, in getMethods order, whose parameters accept the given types is returned;
     * with no types, any public no-argument method qualifies. Returns null when none fits.
     */
    public static final Method method(final Class<?> type, final Class<?>... params) {
        assert type != null;

        final Method[] methods = type.getMethods();

        Method result = null;

        for (final Method m : methods) {
            if (isCompatible(params, m.getParameterTypes())) {
                result = m;
                break;
            }
        }

        return result;
    }

    public static final Method method(final Class<?> type, final String name, final Class<?>... params) throws StlException {
        assert type != null;
        assert name != null;

        // NoSuchMethodException and the other lookup failures are wrapped in StlException.
        try {
            return type.getMethod(name, params);
        } catch (Exception e) {
            throw new StlException(e);
        }
    }

    /**
     * Returns an operator that call <code>name()</code> function on a <code>enum</code>.<br>
     * The operator fails on null.
     *
     * @return the operator returning the name of the enumeration, never null.
     */
    public static final UnaryOperator<? super Enum<?>, String> name() {
        // The returned operator fails on a null enum.
        return NAME_OPERATOR;
    }

    /**
     * Returns binary compare that negates another binary compare.
     *
     * @param <K>       type of the first element.
     * @param <V>       type of the second element.
     * @param compare the compare to negate, never null.
     * @return the binary compare, never null.
     */
    public static final <K, V> BinaryCompare<K, V> negate(final BinaryCompare<? super K, ? super V> compare) {
        assert compare != null;
        return new BinaryNegate<K, V>(compare);
    }

    /**
     * Returns a negated comparator.
     *
     * @param c the comparator to be negated, never null.
     * @param <T> type of the objects to compare.
     * @return the comparator, never null.
     */
    public static final <T> Comparator<T> negate(final Comparator<? super T> c) {
        assert c != null;
        return new NegateComparator<T>(c);
    }

    /**
     * Returns an operator negating the result of the input operator.
     *
     * @param pred the operator to be negated, never null.
     * @param <T>  type of the check performed by the operator.
     * @return the negated predicate, never null.
     */
    public static final <T> UnaryCompare<T> negate(final UnaryCompare<? super T> pred) {
        assert pred != null;
        return new UnaryNegate<T>(pred);
    }

    /**
     * Returns an operator that negates the functor passed as parameter.
     *
     * @param operator functor that returns a Boolean.
     * @param <T>      type of the object accepted by the functor.
     * @return the functor that negates the functor passed as parameter.
     */
    public static final <T> UnaryOperator<T, Boolean> not(final UnaryOperator<? super T, ? extends Boolean> operator) {
        return new NegateOperator<T>(operator);
    }

    /**
     * Returns a binary compare which checks whether two items are not equal: <code>arg1 != arg2 && (arg1 == null || !arg1.equals(arg2))</code>.
     *
     * @param <K> type of the first element of the compare.
     * @param <V> type of the second element of the compare.
     * @return the binary compare, never null.
     */
    public static final <K, V> BinaryCompare<K, V> not_equals() {
        return NOT_EQUALS_COMPARE;
    }

    /**
     * Exports the collection to text.
     *
     * @param data collection of data to serialize, can be null.
     * @param key2str transform the collection data into text.
     * @param <T>     type of the objects stored in the collection.
     * @return the array of strings containing the collection of data, null if the collection is null.
     */
    private static final <T> String[] objectToParam(final Collection<? extends T> data, final UnaryOperator<? super T, ? extends String> key2str) {
        String[] result;

        // A null collection gives null and an empty one gives the shared empty array. Elements are
        // converted in iteration order.
        if (data != null) {
            if (data.isEmpty()) {
                result = EMPTY_STRING_ARRAY;
            } else {
                final String[] keys = new String[data.size()];

                int idx = 0;

                for (final T key : data) {
                    keys[idx++] = key2str.unFct(key);
                }

                result = keys;
            }
        } else {
            result = NULL_STRING_ARRAY;
        }

        return result;
    }

    /**
     * Exports the set to text.
     *
     * @return the array of strings containing the set of data.
     */
    private static final <T> String[] objectToParam(final Set<? extends T> data, final UnaryOperator<? super T, ? extends String> key2str) {
        // The cast makes the call bind to the Collection overload. Without it, a Set argument
        // would select this same method again and recurse until the stack overflows. The strings
        // are then sorted with the string comparator, so the output order does not depend on the
        // set's iteration order.
        return sort(objectToParam((Collection<? extends T>) data, key2str));
    }

    /**
     * Returns an operator using logical or on the results of both operators.
     *
     * @param <T>   type of the object passed to the operators.
     * @param pred1 first operator. Must not be null.
     * @param pred2 second operator. Must not be null.
     * @return the operator.
     */
    public static final <T> UnaryOperator<T, Boolean> or(final UnaryOperator<? super T, ? extends Boolean> pred1, final UnaryOperator<? super T, ? extends Boolean> pred2) {
        assert pred1 != null;
        assert pred2 != null;

        return new OrOperator<T>(pred1, pred2);
    }

    /**
     * Returns a pair. The pair is composed of a key and a value that belongs to the key.
     *
     * @param key   first element of the pair, can be null.
     * @param value second element of the pair, can be null.
     * @param <K>   type of the value that can be used as key.
     * @param <V>   type of the value paired with key.
     * @return the pair, never null.
     */
    public static final <K, V> Map.Entry<K, V> pair(final K key, final V value) {
        // The pair is immutable: setValue() throws, and its hash is fixed at creation.
        return new Pair<K, V>(key, value);
    }

    /**
     * Returns a pair of key and value. The value is obtained from the key using the getter.
     *
     * @param getter the getter, never null.
     * @param <K>    type of the key.
     * @param <V>    type of the value.
     * @return the operator, never null.
     */
    public static final <K, V> UnaryOperator<K, Map.Entry<K, V>> pair(final UnaryOperator<? super K, ? extends V> getter) {
        assert getter != null;
        // The returned operator hands back the same entry object on every call.
        return new PairOperator<K, V>(getter);
    }

    /**
     * Returns a ranged list of pairs.
     *
     * @param <K>   type of the keys.
     * @param <V>   type of the values.
     * @param list  list of keys.
     * @param value value assigned to each key.
     * @return the iterable of pairs, never null.
     */
    public static final <K, V> Iterable<Map.Entry<K, V>> pairs(final Iterable<? extends K> list, final V value) {
        // The iterable's iterator reuses one entry for every element; see EntriesIterable.
        return new EntriesIterable<K, V>(list, value);
    }

    /**
     * Returns an operator converting an array of strings into a map.
     *
     * @param key2obj        operator converting a string to an object that will be store in the map.
     * @param val2obj        operator converting a string to an object that will be store in the map.
     * @param cmp            the comparator applied on the keys.
     * @param <K>            type of the objects as keys of the map.
     * @param <V>            type of the objects as values of the map.
     * @return the operator, never null.
     */
    private static final <K, V> UnaryOperator<String[], UnmodifiableMap<? extends K, ? extends V>> paramToMap(final UnaryOperator<? super String, ? extends K> key2obj,
                                                                                                                     final UnaryOperator<? super String, ? extends V> val2obj, final Comparator<? super K> cmp) {
        assert key2obj != null;
        assert val2obj != null;
        assert cmp != null;

        return new ArrayToMap<K, V>(key2obj, val2obj, cmp);
    }

    /**
     * Returns a map containing keys and values of the array of strings. If the array is null or empty, an empty map is returned.
     *
     * @param data           array of strings, can be null.
     * @param key2obj        operator converting a string to an object that will be store in the map.
     * @param val2obj        operator converting a string to an object that will be store in the map.
     * @param cmp            the comparator applied on the keys.
     * @param <K>            type of the objects as keys of the map.
     * @param <V>            type of the objects as values of the map.
     * @return the map, never null.
     */
    @SuppressWarnings("unchecked")
    private static final <K, V> UnmodifiableMap<K, V> paramToObjectMap(final String[] data, final UnaryOperator<? super String, ? extends K> key2obj,
                                                                              final UnaryOperator<? super String, ? extends V> val2obj, final Comparator<? super K> cmp) {
        UnmodifiableMap<K, V> result;

        // null and empty arrays both give the empty map. Exactly two strings are read as one key
        // and one value. Longer arrays, together with the key comparator, are handed to
        // Maps.unmodifiableMap.
        if (data != null) {
            if (data.length == 0) {
                result = Maps.emptyMap();
            } else {
                if (data.length == 2) {
                    result = Maps.unmodifiableMap(key2obj.unFct(data[0]), val2obj.unFct(data[1]));
                } else {
                    result = Maps.unmodifiableMap((UnaryOperator) key2obj, (UnaryOperator) val2obj, cmp, data);
                }
            }
        } else {
            result = Maps.emptyMap();
        }

        return result;
    }

    /**
     * Returns a set containing objects of the array of strings. If the array is null or empty, an empty set is returned.
     *
     * @param data           array of strings, can be null.
     * @param obj2str        operator converting a string to an object.
     * @param cmp            the comparator for the data, never null.
     * @param <T>            type of the objects that will be contained.
     * @return the set, never null.
     */
    @SuppressWarnings("unchecked")
    private static final <T> UnmodifiableSet<T> paramToObjectSet(final String[] data, final UnaryOperator<? super String, ? extends T> obj2str, final Comparator<? super T> cmp) {
        UnmodifiableSet<T> result;

        // null and empty arrays give the empty set. A single string is converted directly. Longer
        // arrays are handed to Sets.unmodifiableSet with the comparator.
        if (data != null) {
            if (data.length == 0) {
                result = Sets.emptySet();
            } else {
                if (data.length == 1) {
                    final T obj = obj2str.unFct(data[0]);

                    result = Sets.unmodifiableSet(obj);
                } else {
                    result = Sets.unmodifiableSet(obj2str, cmp, data);
                }
            }
        } else {
            result = Sets.emptySet();
        }

        return result;
    }

    /**
     * Returns an operator converting an array of strings into a set.
     *
     * @param obj2str        operator converting a string to an object that will be store in the set.
     * @param cmp            the comparator applied on the objects.
     * @param <T>            type of the objects that will be stored in the set.
     * @return the converter, never null.
     */
    private static final <T> UnaryOperator<String[], UnmodifiableSet<? extends T>> paramToSet(final UnaryOperator<? super String, ? extends T> obj2str, final Comparator<? super T> cmp) {
        assert obj2str != null;
        assert cmp != null;
        return new ArrayToSet<T>(obj2str, cmp);
    }

    /**
     * Returns a functor that will do a match on a pattern.
     *
     * @return the functor returning true if the sequence parameter matches the pattern given as parameter.
     */
    public static final UnaryOperatorFlyweight<CharSequence, Boolean, Pattern> pattern() {
        return PATTERN_OPERATOR;
    }

    /**
     * Returns an operator that performs a match on a given pattern.
     *
     * @param pattern pattern to be used.
     * @return the operator, never null.
     */
    public static final UnaryOperator<CharSequence, Boolean> pattern(final Pattern pattern) {
        return new PatternOperator(pattern);
    }

    /**
     * Returns an operator that performs a match on a given pattern.
     *
     * @param regex pattern to be used.
     * @return the operator, never null.
     */
    public static final UnaryOperator<CharSequence, Boolean> pattern(final String regex) {
        return pattern(Pattern.compile(regex));
    }

    /**
     * Returns an operator that writes the objects' string in a writer. The objects are separated by the line separator:
     * {@link Functional#LINE_SEPARATOR}.
     *
     * @param <T>    type of the data.
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperatorFlyweight<T, Boolean, PrintWriter> printer() {
        // Each call creates a new instance, so each gets its own first-item flag.
        return printer(LINE_SEPARATOR);
    }

    /**
     * Returns an operator that writes the objects' string in a stream. The objects are separated by the line separator:
     * {@link Functional#LINE_SEPARATOR}.
     *
     * @param printer stream for the lines, never null.
     * @param <T>    type of the data.
     * @return the operator, never null.
     */
    public static final <T> UnaryOperator<T, Boolean> printer(final PrintStream printer) {
        assert printer != null;
        // The default separator is the platform line separator, printed between items only.
        return printer(LINE_SEPARATOR, printer);
    }

    /**
     * Returns an operator that generates a Boolean result. The operator writes the objects' string in a writer. The objects are
     * separated by the line separator: {@link Functional#LINE_SEPARATOR}.
     *
     * @param printer writer for the lines, never null.
     * @param <T>    type of the data.
     * @return the operator, never null.
     */
    public static final <T> UnaryOperator<T, Boolean> printer(final PrintWriter printer) {
        assert printer != null;
        return printer(LINE_SEPARATOR, printer);
    }

    /**
     * Returns an operator that generates a Boolean result. The operator writes the objects' string in a writer. The objects are
     * separated by the line separator passed as argument.
     *
     * @param str    line separator, never null.
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperatorFlyweight<T, Boolean, PrintWriter> printer(final String str) {
        assert str != null;
        return new PrinterFunctionalFlyweight<T>(str);
    }

    /**
     * Returns an operator that generates a Boolean result. The operator writes the objects' string in a stream. The objects are
     * separated by the line separator passed as argument.
     *
     * @param str    line separator, never null.
     * @return the operator, never null.
     */
    public static final <T> UnaryOperator<T, Boolean> printer(final String str, final PrintStream printer) {
        assert str != null;
        assert printer != null;
        return new PrintStreamFunctional<T>(str, printer);
    }

    /**
     * Returns an operator that generates a Boolean result. The operator writes the objects' string in a writer. The objects are
     * separated by the line separator passed as argument.
     *
     * @param str    line separator, never null.
     * @return the operator, never null.
     */
    public static final <T> UnaryOperator<T, Boolean> printer(final String str, final PrintWriter printer) {
        assert str != null;
        assert printer != null;
        return new PrintWriterFunctional<T>(str, printer);
    }

    /**
     * Returns a functor inserting a pair of elements into a map.
     *
     * @param <K> type of the keys.
     * @param <V> type of the values.
     * @return the functor.
     */
    public static final <K, V> UnaryOperatorFlyweight<Entry<? extends K, ? extends V>, V, Map<? super K, V>> put() {
        return MAP_PUT;
    }

    /**
     * Returns an operator that quotes a string.
     *
     * @return the operator, never null.
     */
    public static final UnaryOperator<String, String> quoteReplacement() {
        return QUOTE_REPLACEMENT;
    }

    /**
     * Returns a generator of random doubles.
     *
     * @param max limits the number of generated number to the passed value.
     * @return the generator of random numbers.
     */
    public static final RandomDoubleGenerator randomDouble(final int max) {
        return new RandomDoubleGenerator(max);
    }

    /**
     * Returns a generator of random floats.
     *
     * @param max limits the number of generated number to the passed value.
     * @return the generator of random numbers.
     */
    public static final RandomFloatGenerator randomFloat(final int max) {
        return new RandomFloatGenerator(max);
    }

    /**
     * Returns a generator of random integers.
     *
     * @param max limits the number of generated number to the passed value.
     * @return the generator of random numbers.
     */
    public static final RandomIntegerGenerator randomInteger(final int max) {
        return new RandomIntegerGenerator(max);
    }

    /**
     * Returns an instance of byte reference.
     *
     * @param value initial value.
     * @return the reference, never null.
     */
    public static final ByteReference reference(final byte value) {
        return new ByteReferenceImpl(value);
    }

    /**
     * Returns an instance of double reference.
     *
     * @param value initial value.
     * @return the reference, never null.
     */
    public static final DoubleReference reference(final double value) {
        return new DoubleReferenceImpl(value);
    }

    /**
     * Returns an instance of float reference.
     *
     * @param value initial value.
     * @return the reference, never null.
     */
    public static final FloatReference reference(final float value) {
        return new FloatReferenceImpl(value);
    }

    /**
     * Returns an instance of int reference.
     *
     * @param value initial value.
     * @return the reference, never null.
     */
    public static final IntReference reference(final int value) {
        return new IntReferenceImpl(value);
    }

    /**
     * Returns an instance of long reference.
     *
     * @param value initial value.
     * @return the reference, never null.
     */
    public static final LongReference reference(final long value) {
        return new LongReferenceImpl(value);
    }

    /**
     * Returns an instance of short reference.
     *
     * @param value initial value.
     * @return the reference, never null.
     */
    public static final ShortReference reference(final short value) {
        return new ShortReferenceImpl(value);
    }

    /**
     * Returns an instance of an object reference.
     *
     * @param value initial value.
     * @return the reference, never null.
     */
    public static final <T> Reference<T> reference(final T value) {
        return new ReferenceImpl<T>(value);
    }

    /**
     * Returns an operator that returns the key of a map entry, i.e. <code>getKey()</code> method.
     *
     * @param <T> type of key of the map entry.
     * @return the operator, never null.
     */
    public static final <T> UnaryOperator<Map.Entry<? extends T, ?>, T> select1st() {
        return SELECT_KEY;
    }

    /**
     * Returns an operator that returns the value of a map entry, i.e. <code>getValue()</code> method.
     *
     * @param <T> type of value in the map entry.
     * @return the operator, never null.
     */
    public static final <T> UnaryOperator<Map.Entry<?, ? extends T>, T> select2nd() {
        return SELECT_VALUE;
    }

    /**
     * Returns a <code>Serializer</code> built from a serialize operator and a deserialize operator.
     *
     * @param serializer   operator serializing the data, never null.
     * @param deserializer operator deserializing the data, never null.
     * @param <K>          type of the data to serialize.
     * @param <V>          type of the serialized data.
     * @return the serializer, never null.
     */
    public static final <K, V> Serializer<K, V> serializer(final UnaryOperator<? super K, ? extends V> serializer, final UnaryOperator<? super V, ? extends K> deserializer) {
        assert serializer != null;
        assert deserializer != null;
        return new SerializerProxy<K, V>(serializer, deserializer);
    }

    /**
     * Returns a <code>Serializer</code> converting sets into sorted arrays of strings.
     *
     * @param string serializer of the elements, never null.
     * @param <T>    type of the elements.
     * @return the serializer, never null.
     */
    public static final <T extends Comparable<? super T>> Serializer<Set<? extends T>, String[]> setSerializer(final Serializer<T, String> string) {
        assert string != null;
        return setSerializer(string, Algorithm.<T>comparator());
    }

    /**
     * Returns a <code>Serializer</code> converting sets into sorted arrays of strings.
     *
     * @param string serializer of the elements, never null.
     * @param cmp    comparator for the data, never null.
     * @param <T>    type of the elements.
     * @return the serializer, never null.
     */
    public static final <T> Serializer<Set<? extends T>, String[]> setSerializer(final Serializer<T, String> string, final Comparator<? super T> cmp) {
        assert string != null;
        assert cmp != null;
        return setSerializer(string.getSerializer(), string.getDeserializer(), cmp);
    }

    /**
     * Returns a <code>Serializer</code> converting sets into sorted arrays of strings.
     *
     * @param to   operator serializing an element, never null.
     * @param from operator deserializing an element, never null.
     * @param <T>  type of the elements.
     * @return the serializer, never null.
     */
    public static final <T extends Comparable<? super T>> Serializer<Set<? extends T>, String[]> setSerializer(final UnaryOperator<? super T, ? extends String> to,
                                                                                                                     final UnaryOperator<? super String, ? extends T> from) {
        assert to != null;
        assert from != null;
        return setSerializer(to, from, Algorithm.<T>comparator());
    }

    /**
     * Returns a <code>Serializer</code> converting sets into sorted arrays of strings.
     *
     * @param to   operator serializing an element, never null.
     * @param from operator deserializing an element, never null.
     * @param cmp  comparator for the data, never null.
     * @param <T>  type of the elements.
     * @return the serializer, never null.
     */
    public static final <T> Serializer<Set<? extends T>, String[]> setSerializer(final UnaryOperator<? super T, ? extends String> to,
                                                                                        final UnaryOperator<? super String, ? extends T> from, final Comparator<? super T> cmp) {
        assert to != null;
        assert from != null;
        assert cmp != null;
        // The serializer writes the elements as sorted strings. The deserializer builds an
        // unmodifiable set using the comparator.
        return serializer(setToParam(to), paramToSet(from, cmp));
    }

    /**
     * Serializes a set into an array of string.
     *
     * @param to   functor returning a string object from an object, never null.
     * @param <T>  type of the elements of the set.
     * @return the associated serializer, never null.
     */
    private static final <T> UnaryOperator<Set<? extends T>, String[]> setToParam(final UnaryOperator<? super T, ? extends String> to) {
        assert to != null;
        return new SetToArray<T>(to);
    }

    /**
     * Returns a functor adding short references.
     *
     * @return the functor, never null.
     */
    public static final UnaryOperatorFlyweight<ShortReference, Boolean, ShortReference> shortSum() {
        return SHORT_SUM;
    }

    /**
     * Returns a functor returning an object.
     *
     * @param object the functor object.
     * @param <T>    type of the value returned by the functor.
     * @return the functor, not null.
     */
    public static final <T> UnaryOperator<Object, T> singleton(final T object) {
        return new SingletonOperator<T>(object);
    }

    private static final String[] sort(final String[] array) {
        // null and arrays of fewer than two elements are returned untouched. Otherwise the array
        // is sorted in place and the same array is returned.
        if (array != null && array.length > 1) {
            Algorithm.sort(Algorithm.<String>stringComparator(), array);
        }

        return array;
    }

    /**
     * Returns <code>true</code> if the object is null or true. Otherwise, <code>false</code> is returned.
     *
     * @param b the nullable boolean (<code>Boolean</code>), can be null.
     * @return <code>true</code> if the argument is null or true, <code>false</code> otherwise.
     */
    private static final boolean status(final Boolean b) {
        // This is the "continue" reading of a Boolean answer: null and TRUE pass, and only FALSE
        // fails.
        return b == null || b;
    }

    /**
     * Returns an operator that simply transforms the object into a string.
     *
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final UnaryOperator<?, String> string() {
        return TO_STRING_OPERATOR;
    }

    public static final <K, V, W> UnaryOperator<Map.Entry<K, V>, W> swap(final UnaryOperator<? super Map.Entry<? extends V, ? extends K>, ? extends W> operator) {
        assert operator != null;
        return new SwapOperator<K, V, W>(operator);
    }

    public static final <K, V, W, P> UnaryOperatorFlyweight<Map.Entry<K, V>, W, P> swap(final UnaryOperatorFlyweight<? super Map.Entry<? extends V, ? extends K>, ? extends W, ? super P> operator) {
        assert operator != null;
        return new SwapOperatorFlyweight<K, V, W, P>(operator);
    }

    public static final <K, V, P> UnaryOperatorFlyweight<K, V, P> tee(final UnaryCompare<? super K> comparator, final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> tDelegate,
                                                                             final UnaryOperatorFlyweight<? super K, ? extends V, ? super P> fDelegate) {
        assert tDelegate != null;
        assert fDelegate != null;
        // Only the two delegates are asserted non-null; the predicate is used as given.
        return new TeeIfOperatorFlyweight<K, V, P>(comparator, tDelegate, fDelegate);
    }

    /**
     * Tee operator.
     *
     * @param <T>         type of the object to be processed by the tee.
     * @param leftObject  left operator, never null.
     * @param rightObject right operator, never null.
     * @return the tee operator, never null.
     */
    public static final <T> UnaryOperator<T, Boolean> tee(final UnaryOperator<? super T, Boolean> leftObject, final UnaryOperator<? super T, Boolean> rightObject) {
        assert leftObject != null;
        assert rightObject != null;
        return new TeeOperator<T>(leftObject, rightObject);
    }

    /**
     * Tee operator.
     *
     * @param <T>         type of the object to be processed by the tee.
     * @param leftObject  left operator, never null.
     * @param rightObject right operator, never null.
     * @return the tee operator, never null.
     */
    public static final <T, P> UnaryOperatorFlyweight<T, Boolean, P> tee(final UnaryOperatorFlyweight<? super T, Boolean, ? super P> leftObject,
                                                                                final UnaryOperatorFlyweight<? super T, Boolean, ? super P> rightObject) {
        assert leftObject != null;
        assert rightObject != null;
        return new TeeOperatorFlyweight<T, P>(leftObject, rightObject);
    }

    /**
     * Ternary operator: <code>(if then else)</code>.
     *
     * @param condition          conditional operator returning <code>True, False or null</code>, never null.
     * @param tDelegate            operator applied when condition returns <code>True</code>, never null.
     * @param fDelegate            operator applied when condition returns <code>False</code>, never null.
     * @param uDelegate operator applied when condition returns <code>null</code>, never null.
     * @param <T>                type of the object used by the operators.
     * @param <V>                type of the value returned by the operators.
     * @return the ternary operator, never null.
     */
    public static final <T, V> UnaryOperator<T, V> ternary(final UnaryOperator<? super T, ? extends Boolean> condition,
                                                                  final UnaryOperator<? super T, ? extends V> tDelegate, final UnaryOperator<? super T, ? extends V> fDelegate,
                                                                  final UnaryOperator<? super T, ? extends V> uDelegate) {
        assert condition != null;
        assert tDelegate != null;
        assert fDelegate != null;
        assert uDelegate != null;

        return new TernaryOperator<T, V>(condition, tDelegate, fDelegate, uDelegate);
    }

    /**
     * Returns a functor that calls another functor but always returns a specified object.
     *
     * @param result   value returned by the functor.
     * @param delegate real functor to call for the calculation.
     * @param <T>      type of the parameter received by the delegate.
     * @return the functor when the object value is always the same one.
     */
    public static final <T> UnaryOperator<T, Boolean> transform(final Boolean result, final UnaryOperator<? super T, ?> delegate) {
        // The delegate's own answer is ignored; result is returned after every call.
        return new BooleanOperator<T>(delegate, result);
    }

    /**
     * Returns a functor that calls another functor and pass the result to another functor for the actual computation.
     *
     * @param pre    operator applied to the result of <code>target</code>, never null.
     * @param target operator applied first, never null.
     * @param <T>    type of the input.
     * @param <V>    type of the intermediate value.
     * @param <U>    type of the final result.
     * @return the operator, never null.
     */
    public static final <T, U, V> UnaryOperator<T, U> transform(final UnaryOperator<? super V, ? extends U> pre, final UnaryOperator<? super T, ? extends V> target) {
        // Argument order is reversed compared with concat(): target runs first, and pre receives
        // its result.
        return new TransformOperator<T, U, V>(pre, target);
    }

    /**
     * Returns a functor that calls another functor and pass the result to another functor for the actual computation.
     *
     * @param pre    operator applied to the result of <code>target</code>, never null.
     * @param target operator applied first, never null.
     * @param <T>    type of the input.
     * @param <V>    type of the intermediate value.
     * @param <U>    type of the final result.
     * @return the operator, never null.
     */
    public static final <T, U, V, P> UnaryOperatorFlyweight<T, U, P> transform(final UnaryOperator<? super V, ? extends U> pre, final UnaryOperatorFlyweight<? super T, ? extends V, ? super P> target) {
        return new TransformOperatorFlyweight1<T, U, V, P>(pre, target);
    }

    /**
     * Returns a functor that calls another functor and pass the result to another functor for the actual computation.
     *
     * @param pre    operator applied to the result of <code>target</code>, never null.
     * @param target operator applied first, never null.
     * @param <T>    type of the input.
     * @param <V>    type of the intermediate value.
     * @param <U>    type of the final result.
     * @return the operator, never null.
     */
    public static final <T, U, V, P> UnaryOperatorFlyweight<T, U, P> transform(final UnaryOperatorFlyweight<? super V, ? extends U, ? super P> pre, final UnaryOperator<? super T, ? extends V> target) {
        return new TransformOperatorFlyweight2<T, U, V, P>(pre, target);
    }

    /**
     * Returns a functor that calls another functor and pass the result to another functor for the actual computation.
     *
     * @param pre    operator applied to the result of <code>target</code>, never null.
     * @param target operator applied first, never null.
     * @param <T>    type of the input.
     * @param <V>    type of the intermediate value.
     * @param <U>    type of the final result.
     * @return the operator, never null.
     */
    public static final <T, U, V, P> UnaryOperatorFlyweight<T, U, P> transform(final UnaryOperatorFlyweight<? super V, ? extends U, ? super P> pre, final UnaryOperatorFlyweight<? super T, ? extends V, ? super P> target) {
        return new TransformOperatorFlyweight3<T, U, V, P>(pre, target);
    }

    /**
     * Returns an operator that always returns the Boolean True.
     *
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperator<T, Boolean> truth() {
        return TRUTH_OPERATOR;
    }

    /**
     * Returns an operator that always returns the Boolean False.
     *
     * @return the operator, never null.
     */
    @SuppressWarnings("unchecked")
    public static final <T> UnaryOperator<T, Boolean> untruth() {
        return UNTRUTH_OPERATOR;
    }

    /**
     * Returns a writer wrapping an operator receiving sequences of characters as UTF16 sequences.
     *
     * @param dst objects handling sequences of UTF16 characters, never null.
     * @return the writer, never null.
     */
    public static final Writer writer(final UnaryOperator<? super CharSequence, Boolean> dst) {
        assert dst != null;
        // The writer passes each write to dst as a character sequence and stops forwarding
        // char-array writes once dst answers FALSE.
        return new WriterOnOperator(dst);
    }

}
