/*
 * Presents a view of a delegate map that holds only the entries whose keys the filter accepts,
 * reading the delegate on each pass instead of copying it; AbstractMap answers lookups by scanning
 * this filtered entry set.
 */
package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.iterators.AbstractLazyIterator;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class KeyFilteredMap<K, V>
  extends AbstractMap<K, V>
{
  public static interface Filter<K> {
    public boolean accept(K key);
  }

  public static final Filter<String> createPrefixFilter(final String prefix) {
    return new Filter<String>() {
      @Override
      public boolean accept(String key) {
        // Accepts only keys that do not start with the prefix, so entries under it are left out; a
        // null key makes startsWith throw NullPointerException.
        return !key.startsWith(prefix);
      }
    };
  }

  private final Map<K, V> delegate;
  private final Filter<K> filter;

  public KeyFilteredMap(Map<K, V> delegate, Filter<K> filter) {
    this.delegate = delegate;
    this.filter = filter;
  }

  /**
   * Returns a view of the delegate's entry set containing only the entries
   * whose keys are accepted by the filter.
   *
   * @inheritDoc
   */
  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    // A new view is built on every call, so its cached size starts uncounted each time.
    return new EntrySet(this.delegate.entrySet());
  }

  private class EntrySet
    extends AbstractSet<Map.Entry<K, V>>
  {
    private static final int UNDEFINED = -1;

    private final Set<Map.Entry<K, V>> entrySet;

    /**
     * UNDEFINED (-1) marks the count as not yet taken, a value no real count can equal.
     */
    private int size = UNDEFINED;

    EntrySet(Set<Map.Entry<K, V>> entrySet) {
      this.entrySet = entrySet;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
      final Iterator<Entry<K, V>> iter = entrySet.iterator();

      return new AbstractLazyIterator<Entry<K, V>>() {
        @Override
        public Map.Entry<K, V> calculateNext() {
          while (iter.hasNext()) {
            Map.Entry<K, V> result = iter.next();
            if (KeyFilteredMap.this.filter.accept(result.getKey())) {
              return result;
            }
            // Rejected entries are skipped by the loop, which moves on to the next entry.
          }
          return null;
        }
      };
    }

    @Override
    public int size() {
      // The first call walks the whole delegate once; later calls on this view return the stored
      // count even if the delegate has changed.
      if (size == UNDEFINED) {
        int count = 0;
        for (Iterator<Entry<K, V>> it = iterator(); it.hasNext(); it.next()) {
          count++;
        }

        size = count;
      }

      return size;
    }
  }
}
