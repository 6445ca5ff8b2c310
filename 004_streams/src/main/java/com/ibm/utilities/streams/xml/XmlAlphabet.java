package com.ibm.utilities.streams.xml;

import com.ibm.utilities.streams.alphabet.AbstractAlphabet;
import com.ibm.utilities.streams.alphabet.AbstractIdentifierAlphabet;

import java.util.Arrays;

/**
 * Alphabets for some XML entities.
 *
 *
 */
public class XmlAlphabet {

    /**
     * Append a single character to a string builder.
     *
     * @param out output string builder
     * @param value value to append
     */
    private static final void append(StringBuilder out, char value) {
        out.append(value);
    }

    /**
     * Append a range of characters.
     *
     * @param out output string builder
     * @param clow low char
     * @param chi hi char
     */
    private static final void append(StringBuilder out, char clow, char chi) {

        for (char iter = clow; iter <= chi; ++iter) {
            out.append(iter);
        }
    }

    /**
     * The name start characters include:
     * <ul>
     * <li>Colon (U+003a)</li>
     * <li>Capitals (A-Z: U+0041 - U+005a)</li>
     * <li>Underscore (U+005f)</li>
     * <li>Lowercase (a-z: U+0061 - U+007a)</li>
     * <li>LATIN CAPITAL LETTER A WITH GRAVE (U+00c0) to LATIN CAPITAL LETTER O WITH DIAERESIS (U+00d6)</li>
     * <li>LATIN CAPITAL LETTER O WITH STROKE (U+00d8) to LATIN SMALL LETTER O WITH DIAERESIS (U+00f6)</li>
     * <li>LATIN SMALL LETTER O WITH STROKE (U+00f8) to U+02ff</li>
     * </ul>
     * Following characters are the NMTOKEN characters.
     *
     */
    public static final AbstractIdentifierAlphabet NAME = new AbstractIdentifierAlphabet(createNameStartChars(),
        createTokenChars()) {

        // repertoire set for XML tag and attribute names
    };

    /**
     * NMTOKEN characters: all name start characters plus
     * hyphen (U+002d), full stop (U+002e), digits (U+0030 - U+0039)
     * and middle dot (U+00b7).
     *
     */
    public static final AbstractAlphabet NMTOKEN = new AbstractAlphabet(createTokenChars()) {
    };

    /**
     * Build the sorted set of name start characters.
     *
     * @return name start characters
     */
    private static final String createNameStartChars() {
        StringBuilder strb = new StringBuilder();

        // The ranges added here do not overlap, so the sorted result has no duplicate chars.
        append(strb, (char) 0x3a); // Colon (U+003a)
        append(strb, (char) 0x41, (char) 0x5a); // Capitals (A-Z: U+0041 - U+005a)
        append(strb, (char) 0x5f); // Underscore (U+005f)
        append(strb, (char) 0x61, (char) 0x7a); // Lowercase (a-z: U+0061 - U+007a)
        append(strb, (char) 0xc0, (char) 0xd6); // LATIN CAPITAL LETTER A WITH GRAVE (U+00c0) to
        // LATIN CAPITAL LETTER O WITH DIAERESIS (U+00d6)
        append(strb, (char) 0xd8, (char) 0xf6); // LATIN CAPITAL LETTER O WITH STROKE (U+00d8) to
        // LATIN SMALL LETTER O WITH DIAERESIS (U+00f6)
        append(strb, (char) 0xf8, (char) 0x2ff); // LATIN SMALL LETTER O WITH STROKE (U+00f8) to U+02ff

        return toString(strb);
    }

    /**
     * Build the sorted set of NMTOKEN characters.
     *
     * @return NMTOKEN characters
     */
    private static final String createTokenChars() {
        StringBuilder strb = new StringBuilder();

        // Token chars start from every name start char, so NMTOKEN always includes all of NAME's
        // start set.
        strb.append(createNameStartChars());
        append(strb, (char) 0x2d); // Hyphen (U+002d)
        append(strb, (char) 0x2e); // Full stop (U+002e)
        append(strb, (char) 0x30, (char) 0x39); // Digits (0-9: U+0030 - U+0039)
        // 0xb7 lies between the Latin ranges but in none of them, so it adds no duplicate.
        append(strb, (char) 0xb7); // Middle dot (U+00b7)

        return toString(strb);
    }

    /**
     * Sort the builder's characters into a string.
     *
     * @param strb characters to sort
     * @return sorted characters
     */
    private static final String toString(StringBuilder strb) {
        char[] ach = strb.toString().toCharArray();

        // Sorting orders the merged ranges, e.g. hyphen 0x2d, appended after the letters, ends up
        // before colon 0x3a.
        Arrays.sort(ach);

        return String.valueOf(ach);
    }

}
