package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.buffering.BufferedWriterProxy;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class writes UTF-8 encoded data to a ResettableOutputStream.
 */
public class ResettableUTF8Writer<T>
    extends BufferedWriterAdapter<T>
{
  private static final int MAX_LEVEL_1 = 0x7f;
  private static final int MAX_LEVEL_2 = 0x7ff;
  /**
   * A Java char is at most 0xFFFF and is encoded on its own here, so no more than 3 bytes per char
   * are needed.
   */
  private static final int MAX_BYTES_PER_CHAR = 3;

  private static final class Proxy
      extends BufferedWriterProxy
  {
    /* Instance Variables */
    /*
     * Constructor Arguments
     */
    /**
     * Used to write out the UTF-8 encoded character data.
     */
    private final OutputStream delegate;
    
    /**
     * This buffer is where UTF-8 encoded characters are produced and where they are written to the
     * {@link #delegate}.
     */
    private final byte[] buffer;
    
    /* Instance Methods */
    /**
     * Constructs a Proxy, which will delegate (buffered) writes to delegate.
     *  
     * @param aDelegate used by this class to write UTF-8 encoded data to.
     * @param aBufferSize size of the character buffer.
     */
    public Proxy(final OutputStream aDelegate, final int aBufferSize)
    {
      super(aBufferSize); 
      
      // This guarantees that copy() of up to aBufferSize chars never overruns. Example: 512 chars
      // need at most 1536 bytes.
      buffer = new byte[aBufferSize * MAX_BYTES_PER_CHAR];
      delegate = aDelegate;
    }
    
    /**
     * Encodes the given characters as UTF-8 (one to three bytes per char) and writes them to the
     * delegate.
     */
    @Override
    protected void copy(final char[] aArray, final int aOffset, final int aLength)
      throws IOException
    {
      final int lEnd = aOffset + aLength;
      
      int lOutIndex = 0;
  
      for (int lInIndex = aOffset; lInIndex < lEnd; lInIndex++) {
        char c = aArray[lInIndex];
        if (c <= MAX_LEVEL_1) {
          buffer[lOutIndex++] = (byte) c;
        } else if (c <= MAX_LEVEL_2) {
          // Two-byte form for 0x80..0x7FF. Example: 0xE9 becomes 0xC3 0xA9.
          buffer[lOutIndex++] = (byte) (0xc0 | c >> 6);
          buffer[lOutIndex++] = (byte) (0x80 | c & 0x3f);
        } else {
          // Three-byte form. Shifts bind tighter than & and |. Example: 0x20AC becomes 0xE2 0x82
          // 0xAC.
          buffer[lOutIndex++] = (byte) (0xe0 | c >> 12);
          buffer[lOutIndex++] = (byte) (0x80 | c >> 6 & 0x3f);
          buffer[lOutIndex++] = (byte) (0x80 | c & 0x3f);
        }
      }
        
      // All of this call's encoded bytes go to the delegate in one write.
      delegate.write(buffer, 0, lOutIndex);
    }
  }

  /**
   * Construct the ResettableUTF8Writer around the provided ResettableOutputStream.
   * 
   * @param anOut ResettableOutputStream on which UTF-8 encoded strings will ultimately be applied.
   * @param aBufferSize size of the character buffer.
   */
  public ResettableUTF8Writer(final ResettableOutputStream<? super T> anOut, final int aBufferSize)
  {
    super(anOut, new Proxy(anOut, aBufferSize));
  }
}
