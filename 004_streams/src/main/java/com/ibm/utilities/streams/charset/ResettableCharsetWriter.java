package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.buffering.BufferedWriterAdapter;
import com.ibm.utilities.streams.buffering.BufferedWriterProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * This class is a variant of {@link BufferedWriterAdapter} extended with character set 
 * encoding.
 * <p>
 * Character set encoding is done by means of the Java {@link CharsetEncoder}.
 */
public class ResettableCharsetWriter<T>
    extends BufferedWriterAdapter<T>
{
  private static final class Proxy
      extends BufferedWriterProxy
  {
    /* Instance Variables */
    /* Constructor Arguments */
    /**
     * Used to write out encoded character data.
     */
    private final OutputStream delegate;
    
    private final CharsetEncoder encoder;
    
    private final CharBuffer inBuffer;
    
    private final ByteBuffer outBuffer;
    
    /* Instance Methods */
    /**
     * Constructs a Proxy, which will encode (buffered) writes with the given charset and write
     * them to the delegate.
     *  
     * @param aDelegate used by this class to write encoded data to.
     * @param aCharset charset used to encode the characters.
     * @param aBufferSize size of the character buffer.
     */
    public Proxy(final OutputStream aDelegate, final Charset aCharset, final int aBufferSize)
    {
      super(aBufferSize); 
      
      assert aDelegate != null;
      assert aCharset != null;
      
      delegate = aDelegate;
      // With REPLACE, malformed or unmappable input produces the encoder's replacement bytes
      // instead of throwing.
      encoder = 
          aCharset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
                               .onUnmappableCharacter(CodingErrorAction.REPLACE);
      
      inBuffer = CharBuffer.allocate(aBufferSize + 1);
      
      // Sized so that one full inBuffer can encode in a single pass. Example: 1024 chars at 3.0
      // max bytes per char gives 3072 bytes.
      outBuffer = ByteBuffer.allocate((int)(aBufferSize * encoder.maxBytesPerChar()));
    }

    @Override
    public void close()
      throws IOException
    {
      // Pending buffered characters are pushed through copy() first. Then the encoder is told
      // input has ended and flushed, so any bytes it still holds are written.
      super.close();
      
      inBuffer.flip();
      encoder.encode(inBuffer, outBuffer, true);
      encoder.flush(outBuffer);
      
      // outBuffer is not flipped, so position() is the number of bytes produced.
      final int lOutBufferRemaining = outBuffer.position();
      if (lOutBufferRemaining > 0) {
        write(outBuffer, lOutBufferRemaining);
      }
    }
    
    @Override
    protected void copy(final char[] aArray, final int aOffset, final int aLength)
      throws IOException
    {
      /* Iterate until the encoder has taken all it can; a trailing high surrogate stays */
      inBuffer.put(aArray, aOffset, aLength);
      // inBuffer is flipped so the encoder reads what was just put. aLength must not exceed
      // inBuffer's capacity, or put() throws BufferOverflowException.
      inBuffer.flip();
      
      while (encoder.encode(inBuffer, outBuffer, false).isOverflow() || outBuffer.position() > 0) {
        // Writes the bytes produced in this pass, then clears so the next pass starts at index 0.
        write(outBuffer);
        outBuffer.clear();
      }
      inBuffer.compact();
    }
    
    @Override
    public void reset()
        throws IOException
    {
      // A CharsetEncoder that has been flushed must be reset before it can encode again, so this
      // is required after close().
      encoder.reset();
      inBuffer.clear();
      outBuffer.clear();
      super.reset();
    }
    
    private final void write(ByteBuffer aSrcBuffer)
      throws IOException
    {
      // Both buffers come from allocate() and so are array-backed. position() is the byte count.
      delegate.write(aSrcBuffer.array(), aSrcBuffer.arrayOffset(), aSrcBuffer.position());
    }
    
    private final void write(ByteBuffer aSrcBuffer, final int aLength)
      throws IOException
    {
      delegate.write(aSrcBuffer.array(), aSrcBuffer.arrayOffset(), aLength);
    }
  }

  /**
   * Construct the ResettableCharsetWriter around the provided ResettableOutputStream.
   * 
   * @param anOut ResettableOutputStream on which encoded strings will ultimately be applied.
   * @param aCharset charset used to encode the characters.
   * @param aBufferSize size of the character buffer.
   */
  public ResettableCharsetWriter(final ResettableOutputStream<? super T> anOut, 
                                 final Charset aCharset,
                                 final int aBufferSize)
  {
    super(anOut, new Proxy(anOut, aCharset, aBufferSize));
  }
}
