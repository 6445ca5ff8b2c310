package com.ibm.utilities.streams.util;

import java.io.IOException;

/**
 * Receives callbacks from BoyerMooreWriter in stream order. startDocument comes on reset, then
 * write and token calls interleave as text and matches occur, and endDocument comes on close.
 */
public interface BoyerMooreCharContentHandler {
	
	/**
	 * Notification that a token was encountered in the underlying writer stream.
	 * 
	 * @param aToken the matching token
	 * @param aOff the start offset of the token
	 * @param aLen the length of the token
	 * @return true if the writer should keep looking for tokens, false otherwise
	 * 
	 */
	public boolean token(char[] aToken, int aOff, int aLen) throws IOException;
	
	/**
	 * Notification that characters outside of any token were passed through the writer.
	 * 
	 * @param aToken the character buffer
	 * @param aOff the start offset of the characters
	 * @param aLen the number of characters in the sequence
	 */
	public void write(char[] aToken, int aOff, int aLen) throws IOException;
	
	/** Notification that the underlying writer was reset */
	public void startDocument() throws IOException;
	
	/** Notification that the underlying writer was closed */
	public void endDocument() throws IOException;
	

}
