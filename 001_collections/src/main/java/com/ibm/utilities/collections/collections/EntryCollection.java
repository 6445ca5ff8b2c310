/*
 * Stores map entries flat in one Object array, with pair i's key at slot 2*i and its value at
 * 2*i+1, and count giving the number of pairs in use. The add paths call assertSize to grow the
 * array before writing. Iteration and forEach hand out EntryImpl views that read and write the
 * array by index rather than copying, so setValue on a view changes the collection. sort and swap
 * reorder whole pairs in place, keeping each key beside its value.
 */
package com.ibm.utilities.collections.collections;

import com.ibm.utilities.collections.Arrays;
import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;
import com.ibm.utilities.collections.stl.StlException;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/**
 * A collection of Java {@code Map.Entry}s.
 * 
 */
public class EntryCollection<K, V> extends AbstractCollection<Map.Entry<K, V>>
	implements Algorithm.Sortable<K>, Algorithm.ForEach<Map.Entry<K, V>>, Serializable
{
	/**
	 * A view onto one pair, located by idx, which holds the key's slot, so it is always even. It
	 * reads and writes the outer data array directly.
	 */
	private class EntryImpl extends AbstractMapEntry<K, V>
	{	
		protected int idx;

		@SuppressWarnings("unchecked")
		public K getKey()
		{
			return (K) data[idx];
		}
		
		@SuppressWarnings("unchecked")
		public V getValue()
		{
			return (V) data[idx + 1];
		}

		@SuppressWarnings("unchecked")
		public V setValue(V newValue)
		{
			int i = idx + 1;
			V value2 = (V) data[i];
			data[i] = newValue;
			return value2;
		}
	}
	
	/**
	 * next() returns a new view onto each entry. The view reflects later changes to its slots, so
	 * callers must copy the key and value to keep them.
	 */
	private final class EntryListIterator extends EntryImpl
		implements Iterator<Map.Entry<K, V>>
	{
		private final int endIdx;
		
		private EntryListIterator()
		{
			// Slot of the last key, fixed when the iterator is created. With count 3, endIdx is 4.
			// With count 0 it is -2, which equals the starting idx, so hasNext is false at once.
			endIdx = (count - 1) << 1;
			// Starts one pair before the first, so the first next() moves to slot 0.
			idx = -2;
		}

		public boolean hasNext()
		{
			return idx < endIdx;
		}

		public Map.Entry<K, V> next()
		{
			// idx is moved first, then copied into a separate view, so the entries already
			// returned keep pointing at their own pair.
			idx += 2;
			EntryImpl entry = new EntryImpl();
			entry.idx = idx;
			return entry;
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
	
	private static final int DEFAULT_SIZE = 13;

	private static final long serialVersionUID = 8L;

	/**
	 * Grows to more than double so that repeated single adds stay cheap. Example: 13 pairs in use
	 * and 1 needed gives 27 pairs, that is 54 slots.
	 */
	private static int getGrowthSize(int capacity,
		int needed)
	{
		return 2*capacity + needed;
	}

	private static final boolean status(Boolean result)
	{
		// An operator returning null or TRUE lets the loop continue, while FALSE stops it. The
		// loop also continues before the first call, when the result is still null.
		return result == null || result;
	}

	private int count;

	private Object[] data;

	public EntryCollection()
	{
		this(DEFAULT_SIZE);
	}

	public EntryCollection(java.util.Collection<? extends Map.Entry<? extends K, ? extends V>> collection)
	{
		this(collection.size());
		internalAddAll(collection);
	}
		
	public EntryCollection(int capacity)
	{
		// Capacity is counted in pairs, and each pair takes two slots.
		data = new Object[capacity << 1];
	}

	public EntryCollection(Map<? extends K, ? extends V> map)
	{
		this(map.size());
		internalAddAll(Algorithm.iterable(map));
	}
			
	public boolean add(Map.Entry<K, V> entry)
	{
		return add(entry.getKey(), entry.getValue());
	}

	public boolean add(K key,
		V value)
	{
		// Makes room for one more pair before writing both of its slots.
		assertSize(1);
		int i = count << 1;
		data[i] = key;
		data[i + 1] = value;
		count++;
		return true;
	}

	public boolean addAll(java.util.Collection<? extends Map.Entry<K, V>> collection)
	{
		if (collection == null || collection.isEmpty()) {
			return false;
		} else {
			// Capacity is reserved for the whole collection up front, because internalAddAll
			// writes past count without any bounds check of its own.
			assertSize(collection.size());
			internalAddAll(collection);
			return true;
		}
	}
	
	public boolean addAll(Map<? extends K, ? extends V> map)
	{
		if (map == null || map.isEmpty()) {
			return false;
		} else {
			assertSize(map.size());
			internalAddAll(Algorithm.iterable(map));
			return true;
		}
	}

	private final void assertSize(int needed)
	{
		assert count >= 0;
		// i is the capacity in pairs. Growth happens only when the free pairs, i - count, are
		// fewer than needed.
		int i = data.length >> 1;
		if (needed > 0 && (i - count) < needed) {
			Object[] newData = new Object[getGrowthSize(i, needed) << 1];
			assert newData.length >= (count + needed) << 1;
			if (count > 0) {
				// Only the used slots are copied, and the new tail stays null.
				System.arraycopy(data, 0, newData, 0, count << 1);
			}
			data = newData;
		}
	}
	
	public void clear()
	{
		if (count > 0) {
			// Only the used slots are passed to Arrays.clear. Resetting count makes the next add
			// write at slot 0 again.
			Arrays.clear(data, 0, count << 1);
			count = 0;
		}
	}

	public Boolean forEach(Functional.UnaryOperator<? super Map.Entry<K, V>, ? extends Boolean> operator)
		throws StlException
	{
		assert operator != null;
		Boolean result = null;
		// One view is reused for every pair, and its idx starts at 0. An operator that keeps the
		// entry sees it move on to later pairs.
		final EntryImpl entry = new EntryImpl();
		final int end = count << 1;
		while (entry.idx < end && status(result)) {
			result = operator.unFct(entry);
			entry.idx += 2;
		}
		return result;
	}
	
	public <P> Boolean forEach(Functional.UnaryOperatorFlyweight<? super Map.Entry<K, V>, ? extends Boolean, ? super P> flyweight,
		P param)
		throws StlException
	{
		assert flyweight != null;
		Boolean result = null;
		final EntryImpl entry = new EntryImpl();
		final int end = count << 1;
		while (entry.idx < end && status(result)) {
			result = flyweight.unFct(entry, param);
			entry.idx += 2;
		}
		return result;
	}
		
	/**
	 * Index is counted in pairs and returns only the key, so a comparator given to sort sees keys
	 * alone.
	 */
	@SuppressWarnings("unchecked")
	public K get(int index)
	{
		return (K) data[index << 1];
	}
	
	private final void internalAddAll(java.util.Collection<? extends Map.Entry<? extends K, ? extends V>> collection)
	{
		int i = count << 1;
		for (Map.Entry<? extends K, ? extends V> entry: collection) {
			data[i++] = entry.getKey();
			data[i++] = entry.getValue();
		}
		// Converts the next free slot back into a pair count. Example: 3 pairs already held plus 2
		// added leaves i at 10, so count becomes 5.
		count = i >> 1;
	}

	private final void internalAddAll(Iterable<? extends Map.Entry<? extends K, ? extends V>> iterable)
	{
		int i = count << 1;
		for (Map.Entry<? extends K, ? extends V> entry: iterable) {
			data[i++] = entry.getKey();
			data[i++] = entry.getValue();
		}
		count = i >> 1;
	}

	public boolean isEmpty()
	{
		return count == 0;
	}
	
	public Iterator<Map.Entry<K, V>> iterator()
	{
		return new EntryListIterator();
	}
	
	public int size()
	{
		return count;
	}

	public void sort(Comparator<? super K> comparator)
	{
		assert comparator != null;
		Algorithm.sort(0, count, this, comparator);
	}

	/**
	 * Both the key and value slots of the two pairs are exchanged, so each pair stays intact
	 * however the sort reorders them.
	 */
	public void swap(int first,
		int second)
	{
		first <<= 1;
		second <<= 1;
		Algorithm.<Object>swap(data, first, second);
		Algorithm.<Object>swap(data, first + 1, second + 1);
	}
}
