package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bridges this writer with the logging utility. Note that all 
 * messages are logged at the "finer" level so they may be ignored
 * by the logger.
 * 
 */

public class ResettableLoggingWriter<T> extends ResettableWriter<T> {

  private static final String LOG_CLASS = ResettableLoggingWriter.class.getName();
  private static final Level LOG_LEVEL = Level.FINER;
	
	
  private final Logger logger;
  private final ResettableWriter<? super T> delegate;
  /**
   * False until the first reset(T), so calls before it are not logged. It is rechecked on each
   * reset.
   */
  private boolean bIsLogging;
	
	 
	 
  /**
   * Construct a logging writer that will write all messages to the logger parameter. 
   * 
   * @param aLogger all messages will be logged to this java.util.logging.Logger instance
   * @param aOutput this logging writer will be backed by this writer instance
   */
  public ResettableLoggingWriter(Logger aLogger, ResettableWriter<? super T> aOutput) {
    // Every call is forwarded to delegate. This class adds only entering and exiting log records
    // around it.
    delegate = aOutput;
    logger = aLogger;
  }

  public Writer append(char aChar) throws IOException {
    if (bIsLogging) 	logger.entering(LOG_CLASS, "append(c)",new Object[]{aChar});
    delegate.append(aChar);
    if (bIsLogging) logger.exiting(LOG_CLASS, "append(c)");
    // Returns this wrapper, not the delegate, so chained calls stay logged.
    return this;
  }

  public Writer append(CharSequence aSequence) throws IOException {
    if (bIsLogging) logger.entering(LOG_CLASS, "append(csq)",new Object[]{aSequence});
    delegate.append(aSequence); 
    if (bIsLogging)	logger.exiting(LOG_CLASS, "append(csq)");
    return this;
  }

  public Writer append(CharSequence aSequence, int aStart, int aEnd) throws IOException {
    // subSequence runs only when logging. With bad start or end it then throws here, before the
    // delegate is called.
    if (bIsLogging) logger.entering(LOG_CLASS, "append(csq, start, end)" ,new Object[]{aSequence.subSequence(aStart, aEnd)});
    delegate.append(aSequence, aStart, aEnd); 
    if (bIsLogging)	logger.exiting(LOG_CLASS, "append(csq, start, end)");
    return this;
  }

  public void close() throws IOException {
	if (bIsLogging) logger.entering(LOG_CLASS, "close()");
    delegate.close();
	if (bIsLogging)	logger.exiting(LOG_CLASS, "close()");
  }

  public void flush() throws IOException {
	if (bIsLogging) logger.entering(LOG_CLASS, "flush()");
    delegate.flush();
	if (bIsLogging)	logger.exiting(LOG_CLASS, "flush()");
  }

  
  /**
   * set the output on the underlying writer and initialize
   * 
   * @param aOutput the new output to set
   */
  public void reset(T aOutput) throws IOException {
	// The level is read again here, so a changed logger level takes effect at the next reset.
	bIsLogging = logger.isLoggable(LOG_LEVEL);
	if (bIsLogging) logger.entering(LOG_CLASS, "reset(out)", new Object[]{aOutput});
    // The new output goes to the delegate; this wrapper keeps no output of its own.
    delegate.reset(aOutput);
	if (bIsLogging)	logger.exiting(LOG_CLASS, "reset(out)");
  }

  public void write(char[] aBuffer) throws IOException {
	// Building the String copies the buffer for the log message, and only while logging.
	if (bIsLogging) logger.entering(LOG_CLASS, "write(cbuf)",new Object[]{String.valueOf(aBuffer)});
    delegate.write(aBuffer);
	if (bIsLogging)	logger.exiting(LOG_CLASS, "write(cbuf)");
  }

  
  public void write(char[] aBuffer, int aOff, int aLen) throws IOException  {
	if (bIsLogging) logger.entering(LOG_CLASS, "write(cbuf, off, len)",new Object[]{String.valueOf(aBuffer,aOff,aLen)});
    delegate.write(aBuffer, aOff, aLen);
	if (bIsLogging)	logger.exiting(LOG_CLASS, "write(cbuf, off, len)");
  }

  public void write(int aChar) throws IOException {
	if (bIsLogging) logger.entering(LOG_CLASS, "write(c)",new Object[]{aChar});
    delegate.write(aChar);
	if (bIsLogging)	logger.exiting(LOG_CLASS, "write(c)");
  }

  public void write(String aString) throws IOException {
	if (bIsLogging) logger.entering(LOG_CLASS, "write(str)",new Object[]{aString});
    delegate.write(aString);
	if (bIsLogging)	logger.exiting(LOG_CLASS, "write(str)");
  }

  public void write(String aString, int aOff, int aLen) throws IOException {
	// Only the written range is logged. Bad offsets throw from subSequence before the delegate
	// sees them, and only while logging.
	if (bIsLogging) logger.entering(LOG_CLASS, "write(str, off, len)",new Object[]{aString.subSequence(aOff, aOff+aLen)});
    delegate.write(aString, aOff, aLen);
	if (bIsLogging)	logger.exiting(LOG_CLASS, "write(str, off, len)");
  }

}
