/*
 * Specializes the array-backed sorted set to Strings ordered by Algorithm.stringComparator(); both
 * constructors sort and remove duplicates.
 */
package com.ibm.utilities.collections.sets;

import com.ibm.utilities.collections.stl.Algorithm;

import java.util.Collection;

public class UnmodifiableStringSetOnArray
  extends UnmodifiableSortedSetOnArray<String>
{
  public UnmodifiableStringSetOnArray(Collection<? extends String> c)
  {
    super(c, Algorithm.stringComparator());
  }

  public UnmodifiableStringSetOnArray(String... data)
  {
    super(Algorithm.stringComparator(), data);
  }
}
