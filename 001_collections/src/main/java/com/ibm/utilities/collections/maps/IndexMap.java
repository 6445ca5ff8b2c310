package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.Arrays;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map that stores keys and values interleaved in a fixed-capacity array,
 * indexed by the hash code of the key. The capacity of a map is defined upon
 * construction and is not dynamic (it can however be changed via the
 * {@link #resize(int)} method).<p>
 *
 * NOTE: This class is NOT threadsafe
 */
public class IndexMap
  extends AbstractMap
{
  /**
   * Each slot spans two cells, key then value, so slot 3 starts at array index 6.
   */
  protected static final int DIFF_IDX = 2;

  // Last index constant
  protected static final int EOF = -2;

  // The internal raw data is interleaved keys/values
  // like this for 4 items -
  // data = [key1, val1, key2, val2, key3, val3, key4, val4]
  protected Object[] data;

  /**
   * An {@link Iterator} and {@link Entry} combination. Any
   * updates done through {@link Entry#setValue(Object)} are made directly
   * into the map
   */
  protected class IndexEntryIterator
    implements Iterator,
               Entry
  {
    /**
     * Both are raw array indexes of key cells, or EOF when there is no such cell.
     */
    protected int curIdx;
    protected int nextIdx;

    /**
     * Build the iterator positioned before the first entry.
     */
    public IndexEntryIterator() {
      curIdx = EOF;
      // findNonNull takes a slot number and scales it by DIFF_IDX itself.
      nextIdx = findNonNull(0);
    }

    @Override
    public boolean equals(Object other) {
      // Iterators are equal when they are positioned at the same cell.
      if (other != null && (other instanceof IndexEntryIterator)) {
        IndexEntryIterator otherIter = (IndexEntryIterator) other;
        return (this.curIdx == otherIter.curIdx);
      }
      return false;
    }

    private int findNonNull(int startIdx) {
      int max = data.length;
      for (int i = (startIdx * DIFF_IDX); i < max; i += DIFF_IDX) {
        if (data[i] != null) {
          return i;
        }
      }

      return EOF;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getKey() {
      return data[curIdx];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue() {
      return data[curIdx + 1];
    }

    @Override
    public int hashCode() {
      Object key = data[curIdx];
      Object value = data[curIdx + 1];
      return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public boolean hasNext() {
      return (nextIdx != EOF);
    }

    @Override
    public Object next() {
      if (nextIdx != EOF) {
        curIdx = nextIdx;
        nextIdx = findNonNull(curIdx / DIFF_IDX + 1);
        final IndexEntryIterator entry = new IndexEntryIterator();
        entry.curIdx = curIdx;
        return entry;
      }

      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      if (this.curIdx != EOF) {
        // A slot is empty only when its key cell is null, so both cells are cleared together.
        data[curIdx + 1] = data[curIdx] = null;
        size--;
        // Reset so that a second remove() without next() throws.
        curIdx = EOF;
      } else {
        throw new IllegalStateException();
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object setValue(Object theValue) {
      // Writes straight into the value cell of the current slot and returns the old value.
      return putValue(curIdx + 1, theValue);
    }
  }

  protected class IndexEntrySet
    extends AbstractSet
  {
    @Override
    public boolean add(Object obj) {
      Entry ent = (Entry)obj;
      return internalPut(ent.getKey(), ent.getValue()) == null;
    }

    @Override
    public void clear() {
      internalClear();
    }

    @Override
    public boolean isEmpty() {
      return internalIsEmpty();
    }

    @Override
    public Iterator iterator() {
      return new IndexEntryIterator();
    }

    @Override
    public int size() {
      return internalSize();
    }
  }

  protected final Set entrySet;

  protected int size;

  /**
   * Contructs a map with room for the given number of entries.
   *
   * @param length the int value of the capcity of the map.
   */
  public IndexMap(int length) {
    this.entrySet = new IndexEntrySet();
    // The capacity counts slots, e.g. length 8 allocates 16 cells.
    this.data = new Object[length * DIFF_IDX];
    this.size = 0;
  }

  @Override
  public void clear() {
    internalClear();
  }

  @Override
  public boolean containsKey(Object key) {
    // A key's hashCode picks its slot directly, with no probing, so it must lie in 0..capacity-1.
    // Hash 3 reads cell 6.
    return data[getKeyIndex(key)] != null;
  }

  @Override
  public boolean containsValue(Object value) {
    int max = data.length;
    // Values sit at odd indexes, one past their key.
    for (int i = DIFF_IDX - 1; i < max; i += DIFF_IDX) {
      Object existing = data[i];
      if (existing == value || (existing != null && existing.equals(value))) {
        return true;
      }
    }
    return false;
  }

  private void copyMap(IndexMap map) {
    int copyLen = map.data.length;
    // The existing array is reused when it is large enough; otherwise a new one of the source's
    // length replaces it.
    if (this.data.length < copyLen) {
      this.data = new Object[copyLen];
    }
    System.arraycopy(map.data, 0, this.data, 0, copyLen);
    this.size = map.size;
  }

  /**
   * Returns the entry set view backed by this map.
   *
   * @inheritDoc
   */
  @Override
  public Set entrySet() {
    return this.entrySet;
  }

  @Override
  public Object get(Object key) {
    int keyIdx = getKeyIndex(key);
    return (data[keyIdx] != null ? data[keyIdx + 1] : null);
  }

  private int getKeyIndex(Object key) {
    return key.hashCode() * DIFF_IDX;
  }

  private void internalClear() {
    Arrays.clear(this.data);
    this.size = 0;
  }

  private boolean internalIsEmpty() {
    return this.size == 0;
  }

  private Object internalPut(Object key, Object value) {
    // Keys with equal hashes share one slot: the stored key is kept and only the value is swapped.
    int keyIndex = getKeyIndex(key);

    // If a matching slot exists, swap the values by
    // doing an putValue operation directly on the
    // restricted array.
    if (data[keyIndex] != null) {
      return putValue(keyIndex + 1, value);
    }

    // Add the key
    data[keyIndex] = key;
    data[keyIndex + 1] = value;
    this.size++;

    return null;
  }

  private int internalSize() {
    return this.size;
  }

  @Override
  public boolean isEmpty() {
    return internalIsEmpty();
  }

  @Override
  public Object put(Object key, Object value) {
    return internalPut(key, value);
  }

  @Override
  public void putAll(Map map) {
    // Only an empty map takes the raw array copy; the generic put below still runs for every entry
    // either way.
    if (map instanceof IndexMap && internalIsEmpty()) {
      // Copy the map into the existing data.

      copyMap((IndexMap)map);
    }

    // Put each entry through the generic put operation
    super.putAll(map);
  }

  // Performs a (potentially dangerous) put
  // into the range of 1-len
  private Object putValue(int idx, Object value) {
    // idx is an array index, not a slot number, and is not bounds-checked beyond the array itself.
    Object cur = data[idx];
    data[idx] = value;
    return cur;
  }

  @Override
  public Object remove(Object key) {
    int keyIdx = getKeyIndex(key);
    if (data[keyIdx] != null) {
      final Object rtn = data[keyIdx + 1];
      data[keyIdx + 1] = data[keyIdx] = null;
      size--;
      return rtn;
    }

    return null;
  }

  protected void resize(int newSize) {
    // newSize counts slots. When shrinking, slots beyond the new capacity are dropped.
    Object[] newData = new Object[newSize * 2];
    System.arraycopy(this.data, 0, newData, 0, Math.min(this.data.length, newData.length));
    for (int i = newData.length; i < this.data.length; i += DIFF_IDX) {
      if (this.data[i] != null) {
        size--;
      }
    }
    this.data = newData;
  }

  @Override
  public int size() {
    return internalSize();
  }
}
