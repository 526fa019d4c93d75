package com.briviza.ops.mcrif121;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CRCPEPTest {

	/**
	 * The register is divided by the CRC-32 polynomial in GF(2): with the message followed by 32 zero bits, the value is
	 * the catalogued CRC-32/BZIP2 check value of "123456789".
	 */
	@Test
	public void polynomialDivision() throws Exception {
		// The four NUL bytes are the 32 zero bits appended for the division.
		byte[] message = "123456789\0\0\0\0".getBytes("US-ASCII");
		CRCPEP crc = new CRCPEP();
		crc.update(message, 0, message.length);
		// getValue is a long; the int cast compares it with the int literal, which is negative.
		assertEquals(0xFC891918, (int) crc.getValue());
	}
}
