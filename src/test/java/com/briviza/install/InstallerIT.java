/*
 * Runs the installer jar built by the build in a separate JVM, once for each TestDatabase value,
 * against each state a user's database may be in: missing, empty, at the current PA version, at an
 * upgradable one or at one too old. install writes a copy of auto-install.xml holding this test's
 * folder, URL, database name, user, password and populateDB, runs the jar on it, and keeps the
 * merged output and the exit code in fields. assertManagementDone reads those fields, so it must
 * come after install. Each test's folder is built from the database and method names, so runs
 * never share a folder.
 */
package com.briviza.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briviza.install.utils.ManageFile;
import com.briviza.ops.mcrif121.AbstractDataVerification;
import com.briviza.ops.mcrif121.DataVerification;
import com.briviza.test.TestDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Properties;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * The installer built by the build, started as users start it for an automated install, with the shipped
 * example file pointed at each database server.
 */
@RunWith(Parameterized.class)
public class InstallerIT {

	/**
	 * The DbName given to the installer on every server; each test drops or recreates it first, so
	 * no test depends on what another left.
	 */
	private static final String DATABASE = "pa_install";

	@Parameters(name = "{0}")
	public static Object[] databases() {
		return TestDatabase.values();
	}

	@Parameter
	public TestDatabase database;

	@Rule
	public TestName testName = new TestName();

	private File installPath;
	private String output;
	private int exitValue;

	@Test
	public void newDatabaseFullyPopulated() throws Exception {
		String url = database.dropDatabase(DATABASE);
		install(url, true);
		// With populateDB true the shipped data leaves 3 AIRCRAFT rows.
		assertManagementDone(url, 3);

		// the application servers are pointed at the database, read-only with HSQLDB
		for(String name : new String[] { "topa", "ldpa", "ifpa", "wba" }) {
			Properties properties = new Properties();
			InputStream in = new FileInputStream(new File(installPath, name + "-conf-server/" + name + "server.properties"));
			properties.load(in);
			in.close();
			// The key is the upper-cased name plus ".JDBC.URL", e.g. TOPA.JDBC.URL in
			// topa-conf-server/topaserver.properties; only HSQLDB gets ";readonly=true" appended
			// to the URL.
			assertEquals(url + (database == TestDatabase.HSQLDB ? ";readonly=true" : ""), properties.getProperty(name.toUpperCase() + ".JDBC.URL"));
		}
	}

	@Test
	public void newMinimumDatabase() throws Exception {
		String url = database.dropDatabase(DATABASE);
		install(url, false);
		// With populateDB false the schema still reaches 7.7, but AIRCRAFT holds no rows.
		assertManagementDone(url, 0);
	}

	@Test
	public void existingEmptyDatabaseGetsTheSchema() throws Exception {
		// newDatabase creates the database with no tables, so the installer must report that no
		// schema exists and then create it.
		String url = database.newDatabase(DATABASE);
		install(url, true);
		assertTrue(output, output.contains("No PA schema found"));
		assertManagementDone(url, 3);
	}

	@Test
	public void olderDatabaseUpgradedStepByStep() throws Exception {
		String url = database.newPADatabase(DATABASE);
		// Lowering the version to 7.5 makes the installer upgrade instead of creating.
		database.execute(url, "UPDATE data_version SET database_ver = '7.5'");
		install(url, true);
		assertTrue(output, output.contains("is an upgradable version of PA applications"));
		// upgrade_7.5-7.6.sql, then upgrade_7.6-7.7.sql
		assertEquals(output, 2, output.split("SQL File loading in progress").length - 1);
		assertManagementDone(url, 3);
	}

	@Test
	public void compliantDatabaseChecksumsRecomputed() throws Exception {
		// Already at the current version: the install must still end with valid checksums.
		String url = database.newPADatabase(DATABASE);
		install(url, true);
		assertManagementDone(url, 3);
	}

	@Test
	public void tooOldDatabaseFailsTheManagement() throws Exception {
		String url = database.newPADatabase(DATABASE);
		database.execute(url, "UPDATE data_version SET database_ver = '1.0'");
		install(url, true);
		assertTrue(output, output.contains("is not compliant and too old to be upgraded"));
		assertTrue(output, output.contains("The database management process has failed"));
		// The refused database keeps its 1.0 version row.
		assertEquals(Arrays.asList("1.0"), database.rows(url, "SELECT database_ver FROM data_version"));
	}

	/** Runs the installer with the example automated-install file, pointed at this test's folder and database. */
	private void install(String url, boolean populateDB) throws Exception {
		// \W removes non-word characters from the method name, e.g.
		// target/it/HSQLDB-newMinimumDatabase.
		installPath = new File("target/it/" + database + "-" + testName.getMethodName().replaceAll("\\W", "")).getAbsoluteFile();
		ManageFile.deleteDirectory(installPath);
		// Read relative to the working directory.
		String script = ManageFile.readFromFile("auto-install.xml");
		script = script.replaceFirst("<installpath>[^<]*</installpath>", "<installpath>" + installPath + "</installpath>");
		// Each entry call replaces the value of the first entry with that key.
		script = entry(script, "databaseName", url);
		script = entry(script, "DbName", DATABASE);
		script = entry(script, "user", database.user);
		// The plain password, as a user writes it into the file.
		script = entry(script, "pwd", TestDatabase.PASSWORD);
		script = entry(script, "populateDB", String.valueOf(populateDB));
		// Only the parent is made; the install folder itself is left for the installer to create.
		installPath.getParentFile().mkdirs();
		// The script sits beside the folder, e.g. .../HSQLDB-newMinimumDatabase.xml.
		File autoInstall = new File(installPath + ".xml");
		ManageFile.writeToFile(autoInstall, script);

		Process installer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
				"target/pa-applications-installer.jar", autoInstall.getPath()).redirectErrorStream(true).start();
		// The \A delimiter makes the whole stream one token; reading it to its end before waitFor
		// keeps the child from blocking on a full pipe. No output gives "".
		Scanner scanner = new Scanner(installer.getInputStream(), "UTF-8").useDelimiter("\\A");
		output = scanner.hasNext() ? scanner.next() : "";
		exitValue = installer.waitFor();
	}

	private static String entry(String script, String key, String value) {
		// The value runs up to the next quote: key="pwd" value="x" becomes key="pwd" value="pa".
		return script.replaceFirst("key=\"" + key + "\" value=\"[^\"]*\"", "key=\"" + key + "\" value=\"" + value + "\"");
	}

	/** The install ran to its end, the database is at 7.7 and its checksums are those of its data. */
	private void assertManagementDone(String url, int aircraft) throws Exception {
		// The output is the assertion message, so a failure shows the installer's log.
		assertEquals(output, 0, exitValue);
		assertTrue(output, output.contains("[INFO] - Database Management process successfully done."));
		assertTrue(output, output.contains("[ Automated installation done ]"));
		// Any "ERROR" in the log fails the test, the "[ERROR] - " prefix included.
		assertFalse(output, output.contains("ERROR"));
		// The type is lower-cased into the path, e.g. HSQLDB gives
		// database/hsqldb/scripts/create.sql.
		assertTrue(new File(installPath, "database/" + database.type.toLowerCase() + "/scripts/create.sql").isFile());

		assertEquals(Arrays.asList("7.7"), database.rows(url, "SELECT database_ver FROM data_version"));
		assertEquals(aircraft, database.rows(url, "SELECT * FROM AIRCRAFT").size());
		Connection connection = database.connect(url);
		try {
			// Both the database and the global checksums are checked; the finally block closes the
			// connection even when an assertion fails.
			DataVerification verification = AbstractDataVerification.getInstance(connection);
			assertTrue(verification.checkDatabaseCRCValue());
			assertTrue(verification.checkGlobalCRCValue());
		} finally {
			connection.close();
		}
	}
}
