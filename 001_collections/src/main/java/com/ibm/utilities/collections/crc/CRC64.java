/*
 * Computes a 64-bit CRC one byte at a time, most significant bit first, using a 256-entry lookup
 * table built once from the polynomial and shared by all instances. Bytes arrive through either
 * the OutputStream write methods or the Checksum update methods, which all feed the same running
 * register. The register starts at the configured initial value, and the value reported is that
 * register XOR the completion mask.
 */
package com.ibm.utilities.collections.crc;

import java.io.OutputStream;
import java.util.zip.Checksum;

/**
 * <p>
 * Title: CRC64
 * </p>
 * <p>
 * Description:
 * <p/>
 * Implement an 64 bit CRC computation.
 * </p>
 */

public class CRC64 extends OutputStream implements Checksum {
    private static final class Config {
        private final long crcDone;
        private final long crcInit;
        private final long[] table;

        private Config(final long initialValue, final long completionMask, final long polynomial) {
            crcInit = initialValue;
            crcDone = completionMask;
            table = new long[256];
            for (int i = 0; i < table.length; i++) {
                // The byte sits in the top 8 bits so that 8 shift steps divide it by the
                // polynomial. For i = 0 no bit is ever set, so table[0] stays 0.
                long checksum = ((long) i) << 56; // most significant byte is used as intermediate step.
                for (int bit = 0; bit < 8; bit++) {
                    // When the top bit is set, the left shift drops it and the polynomial is XORed
                    // in. Otherwise the value is only shifted.
                    if ((checksum & TOP_BIT) == TOP_BIT) {
                        checksum = (checksum << 1) ^ polynomial;
                    } else {
                        checksum <<= 1;
                    }
                }
                table[i] = checksum;
            }
        }
    }

    // CRC64 with the ECMA 182 polynomial.
    private static final Config ECMA182 = new Config(-1, -1
            , 0x42f0e1eba9ea3693L
    );

    private static final long ALL_SET = -1L;
    private static final long TOP_BIT = 0x8000000000000000L;

    private final Config config;
    private long crc;

    /**
     * Creates a new instance of CRC64.
     */
    public CRC64() {
        this(ECMA182);
    }

    private CRC64(final Config config) {
        this.config = config;
        crc = this.config.crcInit;
    }

    /**
     * Same result as getValue(). Neither call changes crc, so more bytes can still be added
     * afterwards.
     */
    public long finish() {
        return crc ^ config.crcDone;
    }

    public long getValue() {
        return crc ^ config.crcDone;
    }

    public void reset() {
        crc = config.crcInit;
    }

    @Override
    public void update(final byte[] buffer, final int dataBegin, final int dataLengthInBytes) {
        write(buffer, dataBegin, dataLengthInBytes);
    }

    @Override
    public void update(final int value) {
        write(value);
    }

    public void write(final byte theByte) {
        // The top byte of crc is XORed with the input byte to pick the table entry. The 0xFF mask
        // is needed because both the arithmetic shift and the byte can be negative, and an
        // unmasked index would fall outside 0..255.
        crc = config.table[(((int) (crc >> 56)) ^ theByte) & 0xFF] ^ (crc << 8);
    }

    @Override
    public void write(final byte[] buffer, final int dataBegin, final int dataLengthInBytes) {
        // Works on a local copy and stores it back once at the end. If the length is zero or
        // negative the loop does not run and crc is unchanged.
        long tempCrc = crc;
        int i = dataBegin;
        final int dataEnd = dataBegin + dataLengthInBytes;
        while (i < dataEnd) { // we do this as optimization instead of simply calling write(buffer[i])
            tempCrc = config.table[(((int) (tempCrc >> 56)) ^ buffer[i++]) & 0xFF] ^ (tempCrc << 8);
        }
        crc = tempCrc;
    }

    @Override
    public void write(final int theByte) {
        // Only the low 8 bits of the int are kept, as OutputStream.write(int) requires.
        write((byte) theByte);
    }
}
