/*
 * Checks the alphabet classes against worked values: Base32 and Base64 tuples with their padding
 * and decode counts, number alphabets whose short form drops high zero digits while the long form
 * keeps a fixed width, and identifier alphabets that must start with a name character. Each value
 * is written and then parsed back.
 */
package com.ibm.utilities.streams.alphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.utilities.streams.ascii85.Ascii85Alphabet;
import com.ibm.utilities.streams.base32.Base32Alphabet;
import com.ibm.utilities.streams.base64.Base64Alphabet;
import com.ibm.utilities.streams.html.HtmlAlphabet;
import com.ibm.utilities.streams.xml.XmlAlphabet;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AlphabetsTest {

    /** Base32 of "hi" is NBUQ====; NUMBER writes 255 least significant digit first. */
    @Test
    public void encodesBase32AndNumbers() {
        char[] chars = new char[8];
        // 'h' and 'i' are 0x68 0x69, bits 01101 00001 10100 1 padded to 10000, digits 13, 1, 20,
        // 16, which are N, B, U, Q; two bytes fill four digits and four '=' pad to eight.
        Base32Alphabet.BASE32.encode(chars, 0, (byte) 'h', (byte) 'i');
        assertEquals("NBUQ====", new String(chars));
        assertEquals("552", HtmlAlphabet.NUMBER.getShort().valueOf(255));
    }

    /** Base32 tuples of 1 to 5 bytes give the standard padding and decode to the same byte count. */
    @Test
    public void base32PadsByByteCountAndDecodesBack() {
        // Each entry encodes the first n bytes of "fooba": 8n bits need 2, 4, 5, 7 or 8 digits of
        // 5 bits, and '=' fills the rest of the eight.
        String[] expected = { "MY======", "MZXQ====", "MZXW6===", "MZXW6YQ=", "MZXW6YTB" };
        byte[] b = "fooba".getBytes(StandardCharsets.US_ASCII);
        Base32Alphabet a = Base32Alphabet.BASE32;
        for (int n = 1; n <= 5; n++) {
            char[] c = new char[8];
            switch (n) {
            case 1: a.encode(c, 0, b[0]); break;
            case 2: a.encode(c, 0, b[0], b[1]); break;
            case 3: a.encode(c, 0, b[0], b[1], b[2]); break;
            case 4: a.encode(c, 0, b[0], b[1], b[2], b[3]); break;
            default: a.encode(c, 0, b[0], b[1], b[2], b[3], b[4]);
            }
            assertEquals(expected[n - 1], new String(c));
            byte[] back = new byte[5];
            // decode takes all eight characters and returns how many bytes the padding leaves,
            // which must equal n.
            assertEquals(n, a.decode(back, 0, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7]));
            assertEquals("fooba".substring(0, n), new String(back, 0, n, StandardCharsets.US_ASCII));
        }
    }

    /** Base64 tuples pad by byte count; ints and longs are their big-endian bytes without padding. */
    @Test
    public void base64TuplesAndNumbers() {
        Base64Alphabet a = Base64Alphabet.BASE64;
        char[] c = new char[4];
        // 'f' is 0x66, bits 011001 10 padded to 100000, digits 25 and 32, so "Zg" and two '='.
        a.encode(c, 0, (byte) 'f');
        assertEquals("Zg==", new String(c));
        a.encode(c, 0, (byte) 'f', (byte) 'o');
        assertEquals("Zm8=", new String(c));
        byte[] back = new byte[3];
        assertEquals(2, a.decode(back, 0, c[0], c[1], c[2], c[3]));
        // 0x01020304 splits into the bytes 01 02 03 04; the first three give AQID and the last
        // gives BA, with no '=' in the int form.
        assertEquals("AQIDBA", a.valueOf(0x01020304));
        assertEquals(0x01020304, a.parseInt("AQIDBA"));
        // -1L is 64 one bits: ten digits of 63 give '/', and the last four bits padded with two
        // zeros give 60, which is '8'.
        assertEquals("//////////8", a.valueOf(-1L));
        assertEquals(Long.MIN_VALUE, a.parseLong(a.valueOf(Long.MIN_VALUE)));
        // Raw bits are compared so that the sign of negative zero must survive the round trip.
        assertEquals(Double.doubleToRawLongBits(-0.0), Double.doubleToRawLongBits(a.parseDouble(a.valueOf(-0.0))));
    }

    /** Short forms drop high zero digits, long forms keep the full width; negatives read as unsigned. */
    @Test
    public void numberAlphabetsWriteUnsignedDigitsInBothWidths() {
        Alphabet shortForm = HtmlAlphabet.NUMBER.getShort();
        Alphabet longForm = HtmlAlphabet.NUMBER.getLong();
        // 255 gives 552, least significant digit first, then seven zeros up to the ten digits an
        // unsigned int may need.
        assertEquals("5520000000", longForm.valueOf(255));
        assertEquals(255, longForm.parseInt("5520000000"));
        // -1 reads as the unsigned 4294967295, written backwards.
        assertEquals("5927694924", shortForm.valueOf(-1));
        assertEquals(-1, shortForm.parseInt("5927694924"));
        // -1L reads as 18446744073709551615, twenty digits, written backwards.
        assertEquals("51615590737044764481", longForm.valueOf(-1L));
        assertEquals(Long.MIN_VALUE, shortForm.parseLong(shortForm.valueOf(Long.MIN_VALUE)));
        assertEquals(Float.floatToRawIntBits(Float.NaN), Float.floatToRawIntBits(longForm.parseFloat(longForm.valueOf(Float.NaN))));
        // 84 is the highest single digit, '!' plus 84 being 'u'; 85 needs two digits, units first:
        // 0 as '!' then 1 as '"'.
        assertEquals("u", Ascii85Alphabet.ASCII85.getShort().valueOf(84));
        assertEquals("!\"", Ascii85Alphabet.ASCII85.getShort().valueOf(85));
    }

    /** Identifiers start with a name-start character and read back to the same value. */
    @Test
    public void identifierAlphabetsStartWithANameCharacter() {
        int[] ints = { 0, 9, 52, 1000, -1, Integer.MIN_VALUE };
        for (Alphabet a : new Alphabet[] { XmlAlphabet.NAME.getShort(), XmlAlphabet.NAME.getLong(),
                HtmlAlphabet.ID.getShort(), HtmlAlphabet.ID.getLong() }) {
            for (int v : ints) {
                String s = a.valueOf(v);
                assertTrue(s, Character.isLetter(s.charAt(0)) || s.charAt(0) == ':' || s.charAt(0) == '_');
                assertEquals(s, v, a.parseInt(s));
            }
            assertEquals(Long.MIN_VALUE, a.parseLong(a.valueOf(Long.MIN_VALUE)));
        }
        assertEquals(HtmlAlphabet.ID.getIntBufferSize(), HtmlAlphabet.ID.getLong().valueOf(7).length());
        assertEquals(1, HtmlAlphabet.ID.getShort().valueOf(7).length());
    }

    /** Writing into a buffer at an offset returns the number of characters written, as the base-64 form does. */
    @Test
    public void bufferFormsReturnTheCountWrittenAtAnOffset() {
        char[] buf = new char[40];
        assertEquals(3, HtmlAlphabet.NUMBER.getShort().valueOf(buf, 5, 255));
        assertEquals("552", new String(buf, 5, 3));
        assertEquals(3, HtmlAlphabet.NUMBER.getShort().valueOf(buf, 5, 255L));
        assertEquals(HtmlAlphabet.NUMBER.getIntBufferSize(), HtmlAlphabet.NUMBER.getLong().valueOf(buf, 5, 255));
        assertEquals(1, XmlAlphabet.NAME.getShort().valueOf(buf, 5, 7));
        assertEquals(1, XmlAlphabet.NAME.getShort().valueOf(buf, 5, 7L));
        // The long form writes its full width, so the count does not depend on the offset.
        assertEquals(Base64Alphabet.BASE64.getLong().valueOf(buf, 0, 7), Base64Alphabet.BASE64.getLong().valueOf(buf, 5, 7));
    }
}
