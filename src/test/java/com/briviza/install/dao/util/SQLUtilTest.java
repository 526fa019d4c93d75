package com.briviza.install.dao.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briviza.ops.pa.common.pa.utils.encryptor.PAEncryptorImpl;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class SQLUtilTest {

	/** The install variables keep the password encrypted; the connections decrypt it. */
	@Test
	public void connectsWithTheEncryptedPassword() throws Exception {
		String url = "jdbc:hsqldb:file:" + new File("target/test-db/sqlutil/padb").getAbsolutePath() + ";shutdown=true";
		String stored = PAEncryptorImpl.getInstance().encrypt("pa-secret");
		// The stored form must not show the clear text.
		assertFalse(stored.contains("pa-secret"));

		// first connection: the database and its user are created
		SQLUtil.initSQLConnection(url, SQLAutomatedInstallDataUtil.HSQLDB_DRIVER, "PA", stored).close();
		// Plain JDBC with the clear password shows the user was created with the decrypted
		// password, not the stored text.
		Connection direct = DriverManager.getConnection(url, "PA", "pa-secret");
		direct.close();

		// later connections reconnect as that user
		Connection again = SQLUtil.initSQLConnection(url, SQLAutomatedInstallDataUtil.HSQLDB_DRIVER, "PA", stored);
		assertTrue(again.isValid(1));
		again.close();
	}
}
