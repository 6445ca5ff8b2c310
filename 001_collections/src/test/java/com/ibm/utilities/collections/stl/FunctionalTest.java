/*
 * Checks the combinators in Functional through JUnit: pair entries, three-valued Boolean logic
 * with short-circuiting, comparator builders, caching and chaining of unary operators, reflection
 * wrappers, sinks adapted to Writer, and predicates on maps, patterns and generators. A null
 * Boolean is treated as a third, undecided value throughout. Operators whose arguments must stay
 * unused are backed by a function that throws when called.
 */
package com.ibm.utilities.collections.stl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.utilities.collections.stl.Functional.UnaryOperator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class FunctionalTest {
    /**
     * Fixture for the reflection helpers: it has a public field, a plain getter, a getter that
     * throws, and a one-argument method.
     */
    public static class Bean {
        public String field = "f";

        public String getName() {
            return "n";
        }

        public String getBroken() {
            throw new IllegalStateException("broken");
        }

        public String greet(String who) {
            return "hi " + who;
        }
    }

    @Test
    public void pairEqualsJavaEntryAndSharesItsHash() {
        // A pair must honour the Map.Entry equals and hashCode contract in both directions, so a
        // null key and a null value hash to 0. setValue must throw, so a pair cannot be changed.
        final Map.Entry<String, String> pair = Functional.pair("k", "v");
        final Map.Entry<String, String> entry = new AbstractMap.SimpleEntry<String, String>("k", "v");
        assertEquals(entry, pair);
        assertEquals(pair, entry);
        assertEquals(entry.hashCode(), pair.hashCode());
        assertEquals(new AbstractMap.SimpleEntry<Object, Object>(null, null), Functional.pair(null, null));
        assertEquals(0, Functional.pair(null, null).hashCode());
        try {
            pair.setValue("w");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void booleanOperatorsKeepNullUndecidedAndShortCircuit() {
        final UnaryOperator<Object, Boolean> undecided = Functional.constant(null);
        // boom throws when called, so each assertion that passes with it as an argument proves
        // that argument was never evaluated.
        final UnaryOperator<Object, Boolean> boom = v -> {
            throw new AssertionError("must not be called");
        };
        final UnaryOperator<Object, String> t = Functional.constant("t");
        final UnaryOperator<Object, String> f = Functional.constant("f");
        // not keeps null as null. and stops at an undecided or false first operand. or stops at
        // true, and on an undecided first operand it goes on to the second.
        assertNull(Functional.not(undecided).unFct("x"));
        assertEquals(Boolean.FALSE, Functional.not(Functional.truth()).unFct("x"));
        assertNull(Functional.and(undecided, boom).unFct("x"));
        assertEquals(Boolean.FALSE, Functional.and(Functional.untruth(), boom).unFct("x"));
        assertEquals(Boolean.TRUE, Functional.or(Functional.truth(), boom).unFct("x"));
        assertEquals(Boolean.TRUE, Functional.or(undecided, Functional.truth()).unFct("x"));
        // tee with a false first operand returns FALSE without calling boom. With an undecided
        // first operand it returns the second operand's TRUE.
        assertEquals(Boolean.FALSE, Functional.tee(Functional.untruth(), boom).unFct("x"));
        assertEquals(Boolean.TRUE, Functional.tee(undecided, Functional.truth()).unFct("x"));
        // ternary sends undecided to its fourth branch. choose sends undecided to the true branch.
        // condition returns its default "d".
        assertEquals("u", Functional.ternary(undecided, t, f, Functional.constant("u")).unFct("x"));
        assertEquals("t", Functional.choose(undecided, t, f).unFct("x"));
        assertEquals("d", Functional.condition(undecided, t, "d").unFct("x"));
        assertEquals("f", Functional.choose(Functional.untruth(), t, f).unFct("x"));
    }

    @Test
    public void comparatorsOrderNullsFirstAndChainOnTies() {
        // The less-than predicate becomes a Comparator that puts null ahead of every number.
        final Comparator<Integer> less = Functional.comparator(Functional.less(Comparator.<Integer>naturalOrder()));
        final List<Integer> numbers = new ArrayList<Integer>(Arrays.asList(3, null, 1, 2));
        Collections.sort(numbers, less);
        assertEquals(Arrays.asList(null, 1, 2, 3), numbers);

        final UnaryOperator<String, Integer> length = String::length;
        final Comparator<String> byLength = Functional.compare(length);
        // Ties in length ("c" and "a") fall through to natural order, and negate reverses the
        // whole chain.
        final Comparator<String> byLengthThenText = Functional.compare(byLength, Comparator.<String>naturalOrder());
        final List<String> words = new ArrayList<String>(Arrays.asList("bb", "c", "a"));
        Collections.sort(words, byLengthThenText);
        assertEquals(Arrays.asList("a", "c", "bb"), words);
        Collections.sort(words, Functional.negate(byLengthThenText));
        assertEquals(Arrays.asList("bb", "c", "a"), words);

        // Dates at most 1000 ms apart compare equal, endpoints included; at 1500 ms apart the
        // result is exactly -1 or 1.
        final Comparator<Date> fuzzy = Functional.dateComparator(1000);
        assertEquals(0, fuzzy.compare(new Date(0), new Date(1000)));
        assertEquals(-1, fuzzy.compare(new Date(0), new Date(1500)));
        assertEquals(1, fuzzy.compare(new Date(1500), new Date(0)));

        // A collator puts "a" before "B", whereas String.compareTo would put 'B' (66) before 'a'
        // (97).
        assertTrue(Functional.collator(Locale.ENGLISH).compare("a", "B") < 0);
    }

    @Test
    public void compositionCacheAndFallback() {
        // A one-element array lets the lambda count its calls despite the effectively-final rule.
        final int[] calls = {0};
        final UnaryOperator<String, Integer> length = s -> {
            calls[0]++;
            return s.isEmpty() ? null : s.length();
        };
        // The cache keeps non-null results only: "abc" is computed once, "" twice, making 3 calls.
        final UnaryOperator<String, Integer> cached = Functional.cache(length);
        assertEquals(Integer.valueOf(3), cached.unFct("abc"));
        assertEquals(Integer.valueOf(3), cached.unFct("abc"));
        assertNull(cached.unFct(""));
        assertNull(cached.unFct(""));
        assertEquals("null results are computed again", 3, calls[0]);

        final UnaryOperator<Integer, String> label = i -> "n" + i;
        // concat applies length, then label: "ab" gives 2, then "n2". transform takes the same
        // pair in reverse order. concat with a value and fallback both replace a null result, 0
        // and -1 here, and otherwise pass the result through.
        final UnaryOperator<String, String> labelled = Functional.concat(length, label);
        assertEquals("n2", labelled.unFct("ab"));
        assertEquals("n2", Functional.transform(label, length).unFct("ab"));
        assertEquals(Integer.valueOf(0), Functional.concat(length, 0).unFct(""));
        assertEquals(Integer.valueOf(-1), Functional.fallback(length, Functional.<String, Integer>constant(-1)).unFct(""));
        assertEquals(Integer.valueOf(1), Functional.fallback(length, Functional.<String, Integer>constant(-1)).unFct("a"));
    }

    @Test
    public void reflectionHelpers() throws Exception {
        final Bean bean = new Bean();
        // getter("name") resolves to getName. An unknown property gives null rather than an
        // exception. An exception thrown inside the getter comes out as a StlException whose cause
        // is the original.
        assertEquals("n", Functional.getter(bean, "name").generate());
        assertNull(Functional.getter(bean, "missing"));
        try {
            Functional.getter(bean, "broken").generate();
            fail();
        } catch (StlException e) {
            assertEquals("broken", e.getCause().getMessage());
        }
        // field reads a public field. Applied to an object that lacks the field, it gives null
        // rather than throwing.
        final UnaryOperator<Object, String> field = Functional.field(Bean.class.getField("field"));
        assertEquals("f", field.unFct(bean));
        assertNull("a failing access reads as null", field.unFct("not a bean"));
        final UnaryOperator<String, String> greet = Functional.mem_fun(bean, "greet", String.class);
        assertEquals("hi x", greet.unFct("x"));
        // A String converts to Integer by parsing it, and a String[] by parsing its first element.
        // Converting to a supertype returns the shared identity instance itself.
        assertEquals(Integer.valueOf(42), Functional.<String, Integer>convert(String.class, Integer.class).unFct("42"));
        assertEquals(Integer.valueOf(7), Functional.<String[], Integer>convert(String[].class, Integer.class).unFct(new String[] {"7", "8"}));
        assertSame(Functional.identity(), Functional.convert(Integer.class, Number.class));
    }

    @Test
    public void sinksPrintInsertAndWrite() throws IOException {
        final StringWriter text = new StringWriter();
        final PrintWriter out = new PrintWriter(text);
        // The separator goes between items only, never before the first, and each call returns
        // TRUE.
        final UnaryOperator<Object, Boolean> printer = Functional.printer(", ", out);
        for (String s : Arrays.asList("a", "b", "c")) {
            assertEquals(Boolean.TRUE, printer.unFct(s));
        }
        out.flush();
        assertEquals("a, b, c", text.toString());

        final List<String> list = new ArrayList<String>();
        Functional.<String>inserter(list).unFct("x");
        assertEquals(Arrays.asList("x"), list);

        final StringBuilder sb = new StringBuilder();
        // writer turns a CharSequence sink into a Writer. write(int) keeps only the low 16 bits,
        // so 0x10041 writes 'A' (0x41).
        final Writer writer = Functional.writer(Functional.appender(sb));
        writer.write("ab");
        writer.append('c');
        writer.write(0x10041);
        assertEquals("abcA", sb.toString());
        final StringWriter printed = new StringWriter();
        Functional.writer(Functional.printer("", new PrintWriter(printed))).write("hi".toCharArray());
        assertEquals("hi", printed.toString());

        final List<String> seen = new ArrayList<String>();
        // Once the sink returns FALSE, later writes are dropped, so 'y' never arrives.
        final Writer stopping = Functional.writer(cs -> {
            seen.add(cs.toString());
            return Boolean.FALSE;
        });
        stopping.write('x');
        stopping.write('y');
        assertEquals(Arrays.asList("x"), seen);

        // Every append throws, to show the IOException passes through writer unwrapped, with its
        // message intact.
        final Appendable failing = new Appendable() {
            public Appendable append(CharSequence csq) throws IOException {
                throw new IOException("disk");
            }

            public Appendable append(CharSequence csq, int start, int end) throws IOException {
                throw new IOException("disk");
            }

            public Appendable append(char c) throws IOException {
                throw new IOException("disk");
            }
        };
        try {
            Functional.writer(Functional.appender(failing)).write("x");
            fail();
        } catch (IOException e) {
            assertEquals("disk", e.getMessage());
        }
    }

    @Test
    public void predicatesOnMapsPatternsAndGenerators() throws Exception {
        final Map<String, Integer> left = new HashMap<String, Integer>();
        left.put("x", 1);
        left.put("y", 2);
        final Map<String, Integer> right = new HashMap<String, Integer>(left);
        // map_equal compares keys and values. Maps with equal null values under different keys are
        // unequal, so a missing key is not confused with a null value.
        assertTrue(Functional.map_equal().binCmp(left, right));
        right.put("y", 3);
        assertFalse(Functional.map_equal().binCmp(left, right));
        assertFalse(Functional.map_equal().binCmp(Collections.singletonMap("a", null), Collections.singletonMap("b", null)));
        // contains checks both the key and the value of the entry against the map.
        assertTrue(Functional.contains(left).unFct(Functional.pair("x", 1)));
        assertFalse(Functional.contains(left).unFct(Functional.pair("x", 2)));

        assertTrue(Functional.pattern("a+").unFct("aaa"));
        // pattern requires the whole input to match, not just a prefix.
        assertFalse("the whole sequence must match", Functional.pattern("a+").unFct("aab"));

        // randomInteger(2) yields two non-null values, then null once its count is used up.
        final Functional.Generator<Integer> random = Functional.randomInteger(2);
        assertTrue(random.generate() != null && random.generate() != null);
        assertNull(random.generate());
    }
}
