package com.ibm.utilities.collections.visitors;

/**
 * Callback that takes a position, a key and a value, for visiting the entries of a map.
 */
public interface MapVisitor
{

    public void visit(Object position, Object key, Object value);
}
