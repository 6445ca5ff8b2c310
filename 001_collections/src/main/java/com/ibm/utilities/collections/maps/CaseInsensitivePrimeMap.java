package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.EqualsPredicate;
import com.ibm.utilities.collections.strings.CaseInsensitiveEqualsPredicate;

import java.util.Map;

/**
 * Specialisation of {@link PrimeMapOnEqualsPredicate} imposing the following
 * constraints.
 * <ol>
 * <li>Keys are {@link String}.</li>
 * <li>Map behaves in a case-insensitive manner with respect to its keys.</li>
 * </ol>
 */

public class CaseInsensitivePrimeMap<V> extends PrimeMapOnEqualsPredicate<String, V>
{
		/** Encoded class version. */ 
		
		private static final long serialVersionUID = 85L;

		/**
		 * Static summary of case insensitive comparison, used as the key
		 * predicate of every instance.
		 */
		
		public static final EqualsPredicate CASE_INSENSITIVE_PREDICATE = CaseInsensitiveEqualsPredicate.SINGLETON;

		/**
		 * Default constructor. New instances of resultant map are empty and
		 * use the default value predicate.
		 */

		public CaseInsensitivePrimeMap()
		{
				// Values are compared with DEFAULT_PREDICATE; keys always use
				// CASE_INSENSITIVE_PREDICATE.
				this(DEFAULT_PREDICATE);
		}

		/**
		 * Copy constructor.
		 * 
		 * @param map Initial map value.
		 */

		public CaseInsensitivePrimeMap(CaseInsensitivePrimeMap<? extends V> map)
		{
				super(map);
		}

		/**
		 * Constructor with default initial capacity.
		 * 
		 * @param equals value equality predicate.
		 */
		
		public CaseInsensitivePrimeMap(EqualsPredicate equals)
		{
				// 13 is the default initial capacity.
				this(13, equals);
		}

		/**
		 * Constructor.
		 * 
		 * @param initialCapacity Requested initial capacity of map.
		 */
		
		public CaseInsensitivePrimeMap(int initialCapacity)
		{
				// Keeps the default value predicate and only sets the capacity.
				this(initialCapacity, DEFAULT_PREDICATE);
		}


		/**
		 * Constructor.
		 * 
		 * @param initialCapacity Requested initial capacity of map.
		 * @param equals value equality predicate.
		 */
		public CaseInsensitivePrimeMap(int initialCapacity, EqualsPredicate equals)
		{
				// 0.75 is the default load factor.
				this(initialCapacity, 0.75F, equals);
		}

		/**
		 * Constructor.
		 * 
		 * @param initialCapacity Requested initial capacity of map.
		 * @param loadFactor buckets-to-capacity ratio which triggers increase in size.
		 */
		
		public CaseInsensitivePrimeMap(int initialCapacity, float loadFactor)
		{
				// Keeps the default value predicate.
				this(initialCapacity, loadFactor, DEFAULT_PREDICATE);
		}

		/**
		 * Constructor.
		 * 
		 * @param initialCapacity Requested initial capacity of map.
		 * @param loadFactor buckets-to-capacity ratio which triggers increase in size.
		 * @param equalsPredicate value equality predicate.
		 */

		public CaseInsensitivePrimeMap(int initialCapacity, float loadFactor, EqualsPredicate equalsPredicate)
		{
				// The key predicate is fixed here; the caller's predicate only decides value
				// equality.
				super(initialCapacity, loadFactor, CASE_INSENSITIVE_PREDICATE, equalsPredicate);
		}

		/**
		 * Converting constructor.
		 * 
		 * @param map Map being converted.
		 */
		
		public CaseInsensitivePrimeMap(Map<? extends String, ? extends V> map)
		{
				this(map, DEFAULT_PREDICATE);
		}
		
		/**
		 * Converting constructor.
		 * 
		 * @param map Map being converted.
		 * @param equals value equality predicate.
		 */
		
		public CaseInsensitivePrimeMap(Map<? extends String, ? extends V> map, EqualsPredicate equals)
		{
				// Entries of map are added under the case-insensitive key predicate, so keys
				// differing only in case become one key.
				super(map, CASE_INSENSITIVE_PREDICATE, equals);
		}
		
		/**
		 * Provides a public object clone operation. Derived from
		 * {@link #CaseInsensitivePrimeMap(CaseInsensitivePrimeMap)}.
		 * 
		 * @return A clone of current map.
		 * 
		 * @see java.lang.Object#clone()
		 */
		
		public CaseInsensitivePrimeMap<V> clone()
		{
				// The copy constructor keeps this class, so keys stay case-insensitive in the
				// clone.
				return new CaseInsensitivePrimeMap<V>(this);
		}

		/**
		 * Converts keys with {@link String#valueOf(Object)} so that the
		 * case-insensitive key predicate operates on strings.
		 */
		
		protected final String keyToString(Object object)
		{
				// String.valueOf turns null into "null", so a null key matches the string "null"
				// in any case.
				return String.valueOf(object);
		}
}
