/*
 * Checks the Enumerations factory for an enumeration over an iterator and for the empty
 * enumeration. It also checks the empty enumeration obtained from the package's Collections class.
 */
package com.ibm.utilities.collections.enumerations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import org.junit.Test;

public class EnumerationOnIteratorTest {

    @Test
    public void enumerationOfAnIteratorYieldsItsElements() {
        final Enumeration<String> e = Enumerations.enumeration(Arrays.asList("a", "b").iterator());
        // Collections.list drains the enumeration, so the elements must come back in the
        // iterator's order.
        assertEquals(Arrays.asList("a", "b"), Collections.list(e));
    }

    @Test
    public void emptyEnumerationHasNoElements() {
        final Enumeration<Object> e = Enumerations.emptyEnumeration();
        assertFalse(e.hasMoreElements());
        try {
            // Reading from the empty enumeration throws NoSuchElementException.
            e.nextElement();
            fail();
        } catch (NoSuchElementException expected) {
        }
        assertFalse(com.ibm.utilities.collections.Collections.emptyEnumeration().hasMoreElements());
    }
}
