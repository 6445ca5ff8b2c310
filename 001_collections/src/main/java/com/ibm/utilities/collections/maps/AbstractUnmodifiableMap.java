package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.collections.UnmodifiableCollection;
import com.ibm.utilities.collections.sets.UnmodifiableSet;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.util.Iterator;
import java.util.Map;

/**
 * Base class for unmodifiable maps: <code>put</code> and <code>putAll</code>
 * always throw {@link UnsupportedOperationException}, while <code>clear</code>
 * and <code>remove</code> only throw when they would change the map.
 */

public abstract class AbstractUnmodifiableMap<K, V> implements UnmodifiableMap<K, V>
{
		/**
		 * Only <code>false</code> if <code>arg</code> is non-<code>null</code> and false.
		 * 
		 * @param arg the boolean Boolean object or <code>null</code>.
		 * @return only <code>false</code> if <code>arg</code> is non-<code>null</code> and <code>false</code>; otherwise, <code>true</code>.
		 */

		protected static boolean status(Boolean arg)
		{
				// A null result counts as success, so a visit that returns null, as
				// EmptyMap.forEach always does, reads as true.
				return null == arg
						|| arg
						;
		}

		/**
		 * Compares the value mapped to <code>key</code> with <code>value</code>
		 * using {@link Algorithm#equal}.
		 */

		public boolean binCmp(K key, V value)
		{
				return Algorithm.equal(get(key), value);
		}

		/**
		 * Throws {@link UnsupportedOperationException} unless the map is empty.
		 */

		@Override
		public final void clear()
		{
				// Clearing an already empty map changes nothing, so it is allowed instead of
				// throwing.
				if (!isEmpty())
				{
						throw new UnsupportedOperationException();
				}
		}

		@Override
		public abstract UnmodifiableMap<K, V> clone();

		@Override
		public abstract UnmodifiableSet<Map.Entry<K, V>> entrySet();

		/**
		 * Equal to itself, or to any {@link Map} of the same size for which
		 * {@link Functional#map_contains()} holds for every entry of this map.
		 * 
		 * @param object
		 *            the {@link Map} that is compared against this map.
		 */

		public boolean equals(Object object)
		{
				if (this == object)
				{
						return true;
				}
				else if (object instanceof Map)
				{
						Map<?, ?> map = (Map<?, ?>) object;
						
						if (size() == map.size())
						{
								// With equal sizes, every entry of this map being found in map
								// means both hold the same entries.
								return status(forEach(Functional.map_contains(), map));
						}
				}
				
				return false;
		}

		public int hashCode()
		{
				// Summing entry hash codes makes the result independent of iteration order, as
				// equals is.
				int result = 0;
				
				for (Map.Entry entry : entrySet())
				{
						result += entry.hashCode();
				}
				
				return result;
		}

		/**
		 * Derived from {@link #size()}.
		 */

		public boolean isEmpty()
		{
				return 0 == size();
		}

		/**
		 * Derived from {@link #entrySet()}.
		 */

		public Iterator<Map.Entry<K, V>> iterator()
		{
				return entrySet().iterator();
		}

		@Override
		public abstract UnmodifiableSet<K> keySet();

		/**
		 * Always throws <code>UnsupportedOperationException</code>.
		 */

		public final V put(K key, V value)
		{
				throw new UnsupportedOperationException();
		}

		/**
		 * Always throws <code>UnsupportedOperationException</code>.
		 */

		public final void putAll(Map<? extends K, ? extends V> entries)
		{
				throw new UnsupportedOperationException();
		}

		/**
		 * Returns <code>null</code> if the key is absent; otherwise throws
		 * <code>UnsupportedOperationException</code>.
		 */

		public final V remove(Object key)
		{
				// An absent key leaves the map unchanged, so this returns null like Map.remove
				// instead of throwing.
				if (containsKey(key))
				{
						throw new UnsupportedOperationException();
				}
				
				return null;
		}

		/**
		 * Either {"{}"} or {{K}={V}, {K}={V}, ...} where the {K} and {V}
		 * are obtained from {@link StringBuilder#append(Object)}.
		 */

		public String toString()
		{
				if (isEmpty())
				{
						return "{}";
				}
				else
				{
						StringBuilder result = new StringBuilder();
						
						result.append('{');
						
						// Empty for the first entry, then ", ", so no separator leads or trails.
						String comma = "";
						
						for (Map.Entry entry : entrySet())
						{
								result.append(comma);
								
								Object key = entry.getKey();
								
								// Appending this map itself would call toString again and recurse
								// without end.
								if (key != (Object) this)
								{
										result.append(key);
								}
								else
								{
										result.append("(this Map)");
								}
								
								result.append('=');
								
								Object value = entry.getValue();
								
								if (value != (Object) this)
								{
										result.append(value);
								}
								else
								{
										result.append("(this Map)");
								}
								
								comma = ", ";
						}
						
						result.append('}');
						
						return result.toString();
				}
		}

		/**
		 * Tests whether the key set contains <code>key</code>.
		 */

		public boolean unCmp(K key)
		{
				return keySet().contains(key);
		}

		/**
		 * Behaviorally, same as {@link #get(Object)}.
		 */

		public V unFct(K key)
		throws StlException
		{
				return get(key);
		}

		@Override
		public abstract UnmodifiableCollection<V> values();
}
