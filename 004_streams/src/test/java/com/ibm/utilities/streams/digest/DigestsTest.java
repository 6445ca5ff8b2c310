/*
 * Tests the Digests factories against the JDK's MessageDigest and CRC32 and the library's CRC64
 * and HashCode. A digest stream writes its result into a StringWriter on close as unpadded Base64
 * text. Every METHOD is checked that way, and its Checksum is then checked to give the same
 * leading bytes as a long.
 */
package com.ibm.utilities.streams.digest;

import static org.junit.Assert.assertEquals;

import com.ibm.utilities.collections.crc.CRC64;
import com.ibm.utilities.collections.crc.HashCode;
import com.ibm.utilities.collections.reference.LongReference;
import com.ibm.utilities.collections.reference.LongReferenceImpl;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.junit.Test;

public class DigestsTest {
	private static final byte[] HELLO = "hello".getBytes(StandardCharsets.US_ASCII);

	/** Writes junk, resets, writes "hello" in two steps and closes: the result covers only "hello". */
	private static String digest(ResettableOutputStream<StringWriter> out) throws IOException {
		out.reset(new StringWriter());
		out.write(HELLO);
		StringWriter result = new StringWriter();
		out.reset(result);
		// Writing a single byte and then a 4-byte slice uses both write overloads.
		out.write(HELLO[0]);
		out.write(HELLO, 1, 4);
		out.close();
		return result.toString();
	}

	private static long value(Checksum checksum) {
		// The reset comes first, so a reused Checksum starts from its initial state.
		checksum.reset();
		checksum.update(HELLO, 0, HELLO.length);
		return checksum.getValue();
	}

	private static byte[] bytes(long value, int size) {
		// Lays the value out big-endian in 8 bytes and keeps the last size bytes. For size 4 these
		// are the low 32 bits, which is where a CRC-32 sits.
		byte[] b = ByteBuffer.allocate(8).putLong(value).array();
		return Arrays.copyOfRange(b, 8 - size, 8);
	}

	private static byte[] expected(Digests.METHOD method) throws Exception {
		switch (method) {
		// Aliases share expectations: WEAK with CRC32, MEDIUM with CRC64, TRIVIAL with HashCode,
		// STRONG with SHA-256 and EXCESSIVE with SHA-512. Any other name has SHA replaced by SHA-,
		// so SHA256 becomes SHA-256, and a name such as MD5 is unchanged.
		case CRC32: case WEAK: return bytes(value(new CRC32()), 4);
		case CRC64: case MEDIUM: return bytes(value(new CRC64()), 8);
		case HASH: case TRIVIAL: return bytes(value(new HashCode()), 8);
		case STRONG: return expected(Digests.METHOD.SHA256);
		case EXCESSIVE: return expected(Digests.METHOD.SHA512);
		default: return MessageDigest.getInstance(method.name().replace("SHA", "SHA-")).digest(HELLO);
		}
	}

	@Test
	public void helloHasKnownSha256Md5AndCrc32Values() throws IOException {
		assertEquals("LPJNul+wow4m6DsqxbninhsWHlwfp0JecwQzYpOLmCQ", digest(Digests.createOutputStream(Utils.<StringWriter>leafWriter(), Digests.METHOD.SHA256)));
		assertEquals("XUFAKrxLKna5cZ2REBfFkg", digest(Digests.createOutputStream(Utils.<StringWriter>leafWriter(), Digests.METHOD.MD5)));
		Checksum crc = Digests.createChecksum(Digests.METHOD.CRC32);
		crc.update(HELLO, 0, HELLO.length);
		assertEquals(0x3610a686L, crc.getValue());
	}

	@Test
	public void everyMethodStreamMatchesItsAlgorithmAndChecksum() throws Exception {
		for (Digests.METHOD method : Digests.METHOD.values()) {
			byte[] expected = expected(method);
			String text = digest(Digests.createOutputStream(Utils.<StringWriter>leafWriter(), method));
			assertEquals(method.name(), Base64.getEncoder().withoutPadding().encodeToString(expected), text);

			// getValue leaves the running sum alone and is repeatable; HASH and TRIVIAL document a CRC-32 checksum
			Checksum checksum = Digests.createChecksum(method);
			checksum.update(HELLO, 0, 2);
			checksum.getValue();
			checksum.update(HELLO, 2, 3);
			// Reads the expected bytes as a big-endian long, padded or cut to 8 bytes, then shifts
			// right so a shorter digest keeps only its own bytes. A 4-byte CRC-32 shifts by
			// 8*(8-4) = 32. Digests longer than 8 bytes keep their first 8.
			long leading = ByteBuffer.wrap(Arrays.copyOf(expected, 8)).getLong() >>> (8 * Math.max(0, 8 - expected.length));
			long value = method == Digests.METHOD.HASH || method == Digests.METHOD.TRIVIAL ? value(new CRC32()) : leading;
			assertEquals(method.name(), value, checksum.getValue());
			assertEquals(method.name(), value, checksum.getValue());
		}
	}

	@Test
	public void longReferenceStreamsSetTheValue() throws IOException {
		ResettableOutputStream<LongReference> crc32 = Digests.createCRC32OutputStream();
		ResettableOutputStream<LongReference> crc64 = Digests.createCRC64OutputStream();
		// crc32 comes twice, so its second turn checks reset after it has already produced a
		// value.
		for (ResettableOutputStream<LongReference> out : Arrays.asList(crc32, crc64, crc32)) {
			out.reset(new LongReferenceImpl());
			out.write(HELLO);
			LongReference result = new LongReferenceImpl();
			out.reset(result);
			out.write(HELLO);
			out.close();
			// 0x3610a686 is the CRC-32 of hello, matching the value asserted in the first test.
			assertEquals(out == crc32 ? 0x3610a686L : value(new CRC64()), result.get());
		}
	}
}
