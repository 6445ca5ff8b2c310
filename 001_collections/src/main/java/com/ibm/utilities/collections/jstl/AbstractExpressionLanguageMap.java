/*
 * Serves as the base for read-only maps whose subclasses answer only some queries: clone returns
 * this same instance, and containsKey, containsValue, entrySet, keySet, size, values and both
 * forEach overloads throw UnsupportedOperationException. A subclass overrides whichever of these
 * it can actually answer.
 */
package com.ibm.utilities.collections.jstl;

import com.ibm.utilities.collections.collections.UnmodifiableCollection;
import com.ibm.utilities.collections.maps.AbstractUnmodifiableMap;
import com.ibm.utilities.collections.sets.UnmodifiableSet;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Map;

/**
 * Base class for an EL map. All query methods other than the ones
 * supplied by subclasses throw {@link UnsupportedOperationException}.
 * These can be overriden as necessary.
 */
public abstract class AbstractExpressionLanguageMap<K, V>  
    extends AbstractUnmodifiableMap<K, V>
{
    /**
     * Returns this.
     * 
     * @return   clone of this object
     */
    @Override
    public AbstractExpressionLanguageMap<K, V> clone() { return this; }

    /**
     * Unsupported.
     */
    @Override
    public boolean containsKey(final Object key) {
        // A subclass that can test keys must override this, or every caller that checks membership
        // fails here instead of receiving false.
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported.
     */
    @Override
    public boolean containsValue(final Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported.
     */
    @Override
    public UnmodifiableSet<Map.Entry<K, V>> entrySet() {
        // Both whole-map views (entries and keys) throw, so iteration over this map is unavailable
        // unless a subclass supplies it.
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported.
     */
    @Override
    public Boolean forEach(final Functional.UnaryOperator<? super Map.Entry<K, V>, ? extends Boolean> unFct) throws StlException
    { throw new UnsupportedOperationException(); }

    /**
     * Unsupported.
     */
    @Override
    public <P> Boolean forEach(final Functional.UnaryOperatorFlyweight<? super Map.Entry<K, V>, ? extends Boolean, ? super P> unFct, final P param)
        throws StlException
    { throw new UnsupportedOperationException(); }

    /**
     * Unsupported.
     */
    @Override
    public UnmodifiableSet<K> keySet() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported.
     */
    @Override
    public int size() {
        // Throwing instead of returning 0 means size never reports an empty map for a map whose
        // size is unknown.
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported.
     */
    @Override
    public UnmodifiableCollection<V> values() {
        throw new UnsupportedOperationException();
    }
}
