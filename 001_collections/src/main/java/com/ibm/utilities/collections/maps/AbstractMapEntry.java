package com.ibm.utilities.collections.maps;

/**
 * A map entry that stores its key and value, for the reusable pairs of the maps in this package.
 * 
 * @param <K> Key type.
 * @param <V> Value type.
 */
abstract class AbstractMapEntry<K, V> extends com.ibm.utilities.collections.collections.AbstractMapEntry<K, V>
{
		private K key;
		private V value;

		public K getKey()
		{
				return key;
		}

		public V getValue()
		{
				return value;
		}

		public void setKey(K key)
		{
				this.key = key;
		}

		public V setValue(V value)
		{
				final V old = this.value;
				this.value = value;
				return old;
		}
}
