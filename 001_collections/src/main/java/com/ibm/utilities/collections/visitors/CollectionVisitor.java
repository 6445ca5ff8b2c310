package com.ibm.utilities.collections.visitors;

/**
 * Callback that takes a position and a value, for visiting the elements of a collection.
 */
public interface CollectionVisitor
{

    public void visit(Object position, Object value);
}
