/*
 * Checks AbstractExpressionLanguageMap through a subclass that answers get by upper-casing the
 * key. Only lookups are expected to work; every other Map query or change tested here throws
 * UnsupportedOperationException.
 */
package com.ibm.utilities.collections.jstl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

public class ExpressionLanguageMapTest {
    /**
     * A minimal subclass in which get is the only overridden method.
     */
    private static final class UpperCaseMap extends AbstractExpressionLanguageMap<String, String> {
        @Override
        public String get(Object key) {
            return key.toString().toUpperCase();
        }
    }

    @Test
    public void subclassLookupWorksAndSizeIsUnsupported() {
        final UpperCaseMap map = new UpperCaseMap();
        assertEquals("ABC", map.get("abc"));
        try {
            map.size();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void everyOtherQueryAndChangeIsRefused() {
        final Map<String, String> map = new UpperCaseMap();
        // clone returns the same instance, and unFct gives the same answer as get.
        assertSame(map, ((UpperCaseMap) map).clone());
        assertEquals("X", ((UpperCaseMap) map).unFct("x"));
        // Each lambda makes one refused call, and the loop fails the test if any of them returns
        // normally.
        final Runnable[] refused = {
            () -> map.containsKey("a"), () -> map.containsValue("A"), () -> map.keySet(), () -> map.values(),
            () -> map.entrySet(), () -> map.isEmpty(), () -> map.put("a", "b"), () -> map.remove("a")};
        for (Runnable call : refused) {
            try {
                call.run();
                fail();
            } catch (UnsupportedOperationException expected) {
            }
        }
    }
}
