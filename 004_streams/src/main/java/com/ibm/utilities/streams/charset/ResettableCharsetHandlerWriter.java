/*
 * Routes every character written or appended to a charset-specific writer that is created on
 * demand for the charset in effect. reset(memento) records the memento, restores the default
 * charset and unbinds the active writer. setCharset then chooses the charset for the next binding.
 * The first write, append or close after that calls getWriter, which reuses or builds the charset
 * writer over the shared stream, resets it with the memento and delegates to it until the next
 * reset.
 */
package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writer that lazily creates a charset specific writer for the currently selected charset and
 * delegates all writes to it.
 */
public class ResettableCharsetHandlerWriter<T>
    extends ResettableWriter<T>
    implements CharsetHandler
{
  /* Constants */
  private static final String LOG_CLASS = ResettableCharsetHandlerWriter.class.getName();
  private static final Level LOG_LEVEL = Level.FINER;
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
  
  /* Instance Variables */
  /**
   * Holds the charset set by {@link #setCharset(Charset)} or {@link #reset(Object)}.
   */
  private Charset charset;
  
  /**
   * This stream provides I/O access to the underlying physical media.
   */
  private final ResettableOutputStream<? super T> stream;
  
  /**
   * Holds the memento set by {@link #reset(Object)}.
   */
  private T memento;
  
  /**
   * This value is used whenever a specific charset is not provided by the user/client.
   */
  private final Charset defaultCharset;
  
  /**
   * Buffer size used whenever a charset specific writer is created.
   */
  private final int bufferSize;

  /*
   * Operational State
   */

  private Charset writerCharset;
  /**
   * The last charset writer built; it is kept across resets and reused when writerCharset equals
   * the charset in effect, so only one writer is cached at a time.
   */
  private ResettableWriter<? super T> charsetWriter;
  /**
   * The writer bound for the current cycle; null after reset until the first write, append or
   * close calls getWriter.
   */
  private ResettableWriter<? super T> writer;
  
  /**
   * This helper value provides better performance for logging checks over directly invoking 
   * LOGGER(Level).
   */
  private boolean bIsLogging;

  public ResettableCharsetHandlerWriter(final ResettableOutputStream<? super T> aDelegate,
                                        final Charset aDefaultCharset,
                                        final int aBufferSize)
  {
    super();
    
    // Sampled once here and refreshed in reset, so a change to the logger level takes effect only
    // after the next reset.
    bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

    // These checks only run with assertions enabled; without them a null delegate or charset fails
    // later, in getWriter.
    assert aDelegate != null;
    assert aDefaultCharset != null;
    assert aBufferSize > 0;
    
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, 
                      "ResettableCharsetHandlerWriter(aDelegate, aDefaultCharset, aBufferSize)",
                      new Object[] { aDelegate, aDefaultCharset, aBufferSize });
    }
    
    stream = aDelegate;
    defaultCharset = aDefaultCharset;
    bufferSize = aBufferSize;
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, 
                      "ResettableCharsetHandlerWriter(aDelegate, aDefaultCharset, aBufferSize)");
    }
  }
  
  @Override
  public Writer append(char c)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "append(c)", new Object[] { (Character)c });
    }
    
    // Returns this wrapper rather than the delegate, so chained appends keep passing through
    // getWriter and the logging.
    getWriter().append(c);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "append(c)");
    }
    return this;
  }

  @Override
  public Writer append(CharSequence csq)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "append(csq)", new Object[] { csq });
    }
    
    getWriter().append(csq);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "append(csq)");
    }
    return this;
  }

  @Override
  public Writer append(CharSequence csq, int start, int end)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "append(csq, start, end)", 
                      new Object[] { csq, start, end });
    }
    
    getWriter().append(csq, start, end);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "append(csq, start, end)");
    }
    return this;
  }

  @Override
  public void close()
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "close()");
    }
    
    // Goes through getWriter, so a close with no prior write still builds or binds a charset
    // writer and resets it with the memento before closing it.
    getWriter().close();
    memento = null;
    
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
    
    // Unlike the write methods, flush never binds a writer; if nothing was written since reset,
    // there is nothing to flush.
    if (writer != null) {
      writer.flush();
    }

    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "flush()");
    }
  }
  
  /**
   * Binds lazily. Example: the default is A and the cached writer was built for A; after reset and
   * setCharset(B), the next write sees B differ from writerCharset and builds a writer for B; a
   * later reset followed by a write with A builds a new writer for A, because only the last one is
   * kept.
   */
  private final Writer getWriter() throws IOException
  {
    if (writer == null) {
      // charset is null before the first reset or after setCharset(null); the default is used
      // then.
      final Charset lCharset = charset != null ? charset : defaultCharset;
      if (charsetWriter == null || !lCharset.equals(writerCharset)) {
        writerCharset = lCharset;
        charsetWriter = Charsets.createCharsetWriter(stream, writerCharset, bufferSize);
      }
      
      writer = charsetWriter;
      // Every binding, even of a reused writer, resets it with the current memento.
      writer.reset(memento);
    }
    return writer;
  }

  @Override
  public void reset(T out)
    throws IOException
  {
    bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
    
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] { out });
    }

    memento = out;
    // Each cycle starts from the default charset, so setCharset must be called after reset to
    // change the charset.
    charset = defaultCharset;
    writer = null;
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "reset(out)");
    }
  }

  @Override
  public Charset setCharset(final Charset aCharset)
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "setCharset(aCharset)", new Object[] { aCharset });
    }
      
    final Charset lOriginalCharsetCharset = charset;
    
    // Only recorded here; once writer is bound, getWriter skips selection, so the new charset is
    // used only after the next reset.
    charset = aCharset;
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "setCharset(aCharset)", lOriginalCharsetCharset);
    }
    // Returns the previous value, which is null before the first reset or setCharset.
    return lOriginalCharsetCharset;
  }

  @Override
  public void write(char[] cbuf)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "write(cbuf)", new Object[] { cbuf });
    }
    
    getWriter().write(cbuf);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "write(cbuf)");
    }
  }

  @Override
  public void write(char[] cbuf, int off, int len)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[] { cbuf, off, len });
    }
    
    getWriter().write(cbuf, off, len);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
    }
  }

  @Override
  public void write(int c)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "write(c)", new Object[] { (Integer)c });
    }
    
    getWriter().write(c);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "write(c)");
    }
  }

  @Override
  public void write(String str)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "write(str)", new Object[] { str });
    }
    
    getWriter().write(str);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "write(str)");
    }
  }

  @Override
  public void write(String str, int off, int len)
    throws IOException
  {
    if (bIsLogging) {
      LOGGER.entering(LOG_CLASS, "write(str, off, len)", new Object[] { str, off, len });
    }
    
    // Like the other write and append methods, binds the charset writer on first use after reset.
    getWriter().write(str, off, len);
    
    if (bIsLogging) {
      LOGGER.exiting(LOG_CLASS, "write(str, off, len)");
    }
  }

}
