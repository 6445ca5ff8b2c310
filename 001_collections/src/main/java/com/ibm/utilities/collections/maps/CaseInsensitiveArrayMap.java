package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.strings.CaseInsensitiveEqualsPredicate;

import java.util.Comparator;
import java.util.Map;

/**
 * Case insensitive implementation for maps defining {@link String} keys based upon {@link ArrayMap}.
 */

public class CaseInsensitiveArrayMap<V> extends ArrayMap<String, V>
{
		/** Encoded class version. */

		private static final long serialVersionUID = 85L;
		
		/**
		 * Comparator used to resolve key ordering.
		 */
		
		private static final Comparator<String> COMPARATOR = Algorithm.caseInsensitiveStringComparator();
		
		/**
		 * Constructor. Derived from {@link ArrayMap#ArrayMap()}.
		 */

		public CaseInsensitiveArrayMap()
		{
		}

		/**
		 * Constructor. Derived from {@link ArrayMap#ArrayMap(ArrayMap)}.
		 * 
		 * @param entries Entries to initialize map.
		 */

		public CaseInsensitiveArrayMap(CaseInsensitiveArrayMap<? extends V> entries)
		{
				super(entries);
		}

		/**
		 * Constructor. Derived from {@link ArrayMap#ArrayMap(int)}.
		 * 
		 * @param capacity Initial capacity.
		 */

		public CaseInsensitiveArrayMap(int capacity)
		{
				super(capacity);
		}

		/**
		 * Constructor. Derived from {@link ArrayMap#ArrayMap(Map)}.
		 *
		 * @param entries Entries to initialize map.
		 */

		public CaseInsensitiveArrayMap(Map<? extends String, ? extends V> entries)
		{
				super(entries);
		}

		/**
		 * Create clone.
		 */
		
		public CaseInsensitiveArrayMap<V> clone()
		{
				// The copy constructor keeps this class, so the clone compares keys
				// case-insensitively too.
				return new CaseInsensitiveArrayMap<V>(this);
		}

		/* (non-Javadoc)
		 * @see com.ibm.utilities.collections.maps.ArrayMap#keyClone(java.lang.Object)
		 */
		
		protected final String keyClone(String key)
		{
				// Strings are immutable, so the stored key needs no copy.
				return key;
		}

		/**
		 * Overrides the default key comparison to be case-insensitive.
		 */
		
		protected final int keyCompare(Object key1, Object key2)
		{
				// Keys go through keyToString first, so non-String keys and null compare by their
				// string form, e.g. "Key" and "KEY" compare as 0.
				return COMPARATOR.compare(keyToString(key1), keyToString(key2));
		}

		/**
		 * Overrides the default key hashing to be case-insensitive.
		 */
		
		protected final int keyHashCode(Object key1)
		{
				// Must agree with keyCompare: keys that compare as 0 need equal hash codes, or
				// lookups miss them.
				return CaseInsensitiveEqualsPredicate.hashCode(keyToString(key1));
		}

		/* (non-Javadoc)
		 * @see com.ibm.utilities.collections.maps.ArrayMap#keyToString(java.lang.Object)
		 */
		
		protected final String keyToString(Object key)
		{
				// String.valueOf(null) is "null", so a null key and the string "null" in any case
				// are the same key.
				return String.valueOf(key);
		}
}
