/*
 * Declares the per-database operations: query text for listing, dropping and recreating tables and
 * views, primary-key lookup, column type and default fragments, escaping of literal data, and
 * listing and creating databases.
 */
package com.briviza.install.dao.databasespecific;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public interface IzIDatabaseSpecificActions {

	public String getTableNameQuery();
	
	public String getViewNameQuery();
	
	public String getDropTableQuery(String table);
	
	public String getDropViewQuery(String view);
	
	public String getViewCreateSyntax(String view);
	
	public List getPrimaryKeys(String table) throws Exception;
	
	public String getDefaultValue(ResultSetMetaData resultSetMeta, int columnNumber) throws SQLException;
	
	public String getCreateTableAttributePart(ResultSetMetaData rsMeta, int nbColumn) throws SQLException;
	
	public String specialCharactersProcessing(String data);
	
	public String getDBNameListQuery();
	
	public String getCreateDbQuery(String dbName);

}
