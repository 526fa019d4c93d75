/*
 * Checks DAOScriptManagement on every TestDatabase: a dump of a loaded PA database is loaded back
 * over changed rows, and scripts with statements split over several lines are loaded. Each test
 * builds the pa_dump database with newPADatabase, which also sets the connection parameters of
 * DAOBasicActions; the DAOScriptManagement calls take no URL, so they rely on those parameters.
 */
package com.briviza.install.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briviza.install.utils.ManageFile;
import com.briviza.test.TestDatabase;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

@RunWith(Parameterized.class)
public class DAOScriptManagementTest {

	/**
	 * ORDER BY ID lets the two row lists be compared with equals; CRC_VALUE is included, so the
	 * reload must also restore the checksums.
	 */
	private static final String ROWS = "SELECT ID, REGISTRATION, MODEL, CRC_VALUE FROM AIRCRAFT ORDER BY ID";

	@Parameters(name = "{0}")
	public static Object[] databases() {
		return TestDatabase.values();
	}

	@Parameter
	public TestDatabase database;

	/** The dump drops, creates and fills the tables: loaded back, it gives back the dumped rows. */
	@Test
	public void dumpLoadedBackGivesBackTheDumpedRows() throws Exception {
		String url = database.newPADatabase("pa_dump");
		// Checksums are computed before the dump, so the dumped rows carry them.
		DAOScriptManagement.computeCRC();
		List<String> dumped = database.rows(url, ROWS);

		File dump = new File("target/pa_dump-" + database + ".sql");
		DAOScriptManagement.dumpDatabase(dump, database.type);
		String script = ManageFile.readFromFile(dump.getPath());
		// (?s) lets .* cross line ends; IF EXISTS is optional, and the table name is the one each
		// server reports, e.g. aircraft on PostgreSQL.
		assertTrue(script, script.matches("(?s).*DROP TABLE (IF EXISTS )?" + database.applicationTable + ".*CREATE TABLE "
				+ database.applicationTable + ".*INSERT INTO " + database.applicationTable + ".*"));

		// One row changed, one deleted, one added and the checksums emptied: only a full reload
		// gives the dumped list back.
		database.execute(url, "UPDATE AIRCRAFT SET MODEL = 'A350' WHERE ID = 2", "DELETE FROM AIRCRAFT WHERE ID = 3",
				"INSERT INTO AIRCRAFT (ID, REGISTRATION, MODEL) VALUES (4, 'F-WZNW', 'A350')", "DELETE FROM CRC_VALUE");

		DAOScriptManagement.loadDataBase(new RandomAccessFile(dump, "r"));
		assertEquals(dumped, database.rows(url, ROWS));
		// The reload must leave exactly one CRC_VALUE row.
		assertEquals(1, database.rows(url, "SELECT DB, GLOBAL FROM CRC_VALUE").size());
	}

	/** A statement written on several lines keeps its words apart, with and without the drop statements. */
	@Test
	public void statementsOnSeveralLinesAreLoaded() throws Exception {
		String url = database.newPADatabase("pa_dump");
		File create = new File("target/multiline-create-" + database + ".sql");
		// The DROP TABLE names a table not yet created; loadDataBaseWithoutDrop is still expected
		// to return true.
		ManageFile.writeToFile(create, "DROP TABLE NOTE;\nCREATE TABLE\nNOTE (NAME VARCHAR(16));\n");
		File populate = new File("target/multiline-populate-" + database + ".sql");
		// The line end inside the quoted value must be kept, so the row reads "A\nB".
		ManageFile.writeToFile(populate, "INSERT INTO NOTE\nVALUES ('A\nB');\n");

		assertTrue(DAOScriptManagement.loadDataBaseWithoutDrop(new RandomAccessFile(create, "r")));
		DAOScriptManagement.loadDataBase(new RandomAccessFile(populate, "r"));
		assertEquals(Arrays.asList("A\nB"), database.rows(url, "SELECT NAME FROM NOTE"));
	}
}
