package com.ibm.utilities.streams.escape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.streams.escape.ResettableEscapeWriter.FORMAT;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;

public class EscapeWriterTest {

    /** The MIME type picks the format, and the writer escapes in it after reset. */
    @Test
    public void mimeTypeSelectsTheEscaping() throws IOException {
        assertEquals(FORMAT.JSON, ResettableEscapeWriter.valueOf("application/json; charset=UTF-8"));
        ResettableEscapeWriter<StringWriter> w =
                new ResettableEscapeWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        w.setFormat(ResettableEscapeWriter.valueOf("application/json; charset=UTF-8"));
        assertEquals("say \\\"hi\\\"", JsonScriptPropertiesEscapeTest.write(w, "say \"hi\""));
    }

    /** XML by subtype whatever the type; JSON under application, JavaScript under application or text; all case-insensitive. */
    @Test
    public void mapsMimeTypesAndNames() {
        assertEquals(FORMAT.XML, ResettableEscapeWriter.valueOf("text/xml"));
        assertEquals(FORMAT.XML, ResettableEscapeWriter.valueOf("image/svg+xml"));
        assertEquals(FORMAT.JAVASCRIPT, ResettableEscapeWriter.valueOf("application/javascript"));
        assertEquals(FORMAT.JAVASCRIPT, ResettableEscapeWriter.valueOf("text/javascript"));
        assertEquals(FORMAT.JSON, ResettableEscapeWriter.valueOf("Application/JSON"));
        assertEquals(FORMAT.NONE, ResettableEscapeWriter.valueOf("text/plain"));
        assertEquals(FORMAT.NONE, ResettableEscapeWriter.valueOf(null));
        assertEquals(FORMAT.JSON, ResettableEscapeWriter.valueOf(" json "));
        assertEquals(FORMAT.JAVASCRIPT, ResettableEscapeWriter.valueOf("JavaScript"));
        assertEquals(FORMAT.XML, ResettableEscapeWriter.valueOf("html"));
    }

    /** Each format escapes single chars too; a format set while open applies from the next reset. */
    @Test
    public void formatAppliesFromTheNextReset() throws IOException {
        ResettableEscapeWriter<StringWriter> w =
                new ResettableEscapeWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        String[] expected = { "'<\\/", "\\u0027</", "'</", "&#039;&lt;/" };
        FORMAT[] formats = { FORMAT.JAVASCRIPT, FORMAT.JSON, FORMAT.NONE, FORMAT.XML };
        for (int i = 0; i < formats.length; i++) {
            w.setFormat(formats[i]);
            StringWriter sw = new StringWriter();
            w.reset(sw);
            assertTrue(w.isOpen());
            w.setFormat(FORMAT.NONE);
            for (char c : "'</".toCharArray()) {
                w.write(c);
            }
            w.close();
            assertFalse(w.isOpen());
            w.close();
            assertEquals(formats[i].name(), expected[i], sw.toString());
        }
    }
}
