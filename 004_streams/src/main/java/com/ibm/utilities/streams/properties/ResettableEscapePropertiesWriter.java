package com.ibm.utilities.streams.properties;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Escapes characters written to the delegate for use in a properties file. Special characters get a
 * backslash escape and characters outside printable ASCII are written as unicode escapes.
 * <p>
 * Instances are not thread-safe because they reuse internal write buffers.
 * </p>
 * @param <T> target type passed to {@link #reset(Object)}
 */
public class ResettableEscapePropertiesWriter<T> extends ResettableWriterAdapter<T> {
    
    private final char[] ESCAPE = "\\0".toCharArray();

    private static final String LOG_CLASS = ResettableEscapePropertiesWriter.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    
    private final char[] charBuffer = "\\u0000".toCharArray();

    private static final char[] HEX = {
        '0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'A', 'B',
        'C', 'D', 'E', 'F'};

    private static final char[] ESCAPE_TOKENS = initEscapeTokens();
    
    private static final char[] initEscapeTokens() {
    	
    	char[] existingTokens = new char[256];
    	
    	Arrays.fill(existingTokens, '\0');
    	
    	existingTokens['\\'] = '\\';
    	existingTokens['#'] = '#';
    	existingTokens['!'] = '!';
    	existingTokens['='] = '=';
    	existingTokens[':'] = ':';
    	existingTokens['\r']= 'r';
    	existingTokens['\n']= 'n';
    	existingTokens['\f']= 'f';
    	existingTokens['\t']= 't';
    	existingTokens['\''] = '\''; //single quote
    	existingTokens['\"'] = '"'; //double quote
    	
    	return existingTokens;

    }

    private final ResettableWriter<? super T> delegate;
    private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    public ResettableEscapePropertiesWriter(ResettableWriter<? super T> delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    /**
     * Write an escape
     * @param aEscape resulting escape
     * @throws IOException if unable to write to the delegate
     */
    private final void flushEscape(char aEscape) 
    		throws IOException {
        ESCAPE[1] = aEscape;
        delegate.write(ESCAPE);
    }

    /**
     * Write to out, the specified hex char.
     * @param aChar hex character to write
     * @throws IOException if unable to write to out
     */
    private final void flushHex(int aChar) 
    		throws IOException {

        charBuffer[5] = HEX[aChar & 0xF];
        charBuffer[4] = HEX[(aChar >> 4) & 0xF];
        charBuffer[3] = HEX[(aChar >> 8) & 0xF];
        charBuffer[2] = HEX[(aChar >> 12) & 0xF];

        delegate.write(charBuffer);

    }

    /**
     * Resets the target and refreshes the logging flag.
     *
     * @param aOut Target writer
     * @throws IOException if unable to write out.
     */
    @Override
    public void reset(final T aOut) 
    		throws IOException {
        bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] { aOut });
        }
        super.reset(aOut);
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "reset(out)");
        }
    }

    /**
     * Write a portion of an array of characters.
     *
     * @param aBuffer  Array of characters
     * @param aOff     Offset from which to start writing characters
     * @param aLength  Number of characters to write
     */
    @Override
    public void write(char[] aBuffer, int aOff, int aLength) 
    		throws IOException {

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[] { String.valueOf(aBuffer, aOff, aLength) });
        }
                
        int start = aOff;
        int end = aOff + aLength;
        int pos = aOff;

        while (pos < end) {
            // check if there is a special character to escape
            final char cr = aBuffer[pos];
            
            if (cr >=32 && cr <= 126) {
                final char ef = ESCAPE_TOKENS[cr]; //character to escape

                if (ef != 0) {
                    if ((pos) > start) {
                        delegate.write(aBuffer, start, pos-start);
                    }
                    flushEscape(ef); //print out the escaped character
                    pos = pos+1;
                    start = pos;

                } else {
                    pos = pos+1;
                }
                //normal ascii valid characters
            } else {
                if ((pos) > start) {
                    delegate.write(aBuffer, start, pos-start);
                }
                char ef = cr < 256 ? ESCAPE_TOKENS[cr] : 0;
                if (ef != 0) {
                    flushEscape(ef);
                } else {
                    flushHex(cr);
                }
                pos = pos+1;
                start = pos;
            }
        }
        if ((pos) > start) {
            delegate.write(aBuffer, start, pos-start);
        }
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
        }
    }

    /**
     * Escape a single character. If that character is a delimiter, then escape the character.
     * The character will be written to the delegate.
     *
     * @param aIn Character to be written escaped.
     * @throws java.io.IOException Unexpected IO Exception.
     */
    @Override
    public void write(int aIn)
    		throws IOException {

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(c)", new Object[] { aIn });
        }

        char escape = aIn < 256 ? ESCAPE_TOKENS[aIn] : 0;
        
        if (escape != 0) {
        	flushEscape(escape);
        } else if (aIn >= 32 && aIn <=126) {
            delegate.write(aIn);
        } else {
            flushHex(aIn);
        }
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(c)");
        }
    }

    @Override
    public void write(final String aStr, int aOff, final int aLength)
    		throws IOException {

        if (bIsLogging) {
            LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[] { aStr.subSequence(aOff, aOff + aLength) });
        }

        int start = aOff;
        int end = aOff + aLength;
        int pos = aOff;

        while (pos < end) {

            // check if there is a special character to escape
            char cr = aStr.charAt(pos);

            if (cr >=32 && cr <=126) {
                char ef = ESCAPE_TOKENS[cr];
                if (ef != 0) {
                    if ((pos) > start) {
                        delegate.write(aStr, start, pos-start);
                    }
                    flushEscape(ef);
                    pos = pos+1;
                    start = pos;

                } else {
                    pos = pos+1;
                }
                //normal ascii valid characters
            } else {
                if ((pos) > start) {
                    delegate.write(aStr, start, pos-start);
                }
                char ef = cr < 256 ? ESCAPE_TOKENS[cr] : 0;
                if (ef != 0) {
                    flushEscape(ef);
                } else {
                    flushHex(cr);
                }
                pos = pos+1;
                start = pos;
            }
        }
        if ((pos) > start) {
            delegate.write(aStr, start, pos-start);
        }
        if (bIsLogging) {
            LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
        }
    }
}
