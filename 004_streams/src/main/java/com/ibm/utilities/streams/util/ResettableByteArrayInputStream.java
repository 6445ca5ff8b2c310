/*
 * Serves bytes from a caller-supplied array as an InputStream that is reused by pointing it at new
 * data through reset rather than building a new stream. Reading covers the window from pos up to
 * end, where end is exclusive. reset sets data, pos and end. read, skip and available move pos
 * toward end or measure the gap between them. close drops the array and zeroes both indices. Both
 * reset methods assert that data is null, so with assertions enabled the stream must be closed
 * before it is reset again.
 */
package com.ibm.utilities.streams.util;

import com.ibm.utilities.streams.ResettableInputStream;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResettableByteArrayInputStream extends ResettableInputStream<byte[]> {
	private byte[] data;
	private int pos;
	private int end;
	  
	private static final String LOG_CLASS = ResettableByteArrayInputStream.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
	  
	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

  public int available() throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"available()");
    int result = end - pos;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"available()",result);
    return result;
  }

  
  public void close() throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"close()");
    data = null;
    end = 0;
    pos =0;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"close()");

  }

  
  public int read() throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"read()");
    int result = -1;
    // Masking maps the signed byte into 0..255, so only end of stream returns -1; for example, a
    // stored byte of -1 is returned as 255.
    if (pos < end) result = data[pos++] & 0xFF;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"read()",result);
    return result;
  }

  public int read(byte buf[], int off, int len) throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"read(buf, off, len)", new Object[]{buf,off,len});
    int count = Math.min(end - pos, len);
    if (count > 0) {
      System.arraycopy(data, pos, buf, off, count);
      pos += count;
    }
    // Returns -1 only when nothing was copied and pos has reached end, so a zero-length request
    // made before the end returns 0.
    int result = (count == 0 && pos == end) ? -1 : count;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"read(buf, off, len)",result);
    return result;
  }
   
  
  public void reset(byte[] in) throws IOException {
	
	assert data == null;
	// The logging level is checked again on each reset, so a level change takes effect on the next
	// reuse.
	bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"reset(in)",new Object[]{in});
    data = in;
    pos = 0;
    end = in.length;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"reset(in)");
    
  }

  public void reset(byte[] in, int aOff, int aLen) throws IOException {
	assert data == null;
	assert aOff >= 0;
	assert aLen >= 0;
    bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
  	if(bIsLogging) LOGGER.entering(LOG_CLASS,"reset(in, off, len)",new Object[]{in,aOff,aLen});
  	data = in;
    pos = aOff;
    // The sum aOff + aLen must not exceed in.length, or later reads fail inside System.arraycopy.
    end = aOff + aLen;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"reset(in, off, len)");
     
  }
  
  
  public long skip(long n) throws IOException {
	if(bIsLogging) LOGGER.entering(LOG_CLASS,"skip(len)",new Object[]{n});
    // The count is clamped to the bytes left; with 3 left, skip(10) moves pos to end and returns
    // 3.
    int count = (int) Math.min(end - pos, n);
    pos += count;
    if(bIsLogging) LOGGER.exiting(LOG_CLASS,"skip(len)",count);
    return count;
  }
  
}
