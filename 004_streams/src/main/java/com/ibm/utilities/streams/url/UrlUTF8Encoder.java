/*
 * Percent-encodes text as UTF-8. Characters other than letters, digits and - _ . ! ~ * ' ( ) are
 * written as one %XX triple per UTF-8 byte, and runs of kept characters are copied unchanged. Each
 * encode overload scans its input once and remembers where the current kept run began; on a
 * character that must be encoded it flushes that run and then writes the escapes. Overloads write
 * into a char array, a StringBuilder or a Writer, and each returns the number of characters it
 * wrote. Two static tables, the keep mask and the escape table, are built when the class loads.
 */
package com.ibm.utilities.streams.url;

import com.ibm.utilities.streams.base32.Base32Alphabet;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;

public class UrlUTF8Encoder {

	/**
	 * Indexed by the low byte of a char: 0 for characters kept as they are, -1 for all others.
	 */
	private static final int[] BIT_MASK;

	private static final int[] createBitMask() {
		final int[] mask = new int[256];
		Arrays.fill(mask, -1);
		for (char c = 'A'; c <= 'Z'; ++c) {
			mask[c] = 0;
		}
		for (char c = 'a'; c <= 'z'; ++c) {
			mask[c] = 0;
		}
		for (char c = '0'; c <= '9'; ++c) {
			mask[c] = 0;
		}
		mask['-'] = 0;
		mask['_'] = 0;
		mask['.'] = 0;
		mask['!'] = 0;
		mask['~'] = 0;
		mask['*'] = 0;
		mask['\''] = 0;
		mask['('] = 0;
		mask[')'] = 0;
		return mask;
	}

	private static final char[] createEscapeSequence() {
		final char[] alphabet = Base32Alphabet.HEX_EX.index2char;
		// Four slots per byte value, so byte b starts at b << 2; writeByte copies only the first
		// three ('%' and two hex digits), and the fourth slot stays unused.
		final char[] seq = new char[256 << 2];
		for (int i = 0; i < 256; ++i) {
			int offset = i << 2;
			seq[offset++] = '%';
			// High nibble, then low nibble. For example, byte 0xC3 fills slots 780 to 782 with
			// '%', the digit at index 12 and the digit at index 3.
			seq[offset++] = alphabet[(i >> 4) & 0x0F];
			seq[offset++] = alphabet[i & 0xF];
		}
		return seq;
	}

	private static final char[] ESCAPE_SEQUENCE;

	private static final int ESCAPE_LEN = 3;

	private static final char MIN_HIGH_SURROGATE = '\uD800';
	private static final char MAX_HIGH_SURROGATE = '\uDBFF';

	private static final char MAX_1_BYTE = '\u007F';

	private static final char MAX_2_BYTE = '\u07FF';

	/**
	 * Returns the number of chars written from off1. out needs room for up to nine chars per input
	 * char, because one char can become three bytes of three chars each.
	 */
	public static int encode(final char[] out, final int off1,
			final char[] src0, final int off0, final int len0) {
		final int max0 = off0 + len0;
		int off = off1;
		int index = off0;
		for (int i = off0; i < max0; ++i) {
			final char c = src0[i];
			if (mustEncode(c)) {
				// Copies the kept run before c, then writes c's escapes, and starts the next run
				// just after c.
				off = flush(out, off, src0, index, i);
				off = writeUTF8(out, off, c);
				index = i + 1;
			}
		}
		// Copies the last run, which is the whole input when no char needed encoding.
		off = flush(out, off, src0, index, max0);
		return off - off1;
	}

	public static int encode(final char[] out, final int off1, final char[] src0) {
		return encode(out, off1, src0, 0, src0.length);
	}

	/**
	 * Same scan as the char array version, reading with charAt.
	 */
	public static int encode(final char[] out, final int off, final String str, final int index,
			final int len) {
		final int max = index + len;
		int off1 = off;
		int off0 = index;
		for (int i = index; i < max; i++) {
			final char c = str.charAt(i);
			if (mustEncode(c)) {
				off1 = flush(out, off1, str, off0, i);
				off1 = writeUTF8(out, off1, c);
				off0 = i + 1;
			}
		}
		off1 = flush(out, off1, str, off0, max);
		return off1 - off;
	}

	public static int encode(final char[] out, final int off, final String str) {
		return encode(out, off, str, 0, str.length());
	}

	/**
	 * Appends rather than tracking an offset, so the result is the sum of the counts the helpers
	 * return.
	 */
	public static int encode(final StringBuilder out, final char[] cbuf1,
			final int off1, final int len1) {
		int len = 0;
		final int max0 = off1 + len1;
		int off0 = off1;
		for (int j = off1; j < max0; ++j) {
			final char c = cbuf1[j];
			if (mustEncode(c)) {
				len += flush(out, cbuf1, off0, j);
				len += writeUTF8(out, c);
				off0 = j + 1;
			}
		}
		return len + flush(out, cbuf1, off0, max0);
	}

	public static int encode(final StringBuilder out, final char[] cbuf1) {
		return encode(out, cbuf1, 0, cbuf1.length);
	}

	public static int encode(final StringBuilder out, final String src,
			final int index, final int len1) {
		final int max = index + len1;
		int off0 = index;
		int len0 = 0;
		for (int j = index; j < max; ++j) {
			final char c = src.charAt(j);
			if (mustEncode(c)) {
				len0 += flush(out, src, off0, j);
				len0 += writeUTF8(out, c);
				off0 = j + 1;
			}
		}
		return len0 + flush(out, src, off0, max);
	}

	public static int encode(final StringBuilder out, final String src) {
		return encode(out, src, 0, src.length());
	}

	public static int encode(final Writer out, final char[] cbuf1,
			final int index, final int len1) throws IOException {
		int len0 = 0;
		final int max = index + len1;
		int off = index;
		for (int j = index; j < max; ++j) {
			final char c = cbuf1[j];
			if (mustEncode(c)) {
				len0 += flush(out, cbuf1, off, j);
				len0 += writeUTF8(out, c);
				off = j + 1;
			}
		}
		return len0 + flush(out, cbuf1, off, max);
	}

	public static int encode(final Writer out, final char[] cbuf1)
			throws IOException {
		return encode(out, cbuf1, 0, cbuf1.length);
	}

	public static int encode(final Writer out, final String src,
			final int index, final int len1) throws IOException {
		int len0 = 0;
		final int max = index + len1;
		int off = index;
		for (int j = index; j < max; ++j) {
			final char c = src.charAt(j);
			if (mustEncode(c)) {
				len0 += flush(out, src, off, j);
				len0 += writeUTF8(out, c);
				off = j + 1;
			}
		}
		return len0 + flush(out, src, off, max);
	}

	public static int encode(final Writer writer, final String src)
			throws IOException {
		return encode(writer, src, 0, src.length());
	}

	/**
	 * Copies the kept chars in [index, max) to out at off and returns the next free offset; an
	 * empty run leaves off unchanged.
	 */
	private static final int flush(final char[] out, final int off,
			final String str, final int index, final int max) {
		int index0 = off;
		if (max > index) {
			str.getChars(index, max, out, index0);
			index0 += max - index;
		}
		return index0;
	}

	private static final int flush(final char[] out, final int off,
			final char[] cbuf1, final int index, final int max) {
		int index0 = off;
		if (max > index) {
			final int len = max - index;
			System.arraycopy(cbuf1, index, out, index0, len);
			index0 += len;
		}
		return index0;
	}

	/**
	 * Unlike the array variants, the StringBuilder and Writer flushes return how many chars they
	 * added, not an offset.
	 */
	private static final int flush(final StringBuilder out,
			final char[] cbuf1, final int index, final int max) {
		int len = 0;
		if (max > index) {
			len += max - index;
			out.append(cbuf1, index, len);
		}
		return len;
	}

	private static final int flush(final StringBuilder out, final String str,
			final int index, final int max) {
		int len = 0;
		if (max > index) {
			out.append(str, index, max);
			len += max - index;
		}
		return len;
	}

	private static final int flush(final Writer out, final char[] cbuf1,
			final int index, final int max) throws IOException {
		int len = 0;
		if (max > index) {
			len += max - index;
			out.write(cbuf1, index, len);
		}
		return len;
	}

	private static final int flush(final Writer out, final String str,
			final int index, final int max) throws IOException {
		int len = 0;
		if (max > index) {
			len += max - index;
			out.write(str, index, len);
		}
		return len;
	}

	private static final boolean mustEncode(final char c) {
		// A char above 0xFF has a nonzero high byte and is always encoded; otherwise the mask
		// decides. For example, 'a' gives 0 | 0 and is kept, ' ' gives 0 | -1 and is encoded, and
		// U+0141 is encoded even though its low byte 0x41 is 'A'.
		return (((char) (c >>> 8)) | BIT_MASK[c & 0xFF]) != 0;
	}

	private static final int writeByte(final char[] out, final int off,
			final int b) {
		// writeUTF8 only passes values from 0 to 0xEF, so sz stays inside the table.
		final int sz = b << 2;
		System.arraycopy(ESCAPE_SEQUENCE, sz, out, off, ESCAPE_LEN);
		return off + ESCAPE_LEN;
	}

	private static final int writeByte(final StringBuilder out, final int b) {
		final int sz = b << 2;
		out.append(ESCAPE_SEQUENCE, sz, ESCAPE_LEN);
		return ESCAPE_LEN;
	}

	private final static int writeByte(final Writer out, final int b)
			throws IOException {
		final int sz = b << 2;
		out.write(ESCAPE_SEQUENCE, sz, ESCAPE_LEN);
		return ESCAPE_LEN;
	}

	private static final int writeUTF8(final char[] out, final int off,
			final char c) {
		int index = off;
		// One, two or three bytes by range. For example, 0xE9 becomes 0xC3 and 0xA9 (six chars),
		// and 0x20AC becomes 0xE2, 0x82 and 0xAC.
		if (c <= MAX_1_BYTE) {
			index = writeByte(out, index, c);
		} else if (c <= MAX_2_BYTE) {
			index = writeByte(out, index, 0b11000000 | (c >> 6));
			index = writeByte(out, index, 0b10000000 | (c & 0b00111111));
		} else if (c < MIN_HIGH_SURROGATE || c > MAX_HIGH_SURROGATE) {
			index = writeByte(out, index, 0b11100000 | (c >> 12));
			index = writeByte(out, index, 0b10000000 | ((c >> 6) & 0b00111111));
			index = writeByte(out, index, 0b10000000 | (c & 0b00111111));
		} else {
			// A char from D800 to DBFF is not paired with the next char; it raises
			// UnsupportedOperationException, and chars already written to out stay there.
			throw new UnsupportedOperationException();
		}
		return index;
	}

	/**
	 * Returns the number of chars appended, three per UTF-8 byte.
	 */
	private static final int writeUTF8(final StringBuilder out, final char c) {
		int index = 0;
		if (c <= MAX_1_BYTE) {
			index += writeByte(out, c);
		} else if (c <= MAX_2_BYTE) {
			index += writeByte(out, 0b11000000 | (c >> 6));
			index += writeByte(out, 0b10000000 | (c & 0b00111111));
		} else if (c < MIN_HIGH_SURROGATE || c > MAX_HIGH_SURROGATE) {
			index += writeByte(out, 0b11100000 | (c >> 12));
			index += writeByte(out, 0b10000000 | ((c >> 6) & 0b00111111));
			index += writeByte(out, 0b10000000 | (c & 0b00111111));
		} else {
			throw new UnsupportedOperationException();
		}
		return index;
	}

	private final static int writeUTF8(final Writer out, final char c)
			throws IOException {
		int index = 0;
		if (c <= MAX_1_BYTE) {
			index += writeByte(out, c);
		} else if (c <= MAX_2_BYTE) {
			index += writeByte(out, 0b11000000 | (c >> 6));
			index += writeByte(out, 0b10000000 | (c & 0b00111111));
		} else if (c < MIN_HIGH_SURROGATE || c > MAX_HIGH_SURROGATE) {
			index += writeByte(out, 0b11100000 | (c >> 12));
			index += writeByte(out, 0b10000000 | ((c >> 6) & 0b00111111));
			index += writeByte(out, 0b10000000 | (c & 0b00111111));
		} else {
			throw new UnsupportedOperationException();
		}
		return index;
	}

	static {
		// Both tables must be filled before any encode call can run; this block sets the fields
		// declared above.
		BIT_MASK = createBitMask();
		ESCAPE_SEQUENCE = createEscapeSequence();
	}

}
