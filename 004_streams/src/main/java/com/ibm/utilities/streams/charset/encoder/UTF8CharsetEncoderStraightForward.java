package com.ibm.utilities.streams.charset.encoder;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple and understandable UTF-8 char encoder.
 */
public class UTF8CharsetEncoderStraightForward extends AbstractUTF8CharsetEncoder {

	/*
	 * Create a logger to identify this resource. 
	 */
	private static final String LOG_CLASS = UTF8CharsetEncoderStraightForward.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
	/**
	 * Refreshed only in reset, so a level change is seen from the next reset on.
	 */
	private boolean bIsLogging;
	
	/*
	 * Constructor
	 */
	public UTF8CharsetEncoderStraightForward() {
	    this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
	}
	
	@Override
    public int encode(byte[] dst, int dstOff, char[] src, int srcOff, int srcLen) throws IOException
	{		
		// These checks run only with assertions enabled. Otherwise bad offsets surface as index
		// exceptions inside the loop.
		assert dst != null;
		assert dstOff >= 0;
		
		assert src != null;
		assert srcOff >= 0;
		assert srcOff + srcLen <= src.length;

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "encode(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }	
		
		final int len = srcOff+srcLen;
		
		int dstOff2;
		int srcOff2;
		
        // Process the complete input into the merging target as bytes.  
        // This may require combining high/low surrogate.
		dstOff2 = dstOff;
		for (srcOff2 = srcOff; srcOff2 < len; srcOff2++)
		{
			// May add 0 for a high surrogate. That unit is kept in highSurrogate across calls, so
			// a pair split between two encode calls is still written as one code point.
			dstOff2 += encodeCodeUnit(dst, dstOff2, src[srcOff2]);
		}
		
		dstOff2 = dstOff2 - dstOff;
		
		if (this.bIsLogging) {
	        LOGGER.exiting(LOG_CLASS, "encode(dst, dstOff, src, srcOff, srcLen)", dstOff2);
	    }
		
		return dstOff2;
	}
	
	
	@Override
	public int encode(byte[] dst, int dstOff, String src, int srcOff, int srcLen) throws IOException
	{		
        assert dst != null;
        assert dstOff >= 0;
        
        assert src != null;
        assert srcOff >= 0;
        assert srcOff + srcLen <= src.length();

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "encode(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }       
        
        final int len = srcOff+srcLen;
        
        int dstOff2;
        int srcOff2;
        
        // Process the complete input into the merging target as bytes.  
        // This may require combining high/low surrogate.
        dstOff2 = dstOff;
        for (srcOff2 = srcOff; srcOff2 < len; srcOff2++)
        {
            dstOff2 += encodeCodeUnit(dst, dstOff2, src.charAt(srcOff2));
        }
        
        dstOff2 = dstOff2 - dstOff;
        
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "encode(dst, dstOff, src, srcOff, srcLen)", dstOff2);
        }
        
        return dstOff2;        
	}

	
	/*
	 * Encode a combined character and return the number of pushed bytes.
	 */
	private final int encodeCodePoint(byte dst[], int dstOff, int codePoint) throws IOException
	{
		// Example U+1F600 gives 0xF0, 0x9F, 0x98, 0x80. Values up to 0xFFFF, lone surrogates
		// included, take the three-byte form.
		if (codePoint <= 0x007F) {
			dst[dstOff] = (byte) codePoint;
			return 1;
		} 
		else if (codePoint <= 0x07FF) {
			dst[dstOff] = (byte) (0xC0 | codePoint >> 6);
			dst[dstOff+1] = (byte) (0x80 | codePoint & 0x3F);
			return 2;
		}
		else if (codePoint <= 0xFFFF) {
			dst[dstOff] = (byte) (0xE0 |  codePoint >> 12); 
			dst[dstOff+1] = (byte) (0x80 | (codePoint >> 6) & 0x3F);
			dst[dstOff+2] = (byte) (0x80 |  codePoint & 0x3F);
			return 3;
		} 
		else  {
			dst[dstOff] = (byte) (0xF0 |  codePoint >> 18);  
			dst[dstOff+1] = (byte) (0x80 | (codePoint >> 12) & 0x3F);
			dst[dstOff+2] = (byte) (0x80 | (codePoint >> 6) & 0x3F);
			dst[dstOff+3] = (byte) (0x80 |  codePoint & 0x3F);
			return 4;
		}			
	}
	

	/*
	 * Push a code unit, possibly building a character, and return the number of pushed bytes.
	 */
    private final int encodeCodeUnit(byte dst[], int dstOff, char ch) throws IOException
	{
        // A zero highSurrogate means none is pending. While one is pending, a low surrogate goes to
        // toCodePoint. Any other unit drops the pending one, as finish does, and is handled on its
        // own. Storing a high surrogate writes nothing and returns 0.
        int returnValue = 0;
		if (this.highSurrogate != 0 && Character.isLowSurrogate(ch)) {
			returnValue = encodeCodePoint(dst, dstOff, toCodePoint(ch));
			this.highSurrogate = 0;
		} else if (isHighSurrogate(ch)) {
			this.highSurrogate = ch;
		} else {
			this.highSurrogate = 0;
			returnValue = encodeCodePoint(dst, dstOff, ch);
		}
		return returnValue;
	}
		
	
	@Override
	public int reset(byte[] dst, int dstOff) throws IOException
	{
        // Re-reads the logging level so the entering and exiting calls follow the current logger
        // setting.
        this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        
        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset()");
        }
        
        final int returnVal = super.reset(dst, dstOff);
        
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset()", returnVal);
        }

        return returnVal;
	}
}
