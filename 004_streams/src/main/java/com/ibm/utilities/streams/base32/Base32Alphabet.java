/*
 * Converts between bytes and text in base-32, five bytes to eight characters of five bits each,
 * with '=' style padding for short groups. Each instance is built from 32 symbols plus one padding
 * character. The constructor fills a reverse lookup array and eight per-position tables, so that
 * encode needs only array lookups. The int, long, float and double methods build on encode and
 * decode, writing values big-endian and dropping the unused trailing padding. The inner adapter
 * exposes these methods through the Alphabet interface.
 */
package com.ibm.utilities.streams.base32;

import com.ibm.utilities.streams.alphabet.Alphabet;

import java.util.Arrays;

public class Base32Alphabet
{
	public static final int ALPHABET_SIZE = 32;

	/**
	 * Each string holds 33 characters: the first 32 are the symbols for indices 0 to 31 and the
	 * last is the padding character.
	 */
	public static final Base32Alphabet IDENTIFIER = new Base32Alphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefg");
	public static final Base32Alphabet BASE32 = new Base32Alphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567=");
	public static final Base32Alphabet HEX_EX = new Base32Alphabet("0123456789ABCDEFGHIJKLMNOPQRSTUVW");
	public static final Base32Alphabet URL = new Base32Alphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZ2345670");

	/**
	 * Adapter that forwards every Alphabet call to the enclosing instance, so one Base32Alphabet
	 * can be passed where an Alphabet is expected.
	 */
	private final class LongAlphabetImpl
	implements Alphabet
	{
		/**
		 * Reports the long buffer size for doubles; it equals BUFFER_SIZE_DOUBLE because both are
		 * two tuples.
		 */
		@Override
		public int getDoubleBufferSize()
		{
			return BUFFER_SIZE_LONG;
		}

		@Override
		public int getFloatBufferSize()
		{
			return BUFFER_SIZE_FLOAT;
		}

		@Override
		public int getIntBufferSize()
		{
			return BUFFER_SIZE_INT;
		}

		@Override
		public int getLongBufferSize()
		{
			return BUFFER_SIZE_LONG;
		}

		@Override
		public double parseDouble(String doubleChars)
		{
			return Base32Alphabet.this.parseDouble(doubleChars);
		}

		@Override
		public float parseFloat(String floatChars)
		{
			return Base32Alphabet.this.parseFloat(floatChars);
		}

		@Override
		public int parseInt(String intChars)
		{
			return Base32Alphabet.this.parseInt(intChars);
		}

		@Override
		public long parseLong(String longChars)
		{
			return Base32Alphabet.this.parseLong(longChars);
		}

		@Override
		public int valueOf(char[] chars, int offset, double value)
		{
			return Base32Alphabet.this.valueOf(chars, offset, value);
		}

		@Override
		public int valueOf(char[] chars, int offset, float value)
		{
			return Base32Alphabet.this.valueOf(chars, offset, value);
		}

		@Override
		public int valueOf(char[] chars, int offset, int value)
		{
			return Base32Alphabet.this.valueOf(chars, offset, value);
		}

		@Override
		public int valueOf(char[] chars, int offset, long value)
		{
			return Base32Alphabet.this.valueOf(chars, offset, value);
		}

		@Override
		public String valueOf(double value)
		{
			return Base32Alphabet.this.valueOf(value);
		}

		@Override
		public String valueOf(float value)
		{
			return Base32Alphabet.this.valueOf(value);
		}

		@Override
		public String valueOf(int value)
		{
			return Base32Alphabet.this.valueOf(value);
		}

		@Override
		public String valueOf(long value)
		{
			return Base32Alphabet.this.valueOf(value);
		}
	}

	/**
	 * Five bits per character gives 32 symbols; five bytes (40 bits) fill exactly eight
	 * characters, the smallest tuple with no leftover bits.
	 */
	public static final int BITS_PER_CHAR = 5; // = 32
	public static final int BYTE_TUPLE = 5; // = 40 bits = 8 * 5 bits
	public static final int CHAR_TUPLE = 8; // = 40 bits = 8 * 5 bits
	/**
	 * An int (32 bits) needs 7 characters of 5 bits but gets a full 8-character tuple; a long (64
	 * bits) needs 13 characters and gets two tuples, 16.
	 */
	public static final int BUFFER_SIZE_INT = 1 * CHAR_TUPLE;
	public static final int BUFFER_SIZE_LONG = 2 * CHAR_TUPLE;
	public static final int BUFFER_SIZE_FLOAT = 1 * CHAR_TUPLE;
	public static final int BUFFER_SIZE_DOUBLE = 2 * CHAR_TUPLE;

	private static final byte NULL_BYTE = 0;

	/** Lookup tables: for each position in a tuple, the character of every byte value */
	public final char[][] characters = new char[CHAR_TUPLE][256];

	/**
	 * Symbol for each 5-bit index 0 to 31, in alphabet order.
	 */
	public final char[] index2char = new char[ALPHABET_SIZE];

	/**
	 * Reverse map, indexed directly by character code, so only characters below 256 can be looked
	 * up; -1 marks a character outside the alphabet.
	 */
	public final byte[] char2index = new byte[256];

	public final char padding;

	private final LongAlphabetImpl longAlphabet = new LongAlphabetImpl();

	public Base32Alphabet(final String customAlphabet)
	{
		Arrays.fill(char2index, (byte) 0xFF);// -1 as invalid marker!

		final int len = customAlphabet.length();
		// Requires exactly 33 characters: 32 symbols and one padding character.
		if (len != index2char.length + 1) throw new IllegalStateException("Alphabet must contain of " + ALPHABET_SIZE + " characters + 1 padding character");

		final int index_len = len - 1;
		for (int i = 0; i < index_len; ++i)
		{
			final char character = customAlphabet.charAt(i);

			index2char[i] = character;
			// If a character appears twice, its later index overwrites the earlier one here, while
			// index2char keeps both entries.
			char2index[character] = (byte) i;
		}

		padding = customAlphabet.charAt(index_len);
		// Padding decodes as index 0, so a padded position adds only zero bits to the decoded
		// bytes.
		char2index[padding] = NULL_BYTE;// map to 0 index to avoid errors

		// setup helper arrays to be able to convert 5 bytes to 8 characters with array lookups (without complex math)
		for (int i = 0; i < 256; i++)
		{
			// characters[k] is indexed by a byte that keeps only the bits encode masks for
			// position k, and it returns the symbol for those bits. For example, characters[1]
			// joins the low 3 bits, shifted up by 2, with the top 2 bits, shifted down by 6.
			// Because encode's two masks never overlap, OR-ing bits from two bytes still gives a
			// single valid index.
			characters[0][i] = index2char[(i & 0b11111000) >> 3];
			characters[1][i] = index2char[((i & 0b00000111) << 2) | ((i & 0b11000000) >> 6)];
			characters[2][i] = index2char[(i & 0b00111110) >> 1];
			characters[3][i] = index2char[((i & 0b00000001) << 4) | ((i & 0b11110000) >> 4)];
			characters[4][i] = index2char[((i & 0b00001111) << 1) | ((i & 0b10000000) >> 7)];
			characters[5][i] = index2char[(i & 0b01111100) >> 2];
			characters[6][i] = index2char[((i & 0b00000011) << 3) | ((i & 0b11100000) >> 5)];
			characters[7][i] = index2char[i & 0b00011111];
		}
	}

	/**
	 * @return the number of decoded bytes, 1 to 5
	 */
	public final int decode(final byte[] bytes, final int offset, final char c0, final char c1, final char c2, final char c3, final char c4, final char c5, final char c6, final char c7)
	{
		// Characters at or above 256 throw ArrayIndexOutOfBoundsException here; characters below
		// 256 that are not in the alphabet give -1, and the masks below keep its low bits.
		final byte b0 = char2index[c0];
		final byte b1 = char2index[c1];
		final byte b2 = char2index[c2];
		final byte b3 = char2index[c3];
		final byte b4 = char2index[c4];
		final byte b5 = char2index[c5];
		final byte b6 = char2index[c6];
		final byte b7 = char2index[c7];

		// The first byte is always written: 5 bits of c0 followed by the top 3 of c1's 5 bits.
		bytes[offset] = (byte) (((b0 & 0b00011111) << 3) | ((b1 & 0b00011100) >> 2));

		// Padding checks on c3, c4, c5 and c7 decide how many more bytes are written, so the
		// return value runs from 1 when c3 is padding to 5 when none is.
		if (c3 != padding)
			{
			bytes[offset+1] = (byte) ((( b1 & 0b00000011) << 6) | ((b2 & 0b00011111) << 1) | ((b3 & 0b00010000) >> 4));

			if (c4 != padding)
			{
				bytes[offset+2] = (byte) (((b3 & 0b00001111) << 4) | ((b4 & 0b00011110) >> 1));

				if (c5 != padding)
				{
					bytes[offset+3] = (byte) (((b4 & 0b00000001) << 7) | ((b5 & 0b00011111) << 2) | ((b6 & 0b00011000) >> 3));


					if (c7 != padding)
					{
						bytes[offset+4] = (byte) (((b6 & 0b00000111) << 5) | ( b7 & 0b00011111));
						return 5;
					}

					return 4;
				}

				return 3;
			}

			return 2;
		}

		return 1;
	}

	/**
	 * Encodes one byte into a tuple of 8 characters, 6 of them padding.
	 */
	public final void encode(final char[] chars, final int offset, final byte v0)
	{
		// Delegates down the overload chain to the five-byte encode with zero fill. Each level
		// then pads its own tail, positions 7, then 5 and 6, then 4, then 2 and 3, leaving 2
		// symbols and 6 padding characters.
		encode(chars, offset, v0, NULL_BYTE);

		chars[offset + CHAR_TUPLE-6] = padding;
		chars[offset + CHAR_TUPLE-5] = padding;
	}

	/**
	 * Encodes two bytes into a tuple of 8 characters, 4 of them padding.
	 */
	public final void encode(final char[] chars, final int offset, final byte v0, final byte v1)
	{
		encode(chars, offset, v0, v1, NULL_BYTE);

		chars[offset + CHAR_TUPLE-4] = padding;
	}

	/**
	 * Encodes three bytes into a tuple of 8 characters, 3 of them padding.
	 */
	public final void encode(final char[] chars, final int offset, final byte v0, final byte v1, final byte v2)
	{
		encode(chars, offset, v0, v1, v2, NULL_BYTE);

		chars[offset + CHAR_TUPLE-3] = padding;
		chars[offset + CHAR_TUPLE-2] = padding;
	}

	/**
	 * Encodes four bytes into a tuple of 8 characters, 1 of them padding.
	 */
	public final void encode(final char[] chars, final int offset, final byte v0, final byte v1, final byte v2, final byte v3)
	{
		encode(chars, offset, v0, v1, v2, v3, NULL_BYTE);

		chars[offset + CHAR_TUPLE-1] = padding;
	}

	/**
	 * Encodes five bytes into a full tuple of 8 characters.
	 */
	public final void encode(final char[] chars, final int offset, final byte v0, final byte v1, final byte v2, final byte v3, final byte v4)
	{
		// Each position masks the bits it needs from one or two bytes and looks them up in its
		// table. Example with BASE32: one byte 0x66 gives characters[0][0x60] = index 12 'M' and
		// characters[1][6] = index 24 'Y', then six padding characters: "MY======".
		chars[offset	] = characters[0][v0 & 0b11111000];
		chars[offset + 1] = characters[1][(v0 & 0b00000111) | (v1 & 0b11000000)];
		chars[offset + 2] = characters[2][v1 & 0b00111110];
		chars[offset + 3] = characters[3][(v1 & 0b00000001) | (v2 & 0b11110000)];
		chars[offset + 4] = characters[4][(v2 & 0b00001111) | (v3 & 0b10000000)];
		chars[offset + 5] = characters[5][v3 & 0b01111100];
		chars[offset + 6] = characters[6][(v3 & 0b00000011) | (v4 & 0b11100000)];
		chars[offset + 7] = characters[7][v4 & 0b00011111];
	}

	public final boolean isByteValid(final byte byth)
	{
		// Masks with 0xFF so negative bytes index 128 to 255 rather than going out of bounds.
		return char2index[byth & 0xFF] != -1;
	}

	public final boolean isCharValid(final char ch)
	{
		// The range check runs first, so characters of 256 or more return false instead of
		// indexing past the array.
		return ch >= 0 && ch < 256 && char2index[ch] != -1;
	}

	public final double parseDouble(final String str)
	{
		return Double.longBitsToDouble(parseLong(str));
	}

	public final float parseFloat(final String str)
	{
		return Float.intBitsToFloat(parseInt(str));
	}

	public final int parseInt(final String str)
	{
		final byte[] bytes = new byte[BYTE_TUPLE];

		// Reads only the first 7 characters, so str must have at least 7 or charAt throws. The
		// eighth is forced to padding, which makes decode stop after 4 bytes.
		decode(bytes, 0, str.charAt(0), str.charAt(1), str.charAt(2), str.charAt(3), str.charAt(4), str.charAt(5), str.charAt(6), padding);

		// Reassembles the 4 bytes big-endian; masking with 0xFF stops sign extension of negative
		// bytes.
		return ((bytes[0] & 0xFF) << 8*3) | ((bytes[1] & 0xFF) << 8*2) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
	}

	public final long parseLong(final String str)
	{
		final byte[] bytes = new byte[2 * BYTE_TUPLE];

		decode(bytes, 0, str.charAt(0), str.charAt(1), str.charAt(2), str.charAt(3), str.charAt(4), str.charAt(5), str.charAt(6), str.charAt(7));
		// The second group has 5 characters; padding in the sixth position makes decode write 3
		// bytes, at indices 5 to 7, so 8 bytes in total come from 13 characters.
		decode(bytes, BYTE_TUPLE, str.charAt(8), str.charAt(9), str.charAt(10), str.charAt(11), str.charAt(12), padding, padding, padding);

		// Joins the high int from bytes 0 to 3 and the low int from bytes 4 to 7; 0xFFL keeps each
		// byte unsigned within the long.
		return (((bytes[0] & 0xFFL) << 8*3) | ((bytes[1] & 0xFFL) << 8*2) | ((bytes[2] & 0xFFL) << 8*1) | (bytes[3] & 0xFFL)) << 8*4 |
			   (((bytes[4] & 0xFFL) << 8*3) | ((bytes[5] & 0xFFL) << 8*2) | ((bytes[6] & 0xFFL) << 8*1) |  (bytes[7] & 0xFFL));
	}

	public final Alphabet getLong()
	{
		return longAlphabet;
	}

	public final int valueOf(final char[] string, final int offset, final double value)
	{
		// Raw bits keep the exact NaN payload, so parseDouble restores the same bit pattern.
		return valueOf(string, offset, Double.doubleToRawLongBits(value));
	}

	public final int valueOf(final char[] string, final int offset, final float value)
	{
		return valueOf(string, offset, Float.floatToRawIntBits(value));
	}

	public final int valueOf(final char[] string, final int offset, final int value)
	{
		assert string != null;
		assert offset >= 0;
		assert offset + BUFFER_SIZE_INT <= string.length;

		// Four bytes fill 7 symbols plus 1 padding character, and the padding is left out of the
		// returned length.
		encode(string, offset, (byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF), (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF));

		// the trailing padding character is not used
		return BUFFER_SIZE_INT-1;
	}

	public final int valueOf(final char[] string, final int offset, final long value)
	{
		assert string != null;
		assert offset >= 0;
		assert offset + BUFFER_SIZE_LONG <= string.length;

		// The top 5 bytes fill the first full tuple and the low 3 bytes the second, which ends in
		// 3 padding characters, so 13 of the 16 written characters count.
		encode(string, offset, (byte) ((value >> 56) & 0xFF), (byte) ((value >> 48) & 0xFF), (byte) ((value >> 40) & 0xFF), (byte) ((value >> 32) & 0xFF), (byte) ((value >> 24) & 0xFF));
		encode(string, offset + CHAR_TUPLE, (byte) ((value >> 16) & 0xFF), (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF));

		// the trailing padding characters are not used
		return BUFFER_SIZE_LONG-3;
	}

	public final String valueOf(final double value)
	{
		return valueOf(Double.doubleToRawLongBits(value));
	}

	public final String valueOf(final float value)
	{
		return valueOf(Float.floatToRawIntBits(value));
	}

	public final String valueOf(final int value)
	{
		// Sized for the full tuple because encode writes the padding position even though the
		// string excludes it.
		final char[] buffer = new char[BUFFER_SIZE_INT];
		final int length = valueOf(buffer, 0, value);
		return String.valueOf(buffer, 0, length);
	}

	public final String valueOf(final long value)
	{
		final char[] buffer = new char[BUFFER_SIZE_LONG];
		final int length = valueOf(buffer, 0, value);
		return String.valueOf(buffer, 0, length);
	}
}
