package com.ibm.utilities.collections.maps;

import com.ibm.utilities.collections.stl.Algorithm;
import com.ibm.utilities.collections.stl.Functional;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

public class Maps {

  /**
   * One shared instance serves every key and value type.
   */
  public static final <K, V> UnmodifiableMap<K, V> emptyMap() {
    return EmptyMap.singleton();
  }

  /**
   * Constructs an unmodifiable map holding the key/values stored in aMap,
   * with case-insensitive string keys.<p>
   *
   * @param aMap the map data to insert into the unmodifiable map. If null
   *  or empty, the empty map will be returned; if already unmodifiable,
   *  aMap itself is returned.
   * @return the unmodifiable map containing the key/value data stored in aMap.
   */
  public static final <V> UnmodifiableMap<String, V> unmodifiableCaseInsensitiveStringMap(Map<String, V> aMap) {
    // Null and empty input both give the shared empty map. An input that is already unmodifiable
    // is returned as is, whatever its key comparison.
    if (aMap == null || aMap.isEmpty()) {
      return EmptyMap.singleton();
    }

    if (aMap instanceof UnmodifiableMap) {
      return (UnmodifiableMap<String, V>) aMap;
    }

    return new UnmodifiableCaseInsensitiveStringMapOnArray<>(aMap);
  }

  /**
   * Constructs an unmodifiable map from the elements in values, using the
   * accessors to obtain each key and value, ordered by the natural order
   * of the keys.<p>
   *
   * @param values the collection to insert into a new map.
   * @return the unmodifiable map containing the key/value data from values.
   */
  public static final <K extends Comparable<? super K>, V, P extends Object> UnmodifiableMap<K, V> unmodifiableMap(Collection<? extends P> values,
                                                                                                                  Functional.UnaryOperator<? super P, ? extends K> keyAccessor,
                                                                                                                  Functional.UnaryOperator<? super P, ? extends V> valueAccessor) {
    // Keys are ordered by their natural ordering.
    return unmodifiableMap(values, keyAccessor, valueAccessor, Algorithm.comparator());
  }

  /**
   * Constructs an unmodifiable map from the elements in values, using the
   * accessors to obtain each key and value, ordered via the comparator.<p>
   *
   * @param values the collection to insert into a new map.
   * @return the unmodifiable map containing the key/value data from values.
   */
  public static final <K, V, P extends Object> UnmodifiableMap<K, V> unmodifiableMap(Collection<? extends P> values,
                                                                                     Functional.UnaryOperator<? super P, ? extends K> keyAccessor,
                                                                                     Functional.UnaryOperator<? super P, ? extends V> valueAccessor,
                                                                                     Comparator<? super K> comparator) {
    if (values == null || values.isEmpty()) {
      return EmptyMap.singleton();
    }

    // A single element skips the array-backed map; each accessor is called once on it.
    if (values.size() == 1) {
      P element = values.iterator().next();
      return new UnmodifiableSingleElementMap<K, V>(keyAccessor.unFct(element), valueAccessor.unFct(element));
    }

    return new UnmodifiableMapOnArray<>(values, keyAccessor, valueAccessor, comparator);
  }

  /**
   * Constructs an unmodifiable map holding a single element.
   *
   * @param key the key of the element to insert into the map.
   * @param value the value of the element to insert into the map.
   * @return the unmodifiable map containing the key/value.
   */
  public static final <K, V> UnmodifiableMap<K, V> unmodifiableMap(K key, V value) {
    return new UnmodifiableSingleElementMap<K, V>(key, value);
  }

  /**
   * Constructs an unmodifiable map based on the key/values in data, ordered
   * by the natural order of the keys.<p>
   *
   * @param data the map data.
   * @return the unmodifiable map containing the key/value data stored in data.
   */
  public static final <K extends Comparable<? super K>, V> UnmodifiableMap<K, V> unmodifiableMap(Map<K, V> data) {
    return unmodifiableMap(data, Algorithm.comparator());
  }

  /**
   * Constructs an unmodifiable map based on the key/values in data, ordered
   * via the comparator argument.<p>
   *
   * @param data the map data.
   * @return the unmodifiable map containing the key/value data stored in data.
   */
  public static final <K, V> UnmodifiableMap<K, V> unmodifiableMap(Map<K, V> data, Comparator<? super K> comparator) {
    if (data == null || data.isEmpty()) {
      return EmptyMap.singleton();

    } else if (data instanceof UnmodifiableMap) {
      // The given instance is returned, so the comparator is not applied to it.
      return (UnmodifiableMap<K, V>) data;

    } else if (data.size() == 1) {
      // A single binding needs no ordering, so the comparator goes unused.
      return new UnmodifiableSingleElementMap<K, V>(data.entrySet().iterator().next());
    }

    return new UnmodifiableMapOnArray<>(data, comparator);
  }

  /**
   * Constructs an unmodifiable map from elements, using the accessors to
   * obtain keys and values, ordered via the comparator.<p>
   *
   * @return the unmodifiable map built from elements.
   */
  public static final <K, V, T extends Object> UnmodifiableMap<K, V> unmodifiableMap(Functional.UnaryOperator<? super T, ? extends K> keyAccessor,
                                                                                     Functional.UnaryOperator<? super T, ? extends V> valueAccessor,
                                                                                     Comparator<? super K> comparator,
                                                                                     T... elements) {
    // Null or empty arrays give the shared empty map.
    if (elements == null || elements.length == 0) {
      return EmptyMap.singleton();

    } else if (elements.length == 1) {
      return new UnmodifiableMapOnArray<K, V>(false, new Object[] {keyAccessor.unFct(elements[0]), null}, comparator);

    } else if (elements.length == 2) {
      return new UnmodifiableSingleElementMap<K, V>(keyAccessor.unFct(elements[0]),
                                                    valueAccessor.unFct(elements[1]));
    }

    return new UnmodifiableMapOnArray<>(keyAccessor, valueAccessor, comparator, elements);
  }

  /**
   * Constructs an unmodifiable map from elements, using the accessors to
   * obtain keys and values, ordered by the natural order of the keys.<p>
   *
   * @return the unmodifiable map built from elements.
   */
  public static final <K extends Comparable<? super K>, V, T extends Object> UnmodifiableMap<K, V> unmodifiableMap(Functional.UnaryOperator<? super T, ? extends K> keyAccessor,
                                                                                                                  Functional.UnaryOperator<? super T, ? extends V> valueAccessor,
                                                                                                                  T... elements) {
    // Keys are ordered by their natural ordering.
    return unmodifiableMap(keyAccessor, valueAccessor, Algorithm.comparator(), elements);
  }

  /**
   * Constructs an unmodifiable map with string keys holding the key/values
   * stored in values.<p>
   *
   * @param values the map data to insert into a new map.
   * @return the unmodifiable map containing the key/value data stored in values.
   */
  public static final <V> UnmodifiableMap<String, V> unmodifiableStringMap(Map<String, V> values) {
    if (values == null || values.isEmpty()) {
      return EmptyMap.singleton();
    }

    // Returned as is; its keys are not re-sorted.
    if (values instanceof UnmodifiableMap) {
      return (UnmodifiableMap<String, V>) values;
    }

    if (values.size() == 1) {
      return new UnmodifiableSingleElementMap<String, V>(values.entrySet().iterator().next());
    }

    return new UnmodifiableStringMapOnArray<>(values);
  }

  /**
   * Constructs an unmodifiable map with string keys from elements, using the
   * accessors to obtain keys and values.<p>
   *
   * @return the unmodifiable map built from elements.
   */
  public static final <V, T extends Object> UnmodifiableMap<String, V> unmodifiableStringMap(Functional.UnaryOperator<? super T, ? extends String> keyAccessor,
                                                                                             Functional.UnaryOperator<? super T, ? extends V> valueAccessor,
                                                                                             T... elements) {
    return unmodifiableMap(keyAccessor, valueAccessor, Algorithm.stringComparator(), elements);
  }
}
