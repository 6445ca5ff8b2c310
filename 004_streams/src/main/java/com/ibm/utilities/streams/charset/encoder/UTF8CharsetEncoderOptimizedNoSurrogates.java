/*
 * Encodes UTF-16 text from a char array or a String range into UTF-8 bytes in a caller-supplied
 * byte array, and returns the number of bytes written. Each encode method scans the input for runs
 * of characters that need the same number of bytes (1, 2 or 3). It hands each run to the matching
 * copy1, copy2 or copy3 helper, which writes that run and reports its byte count. Surrogate code
 * units are above 0x07FF, so each one goes through the three-byte path on its own; high and low
 * units are not combined into a four-byte sequence. The only state across calls is the cached
 * logging flag, which is refreshed when reset is called.
 */
package com.ibm.utilities.streams.charset.encoder;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A High-performance UTF-8 encoder that does not deal with surrogates gracefully.
 *
 */
public class UTF8CharsetEncoderOptimizedNoSurrogates extends AbstractUTF8CharsetEncoder {

    /**
     * The class name serves both as the logger name and as the source class in every entering and
     * exiting record.
     */
    private static final String LOG_CLASS = UTF8CharsetEncoderOptimizedNoSurrogates.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    /**
     * Set in the constructor and again in reset. A change to the logger level therefore takes
     * effect only after the next reset, and every other method checks this cached flag instead of
     * calling isLoggable.
     */
    private boolean bIsLogging;
    
    /*
     * Maximum values for encodings.
     */
    private static final char MAX_1_BYTE = (char) 0x007F;
    /**
     * Upper bounds of the one-byte and two-byte UTF-8 ranges. A char above MAX_2_BYTE is always
     * sent to the three-byte path, because no char value exceeds 0xFFFF.
     */
    private static final char MAX_2_BYTE = (char) 0x07FF;
    
    /*
     * Constructor
     */
    public UTF8CharsetEncoderOptimizedNoSurrogates() {
        // Caches the logging decision so that the per-run copy methods pay only a field read when
        // logging is off.
        this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
    }
    
    /*
     * 1-byte copy char[] -> byte[].  
     * (Assumes that all code points are within one-byte range.)
     */
    private final int copy1(byte[] dst, int dstOff, char[] src, int srcOff, int srcLen) {

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "copy1<char[]>(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }
                    
        
        // Working cursors, so that the caller's offsets stay unchanged for the log records and the
        // return value.
        int dstOff2 = dstOff;
        int srcOff2 = srcOff;
        
        // Copy as many groups of 4 as possible.
        for ( int loops = srcLen >> 2; loops > 0; --loops ) {            
            // The loop runs srcLen >> 2 times and copies four chars per pass. For example, srcLen
            // 7 gives one pass (4 chars), and the switch below copies the remaining 3. The cast to
            // byte keeps only the low 8 bits, so it is exact only because the caller passes a run
            // whose chars are all at most 0x7F.
            dst[dstOff2++] = (byte) src[srcOff2++];
            dst[dstOff2++] = (byte) src[srcOff2++];
            dst[dstOff2++] = (byte) src[srcOff2++];
            dst[dstOff2++] = (byte) src[srcOff2++];
        }
                    
        // Copy the remainder.
        switch (srcLen & 3) {
            // There are no breaks: case 3 falls through to cases 2 and 1, so exactly srcLen & 3
            // more chars are copied. A remainder of 0 matches no case and copies nothing.
            case 3: dst[dstOff2++]=(byte) src[srcOff2++];
            case 2: dst[dstOff2++]=(byte) src[srcOff2++];
            case 1: dst[dstOff2++]=(byte) src[srcOff2++];
        }
        
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "copy1<char[]>(dst, dstOff, src, srcOff, srcLen)",
                    srcLen);
        }       
                    
        // One output byte per input char, so the number of bytes written equals srcLen.
        return srcLen;
    }
    
    
    /*
     * 1-byte copy String -> byte[].  
     * (Assumes that all code points are within one-byte range.)
     */
    private final int copy1(byte[] dst, int dstOff, String src, int srcOff, int srcLen) {

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "copy1<String>(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }
                    
        
        // Same unrolled loop and fall-through remainder as the char[] version. It reads through
        // charAt, which throws if srcOff + srcLen exceeds the string length.
        int dstOff2 = dstOff;
        int srcOff2 = srcOff;
        
        // Copy as many groups of 4 as possible.
        for ( int loops = srcLen >> 2; loops > 0; --loops ) {            
            dst[dstOff2++] = (byte) src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) src.charAt(srcOff2++);
        }
                    
        // Copy the remainder.
        switch (srcLen & 3) {
            case 3: dst[dstOff2++]=(byte) src.charAt(srcOff2++);
            case 2: dst[dstOff2++]=(byte) src.charAt(srcOff2++);
            case 1: dst[dstOff2++]=(byte) src.charAt(srcOff2++);
        }
        
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "copy1<String>(dst, dstOff, src, srcOff, srcLen)",
                    srcLen);
        }       
                    
        // Bytes written equal chars read, because every char in the run encodes to one byte.
        return srcLen;
    }

    
    /*
     * 2-byte copy char[] -> byte[].  
     * (Assumes that all code points are within two-byte range.)
     */
    private final int copy2(byte[] dst, int dstOff, char[] src, int srcOff, int srcLen) {

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "copy2<char[]>(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }
                    
        // As in copy1, local cursors advance while the parameters stay fixed, and each char is
        // held in details while its two bytes are built.
        int dstOff2 = dstOff;
        int srcOff2 = srcOff;
        char details;
       
        // Copy as many groups of 4 as possible.
        for ( int loops = srcLen >> 2; loops > 0; --loops ) {            
            details = src[srcOff2++];
            // Lead byte 110xxxxx carries bits 10 to 6, and the continuation byte 10xxxxxx carries
            // bits 5 to 0. For example, 0xE9 gives 0xC0|0x03 = 0xC3, then 0x80|0x29 = 0xA9. This
            // is valid only for chars 0x80 to 0x7FF, which encode only guarantees.
            dst[dstOff2++] = (byte) (0xC0 | details >> 6);
            dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            
            details = src[srcOff2++];
            dst[dstOff2++] = (byte) (0xC0 | details >> 6);
            dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            
            details = src[srcOff2++];
            dst[dstOff2++] = (byte) (0xC0 | details >> 6);
            dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            
            details = src[srcOff2++];
            dst[dstOff2++] = (byte) (0xC0 | details >> 6);
            dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
        }
                    
        // Copy the remainder.
        switch (srcLen & 3) {
            // The fall-through remainder writes two bytes for each of the last srcLen & 3 chars.
            case 3: details = src[srcOff2++];
                    dst[dstOff2++] = (byte) (0xC0 | details >> 6);
                    dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            case 2: details = src[srcOff2++];
                    dst[dstOff2++] = (byte) (0xC0 | details >> 6);
                    dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            case 1: details = src[srcOff2++];
                    dst[dstOff2++] = (byte) (0xC0 | details >> 6);
                    dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
        }
                    
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "copy2<char[]>(dst, dstOff, src, srcOff, srcLen)",
                    srcLen*2);
        }       
        
        // Two bytes per char. The caller adds this value to its running output offset to place the
        // next run.
        return srcLen*2;
    }
        

    /*
     * 2-byte copy String -> byte[].  
     * (Assumes that all code points are within two-byte range.)
     */
    private final int copy2(byte[] dst, int dstOff, String src, int srcOff, int srcLen) {

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "copy2<String>(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }
                    
        int dstOff2 = dstOff;
        int srcOff2 = srcOff;
        // Same two-byte layout as the char[] overload, with chars read through charAt.
        char details;
       
        // Copy as many groups of 4 as possible.
        for ( int loops = srcLen >> 2; loops > 0; --loops ) {            
            details = src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) (0xC0 | details >> 6);
            dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            
            details = src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) (0xC0 | details >> 6);
            dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            
            details = src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) (0xC0 | details >> 6);
            dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            
            details = src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) (0xC0 | details >> 6);
            dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
        }
                    
        // Copy the remainder.
        switch (srcLen & 3) {
            case 3: details = src.charAt(srcOff2++);
                    dst[dstOff2++] = (byte) (0xC0 | details >> 6);
                    dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            case 2: details = src.charAt(srcOff2++);
                    dst[dstOff2++] = (byte) (0xC0 | details >> 6);
                    dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
            case 1: details = src.charAt(srcOff2++);
                    dst[dstOff2++] = (byte) (0xC0 | details >> 6);
                    dst[dstOff2++] = (byte) (0x80 | details & 0x3F); 
        }
                    
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "copy2<String>(dst, dstOff, src, srcOff, srcLen)",
                    srcLen*2);
        }       
        
        // Two bytes per char, for example 5 chars give 10 bytes.
        return srcLen*2;
    }   

    
    /*
     * 3-byte copy char[] -> byte[].  
     * (Assumes that all code points are within three-byte range.)
     */
    private final int copy3(byte[] dst, int dstOff, char[] src, int srcOff, int srcLen) {

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "copy3<char[]>(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }
                    
        int dstOff2 = dstOff;
        int srcOff2 = srcOff;
        char details;
       
        // Copy as many groups of 4 as possible.
        for ( int loops = srcLen >> 2; loops > 0; --loops ) {            
            details = src[srcOff2++];
            // Lead byte 1110xxxx takes bits 15 to 12, the middle byte takes bits 11 to 6, and the
            // last byte takes bits 5 to 0. For example, 0x20AC gives 0xE2, 0x82, 0xAC. A surrogate
            // unit such as 0xD83D is encoded the same way, as three bytes standing alone.
            dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
            dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
            dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
            
            details = src[srcOff2++];
            dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
            dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
            dst[dstOff2++] = (byte) (0x80 |  details & 0x3F);
            
            details = src[srcOff2++];
            dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
            dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
            dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
            
            details = src[srcOff2++];
            dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
            dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
            dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
        }
                    
        // Copy the remainder.
        switch (srcLen & 3) {
            // Fall-through remainder, writing three bytes for each of the last srcLen & 3 chars.
            case 3: details = src[srcOff2++];
                    dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
                    dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
                    dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
            case 2: details = src[srcOff2++];
                    dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
                    dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
                    dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
            case 1: details = src[srcOff2++];
                    dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
                    dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
                    dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
        }
                    
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "copy3<char[]>(dst, dstOff, src, srcOff, srcLen)",
                    srcLen*3);
        }       
        
        // Three bytes per char. The destination must therefore have 3 * srcLen free bytes from
        // dstOff, or the array store throws ArrayIndexOutOfBoundsException partway through.
        return srcLen*3;
    }
        

    /*
     * 3-byte copy String -> byte[].  
     * (Assumes that all code points are within three-byte range.)
     */
    private final int copy3(byte[] dst, int dstOff, String src, int srcOff, int srcLen) {

        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "copy3<String>(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }
                    
        int dstOff2 = dstOff;
        int srcOff2 = srcOff;
        // The String overload uses the same three-byte split as the char[] one.
        char details;
       
        // Copy as many groups of 4 as possible.
        for ( int loops = srcLen >> 2; loops > 0; --loops ) {            
            details = src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
            dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
            dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
            
            details = src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
            dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
            dst[dstOff2++] = (byte) (0x80 |  details & 0x3F);
            
            details = src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
            dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
            dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
            
            details = src.charAt(srcOff2++);
            dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
            dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
            dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
        }
                    
        // Copy the remainder.
        switch (srcLen & 3) {
            case 3: details = src.charAt(srcOff2++);
                    dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
                    dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
                    dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
            case 2: details = src.charAt(srcOff2++);
                    dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
                    dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
                    dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
            case 1: details = src.charAt(srcOff2++);
                    dst[dstOff2++] = (byte) (0xE0 |  details >> 12);
                    dst[dstOff2++] = (byte) (0x80 | (details >> 6) & 0x3F); 
                    dst[dstOff2++] = (byte) (0x80 |  details & 0x3F); 
        }
                    
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "copy3<String>(dst, dstOff, src, srcOff, srcLen)",
                    srcLen*3);
        }       
        
        // Returns three bytes per char, for example 4 chars give 12.
        return srcLen*3;
    }

    
    /*
     * Encodes the input in runs of characters that share the same encoded length.
     */
    @Override
    public int encode(byte[] dst, final int dstOff, final char[] src, final int srcOff, final int srcLen) throws IOException
    {      
        
        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "encode<char[]>(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }
                
        // Stays 0 when srcLen is not positive, so an empty range returns 0 without reading src or
        // touching dst.
        int dstOff2 = 0;
        
        if (srcLen > 0) {
            
            // Exclusive end index of the input range. Each run is the half-open interval from
            // start to stop.
            final int len = srcOff + srcLen;
            int start = srcOff;
            int stop  = srcOff;          
            
            dstOff2 = dstOff;
            // Pre-reads the first char, because the do-while decides the first run's class before
            // it advances. Inside the loop, details always holds the char at stop that ended the
            // previous run.
            char details = src[stop];
            
            do {
                // The class of the char at start picks the branch. The inner while then extends
                // stop while chars stay in that class. When a char of another class is read, it is
                // left in details, so the next pass can classify it without reading it again.
                if (details <= MAX_1_BYTE) {
                    stop++;
                    while (stop  < len  
                            && (details=src[stop]) <= MAX_1_BYTE) {
                        stop++;
                    }            
                    dstOff2+=copy1(dst, dstOff2, src, start, stop-start);
                } else if (details <= MAX_2_BYTE) {
                    stop++;
                    // The two-byte run must also stop at a one-byte char, hence the extra
                    // lower-bound test. Runs of one-byte and three-byte chars need only one bound
                    // each.
                    while (stop  < len  
                            && (details=src[stop]) <= MAX_2_BYTE
                            && details > MAX_1_BYTE) {
                        stop++;
                    }     
                    // The copy helper gets the run length stop - start and returns the bytes
                    // written. This advances dstOff2 to where the next run begins.
                    dstOff2+=copy2(dst, dstOff2, src, start, stop-start);
                } else {
                    stop++;
                    while (stop  < len  
                            && (details=src[stop]) > MAX_2_BYTE) {
                        stop++;
                    }                                          
                    dstOff2+=copy3(dst, dstOff2, src, start, stop-start);
                }
                // The next run starts where this one stopped. The loop ends once stop reaches len,
                // and by then every char in the range has been copied exactly once. For example,
                // "aé€b" gives runs of 1, 1, 1 and 1 chars, writing 1 + 2 + 3 + 1 = 7 bytes.
                start = stop;            
            } while (stop < len);
            
            // Converts the absolute end position into the count of bytes written, which is what
            // the method returns.
            dstOff2 = dstOff2 - dstOff;
        }
        

        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "encode<char[]>(dst, dstOff, src, srcOff, srcLen)",
                    dstOff2);
        }        

        return dstOff2;
    }
    
    /*
     * Encodes the input in runs of characters that share the same encoded length.
     */
    @Override
    public int encode(byte[] dst, final int dstOff, final String src, final int srcOff, final int srcLen) throws IOException
    {              
        
        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "encode<String>(dst, dstOff, src, srcOff, srcLen)",
                    new Object[]{dstOff, srcOff, srcLen});
        }
        
        int dstOff2 = 0;
        
        if (srcLen > 0) {
            final int len = srcOff+srcLen;
            int start = srcOff;
            int stop  = srcOff; 
            
            dstOff2 = dstOff;
            // Same run-splitting scan as the char[] overload, with chars read through charAt.
            char details = src.charAt(stop);
            
            do {
                if (details <= MAX_1_BYTE) {
                    stop++;
                    while (stop  < len  
                            && (details=src.charAt(stop)) <= MAX_1_BYTE) {
                        stop++;
                    }            
                    dstOff2+=copy1(dst, dstOff2, src, start, stop-start);
                } else if (details <= MAX_2_BYTE) {
                    stop++;
                    // As in the char[] version, a two-byte run also stops at a char of 0x7F or
                    // below.
                    while (stop  < len  
                            && (details=src.charAt(stop)) <= MAX_2_BYTE
                            && details > MAX_1_BYTE) {
                        stop++;
                    }     
                    dstOff2+=copy2(dst, dstOff2, src, start, stop-start);
                } else {
                    stop++;
                    while (stop  < len  
                            && (details=src.charAt(stop)) > MAX_2_BYTE) {
                        stop++;
                    }      
                    dstOff2+=copy3(dst, dstOff2, src, start, stop-start);
                }
                start = stop;            
            } while (stop < len);
            
            // Number of bytes written from dstOff, for example 7 for "aé€b".
            dstOff2 = dstOff2 - dstOff;
        }
        
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "encode<String>(dst, dstOff, src, srcOff, srcLen)",
                    dstOff2);
        }        

        return dstOff2;
    }    
    
    
    /**
     * Refreshes the cached logging flag first, so that the entering record reflects the current
     * logger level. It then delegates to the base class reset with the same buffer and offset, and
     * returns that result unchanged.
     */
    @Override
    public int reset(byte[] dst, final int dstOff) throws IOException
    {
        /*
         * Re-check whether logging is enabled.
         */
        this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        
        if (this.bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset()");
        }
        
        // The bytes reported by the base class are passed through as this method's result and are
        // also logged.
        final int returnVal = super.reset(dst, dstOff);

        
        if (this.bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset()", returnVal);
        }
        
        return returnVal;
    }    
}
