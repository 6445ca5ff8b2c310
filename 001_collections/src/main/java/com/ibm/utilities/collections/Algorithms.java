package com.ibm.utilities.collections;

import com.ibm.utilities.collections.stl.Functional;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that refill, filter and split collections and maps in place; the target is always
 * passed first and returned or filled.
 */
public class Algorithms {
    /**
     * Replaces the contents of dest with those of src; clearing first drops keys that src does not
     * have.
     */
    public static <K, V> Map<? super K, ? super V> copyTo(Map<? super K, ? super V> dest, Map<? extends K, ? extends V> src) {
        if (!dest.isEmpty()) {
            dest.clear();
        }
        if (!src.isEmpty()) {
            dest.putAll(src);
        }
        return dest;
    }

    /**
     * With nullify set, a null value in src removes its key from dest instead of storing null, so
     * dest never gains a null value from src.
     */
    public static <K, V> Map<? super K, ? super V> copyTo(Map<? super K, ? super V> dest, Map<? extends K, ? extends V> src, boolean nullify) {
        if (!nullify) {
            // null values are kept, so the plain optimized copy does the whole job
            return copyToOptimized(dest, src);
        }
        if (src.isEmpty()) {
            if (!dest.isEmpty()) {
                dest.clear();
            }
        } else {
            if (!dest.isEmpty()) {
                // Removing through the key view also removes the mappings, so dest keeps only keys
                // present in src before the values are overwritten below.
                dest.keySet().retainAll(src.keySet());
            }
            for (final Map.Entry<? extends K, ? extends V> entry : src.entrySet()) {
                final V value = entry.getValue();
                if (value == null) {
                    dest.remove(entry.getKey());
                } else {
                    dest.put(entry.getKey(), value);
                }
            }
        }
        return dest;
    }

    /**
     * Copies the source map into the target map, first dropping the keys that are not in the source and then
     * putting all source entries.
     * 
     * @param dest
     *            target map
     * @param src
     *            source map
     * @return The target map filled with the elements of the source.
     */
    public static <K, V> Map<? super K, ? super V> copyToOptimized(Map<? super K, ? super V> dest, Map<? extends K, ? extends V> src) {
        if (src.isEmpty()) {
            // if the source is empty, then have to just clear the destination (similar to the case of copyto)
            if (!dest.isEmpty()) {
                dest.clear();
            }
        } else {
            // The operations run in this order:
            // 1) remove the elements that are not present in the new key set
            // 2) modify the elements that are present in the new key set
            // 3) add elements to the new key set that are not present in the target map
            if (!dest.isEmpty()) {
                dest.keySet().retainAll(src.keySet());
            }
            dest.putAll(src); // adds the missing keys and updates the present ones
        }
        return dest;
    }

    /**
     * Copies the source set into the target set, first dropping the elements that are not in the source and then
     * adding all source elements.
     * 
     * @param dest
     *            destination set
     * @param src
     *            source set
     * @return <b>dest</b>
     */
    public static <K> Set<? super K> copyToOptimized(Set<? super K> dest, Set<? extends K> src) {
        if (src.isEmpty()) {
            // if the source is empty, then have to just clear the destination (similar to the case of copyto)
            if (!dest.isEmpty()) {
                dest.clear();
            }
        } else {
            // The operations run in this order:
            // 1) remove the elements that are not present in the new set
            // 2) add elements of the new set that are not present in the target set
            if (!dest.isEmpty()) {
                dest.retainAll(src);
            }
            dest.addAll(src); // adds the missing elements
        }
        return dest;
    }

    /**
     * Null-safe equality that compares arrays by content and nested Object[] deeply. Arrays of
     * different component types, such as int[] against long[], fall through to Object.equals and
     * compare unequal unless identical.
     */
    public static boolean equals(final Object o1, final Object o2) {
        if (o1 == null) {
            return o2 == null;
        } else if (o1 == o2) {
            return true;
        } else if (o1 instanceof Object[] && o2 instanceof Object[]) {
            return java.util.Arrays.deepEquals((Object[]) o1, (Object[]) o2);
        } else if (o1 instanceof byte[] && o2 instanceof byte[]) {
            return java.util.Arrays.equals((byte[]) o1, (byte[]) o2);
        } else if (o1 instanceof short[] && o2 instanceof short[]) {
            return java.util.Arrays.equals((short[]) o1, (short[]) o2);
        } else if (o1 instanceof int[] && o2 instanceof int[]) {
            return java.util.Arrays.equals((int[]) o1, (int[]) o2);
        } else if (o1 instanceof long[] && o2 instanceof long[]) {
            return java.util.Arrays.equals((long[]) o1, (long[]) o2);
        } else if (o1 instanceof char[] && o2 instanceof char[]) {
            return java.util.Arrays.equals((char[]) o1, (char[]) o2);
        } else if (o1 instanceof float[] && o2 instanceof float[]) {
            return java.util.Arrays.equals((float[]) o1, (float[]) o2);
        } else if (o1 instanceof double[] && o2 instanceof double[]) {
            return java.util.Arrays.equals((double[]) o1, (double[]) o2);
        } else if (o1 instanceof boolean[] && o2 instanceof boolean[]) {
            return java.util.Arrays.equals((boolean[]) o1, (boolean[]) o2);
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * Keeps in target only the elements found in retainSet and returns true only if target
     * changed. The scratch set is cleared on entry and, on that path, left holding the removed
     * elements.
     */
    public static <T> boolean retainAll(Collection<T> target, Collection<?> retainSet, Set<T> scratch) {
        boolean hasChanged = false;
        if (target.isEmpty()) {
            // an empty target needs no changes
        } else if (retainSet.isEmpty()) {
            target.clear();
            hasChanged = true;
        } else {
            scratch.clear();
            scratch.addAll(target);
            // The removal set is built in scratch, so target.removeAll is handed a Set; every
            // occurrence of those elements leaves target.
            scratch.removeAll(retainSet);
            if (!scratch.isEmpty()) {
                hasChanged = true;
                target.removeAll(scratch);
            }
        }
        return hasChanged;
    }

    /**
     * Entries are matched by key and value, so a key in target whose value differs from the one in
     * retainSet is removed too. Scratch is cleared on entry and, on that path, left holding the
     * removed entries.
     */
    public static <K, V> boolean retainAll(Map<K, V> target, Collection<Map.Entry<K, V>> retainSet, Map<K, V> scratch) {
        boolean hasChanged = false;
        if (target.isEmpty()) {
            // an empty target needs no changes
        } else if (retainSet.isEmpty()) {
            target.clear();
            hasChanged = true;
        } else {
            scratch.clear();
            scratch.putAll(target);
            scratch.entrySet().removeAll(retainSet);
            if (!scratch.isEmpty()) {
                hasChanged = true;
                target.entrySet().removeAll(scratch.entrySet());
            }
        }
        return hasChanged;
    }

    /**
     * Both output maps are cleared first, and each source entry lands in exactly one of them,
     * depending on whether its key is in requestedKeys.
     */
    public static <K, V> void splitByKey(final Map<? super K, ? super V> requested, final Map<? super K, ? super V> rest,
            Map<? extends K, ? extends V> src, Collection<? super K> requestedKeys) {
        requested.clear();
        rest.clear();
        if (!src.isEmpty()) {
            for (final Map.Entry<? extends K, ? extends V> entry : src.entrySet()) {
                final K key = entry.getKey();
                final V value = entry.getValue();
                if (requestedKeys.contains(key)) {
                    requested.put(key, value);
                } else {
                    rest.put(key, value);
                }
            }
        }
    }

    public static <K, V> void splitByKey(final Map<? super K, ? super V> requested, final Map<? super K, ? super V> rest,
            Map<? extends K, ? extends V> src, Functional.UnaryCompare<? super K> requestedKeys) {
        requested.clear();
        rest.clear();
        if (!src.isEmpty()) {
            for (final Map.Entry<? extends K, ? extends V> entry : src.entrySet()) {
                final K key = entry.getKey();
                final V value = entry.getValue();
                if (requestedKeys.unCmp(key)) {
                    requested.put(key, value);
                } else {
                    rest.put(key, value);
                }
            }
        }
    }

    /**
     * A value accepted by requestedValues sends its key to rest. The entries whose values are
     * rejected are the ones copied into requested.
     */
    public static <K, V> void splitByValue(final Map<? super K, ? super V> requested, final Collection<? super K> rest,
            Map<? extends K, ? extends V> src, Functional.UnaryCompare<? super V> requestedValues) {
        requested.clear();
        rest.clear();
        if (!src.isEmpty()) {
            for (final Map.Entry<? extends K, ? extends V> entry : src.entrySet()) {
                final V value = entry.getValue();
                if (requestedValues.unCmp(value)) {
                    rest.add(entry.getKey());
                } else {
                    requested.put(entry.getKey(), value);
                }
            }
        }
    }

    /**
     * Keys mapped to null go to nullValues and all other entries to requested; both outputs are
     * cleared first.
     */
    public static <K, V> void splitNullValues(final Map<? super K, ? super V> requested, final Collection<? super K> nullValues,
            Map<? extends K, ? extends V> src) {
        requested.clear();
        nullValues.clear();
        if (!src.isEmpty()) {
            for (final Map.Entry<? extends K, ? extends V> entry : src.entrySet()) {
                final V value = entry.getValue();
                if (value == null) {
                    nullValues.add(entry.getKey());
                } else {
                    requested.put(entry.getKey(), value);
                }
            }
        }
    }
}
