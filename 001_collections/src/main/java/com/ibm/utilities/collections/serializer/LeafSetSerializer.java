package com.ibm.utilities.collections.serializer;

import com.ibm.utilities.collections.Collections;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serializes a set of items in a hierarchy as the sorted strings of its leafs only.
 * 
 * A leaf is written only if every one of its parents is contained in the set or expanded by default;
 * parents of written leafs are not written themselves.  Deserializing adds every leaf together with
 * all of its parents to the resulting set.
 */
public class LeafSetSerializer<T> implements Functional.Serializer<Set<T>,String[]> {
	/**
	 * Not static, because it calls this instance's serialize with its parents, delegate and
	 * scratch state.
	 */
	private final class SetToStringArray implements Functional.UnaryOperator<Set<T>,String[]> {
		@Override
		public String[] unFct(Set<T> aSet) throws StlException {
			return serialize(aSet);
		}
	}
	
	private final class StringArrayToSet implements Functional.UnaryOperator<String[],Set<T>> {
		@Override
		public Set<T> unFct(String[] aArray) throws StlException {
			return deserialize(aArray);
		}
	}
	
	/**
	 * Never matches, so by default no parent counts as expanded.
	 */
	private static final class Untruth<T> implements Functional.UnaryCompare<T> {
		@Override
		public boolean unCmp(T aT) {
			return false;
		}
	}
	
	/**
	 * @Immutable
	 */
	private static final String[] EMPTY_ARRAY = new String[0];
	
	private static final String LOG_CLASS = LeafSetSerializer.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LeafSetSerializer.LOG_CLASS);

	/**
	 * @Immutable
	 */
	private static final Comparator<? super String> STRING_COMPARATOR = Algorithm.stringComparator();
	/**
	 * @Immutable
	 */
	private static final Untruth UNTRUTH = new Untruth();
	
	/**
	 * The cast is unchecked but harmless: Untruth never looks at its argument, so one shared
	 * instance serves every T.
	 */
	@SuppressWarnings("unchecked")
	private static final <T> Functional.UnaryCompare<T> untruth() {
		return UNTRUTH;
	}

	
	private final Functional.UnaryCompare<? super T> defaultExpansions;
	private final Functional.Serializer<T,String> delegate;
	private LeafSetSerializer<T>.StringArrayToSet deserializer;
	/**
	 * Scratch state reused across serialize calls and emptied before serialize returns. Each
	 * instance therefore handles one serialize call at a time.
	 */
	private Set<T> expandedLeafs;
	private final Functional.UnaryOperator<? super T,? extends T> parents;
	/**
	 * Maps each ancestor to whether it and all of its parents are expanded by default or contained in the set. Items
	 * mapped to false are also never written.
	 */
	private Map<T,Boolean> processed;
	private LeafSetSerializer<T>.SetToStringArray serializer;
	private final Functional.Generator<? extends Set<T>> setGenerator;
	
	/**
	 * Create a new LeafSetSerializer with no default expansions that uses the default set generator.
	 * @param aParents non-null function to retrieve the parent's leaf.
	 * @param aDelegate non-null delegate to serialize and deserialize items leafs.
	 */
	public LeafSetSerializer(Functional.UnaryOperator<? super T,? extends T> aParents, Functional.Serializer<T,String> aDelegate) {
		this(aParents, LeafSetSerializer.<T>untruth(), aDelegate);
	}
	
	/**
	 * Create a new LeafSetSerializer that uses the default set generator.
	 * @param aParents non-null function to retrieve the parent's leaf.
	 * @param aDefaultExpansions non-null function to define which leaf parents are included by default.
	 * @param aDelegate non-null delegate to serialize and deserialize items leafs.
	 */
	public LeafSetSerializer(Functional.UnaryOperator<? super T,? extends T> aParents, Functional.UnaryCompare<? super T> aDefaultExpansions, Functional.Serializer<T,String> aDelegate) {
		this(aParents, aDefaultExpansions, aDelegate, Collections.<T>setGenerator());
	}
	
	/**
	 * Initialize structural properties and such.
	 * @param aParents non-null function to retrieve the parent's leaf.
	 * @param aDefaultExpansions non-null function to define which leaf parents are included by default.
	 * @param aDelegate non-null delegate to serialize and deserialize items leafs.
	 * @param aSetGenerator non-null function to generate sets.
	 */
	public LeafSetSerializer(Functional.UnaryOperator<? super T,? extends T> aParents, Functional.UnaryCompare<? super T> aDefaultExpansions, Functional.Serializer<T,String> aDelegate, Functional.Generator<? extends Set<T>> aSetGenerator) {
		assert aParents != null;
		assert aDelegate != null;
		assert aSetGenerator != null;
		assert aDefaultExpansions != null;
		
		this.parents = aParents;
		this.delegate = aDelegate;
		this.setGenerator = aSetGenerator;
		this.defaultExpansions = aDefaultExpansions;
	}
	
	/**
	 * Implement deserializer.
	 * @param aArray possibly null array of the set.
	 * @return non-null set of leaves and their parents.
	 */
	private final Set<T> deserialize(String[] aArray) {
		boolean logging = LeafSetSerializer.LOGGER.isLoggable(LOG_LEVEL);
		if (logging) { LeafSetSerializer.LOGGER.entering(LeafSetSerializer.LOG_CLASS, "deserialize(aArray)", toString(aArray)); }

		// A fresh set from the generator on every call, even for null or empty input.
		Set<T> rv = setGenerator.generate();
		if ((aArray != null) && (aArray.length > 0)) {
			Functional.UnaryOperator<? super String,? extends T> deserializer = delegate.getDeserializer();
			assert deserializer != null;
			for (String itemStr : aArray) {
				T item = deserializer.unFct(itemStr);
				// Adds the item and then its parents. The walk stops at the first one already
				// present, because its parents were added with it, or at a null parent. A null
				// from the delegate adds nothing.
				while ((item != null) && rv.add(item)) {
					item = parents.unFct(item);
				}
			}
		}

		if (logging) { LeafSetSerializer.LOGGER.exiting(LeafSetSerializer.LOG_CLASS, "deserialize(aArray)", rv); }
		return rv;
	}
	
	/**
	 * Lazily constructs the deserializer, which adds every leaf and all of its parents to the set.
	 * @return non-null deserializer instance.
	 */
	public Functional.UnaryOperator<? super String[],? extends Set<T>> getDeserializer() {
		if (deserializer == null) {
			deserializer = new StringArrayToSet();
		}
		return deserializer;
	}
	
	/**
	 * Lazily constructs the serializer, which writes the sorted strings of the expanded leafs.
	 * @return non-null serializer instance.
	 */
	public Functional.UnaryOperator<? super Set<T>,? extends String[]> getSerializer() {
		if (this.serializer == null) {
			this.serializer = new SetToStringArray();
		}
		return this.serializer;
	}

	private final boolean isDefaultExpanded(T aItem) {
		boolean logging = LeafSetSerializer.LOGGER.isLoggable(LOG_LEVEL);
		if (logging) { LeafSetSerializer.LOGGER.entering(LeafSetSerializer.LOG_CLASS, "isDefaultExpanded(aItem)", aItem); }

		boolean rv= this.defaultExpansions.unCmp(aItem);

		if (logging) { LeafSetSerializer.LOGGER.exiting(LeafSetSerializer.LOG_CLASS, "isDefaultExpanded(aItem)", rv); }
		return rv;
	}

	/**
	 * Processes aItem for inclusion into aExpansions.
	 * @param aItem item whose parents are checked.
	 * @param aExpansions expanded items
	 * @return true if every parent of aItem is expanded by default or contained in aExpansions; otherwise, false.
	 */
	private final boolean process(T aItem, Set<T> aExpansions) {
		assert aItem != null;
		assert aExpansions != null;

		boolean logging = LeafSetSerializer.LOGGER.isLoggable(LOG_LEVEL);
		if (logging) { LeafSetSerializer.LOGGER.entering(LeafSetSerializer.LOG_CLASS, "process(aItem, aExpansions)", new Object[]{aItem, aExpansions}); }

		boolean rv= true;
		// Starts at the immediate parent; the item itself is not tested.
		T curr = this.parents.unFct(aItem);
		while (rv && (curr != null)) {
			// A cached answer for an ancestor ends the walk and becomes the result.
			Boolean bool = this.processed.get(curr);
			if (bool != null) {
				rv= bool;
				break;
			}
			
			// Cached before moving up, so later items sharing this ancestor stop here.
			rv= isDefaultExpanded(curr) || aExpansions.contains(curr);
			this.processed.put(curr, rv);
			// An ancestor is never written itself, even if it was taken as a leaf earlier in the
			// iteration.
			this.expandedLeafs.remove(curr);
			curr = this.parents.unFct(curr);
		}
		// Ancestors below a rejected one are not fully expanded either, so their cached answer
		// becomes false.
		if (!rv) {
			curr = this.parents.unFct(aItem);
			while ((curr != null) && Boolean.TRUE.equals(this.processed.get(curr))) {
				this.processed.put(curr, Boolean.FALSE);
				curr = this.parents.unFct(curr);
			}
		}

		if (logging) { LeafSetSerializer.LOGGER.exiting(LeafSetSerializer.LOG_CLASS, "process(aItem, aExpansions)", rv); }
		return rv;
	}
	
	/**
	 * Implement serializer.
	 * @param aSet possibly null set of leaves.
	 * @return non-null array of strings.
	 */
	private final String[] serialize(Set<T> aSet) {
		boolean logging = LeafSetSerializer.LOGGER.isLoggable(LOG_LEVEL);
		if (logging) { LeafSetSerializer.LOGGER.entering(LeafSetSerializer.LOG_CLASS, "serialize(aSet)", aSet); }
		
		String[] rv;
		// Null or empty input yields the shared empty array, so callers must not write into it.
		if ((aSet == null) || aSet.isEmpty()) {
			rv = LeafSetSerializer.EMPTY_ARRAY;
		} else {
			// Generated once per instance, then cleared and reused.
			if (this.expandedLeafs == null) {
				this.expandedLeafs = this.setGenerator.generate();
			} else {
				this.expandedLeafs.clear();
			}

			if (this.processed == null) {
				this.processed = Collections.newHashMap();
			} else {
				this.processed.clear();
			}
		
			for (T current : aSet) {
				// Skips items already met as an ancestor of an earlier item. Those are never
				// written as leafs.
				if (!this.processed.containsKey(current)) {
					if (process(current, aSet)) {
						this.expandedLeafs.add(current);
					} else {
						// Recorded so that descendants met later stop at this item with a false
						// result.
						this.processed.put(current, Boolean.FALSE);						
					}
				}
			}
			
			if (logging) { LeafSetSerializer.LOGGER.logp(LeafSetSerializer.LOG_LEVEL, LeafSetSerializer.LOG_CLASS, "serialize(aSet)", "Included [{0}] and excluded [{1}].", new Object[]{this.expandedLeafs, this.processed}); }
			
			rv = setToArray(this.expandedLeafs);
			// Clearing keeps no references to the caller's items between calls.
			this.expandedLeafs.clear();
			this.processed.clear();
		}
		
		if (logging) { LeafSetSerializer.LOGGER.exiting(LeafSetSerializer.LOG_CLASS, "serialize(aSet)", toString(rv)); }
		return rv;
	}
	
	/**
	 * Implement sort for serializer.
	 * @param aSet possibly empty set of leafs.
	 * @return non-null array of the serialized leafs, sorted by string comparison.
	 */
	private final String[] setToArray(Set<T> aSet) {
		assert aSet != null;

		String[] rv;
		if (aSet.isEmpty()) {
			rv = LeafSetSerializer.EMPTY_ARRAY;
		} else {
			// Filled from the end. Order does not matter, because sorting next makes the output
			// independent of the set's iteration order.
			int indx = aSet.size();
			rv = new String[indx];
			Functional.UnaryOperator<? super T,? extends String> serializer = delegate.getSerializer();
			assert serializer != null;
			for (T item : aSet) {
				rv[--indx] = serializer.unFct(item);
			}
			Algorithm.sort(LeafSetSerializer.STRING_COMPARATOR, rv);
		}
		
		return rv;
	}
	
	private final String toString(Object[] aObjects) {
		return Arrays.toString(aObjects);
	}
}
