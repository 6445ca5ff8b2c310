/*
 * Reads chars from a CharSequence window from pos up to end, where end is exclusive, and is reused
 * by pointing it at new text through reset. Single-char reads call charAt directly. Bulk reads go
 * through the protected copy method, which a subclass can override. Each reset re-checks the
 * logging level and replaces the sequence and both indices. close drops the sequence and sets pos
 * and end to 0, after which ready returns false and read returns -1.
 */
package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.ResettableReader;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResettableCharSequenceReader<T extends CharSequence> extends ResettableReader<T> {

  private static final String LOG_CLASS = ResettableCharSequenceReader.class.getName();
  private static final Level LOG_LEVEL = Level.FINER;
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	private T data;
	private int pos;
	private int end;
	
	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
	
  
  
  public void close() throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"close()");
    data = null;
    end = 0;
    pos =0;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"close()");

  }

  /**
   * Fills aChar from the last index to the first; the caller keeps aCount within the chars left,
   * so charAt stays inside the window.
   */
  protected void copy(T aString, int aOff, char[] aChar, int aCharOff, int  aCount)  {
	  for (int k=aCount-1; k>=0; k--) aChar[aCharOff + k] = aString.charAt(aOff + k);
  }
  
  
  public int read() throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"read()");
    int result = -1;
    // The char is widened to an int in 0..65535, so it can never be confused with the -1 end
    // marker.
    if (pos < end) result = data.charAt(pos++);
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"read()",result);
    
    return result;
  }

  public int read(char buf[], int off, int len) throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"read(buf, off, len)", new Object[]{buf,off,len});
    int count = Math.min(end - pos, len);
    if (count > 0) {
      copy(data, pos, buf, off, count);
      pos += count;
    }
    // A request of len 0 before the end returns 0; -1 comes back only once pos equals end.
    int result = (count == 0 && pos == end) ? -1 : count;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"read(buf, off, len)",result);
    
    return result;
  }
   


  public boolean ready() throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"ready()");
    final boolean result = pos < end;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"ready()",result);
    return result;
  }



  /**
   * establish a std, but resettable, reader.
   */
  public void reset(T t) throws IOException {
	assert t != null; 
	bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"reset(in)",new Object[]{t});
    data = t;
    pos = 0;
    // The length is read once here, and reads go by this end rather than by the sequence's current
    // length.
    end = t.length();
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"reset(in)");
  }

  public void reset(T t, int aOff, int aLen) throws IOException {
	assert  t != null;
	assert aOff >= 0;
	assert aLen >= 0;
    bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
  	if(bIsLogging) LOGGER.entering(LOG_CLASS,"reset(in, off, len)",new Object[]{t,aOff,aLen});
  	data = t;
    pos = aOff;
    // The window is half-open: aOff 2 with aLen 3 serves indices 2, 3 and 4, and the caller keeps
    // it within t.length().
    end = aOff + aLen;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"reset(in, off, len)");
  }

  public long skip(long n) throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"skip(len)",new Object[]{n});
    // The count is clamped to the chars left, so skip(10) with 4 left returns 4 and leaves pos at
    // end.
    int count = (int) Math.min(end - pos, n);
    pos += count;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"skip(len)",count);
    return count;
  }

 
}
