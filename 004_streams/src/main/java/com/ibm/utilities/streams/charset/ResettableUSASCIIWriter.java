package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.buffering.BufferedWriterProxy;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each character as a single byte (US-ASCII) to a ResettableOutputStream.
 */
public class ResettableUSASCIIWriter<T>
    extends BufferedWriterAdapter<T>
{
  private static final class Proxy
      extends BufferedWriterProxy
  {
    /* Instance Variables */
    /* Constructor Arguments */
    /*
     * Internal Write Buffer
     */
    /**
     * Used to always write data out to the {@link OutputStream} in chunks.
     */
    private final byte[] buffer;
    
    /**
     * Used to write out encoded character data.
     */
    private final OutputStream delegate;
    
    /* Instance Methods */
    /**
     * Constructs a Proxy, which will delegate (buffered) writes to delegate.
     *  
     * @param aDelegate used by this class to write US-ASCII encoded data to.
     * @param aBufferSize size of the write buffer.
     */
    public Proxy(final OutputStream aDelegate, final int aBufferSize)
    {
      super(aBufferSize); 
      
      assert aDelegate != null;
      
      buffer = new byte[aBufferSize];
      delegate = aDelegate;
    }
    
    @Override
    protected void copy(final char[] aArray, final int aOffset, final int aLength)
      throws IOException
    {
      for (int i = 0; i < aLength; i++) {
        char c = aArray[aOffset + i];

        // Each char is cast to its low 8 bits. Chars above 0x7F are not replaced and still become
        // one byte. aLength must not exceed buffer.length.
        buffer[i] = (byte)c;
      }
      
      // Each copy() call results in exactly one write to the delegate.
      delegate.write(buffer, 0, aLength);
    }
  }

  /**
   * Construct the ResettableUSASCIIWriter around the provided ResettableOutputStream.
   * 
   * @param anOut ResettableOutputStream on which US-ASCII encoded strings will ultimately be applied.
   * @param aBufferSize size of the write buffer.
   */
  public ResettableUSASCIIWriter(final ResettableOutputStream<? super T> anOut, final int aBufferSize)
  {
    super(anOut, new Proxy(anOut, aBufferSize));
  }
}
