/*
 * Tests chains that end in a leaf from Utils: a charset writer must work again after a reset that
 * follows close, and an escaping JSON writer must pass flush through the leaf to its destination.
 */
package com.ibm.utilities.streams;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.charset.JdkCharsetWriter;
import com.ibm.utilities.streams.json.ResettableEscapeJsonWriter;
import com.ibm.utilities.streams.util.Utils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LeafChainTest {

    /** A leaf closed twice in one chain (writer, then its own close) leaves the chain reusable. */
    @Test
    public void leafBearsASecondCloseAndIsReused() throws IOException {
        JdkCharsetWriter<ByteArrayOutputStream> w = new JdkCharsetWriter<ByteArrayOutputStream>(
                Utils.<ByteArrayOutputStream>leafOutputStream(), StandardCharsets.UTF_8, 4);
        for (String text : new String[] { "h\u00e9", "x" }) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            w.reset(bytes);
            w.write(text);
            w.close();
            assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), bytes.toByteArray());
        }
    }

    /** An adapter passes flush on to the destination through the leaf. */
    @Test
    public void adapterPassesFlushOn() throws IOException {
        ResettableEscapeJsonWriter<BufferedWriter> w =
                new ResettableEscapeJsonWriter<BufferedWriter>(Utils.<BufferedWriter>leafWriter());
        StringWriter sw = new StringWriter();
        w.reset(new BufferedWriter(sw));
        w.write("a\"");
        // The BufferedWriter holds the escaped text until flush, so nothing has reached the
        // StringWriter yet.
        assertEquals("", sw.toString());
        w.flush();
        assertEquals("a\\\"", sw.toString());
        w.close();
    }
}
