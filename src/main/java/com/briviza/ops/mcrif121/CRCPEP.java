/*
 * Implements java.util.zip.Checksum as a 32-bit CRC. The first four bytes after a reset are
 * inverted, each byte is shifted into an 8-byte register and reduced by the generator polynomial,
 * and getValue returns the inverted low four bytes. Call reset between checksums, because the
 * register and the pre-process counter carry over between update calls.
 */
package com.briviza.ops.mcrif121;

import java.nio.ByteBuffer;
import java.util.zip.Checksum;

public final class CRCPEP implements Checksum {
	
	private static final long generatorPolynomial = Long.parseLong("100000100110000010001110110110111", 2);
	private final ByteBuffer register;
	public static final int SIZE = 32;
	private int bitsToPreProcess = SIZE;
	
	public CRCPEP() {
		register = ByteBuffer.allocate(8);
	}
	
	@Override
	public final void update(final int aByte) {
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.putInt(0, aByte);
		byte[] bytes = new byte[1];
		bytes[0] = buf.get(3);
		update(bytes, 0, 1);
	}
	
	@Override
	public final void update(final byte[] bytes, final int offset, final int nBytes) {
		for(int currentByteIndex = offset; currentByteIndex < offset + nBytes; currentByteIndex++) {
			
			// SPECIAL PRE-PROCESS REGISTER INITIALISATION
			
			String coef = "";
			byte bit = 0;
			// bitsToPreProcess starts at 32, so each of the first four bytes gets coef 11111111
			// (255) and every later byte gets 00000000. For example, 0x41 becomes 0xBE at first
			// and stays 0x41 after that.
			for(bit = 0; bitsToPreProcess > bit && bit < 8; bit++) coef += "1";
			for(bit = (byte) bitsToPreProcess; bit < 8; bit++) coef += "0";
			bitsToPreProcess = Math.max(0, bitsToPreProcess - 8);
			int intCoef = Integer.parseInt(coef, 2);
			
			// POLYNOMIAL DIVISION
			
			ByteBuffer buf = ByteBuffer.allocate(4);
			buf.putInt(0, bytes[currentByteIndex]^intCoef);
			byte msb = buf.get(buf.limit() - 1);
			for(int byteIndex = 1; byteIndex < register.limit(); byteIndex++) register.put(byteIndex - 1, register.get(byteIndex));
			register.put(register.limit() - 1, msb);
			long value = register.getLong(0);
			for(int bitIndex = 63; bitIndex >= SIZE; bitIndex--) if((value >>> bitIndex & 1) != 0) value ^= generatorPolynomial << (bitIndex - SIZE);
			register.putLong(0, value);
		}
	}
	
	@Override
	public final long getValue() {
		// The int is widened with its sign, so the value lies in the int range and can be
		// negative.
		return ~register.getInt(register.limit() - 4);
	}
	
	@Override
	public final void reset() {
		bitsToPreProcess = SIZE;
		for(int byteIndex = 0; byteIndex < register.limit(); byteIndex++) register.put(byteIndex, (byte) 0);
	}
}
