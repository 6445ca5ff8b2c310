package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.charset.decoder.CharsetDecoder;

import java.io.IOException;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Output stream that decodes the bytes written to it with a {@link CharsetDecoder} and writes the
 * resulting characters to a delegate {@link ResettableWriter}.
 */
public class ResettableCharsetOutputStream<T>
    extends ResettableOutputStream<T>
    implements Channel
{
  /* Logging Constants */
  private static final String LOG_CLASS = ResettableCharsetOutputStream.class.getName();
  private static final Level LOG_LEVEL = Level.FINER;
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
  
  /**
   * This buffer contains translated characters that are the destination of a character set
   * translation.
   */
  private char[] buffer;

  /**
   * Buffer used for single byte writes.
   */
  private final byte[] singleByteBuffer = new byte[1];
  
  /**
   * Writer to which decoded characters are written.
   */
  private final ResettableWriter<? super T> delegate;
  
  /**
   * Decoder used to convert the written bytes into characters.
   */
  private final CharsetDecoder decoder;
  
  /**
   * This helper value provides better performance for logging checks over directly invoking 
   * LOGGER(Level).
   */
  private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

  /**
   * Is our channel open, i.e. reset and not yet closed?
   */
  private boolean bIsOpen;
  
  /**
   * Construct the ResettableCharsetOutputStream around the provided writer and decoder.
   * 
   * @param aDelegateWriter ResettableWriter to which decoded characters are written
   * @param aDecoder        decoder used to convert written bytes into characters
   */
  public ResettableCharsetOutputStream(final ResettableWriter<? super T> aDelegateWriter,
                                       final CharsetDecoder aDecoder)
  {
    super();
    
    assert aDelegateWriter != null;

    delegate = aDelegateWriter;
    decoder = aDecoder;
  }
  
  /**
   * This method handles the allocation of the character buffer for our decoder should we need to
   * allocate more space.
   * 
   * @param aRemainingBytes the number of bytes about to be decoded.
   */
  private void assertBuffer(final int aRemainingBytes)
  {
    // The buffer only ever grows and is never shrunk. A size of 0 or less leaves the current
    // buffer, possibly null, in place.
    final int lBufferSize = decoder.getMaxBufferSize(aRemainingBytes);
    
    if (lBufferSize > 0 && (buffer == null || buffer.length < lBufferSize)) {
      buffer = new char[lBufferSize];
    }
  }
  
  @Override
  public void close()
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "close()");
    }

    // Closing when not open, either never reset or already closed, does nothing. In that case the
    // delegate is not closed and decoder.finish() is not called again.
    if (bIsOpen) {
      assertBuffer(0);
  
      // Characters held back by the decoder are flushed before the delegate closes. After the
      // delegate closes they could no longer be written.
      try {
        final int lFinalWriteSize = decoder.finish(buffer, 0);
        
        if (lFinalWriteSize > 0) {
          delegate.write(buffer, 0, lFinalWriteSize);
        }
      } finally {
        bIsOpen = false;
        delegate.close();
      }
    }
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "close()");
    }
  }
  
  @Override
  public void flush()
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "flush()");
    }

    delegate.flush();
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "flush()");
    }
  }

  @Override
  public boolean isOpen()
  {
    return bIsOpen;
  }
  
  @Override
  public void reset(final T aDelegateOutputStream)
    throws IOException
  {
    bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
    
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] { aDelegateOutputStream });
    }

    // The delegate is retargeted first so that characters the decoder emits on reset go to the new
    // output.
    delegate.reset(aDelegateOutputStream);

    bIsOpen = true;
    
    /* Write any characters the decoder emits on reset */
    assertBuffer(0);
    int lResetSize = decoder.reset(buffer, 0);
    if (lResetSize > 0) {
      delegate.write(buffer, 0, lResetSize);
    }
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "reset(out)");
    }
  }
  
  @Override
  public void write(final byte b[], final int off, final int len)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "write(b, off, len)", new Object[] { off, len });
    }

    // A zero-length write skips the decoder and the delegate entirely.
    if (len > 0) {
      assertBuffer(len);
      /*
       * Decode the bytes and write the resulting characters to the delegate.
       */
      final int lConversionSize = decoder.decode(buffer, 0, b, off, len);
      
      if (lConversionSize > 0) {
        delegate.write(buffer, 0, lConversionSize);
      }
    }
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "write(b, off, len)");
    }
  }
  
  @Override
  public void write(final int b)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "write(b)", new Object[] { b });
    }

    // Only the low 8 bits of b are kept, as OutputStream.write(int) specifies.
    singleByteBuffer[0] = (byte) b;
    write(singleByteBuffer, 0, 1);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "write(b)");
    }
  }
}
