package com.briviza.install.dao;

import com.briviza.install.dao.exception.DAOException;
import com.briviza.install.dao.util.SQLUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads the database schema version and determines whether it is compliant
 * or can be upgraded.
 */
public class DAODataBaseVersion extends SQLUtil {

	private static final String noTableCodeOracle = "ORA-00942";

	/** SQL states of a missing table: PostgreSQL, MySQL (and the SQL standard), HSQLDB, ASA. */
	private static final String noTableSQLStates = "42P01|42S02|42501|42W33";

	/**
	 * Compared by trimmed string equality, not as a pattern. It is also the target of the last
	 * upgrade file.
	 */
	private static final String compliantDatabaseVersion = "7.7";
	
	/** Upgradable Schema Versions (regular expressions matched against the database version). */
	private static Vector upgradeDatabaseVersion = new Vector();
	
	static {
		
		// Entries are regular expressions matched against the whole version string, and their
		// order is the upgrade chain. "2.0|14" accepts "2.0" or "14"; the part before '|' names
		// the upgrade file. Append new versions at the end.
		upgradeDatabaseVersion.add("2.0|14");
		upgradeDatabaseVersion.add("3.0");
		upgradeDatabaseVersion.add("3.1");
		upgradeDatabaseVersion.add("3.2");
		upgradeDatabaseVersion.add("3.3");
		upgradeDatabaseVersion.add("4.2");
		upgradeDatabaseVersion.add("4.3");
		upgradeDatabaseVersion.add("4.4");
		upgradeDatabaseVersion.add("4.5");
		upgradeDatabaseVersion.add("4.6");
		upgradeDatabaseVersion.add("4.7");
		upgradeDatabaseVersion.add("4.8");
		upgradeDatabaseVersion.add("4.9");
		upgradeDatabaseVersion.add("5.0");
		upgradeDatabaseVersion.add("5.1");
		upgradeDatabaseVersion.add("5.2");
		upgradeDatabaseVersion.add("5.3");
		
		upgradeDatabaseVersion.add("6.0");
		upgradeDatabaseVersion.add("6.1");
		upgradeDatabaseVersion.add("6.2");
		upgradeDatabaseVersion.add("6.3");
		upgradeDatabaseVersion.add("6.4");
		upgradeDatabaseVersion.add("6.5");
		upgradeDatabaseVersion.add("6.6");
		upgradeDatabaseVersion.add("6.7");
		upgradeDatabaseVersion.add("6.8");
		upgradeDatabaseVersion.add("6.9");

        upgradeDatabaseVersion.add("7.0");
        upgradeDatabaseVersion.add("7.1");
        upgradeDatabaseVersion.add("7.2");
        upgradeDatabaseVersion.add("7.3");
        upgradeDatabaseVersion.add("7.4");
        upgradeDatabaseVersion.add("7.5");
        upgradeDatabaseVersion.add("7.6");
	}
	
	private static final String upgradeNameFile = "upgrade_";
	private static final String upgradeNameFileSep = "-";
	private static final String upgradeFileExtension = ".sql";
	private static final String versionSeparator = "|";
	
	public static final int SCHEMA_UPGRADE_NOT_ALLOWED = 0;
	public static final int SCHEMA_UPGRADE_ALLOWED = 1;
	public static final int SCHEMA_COMPLIANT = 2;

	/**
	 * Creates the select statment to retrieve the table to verify
	 * 
	 * @return select stamement
	 */
	private static String createSelect() {
		String select = "SELECT database_ver FROM data_version";
		return select;
	}

	/**
	 * get current schema's version
	 * 
	 * @return database version
	 */
	public static String getVersion() throws DAOException {

		ResultSet rs = null;
		String version = null;

		try {
			rs = executeQueryRS(createSelect());
			// An empty data_version table leaves version null, which the compliance check reports
			// as SCHEMA_UPGRADE_NOT_ALLOWED.
			if (rs.next()) {
				version = fromSqlString(rs, "DATABASE_VER");
			}
			rs.close();
			return version;
		} catch (Exception e) {
			if (e.getMessage().contains(noTableCodeOracle)
					|| (e instanceof SQLException && String.valueOf(((SQLException) e).getSQLState()).matches(noTableSQLStates))) {
				try {
					// the failed select ends the current transaction
					closeConnection();
				} catch (SQLException sqle) {
					throw new DAOException(DAOException.ERROR_CLOSING_DATABASE, sqle);
				}
				// "-1" marks a missing table. It matches no upgrade pattern, so it is not
				// upgradable.
				return "-1";
			}
			try {
				// Closing is best effort here, so the original error is the one reported.
				closeConnection();
			} catch (SQLException sqle) {
			}
			throw new DAOException(DAOException.ERROR_GETTING_DB_VERSION, e);
		}
	}
	

	/**
	 * Check schema database version compliance.
	 * Schema compliant => result = 2
	 * Schema to migrate => result = 1
	 * Schema not compliant => result = 0
	 * 
	 * @return schema compliance result
	 */
	public static int checkDatabaseSchemaVersionCompliance() throws DAOException {

		int schemaResult = -1;
		String databaseVersion = getVersion();
		String compliantDatabaseVersion = getCompliantDatabaseVersion();
		Vector upgradeDatabaseVersion = getUpgradeDatabaseVersion();
		
		schemaResult = processComparaisonSchema(databaseVersion,compliantDatabaseVersion,upgradeDatabaseVersion);

		try {
			SQLUtil.closeConnection();
			return schemaResult;
		} catch (SQLException e) {
			throw new DAOException(DAOException.ERROR_CLOSING_DATABASE, e);
		}
	}

	private static int processComparaisonSchema(String databaseVersion,
			String compliantDatabaseVersion, Vector upgradeDatabaseVersion) {
		
		int result = SCHEMA_UPGRADE_NOT_ALLOWED;

		if ((compliantDatabaseVersion != null)&&(databaseVersion != null)&&(upgradeDatabaseVersion != null)) {
			
			System.out.println("[INFO] - Retrieved database schema version : " + databaseVersion);
				
			if (databaseVersion.trim().compareTo(compliantDatabaseVersion.trim()) == 0) {
				result = SCHEMA_COMPLIANT;
			}else{			
				
				Iterator iter = upgradeDatabaseVersion.iterator();
				while (iter.hasNext()) {
					String version = (String) iter.next();
					// The untrimmed version is matched here, although the equality test above
					// trims it.
					if (databaseVersion.matches(version)){
						result = SCHEMA_UPGRADE_ALLOWED;
						break;
					}
				}
			}				
		}
		
		return result;
	}
	
	/**
	 * Compliant database version 
	 * 
	 * @return the compliantDatabaseVersion
	 */
	public static String getCompliantDatabaseVersion() {
		return compliantDatabaseVersion;
	}

	/**
	 * Vector of upgradable schema version
	 * 
	 * @return the upgradeDatabaseVersion
	 */
	public static Vector getUpgradeDatabaseVersion() {
		// Returns the shared static Vector, so changes made by a caller affect every later check
		// and file list.
		return upgradeDatabaseVersion;
	}
	
	/**
	 * List all upgrade files related to a source version
	 * 
	 * @param version current source version
	 * @return Vector of filenames (upgrade_7.3-7.4.sql) 
	 */
	public static Vector getUpgradeFilesList(String version) {
		Vector result = new Vector();
		
		// Example: "7.4" is at index 31, which gives upgrade_7.4-7.5.sql, upgrade_7.5-7.6.sql,
		// then upgrade_7.6-7.7.sql. An unknown version, null, or the compliant "7.7" gives an
		// empty list.
		int index = getVersionIndex(version);
		
		if (index == -1){
			return result;
		}		
		
		// for all the versions between the current and the last but 1
		for (int i = index; i < upgradeDatabaseVersion.size() - 1; i++){
			String versionNMoins1 = getUpgradeVersionFromPattern((String)upgradeDatabaseVersion.get(i));
			String versionN = getUpgradeVersionFromPattern((String)upgradeDatabaseVersion.get(i+1));
			result.add(getUpgradeFileName(versionNMoins1,versionN));				
		}
		
		//the last 
		String versionNMoins1 = getUpgradeVersionFromPattern((String)upgradeDatabaseVersion.get(upgradeDatabaseVersion.size()-1));
		String versionN = getUpgradeVersionFromPattern(compliantDatabaseVersion);
		result.add(getUpgradeFileName(versionNMoins1,versionN));
				
			
		return result;
	}
	
	private static String getUpgradeFileName(String versionNMoins1,String versionN){
		String fileName = upgradeNameFile + versionNMoins1 + upgradeNameFileSep + versionN + upgradeFileExtension;
		return fileName;
	}
	
	private static String getUpgradeVersionFromPattern(String pattern){
		String result = pattern;
		// indexOf treats '|' literally, so "2.0|14" yields "2.0" and "14" sources start at
		// upgrade_2.0-3.0.sql.
		int index = pattern.indexOf(versionSeparator);
		if (index != -1) {
			result = pattern.substring(0,index);				
		}
		return result;
	}
	
	/**
	 * Get index in the list of a version
	 * 
	 * @return int index
	 */
	private static int getVersionIndex(String version){
		
		if (version == null){
			return -1;
		}
		
		for (int i = 0; i < upgradeDatabaseVersion.size(); i++){
			String versionPattern = (String)upgradeDatabaseVersion.get(i);
			// The first matching pattern wins, so its position decides where the upgrade chain
			// starts.
			if (version.matches(versionPattern)){
				return i;
			}
		}
		
		return -1;
	}

}
