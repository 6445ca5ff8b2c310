/*
 * Presents two maps as one read-only map whose keys are the union of both; map1 is walked first,
 * and map2's keys already found in map1 are skipped. A key held by only one map yields that map's
 * own entry or value, while a key held by both is resolved through the subclass's getMergedValue,
 * and get always goes through getMergedValue. Entry, key and value views are rebuilt on each call,
 * and their iterators read the underlying maps directly. The map's clear, put, putAll and remove
 * throw UnsupportedOperationException.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.iterators.AbstractLazyIterator;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Generic read-only map that is a union of two other maps. <code>DelegationMap</code>
 * delegates calls to the two given maps, <code>map1</code> and
 * <code>map2</code>. Key sets are merged; values for keys are resolved by
 * {@link #getMergedValue(java.lang.Object)}.
 */
public abstract class DelegationMap extends AbstractMap
{
		/**
		 * Top map: each merging iterator exhausts it before reading map2.
		 */
		private final Map map1;
		private final Map map2;

		public DelegationMap(Map map1, Map map2)
		{
				this.map1 = map1;
				this.map2 = map2;
		}

		/**
		 * Gets the first ("top") map.
		 *
		 * @return Returns the first ("top") map
		 */
		protected Map getMap1()
		{
				return map1;
		}

		/**
		 * Gets the second ("bottom") map.
		 *
		 * @return Returns the second ("bottom") map
		 */
		protected Map getMap2()
		{
				return map2;
		}

		/**
		 * Resolves the value for a key from the two maps.
		 *
		 * @param key The map key
		 * @return The appropriate value
		 */
		protected abstract Object getMergedValue(Object key);

		public void clear()
		{
				throw new UnsupportedOperationException();
		}

		public boolean containsKey(Object key)
		{
				return map1.containsKey(key) || map2.containsKey(key);
		}

		/**
		 * Default implementation that iterates over entrySet() to find a value. Exceptions may be thrown by equals();
		 * it is implementation dependent what happens.
		 */
		public boolean containsValue(Object value)
		{
				for (Object _entry : entrySet())
				{
						Entry entry = (Entry) _entry;
						if (entry.getValue().equals(value)) { return true; }
				}

				return false;
		}

		public Set<Map.Entry> entrySet()
		{
				// Its size is counted once when the set is built, so a set kept while the maps
				// change reports the old size.
				return new MergingEntrySet();
		}

		public Object get(Object key)
		{
				return getMergedValue(key);
		}

		public boolean isEmpty()
		{
				return map1.isEmpty() && map2.isEmpty();
		}

		public Set keySet()
		{
				return new MergingKeysSet();
		}

		public Object put(Object key, Object value)
		{
				throw new UnsupportedOperationException();
		}

		public void putAll(Map entries)
		{
				throw new UnsupportedOperationException();
		}

		public Object remove(Object key)
		{
				throw new UnsupportedOperationException();
		}

		public int size()
		{
				// keySet().size() builds a MergingEntrySet via entrySet(), so each call walks
				// map1's keys again.
				return keySet().size(); // counts keys present in both maps only once
		}

		public Collection values()
		{
				return new MergingValuesCollection();
		}

		public int hashCode()
		{
				// AbstractMap sums the hash codes of entrySet's entries, so shared keys contribute
				// their merged value.
				return super.hashCode();
		}

		/**
		 * Entry for a key present in both maps; its value comes from getMergedValue on first read
		 * and is then kept.
		 */
		class MergingEntry implements Entry
		{
				private final Object key;
				private Object value;

				public MergingEntry(Object key)
				{
						this.key = key;
				}

				public Object getKey()
				{
						return key;
				}

				public Object getValue()
				{
						// A null merged value is not cached, so every read of such an entry calls
						// getMergedValue again.
						if (value == null)
						{
								value = getMergedValue(key);
						}
						
						return value;
				}

				public Object setValue(Object value)
				{
						throw new UnsupportedOperationException();
				}

				public boolean equals(Object object)
				{
						if (object instanceof Entry)
						{
								Entry entry = (Entry) object;

								return key.equals(entry.getKey()) && getValue().equals(entry.getValue());
						}
						else
						{
								return false;
						}
				}

				public int hashCode()
				{
						// Key hash XOR value hash, with null as 0, matching the Map.Entry hashing
						// rule so it agrees with other maps' entries.
						return (key == null ? 0 : key.hashCode()) ^ (getValue() == null ? 0 : getValue().hashCode());
				}
		}

		class MergingEntrySet extends AbstractSet
		{
				private final int size;

				public MergingEntrySet()
				{
						// Counts map1 keys missing from map2, then adds all of map2: map1 {a, b}
						// and map2 {b, c} give 1 + 2 = 3.
						int size = 0;

						Set set1 = map1.keySet();
						Set set2 = map2.keySet();

						// duplicate removal
						for (Object key : set1)
						{
								if (!set2.contains(key))
								{
										size++;
								}
						}

						size += set2.size();

						this.size = size;
				}

				public Iterator iterator()
				{
						return new MergingEntrySetIterator(map1.entrySet().iterator(), map2.entrySet().iterator());
				}

				public int size()
				{
						return this.size;
				}
		}

		class MergingEntrySetIterator extends AbstractLazyIterator
		{
				protected final Iterator iterator1;
				protected final Iterator iterator2;

				public MergingEntrySetIterator(Iterator iterator1, Iterator iterator2)
				{
						this.iterator1 = iterator1;
						this.iterator2 = iterator2;
				}

				public Object calculateNext()
				{
						Object result;

						if (iterator1.hasNext())
						{
								Map.Entry entry = (Map.Entry) iterator1.next();

								// Shared keys get a MergingEntry so their value is merged; keys
								// only in map1 keep map1's own entry object.
								if (map2.containsKey(entry.getKey()))
								{
										result = new MergingEntry(entry.getKey());
								}
								else
								{
										result = entry;
								}
						}
						else if (iterator2.hasNext())
						{
								Map.Entry entry = (Map.Entry) iterator2.next();

								// Keys held by both maps were already returned from the first
								// iterator, so they are skipped, a run of them in one loop.
								while (map1.containsKey(entry.getKey()) && iterator2.hasNext())
								{
										entry = (Map.Entry) iterator2.next();
								}
								// The skip loop can stop on a shared key because map2 ran out;
								// then the result is null, as when both iterators are done.
								if (map1.containsKey(entry.getKey()))
								{
										result = null;
								}
								else
								{
										result = entry;
								}
						}
						else
						{
								result = null;
						}

						return result;
				}
		}

		private class MergingKeysSet extends AbstractSet
		{
				public Iterator iterator()
				{
						return new MergingKeysIterator(map1.keySet().iterator(), map2.keySet().iterator());
				}

				public int size()
				{
						// Count taken from a fresh MergingEntrySet, so a key in both maps counts
						// once.
						return entrySet().size();
				}
		}

		private class MergingKeysIterator extends AbstractLazyIterator
		{
				private final Iterator iterator1;
				private final Iterator iterator2;

				public MergingKeysIterator(Iterator iterator1, Iterator iterator2)
				{
						this.iterator1 = iterator1;
						this.iterator2 = iterator2;
				}
				
				public Object calculateNext()
				{
						Object result;
						
						if (iterator1.hasNext())
						{
								// Every map1 key is returned here, shared ones included, which is
								// why the map2 branch skips them.
								result = iterator1.next();
						}
						else if (iterator2.hasNext())
						{
								Object resultStep = iterator2.next();
								
								while (map1.containsKey(resultStep) && iterator2.hasNext())
								{
										resultStep = iterator2.next();
								}
								// As for entries: a trailing run of shared keys in map2 ends with
								// a null result.
								if (map1.containsKey(resultStep))
								{
										result = null;
								}
								else
								{
										result = resultStep;
								}
						}
						else
						{
								result = null;
						}
						
						return result;
				}
		}

		private class MergingValuesCollection extends AbstractCollection
		{
				public Iterator iterator()
				{
						return new MergingValuesIterator(
								map1.entrySet().iterator(),
								map2.entrySet().iterator()
								);
				}
				
				public int size()
				{
						// One value per merged key, so equal values under different keys are each
						// counted.
						return entrySet().size();
				}
		}

		private class MergingValuesIterator extends AbstractLazyIterator
		{
				private final Iterator iterator1;
				private final Iterator iterator2;

				public MergingValuesIterator(Iterator iterator1, Iterator iterator2)
				{
						this.iterator1 = iterator1;
						this.iterator2 = iterator2;
				}

				public Object calculateNext()
				{
						Object result;
						
						if (iterator1.hasNext())
						{
								Map.Entry entry = (Map.Entry) iterator1.next();

								if (map2.containsKey(entry.getKey()))
								{
										// For a shared key the value is getMergedValue(key), not
										// map1's value.
										result = new MergingEntry(entry.getKey()).getValue();
								}
								else
								{
										result = entry.getValue();
								}
						}
						else if (iterator2.hasNext())
						{
								Map.Entry entry = (Map.Entry) iterator2.next();

								while (map1.containsKey(entry.getKey()) && iterator2.hasNext())
								{
										entry = (Map.Entry) iterator2.next();
								}
								if (map1.containsKey(entry.getKey()))
								{
										result = null;
								}
								else
								{
										// Only map2 keys absent from map1 reach here, so their
										// value comes straight from map2.
										result = entry.getValue();
								}
						}
						else
						{
								result = null;
						}

						return result;
				}
		}
}
