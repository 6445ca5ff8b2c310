/*
 * Converts between bytes and text in base-64, three bytes to four 6-bit characters, with one or
 * two padding characters for short groups. Each instance is built from 64 symbols plus a padding
 * character, given as one 65-character string. The constructor fills a reverse lookup array and
 * four per-position tables, so encode works with array lookups only. The int, long, float and
 * double methods split values big-endian into groups of three bytes, and their lengths leave out
 * the trailing padding. The inner adapter exposes these methods through the Alphabet interface.
 */
package com.ibm.utilities.streams.base64;

import com.ibm.utilities.streams.alphabet.Alphabet;

import java.util.Arrays;

public class Base64Alphabet implements Constants {

    /**
     * Adapter that forwards each Alphabet method to the enclosing Base64Alphabet, so the same
     * tables serve callers that expect an Alphabet.
     */
    private final class LongAlphabetImpl implements Alphabet {
        @Override
        public int getDoubleBufferSize() {
            return BUFFER_SIZE_LONG;
        }

        @Override
        public int getFloatBufferSize() {
            return BUFFER_SIZE_FLOAT;
        }

        @Override
        public int getIntBufferSize() {
            return BUFFER_SIZE_INT;
        }

        @Override
        public int getLongBufferSize() {
            return BUFFER_SIZE_LONG;
        }

        @Override
        public double parseDouble(String doubleChars) {
            return Base64Alphabet.this.parseDouble(doubleChars);
        }

        @Override
        public float parseFloat(String floatChars) {
            return Base64Alphabet.this.parseFloat(floatChars);
        }

        @Override
        public int parseInt(String intChars) {
            return Base64Alphabet.this.parseInt(intChars);
        }

        @Override
        public long parseLong(String longChars) {
            return Base64Alphabet.this.parseLong(longChars);
        }

        @Override
        public int valueOf(char[] chars, int offset, double value) {
            return Base64Alphabet.this.valueOf(chars, offset, value);
        }

        @Override
        public int valueOf(char[] chars, int offset, float value) {
            return Base64Alphabet.this.valueOf(chars, offset, value);
        }

        @Override
        public int valueOf(char[] chars, int offset, int value) {
            return Base64Alphabet.this.valueOf(chars, offset, value);
        }

        @Override
        public int valueOf(char[] chars, int offset, long value) {
            return Base64Alphabet.this.valueOf(chars, offset, value);
        }

        @Override
        public String valueOf(double value) {
            return Base64Alphabet.this.valueOf(value);
        }

        @Override
        public String valueOf(float value) {
            return Base64Alphabet.this.valueOf(value);
        }

        @Override
        public String valueOf(int value) {
            return Base64Alphabet.this.valueOf(value);
        }

        @Override
        public String valueOf(long value) {
            return Base64Alphabet.this.valueOf(value);
        }
    }

    /**
     * An int (4 bytes) needs two 4-character tuples and a long (8 bytes) needs three, since each
     * tuple carries 3 bytes.
     */
    public static final int BUFFER_SIZE_INT = 2 * CHAR_TUPLE;
    public static final int BUFFER_SIZE_LONG = 3 * CHAR_TUPLE;
    public static final int BUFFER_SIZE_FLOAT = 2 * CHAR_TUPLE;
    public static final int BUFFER_SIZE_DOUBLE = 3 * CHAR_TUPLE;
    /**
     * Each string has 65 characters: the last is the padding character, and the rest map to
     * indices 0 to 63 in order.
     */
    public static final Base64Alphabet BASE64 = new Base64Alphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
    public static final Base64Alphabet URL = new Base64Alphabet("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_!");
    private static final byte NULL_BYTE = 0;
    /**
     * Lookup tables: for each position in a tuple, the character of every byte value
     */
    public final char[][] characters = new char[Constants.CHAR_TUPLE][NUM_BYTES];

    /**
     * Symbol for each 6-bit index 0 to 63.
     */
    public final char[] index2char = new char[ALPHABET_SIZE];
    /**
     * Reverse map indexed by character code; -1 marks an unknown character, and codes of 256 or
     * more fall outside the array.
     */
    public final byte[] char2index = new byte[NUM_BYTES];
    // the last character of the alphabet
    public final char padding;
    private final LongAlphabetImpl longAlphabet = new LongAlphabetImpl();

    public Base64Alphabet(final String alphabet) {
        Arrays.fill(char2index, (byte) 0xFF);// -1 as invalid marker!

        final int len = alphabet.length();
        // Rejects any alphabet that is not exactly 64 symbols plus one padding character.
        if (len != index2char.length + 1)
            throw new IllegalStateException("Alphabet must contain of " + ALPHABET_SIZE + " characters + 1 padding character");

        final int index_len = len - 1;
        for (int i = 0; i < index_len; ++i) {
            final char character = alphabet.charAt(i);

            index2char[i] = character;
            // A duplicate character keeps only its last index in this map.
            char2index[character] = (byte) i;
        }
        padding = alphabet.charAt(index_len);
        // Padding decodes to index 0, so padded positions add only zero bits.
        char2index[padding] = NULL_BYTE;// map to 0 index to avoid errors

        // setup helper arrays to be able to convert 3 bytes to 4 characters with array lookups (without complex math)
        for (int i = 0; i < NUM_BYTES; i++) {
            // characters[k] turns a byte holding only position k's masked bits into its symbol.
            // For example, characters[1] joins the low 2 bits shifted left by 4 with the high 4
            // bits shifted right by 4, matching what encode ORs together from two bytes.
            characters[0][i] = index2char[(i & 0b11111100) >> 2];
            characters[1][i] = index2char[((i & 0b00000011) << 4) | ((i & 0b11110000) >>> 4)];
            characters[2][i] = index2char[((i & 0b00001111) << 2) | ((i & 0b11000000) >>> 6)];
            characters[3][i] = index2char[i & 0b00111111];
        }
    }

    // 返回1,2,3
    public final int decode(final byte[] bytes, final int offset, final char v0, final char v1, final char v2, final char v3) {
        // Looks each character up directly; characters of 256 or more throw
        // ArrayIndexOutOfBoundsException.
        final byte b0 = char2index[v0];
        final byte b1 = char2index[v1];
        final byte b2 = char2index[v2];
        final byte b3 = char2index[v3];

        // The first byte is always written: all 6 bits of v0 and the top 2 of v1's 6 bits.
        bytes[offset] = (byte) (((b0 & 0b00111111) << 2) | ((b1 & 0b00110000) >>> 4));
        // Padding in v2 stops after 1 byte and padding in v3 after 2; otherwise 3 bytes are
        // written starting at offset.
        if (v2 != padding) {
            bytes[offset + 1] = (byte) (((b1 & 0b00001111) << 4) | ((b2 & 0b00111100) >>> 2));

            if (v3 != padding) {
                bytes[offset + 2] = (byte) (((b2 & 0b00000011) << 6) | (b3 & 0b00111111));
                return 3;
            }

            return 2;
        }

        return 1;
    }

    /**
     * Encodes one byte into a tuple of 4 characters, 2 of them padding.
     */
    public final void encode(final char[] chars, final int offset, final byte v0) {
        // Runs the three-byte encode with zero fill; the two-byte level pads position 3 and this
        // level pads position 2, leaving 2 symbols and 2 padding characters.
        encode(chars, offset, v0, NULL_BYTE);

        chars[offset + CHAR_TUPLE-2] = padding;
    }

    /**
     * Encodes two bytes into a tuple of 4 characters, 1 of them padding.
     */
    public final void encode(final char[] chars, final int offset, final byte v0, final byte v1) {
        encode(chars, offset, v0, v1, NULL_BYTE);

        chars[offset + CHAR_TUPLE-1] = padding;
    }

    /**
     * Encodes three bytes into a full tuple of 4 characters.
     */
    public final void encode(final char[] chars, final int offset, final byte v0, final byte v1, final byte v2) {
        // Example with BASE64: bytes 0x4D 0x61 0x6E give indices 19, 22, 5 and 46, which is
        // "TWFu". Masking the promoted byte keeps the index within 0 to 255 even for negative
        // bytes.
        chars[offset] = characters[0][v0 & 0b11111100];
        chars[offset + 1] = characters[1][(v0 & 0b00000011) | (v1 & 0b11110000)];
        chars[offset + 2] = characters[2][(v1 & 0b00001111) | (v2 & 0b11000000)];
        chars[offset + 3] = characters[3][v2 & 0b00111111];
    }

    public final Alphabet getLong() {
        return longAlphabet;
    }

    public final boolean isByteValid(final byte byth) {
        // The 0xFF mask turns negative bytes into indices 128 to 255.
        return char2index[byth & 0xFF] != -1;
    }

    public final boolean isCharValid(final char ch) {
        // Checks the range first so characters of 256 or more return false without indexing the
        // array.
        return ch >= 0 && ch < NUM_BYTES && char2index[ch] != -1;
    }

    public final double parseDouble(final String str) {
        return Double.longBitsToDouble(parseLong(str));
    }

    public final float parseFloat(final String str) {
        return Float.intBitsToFloat(parseInt(str));
    }

    public final int parseInt(final String str) {
        // example int:'AAAAAA'. Only the first 6 characters are relevant.
        final byte[] bytes = new byte[4];

        // The first 4 characters give bytes 0 to 2; characters 4 and 5 with forced padding give
        // one byte at index 3. str needs at least 6 characters or charAt throws.
        decode(bytes, 0, str.charAt(0), str.charAt(1), str.charAt(2), str.charAt(3));
        decode(bytes, 3, str.charAt(4), str.charAt(5), padding, padding);

        // Assembles the 4 bytes big-endian, with 0xFF masks so negative bytes do not sign-extend.
        return ((bytes[0] & 0xFF) << 8 * 3) | ((bytes[1] & 0xFF) << 8 * 2) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    public final long parseLong(final String str) {
        // example long:'AAAAAAAAAAA'. Only the first 11 characters are relevant.
        final byte[] bytes = new byte[8];

        decode(bytes, 0, str.charAt(0), str.charAt(1), str.charAt(2), str.charAt(3));
        decode(bytes, 3, str.charAt(4), str.charAt(5), str.charAt(6), str.charAt(7));
        // The last group has 3 characters plus forced padding, so decode writes 2 bytes at indices
        // 6 and 7, for 8 bytes from 11 characters.
        decode(bytes, 2 * 3, str.charAt(8), str.charAt(9), str.charAt(10), padding);

        // Builds the high int from bytes 0 to 3 and the low int from bytes 4 to 7, then joins them
        // in a long; 0xFFL keeps each byte unsigned.
        return (((bytes[0] & 0xFFL) << 8 * 3) | ((bytes[1] & 0xFFL) << 8 * 2) | ((bytes[2] & 0xFFL) << 8 * 1) |
                (bytes[3] & 0xFFL)) << 8 * 4 |
                (((bytes[4] & 0xFFL) << 8 * 3) | ((bytes[5] & 0xFFL) << 8 * 2) | ((bytes[6] & 0xFFL) << 8 * 1) |
                        (bytes[7] & 0xFFL));
    }

    public final int valueOf(final char[] string, final int offset, final double value) {
        // Raw bits preserve NaN payloads, so parseDouble gives back the same bits.
        return valueOf(string, offset, Double.doubleToRawLongBits(value));
    }

    public final int valueOf(final char[] string, final int offset, final float value) {
        return valueOf(string, offset, Float.floatToRawIntBits(value));
    }

    public final int valueOf(final char[] string, final int offset, final int value) {
        assert string != null;
        assert offset >= 0;
        assert offset + BUFFER_SIZE_INT <= string.length;

        // The top 3 bytes fill one full tuple; the last byte fills the next with 2 padding
        // characters, which are left out, giving 6.
        encode(string, offset, (byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF), (byte) ((value >> 8) & 0xFF));
        encode(string, offset + CHAR_TUPLE, (byte) (value & 0xFF));

        // the trailing padding characters are not used
        return BUFFER_SIZE_INT - 2;
    }

    public final int valueOf(final char[] string, final int offset, final long value) {
        assert string != null;
        assert offset >= 0;
        assert offset + BUFFER_SIZE_LONG <= string.length;

        // Bytes 7 to 5 and 4 to 2 fill two full tuples, and the last 2 bytes leave one padding
        // character, so 11 of the 12 written characters count.
        encode(string, offset, (byte) ((value >> 56) & 0xFF), (byte) ((value >> 48) & 0xFF), (byte) ((value >> 40) & 0xFF));
        encode(string, offset + CHAR_TUPLE, (byte) ((value >> 32) & 0xFF), (byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF));
        encode(string, offset + 2 * CHAR_TUPLE, (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF));

        // the trailing padding character is not used
        return BUFFER_SIZE_LONG - 1;
    }

    public final String valueOf(final double value) {
        return valueOf(Double.doubleToRawLongBits(value));
    }

    public final String valueOf(final float value) {
        return valueOf(Float.floatToRawIntBits(value));
    }

    public final String valueOf(final int value) {
        // The buffer must hold the full tuples because encode writes the padding positions even
        // though the string leaves them out.
        final char[] buffer = new char[BUFFER_SIZE_INT];
        final int length = valueOf(buffer, 0, value);
        return String.valueOf(buffer, 0, length);
    }

    public final String valueOf(final long value) {
        final char[] buffer = new char[BUFFER_SIZE_LONG];
        final int length = valueOf(buffer, 0, value);
        return String.valueOf(buffer, 0, length);
    }
}
