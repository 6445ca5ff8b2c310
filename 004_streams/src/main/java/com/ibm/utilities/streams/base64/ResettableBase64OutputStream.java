/*
 * Encodes bytes written to it as Base64 characters and passes them to a resettable writer. Each
 * write encodes whole 3-byte groups into 4 characters in a reusable char buffer and sends them to
 * the delegate in one call. The 1 or 2 bytes that don't complete a group are held in padding and
 * joined with the next write. finish encodes the held bytes, close runs finish and then closes the
 * delegate, and reset(T) drops held bytes and points the delegate at a new target so the stream
 * can be reused.
 */
package com.ibm.utilities.streams.base64;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResettableBase64OutputStream<T> extends ResettableOutputStream<T> implements Constants {

   public static final Base64Alphabet DEFAULT_ALPHABET   = Base64Alphabet.BASE64;
   public static final boolean        DEFAULT_PADDING    = true;
   private static final String        LOG_CLASS          = ResettableBase64OutputStream.class.getName();
   private static final Level         LOG_LEVEL          = Level.FINER;
   private static final Logger        LOGGER             = Logger.getLogger(LOG_CLASS);

   /**
    * Doubles the current size and adds the needed minimum, so a 4-char buffer that needs 12 grows
    * to 20; the result is always at least aMinEnlargement.
    */
   private static int getGrowthSize(int aCurrentSize, int aMinEnlargement) {
      return 2 * aCurrentSize + aMinEnlargement;
   }

   private boolean         bIsLogging;
   private final byte[]    buffer;
   private final boolean   bUsePadding;
   private final char[]    c1, c2, c3, c4;
   private char[]          charBuffer = null;
   private final ResettableWriter<? super T> delegate;
   private final Base64Alphabet alphabet;
   /**
    * Count of bytes, 0 to 2, held in padding[0..padBytes-1] because they did not complete a 3-byte
    * group.
    */
   private int            padBytes;
   /**
    * Holds leftover bytes and also serves as the 3-byte input when a group mixes held bytes with
    * new ones.
    */
   private final byte[]   padding;

   public ResettableBase64OutputStream(ResettableWriter<? super T> aOut) {
      this(aOut, ResettableBase64OutputStream.DEFAULT_ALPHABET);
   }

   public ResettableBase64OutputStream(ResettableWriter<? super T> aOut, Base64Alphabet aAlphabet) {
      this(aOut, aAlphabet, ResettableBase64OutputStream.DEFAULT_PADDING);
   }

   public ResettableBase64OutputStream(ResettableWriter<? super T> aOut, Base64Alphabet aAlphabet, boolean aUsePadding) {
      // Logging state is read here and again in reset, not on each call.
      this.bIsLogging = ResettableBase64OutputStream.LOGGER.isLoggable(ResettableBase64OutputStream.LOG_LEVEL);
      this.buffer = new byte[1];
      this.padding = new byte[3];
      assert aOut != null;
      assert aAlphabet != null;
      this.delegate = aOut;
      this.alphabet = aAlphabet;
      this.bUsePadding = aUsePadding;
      // One lookup table per output character, each indexed by the masked bits that encode3to4
      // selects.
      this.c1 = alphabet.characters[0];
      this.c2 = alphabet.characters[1];
      this.c3 = alphabet.characters[2];
      this.c4 = alphabet.characters[3];
   }

   private void assertSize(int aMinSize) {
      if (this.charBuffer == null) {
         this.charBuffer = new char[aMinSize];
      } else if (this.charBuffer.length < aMinSize) {
         // Old contents are not copied, since write and finish fill the buffer from index 0 and
         // send it before returning.
         this.charBuffer = new char[ResettableBase64OutputStream.getGrowthSize(this.charBuffer.length, aMinSize)];
      }
   }

   public void close() throws IOException {
      if (this.bIsLogging) {
         ResettableBase64OutputStream.LOGGER.entering(ResettableBase64OutputStream.LOG_CLASS, "close()");
      }
      // finish must run before the delegate closes, or held bytes would never be written.
      this.finish();
      this.delegate.close();
      if (this.bIsLogging) {
         ResettableBase64OutputStream.LOGGER.exiting(ResettableBase64OutputStream.LOG_CLASS, "close()");
      }
   }

   private final void encode3to4(char[] aOut, int aOutPos, byte[] aIn, int aInPos) {
      final byte one = aIn[aInPos];
      final byte two = aIn[++aInPos];
      final byte three = aIn[++aInPos];

      // The masked bits are used unshifted as table indices, so each table maps those raw bit
      // patterns straight to characters; the first character comes from the top six bits of the
      // first byte.
      aOut[aOutPos] = c1[(one & 0xFC)];
      aOut[++aOutPos] = c2[((one & 0x03) | (two & 0xF0))];      
      aOut[++aOutPos] = c3[((two & 0x0F) | (three & 0xC0))];      
      aOut[++aOutPos] = c4[(three & 0x3F)];      
   }

   /**
    * Encodes the 1 or 2 held bytes zero-filled to a triple; 1 byte yields 2 chars and 2 bytes
    * yield 3, padded to 4 when bUsePadding. padBytes is cleared afterwards.
    */
   public void finish() throws IOException {
      switch (this.padBytes) {
      case 1:
         assertSize(4);
         padding[2] = 0;
         padding[1] = 0;
         this.encode3to4(charBuffer, 0, padding, 0);
         if (this.bUsePadding) {
            charBuffer[2] = alphabet.padding;
            charBuffer[3] = alphabet.padding;
            this.delegate.write(this.charBuffer, 0, 4);
         } else {
            this.delegate.write(this.charBuffer, 0, 2);
         }
         break;
      case 2:
         assertSize(4);
         padding[2] = 0;
         this.encode3to4(charBuffer, 0, padding, 0);
         if (this.bUsePadding) {
            charBuffer[3] = alphabet.padding;
            this.delegate.write(this.charBuffer, 0, 4);
         } else {
            this.delegate.write(this.charBuffer, 0, 3);
         }
         break;
      default:
         break;
      }
      this.padBytes = 0;
      return;
   }

   public void reset(T aOut) throws IOException {
      this.bIsLogging = ResettableBase64OutputStream.LOGGER.isLoggable(ResettableBase64OutputStream.LOG_LEVEL);
      if (this.bIsLogging) {
         ResettableBase64OutputStream.LOGGER.entering(ResettableBase64OutputStream.LOG_CLASS, "reset(aOut)");
      }
      // Held bytes are dropped, not encoded, so callers who need them must call finish first.
      this.padBytes = 0;
      this.delegate.reset(aOut);
      if (this.bIsLogging) {
         ResettableBase64OutputStream.LOGGER.exiting(ResettableBase64OutputStream.LOG_CLASS, "reset(aOut)");
      }
   }

   public void write(byte[] aBytes, final int aOff, final int aLen) throws IOException {
      if (aLen > 0) {            
         int pos = aOff;
         // Example: with 1 held byte and aLen 5, pad is 6 and newCharSize is 8. The held byte plus
         // 2 new bytes make the first group, the loop encodes the remaining 3, and nothing is
         // held.
         int pad = aLen + padBytes;
         int newCharSize = ( pad / 3 ) * 4;     // Number of 64 Chars we can encode.

         assertSize(newCharSize);               // Assert that we have an area large enough to store the chars.
         
         /* Handle existing padding. */
         int pos2 = 0;
         switch (this.padBytes) {
         case 1:
            if (aLen >= 2) {
               padding[1] = aBytes[pos++];
               padding[2] = aBytes[pos++];
               this.encode3to4(charBuffer, pos2, padding, 0);
               pos2 += 4;
            } else {
               padding[1] = aBytes[pos];
               padBytes++;
               return;
            }
            break;
         case 2:
            // Two held bytes need only one more, and aLen is at least 1 here.
            padding[2] = aBytes[pos++];
            this.encode3to4(charBuffer, pos2, padding, 0);
            pos2 += 4;
            break;
         default:
            break;
         }
         
         /* Handle all we can. */
         int pos3 = pos;
         // Stops at newCharSize, so the loop reads only whole groups and never reads past aOff +
         // aLen.
         while( pos2 < newCharSize ) {
            this.encode3to4(charBuffer, pos2, aBytes, pos3 );
            pos2 += 4;
            pos3 += 3;
         }
         
         /* Store the padding. */
         this.padBytes = pad % 3;
         switch (this.padBytes) {
            case 1:
               padding[0] = aBytes[pos3];
               break;
            case 2:
               padding[0] = aBytes[pos3];
               padding[1] = aBytes[++pos3];
               break;
         }

         // Writes zero characters when fewer than three bytes are available in total.
         this.delegate.write(charBuffer, 0, newCharSize);

      }
   }

   public void write(int aByte) throws IOException {
      this.buffer[0] = (byte) aByte;
      // Reuses the one-byte buffer, so a single byte goes through the same grouping as array
      // writes.
      this.write(this.buffer);
   }

}
