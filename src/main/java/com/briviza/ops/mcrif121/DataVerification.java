package com.briviza.ops.mcrif121;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Interface for base functionalities of DataVerification storing data in a database.
 */
public interface DataVerification {
	
	/**
	 * Test a given ResultSet to a specific table in the database to make shure it has not been altered.
	 * @param tableName	the name of the table where the SQL request come from
	 * @param resultSet	the SQL request to check
	 * @throws SQLException
	 * @throws UnsupportedEncodingException 
	 * @throws MissingPrimaryKeyColumnsException
	 * @throws MissingChecksumColumnException 
	 * @return true	if the SQL request did NOT alter data in the database
	 */
	public boolean checkTableLines(final String tableName, final ResultSet resultSet) throws SQLException,
																							  UnsupportedEncodingException,
																							  MissingPrimaryKeyColumnsException,
																							  MissingChecksumColumnException;
	
	/**
	 * Test a given table to make shure it has not been altered.
	 * @param tableName	the name of the table where the SQL request come from
	 * @param tableLines  the lines of a table to test
	 * @throws SQLException
	 * @throws UnsupportedEncodingException 
	 * @throws MissingPrimaryKeyColumnsException
	 * @throws MissingChecksumColumnException 
	 * @return true	if the SQL request did NOT alter data in the database
	 */
	public boolean checkTableLines(final String tableName, final List<Map<String,String>> tableLines) throws SQLException,
																											 UnsupportedEncodingException,
																											 MissingPrimaryKeyColumnsException,
																											 MissingChecksumColumnException;
	
	/**
	 * Calculate the checksum of a list of table names and compare it to the given one.
	 * @param tableNames - Names of the tables to calculate the checksum from.
	 * @param checksum - Expected checksum.
	 * @return true If the given checksum is the same as the one of the given tables, or else false (e.g. if a value was changed).
	 * @throws UnsupportedEncodingException 
	 * @throws SQLException 
	 */
	public boolean checkTables(List<String> tableNames, String checksum) throws UnsupportedEncodingException,
																				SQLException;
	
	/**
	 * Computes the global CRC value.
	 * @return The value of the global CRC.
	 * @throws SQLException 
	 * @throws UnsupportedEncodingException 
	 */
	public String computeGlobalCRC() throws SQLException,
											UnsupportedEncodingException;
	
	/**
	 * Computes the global CRC value
	 * and compares it to the one in the appropriate database field.
	 * @return true If the computed global checksum is the same as 
	 * the one stored in the global checksum database field, or else false (e.g. if a value was changed)
	 * @throws UnsupportedEncodingException 
	 * @throws SQLException
	 */
	public boolean checkGlobalCRCValue() throws UnsupportedEncodingException,
												SQLException;
	
	/**
	 * Computes the database CRC value.
	 * @return The value of the database CRC.
	 * @throws SQLException 
	 * @throws UnsupportedEncodingException 
	 */
	public String computeDatabaseCRC() throws SQLException,
											  UnsupportedEncodingException;
	
	/**
	 * Computes the database CRC value
	 * and compares it to the one in the appropriate database field.
	 * @return true If the computed database checksum is the same as 
	 * the one stored in the database checksum field, or else false (e.g. if a value was changed)
	 * @throws UnsupportedEncodingException 
	 * @throws SQLException
	 */
	public boolean checkDatabaseCRCValue() throws UnsupportedEncodingException,
												  SQLException;
	
	/**
	 * Computes the checksums for each line of a given ResultSet to a specific table in the database.
	 * @param tableName	the name of the table where the SQL request come from
	 * @param resultSet	the SQL request to calculate the checksums
	 * @throws SQLException
	 * @throws UnsupportedEncodingException
	 * @throws MissingPrimaryKeyColumnsException 
	 * @return	 An List of checksums for each line of a given table in the database
	 */
	public List<String> computeTableLinesChecksum(final String tableName, final ResultSet resultSet) throws SQLException,
																										   	UnsupportedEncodingException,
																										   	MissingPrimaryKeyColumnsException;
	
	/**	
	 * Computes the checksum for each line of a given list of lines
	 * @param tableName	the name of the table where the lines come from
	 * @param tableLines A list of Maps which keys are the column names and values are the column values
	 * @throws SQLException
	 * @throws UnsupportedEncodingException
	 * @throws MissingPrimaryKeyColumnsException 
	 * @return	 An List of checksums for each line of a given table
	 */	
	public List<String> computeTableLinesChecksum(final String tableName, final List<Map<String,String>> tableLines) throws SQLException,
																										   	 			UnsupportedEncodingException,
																										   	 			MissingPrimaryKeyColumnsException;
	
	/**
	 * Compute the checksum of a list of table names.
	 * @param tableNames - Names of the tables to calculate the checksum from.
	 * @return The calculated checksum for the given tables.
	 * @throws UnsupportedEncodingException 
	 * @throws SQLException 
	 */
	public String computeTablesChecksum(List<String> tableNames) throws SQLException,
																		UnsupportedEncodingException;
	
	/**
	 * Updates the checksums of the lines of a given ResultSet to a specific table in the database.
	 * @param tableName	the name of the table where the SQL request come from
	 * @param resultSet	the SQL request from which to get the checksums
	 * @throws UnsupportedEncodingException
	 * @throws SQLException
	 * @throws MissingPrimaryKeyColumnsException
	 */
	public void updateCRCValue(final String tableName, final ResultSet resultSet) throws UnsupportedEncodingException,
																						 SQLException,
																						 MissingPrimaryKeyColumnsException;
	
	/**
	 * Computes and stores the database checksum and the global checksum.
	 * @throws UnsupportedEncodingException 
	 * @throws SQLException
	 */
	public void updateCRCValue() throws UnsupportedEncodingException,
										SQLException;
	
	/**
	 * Returns the name of the algorithm used by this DataVerification.
	 * @return	name of the algorithm
	 */
	public String getAlgorithmName();
	
	/**
	 * Returns the converter used by this DataVerification.
	 * @return	converter
	 */
	public ObjectConverter getConverter();
}
