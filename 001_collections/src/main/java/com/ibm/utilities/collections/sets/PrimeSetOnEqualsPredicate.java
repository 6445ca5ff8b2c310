package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.DefaultEqualsPredicate;
import com.ibm.utilities.collections.EqualsPredicate;

import java.util.Collection;

/**
 * <p>
 * Class is intended to support predicate-set (set uniqueness does not rely on the object equal methods). Equality and hash codes of the
 * elements are determined by the set's equals predicate.
 * </p>
 */
public class PrimeSetOnEqualsPredicate<T> extends PrimeSet<T> {
    public static final EqualsPredicate DEFAULT_PREDICATE = DefaultEqualsPredicate.SINGLETON;
    private static final long serialVersionUID = 85L;

    /**
     * A null predicate falls back to DEFAULT_PREDICATE, so predicate is never null after
     * construction.
     */
    private static final EqualsPredicate box(EqualsPredicate predicate) {
        return predicate != null ? predicate : PrimeSetOnEqualsPredicate.DEFAULT_PREDICATE;
    }

    /**
     * Constructor copies the collection with the given predicate.
     * 
     * @param aCollection
     *            - The source collection.
     * @param predicate
     *            The equals predicate.
     */
    public PrimeSetOnEqualsPredicate(Collection<? extends T> aCollection, EqualsPredicate predicate) {
        // Elements are added only after predicate is assigned. PrimeSet(Collection) would call
        // objectHashCode while predicate is still null.
        this(aCollection.size(), predicate);
        this.addAll(aCollection);
    }

    /**
     * Constructor.
     * 
     * @param predicate
     *            The equals predicate for controlling objects equality.
     */
    public PrimeSetOnEqualsPredicate(EqualsPredicate predicate) {
        this(DEFAULT_COUNT, predicate);
    }

    /**
     * Constructor expects an initial count requirement and the equals/hash predicate object.
     * 
     * @param aCount
     *            Initial count requirement.
     * @param predicate
     *            The equals predicate for controlling objects equality.
     */
    public PrimeSetOnEqualsPredicate(int aCount, EqualsPredicate predicate) {
        this(aCount, DEFAULT_LOAD_FACTOR, predicate);
    }

    /**
     * Constructor expecting an initial count requirement as well as a desired load factory and the equals/hash predicate object.
     * 
     * @param aCount
     *            Initial count requirement.
     * @param aLoadFactor
     *            The desired load factor.
     * @param predicate
     *            The equals predicate for controlling objects equality.
     */
    public PrimeSetOnEqualsPredicate(int aCount, float aLoadFactor, EqualsPredicate predicate) {
        // The superclass constructor only sizes the table here; it must not reach objectHashCode
        // before the next line.
        super(aCount, aLoadFactor);
        this.predicate = box(predicate);
    }

    /**
     * Constructor for copying a prime set, keeping its predicate.
     * 
     * @param set
     *            the source set
     */
    public PrimeSetOnEqualsPredicate(PrimeSetOnEqualsPredicate<? extends T> set) {
        // The copy keeps the source's predicate but uses DEFAULT_LOAD_FACTOR.
        this(set, set.predicate);
    }

    @Override
    public PrimeSetOnEqualsPredicate<T> clone() {
        // Overridden so the copy stays a predicate set; the inherited clone would build a plain
        // PrimeSet without the predicate.
        return new PrimeSetOnEqualsPredicate<T>((PrimeSetOnEqualsPredicate<? extends T>) this);
    }

    /**
     * Getter for the predicate.
     * 
     * @return the hashCode Predicate
     */
    public final EqualsPredicate getPredicate() {
        return predicate;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.utilities.collections.sets.PrimeSet#objectEquals(java.lang.Object, java.lang.Object)
     */
    @Override
    protected final boolean objectEquals(Object el1, Object el2) {
        // Final because hashes are cached per slot. Equality and hashing must stay consistent with
        // the predicate for the set's lifetime.
        return predicate.equals(el1, el2);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.utilities.collections.sets.PrimeSet#objectHashCode(java.lang.Object)
     */
    @Override
    protected final int objectHashCode(Object ob) {
        // Must agree with predicate.equals: equal elements need equal hashes, or lookups follow
        // different chains.
        return predicate.hashCode(ob);
    }

    /**
     * the equal predicate.
     */
    private final EqualsPredicate predicate;
}
