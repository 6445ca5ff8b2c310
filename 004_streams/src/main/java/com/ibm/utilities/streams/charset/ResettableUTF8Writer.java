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
   * A single Java char is encoded in at most 3 bytes and a surrogate pair (two chars) in 4 bytes,
   * so no more than 3 bytes per char are needed.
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

    /**
     * A high surrogate held for the low surrogate of the next char, which may come in the next
     * copy; 0 when none is held.
     */
    private char highSurrogate;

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
      
      // This guarantees that copy() of up to aBufferSize chars, plus a high surrogate held from
      // the previous copy, never overruns. Example: 512 chars need at most 1539 bytes.
      buffer = new byte[(aBufferSize + 1) * MAX_BYTES_PER_CHAR];
      delegate = aDelegate;
    }
    
    /**
     * Writes a high surrogate still held at the end alone, in three bytes.
     */
    @Override
    public void close()
      throws IOException
    {
      super.close();
      if (highSurrogate != 0) {
        delegate.write(new byte[] { (byte) (0xe0 | highSurrogate >> 12),
            (byte) (0x80 | highSurrogate >> 6 & 0x3f), (byte) (0x80 | highSurrogate & 0x3f) });
        highSurrogate = 0;
      }
    }

    @Override
    public void reset()
      throws IOException
    {
      highSurrogate = 0;
      super.reset();
    }

    /**
     * Encodes the given characters as UTF-8 (one to three bytes per char, four per surrogate
     * pair) and writes them to the delegate.
     */
    @Override
    protected void copy(final char[] aArray, final int aOffset, final int aLength)
      throws IOException
    {
      final int lEnd = aOffset + aLength;
      
      int lOutIndex = 0;
  
      for (int lInIndex = aOffset; lInIndex < lEnd; lInIndex++) {
        char c = aArray[lInIndex];
        if (highSurrogate != 0 && !Character.isLowSurrogate(c)) {
          // A held high surrogate without its low surrogate is written alone, in three bytes.
          buffer[lOutIndex++] = (byte) (0xe0 | highSurrogate >> 12);
          buffer[lOutIndex++] = (byte) (0x80 | highSurrogate >> 6 & 0x3f);
          buffer[lOutIndex++] = (byte) (0x80 | highSurrogate & 0x3f);
          highSurrogate = 0;
        }
        if (c <= MAX_LEVEL_1) {
          buffer[lOutIndex++] = (byte) c;
        } else if (c <= MAX_LEVEL_2) {
          // Two-byte form for 0x80..0x7FF. Example: 0xE9 becomes 0xC3 0xA9.
          buffer[lOutIndex++] = (byte) (0xc0 | c >> 6);
          buffer[lOutIndex++] = (byte) (0x80 | c & 0x3f);
        } else if (Character.isHighSurrogate(c)) {
          // Held until the next char, which may be its low surrogate.
          highSurrogate = c;
        } else if (highSurrogate != 0) {
          // Four-byte form for a surrogate pair (supplementary code point).
          final int lCodePoint = Character.toCodePoint(highSurrogate, c);
          highSurrogate = 0;
          buffer[lOutIndex++] = (byte) (0xf0 | lCodePoint >> 18);
          buffer[lOutIndex++] = (byte) (0x80 | lCodePoint >> 12 & 0x3f);
          buffer[lOutIndex++] = (byte) (0x80 | lCodePoint >> 6 & 0x3f);
          buffer[lOutIndex++] = (byte) (0x80 | lCodePoint & 0x3f);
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
