package com.briviza.ops.mcrif121;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Shared checking and storing logic. Subclasses supply the per-line checksum, the multi-table
 * checksum and the algorithm name. All database access goes through the one ObjectConverter built
 * at construction.
 */
public abstract class AbstractDataVerification implements DataVerification {
	
	private static final String DEFAULT_CHECKSUM_LIST_TABLE_NAME = "CRC_TABLE";
	private static final String DEFAULT_CHECKSUM_TABLE_NAME = "CRC_VALUE";
	private static final String DEFAULT_CHECKSUM_COLUMN_NAME = "CRC_VALUE";
	private static final String DEFAULT_CHECKSUM_ALGORITHM = "PEP";
	private static final String DEFAULT_CHARSET = "UTF-8";
	
	private final ObjectConverter converter;
	
	/* Constructor providing a Connection to a database using a JDBC driver, a JDBC URL, a user name and a password. */
	
	protected AbstractDataVerification(final String driver,
									   final String connectionUrl,
									   final String user,
									   final String password,
									   final String catalog,
									   final String schema,
									   final String checksumListTableName,
									   final String checksumTableName,
									   final String checksumColumnName,
									   final String charset) throws InstantiationException,
																	IllegalAccessException,
																	ClassNotFoundException,
																	SQLException {
		converter = new ObjectConverter(driver, connectionUrl, user, password, catalog, schema, checksumListTableName, checksumTableName, checksumColumnName, charset);
	}
	
	/* Constructor using an already existing Connection to a database. */
	
	protected AbstractDataVerification(final Connection connection,
									   final String checksumListTableName,
									   final String checksumTableName,
									   final String checksumColumnName,
									   final String charset) throws SQLException {
		converter = new ObjectConverter(connection, checksumListTableName, checksumTableName, checksumColumnName, charset);
	}
	
	/**
	 * Gets an instance of the right subclass depending on the algorithm specified in the property file.
	 * - Calls getInstance(driver, url, user, password, catalog, schema, checksumListTableName, checksumTableName, checksumColumnName, algorithmName, charset);
	 * - Defines a ShutdownHook to close the database connection automatically.
	 * @param propFileName	the path to the property file
	 * @return	the wanted DataVerification object
	 */
	public static DataVerification getInstance(final String propFileName) throws 	IOException,
																		NoSuchAlgorithmException,
																		InstantiationException,
																		IllegalAccessException,
																		ClassNotFoundException,
																		SQLException {
		
		// PropertyResourceBundle reads the whole stream in its constructor, so the file can be
		// closed right after. Every key read below except DB_CATALOG and DB_SCHEMA is required,
		// and a missing one throws the unchecked MissingResourceException.
		FileInputStream propFile = new FileInputStream(new File(propFileName));
		ResourceBundle config = new PropertyResourceBundle(propFile);
		propFile.close();
		
		// Catalog and schema are optional and fall back to null.
		String catalog = null;
		try {
			catalog = config.getString("DB_CATALOG");
		} catch(MissingResourceException mre) {
			catalog = null;
		}
		
		String schema = null;
		try {
			schema = config.getString("DB_SCHEMA");
		} catch(MissingResourceException mre) {
			schema = null;
		}
        
		DataVerification dataVerification = AbstractDataVerification.getInstance(config.getString("DB_DRIVER"),
                                                                                 config.getString("DB_URL"),
                                                                                 config.getString("DB_USER"),
                                                                                 config.getString("DB_PSSWD"),
                                                                                 catalog,
                                                                                 schema,
                                                                                 config.getString("CHECKSUM_LIST_TABLE_NAME"),
                                                                                 config.getString("CHECKSUM_TABLE_NAME"),
                                                                                 config.getString("CHECKSUM_COLUMN_NAME"),
                                                                                 config.getString("CHECKSUM_ALGORITHM"),
                                                                                 config.getString("CHARSET"));
        addShutDownHook(dataVerification.getConverter());
        return dataVerification;
    }
	
	/**
	 * Gets an instance of the right subclass depending on the algorithm specified in the parameters.
	 * - Calls getInstance(driver, url, user, password, null, null, checksumListTableName, checksumTableName, checksumColumnName, algorithmName, charset);
	 * - Defines a ShutdownHook to close the database connection automatically.
	 * @param driver	the JDBC driver to use
	 * @param url		the JDBC URL of the database to manage
	 * @param user		the user of the database
	 * @param password	the password of the database user
	 * @param checksumListTableName - the name of the table in which to put all checksum table names
	 * @param checksumTableName - the name of the table in which to put all checksums
	 * @param checksumColumnName - the name of the checksum columns in all tables of the database
	 * @param algorithmName - the name of the checksum algorithm
	 * @param charset - the Name of the charset for StringBuffer conversion
	 * @return	the wanted DataVerification object
	 */
	public static DataVerification getInstance(final String driver,
											   final String url,
											   final String user,
											   final String password,
											   final String checksumListTableName,
											   final String checksumTableName,
											   final String checksumColumnName,
											   final String algorithmName,
											   final String charset) throws NoSuchAlgorithmException,
																			InstantiationException,
																			IllegalAccessException,
																			ClassNotFoundException,
																			SQLException {
		DataVerification dataVerification = getInstance(driver, url, user, password, null, null, checksumListTableName, checksumTableName, checksumColumnName, algorithmName, charset);
		addShutDownHook(dataVerification.getConverter());
		return dataVerification;
	}
	
	/**
	 * Gets an instance of the right subclass depending on the algorithm specified in the parameters.
	 * Returns the right class between MessageDigest and CRC, preferring MessageDigest to CRC.
	 * @param driver	the JDBC driver to use
	 * @param url		the JDBC URL of the database to manage
	 * @param user		the user of the database
	 * @param password	the password of the database user
	 * @param catalog	the database catalog, may be null
	 * @param schema	the database schema, may be null
	 * @param checksumListTableName - the name of the table in which to put all checksum table names
	 * @param checksumTableName - the name of the table in which to put all checksums
	 * @param checksumColumnName - the name of the checksum columns in all tables of the database
	 * @param algorithmName - the name of the checksum algorithm
	 * @param charset - the Name of the charset for StringBuffer conversion
	 * @return	the wanted DataVerification object
	 */
	public static DataVerification getInstance(final String driver,
											   final String url,
											   final String user,
											   final String password,
											   final String catalog,
											   final String schema,
											   final String checksumListTableName,
											   final String checksumTableName,
											   final String checksumColumnName,
											   final String algorithmName,
											   final String charset) throws NoSuchAlgorithmException,
																			InstantiationException,
																			IllegalAccessException,
																			ClassNotFoundException,
																			SQLException {
		// MessageDigest is tried first, with algorithmName as a java.security digest name. CRC is
		// tried only if no provider knows that name. CRC accepts just "CRC32" and "PEP",
		// case-sensitively, and otherwise its NoSuchAlgorithmException reaches the caller.
		DataVerification dataVerification = null;
		try {
			dataVerification = new MessageDigest(driver, url, user, password, catalog, schema, checksumListTableName, checksumTableName, checksumColumnName, algorithmName, charset);
		} catch(NoSuchAlgorithmException nsae) {
			dataVerification = new CRC(driver, url, user, password, catalog, schema, checksumListTableName, checksumTableName, checksumColumnName, algorithmName, charset);
		}
		if(dataVerification != null) {
			addShutDownHook(dataVerification.getConverter());
		}
		return dataVerification;
	}
	
	/**
	 * Gets an instance of a DataVerification object using an already existing Connection to a database.
	 * This method cannot be used with a ShutdownHook to automatically close the Connection.
	 * - Returns the right class between MessageDigest and CRC, preferring MessageDigest to CRC.
	 * - Uses the default values "PEP" and "UTF-8" for the algorithm charset parameters.
	 * @param connection	Connection wrapped into an ObjectConverter
	 * @return ( MessageDigest or CRC ) CRC are only returned if MessageDigest has previously failed.
	 * @throws SQLException
	 */
	public static DataVerification getInstance(final Connection connection) throws SQLException {
		// With the default "PEP", the CRC branch yields a CRCPEP checksum unless a security
		// provider registers a digest of that name. No shutdown hook is added, so closing the
		// supplied Connection stays with the caller.
		try {
			return new MessageDigest(connection, DEFAULT_CHECKSUM_LIST_TABLE_NAME, DEFAULT_CHECKSUM_TABLE_NAME, DEFAULT_CHECKSUM_COLUMN_NAME, DEFAULT_CHECKSUM_ALGORITHM, DEFAULT_CHARSET);
		} catch(NoSuchAlgorithmException nsae) {
			try {
				return new CRC(connection, DEFAULT_CHECKSUM_LIST_TABLE_NAME, DEFAULT_CHECKSUM_TABLE_NAME, DEFAULT_CHECKSUM_COLUMN_NAME, DEFAULT_CHECKSUM_ALGORITHM, DEFAULT_CHARSET);
			} catch(NoSuchAlgorithmException nsae_) {
				return null;
			}
		}
	}
	
	/**
	 * Reads the ResultSet to its end, so the caller cannot iterate it again afterwards. JDBC
	 * column indexes are 1-based, hence the +1. Keys are upper-cased column names, and two columns
	 * with the same name keep only the later value.
	 */
	protected static List<Map<String, String>> convertToMapList(ResultSet resultSet) throws SQLException {
		ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
		
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		while(resultSet.next()) {
			Map<String, String> map = new HashMap<String, String>();
			for(int columnIndex = 0; columnIndex < resultSetMetaData.getColumnCount(); columnIndex++) {
				// a SQL NULL stays null, so that a key column holding it is looked for with IS NULL
				Object value = resultSet.getObject(columnIndex + 1);
				map.put(resultSetMetaData.getColumnName(columnIndex + 1).toUpperCase(), value == null ? null : ObjectConverter.convertToString(value));
			}
			mapList.add(map);
		}
		return mapList;
	}
	
	/**
	 * Compare two lists of checksums.
	 * @param list1		a list of checksums to compare with "list2"
	 * @param list2		another list of checksums to compare with "list1"
	 * @return true	if the first list is equal to the second one
	 */
	protected static boolean areEquals(List<String> list1, List<String> list2) {
		
		// Two null lists are not equal either. Lists must match in size and in order, and a null
		// entry matches only a null entry.
		if(list1 == null) return false;
		if(list2 == null) return false;
		if(list1.size() != list2.size()) return false;
		
		for(int index = 0; (index < list1.size()) && (index < list2.size()); index++) {
			if((list1.get(index) == null) && (list2.get(index) != null)) return false;
			if((list1.get(index) != null) && (list2.get(index) == null)) return false;
			if((list1.get(index) != null) && (list2.get(index) != null) && (!list1.get(index).equals(list2.get(index)))) return false;
		}
		
		return true;
	}
	
	/**
	 * Closes the converter's connection when the JVM shuts down, and a failure to close is
	 * ignored. Each call registers a separate hook thread.
	 */
	private static final void addShutDownHook(final ObjectConverter converter) {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					converter.getConnection().close();
				} catch(SQLException sqle) {}
			}
		});
	}
	
	@Override
	public boolean checkTableLines(final String tableName, final ResultSet resultSet) throws SQLException,
																					  UnsupportedEncodingException,
																					  MissingPrimaryKeyColumnsException,
																					  MissingChecksumColumnException {
		return checkTableLines(tableName, convertToMapList(resultSet));
	}
	
	@Override
	public boolean checkTableLines(String tableName, List<Map<String, String>> tableLines) throws SQLException,
																								  UnsupportedEncodingException,
																								  MissingPrimaryKeyColumnsException,
																								  MissingChecksumColumnException {
		// Both lists follow the order of tableLines, so they are compared line by line.
		List<String> DBChecksums = converter.getDatabaseChecksum(tableName, tableLines);
		List<String> calculatedChecksums = computeTableLinesChecksum(tableName, tableLines);
		if(areEquals(DBChecksums, calculatedChecksums)) {
			return true;
		} else {
			// We also test the String value converted into Integer to be compatible with checksums stored as Integer whereas they should be stored as String.
			// This conversion does not affect the behaviour of MessageDigest checksums.
			for(int index = 0; index < calculatedChecksums.size(); index++) {
                try {
                    // The list from computeTableLinesChecksum is changed in place here, so it must
                    // be mutable; both subclasses return an ArrayList.
                    calculatedChecksums.set(index, Integer.toString(getConverter().convertChecksumToInt32(calculatedChecksums.get(index))));
                } catch(NumberFormatException nfe) {
                	/**
                	 * When a NumberFormatException is thrown, we can consider that it is because the algorithm
                	 * produces String checksums and not Integer checksums and then we have {@see DBChecksums}
                	 * different from {@see calculatedChecksums}.
                	 * So we can set the calculated checksum to null, because it is already certain that they are
                	 * different.
                	 */
                	calculatedChecksums.set(index, "null");
                }
            }
            return areEquals(DBChecksums, calculatedChecksums);
        }
	}
	
	@Override
	public boolean checkTables(List<String> tableNames, String expectedChecksum) throws UnsupportedEncodingException,
																		  				SQLException {
		// expectedChecksum must not be null. The computed value never is.
		String calculatedChecksum = computeTablesChecksum(tableNames);
		return expectedChecksum.equals(calculatedChecksum);
	}
	
	@Override
	public String computeGlobalCRC() throws UnsupportedEncodingException,
									  		SQLException {
		// Table-type tables come first, then record-type ones, and the checksum runs over them as
		// one stream. This order must match updateCRCValue(), or the stored global value never
		// compares equal. The returned list must also accept addAll.
		List<String> tableNames = converter.getChecksumTablesNames(ObjectConverter.CHECKSUM_TYPE_TABLE);
		tableNames.addAll(converter.getChecksumTablesNames(ObjectConverter.CHECKSUM_TYPE_RECORD));
		return computeTablesChecksum(tableNames);
	}
	
	@Override
	public boolean checkGlobalCRCValue() throws UnsupportedEncodingException,
											  	SQLException {
		// A null stored value simply compares unequal, because the computed value is never null.
		return computeGlobalCRC().equals(converter.getGlobalChecksum());
	}
	
	@Override
	public String computeDatabaseCRC() throws UnsupportedEncodingException,
									  		  SQLException {
		// Covers table-type tables only, the same set updateCRCValue() uses for the database
		// checksum.
		List<String> tableNames = converter.getChecksumTablesNames(ObjectConverter.CHECKSUM_TYPE_TABLE);
		return computeTablesChecksum(tableNames);
	}
	
	@Override
	public boolean checkDatabaseCRCValue() throws UnsupportedEncodingException,
											  	  SQLException {
		return computeDatabaseCRC().equals(converter.getDatabaseChecksum());
	}
	
	@Override
	public List<String> computeTableLinesChecksum(String tableName, ResultSet resultSet) throws SQLException,
																		  					 UnsupportedEncodingException,
																		  					 MissingPrimaryKeyColumnsException {
		return computeTableLinesChecksum(tableName, convertToMapList(resultSet));
	}
	
	@Override
	public void updateCRCValue(String tableName, ResultSet resultSet) throws UnsupportedEncodingException,
																			 SQLException,
																			 MissingPrimaryKeyColumnsException {
		// Lines and checksums are passed as parallel lists: entry i of one belongs to entry i of
		// the other.
		List<Map<String, String>> tableValues = convertToMapList(resultSet);
		List<String> calculatedChecksums = computeTableLinesChecksum(tableName, tableValues);
		try {
            converter.updateChecksums(tableName, tableValues, calculatedChecksums);
		} catch(SQLException sqle) {
			/**
			 * A SQLException may be the fact that a calculated checksum does not fit in the checksum database column.
			 * We then try to fit the integer representation of the calculated checksum in the database column if there is an
			 * SQLException, assuming that the algorithm produces sometimes String checksums but sometimes Integer checksums.
			 */
			for(int index = 0; index < calculatedChecksums.size(); index++) calculatedChecksums.set(index, Integer.toString(converter.convertChecksumToInt32(calculatedChecksums.get(index))));
			// This second attempt stores every checksum in its 32-bit integer form. If it fails
			// too, its SQLException reaches the caller.
			converter.updateChecksums(tableName, tableValues, calculatedChecksums);
		}
	}
	
	@Override
	public void updateCRCValue() throws UnsupportedEncodingException,
								  		SQLException {
		// The database checksum is taken before the record-type tables are appended, so it covers
		// table-type tables only. The global one then covers both, in the same order
		// computeGlobalCRC() uses.
		List<String> tableNames = converter.getChecksumTablesNames(ObjectConverter.CHECKSUM_TYPE_TABLE);
		String databaseChecksum = computeTablesChecksum(tableNames);
		tableNames.addAll(converter.getChecksumTablesNames(ObjectConverter.CHECKSUM_TYPE_RECORD));
		String globalChecksum = computeTablesChecksum(tableNames);
        converter.updateChecksums(databaseChecksum, globalChecksum);
	}
	
	@Override
	public ObjectConverter getConverter() {
		return converter;
	}
}
