/*
 * Checks modifiable key pairs and the unmodifiable snapshots that clone makes of them. The pair's
 * hash must follow every setter, and restoring the old contents must restore the old hash.
 * Snapshots serve as hash-map keys that a mutable pair with equal contents can look up. Optional
 * equality predicates decide how keys and values compare.
 */
package com.ibm.utilities.collections.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.utilities.collections.DefaultEqualsPredicate;
import com.ibm.utilities.collections.hash.Hash;
import com.ibm.utilities.collections.strings.CaseInsensitiveEqualsPredicate;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class KeyPairTest {
    @Test
    public void cloneIsASnapshotUnchangedByLaterSets() {
        final ModifiableKeyPairImpl<String, Integer> pair = new ModifiableKeyPairImpl<String, Integer>("a", 1);
        final UnmodifiableKeyPair<String, Integer> snapshot = pair.clone();
        // Changing the pair afterwards must not reach the snapshot.
        pair.setValue(2);
        assertEquals("a", snapshot.getKey());
        assertEquals(Integer.valueOf(1), snapshot.getValue());
        assertEquals("[a, 1]", snapshot.toString());
    }

    @Test
    public void cachedHashFollowsEveryChangeAndSnapshotsServeAsMapKeys() {
        final ModifiableKeyPairImpl<String, Integer> pair = new ModifiableKeyPairImpl<String, Integer>();
        pair.set("a", 1);
        final int before = pair.hashCode();
        // The hash combines the key's hashCode with the value 1 through Hash.hash, so a stale hash
        // would show up after the setters below.
        assertEquals(Hash.hash("a".hashCode(), 1), before);
        // The setters return the previous value, as Map.Entry.setValue does.
        assertEquals(Integer.valueOf(1), pair.setValue(2));
        assertNotEquals(before, pair.hashCode());
        assertEquals("a", pair.setKey("b"));
        // set(entry) restores a=1, so the hash must return to the value taken before the setters.
        pair.set(new AbstractMap.SimpleEntry<String, Integer>("a", 1));
        assertEquals(before, pair.hashCode());
        assertTrue(pair.equals(new AbstractMap.SimpleEntry<String, Integer>("a", 1)));

        final Map<KeyPair<String, Integer>, String> cache = new HashMap<KeyPair<String, Integer>, String>();
        final UnmodifiableKeyPair<String, Integer> key = pair.clone();
        cache.put(key, "hit");
        // Cloning a snapshot returns the same object.
        assertSame(key, key.clone());
        // The mutable pair finds the snapshot key because the two are equal and hash alike.
        assertEquals("hit", cache.get(pair));
        pair.setKey("z");
        // Changing the pair later leaves the snapshot, and so the map entry, reachable through it.
        assertEquals("the snapshot key stays put", "hit", cache.get(key));
        try {
            key.setValue(3);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void predicatesDecideKeyEqualityAndHash() {
        final ModifiableKeyPairImpl<String, String> upper = new ModifiableKeyPairImpl<String, String>("KEY", "v",
                CaseInsensitiveEqualsPredicate.SINGLETON, DefaultEqualsPredicate.SINGLETON);
        final ModifiableKeyPairImpl<String, String> lower = new ModifiableKeyPairImpl<String, String>("key", "v",
                CaseInsensitiveEqualsPredicate.SINGLETON, DefaultEqualsPredicate.SINGLETON);
        // Keys compare case-insensitively and values by default equality. Clones keep these
        // predicates, so their equality and hash match the original.
        assertEquals(upper, lower);
        assertEquals(upper.hashCode(), lower.hashCode());
        assertEquals(upper.clone(), lower);
        assertEquals(upper.hashCode(), upper.clone().hashCode());
        // A value that differs only in case makes the pairs unequal, because the value predicate
        // is case-sensitive.
        lower.setValue("V");
        assertNotEquals(upper, lower);
    }
}
