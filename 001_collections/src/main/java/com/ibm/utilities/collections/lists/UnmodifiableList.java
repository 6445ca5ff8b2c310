package com.ibm.utilities.collections.lists;

import com.ibm.utilities.collections.collections.UnmodifiableCollection;

import java.util.List;

/**
 * Interface for Unmodifiable list.
 * 
 * 
 */
public interface UnmodifiableList<T> extends UnmodifiableCollection<T>, List<T> {
  /**
   * Returns a shallow copy of this <tt>UnmodifiableList</tt> instance.
   * (The elements themselves are not copied.)
   * 
   * @return a clone of this <tt>UnmodifiableList</tt> instance.
   */
  UnmodifiableList<T> clone();
}
