package com.ibm.utilities.streams.util;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Writer that stores nothing itself. It scans written characters for one pattern and hands each
 * match, and the text between matches, to the handler. A pattern, a handler and a reset call are
 * needed before the first write. Up to tokenLen-1 trailing characters that could begin a match are
 * held in buffer until later input decides them.
 */
public class BoyerMooreWriter extends Writer {
	
	private static final String LOG_CLASS = BoyerMooreWriter.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);


	/**
	 * Pre-process tokens and store first level shift offsets.
	 */
	private static final void computeBadShifts(int[] aBadShift, char[] aToken, int aTokenLen) {
		// Characters absent from the pattern allow a full-length shift. The last pattern character
		// is left out so that no entry is 0. For "abcab" this gives a=1, b=3, c=2 and all others
		// 5. Characters with equal low 8 bits share an entry and the later occurrence wins, so the
		// shift is never larger than the exact one.
		Arrays.fill(aBadShift, aTokenLen);
		for(int k=0; k<aTokenLen-1; k++) 
			aBadShift[mask(aToken[k])] = aTokenLen - k -1;
	}
	
	/**
	 * Pre-process tokens and store second level shift offsets.
	 */
	private static final void computeGoodShifts(final int[] aGoodShift, final char[] aToken, final int aTokenLen) {
		// Suffixes[i] is the length of the longest substring ending at i that is also a suffix of
		// the token.
		int[] Suffixes = new int[aTokenLen];
		computeSuffixes(Suffixes, aToken, aTokenLen);

		// Entries are indexed by the token position of the mismatch. This pass gives unset entries
		// the shift that aligns a prefix which is also a suffix.
		Arrays.fill(aGoodShift, 0, aTokenLen, aTokenLen);
		int j=0;
		for(int i=aTokenLen-1; i>=0; i--) {
			if(Suffixes[i] == i+1) {
				for(; j<aTokenLen-1-i; j++)
					if(aGoodShift[j] == aTokenLen) aGoodShift[j] = aTokenLen-1-i;
			}
		}
		// This pass overwrites entries with the shift to the nearest earlier copy of the matched
		// suffix. For "abcab" the result is [3,3,3,5,1], and every entry is at least 1.
		for(int i=0; i<=aTokenLen-2; i++) aGoodShift[aTokenLen-1-Suffixes[i]] = aTokenLen-1-i;

	}

	
	/**
	 * Compute the suffixes of the skip array in linear time
	 */
	private static final void computeSuffixes(final int[] aSuffixes, final char[] aToken, final int aTokenLen){
	
		  // f and g bound the last window found to match a suffix. For i inside it, the mirrored
		  // value is reused while it stays inside the window; otherwise comparison resumes from g.
		  // For "abcab" the result is [0,2,0,0,5].
		  int f=0, g;
		  g = aTokenLen - 1;
		  aSuffixes[g] = aTokenLen;
		  for(int i = aTokenLen - 2 ;i >= 0; i--){
		    if (i > g && aSuffixes[i + aTokenLen - 1 - f] < i - g) aSuffixes[i] = aSuffixes[i + aTokenLen - 1 - f];
		    else{
		      if (i < g) g=i;
		      f=i;
		      while (g >= 0 && aToken[g] == aToken[g + aTokenLen - 1 - f]) g--;
		      aSuffixes[i] = f - g;
		    }
		  }
	}


	
	/** map a character into a table index using its low 8 bits */ 
	private static int mask(char aChar) {return aChar & 0xFF;}
	
	private final int[] badShift = new int[256];
	private boolean bTokenize;
	private char[] buffer;
	private int bufferStart;
	private int bufferLen;
	private int[] goodShift;
	private BoyerMooreCharContentHandler handler;
	
	private final boolean bIsLogging;
	
	/** used to dispatch single byte writes */	
	private final char[] singleByteBuffer = new char[1];
	
	private char[] token;
	private int tokenLen;
	/**
	 * Counts characters, not bytes, written since the last reset(). totalCompares counts every
	 * character comparison over the same span.
	 */
	private int totalBytes;
	private int totalCompares;
	
	
	{
		// The log level is sampled once per instance, so later level changes don't affect this
		// flag.
		this.bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
	}
	
  /**
   * Held characters can no longer complete a match, so they are passed on as plain text before
   * endDocument.
   */
  public void close ()  throws IOException {
	  /* flush remaining bytes and notify listener that the input stream has been terminated */
	  assert handler != null;
	  if (bufferLen > 0)  handler.write(buffer,bufferStart,bufferLen);
	  handler.endDocument();

  }


  /**
   * Does nothing. Held characters of a possible partial match are released only by later writes or
   * by close().
   */
  public void flush() throws IOException {}
  
  /** return the total comparisons of the last search */
  public int getComparisons() {return totalCompares;}

  /** return the total bytes that passed through the writer */ 
  public int getSize() {return totalBytes;}

  
  private final int internalSkip(char aChar, int aMatch) {
	  // aMatch is the token index of the mismatch. The bad-character term can be zero or negative.
	  // goodShift entries are at least 1, so the scan always advances, and the result never
	  // exceeds tokenLen.
	  return Math.max( badShift[mask(aChar)] -  tokenLen + aMatch, goodShift[aMatch]);
  }
  
  
	/**
	 * Write method responsible for identifying tokens in the input.
	 */
	private final void internalWrite(final char[] aBuffer, final int aOff, final int aLen) throws IOException {
		assert aBuffer != null;
		assert aOff >= 0 && aOff <= aBuffer.length;
		assert aLen >= 0 && aOff + aLen <= aBuffer.length;
		assert handler != null;
		
		/* update the input stream offset */
		totalBytes += aLen;		

		// buffer holds characters left from earlier writes that may start a match spanning into
		// this input.
		if (bufferLen > 0) {int bytesWritten = 0;
		
			if (bufferLen == tokenLen) {
				/* flush the data from the buffer */
				internalWriteBufferOnly();
				if (bufferLen > 0) 
					/* we were able to find another token within the buffer so have to look at it again in combination with the current buffer*/ 
					bytesWritten = internalWriteMixed(aBuffer, aOff, aLen);
			} 
			else 
				/* 
				 * search for tokens in both the current buffer and the buffer that was passed in.
				 * 
				 * NOTE: we do not have to search within the IO buffer unless we take the leftover data
				 */
				bytesWritten = internalWriteMixed(aBuffer, aOff, aLen);
		
			/* we have leftover data from the last buffer operation to evaluate */
			if (bufferLen == 0 && aLen > bytesWritten) 
				internalWriteNoBuffer(aBuffer, aOff + bytesWritten, aLen - bytesWritten);
							
		} else {
			/* the buffer is empty so just use the original input buffer */
			internalWriteNoBuffer(aBuffer,aOff,aLen);
		}

	}
  
	
	private final void internalWriteBufferOnly() throws IOException {
		assert bufferLen == tokenLen;
		assert bufferStart == 0;
		assert handler != null;

		  /* write the start of the character sequence that was at the end of the buffer */
		  bufferLen = internalWriteDirect(buffer, bufferStart, bufferLen);
		  
		  /* set the new location of the buffer start */
		  bufferStart = tokenLen - bufferLen;		  
	}
	
	
	private final int internalWriteDirect(char[] aBuffer, int aOff, int aLen) throws IOException {
		assert aBuffer != null;
		assert aOff >= 0 && aOff <= aBuffer.length;
		assert aLen >= 0 && aOff + aLen <= aBuffer.length;
		assert handler != null;

	  int remaining = aLen;
	  int end = aOff;
	  int pos = aOff;
	  int cursor1, cursor2;  
	  int skip;

	 
      /* start looking for tokens in the input buffer */
      while (bTokenize && (remaining >= tokenLen)) {
          // skipChar keeps the last text character read. After a mismatch, that is the character
          // that failed, and it picks the shift.
          char skipChar = 0; 
          boolean bMatching = true;
          cursor2 = tokenLen;
          cursor1 = pos + tokenLen;
          /* traverse the character array backwards looking for a token match */
          while( bMatching && (cursor1) > pos ) {
        	  bMatching = (skipChar = aBuffer[--cursor1]) == token[--cursor2];
        	  totalCompares++;
          }
          // Text since the previous match goes out before the token, so the handler sees the
          // stream in order. If the handler returns false, the loop stops and nothing further is
          // matched.
          if (bMatching) {
        	  /* WE HAVE A MATCH: flush data (if any) passed to the writer since the last token */
        	  if (pos > end) handler.write(aBuffer,end, pos - end);
        	  /* notify the handler that we encountered a match */
              bTokenize = handler.token(token,0,tokenLen);
              skip = tokenLen;
              end = pos + skip;	              
          }
          else {
        	  /* skip the appropriate characters and check again... */
              skip = internalSkip(skipChar, cursor2);
          }
          
          // skip is at most tokenLen and the loop needs remaining >= tokenLen, so remaining never
          // goes negative.
          remaining -= skip;
          pos += skip;
      }
      
	  /* flush the scanned chars (if any) to the handler */
      if (pos > end) handler.write(aBuffer, end, pos - end);
      
	  // These are unreported characters at the end of the range. While tokenizing, there are 0 to
	  // tokenLen-1 of them.
	  return remaining;
	}
	
	
	private final int internalWriteMixed(char[] aBuffer, int aOff, int aLen) throws IOException {
		assert bufferLen > 0 && bufferLen < tokenLen;
		assert bufferStart == 0;
		assert aBuffer != null;
		assert aOff >= 0 && aOff <= aBuffer.length;
		assert aLen >= 0 && aOff + aLen <= aBuffer.length;
		assert handler != null;

		
		  int pos = bufferStart;
		  int cursor1, cursor2;
		  int chunk1Off, chunk2Off;  
		  int skip;
		  int bytesWritten = 0;
	 
	      /* start looking for tokens in the mixed buffer */
	      while (bTokenize && (bufferLen > 0) && (bufferLen + aLen >= tokenLen)) { 
	    	  char skipChar = 0; 
	          boolean bMatching = true;
	          cursor2 = tokenLen;
	          // The window is the bufferLen cached characters followed by tokenLen - bufferLen
	          // input characters. With tokenLen 5 and bufferLen 2, it compares
	          // aBuffer[aOff+2..aOff] with token[4..2], then buffer[pos+1..pos] with token[1..0].
	          chunk1Off = aOff + tokenLen - bufferLen;                /* scan backwards from the last index in chunk1 */
	          chunk2Off = pos + bufferLen;  /* scan backwards from the last index in chunk2 */
	          cursor1 = chunk1Off; 
	          
	          /* still part of the token to consider in the parameter list */
	          while( bMatching && ( cursor1) > aOff) {
	        	  bMatching = (skipChar = aBuffer[--cursor1]) == token[--cursor2];
	        	  totalCompares++;
	          }
	          
	          /* still part of the token to check in the cache */
	          cursor1=chunk2Off;
	          while( bMatching && ( cursor1) > pos) {
	        	  bMatching = (skipChar = buffer[--cursor1]) == token[--cursor2];
	        	  totalCompares++;
	          }
	          
	          if (bMatching)  {
	              /* flush all available data prior to the token */
	              if (pos > bufferStart)  handler.write(buffer,bufferStart, pos - bufferStart);

	              /* notify the handler that we saw a token */
	              bTokenize = handler.token(token,0,tokenLen);
	              
	              /* shift the buffer start past the end of the token */
	              skip = tokenLen;
	              bufferStart = pos + skip;  
	              
	              /* adjust the offset */ 
	              bytesWritten = skip - bufferLen;
	          }
	          else skip = internalSkip(skipChar, cursor2);
	          
	          // The window start stays inside the cache. A skip past its end leaves the rest of
	          // the input to the direct scan.
	          if (bufferLen >= skip) {
	        	  /* skip data in the buffer only so we can still do a simple copy */
	        	  pos += skip;
	        	  bufferLen-= skip;
	          } 
	          else {
	        	  /* consume the data and set the bufferLen to 0 so we exit this loop */
	        	  pos += bufferLen;
	        	  bufferLen =0;
	          }
	         
	      }

	      /* flush the data (if any) prior to the token or to the start of the last (partial) token in the buffer */
	      if (pos > bufferStart)  handler.write(buffer, bufferStart, pos - bufferStart);

	      // While tokenizing, the loop ends with cached data only if bufferLen + aLen < tokenLen,
	      // so the input fits after the cache.
	      if(bufferLen > 0) {
	    	  /* we still have a partial token in the buffer so copy the cache past the token down to the bottom of the buffer */
	    	  if(pos>0) System.arraycopy(buffer, pos, buffer, 0, bufferLen);
	          
	          /* copy data from the input buffer to complete the partial token */
	    	  System.arraycopy(aBuffer, aOff, buffer, bufferLen, aLen);
	    	  bufferLen+=aLen;    	  
	    	  bufferStart = 0;
	          
	      }
	      else {
	    	  /* flush remaining characters */
	    	  bufferStart = 0;
	    	  bufferLen = 0;
	      }
	      
	      assert bufferLen < tokenLen;
	      
	      return bytesWritten;
	}
	
	
	private final void internalWriteNoBuffer(char[] aBuffer, int aOff, int aLen) throws IOException {	
		assert bufferLen == 0;
		assert aBuffer != null;
		assert aOff >= 0 && aOff <= aBuffer.length;
		assert aLen >= 0 && aOff + aLen <= aBuffer.length;
		assert handler != null;

		// Once matching has stopped, whatever is left goes straight through instead of being held.
		if (bTokenize) {
			bufferStart = 0;
			int bytesRemaining = internalWriteDirect(aBuffer, aOff, aLen);
			if(bytesRemaining>0) {
				if(!bTokenize) handler.write(aBuffer,aOff + aLen - bytesRemaining, bytesRemaining);
				else {
					/* move the remaining characters to the buffer */
					assert bufferLen <= tokenLen;
					// The leftover is shorter than the token. It is held so the next write can
					// complete a match across the boundary.
					bufferLen = bytesRemaining;
					
					/* copy the remaining characters to the cache */
					System.arraycopy(aBuffer, aOff + aLen - bufferLen, buffer, 0, bufferLen);
				}
					

			}
	
		}
		else handler.write(aBuffer,aOff,aLen);
	}

  

  /**
   * Keeps the current pattern. It clears held data and counters, re-enables matching, and tells
   * the handler a new document starts.
   */
  public void reset() throws IOException {
	assert handler != null;

	if (bIsLogging) LOGGER.entering(LOG_CLASS,"reset()");
	bufferLen = 0;
	bufferStart = 0;
	handler.startDocument();
	totalBytes = 0;
	totalCompares = 0;
	bTokenize = true;
	if (bIsLogging) LOGGER.exiting(LOG_CLASS,"reset()");
  }


  public void reset(char[] aPattern) throws IOException {reset(aPattern,0,aPattern.length);}
  
  public void reset(char[] aPattern, int aOff, int aLen) throws IOException  {
	  // This local flag is sampled per call, while the field is fixed at construction.
	  boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
	  if (bIsLogging) LOGGER.entering(LOG_CLASS,"reset(aPattern, aOff, aLen)",new Object[]{String.valueOf(aPattern,aOff,aLen)});
	  this.setPattern(aPattern, aOff, aLen);
	  reset();
	  if (bIsLogging) LOGGER.exiting(LOG_CLASS,"reset(aPattern, aOff, aLen)");
  }
  
  public void reset(String aPattern) throws IOException {reset(aPattern.toCharArray());}
  
  /** assign a new handler assigned to handle notifications from the underlying writer */
  public BoyerMooreCharContentHandler setBoyerMooreContentHandler(BoyerMooreCharContentHandler aHandler) {
	  
	  // Returns the previous handler, or null if none was set.
	  BoyerMooreCharContentHandler oldHandler = this.handler;
	  handler = aHandler;
	  return oldHandler;

  }
  
  /**
   * Arrays are only grown, never shrunk, so they may be longer than tokenLen; only the first
   * tokenLen entries count. The assert excludes an empty pattern.
   */
  public void setPattern(char[] aPattern, int aOff, int aLen) {
	assert aPattern != null;
	assert aOff >= 0 && aOff <= aPattern.length;
	assert aLen > 0 && aOff + aLen <= aPattern.length;
	if (bIsLogging) LOGGER.entering(LOG_CLASS,"setPattern(aPattern, aOff, aLen)",new Object[]{String.valueOf(aPattern,aOff,aLen)});

	tokenLen = aLen;
	
	
	if(token == null || token.length < tokenLen)
		token = new char[tokenLen];
	
	if(goodShift== null || goodShift.length< tokenLen) 
		goodShift = new int[tokenLen];
	
	if(buffer == null || buffer.length < tokenLen) 
		buffer = new char[tokenLen];
	
	System.arraycopy(aPattern, aOff, token, 0, tokenLen);
	computeBadShifts(badShift,token,tokenLen);
	computeGoodShifts(goodShift,token,tokenLen);
	if (bIsLogging) LOGGER.exiting(LOG_CLASS,"setPattern(aPattern, aOff, aLen)");

  }

  public void setPattern(String aPattern) {
	  char[] chars = aPattern.toCharArray();
	  setPattern(chars,0,chars.length);
  }

  public void write(char[] aBuffer) throws IOException {internalWrite(aBuffer, 0, aBuffer.length);}

  public void write(char[] aBuffer, int aOff, int aLen) throws IOException {internalWrite(aBuffer,aOff, aLen);}

  /**
   * The int is narrowed to a char, keeping its low 16 bits.
   */
  public void write(int aChar) throws IOException {singleByteBuffer[0] = (char) aChar; internalWrite(singleByteBuffer, 0, 1);}


}
