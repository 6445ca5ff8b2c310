/*
 * Encodes 32- and 64-bit integers as strings, and floats and doubles by their raw bits, in a mixed
 * radix written least significant digit first. The first character comes from one character set
 * and each later one from a second set. The constructor derives the bases, unsigned-division
 * constants, buffer sizes and reverse lookup tables, and only then builds the two Alphabet views,
 * whose caches need all of them. The long view pads every value to a fixed width, while the short
 * view stops once the remaining quotient is zero. Both parse by reading from the last character
 * back to the first.
 */
package com.ibm.utilities.streams.alphabet;

import java.util.Arrays;

public class AbstractIdentifierAlphabet {

	private final char[] FIRST_CHARACTERS ;
	/**
	 * Maps a char to its index in FIRST_CHARACTERS. Chars in range but outside the set hold
	 * Integer.MIN_VALUE, and a char above the table's end makes parsing throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] FIRST_VALUES;
	private final char[] NEXT_CHARACTERS;
	private final int[] NEXT_VALUES;

	private final int FIRST_BASE_32;
	private final long FIRST_BASE_64;
	private final int NEXT_BASE_32;
	private final long NEXT_BASE_64;

	/**
	 * These split 2^31 and 2^63 by the first base: DIV is the quotient, MOD the remainder, and
	 * MOD_INV is the base minus MOD, so valueOf can divide a negative value as unsigned.
	 */
	private final int HI_BIT_32_DIV_BASE;
	private final int HI_BIT_32_MOD_BASE;
	private final int HI_BIT_32_MOD_BASE_INV;
	private final long HI_BIT_64_DIV_BASE;
	private final int HI_BIT_64_MOD_BASE;
	private final int HI_BIT_64_MOD_BASE_INV;

	/**
	 * Most chars one encoded int or long can take, counting the first character.
	 */
	private final int BUFFER_SIZE_INT;
	private final int BUFFER_SIZE_LONG;
	
	/**
	 * Parsing and the float/double paths are shared, and floats and doubles travel as the int or
	 * long holding their raw bits.
	 */
	private abstract class AbstractAlphabetImpl implements Alphabet {

		@Override
		public final int getDoubleBufferSize() {
			return getLongBufferSize();
		}
		
		@Override
		public final int getFloatBufferSize() {
			return getIntBufferSize();
		}

		@Override
		public final int getIntBufferSize() {
			return BUFFER_SIZE_INT;
		}

		@Override
		public final int getLongBufferSize() {
			return BUFFER_SIZE_LONG;
		}
		
		@Override
		public final double parseDouble(String s) {
			return Double.longBitsToDouble(parseLong(s));
		}
		
		@Override
		public final float parseFloat(String s) {
			return Float.intBitsToFloat(parseInt(s));
		}
		
		/**
		 * Folds the chars from the last down to index 1 with the next base, then adds the first
		 * char with the first base. With first base 10 and next base 16, the chars for 4, 11, 7
		 * give 7, then 7*16+11=123, then 123*10+4=1234. Trailing zero digits add nothing, so both
		 * views' output parses. Arithmetic wraps, so negative values return with the same bits. An
		 * empty string throws at charAt(0).
		 */
		@Override
		public final int parseInt(String s) {
			int result = 0;
			for(int j=s.length()-1;j>0;j--) {
				char c = s.charAt(j);
				result = result * NEXT_BASE_32 + NEXT_VALUES[c];
			}
			return result * FIRST_BASE_32 + FIRST_VALUES[s.charAt(0)];
		}
		
		@Override
		public final long parseLong(String s) {
			long result = 0;
			for(int j=s.length()-1;j>0;j--) {
				char c = s.charAt(j);
				result = result * NEXT_BASE_64 + NEXT_VALUES[c];
			}
			return result * FIRST_BASE_64 + FIRST_VALUES[s.charAt(0)];
		}

		@Override
		public final int valueOf(final char[] buffer, int offset, final double value) {
			return valueOf(buffer, offset, Double.doubleToRawLongBits(value));
		}
		
		@Override
		public final int valueOf(final char[] buffer, int offset, final float value) {
			return valueOf(buffer, offset, Float.floatToRawIntBits(value));
		}

		@Override
		public final String valueOf(final double value) {
			return valueOf(Double.doubleToRawLongBits(value));
		}
		
		@Override
		public final String valueOf(final float value) {
			return valueOf(Float.floatToRawIntBits(value));
		}

		@Override
		public String valueOf(final int value) {
			final char[] chars = new char[getIntBufferSize()]; 
			return String.valueOf(chars, 0, valueOf(chars, 0, value));
		}

		@Override
		public String valueOf(final long value) {
			final char[] chars = new char[getLongBufferSize()]; 
			return String.valueOf(chars, 0, valueOf(chars, 0, value));
		}

	}
	
	/**
	 * Fixed-width view: every int writes exactly BUFFER_SIZE_INT chars and every long
	 * BUFFER_SIZE_LONG, with higher digits padded by NEXT_CHARACTERS[0].
	 */
	private final class LongAlphabetImpl extends AbstractAlphabetImpl {

		private final String[] QUICK_ACCESS_32;
		private final String[] QUICK_ACCESS_64;

		/**
		 * Caches interned strings for 0 to FIRST_BASE-1, and both caches are sized by the first
		 * base. It calls the buffer-writing valueOf, since the String overloads read the caches
		 * being filled.
		 */
		private LongAlphabetImpl() {
			final char[] chars = new char[getIntBufferSize()];
			QUICK_ACCESS_32= new String[FIRST_BASE_32];
			for(int i=QUICK_ACCESS_32.length -1;i>=0;i--) {
				QUICK_ACCESS_32[i] = String.valueOf(chars, 0,valueOf(chars, 0, i)).intern();
			}
			final char[] chars_long = new char[getLongBufferSize()];
			QUICK_ACCESS_64= new String[FIRST_BASE_32];
			for(int i=QUICK_ACCESS_64.length -1;i>=0;i--) {
				QUICK_ACCESS_64[i] = String.valueOf(chars_long, 0, valueOf(chars_long, 0, (long) i)).intern();
			}
		}

		@Override
		public final int valueOf(final char[] buffer, int offset, int value) {
			final int low;
			int high;
			// A negative value is encoded as unsigned: the sign bit is cleared, the rest is
			// divided by the base, and 2^31 / base is added back, carrying one when the remainders
			// reach the base. With base 10, -1 gives 2147483647, which is quotient 214748364 and
			// remainder 7. Since 7 >= MOD_INV 2, high = 429496729 and low = 5, as 4294967295 / 10
			// gives.
			if (value < 0) {
				// divide the value as unsigned by the first base
				int hi_dec_rev = value & MASK_32;
				int remainder = hi_dec_rev % FIRST_BASE_32;
				int divisor = hi_dec_rev / FIRST_BASE_32;
				if (remainder >= HI_BIT_32_MOD_BASE_INV) {
					high = divisor + HI_BIT_32_DIV_BASE + 1;
					low = remainder - HI_BIT_32_MOD_BASE_INV;
				} else {
					high = divisor + HI_BIT_32_DIV_BASE;
					low = remainder + HI_BIT_32_MOD_BASE;
				}
			} else {
				low = value % FIRST_BASE_32;
				high = value / FIRST_BASE_32;
			}
			
			final int start = offset;
			buffer[offset++] = FIRST_CHARACTERS[low];
			
			assert high >= 0;
			// Writes exactly BUFFER_SIZE_INT-1 next digits, so high reaches 0 by the end.
			for(int i = BUFFER_SIZE_INT-1;i>0;i--)
			{
				final int rem = high % NEXT_BASE_32;
				high = high / NEXT_BASE_32;
				buffer[offset++] = NEXT_CHARACTERS[rem];
			}

			assert high == 0;
			return offset - start;
		}
		
		@Override
		public final int valueOf(final char[] buffer, int offset, long value) {
			long high;
			final int low;
			if (value < 0) {
				// divide the value as unsigned by the first base
				long hi_dec_rev = value & MASK_64;
				long divisor = hi_dec_rev / FIRST_BASE_64;
				int remainder = (int) (hi_dec_rev % FIRST_BASE_64);
				if (remainder >= HI_BIT_64_MOD_BASE_INV) {
					high = divisor + HI_BIT_64_DIV_BASE + 1;
					low = remainder - HI_BIT_64_MOD_BASE_INV;
				} else {
					high = divisor + HI_BIT_64_DIV_BASE;
					low = remainder + HI_BIT_64_MOD_BASE;
				}
			} else {
				low = (int) (value % FIRST_BASE_64);
				high = value / FIRST_BASE_64;
			}
			
			final int start = offset;
			buffer[offset++] = FIRST_CHARACTERS[low];
			
			assert high >= 0;
			for(int i = BUFFER_SIZE_LONG-1;i>0;i--)
			{
				final int rem = (int) (high % NEXT_BASE_64);
				high = high / NEXT_BASE_64;
				buffer[offset++] = NEXT_CHARACTERS[rem];
			}

			assert high == 0;
			return offset - start;
		}

		@Override
		public final String valueOf(final int value) {
			if (value >= 0 && value < QUICK_ACCESS_32.length)
				return QUICK_ACCESS_32[value];
			return super.valueOf(value);
		}

		@Override
		public final String valueOf(final long value) {
			if (value >= 0 && value < QUICK_ACCESS_64.length)
				return QUICK_ACCESS_64[(int)value];
			return super.valueOf(value);
		}

	}
	
	/**
	 * Variable-length view: after the first char, next digits are written only while a nonzero
	 * quotient remains, so 0 to FIRST_BASE-1 take one char.
	 */
	private final class ShortAlphabetImpl extends AbstractAlphabetImpl {

		private final String[] QUICK_ACCESS;

		/**
		 * A value below the first base encodes as just its first character, so the cache holds
		 * that char as a String.
		 */
		private ShortAlphabetImpl() {
			QUICK_ACCESS= new String[FIRST_BASE_32];
			for(int i=QUICK_ACCESS.length -1;i>=0;i--) {
				QUICK_ACCESS[i] = String.valueOf(FIRST_CHARACTERS[i]).intern();
			}
		}

		@Override
		public final int valueOf(final char[] buffer, int offset, int value) {
			final int low;
			int high;
			if (value < 0) {
				// divide the value as unsigned by the first base
				int hi_dec_rev = value & MASK_32;
				int remainder = hi_dec_rev % FIRST_BASE_32;
				int divisor = hi_dec_rev / FIRST_BASE_32;
				if (remainder >= HI_BIT_32_MOD_BASE_INV) {
					high = divisor + HI_BIT_32_DIV_BASE + 1;
					low = remainder - HI_BIT_32_MOD_BASE_INV;
				} else {
					high = divisor + HI_BIT_32_DIV_BASE;
					low = remainder + HI_BIT_32_MOD_BASE;
				}
			} else {
				low = value % FIRST_BASE_32;
				high = value / FIRST_BASE_32;
			}
			
			final int start = offset;
			buffer[offset++] = FIRST_CHARACTERS[low];
			
			assert high >= 0;
			// Length follows magnitude. With first base 10 and next base 16, 1234 writes three
			// chars for 4, 11 and 7.
			while(high>0)
			{
				final int rem = high % NEXT_BASE_32;
				high = high / NEXT_BASE_32;
				buffer[offset++] = NEXT_CHARACTERS[rem];
			}

			assert high == 0;
			return offset - start;
		}
		
		@Override
		public final int valueOf(final char[] buffer, int offset, long value) {
			long high;
			final int low;
			if (value < 0) {
				// divide the value as unsigned by the first base
				long hi_dec_rev = value & MASK_64;
				long divisor = hi_dec_rev / FIRST_BASE_64;
				int remainder = (int) (hi_dec_rev % FIRST_BASE_64);
				if (remainder >= HI_BIT_64_MOD_BASE_INV) {
					high = divisor + HI_BIT_64_DIV_BASE + 1;
					low = remainder - HI_BIT_64_MOD_BASE_INV;
				} else {
					high = divisor + HI_BIT_64_DIV_BASE;
					low = remainder + HI_BIT_64_MOD_BASE;
				}
			} else {
				low = (int) (value % FIRST_BASE_64);
				high = value / FIRST_BASE_64;
			}
			
			final int start = offset;
			buffer[offset++] = FIRST_CHARACTERS[low];
			
			assert high >= 0;
			while(high>0)
			{
				final int rem = (int) (high % NEXT_BASE_64);
				high = high / NEXT_BASE_64;
				buffer[offset++] = NEXT_CHARACTERS[rem];
			}

			assert high == 0;
			return offset - start;
		}

		@Override
		public final String valueOf(final int value) {
			if (value >= 0 && value < QUICK_ACCESS.length)
				return QUICK_ACCESS[value];
			return super.valueOf(value);
		}

		@Override
		public final String valueOf(final long value) {
			if (value >= 0 && value < QUICK_ACCESS.length)
				return QUICK_ACCESS[(int)value];
			return super.valueOf(value);
		}

	}
	
	/**
	 * Clears only the sign bit, turning a negative value into its low 31 or 63 bits.
	 */
	private static final int MASK_32 = Integer.MAX_VALUE;
	private static final long MASK_64 = Long.MAX_VALUE;
	private static final double LOG_2 = Math.log(2);

	private final ShortAlphabetImpl shortAlphabet; 
	private final LongAlphabetImpl longAlphabet; 

	protected AbstractIdentifierAlphabet(final String aFirstCharacters, final String aNextCharacters) {
		this.FIRST_CHARACTERS = aFirstCharacters.toCharArray();
		this.FIRST_BASE_32 = FIRST_CHARACTERS.length;
		this.FIRST_BASE_64 = FIRST_CHARACTERS.length;
		this.NEXT_CHARACTERS = aNextCharacters.toCharArray();
		this.NEXT_BASE_32 = NEXT_CHARACTERS.length;
		this.NEXT_BASE_64 = NEXT_CHARACTERS.length;
		
		// MIN_VALUE / base truncates toward zero, so negating it gives floor(2^31 / base). The
		// remainder lines below wrap to 2^31 mod base, e.g. 8 for base 10.
		this.HI_BIT_32_DIV_BASE = -(Integer.MIN_VALUE / FIRST_BASE_32);
		this.HI_BIT_64_DIV_BASE = -(Long.MIN_VALUE / FIRST_BASE_64);
		this.HI_BIT_32_MOD_BASE = Integer.MIN_VALUE - HI_BIT_32_DIV_BASE * FIRST_BASE_32;
		this.HI_BIT_64_MOD_BASE = (int) (Long.MIN_VALUE - HI_BIT_64_DIV_BASE * FIRST_BASE_64);
		this.HI_BIT_32_MOD_BASE_INV = FIRST_BASE_32 - HI_BIT_32_MOD_BASE;
		this.HI_BIT_64_MOD_BASE_INV = (int) (FIRST_BASE_64 - HI_BIT_64_MOD_BASE);

		// The first char covers log2(first base) bits, and the rest go into next digits of
		// log2(next base) bits each. For bases 10 and 16, an int needs ceil((32-3.32)/4)+1 = 9
		// chars and a long 17.
		double logFirstBase = Math.log(FIRST_BASE_64) / LOG_2;
		double logNextBase = Math.log(NEXT_BASE_64) / LOG_2;
		this.BUFFER_SIZE_INT = (int) Math.ceil((32-logFirstBase) / logNextBase) + 1;
		this.BUFFER_SIZE_LONG = (int) Math.ceil((64-logFirstBase) / logNextBase) + 1;

		// maxIndex is not reset between blocks, so NEXT_VALUES is sized by the largest char of
		// both sets.
		char maxIndex = 0;
		{
			/*
			 * Create the quick access to parsing for first characters.
			 */
			for (int i = 0; i < FIRST_BASE_32; i++) {
				char c = FIRST_CHARACTERS[i];
				if (maxIndex < c) {
					maxIndex = c;
				}
			}
			FIRST_VALUES = new int[maxIndex + 1];
			Arrays.fill(FIRST_VALUES, Integer.MIN_VALUE);
			for (int i = 0; i < FIRST_BASE_32; i++) {
				// A char repeated in the set maps to its last index.
				FIRST_VALUES[FIRST_CHARACTERS[i]] = i;
			}
		}

		{
			/*
			 * Create the quick access to parsing for next characters.
			 */
			for (int i = 0; i < NEXT_BASE_32; i++) {
				char c = NEXT_CHARACTERS[i];
				if (maxIndex < c) {
					maxIndex = c;
				}
			}
			NEXT_VALUES = new int[maxIndex + 1];
			Arrays.fill(NEXT_VALUES, Integer.MIN_VALUE);
			for (int i = 0; i < NEXT_BASE_32; i++) {
				NEXT_VALUES[NEXT_CHARACTERS[i]] = i;
			}
		}

		// Built last because their constructors encode values using the characters, bases and
		// sizes set above.
		this.shortAlphabet = new ShortAlphabetImpl();
		this.longAlphabet = new LongAlphabetImpl();
	}

	public final int getDoubleBufferSize() {
		return getLongBufferSize();
	}

	public final int getFloatBufferSize() {
		return getIntBufferSize();
	}

	public final int getIntBufferSize() {
		return BUFFER_SIZE_INT;
	}

	/**
	 * Fixed-width view; getShort gives the variable-length one, and each parses the other's
	 * output.
	 */
	public final Alphabet getLong() {
		return longAlphabet;
	}

	public final int getLongBufferSize() {
		return BUFFER_SIZE_LONG;
	}

	public final Alphabet getShort() {
		return shortAlphabet;
	}

}
