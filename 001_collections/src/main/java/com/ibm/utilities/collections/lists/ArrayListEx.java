package com.ibm.utilities.collections.lists;

/**
 * Subclassable extension of {@link ArrayList}.
 * 
 * @param <T>  element type of the list
 */
public class ArrayListEx<T> extends ArrayList<T>
{
    /**
     * Fixing the identifier keeps serialized lists readable after members change. clone() builds
     * the copy through the copy constructor, so clones keep the subclass type and the
     * null-clearing flag.
     */
    private static final long serialVersionUID = 1L;

    /** 
      * Copy constructor.
      * 
      * @param   list    list to be copied.
      */
    protected ArrayListEx(final ArrayListEx<? extends T> list)
    { super(list); }

    /**
     * Constructor. Slots freed by removed elements are cleared to
     * <tt>null</tt>.
     * 
     * @param capacity     a hint on the initial capacity of the list.
     */
    public ArrayListEx(final int capacity) { super(capacity); }

    /**
     * Constructor.
     * 
     * @param capacity     a hint on the initial capacity of the list.
     * @param bNullObjects <tt>true</tt> if list needs to work correctly
     *                     with null objects, and <tt>false</tt> otherwise.
     *                     If <tt>bNullObjects</tt> is <tt>false</tt>,
     *                     then there are potential memory leak possibilities, but
     *                     performance will be better since the list does not
     *                     have to clean up remove objects.
     */
    public ArrayListEx(final int capacity, final boolean bNullObjects)
    { super(capacity, bNullObjects); }

    /**
     * Returns a deep copy of this object.
     * 
     * @return   clone of this object
     */
    @Override
    public ArrayListEx<T> clone() { return new ArrayListEx<T>(this); }
}
