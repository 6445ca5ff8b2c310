package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.collections.UnmodifiableCollection;
import com.ibm.utilities.collections.iterators.EmptyIterator;
import com.ibm.utilities.collections.sets.EmptySet;
import com.ibm.utilities.collections.sets.UnmodifiableSet;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton class for empty map.
 * 
 * @param <K> Key type.
 * @param <V> Value type.
 */

public class EmptyMap<K, V> extends AbstractUnmodifiableMap<K, V> implements Serializable
{
		/** Encoded class version. */
		
		private static final long serialVersionUID = 70L;
		
		/**
		 * Static reference to singleton instance.
		 */
		
		private static final EmptyMap SINGLETON = new EmptyMap();

		/**
		 * Static accessor for singleton instance of class.
		 * 
		 * @return Result of {@link #SINGLETON}.
		 */
		
		public static final <K, V> EmptyMap<K, V> singleton()
		{
				// One instance serves every K and V because it never holds an entry.
				return SINGLETON;
		}

		public EmptyMap<K, V> clone()
		{
				// An empty map has no state to copy, so the singleton is its own clone.
				return this;
		}

		public boolean containsKey(Object key)
		{
				return false;
		}

		public boolean containsValue(Object value)
		{
				return false;
		}

		public UnmodifiableSet<Map.Entry<K, V>> entrySet()
		{
				return EmptySet.singleton();
		}

		public boolean equals(Object other)
		{
				if (other == this)
				{
						return true;
				}
				else if (other instanceof Map)
				{
						// Equal to any empty Map, whatever its class, as Map equality requires.
						return ((Map) other).isEmpty();
				}
				else
				{
						return false;
				}
		}
		
		public Boolean forEach(Functional.UnaryOperator<? super Map.Entry<K, V>, ? extends Boolean> functional)
		throws StlException
		{
				// No entry is visited; null counts as success in AbstractUnmodifiableMap.status.
				return null;
		}

		public <P> Boolean forEach(Functional.UnaryOperatorFlyweight<? super Map.Entry<K, V>, ? extends Boolean, ? super P> functional, P state)
		throws StlException
		{
				return null;
		}
		
		public V get(Object key)
		{
				return null;
		}

		public int hashCode()
		{
				// The sum of the hash codes of no entries is 0, matching the summing hashCode of
				// AbstractUnmodifiableMap.
				return 0;
		}

		public boolean isEmpty()
		{
				return true;
		}

		public Iterator<Map.Entry<K, V>> iterator()
		{
				return EmptyIterator.singleton();
		}

		public UnmodifiableSet<K> keySet()
		{
				return EmptySet.singleton();
		}

		/**
		 * Writes no state: an empty map has nothing to serialise.
		 */

		private void writeObject(ObjectOutputStream out) throws IOException
		{
		}

		/**
		 * Resolves deserialised instances to the singleton.
		 * @return {@link #SINGLETON}
		 */

		private Object readResolve() throws ObjectStreamException
		{
				// Keeps the singleton unique after deserialisation, so identity checks such as
				// other == this still hold.
				return SINGLETON;
		}

		public int size()
		{
				return 0;
		}

		public UnmodifiableCollection<V> values()
		{
				// EmptySet doubles as the empty unmodifiable value collection.
				return EmptySet.singleton();
		}
}
