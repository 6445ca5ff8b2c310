package com.ibm.utilities.streams.html;

import com.ibm.utilities.streams.alphabet.AbstractAlphabet;
import com.ibm.utilities.streams.alphabet.AbstractIdentifierAlphabet;

import java.util.Arrays;

/**
 * Defines the alphabets available to an HTML document meant as a suggested
 * guideline for classes operating over HTML documents.
 * 
 * 
 */
public class HtmlAlphabet {

    /**
     * Starts with ASCII letters: 'A' to 'Z' inclusive, 'a' to 'z' inclusive;
     * continues with those letters, the digits '0' to '9',
     * plus HTML-extensions: <code>-</code>, <code>_</code>, <code>.</code>, and <code>:</code>.
     */
    public final static AbstractIdentifierAlphabet ID = new AbstractIdentifierAlphabet(
            createNameStartChars(), createTokenChars()) {
        // Nothing more.
    };

    /**
     * Same as {@link #ID non-name-tokens}, but also includes: <code>,</code>, <code>/</code>, <code>|</code>, <code>\</code>, <code>;</code>, <code>=</code>, <code>#</code>, <code>$</code>, <code>*</code>, <code>+</code>,
     * and <code>@</code>, <code>[</code>, and <code>]</code>, <code>(</code>, and <code>)</code>, <code>{</code>, and <code>}</code>, <code>~</code>, and <code>!</code>.
     */
    public final static AbstractAlphabet NMTOKEN = new AbstractAlphabet(
            createNmtokenChars()) {
        // Nothing more.
    };

    /**
     * <code>0</code> to <code>9</code>.
     */
    public final static AbstractAlphabet NUMBER = new AbstractAlphabet(
            "0123456789") {
        // Nothing more.
    };

    private static final void append(StringBuilder sb, char c) {
        sb.append(c);
    }

    /**
     * Both ends are inclusive, so ('A','Z') adds 26 characters.
     */
    private static final void append(StringBuilder sb, char first, char last) {
        char c = first;
        while (c <= last)
            sb.append(c++);
    }

    private static final String createNameStartChars() {
        StringBuilder sb = new StringBuilder();

        // Only the 52 ASCII letters may start an ID. Digits and punctuation may follow but not
        // start it.
        append(sb, 'A', 'Z');
        append(sb, 'a', 'z');
        return toString(sb);
    }

    /** Creates the characters for NMTOKEN */
    private static final String createNmtokenChars() {
        StringBuilder sb = new StringBuilder();

        // 62 alphanumerics plus 23 punctuation marks, 85 characters in all.
        append(sb, 'A', 'Z');
        append(sb, 'a', 'z');
        append(sb, '0', '9');
        append(sb, '-');
        append(sb, '_');
        append(sb, '.');
        append(sb, ',');
        append(sb, '/');
        append(sb, '|');
        append(sb, '\\');
        append(sb, ':');
        append(sb, ';');
        append(sb, '=');
        append(sb, '#');
        append(sb, '$');
        append(sb, '*');
        append(sb, '+');
        append(sb, '@');
        append(sb, '[');
        append(sb, ']');
        append(sb, '(');
        append(sb, ')');
        append(sb, '{');
        append(sb, '}');
        append(sb, '~');
        append(sb, '!');

        return toString(sb);
    }

    private static final String createTokenChars() {
        StringBuilder sb = new StringBuilder();
        // Letters first, then four punctuation marks and ten digits: 66 characters.
        sb.append(createNameStartChars());
        append(sb, '-');
        append(sb, '_');
        append(sb, '.');
        append(sb, ':');
        append(sb, '0', '9');
        return toString(sb);
    }

    /**
     * @param sb String-builder containing characters to sort and return.
     * @return Sorted characters appropriate for use in
     *         {@link AbstractIdentifierAlphabet}.
     */
    private static final String toString(StringBuilder sb) {
        // Intent is to generate an essentially sorted string, but where
        //  all the alphanumeric are handled first.
        StringBuilder alphanumeric = new StringBuilder();
        StringBuilder other = new StringBuilder();

        // Segregate alphanumerics from others for sorting.
        final int len = sb.length();
        for (int i = 0; i < len; i++) {
            final char c = sb.charAt(i);
            if (Character.isLetterOrDigit(c))
                alphanumeric.append(c);
            else
                other.append(c);
        }

        //Sort digits/alphas portion.
        char[] carr = alphanumeric.toString().toCharArray();
        // Sorting by char code puts digits before uppercase before lowercase. For the ID token set
        // the result is 0-9, A-Z, a-z, then "-.:_".
        Arrays.sort(carr);
        alphanumeric.setLength(0);
        alphanumeric.append(carr);

        //Sort the rest.
        carr = other.toString().toCharArray();
        // Punctuation is sorted on its own and appended after all alphanumerics, not interleaved
        // by code.
        Arrays.sort(carr);
        alphanumeric.append(carr);

        // Always holds, because characters are only reordered and duplicates are kept.
        assert (sb.length() == alphanumeric.length());
        return alphanumeric.toString();
    }
}
