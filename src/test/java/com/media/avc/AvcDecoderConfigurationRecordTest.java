/*
 * Reads AvcDecoderConfigurationRecord from bytes and writes it back through getContent, checking
 * parsed fields and a byte-for-byte round trip. One record carries extra bytes after its parameter
 * sets, and one ends right after them and reports chromaFormat as -1.
 */
package com.media.avc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class AvcDecoderConfigurationRecordTest {

	private static byte[] write(AvcDecoderConfigurationRecord record) {
		// The buffer is sized from getContentSize; writing past it would throw, and the check
		// below shows nothing was left unwritten, so the size and the written bytes agree exactly.
		ByteBuffer out = ByteBuffer.allocate((int) record.getContentSize());
		record.getContent(out);
		assertEquals(0, out.remaining());
		return out.array();
	}

	@Test
	public void highProfileRecordReadsAndWritesBackTheSameBytes() {
		byte[] sps = {0x67, 0x64, 0x00, 0x1f};
		byte[] pps = {0x68, (byte) 0xee, 0x3c, (byte) 0x80};
		byte[] in = {
				1, 100, 0, 31,
				(byte) 0xff, (byte) 0xe1, 0, 4, 0x67, 0x64, 0x00, 0x1f,
				1, 0, 4, 0x68, (byte) 0xee, 0x3c, (byte) 0x80,
				(byte) 0xfd, (byte) 0xf8, (byte) 0xf8, 0};
		AvcDecoderConfigurationRecord record = new AvcDecoderConfigurationRecord(ByteBuffer.wrap(in));
		assertEquals(3, record.lengthSizeMinusOne);
		// Each stored parameter set equals the bytes declared above, so parsing copies out the set
		// contents.
		assertArrayEquals(sps, record.sequenceParameterSets.get(0));
		assertArrayEquals(pps, record.pictureParameterSets.get(0));
		assertEquals(1, record.chromaFormat);
		assertEquals(0, record.bitDepthLumaMinus8);
		assertArrayEquals(in, write(record));
	}

	@Test
	public void baselineRecordHasNoExtension() {
		byte[] in = {1, 66, (byte) 0xc0, 30, (byte) 0xff, (byte) 0xe1, 0, 2, 0x67, 0x42, 1, 0, 1, 0x68};
		AvcDecoderConfigurationRecord record = new AvcDecoderConfigurationRecord(ByteBuffer.wrap(in));
		assertEquals(-1, record.chromaFormat);
		assertEquals(in.length, record.getContentSize());
		// getContentSize equals the input length and the bytes come back unchanged, so writing
		// adds nothing to a record without the extra part.
		assertArrayEquals(in, write(record));
	}
}
