package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.stl.Algorithm;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.RandomAccess;

/**
 * List of keys and values.  Used as an ordered map implementation.
 * 
 * @param <K>   key type of list
 * @param <V>   value type of list
 */
public interface EntryList<K, V>
    extends Algorithm.Sortable<K>, Iterable<Map.Entry<K, V>>,
            Algorithm.ForEach<Map.Entry<K, V>>, RandomAccess
{
    /**
     * Adds a new key and value to the list.
     * 
     * @param key   key of item to add
     * @param value value of item to add
     */
    void add(K key, V value);

    /**
     * Adds all of the elements from the collection onto the list.
     * 
     * @param collection  collection with elements to add to the list
     */
    void addAll(Collection<? extends Map.Entry<? extends K, ? extends V>> collection);
    
    /**
     * Adds all of the elements from the collection onto the list.
     * 
     * @param collection  collection with elements to add to the list
     */
    void addAll(EntryList<? extends K, ? extends V> collection);
    
    /**
     * Adds all of the elements from the map onto the list.
     * 
     * @param map  map with elements to add to the list
     */
    void addAll(Map<? extends K, ? extends V> map);
    
    /**
     * Adds a new pair of key and value to the list.
     * 
     * @param entry    key-value to be inserted into the list
     */
    void add(final Map.Entry<? extends K, ? extends V> entry);

    /**
     * Returns <tt>true</tt> if the list is empty, and <tt>false</tt> otherwise.
     * 
     * @return      <tt>true</tt> if the list is empty, and <tt>false</tt> otherwise
     */
    boolean isEmpty();

    /**
     * Returns the key of the element at position index in this list.
     * 
     * @param index    index of the key to be returned
     * 
     * @return         the key of the element at position index in this list
     */
    K getKey(final int index);
    
    /**
     * Returns the value of the element at position index in this list.
     * 
     * @param index    index of the value to be returned
     * 
     * @return         the value of the element at position index in this list
     */
    V getValue(final int index);  

    /**
     * Sorts the keys in the list, and changes forces the values to be reordered
     * in a similar fashion as the keys.
     * 
     * @param comparator   <u>optional</u> comparator to use to compare the key
     */
    void sort(final Comparator<? super K> comparator);

    /**
     * Returns the size of this list.
     * 
     * @return      size of the list
     */
    int size();
}
