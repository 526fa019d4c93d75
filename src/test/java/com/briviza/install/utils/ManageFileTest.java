/*
 * Checks that ManageFile.copyDirectory copies binary content exactly: a file holding each byte
 * value 0 to 255 once must be read back unchanged.
 */
package com.briviza.install.utils;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ManageFileTest {

	/** A folder is copied byte for byte, binary files included. */
	@Test
	public void copyDirectoryKeepsBinaryFiles() throws Exception {
		File folder = new File("target/copy");
		ManageFile.deleteDirectory(folder);
		File source = new File(folder, "bin");
		source.mkdirs();
		byte[] bytes = new byte[256];
		for(int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
		Files.write(new File(source, "java.exe").toPath(), bytes);

		// Destination first, source second; the copy lands in backup/bin, keeping the source
		// folder's name.
		ManageFile.copyDirectory(folder + "/backup", source.getPath());
		assertArrayEquals(bytes, Files.readAllBytes(new File(folder, "backup/bin/java.exe").toPath()));
	}
}
