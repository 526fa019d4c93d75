package com.briviza.test;

import com.briviza.install.dao.DAOBasicActions;
import com.briviza.install.dao.DAOScriptManagement;
import com.briviza.install.utils.ManageFile;
import com.briviza.ops.pa.common.pa.utils.encryptor.PAEncryptorImpl;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The database servers of the tests (user pa / pa, see .ci/run), with the names under which each one reports
 * the tables of the shipped scripts. MySQL Connector/J 8 reads the metadata of every database of the server
 * unless nullDatabaseMeansCurrent is set, as it was by default in Connector/J 5.
 */
public enum TestDatabase {
	POSTGRESQL("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1:5432/", "", "pa", "aircraft", "data_version"),
	MYSQL("MySQL", "com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/", "?nullDatabaseMeansCurrent=true", "pa", "AIRCRAFT", "data_version"),
	/**
	 * For HSQLDB serverUrl is only a file prefix; shutdown=true closes the files once the last
	 * connection closes.
	 */
	HSQLDB("HSQLDB", "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:file:", ";shutdown=true", "PA", "AIRCRAFT", "DATA_VERSION");

	public static final String PASSWORD = "pa";

	public final String type;
	public final String driver;
	public final String user;
	public final String applicationTable;
	public final String versionTable;
	private final String serverUrl;
	private final String urlParameters;

	TestDatabase(String type, String driver, String serverUrl, String urlParameters, String user, String applicationTable, String versionTable) {
		this.type = type;
		this.driver = driver;
		this.serverUrl = serverUrl;
		this.urlParameters = urlParameters;
		this.user = user;
		this.applicationTable = applicationTable;
		this.versionTable = versionTable;
	}

	/** The installer's database scripts for this type. */
	public File scripts() {
		return new File("src/main/izpack/install/database/" + type.toLowerCase() + "/scripts");
	}

	/** Drops the database of that name if it exists; returns its JDBC URL. */
	public String dropDatabase(String name) throws Exception {
		if(this == HSQLDB) {
			// Each HSQLDB database has its own folder, e.g.
			// target/test-db/pa_install/pa_install.properties.
			File dir = new File("target/test-db/" + name).getAbsoluteFile();
			String url = serverUrl + dir.getPath() + "/" + name + urlParameters;
			// The .properties file shows that a database was created there.
			if(new File(dir, name + ".properties").exists()) {
				// closes the sessions still open on it
				connect(url).createStatement().execute("SHUTDOWN");
			}
			ManageFile.deleteDirectory(dir);
			return url;
		}
		// Drops are run from another database: postgres for PostgreSQL, none for MySQL; FORCE ends
		// the sessions still open on it.
		execute(serverUrl + (this == POSTGRESQL ? "postgres" : ""), "DROP DATABASE IF EXISTS " + name + (this == POSTGRESQL ? " WITH (FORCE)" : ""));
		return serverUrl + name + urlParameters;
	}

	/** A new empty database (HSQLDB creates it at the first connection, here as the test user); returns its JDBC URL. */
	public String newDatabase(String name) throws Exception {
		String url = dropDatabase(name);
		if(this != HSQLDB) {
			execute(serverUrl + (this == POSTGRESQL ? "postgres" : ""), "CREATE DATABASE " + name);
		} else {
			// The first connection creates the database with this user as its admin.
			connect(url).close();
		}
		return url;
	}

	/** A new database holding the shipped schema and data, loaded as the installer loads them; returns its JDBC URL. */
	public String newPADatabase(String name) throws Exception {
		// No connection to HSQLDB beforehand: the loader's first connection creates the database
		// and its user, as on an install.
		String url = this == HSQLDB ? dropDatabase(name) : newDatabase(name);
		// The loader takes the password encrypted, as the install variables hold it.
		DAOBasicActions.setConnectionParameters(driver, url, user, PAEncryptorImpl.getInstance().encrypt(PASSWORD));
		DAOScriptManagement.loadDataBaseWithoutDrop(new RandomAccessFile(new File(scripts(), "create.sql"), "r"));
		DAOScriptManagement.loadDataBase(new RandomAccessFile(new File(scripts(), "populate.sql"), "r"));
		return url;
	}

	public Connection connect(String url) throws Exception {
		return DriverManager.getConnection(url, user, PASSWORD);
	}

	/** Runs the statements on the database of that URL, committed each (auto-commit). */
	public void execute(String url, String... statements) throws Exception {
		Connection connection = connect(url);
		try {
			for(String statement : statements) {
				connection.createStatement().execute(statement);
			}
		} finally {
			connection.close();
		}
	}

	/** The rows of a query, a string each. */
	public List<String> rows(String url, String query) throws Exception {
		Connection connection = connect(url);
		try {
			return rows(connection, query);
		} finally {
			connection.close();
		}
	}

	public static List<String> rows(Connection connection, String query) throws Exception {
		List<String> rows = new ArrayList<String>();
		Statement statement = connection.createStatement();
		ResultSet resultSet = statement.executeQuery(query);
		while(resultSet.next()) {
			String row = "";
			// Columns are joined with '|', and a NULL is written as "null", e.g. "1|null".
			for(int column = 1; column <= resultSet.getMetaData().getColumnCount(); column++) {
				row += (column > 1 ? "|" : "") + resultSet.getString(column);
			}
			rows.add(row);
		}
		statement.close();
		return rows;
	}
}
