/*
 * Declares a two-way key-value association: each side can be looked up, removed or tested from the
 * other, whole maps can be copied in, and entries, keys or values are passed to visitors along
 * with a caller's state object.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.visitors.CollectionVisitor;
import com.ibm.utilities.collections.visitors.MapVisitor;

import java.util.Map;

/**
 * Bidirectional mapping.
 */

public interface BidiMap
{
		void clear();

		void put(Object key, Object value);

		void putAll(Map map);

		Object getKey(Object key);

		Object getValue(Object value);

		void removeKey(Object key);

		void removeValue(Object value);

		boolean containsKey(Object key);

		boolean containsValue(Object value);

		void visitEntries(MapVisitor visitor, Object state);

		void visitKeys(CollectionVisitor visitor, Object state);

		void visitValues(CollectionVisitor visitor, Object state);
}
