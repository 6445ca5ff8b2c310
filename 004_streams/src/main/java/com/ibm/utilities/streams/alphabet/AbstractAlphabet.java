package com.ibm.utilities.streams.alphabet;

import java.util.Arrays;

/**
 * Writes ints and longs as unsigned digit strings in the base given by the alphabet length, least
 * significant digit first. getShort drops the high-order zero digits, and getLong always fills the
 * full buffer width.
 */
public class AbstractAlphabet {
	
	
	private final String STRING;

	//The characters used when building strings
	private final char[] CHARACTERS;
	
	//Caches the sizes of the underlying array that buffers adapted
	//to ints and longs need
	private final int BUFFER_SIZE_INT;
	private final int BUFFER_SIZE_LONG;
	
	//The short alphabet writes only as many digits as the value needs
	private final ShortAlphabetImpl shortAlphabet;
	
	//The long alphabet always writes the full, fixed number of digits
	private final LongAlphabetImpl longAlphabet;
	
	//Used to store a value positions for each character
	private final int[] VALUES;
	
	//Basic constants used when there is a need to derive
	//the unsigned conversion constants for the current base.
	private static final double LOG_2 = Math.log(2);
	private static final int MASK_32 = 0x7FFFFFFF;
	private static final long MASK_64 = 0x7FFFFFFFFFFFFFFFL;
	
	//The cached base values for 32 and 64 bits respectively
	private final int BASE_32;
	private final long BASE_64;
	
	//Quotient and remainder of the high bit (2^31 and 2^63) divided by the
	//base, used to convert negative values as if they were unsigned
	private final int HI_BIT_32_DIV_BASE, HI_BIT_32_MOD_BASE, HI_BIT_32_MOD_BASE_INV;
	private final long HI_BIT_64_DIV_BASE;
	private final int HI_BIT_64_MOD_BASE, HI_BIT_64_MOD_BASE_INV;
	
	
	
	/**
	 * Creates an alphabet whose digits are the characters of the given string;
	 * each character's position in the string is its digit value.
	 * 
	 * @param alphabet the characters to be used by the alphabet.
	 */
	protected AbstractAlphabet(final String alphabet){
		STRING = alphabet.intern();
		
		//Convert the string into a character array for quick access
		CHARACTERS = alphabet.toCharArray();

		//Cache the base value (for 32 and 64 bit values) because
		//it will be used frequently
		BASE_32 = CHARACTERS.length;
		BASE_64 = CHARACTERS.length;
		
		//Compute all the required information to get the correct modulus
		//and divisor values for the correct number system (i.e. the one
		//for the supplied string)
		HI_BIT_32_DIV_BASE = -(Integer.MIN_VALUE / BASE_32);
		HI_BIT_64_DIV_BASE = -(Long.MIN_VALUE / BASE_64);
		// Relies on int wraparound. For base 10, -2147483648 - 214748364 * 10 wraps to 8, so 2^31
		// = 214748364 * 10 + 8 and the inverse below is 2.
		HI_BIT_32_MOD_BASE = Integer.MIN_VALUE - HI_BIT_32_DIV_BASE * BASE_32;
		HI_BIT_64_MOD_BASE = (int)(Long.MIN_VALUE - HI_BIT_64_DIV_BASE * BASE_64);
		HI_BIT_32_MOD_BASE_INV = BASE_32 - HI_BIT_32_MOD_BASE;
		HI_BIT_64_MOD_BASE_INV = (int)(BASE_64 - HI_BIT_64_MOD_BASE);
		
		//Using the base, we can derive the maximum buffer needed to hold
		//an unsigned integer or long
		double logBase = Math.log(BASE_64) / LOG_2;
		// This is the digit count of the largest unsigned value. Base 10 gives ceil(32 / 3.32) =
		// 10 and ceil(64 / 3.32) = 20.
		BUFFER_SIZE_INT = (int)Math.ceil(32 / logBase);
		BUFFER_SIZE_LONG = (int)Math.ceil(64 / logBase);
		
		//Locate the largest character that exists
		char max = '\0';
		for(int i = 0; i < BASE_32; i++){
			char c = CHARACTERS[i];
			if(c > max){
				max = c;
			}
		}
		
		//Set all the translations to Integer.MIN_VALUE so characters outside the alphabet are marked.
		int[] tempValues = new int[max + 1];
		Arrays.fill(tempValues, Integer.MIN_VALUE);
		
		//Now, set all the individual translations
		for(int i = 0; i < BASE_32; i++){
			// With duplicate characters the last position wins, so parsing returns the later
			// index.
			tempValues[CHARACTERS[i]] = i;
		}
		VALUES = tempValues;
		
		//Now set the two possible implementations
		shortAlphabet = new ShortAlphabetImpl();
		longAlphabet = new LongAlphabetImpl();
	}
	
	public final int getDoubleBufferSize() {
		return getLongBufferSize();
	}
	
	public final int getFloatBufferSize() {
		// A float has 32 bits and so shares the int width. A double shares the long width.
		return getIntBufferSize();
	}
	public final int getIntBufferSize(){
		return BUFFER_SIZE_INT;
	}
	
	public final Alphabet getLong(){
		return longAlphabet;
	}
	
	public final int getLongBufferSize(){
		return BUFFER_SIZE_LONG;
	}
	
	public final Alphabet getShort(){
		return shortAlphabet;
	}
	
	@Override
	public String toString() {
		return STRING;
	}
	
	
	private abstract class AbstractAlphabetImpl implements Alphabet{
		
		@Override
		public final int getDoubleBufferSize() {
			return getLongBufferSize();
		}
		
		@Override
		public final int getFloatBufferSize() {
			return getIntBufferSize();
		}
		
		@Override
		public final int getIntBufferSize(){
			return BUFFER_SIZE_INT;
		}
		
		@Override
		public final int getLongBufferSize(){
			return BUFFER_SIZE_LONG;
		}
		
		@Override
		public final double parseDouble(final String string) {
			return Double.longBitsToDouble(parseLong(string));
		}
		
		@Override
		public final float parseFloat(final String string) {
			return Float.intBitsToFloat(parseInt(string));
		}
		
		@Override
		public final int parseInt(final String string){
			//Digits are stored least significant first, so read them from the end
			int value = 0;
			for(int i = string.length() - 1; i >= 0; i--){
				char c = string.charAt(i);
				// Overflow is allowed to wrap, so a digit string above Integer.MAX_VALUE comes
				// back as the same negative bit pattern it was written from. An empty string gives
				// 0.
				value *= BASE_32;
				// A character outside the alphabet reads as Integer.MIN_VALUE if it is below the
				// largest alphabet character. If it is above that character, it throws
				// ArrayIndexOutOfBoundsException.
				value += VALUES[c];
			}
			return value;
		}
		
		@Override
		public final long parseLong(final String string) {
			//Digits are stored least significant first, so read them from the end
			long value = 0L;
			for(int i = string.length() - 1; i >= 0; i--){
				char c = string.charAt(i);
				value *= BASE_64;
				value += VALUES[c];
			}
			return value;
		}
		
		@Override
		public String toString() {
			return STRING;
		}
		
		
		
		@Override
		public final int valueOf(final char[] cBuf, final int offset, final double value) {
			// Raw bits keep NaN payloads, so parseDouble restores the exact bit pattern.
			return valueOf(cBuf, offset, Double.doubleToRawLongBits(value));
		}
		
		
		@Override
		public final int valueOf(final char[] cBuf, final int offset, final float value) {
			// Raw bits keep NaN payloads, so parseFloat restores the exact bit pattern.
			return valueOf(cBuf, offset, Float.floatToRawIntBits(value));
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
			// The buffer is sized for the largest unsigned value, so any int fits.
			char[] localBuf = new char[BUFFER_SIZE_INT];
			return String.valueOf(localBuf, 0, valueOf(localBuf, 0, value));
		}
		
		
		@Override
		public String valueOf(final long value) {
			char[] localBuf = new char[BUFFER_SIZE_LONG];
			return String.valueOf(localBuf, 0, valueOf(localBuf, 0, value));
		}
		
	}
	
	private final class LongAlphabetImpl extends AbstractAlphabetImpl{
		private final String[] QUICK_ACCESS_32, QUICK_ACCESS_64;
		
		private LongAlphabetImpl(){
			char[] cBuf = new char[BUFFER_SIZE_INT];
			//Cache the single digit numbers in String format so
			//they won't have to be converted most of the time.
			QUICK_ACCESS_32 = new String[BASE_32];
			for(int i = QUICK_ACCESS_32.length - 1; i >= 0; i--){
				// Entries are fixed-width and least significant first, so in base 10 the value 3
				// is cached as "3000000000".
				QUICK_ACCESS_32[i] = String.valueOf(cBuf, 0, valueOf(cBuf, 0, i)).intern();
			}
			
			cBuf = new char[BUFFER_SIZE_LONG];
			QUICK_ACCESS_64 = new String[BASE_32];
			for(int i = QUICK_ACCESS_64.length - 1; i >= 0; i--){
				QUICK_ACCESS_64[i] = String.valueOf(cBuf, 0, valueOf(cBuf, 0, (long)i)).intern();
			}
			
		}
		
		
		
		@Override
		public final int valueOf(final char[] cBuf, final int offset, final int value) {
			int pos = offset;
			int rawValue = value;
			int divisor, modulus;
			
			if(rawValue < 0){
				//Treat the value as unsigned: clear the sign bit and add back the
				//quotient and remainder of the high bit divided by the base
				rawValue = value & MASK_32;
				
				divisor = rawValue / BASE_32;
				modulus = rawValue % BASE_32;
				
				// Both remainders are below the base, so their sum carries at most one. For base
				// 10 and value -1, rawValue 2147483647 gives 214748364 and 7. Since 7 >= 2, the
				// result is 429496729 and 5, which is 4294967295.
				if(modulus >= HI_BIT_32_MOD_BASE_INV){
					//The remainders overflow the base, so carry one into the divisor
					divisor += HI_BIT_32_DIV_BASE + 1;
					modulus -= HI_BIT_32_MOD_BASE_INV;
				}
				else{
					divisor += HI_BIT_32_DIV_BASE;
					modulus += HI_BIT_32_MOD_BASE;
				}
			}
			else{
				modulus = rawValue % BASE_32;
				divisor = rawValue / BASE_32;
			}
			
			//Digits are written least significant first
			cBuf[pos++] = CHARACTERS[modulus];
			
			//At this point in time divisor can no longer be interpreted as negative
			assert(divisor >= 0);
			
			//Always write the full buffer width, padding with the zero digit
			for(int i = BUFFER_SIZE_INT - 1; i > 0; i--){
				modulus = divisor % BASE_32;
				divisor /= BASE_32;
				cBuf[pos++] = CHARACTERS[modulus];
			}
			
			//We've finished the value, divisor should be zero
			//If it isn't there is a problem, but this is only
			//checked when assertions are enabled
			assert(divisor == 0);
			
			// Returns the digit count, always BUFFER_SIZE_INT. cBuf needs that many slots from
			// offset.
			return BUFFER_SIZE_INT;
		}
		
		
		
		@Override
		public final int valueOf(final char[] cBuf, final int offset, final long value) {
			int pos = offset;
			long rawValue = value;
			long divisor;
			int modulus;
			
			if(rawValue < 0){
				//Treat the value as unsigned: clear the sign bit and add back the
				//quotient and remainder of the high bit divided by the base
				rawValue = value & MASK_64;
				
				divisor = rawValue / BASE_64;
				modulus = (int)(rawValue % BASE_64);
				
				if(modulus >= HI_BIT_64_MOD_BASE_INV){
					//The remainders overflow the base, so carry one into the divisor
					divisor += HI_BIT_64_DIV_BASE + 1L;
					modulus -= HI_BIT_64_MOD_BASE_INV;
				}
				else{
					divisor += HI_BIT_64_DIV_BASE;
					modulus += HI_BIT_64_MOD_BASE;
				}
			}
			else{
				modulus = (int)(rawValue % BASE_64);
				divisor = rawValue / BASE_64;
			}
			
			//Digits are written least significant first
			cBuf[pos++] = CHARACTERS[modulus];
			
			//At this point in time divisor can no longer be interpreted as negative
			assert(divisor >= 0L);
			
			//Always write the full buffer width, padding with the zero digit
			for(int i = BUFFER_SIZE_LONG - 1; i > 0; i--){
				modulus = (int)(divisor % BASE_64);
				divisor /= BASE_64;
				cBuf[pos++] = CHARACTERS[modulus];
			}
			
			//We've finished the value, divisor should be zero
			//If it isn't there is a problem, but this is only
			//checked when assertions are enabled
			assert(divisor == 0L);
			
			// Returns the digit count, always BUFFER_SIZE_LONG. cBuf needs that many slots from
			// offset.
			return BUFFER_SIZE_LONG;
		}
		
		
		
		@Override
		public final String valueOf(final int value) {
			// Only values from 0 up to the base minus one come from the cache. Negatives and
			// larger values are converted.
			if(value >= 0 && value < QUICK_ACCESS_32.length){
				return QUICK_ACCESS_32[value];
			}
			return super.valueOf(value);
		}
		
		
		@Override
		public final String valueOf(final long value) {
			if(value >= 0 && value < QUICK_ACCESS_64.length){
				return QUICK_ACCESS_64[(int)value];
			}
			return super.valueOf(value);
		}
		
	}
	
	
	private final class ShortAlphabetImpl extends AbstractAlphabetImpl {
		private final String[] QUICK_ACCESS;
		
		private ShortAlphabetImpl(){
			//Cache the single digit numbers in String format
			QUICK_ACCESS = new String[BASE_32];
			for(int i = QUICK_ACCESS.length - 1; i >= 0; i--){
				// A single character is exactly what the short form writes for a value below the
				// base.
				QUICK_ACCESS[i] = String.valueOf(CHARACTERS[i]).intern();
			}
		}
		
		
		
		@Override
		final public int valueOf(final char[] cBuf, final int offset, final int value) {
			int pos = offset;
			int rawValue = value;
			int divisor, modulus;
			
			if(rawValue < 0){
				//Treat the value as unsigned: clear the sign bit and add back the
				//quotient and remainder of the high bit divided by the base
				rawValue = value & MASK_32;
				
				divisor = rawValue / BASE_32;
				modulus = rawValue % BASE_32;
				
				if(modulus >= HI_BIT_32_MOD_BASE_INV){
					//The remainders overflow the base, so carry one into the divisor
					divisor += HI_BIT_32_DIV_BASE + 1;
					modulus -= HI_BIT_32_MOD_BASE_INV;
				}
				else{
					divisor += HI_BIT_32_DIV_BASE;
					modulus += HI_BIT_32_MOD_BASE;
				}
			}
			else{
				modulus = rawValue % BASE_32;
				divisor = rawValue / BASE_32;
			}
			
			//Digits are written least significant first
			cBuf[pos++] = CHARACTERS[modulus];
			
			//At this point in time divisor can no longer be interpreted as negative
			assert(divisor >= 0);
			
			//Only write as many digits as the value needs
			while(divisor > 0){
				modulus = divisor % BASE_32;
				divisor /= BASE_32;
				cBuf[pos++] = CHARACTERS[modulus];
			}
			
			//We've finished the value, divisor should be zero
			//If it isn't there is a problem, but this is only
			//checked when assertions are enabled
			assert(divisor == 0);
			
			// Returns the number of digits written. Zero writes a single CHARACTERS[0].
			return pos - offset;
		}
		
		
		
		@Override
		final public int valueOf(final char[] cBuf, final int offset, final long value) {
			int pos = offset;
			long rawValue = value;
			long divisor;
			int modulus;
			
			if(rawValue < 0){
				//Treat the value as unsigned: clear the sign bit and add back the
				//quotient and remainder of the high bit divided by the base
				rawValue = value & MASK_64;
				
				divisor = rawValue / BASE_64;
				modulus = (int)(rawValue % BASE_64);
				
				if(modulus >= HI_BIT_64_MOD_BASE_INV){
					//The remainders overflow the base, so carry one into the divisor
					divisor += HI_BIT_64_DIV_BASE + 1L;
					modulus -= HI_BIT_64_MOD_BASE_INV;
				}
				else{
					divisor += HI_BIT_64_DIV_BASE;
					modulus += HI_BIT_64_MOD_BASE;
				}
			}
			else{
				modulus = (int)(rawValue % BASE_64);
				divisor = rawValue / BASE_64;
			}
			
			//Digits are written least significant first
			cBuf[pos++] = CHARACTERS[modulus];
			
			//At this point in time divisor can no longer be interpreted as negative
			assert(divisor >= 0L);
			
			//Only write as many digits as the value needs
			while(divisor > 0L){
				modulus = (int)(divisor % BASE_64);
				divisor /= BASE_64;
				cBuf[pos++] = CHARACTERS[modulus];
			}
			
			//We've finished the value, divisor should be zero
			//If it isn't there is a problem, but this is only
			//checked when assertions are enabled
			assert(divisor == 0L);
			
			// Returns the number of digits written. Zero writes a single CHARACTERS[0].
			return pos - offset;
		}
	}
}
