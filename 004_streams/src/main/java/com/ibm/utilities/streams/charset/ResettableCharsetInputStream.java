package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableInputStream;
import com.ibm.utilities.streams.ResettableReader;
import com.ibm.utilities.streams.charset.encoder.CharsetEncoder;

import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads characters from a reader and serves them as encoded bytes. It starts closed and at EOF,
 * and only reset() opens it. Bytes that do not fit the caller's array are kept in dstBuffer and
 * served first on the next read.
 */
public class ResettableCharsetInputStream<T>
    extends ResettableInputStream<T>
    implements Channel
{
  /* Constants */
  private static final String LOG_CLASS = ResettableCharsetInputStream.class.getName();
  private static final Level LOG_LEVEL = Level.FINER;
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
  
  /*
   * Constructor parameters
   */
  
  /**
   * Encoder used to convert the characters read from our delegate into bytes.
   */
  private final CharsetEncoder encoder;
  
  /**
   * This is the reader from which we read characters.
   */
  private final ResettableReader<? super T> delegate;
  
  /*
   * Operational State
   */
  
  /**
   * Was our channel closed by a call to {@link Channel#close()} or by detecting an end of input?
   */
  private boolean bIsOpen = false;
  
  /**
   * Reached the end of the underlying character input stream.
   */
  private boolean bIsEOF = true;
  
  /**
   * This helper value provides better performance for logging checks over directly invoking 
   * LOGGER(Level).
   */
  private boolean bIsLogging;
  
  /*
   * Reusable buffers
   */
  /**
   * Reusable character buffer used to read from our underlying reader.
   */
  private char[] srcBuffer;
  
  /**
   * Persists any leftover encoded bytes between calls.
   * <p>
   * This is necessary because reads must provide a destination buffer and this buffer may not be 
   * large enough to hold a full character worth of data.
   */
  private final byte[] dstBuffer;
  
  /**
   * Index of the next byte to serve to the requester.
   */
  private int dstPos;
  
  /**
   * Number of bytes written to destination buffer by the underlying encoder.
   */
  private int dstCount;
  
  /**
   * The maximum amount of bytes that the encoder may need to represent any single character.
   */
  private final int maxCharSize;
 
  /**
   * Constructs a ResettableCharsetInputStream that reads characters from the provided delegate
   * and encodes them with the given charset.
   * 
   * @param aDelegate
   *          reader from which characters are read
   * @param aCharset
   *          charset used to encode the characters read
   */
  public ResettableCharsetInputStream(final ResettableReader<? super T> aDelegate, 
                                      final Charset aCharset)
  {
    this(aDelegate, Charsets.getCharsetEncoder(aCharset));
  }

  /**
   * Constructs a ResettableCharsetInputStream that reads characters from the provided delegate
   * and encodes them with the given encoder.
   * 
   * @param aDelegate
   *          reader from which characters are read
   * @param aEncoder
   *          encoder used to convert the characters read into bytes
   */
  public ResettableCharsetInputStream(final ResettableReader<? super T> aDelegate,
                                      final CharsetEncoder aEncoder)
  {
    super();
    
    bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    assert aDelegate != null;
    assert aEncoder != null;
    
    delegate = aDelegate;
    encoder = aEncoder;
    
    // Example: an encoder needing at most 3 bytes per character gives a 4-byte dstBuffer. Indexes
    // 0..2 hold one encoded character and index 3 is the target of read().
    maxCharSize = encoder.getMaxBufferSize(1);
    dstBuffer = new byte[maxCharSize + 1];
  }

  @Override
  public void close()
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "close()");
    }
    
    // Once closed, reaching EOF returns -1 without emitting the encoder's finishing bytes.
    bIsOpen = false;
    
    delegate.close();

    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "close()");
    }
  }

  /**
   * Returns the underlying character set encoder's {@link Charset} value.
   * 
   * @return the {@link Charset} that the underlying {@link CharsetEncoder} is operating with.
   */
  public Charset getCharset()
  {
    return encoder.getCharset();
  }

  @Override
  public boolean isOpen()
  {
    return bIsOpen;
  }

  @Override
  public boolean markSupported()
  {
    return false;
  }

  @Override
  public int read()
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "read()");
    }
    
    int lReturnValue;
    
    /* The last slot of dstBuffer is never used by the encoder and serves as the target here */
    if (read(dstBuffer, maxCharSize, 1) == -1) {
      lReturnValue = -1;
    } else {
      // The mask maps the signed byte to 0..255, so only end of stream returns -1.
      lReturnValue = dstBuffer[maxCharSize] & 0xff;
    }
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "read()", lReturnValue);
    }

    return lReturnValue;
  }

  @Override
  public int read(byte[] aByteArray, int offset, int length)
    throws IOException
  {
    assert aByteArray != null;
    
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "read(b, off, len)", new Object[] { offset, length });
    }
    
    int lReturnValue;
    
    // A zero or negative length returns 0 without reading or ending the stream.
    if (length > 0) {
      final int lEndIndex = offset + length;
      int lCurIndex = offset;
      
      /*
       * 1. Read from dstBuffer into aByteArray as much as possible.  Always a good first move as
       * this will deplete any unconsumed bytes from the dstBuffer that is left over from a previous
       * call through the read(...) method.
       */
      if (dstPos < dstCount) {
        // Leftover bytes from an earlier call go out first so that byte order is kept.
        final int lCount = Math.min(lEndIndex - lCurIndex, dstCount - dstPos);
        
        System.arraycopy(dstBuffer, dstPos, aByteArray, lCurIndex, lCount);
        
        dstPos += lCount;
        lCurIndex += lCount;
      }

      /*
       * 2. Read and encode further characters while the caller still has room.
       */
      if (lCurIndex < lEndIndex && !bIsEOF) {
        /*
         * 2.2 Detect if we need to grow our srcBuffer.
         */
        
        final int lCharCapacity = ((lEndIndex - lCurIndex) + maxCharSize - 1) / maxCharSize;
        
        if (srcBuffer == null || srcBuffer.length < lCharCapacity) {
          srcBuffer = new char[lCharCapacity];
        }
        
        /*
         * 2.3  MAIN LOOP: Read characters from the delegate into srcBuffer and encode them
         * directly into the caller's aByteArray while the caller has space for at least one
         * character's worth of encoded data.
         */
        final int lSafeEndIndex = lEndIndex - maxCharSize + 1;

        // Runs only while at least maxCharSize bytes of room remain, so every character read fits
        // whole in the caller's array. Example: end 10 and maxCharSize 3 give a safe end of 8. At
        // index 7, 3 bytes of room are still left.
        while (lCurIndex < lSafeEndIndex && !bIsEOF) {
          // The count asked for is in characters: room divided by maxCharSize, rounded down. It is
          // at least 1 inside this loop. The result is a character count as well.
          final int lReadBytesCount = delegate.read(srcBuffer, 0, (lEndIndex - lCurIndex) / maxCharSize);
          
          if (lReadBytesCount == -1) {
            /* EOF */
            bIsEOF = true;
          } else {
            lCurIndex += encoder.encode(aByteArray, lCurIndex, srcBuffer, 0, lReadBytesCount);
          }
        }
        
        /*
         * 2.4  SPECIAL CASE LOOP: The remaining caller space may be too small for a whole encoded
         * character, so encode one character at a time into dstBuffer and drain it from there
         * until lCurIndex == lEndIndex or bIsEOF.
         */
        while (lCurIndex < lEndIndex && !bIsEOF) {
          // Reads one character at a time so that its encoded bytes can be split. The bytes that
          // do not fit stay in dstBuffer (dstPos..dstCount) for the next call.
          assert lEndIndex - lCurIndex < maxCharSize;
          assert dstPos == dstCount;
          
          /* Step 1: read in character @ lCurIndex (or EOF) */ 
          dstPos = 0;
          int lCharReadCount = delegate.read(srcBuffer, 0, 1);
          if (lCharReadCount == -1) {
            bIsEOF = true;
            dstCount = 0;
          } else {
            dstCount = encoder.encode(dstBuffer, dstPos, srcBuffer, 0, lCharReadCount);
          }
          /* Step 2: drain dstBuffer into aByteArray */
          final int lDstCount = Math.min(lEndIndex - lCurIndex, dstCount - dstPos);
          
          System.arraycopy(dstBuffer, dstPos, aByteArray, lCurIndex, lDstCount);
          
          dstPos += lDstCount;
          lCurIndex += lDstCount;
        }
      }

      // Nothing was produced and input is exhausted. The encoder's finishing bytes are emitted
      // exactly once. Clearing bIsOpen makes every later call return -1. Finishing bytes that do
      // not fit are drained by step 1 of the next call.
      if (lCurIndex == offset && bIsEOF) {
        assert dstPos == dstCount;
        
        if (bIsOpen) {
          /*
           * 3. Emit any bytes the encoder produces when finishing.
           */
          dstPos = 0;
          dstCount = encoder.finish(dstBuffer, dstPos);
          if (dstPos < dstCount) {
            final int lDstCount = Math.min(lEndIndex - lCurIndex, dstCount - dstPos);
            
            System.arraycopy(dstBuffer, dstPos, aByteArray, lCurIndex, lDstCount);
            
            dstPos += lDstCount;
            
            // lCurIndex equals offset here, so this is just lDstCount.
            lReturnValue = lCurIndex + lDstCount - offset;
          } else {
            lReturnValue = -1;
          }
          bIsOpen = false;
        } else {
          lReturnValue = -1;
        }
      } else {
        lReturnValue = lCurIndex - offset;
      }
    } else {
      lReturnValue = 0;
    }

    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "read(b, off, len)", lReturnValue);
    }

    return lReturnValue;
  }

  @Override
  public void reset(T in)
    throws IOException
  {
    bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
    
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "reset(in)", new Object[] { in });
    }

    /* Reset our delegate and then ourself to reflect the new delegate state. */
    delegate.reset(in);

    /* Reset our internal variables */
    dstPos = 0;
    // Any bytes the encoder emits on reset are placed in dstBuffer and served before the first
    // encoded character.
    dstCount = encoder.reset(dstBuffer, dstPos);
    
    bIsOpen = true;
    bIsEOF = false;
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "reset(in)");
    }
  }
}
