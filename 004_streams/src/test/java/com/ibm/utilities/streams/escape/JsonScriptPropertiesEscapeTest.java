package com.ibm.utilities.streams.escape;

import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.json.ResettableEscapeJsonWriter;
import com.ibm.utilities.streams.properties.ResettableEscapePropertiesWriter;
import com.ibm.utilities.streams.script.ResettableEscapeJavascriptWriter;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.Test;

public class JsonScriptPropertiesEscapeTest {

    public static String write(ResettableWriter<StringWriter> w, String... parts) throws IOException {
        StringWriter sw = new StringWriter();
        w.reset(sw);
        for (String part : parts) {
            w.write(part);
        }
        w.close();
        return sw.toString();
    }

    /** say "hi" gives say \"hi\"; the same writer escapes a second element after reset. */
    @Test
    public void escapesJsonStrings() throws IOException {
        ResettableEscapeJsonWriter<StringWriter> w =
                new ResettableEscapeJsonWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("say \\\"hi\\\"", write(w, "say \"hi\""));
        assertEquals("a\\\\b", write(w, "a\\b"));
    }

    /** Control characters get short or \\u escapes, the apostrophe \\u0027, on every write path. */
    @Test
    public void escapesJsonControlCharactersOnEveryPath() throws IOException {
        ResettableEscapeJsonWriter<StringWriter> w =
                new ResettableEscapeJsonWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("\\b\\f\\n\\r\\t\\u0001\\u001F\\u0027x", write(w, "\b\f\n\r\t\u0001\u001f'x"));
        StringWriter sw = new StringWriter();
        w.reset(sw);
        w.write('"');
        w.write("x\ny".toCharArray(), 1, 2);
        w.append("z'\u00e9z", 1, 3);
        w.write("\"\\", 1, 1);
        w.close();
        assertEquals("\\\"\\ny\\u0027\u00e9\\\\", sw.toString());
    }

    /** </script> gives <\/script>, also when "<" and "/" arrive in separate writes. */
    @Test
    public void escapesScriptEndTags() throws IOException {
        ResettableEscapeJavascriptWriter<StringWriter> w =
                new ResettableEscapeJavascriptWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("<\\/script>", write(w, "</script>"));
        assertEquals("x<\\/b>", write(w, "x<", "/b>"));
        assertEquals("a/b<<\\/", write(w, "a/b<<", "/"));
        StringWriter sw = new StringWriter();
        w.reset(sw);
        w.write("<");
        w.write('/');
        w.write("</".toCharArray(), 0, 2);
        w.close();
        assertEquals("<\\/<\\/", sw.toString());
    }

    /** A "<" pending at close does not escape a "/" that starts the next element. */
    @Test
    public void resetForgetsAPendingScriptTagStart() throws IOException {
        ResettableEscapeJavascriptWriter<StringWriter> w =
                new ResettableEscapeJavascriptWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("<", write(w, "<"));
        assertEquals("/x", write(w, "/x"));
    }

    /** key=a:b gives key\=a\:b; the same writer escapes a second element after reset. */
    @Test
    public void escapesPropertiesDelimiters() throws IOException {
        ResettableEscapePropertiesWriter<StringWriter> w =
                new ResettableEscapePropertiesWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("key\\=a\\:b", write(w, "key=a:b"));
        assertEquals("\\#\\!\\\\", write(w, "#!\\"));
    }

    /** Whitespace controls get letter escapes, other non-printables \\u escapes, on every write path. */
    @Test
    public void escapesPropertiesNonPrintablesOnEveryPath() throws IOException {
        ResettableEscapePropertiesWriter<StringWriter> w =
                new ResettableEscapePropertiesWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("a\\nb\\t\\u0001\\u00E9\\u20AC\\\"\\'", write(w, "a\nb\t\u0001\u00e9\u20ac\"'"));
        StringWriter sw = new StringWriter();
        w.reset(sw);
        w.write('=');
        w.write('a');
        w.write('\u00e9');
        w.write('\r');
        w.write("x:y\f".toCharArray(), 1, 3);
        w.close();
        assertEquals("\\=a\\u00E9\\r\\:y\\f", sw.toString());
    }

    /** Backspace is written as \\u0008, which Properties.load reads back as a backspace. */
    @Test
    public void escapesBackspaceSoPropertiesLoadReadsItBack() throws IOException {
        ResettableEscapePropertiesWriter<StringWriter> w =
                new ResettableEscapePropertiesWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        String escaped = write(w, "a\bb");
        assertEquals("a\\u0008b", escaped);
        Properties loaded = new Properties();
        loaded.load(new StringReader("k=" + escaped));
        assertEquals("a\bb", loaded.getProperty("k"));
    }
}
