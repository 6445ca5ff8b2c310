/*
 * Tests XML writers: an escaping writer with its static escape, an attribute-value variant, a
 * writer that wraps text in CDATA sections, a writer that decodes entities and numeric character
 * references, and a writer that passes characters to a SAX content handler. Most cases compare the
 * text returned by a write helper imported from another test class; others reset a writer onto a
 * StringWriter, use each write path and read the target after close.
 */
package com.ibm.utilities.streams.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static com.ibm.utilities.streams.escape.JsonScriptPropertiesEscapeTest.write;

import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlEscapeTest {

    /** Tom & Jerry's gives Tom &amp; Jerry&#039;s, again after reset; the static escape and attribute values agree. */
    @Test
    public void escapesMarkupCharacters() throws IOException {
        ResettableEscapeXmlWriter<StringWriter> w =
                new ResettableEscapeXmlWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        // & becomes &amp; and the apostrophe &#039;; the next case shows quote as &#034; and angle
        // brackets as &lt; and &gt;.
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
        // The char range is "&y&", the string range "q", and append takes an end index, so 1 to 4
        // gives ">b>".
        w.write("x&y&z".toCharArray(), 1, 3);
        w.write("'q'", 1, 1);
        w.append("a>b>c", 1, 4);
        w.close();
        assertEquals("&lt;&amp;y&amp;q&gt;b&gt;", sw.toString());

        StringBuilder plain = new StringBuilder();
        StringBuilder escaped = new StringBuilder();
        // 100 input chars become 250 escaped ones.
        for (int i = 0; i < 50; i++) {
            plain.append("a<");
            escaped.append("a&lt;");
        }
        assertEquals(escaped.toString(), write(w, plain.toString()));
        // Offset 1 and length 2 of "a&bc" select "&b".
        assertEquals("&amp;b", ResettableEscapeXmlWriter.escape(new StringBuilder(), "a&bc", 1, 2).toString());
    }

    /** a<b]]>c gives a<![CDATA[<b]]]]><![CDATA[>c]]>, also with ]]> split across writes and after reset. */
    @Test
    public void wrapsCharacterDataInCdataSections() throws IOException {
        ResettableEscapeCharacterDataWriter<StringWriter> w =
                new ResettableEscapeCharacterDataWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        // Plain text is left bare and '<' opens a section; "]]>" cannot stay inside one, so the
        // section closes after "]]" and a new one begins with ">".
        assertEquals("a<![CDATA[<b]]]]><![CDATA[>c]]>", write(w, "a<b]]>c"));
        assertEquals("a<![CDATA[<b]]]]><![CDATA[>c]]>", write(w, "a<b]", "]>c"));
        assertEquals("plain", write(w, "plain"));
        // ']' alone opens no section, but the following '>' does.
        assertEquals("x]]<![CDATA[>y]]>", write(w, "x]]>y"));
        assertEquals("<![CDATA[&]]>", write(w, "&"));
    }

    /** Entities decode, also split across writes; text that is no entity passes; escaped text comes back. */
    @Test
    public void unescapesEntitiesAndCharacterReferences() throws IOException {
        ResettableUnescapeXmlWriter<StringWriter> w =
                new ResettableUnescapeXmlWriter<StringWriter>(Utils.<StringWriter>leafWriter());
        // Decimal and hex references both decode, and 0x1F600, beyond one UTF-16 unit, becomes a
        // surrogate pair.
        assertEquals("a<b> & \u00e9\u20ac\ud83d\ude00 'x'",
                write(w, "a&lt;b&gt; &amp; &#233;&#x20AC;&#x1F600; &#039;x&#039;"));
        assertEquals("&x", write(w, "&am", "p;x"));
        // Unknown entities and a bare & pass unchanged, as do references beyond 0x10FFFF and
        // overlong decimals.
        assertEquals("&foo; & &", write(w, "&foo; & &"));
        assertEquals("&#x110000;&#12345678901;", write(w, "&#x110000;&#12345678901;"));
        String text = "<a href=\"x\">Tom & Jerry's</a>";
        assertEquals(text, write(w, ResettableEscapeXmlWriter.escape(new StringWriter(), text).toString()));

        StringWriter sw = new StringWriter();
        w.reset(sw);
        w.write("&q".toCharArray());
        // "&q" plus "uot;" make &quot;; the final '&' may begin an entity, so it has not reached
        // the target, and it is absent from the next run's output.
        w.append("xuot;y", 1, 5);
        w.write('&');
        assertEquals("\"", sw.toString());
        assertEquals("b", write(w, "b"));
    }

    /** Writing abc reaches characters("abc"); every write path arrives; a SAXException becomes an IOException. */
    @Test
    public void passesCharactersToTheContentHandler() throws IOException {
        final StringBuilder seen = new StringBuilder();
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                // '!' triggers a SAXException to test how failures surface.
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
        // Each write path gives one characters call with its exact range, and the empty write
        // gives none.
        assertEquals("[abc][d][ef]", seen.toString());
        try {
            w.write("!");
            fail("SAXException swallowed");
        } catch (IOException expected) {
            // The IOException carries the handler's SAXException as its cause.
            assertSame(SAXException.class, expected.getCause().getClass());
        }
        w.close();
        // After close the writer can be reset onto the same handler and used again.
        w.reset(handler);
        w.append('g');
        assertEquals("[abc][d][ef][g]", seen.toString());
    }
}
