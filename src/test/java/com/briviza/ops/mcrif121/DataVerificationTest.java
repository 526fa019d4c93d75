/*
 * Exercises DataVerification once for each TestDatabase, on a PA database rebuilt by newPADatabase
 * before every test. Instances come from a properties file or from parameters; both name CRC_TABLE
 * as the list of tables, CRC_VALUE as the checksum table and column, an algorithm and UTF-8. Each
 * test keeps its instance in the field verification: select and changeARow work through its
 * connection, and the @After method closes that connection.
 */
package com.briviza.ops.mcrif121;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.test.TestDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * DataVerification on the PA database as the installer loads it, on each database server.
 */
@RunWith(Parameterized.class)
public class DataVerificationTest {

	@Parameters(name = "{0}")
	public static Object[] databases() {
		return TestDatabase.values();
	}

	@Parameter
	public TestDatabase database;

	private String url;
	private DataVerification verification;

	@Before
	public void createPADatabase() throws Exception {
		url = database.newPADatabase("pa_verification");
	}

	@After
	public void closeConnection() throws Exception {
		// verification stays null when getInstance throws; the check keeps a NullPointerException
		// from hiding the first failure.
		if(verification != null) verification.getConverter().getConnection().close();
	}

	@Test
	public void databaseChecksumsFromPropertiesFile() throws Exception {
		Properties config = new Properties();
		config.setProperty("DB_DRIVER", database.driver);
		config.setProperty("DB_URL", url);
		config.setProperty("DB_USER", database.user);
		config.setProperty("DB_PSSWD", TestDatabase.PASSWORD);
		// The same table and column names that getInstance passes as parameters, so both routes
		// check the same data.
		config.setProperty("CHECKSUM_LIST_TABLE_NAME", "CRC_TABLE");
		config.setProperty("CHECKSUM_TABLE_NAME", "CRC_VALUE");
		config.setProperty("CHECKSUM_COLUMN_NAME", "CRC_VALUE");
		config.setProperty("CHECKSUM_ALGORITHM", "MD5");
		config.setProperty("CHARSET", "UTF-8");
		File propFile = new File("target/verification-" + database + ".properties");
		OutputStream out = new FileOutputStream(propFile);
		config.store(out, null);
		out.close();

		verification = AbstractDataVerification.getInstance(propFile.getPath());
		// The algorithm is given back as it was written in the file.
		assertEquals("MD5", verification.getAlgorithmName());
		assertDatabaseChecksumsFollowTheData();
	}

	@Test
	public void databaseChecksumsFromParameters() throws Exception {
		verification = getInstance("PEP");
		assertDatabaseChecksumsFollowTheData();
	}

	private void assertDatabaseChecksumsFollowTheData() throws Exception {
		// Checksums are written first, so both checks start true; changeARow then alters ID 2
		// without updating them, so both must turn false.
		verification.updateCRCValue();
		assertTrue(verification.checkDatabaseCRCValue());
		assertTrue(verification.checkGlobalCRCValue());

		changeARow();
		assertFalse(verification.checkDatabaseCRCValue());
		assertFalse(verification.checkGlobalCRCValue());
	}

	@Test
	public void lineChecksumsFollowTheData() throws Exception {
		verification = getInstance("CRC32");
		// Line checksums are written for every AIRCRAFT row, under the table name as the server
		// reports it.
		verification.updateCRCValue(database.applicationTable, select("SELECT * FROM AIRCRAFT"));
		assertTrue(verification.checkTableLines(database.applicationTable, select("SELECT * FROM AIRCRAFT")));

		changeARow();
		assertFalse(verification.checkTableLines(database.applicationTable, select("SELECT * FROM AIRCRAFT")));
	}

	/**
	 * A table without primary key has all its columns as keys, NULL ones included; a checksum column of integers
	 * keeps the MD5 checksums in their integer form.
	 */
	@Test
	public void lineChecksumsOfATableWithoutPrimaryKey() throws Exception {
		database.execute(url, "CREATE TABLE NOTE (NAME VARCHAR(16), CRC_VALUE INTEGER)", "INSERT INTO NOTE (NAME) VALUES ('A')",
				"INSERT INTO NOTE (NAME) VALUES (NULL)");
		// PostgreSQL folds unquoted names to lower case, so it reports NOTE as note.
		String table = database == TestDatabase.POSTGRESQL ? "note" : "NOTE";
		verification = getInstance("MD5");
		verification.updateCRCValue(table, select("SELECT * FROM NOTE"));
		// Every row gets a checksum, the one whose NAME is NULL included.
		assertEquals(0, database.rows(url, "SELECT * FROM NOTE WHERE CRC_VALUE IS NULL").size());
		assertTrue(verification.checkTableLines(table, select("SELECT * FROM NOTE")));
	}

	@Test
	public void missingChecksumListTable() throws Exception {
		// NO_CRC_TABLE does not exist, so updateCRCValue is expected to throw SQLException.
		verification = AbstractDataVerification.getInstance(database.driver, url, database.user, TestDatabase.PASSWORD, "NO_CRC_TABLE", "CRC_VALUE", "CRC_VALUE", "MD5", "UTF-8");
		try {
			verification.updateCRCValue();
			fail("no SQLException");
		} catch(SQLException sqle) {
			// no checksum is written for the tables it could not list
			assertEquals(0, database.rows(url, "SELECT DB, GLOBAL FROM CRC_VALUE").size());
		}
	}

	@Test
	public void tableWithoutChecksumColumn() throws Exception {
		verification = getInstance("SHA-1");
		try {
			// data_version has no CRC_VALUE column.
			verification.checkTableLines(database.versionTable, select("SELECT * FROM data_version"));
			fail("no MissingChecksumColumnException");
		} catch(MissingChecksumColumnException mcce) {
			// "Cause: null" shows the exception is built without a cause.
			assertEquals("The table " + database.versionTable + " has no checksum column CRC_VALUE. Cause: null", mcce.getMessage());
		}
	}

	@Test
	public void lineWithoutPrimaryKey() throws Exception {
		verification = getInstance("SHA-1");
		try {
			// Selecting only MODEL of row 3 leaves out ID; the message lists the columns the line
			// has, here MODEL = A330.
			verification.checkTableLines(database.applicationTable, select("SELECT MODEL FROM AIRCRAFT WHERE ID = 3"));
			fail("no MissingPrimaryKeyColumnsException");
		} catch(MissingPrimaryKeyColumnsException mpkce) {
			assertEquals("A line of the table " + database.applicationTable + " lacks a primary key column:\n  MODEL = A330\nCause: null", mpkce.getMessage());
		}
	}

	private DataVerification getInstance(String algorithm) throws Exception {
		// Every instance made here differs only in its algorithm.
		return AbstractDataVerification.getInstance(database.driver, url, database.user, TestDatabase.PASSWORD, "CRC_TABLE", "CRC_VALUE", "CRC_VALUE", algorithm, "UTF-8");
	}

	private ResultSet select(String query) throws Exception {
		// The query runs on the verification's own connection, so it reads the same session's
		// data.
		return verification.getConverter().getConnection().createStatement().executeQuery(query);
	}

	private void changeARow() throws Exception {
		// Row 2 is changed without its checksum, so the stored checksums no longer match.
		verification.getConverter().getConnection().createStatement().executeUpdate("UPDATE AIRCRAFT SET MODEL = 'A350' WHERE ID = 2");
	}
}
