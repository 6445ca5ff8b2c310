package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.Stack;

import java.util.Map;

import org.apache.commons.collections.map.AbstractHashedMap;
import org.apache.commons.collections.map.IdentityMap;

/**
 * CachedMap is a memory-minimized version of {@link IdentityMap}: unlike the
 * latter, {@link CachedMap#clear()} does not throw away its entry nodes, but
 * instead releases them to a pool.
 */

@SuppressWarnings("unchecked")

public final class CachedMap extends IdentityMap implements MapEx
{
		/** Pool of available entry nodes */
		protected Stack pool = new Stack();

		/** Nodes currently in-use */
		protected Stack entries = new Stack();
		
		/**
		 * Reusable identity entry.
		 */
		
		static class CachedEntry extends IdentityMap.IdentityEntry
		{
				/** Index of this node in entries while it is in use. */
				int slot;

				/**
				 * Atomic constructor.
				 * 
				 * @param next Next entry link.
				 * @param hashCode Computed identity hash code.
				 * @param key Reference to user key.
				 * @param value Reference to aliased value.
				 */

				protected CachedEntry(AbstractHashedMap.HashEntry next, int hashCode, Object key, Object value)
				{
						super(next, hashCode, key, value);
				}

				/**
				 * Re-initialize node references an additional time.
				 *
				 * @param next the next entry or null
				 * @param hashCode Computed identity hash code.
				 * @param key Reference to user key.
				 * @param value Reference to aliased value.
				 * @return this
				 */

				protected CachedEntry reset(AbstractHashedMap.HashEntry next, int hashCode, Object key, Object value)
				{
						// Every field is overwritten, so nothing from the node's previous use
						// survives.
						this.next = next;
						this.hashCode = hashCode;
						this.key = key;
						this.value = value;
						
						return this;
				}
		}

		/**
		 * Constructor with specified initial capacity.
		 * 
		 * @param capacity user capacity 
		 */
		
		public CachedMap(int capacity)
		{
				super(capacity);
		}

		/**
		 * Gives the map new stacks; clone calls this before it fills the copy, so the copy
		 * shares no nodes with the original.
		 */
		protected void init()
		{
				pool = new Stack();
				entries = new Stack();
		}

		public Map.Entry entry(Object key)
		{
				return getEntry(key);
		}

		protected AbstractHashedMap.HashEntry createEntry(AbstractHashedMap.HashEntry next, int hashCode, Object key, Object value)
		{
				CachedEntry result;
				
				// A pooled node is reused when available; a new one is allocated only when the
				// pool is empty.
				if (pool.isEmpty())
				{
						result = new CachedEntry(next, hashCode, key, value);
				}
				else
				{
						result = (CachedEntry) pool.pop();
						result.reset(next, hashCode, key, value);
				} 
				
				// Every node handed out is tracked here so that clear can return it to the pool.
				result.slot = entries.size();
				entries.push(result);
				
				return result;
		}
		
		/**
		 * A removed node is no longer in use: the top node of entries takes its slot, and the
		 * node goes back to the pool.
		 */
		protected void destroyEntry(AbstractHashedMap.HashEntry entry)
		{
				super.destroyEntry(entry);
				CachedEntry last = (CachedEntry) entries.pop();
				if (last != entry)
				{
						last.slot = ((CachedEntry) entry).slot;
						entries.set(last.slot, last);
				}
				pool.push(entry);
		}

		public void clear()
		{
				// Nodes move to the pool before entries is emptied; otherwise they would become
				// unreachable and later inserts would allocate again.
				pool.pushAll(entries);
				entries.clear();
				super.clear();
		}
}
