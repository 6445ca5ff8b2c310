/*
 * Keeps a one-to-one pairing in two maps, keyValue forward and valueKey reverse, which each write
 * updates together. An instance starts with the shared immutable empty map on both sides;
 * updateCheck swaps in new hash maps before put or putAll writes, and clear goes back to the empty
 * maps. Lookups read whichever side is keyed by the argument, and the visitors walk keyValue's
 * entries and keys or valueKey's keys.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.visitors.CollectionVisitor;
import com.ibm.utilities.collections.visitors.MapVisitor;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Bimap as composition of existing maps.
 */

public class BidiMapImpl implements BidiMap, Serializable
{
		/**
		 * Forward pairs; must mirror valueKey.
		 */
		protected Map keyValue;
		
		protected Map valueKey;

		public BidiMapImpl(Map keyValue, Map valueKey)
		{
				this.keyValue = keyValue;
				this.valueKey = valueKey;
		}

		public BidiMapImpl()
		{ this(Collections.EMPTY_MAP, Collections.EMPTY_MAP); }

		public void put(Object key, Object value)
		{
				updateCheck();
				// Drops stale pairs on both sides: with {a=x, b=y}, put(a, y) removes x from
				// valueKey and b from keyValue, leaving only a=y and y=a.
				if (keyValue.containsKey(key))
				{
						valueKey.remove(keyValue.get(key));
				}
				if (valueKey.containsKey(value))
				{
						keyValue.remove(valueKey.get(value));
				}
				keyValue.put(key, value);
				valueKey.put(value, key);
		}

		public void putAll(Map source)
		{
				updateCheck();
				
				for (Map.Entry entry : (Set<Map.Entry>) source.entrySet())
				{
						put(entry.getKey(), entry.getValue());
				}
		}

		public Object getKey(Object value)
		{ return valueKey.get(value); }

		public Object getValue(Object key)
		{ return keyValue.get(key); }

		public void removeKey(Object key)
		{
				// While the sides are the shared empty maps there is nothing to remove, so the
				// maps are not touched.
				if (keyValue != Collections.EMPTY_MAP)
				{
						Object value = keyValue.get(key);
						keyValue.remove(key);
						valueKey.remove(value);
				}
		}

		public void removeValue(Object value)
		{
				if (keyValue != Collections.EMPTY_MAP)
				{
						Object key = valueKey.get(value);
						keyValue.remove(key);
						valueKey.remove(value);
				}
		}

		public void clear()
		{
				// Maps given to the constructor are left as they are; the next put allocates fresh
				// ones through updateCheck.
				keyValue = Collections.EMPTY_MAP;
				valueKey = Collections.EMPTY_MAP;
		}

		public boolean containsKey(Object key)
		{ return keyValue.containsKey(key); }

		public boolean containsValue(Object value)
		{ return valueKey.containsKey(value); }

		protected void visitCollection(Collection collection, CollectionVisitor visitor, Object state)
		{
				for (Object value : collection)
				{
						visitor.visit(value, state);
				}
		}

		public void visitEntries(MapVisitor visitor, Object state)
		{
				for (Map.Entry entry : (Set<Map.Entry>) keyValue.entrySet())
				{
						visitor.visit(entry.getKey(), entry.getValue(), state);
				}
		}

		public void visitKeys(CollectionVisitor visitor, Object state)
		{ visitCollection(keyValue.keySet(), visitor, state); }

		/**
		 * Values are read from the reverse map's keys.
		 */
		public void visitValues(CollectionVisitor visitor, Object state)
		{ visitCollection(valueKey.keySet(), visitor, state); }

		public String toString()
		{ return "BidiMap: " + keyValue.toString(); }

		/**
		 * Replaces the shared immutable empty maps with modifiable ones before the first write.
		 */

		private void updateCheck()
		{
				if (Collections.EMPTY_MAP == keyValue)
				{
						assert valueKey == Collections.EMPTY_MAP;
						
						keyValue = com.ibm.utilities.collections.Collections.newHashMap();
						valueKey = com.ibm.utilities.collections.Collections.newHashMap();
				}
				else
				{
						assert keyValue != Collections.EMPTY_MAP;
				}
		}
}
