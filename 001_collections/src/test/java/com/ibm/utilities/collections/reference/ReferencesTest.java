/*
 * Checks the mutable holder types for primitives and objects: arithmetic that wraps on overflow,
 * set returning the prior value, clear resetting, and equality and hash codes that follow the
 * boxed Java types. Holders made through Functional.reference are compared with ones built
 * directly, so both ways of making a holder must agree. The last test follows synchronized soft
 * and weak holders that build their value from a generator only when read while empty.
 */
package com.ibm.utilities.collections.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.utilities.collections.stl.Functional;

import org.junit.Test;

public class ReferencesTest {
    @Test
    public void longReferenceIncrementsAndSetReturnsThePreviousValue() {
        final LongReference ref = new LongReferenceImpl(5);
        // inc moves 5 to 6, which set then returns as the previous value before storing 10.
        ref.inc();
        assertEquals(6L, ref.set(10));
        assertEquals(10L, ref.get());
    }

    @Test
    public void primitiveReferencesWrapAndCompareByValue() {
        // Each increment overflows and wraps: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE, short
        // 30000 + 10000 = 40000 wraps to 40000 - 65536 = -25536, and byte 127 + 1 gives -128.
        assertEquals(Integer.MIN_VALUE, new IntReferenceImpl(Integer.MAX_VALUE).inc());
        assertEquals((short) -25536, new ShortReferenceImpl((short) 30000).inc((short) 10000));
        assertEquals((byte) -128, new ByteReferenceImpl((byte) 127).inc());
        // 0 - Long.MIN_VALUE overflows back to Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, new LongReferenceImpl(0).dec(Long.MIN_VALUE));
        // As with Long.hashCode, 1L << 32 folds its high word 1 onto its low word 0, giving 1.
        assertEquals(1, new LongReferenceImpl(1L << 32).hashCode());
        assertEquals(Functional.reference(3L), new LongReferenceImpl(3));
        assertNotEquals(Functional.reference(3L), new LongReferenceImpl(4));
        assertEquals(Functional.reference(3), new IntReferenceImpl(3));
        assertEquals(Functional.reference((short) 3), new ShortReferenceImpl((short) 3));
        assertEquals(Functional.reference(0.5), new DoubleReferenceImpl(0.5));
        assertEquals(Functional.reference(0.5f), new FloatReferenceImpl(0.5f));
        // 0.0 and -0.0 have different bit patterns, so, like Double.hashCode, they hash apart.
        assertNotEquals(new DoubleReferenceImpl(0.0).hashCode(), new DoubleReferenceImpl(-0.0).hashCode());
        final IntReference cleared = Functional.reference(9);
        cleared.clear();
        assertEquals(0, cleared.get());
    }

    @Test
    public void objectReferenceHoldsNull() {
        final Reference<String> ref = Functional.reference("a");
        assertEquals("a", ref.set(null));
        // A null value prints as (null), hashes to 0, and equals a holder made with no value.
        assertEquals("(null)", ref.toString());
        assertEquals(0, ref.hashCode());
        assertEquals(new ReferenceImpl<String>(), ref);
    }

    @Test
    public void synchronizedReferencesGenerateLazilyAndOnlyWhenEmpty() {
        final int[] calls = {0};
        // The generator counts its calls in a one-element array, so each produced string carries
        // its call number.
        final Functional.Generator<String> factory = () -> "made" + ++calls[0];
        final SynchronizedReference<String> soft = new SynchronizedSoftReference<String>(factory);
        // Building the holder must not call the generator; the first get does.
        assertEquals(0, calls[0]);
        final String first = soft.get();
        assertEquals("made1", first);
        assertSame(first, soft.generate());
        // set returns the generated value it replaces, and the given value is then read without
        // another generator call.
        assertEquals("made1", soft.set("given"));
        assertEquals("given", soft.get());
        soft.clear();
        assertEquals("made2", soft.get());
        // set(null) empties the holder as clear does, so the next get builds made3.
        assertEquals("made2", soft.set(null));
        assertEquals("made3", soft.get());

        // The local variable keeps a strong link to the string, so the weak holder cannot lose it
        // to garbage collection while the test runs.
        final String strong = new String("held");
        final SynchronizedReference<String> weak = new SynchronizedWeakReference<String>(() -> strong);
        assertSame(strong, weak.get());
        weak.clear();
        // After clear, set returns null without generating, so only reads trigger the generator.
        assertNull(weak.set("x"));
        assertEquals("x", weak.set(null));
    }
}
