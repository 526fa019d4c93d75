package com.briviza.install.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProcessExecutionTest {

	/** The result is the last line of the output, read to its end after the command has finished. */
	@Test
	public void lastLineOfALongOutput() throws Exception {
		// 100000 lines whose last is "100000": that value comes back only if the whole output was
		// read.
		assertEquals("100000", ProcessExecution.executeCommandLine("seq 100000"));
	}
}
