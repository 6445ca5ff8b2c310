/*
 * A SmallMap whose values are compared and hashed through an EqualsPredicate given at
 * construction, while keys are still placed and found with keyEquals and getKeyHash.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.EqualsPredicate;

public class SmallMapValuePredicate<K,V> extends SmallMap<K, V>
{
    protected final EqualsPredicate   valuePred;

    public SmallMapValuePredicate(final EqualsPredicate valuePred)
    {
        super();
        this.valuePred = valuePred;
    }    

    public SmallMapValuePredicate(final EqualsPredicate valuePred, final int capacity)
    {
        super(capacity);
        this.valuePred = valuePred;
    }    

    /** overrides the SmallMap method using the valuePred*/
    @Override
    protected int getValueHash(final Object value)
    {
        // Only the entry iterator's hashCode reads this, so slot placement is unaffected.
        return valuePred.hashCode(value);
    }
    
    /** overrides the SmallMap method using the valuePred*/
    @Override
    protected boolean valueEquals(final Object value1, final Object value2)
    {
        // Used by containsValue, value-collection removal and entry-set contains, remove and
        // equals checks.
        return valuePred.equals(value1, value2);
    }
   
}
