package com.ibm.utilities.streams.script;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.ResettableWriterAdapter;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;

/**
 * Escapes a "/" that directly follows a "<" by inserting a "\" before it,
 * so that {@code </} is written as {@code <\/}.
 * <P>
 *     The reason is so an embedded closing tag inside the Javascript does not end the
 *     script block early.
 * </P>
 * <P>
 * This does not perform any escaping of the values themselves.
 * </P>
 *
 * @param <T> out for each reset block
 */
public class ResettableEscapeJavascriptWriter<T>
	extends ResettableWriterAdapter<T> {

	public static final char CHAR_SLASH = '/';
	private static final char[] CHAR_ESCAPE = {'\\'};
	public static final char CHAR_CLOSING = '<';

    /**
     * True when the last character seen was '<'. It is kept across write calls, so a '<' ending
     * one call still escapes a '/' starting the next.
     */
    private boolean bEscape;
    private final ResettableWriter<? super T> delegate;

    public ResettableEscapeJavascriptWriter(final ResettableWriter<? super T> aOut) {
        super(aOut);
        delegate = aOut;
    }

    @Override
    public void reset(final T aOut)
    	throws IOException {
    	super.reset(aOut);
    	// Cleared so that a '<' at the end of the previous block does not escape a '/' in the new
    	// one.
    	bEscape = false;
    }

    @Override
    public void write(final char[] aChars, int aOff, final int aLen)
	throws IOException {

	  assert aChars != null;
	  assert aOff >= 0;
	  assert aLen >= 0;

	  int end = aOff + aLen;
	  int start = aOff;

	  int pos = start;

	  //scan for '<' and escape a '/' that directly follows it
	 while (pos < end) {

		if (bEscape) {
				//find the slash after the < is seen.
			final char char2check = aChars[pos];

			if (char2check == CHAR_SLASH) {

			// Flushes pending text before the backslash. The slash itself stays pending, so "a</b"
			// goes out as "a<", "\", "/b".
			if (pos > start) {
				delegate.write(aChars, start, pos-start);
				start = pos;
			}

			 //write out the escaped slash
			 delegate.write(CHAR_ESCAPE);
			} else {
			pos++;
		}
		 // When a slash was escaped, pos is not advanced. This clears the flag, so the slash is
		 // written with the next chunk and not escaped twice. A second '<' keeps the flag set.
		 bEscape = char2check == CHAR_CLOSING;
		} else {
			// A result below pos means there is no '<' in the rest of the range.
			final int found = Utils.strchr(CHAR_CLOSING, aChars, pos, end-pos);

		   if (found >= pos) {
			 // The '<' stays in the pending chunk and is written later along with the text around
			 // it.
			 pos = found + 1;
			 bEscape = true;
		 } else  {
			 pos = end;
		  }
		}
	  } //end of loop.

	  // Writes the trailing text, which may end in a '<' whose slash arrives in a later call.
	  if (pos > start) {
		 delegate.write(aChars, start, pos-start);
	  }
	}

    @Override
    public void write(final String aStr, int aOff, final int aLen)
		throws IOException {

        assert aStr != null;
        assert aOff >= 0;
        assert aLen >= 0;

        int end = aOff + aLen;
        int start = aOff;

        int pos = start;

        //scan for '<' and escape a '/' that directly follows it
       while (pos < end) {

           if (bEscape) {
               //find the slash after <
               final char char2check = aStr.charAt(pos);

               if (char2check == CHAR_SLASH) {

                   if (pos > start) {
                       delegate.write(aStr, start, pos-start);
                       start = pos;
                   }

                    //write out the escaped slash
                    delegate.write(CHAR_ESCAPE);
               } else {
                   pos++;
               }
                bEscape = char2check == CHAR_CLOSING;
           } else {
               final int found = Utils.strchr(CHAR_CLOSING, aStr, pos, end-pos);

              if (found >= pos) {
                   pos = found + 1;
                  bEscape = true;
              } else  {
                   pos = end;
               }
           }
        } //end of loop.

        if (pos > start) {
            delegate.write(aStr, start, pos-start);
        }
    }
}
