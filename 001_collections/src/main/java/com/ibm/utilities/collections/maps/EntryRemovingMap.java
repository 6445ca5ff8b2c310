package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.iterators.AbstractLazyIterator;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A wrapped Map whose removals are tracked in a secondary map instead of
 * being applied to the delegate. Removed entries are hidden from all views,
 * including removals made through the {@link Iterator} and {@link Entry}
 * views.
 */
public class EntryRemovingMap<K, V> extends AbstractMap<K, V> {

  /** The wrapped object */
  private final Map<K, V> iDelegate;

  /** Removed bindings supporting this map */
  private final Map<K, V> iRemoved;

  /**
   * The delegate is held, not copied, so later changes to it show through. The removal map starts
   * at half the delegate's size, e.g. 100 entries give an initial capacity of 50.
   */
  public EntryRemovingMap(Map<K, V> aDelegate) {
    iDelegate = aDelegate;
    iRemoved = new HashMap<K, V>(iDelegate.size() / 2);
  }

  /**
   * Hides all of the delegate's elements without removing them from the
   * delegate map.
   */
  @Override
  public void clear() {
    // Every delegate binding is recorded as hidden, so size() drops to zero while the delegate
    // keeps all its entries.
    iRemoved.putAll(iDelegate);
  }

  @Override
  public boolean containsKey(Object o) {
    boolean contains = iDelegate.containsKey(o);

    if (contains) {
      contains = !iRemoved.containsKey(o);
    }

    return contains;
  }

  @Override
  public boolean containsValue(Object o) {
    boolean contains = iDelegate.containsValue(o);

    if (contains) {
      contains = super.containsValue(o);
    }

    return contains;
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return new EntryHidingEntrySet();
  }

  @Override
  public V get(Object o) {
    // A null from the delegate is returned as is; only a non-null value needs the hidden-key
    // check.
    V value = iDelegate.get(o);

    if (value != null) {
      if (iRemoved.containsKey(o)) {
        value = null;
      }
    }

    return value;
  }

  @Override
  public boolean isEmpty() {
    // This relies on every key in the removal map also being in the delegate, e.g. 10 delegate
    // entries with 3 hidden leave 7.
    return (iDelegate.size() == iRemoved.size());
  }

  @Override
  public Set<K> keySet() {
    return new KeyHidingSet();
  }

  @Override
  public V put(K key, V value) {
    // Bindings can only be hidden, never added, so both put forms refuse.
    throw new UnsupportedOperationException();
  }

  public void putAll(Map<? extends K,? extends V> values) {
    throw new UnsupportedOperationException();
  }

  @Override
  public V remove(Object o) {
    // Linear scan over the visible entries. Removing through the entry view records the binding in
    // the removal map instead of dropping it from the delegate.
    Set<Map.Entry<K, V>> entries = entrySet();

    for (Map.Entry<K, V> entry : entries) {
      if (entry.getKey().equals(o)) {
        V removed = entry.getValue();
        // Trigger the add in the removal map.
        entries.remove(entry);
        return removed;
      }
    }

    return null;
  }

  @Override
  public int size() {
    return iDelegate.size() - iRemoved.size();
  }

  @Override
  public Collection<V> values() {
    return new ValuesHidingCollection();
  }

  private class EntryHidingEntrySet extends AbstractSet<Entry<K, V>> {

    @Override
    public Iterator<Entry<K, V>> iterator() {
      return new EntryHidingIterator(iDelegate.entrySet().iterator());
    }

    @Override
    public int size() {
      // Counted by walking the hiding iterator, so each call costs a full pass over the delegate.
      int count = 0;

      for (Iterator<Entry<K, V>> it = iterator(); it.hasNext(); it.next()) {
        count++;
      }

      return count;
    }

    @Override
    public boolean remove(Object o) {
      // A non-entry argument fails here with ClassCastException.
      Map.Entry<K, V> entry = (Map.Entry<K, V>) o;
      V value = entry.getValue();

      // Removal only records the entry in the removal map; the delegate
      // map is left untouched.
      if (EntryRemovingMap.this.containsKey(entry.getKey()) &&
          (value == null ? get(entry.getKey()) == null : value.equals(get(entry.getKey())))) {
        // Reached only for a key present in the delegate and not already hidden whose visible
        // value equals the given one; any other call returns false and changes nothing.
        iRemoved.put(entry.getKey(), value);
        return true;
      } else {
        return false;
      }
    }
  }

  private class EntryHidingIterator extends AbstractLazyIterator<Entry<K, V>> {

    private final Iterator<Entry<K, V>> entrySetIterator;

    /** The last value returned */
    protected Entry<K, V> next = null;

    public EntryHidingIterator(Iterator<Entry<K, V>> aSetIterator) {
      entrySetIterator = aSetIterator;
    }

    @Override
    public Entry<K, V> calculateNext() {
      while (entrySetIterator.hasNext()) {
        Entry<K, V> entry = entrySetIterator.next();

        // Hidden entries are skipped by looping, so a long run of them does not deepen the call stack.
        if (!iRemoved.containsKey(entry.getKey())) {
          return entry;
        }
      }
      return null;
    }

    /**
     * The next element, which cannot be null.
     *
     * @return The next element.
     */
    @Override
    public Entry<K, V> next() {
      // The returned entry is kept so remove() knows what to hide.
      next = super.next();
      return next;
    }

    /**
     * Hides the last element returned from {@link #next()} in the backing
     * {@link EntryRemovingMap} instance by recording it as removed. The
     * delegate map is not modified.
     *
     * @throws IllegalStateException If 'next' has not been called, or it has
     * been called only after a previous remove.
     */
    @Override
    public void remove() {
      // Null before the first next() and after each remove(), so a second remove() in a row
      // throws.
      if (next == null) {
        throw new IllegalStateException();
      }
      Entry<K, V> current = next;
      // Only the removal map changes, so the delegate iterator in use stays valid.
      iRemoved.put(current.getKey(), current.getValue());
      next = null;
    }
  }

  private class ValueHidingIterator extends AbstractLazyIterator<V> {

    private final Iterator<Entry<K, V>> entrySetIterator;

    /** The last value returned */
    protected Entry<K, V> nextEntry = null;

    public ValueHidingIterator(Iterator<Entry<K, V>> aSetIterator) {
      entrySetIterator = aSetIterator;
    }

    @Override
    public V calculateNext() {
      if (entrySetIterator.hasNext()) {
        Entry<K, V> entry = entrySetIterator.next();

        if (iRemoved.containsKey(entry.getKey())) {
          return calculateNext();
        }

        nextEntry = entry;
        return entry.getValue();
      }
      return null;
    }

    @Override
    public boolean hasNext() {
      // Values may be null, so the end is taken from the entry iterator rather than a null value.
      return entrySetIterator.hasNext();
    }

    @Override
    public V next() {
      // The returned entry is kept so remove() knows what to hide.
      nextEntry = entrySetIterator.next();
      return nextEntry.getValue();
    }

    /**
     * Hides the entry of the last value returned from {@link #next()} in the
     * backing {@link EntryRemovingMap} instance by recording it as removed.
     * The delegate map is not modified.
     *
     * @throws IllegalStateException If 'next' has not been called, or it has
     * been called only after a previous remove.
     */
    @Override
    public void remove() {
      if (nextEntry == null) {
        throw new IllegalStateException();
      }
      iRemoved.put(nextEntry.getKey(), nextEntry.getValue());
      nextEntry = null;
    }
  }

  private class ValuesHidingCollection extends AbstractCollection<V> {

    public ValuesHidingCollection() {
      super();
    }

    @Override
    public Iterator<V> iterator() {
      // The entry-set iterator already skips hidden entries.
      return new ValueHidingIterator(entrySet().iterator());
    }

    @Override
    public int size() {
      int count = 0;

      for (Iterator<V> it = iterator(); it.hasNext(); it.next()) {
        count++;
      }

      return count;
    }
  }

  /**
   * A Set view on the underlying Map's keys, using this Map's hiding iterator.
   */
  private class KeyHidingSet extends AbstractSet<K> {

    public KeyHidingSet() {
      super();
    }

    @Override
    public Iterator<K> iterator() {
      return new KeyHidingIterator(iDelegate.keySet().iterator());
    }

    @Override
    public int size() {
      // Computed arithmetically rather than counted, under the same rule as the map's size().
      return iDelegate.size() - iRemoved.size();
    }
  }

  /**
   * An iterator wrapping the delegate's key {@link Iterator}, skipping keys
   * that have been removed from this map.
   */
  private class KeyHidingIterator extends AbstractLazyIterator<K> {

    private final Iterator<K> delegateKeys;
    private K nextKey = null;

    public KeyHidingIterator(Iterator<K> aKeysIterator) {
      delegateKeys = aKeysIterator;
    }

    /**
     * @inheritDoc
     */
    @Override
    public K next() {
      // Kept so remove() can hide this key.
      nextKey = super.next();
      return nextKey;
    }

    @Override
    public K calculateNext() {
      while (delegateKeys.hasNext()) {
        K key = delegateKeys.next();

        // Hidden keys are skipped by looping, so a long run of them does not deepen the call stack.
        if (!iRemoved.containsKey(key)) {
          return key;
        }
      }

      return null;
    }

    /**
     * Hides the last key returned from {@link #next()} in the backing
     * {@link EntryRemovingMap} instance by recording it as removed. The
     * delegate map is not modified.
     *
     * @throws IllegalStateException If 'next' has not been called, or it has
     * been called only after a previous remove.
     */
    @Override
    public void remove() {
      if (nextKey == null) {
        throw new IllegalStateException();
      }

      // Read through this map's get, so the recorded value is the visible one.
      V value = EntryRemovingMap.this.get(nextKey);
      iRemoved.put(nextKey, value);
      nextKey = null;
    }
  }
}
