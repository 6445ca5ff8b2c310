package com.ibm.utilities.streams.base64;

import com.ibm.utilities.streams.ResettableInputStream;
import com.ibm.utilities.streams.ResettableReader;

import java.io.IOException;

/**
 * Resettable. Does NOT support mark().
 * 
 * @param <T> the resource type.
 */
public class ResettableBase64InputStream<T> extends ResettableInputStream<T> implements Constants {

   private static final boolean DEBUG = false;

   /**
    * Growth is twice the current length plus the request, so a buffer of 8 chars needing 12 grows
    * to 28, which always covers the request.
    */
   private static final int getGrowthSize(int aCurrentSize, int aMinEnlargement) {
      return 2 * aCurrentSize + aMinEnlargement;
   }

   private final byte[]                   buffer;
   private final ResettableReader<? super T>      delegate;
   private final Base64Alphabet alphabet;
   private char[] charBuffer;
   /** How many characters are left over from the last read and not yet decoded. */
   private int            padChars;
   private final byte[]   history;
   /** How much data are we storing. */
   private int            historyBytes;

   public ResettableBase64InputStream(ResettableReader<? super T> aIn) {
      this(aIn, Base64Alphabet.BASE64);
   }

   public ResettableBase64InputStream(ResettableReader<? super T> aIn, Base64Alphabet aAlphabet) {
      this.buffer = new byte[1];
      this.history = new byte[3];
      this.delegate = aIn;
      this.alphabet = aAlphabet;
   }

   /**
    * Leftover chars of an incomplete set sit at the start of charBuffer and must survive growth,
    * so exactly those padChars are copied across.
    */
   private final void assertSize(int aMinSize) {
      if (this.charBuffer == null) {
         this.charBuffer = new char[aMinSize];
      } else if (this.charBuffer.length < aMinSize) {
         char[] newBuf = new char[ResettableBase64InputStream.getGrowthSize(this.charBuffer.length, aMinSize)];
         if (this.padChars > 0) {
            System.arraycopy(this.charBuffer, 0, newBuf, 0, this.padChars);
         }
         this.charBuffer = newBuf;
      }
   }
   
   private void assertState(boolean aState, String aError) {
      if (!aState) {
         System.err.println(aError);
         throw new IllegalStateException(aError);
      }
   }

   /**
    * A trailing partial set of one to three characters makes close fail, and the delegate is still
    * closed.
    */
   public void close() throws IOException {
      try {
         if (this.padChars > 0) {
            throw new IOException("Padding character detected in input stream: "+new String(this.charBuffer, 0, this.padChars));
         }
      } finally {
         this.delegate.close();
      }
   }

   /**
    * Each char maps through char2index to a 6-bit value; a char past the table's end throws
    * ArrayIndexOutOfBoundsException, which read wraps as an IOException.
    */
   private final void decode4to3(byte[] bytes, int bout, char[] chars, int cin) {
      byte one = this.alphabet.char2index[chars[cin]];
      byte two = this.alphabet.char2index[chars[++cin]];
      byte three = this.alphabet.char2index[chars[++cin]];
      byte four = this.alphabet.char2index[chars[++cin]];
      bytes[bout] = this.get1(one, two);
      bytes[++bout] = this.get2(two, three);
      bytes[++bout] = this.get3(three, four);
   }

   /**
    * Example: indices 19 and 22 give (19 << 2) | (22 >> 4) = 76 | 1 = 77. The masks also strip the
    * sign extension of the byte values.
    */
   private final byte get1(byte aOne, byte aTwo) {
      return (byte) (((aOne & 0x003F) << 2) | ((aTwo & 0x0030) >>> 4));
   }

   private final byte get2(byte aTwo, byte aThree) {
      return (byte) (((aTwo & 0x000F) << 4) | ((aThree & 0x003C) >>> 2));
   }

   private final byte get3(byte aThree, byte aFour) {
      return (byte) (((aThree & 0x0003) << 6) | (aFour & 0x003F));
   }

   /**
    * Hands out bytes decoded earlier but not yet delivered. When two are held and only one slot is
    * free, the second byte moves to the front for the next call.
    */
   private final int internalHandleHistory(byte[] bytes, int offset, int length) throws IOException {
      switch (this.historyBytes) {
      case 1:
         // we have one byte of history
         bytes[offset] = this.history[0];
         this.historyBytes = 0;
         return 1;
      case 2:
         if (length >= 2) {
            bytes[offset] = this.history[0];
            bytes[offset + 1] = this.history[1];
            this.historyBytes = 0;
            return 2;
         } else {
            // put the least significant byte into the beginning
            bytes[offset] = this.history[0];
            this.history[0] = this.history[1];
            this.historyBytes = 1;
            return 1;
         }
      case 0:
      case 3:
      default:
         break;
      }
      return 0;
   }
   
   private final int internalRead(byte[] aOut, int aOffset, int aLength) throws IOException {
      /* Ask for as many characters as can decode to this many bytes.
       * The decoding loop will cut us off if there's too much. */
      int needChars = ((aLength + 3 - 1) / 3) * 4;
      // For aLength 4, 8 chars are asked for, ceil(4 / 3) sets of 4; leftover chars already in the
      // buffer count toward that total.
      this.assertSize(needChars);
      int countChars = this.delegate.read(this.charBuffer, this.padChars, needChars - this.padChars);
      /* If we have no more data. */
      if (countChars < 0) {
         return countChars;
      }
      /*
       * Here we have new chars from the delegate and/or there are some
       * leftover chars stored in charBuffer.
       * 
       * We decide the actual length to decode based on how many full
       * sets of 4 characters we have.
       */
      countChars += this.padChars;
      /* Count of full sets (multiples of 4). */
      int countSets = countChars / 4;
      /* Total chars contained in these full sets. */
      int totalChars = countSets * 4;
      /* Number of chars we will really decode. */
      int count64 = countSets * 3 > aLength ? (aLength / 3) * 4 : totalChars;
      // Example: aLength 4 with 8 chars held gives 2 sets, but 6 bytes exceed 4, so one set
      // decodes straight into aOut and the second goes to history.
      int outIndex = aOffset;
      int inIndex = 0;
      while (inIndex < count64) {
         this.decode4to3(aOut, outIndex, this.charBuffer, inIndex);
         inIndex += 4;
         outIndex += 3;
      }
      // Reached only when every full set was decoded directly; the last decoded set is checked for
      // padding, and bytes decoded from padding positions are dropped by stepping outIndex back.
      if (count64 >= totalChars) {
         /* We have all of the sets we can use. */
         if (inIndex > 0 && this.charBuffer[inIndex - 3 + 2] == this.alphabet.padding) {
            /* Drop one or two bytes if the last set ends in padding. */
            outIndex--;
            // inIndex - 2 is the third char of the last set; padding there too leaves only one
            // real byte.
            if (this.charBuffer[inIndex - 3 + 1] == this.alphabet.padding) {
               outIndex--;
            }
         }
      } else {
         /* Decode one more set into the history. */
         this.decode4to3(this.history, 0, this.charBuffer, inIndex);
         // The set is decoded whole, and its trailing padding decides how many bytes are real: two
         // pads give 1, one pad gives 2, none gives 3.
         int historySize;
         if (this.charBuffer[inIndex + 4 - 1] == this.alphabet.padding) {
            if (this.charBuffer[inIndex + 4 - 2] == this.alphabet.padding) {
               historySize = 1;
            } else {
               historySize = 2;
            }
         } else {
            historySize = 3;
         }
         inIndex += 4;
         /* Send out as much as we can, buffer the rest. */
         int butt = Math.min(aLength - outIndex + aOffset, historySize);
         /* Send as much as the 'buffer' (history) will send. */
         System.arraycopy(this.history, 0, aOut, outIndex, butt);
         // Bytes that did not fit stay in history for the next read; in the example above one byte
         // goes out and two stay.
         this.historyBytes = historySize - butt;
         if (this.historyBytes > 0) {
            System.arraycopy(this.history, butt, this.history, 0, this.historyBytes);
         }
         outIndex += butt;
      }
      // Chars beyond the last full set (0 to 3) carry over, since a set is only decoded once all
      // four chars are present.
      this.padChars = countChars - totalChars;
      /* Move trailing characters to the beginning of the buffer. */
      if (this.padChars > 0) {
         System.arraycopy(this.charBuffer, inIndex, this.charBuffer, 0, this.padChars);
      }
      return outIndex - aOffset;
   }

   /**
    * Clearing both leftovers keeps chars or bytes from the previous source out of the next one.
    */
   private final void internalReset() {
      this.padChars = 0;
      this.historyBytes = 0;
   }

   public boolean markSupported() {
      return false;
   }

   public int read() throws IOException {
      int used = this.read(this.buffer);
      /* either got 1 byte or EOF */
      if (used == 1) {
         // Masked to 0–255 so a data byte of 0xFF is not mistaken for -1, the end-of-stream value.
         return this.buffer[0] & 0xff;
      } else {
         return used;
      }
   }

   public int read(byte[] aOut) throws IOException {
      return this.read(aOut, 0, aOut.length);
   }

   public int read(byte[] aOut, int aOffset, int aLength) throws IOException {
      try {
         if (aLength <= 0) {
            return 0;
         }
         // Undelivered history bytes go out first, which keeps the output in order.
         int count = this.internalHandleHistory(aOut, aOffset, aLength);
         aOffset += count;
         aLength -= count;
         while (aLength > 0) {
            int innerCount = this.internalRead(aOut, aOffset, aLength);
            /* If we have no more data. */
            if (innerCount < 0) {
               /* If we have used some already. */
               if (aOffset > aOffset - count) {
                  // The test holds exactly when count is positive; bytes already delivered are
                  // returned now and end of stream shows on the next call.
                  return count;
               } else {
                  return innerCount;
               }
            }
            if (innerCount == 0 && count > 0) {
               return count;
            }
            aOffset += innerCount;
            aLength -= innerCount;
            count += innerCount;
         }
         return count;
      } catch (ArrayIndexOutOfBoundsException e) {
         // Index errors raised while decoding surface as an IOException whose message is the
         // delegate's text.
         IOException wrap = new IOException(this.delegate.toString());
         wrap.initCause(e);
         throw wrap;
      }
   }

   public void reset() throws IOException {
      this.internalReset();
      this.delegate.reset();
   }

   public void reset(T aIn) throws IOException {
      this.internalReset();
      this.delegate.reset(aIn);
   }

      /* (non-Javadoc)
    * @see java.io.InputStream#skip(long)
    */
   public long skip(long aBytes) throws IOException {
      throw new UnsupportedOperationException();
   }

}
