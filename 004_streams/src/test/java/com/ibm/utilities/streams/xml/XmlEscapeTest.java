package com.ibm.utilities.streams.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static com.ibm.utilities.streams.escape.JsonScriptPropertiesEscapeTest.write;

import com.ibm.utilities.streams.util.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlEscapeTest {

    /** S4: Tom & Jerry's gives Tom &amp; Jerry&#039;s, again after reset; the static escape and attribute values agree. */
    @Test
    public void escapesMarkupCharacters() throws IOException {
        ResettableEscapeXmlWriter<StringWriter> w =
                new ResettableEscapeXmlWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("Tom &amp; Jerry&#039;s", write(w, "Tom & Jerry's"));
        assertEquals("&lt;a href=&#034;x&#034;&gt;", write(w, "<a href=\"x\">"));
        assertEquals("a&lt;b", ResettableEscapeXmlWriter.escape(new StringWriter(), "a<b").toString());
        assertEquals("&gt;&amp;", write(new ResettableEscapeAttributeValueWriter<StringWriter>(
                Utils.<StringWriter>leafWriter()), ">&"));
    }

    /** Single chars, ranges, appends and strings longer than the reused buffer are all escaped. */
    @Test
    public void escapesEveryWritePath() throws IOException {
        ResettableEscapeXmlWriter<StringWriter> w =
                new ResettableEscapeXmlWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        StringWriter sw = new StringWriter();
        w.reset(sw);
        w.write('<');
        w.write("x&y&z".toCharArray(), 1, 3);
        w.write("'q'", 1, 1);
        w.append("a>b>c", 1, 4);
        w.close();
        assertEquals("&lt;&amp;y&amp;q&gt;b&gt;", sw.toString());

        StringBuilder plain = new StringBuilder();
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            plain.append("a<");
            escaped.append("a&lt;");
        }
        assertEquals(escaped.toString(), write(w, plain.toString()));
        assertEquals("&amp;b", ResettableEscapeXmlWriter.escape(new StringBuilder(), "a&bc", 1, 2).toString());
    }

    /** S5: a<b]]>c gives a<![CDATA[<b]]]]><![CDATA[>c]]>, also with ]]> split across writes and after reset. */
    @Test
    public void wrapsCharacterDataInCdataSections() throws IOException {
        ResettableEscapeCharacterDataWriter<StringWriter> w =
                new ResettableEscapeCharacterDataWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        assertEquals("a<![CDATA[<b]]]]><![CDATA[>c]]>", write(w, "a<b]]>c"));
        assertEquals("a<![CDATA[<b]]]]><![CDATA[>c]]>", write(w, "a<b]", "]>c"));
        assertEquals("plain", write(w, "plain"));
        assertEquals("x]]<![CDATA[>y]]>", write(w, "x]]>y"));
        assertEquals("<![CDATA[&]]>", write(w, "&"));
    }

    /** S6: the unescape writer discards what is written, single chars too, and passes close on. */
    @Test
    public void unescapeWriterDiscardsInputAndClosesItsDestination() throws IOException {
        ResettableUnescapeXmlWriter<BufferedWriter> w =
                new ResettableUnescapeXmlWriter<BufferedWriter>(Utils.<BufferedWriter>leafWriter());
        StringWriter sw = new StringWriter();
        BufferedWriter dest = new BufferedWriter(sw);
        w.reset(dest);
        w.write("a&amp;b");
        w.write('&');
        w.append("x&lt;");
        w.flush();
        w.close();
        assertEquals("", sw.toString());
        try {
            dest.write('x');
            fail("destination left open");
        } catch (IOException expected) {
            // closed through the adapter
        }
    }

    /** S7: writing abc reaches characters("abc"); every write path arrives; a SAXException becomes an IOException. */
    @Test
    public void passesCharactersToTheContentHandler() throws IOException {
        final StringBuilder seen = new StringBuilder();
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (ch[start] == '!') {
                    throw new SAXException("bang");
                }
                seen.append('[').append(ch, start, length).append(']');
            }
        };
        ResettableContentHandlerWriter w = new ResettableContentHandlerWriter();
        w.reset(handler);
        w.write("abc");
        w.write('d');
        w.append("xefx", 1, 3);
        w.write("");
        assertEquals("[abc][d][ef]", seen.toString());
        try {
            w.write("!");
            fail("SAXException swallowed");
        } catch (IOException expected) {
            assertSame(SAXException.class, expected.getCause().getClass());
        }
        w.close();
        w.reset(handler);
        w.append('g');
        assertEquals("[abc][d][ef][g]", seen.toString());
    }
}
