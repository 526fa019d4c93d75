/*
 * Gives the SQL text and column DDL fragments for an HSQLDB database through the shared actions
 * interface, plus a static check for whether the database files already exist. Table names come
 * from INFORMATION_SCHEMA for the PUBLIC schema. Primary keys come from JDBC DatabaseMetaData over
 * the inherited connection instead of a hand-written query. The view, database-list and
 * database-creation methods return empty strings instead of SQL.
 */
package com.briviza.install.dao.databasespecific;

import com.briviza.install.dao.util.SQLUtil;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class IzHSQLDBSpecificActions extends SQLUtil implements IzIDatabaseSpecificActions {

	@Override
	public String getCreateTableAttributePart(ResultSetMetaData rsMeta, int nbColumn) throws SQLException {
        String createAttributeValue = "";
        // Character types, long varchar included, keep their reported name and display size, so
        // VARCHAR2 stays VARCHAR2; for example, CHAR of size 10 named CODE becomes
        // "CODE\tCHAR(10)".
        if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("bpchar") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar2")
                || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("char") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("long varchar")) {

            createAttributeValue = rsMeta.getColumnTypeName(nbColumn) + "(" + rsMeta.getColumnDisplaySize(nbColumn) + ")";
            createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("bpchar", "char");
        } else if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("decimal") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("numeric")) {
            createAttributeValue = rsMeta.getColumnTypeName(nbColumn) + "(" + rsMeta.getPrecision(nbColumn) + "," + rsMeta.getScale(nbColumn) + ")";
            // Only a lower-case "numeric" is renamed to DECIMAL; for example, numeric with
            // precision 8 and scale 3 on column QTY gives "QTY\tDECIMAL(8,3)", while an upper-case
            // NUMERIC keeps its name.
            createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("numeric", "DECIMAL");
        } else if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("double")) {
            // A double column is written as plain DECIMAL, with no precision or scale.
            createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + "DECIMAL";
        } else {
            createAttributeValue = rsMeta.getColumnTypeName(nbColumn);
            // float8 is replaced before float, or float8 would come out as "DOUBLE PRECISION8";
            // int4 and bigint both map to NUMBER.
            createAttributeValue = createAttributeValue.replaceAll("float8", "DOUBLE PRECISION");
            createAttributeValue = createAttributeValue.replaceAll("float", "DOUBLE PRECISION");
            createAttributeValue = createAttributeValue.replaceAll("int4", "NUMBER");
            createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("bigint", "NUMBER");
        }

        return createAttributeValue;
	}

	@Override
	public String getDefaultValue(ResultSetMetaData resultSetMeta, int columnNumber) throws SQLException {
        // Only columnNoNulls counts as non-null; nullable and unknown nullability both get
        // "default NULL".
        if (resultSetMeta.isNullable(columnNumber) == ResultSetMetaData.columnNoNulls) {
            // bpchar and long varchar are not matched here, so a non-null column of those types
            // gets NOT NULL without an empty-string default.
            if (resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("varchar2") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("varchar")
                    || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("char")) {
                return "\t DEFAULT '' \t NOT NULL";
            } else if (resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("decimal") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("double")
                    || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("float")) {
                return "\t DEFAULT '0' \t NOT NULL";
            } else {
                return "\t NOT NULL";
            }
        } else {
            return "\t default NULL";
        }
	}

	@Override
	public String getDropTableQuery(String table) {
		return "DROP TABLE " + table + ";\n";
	}

	@Override
	public String getTableNameQuery() {
		// Restricts the list to tables in the PUBLIC schema.
		return "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_SCHEM='PUBLIC'";
	}

	@Override
	public String specialCharactersProcessing(String data) {
        // Line breaks are left as they are and only single quotes change; for example, O'Neil
        // becomes O''Neil.
        data = data.replaceAll("'", "''");   // Protect all quotes
        return data;
	}

	@Override
	public String getCreateDbQuery(String dbName) {
		// Returns no SQL. The same holds for getDBNameListQuery, getDropViewQuery,
		// getViewCreateSyntax and getViewNameQuery.
		return "";
	}

	@Override
	public String getDBNameListQuery() {
		return "";
	}

	@Override
	public String getDropViewQuery(String view) {
		return "";
	}

	@Override
	public List getPrimaryKeys(String table) throws Exception {
		
		// Uses the connection inherited from SQLUtil rather than a query, so the key columns come
		// from the driver's metadata.
		DatabaseMetaData meta = getConnection().getMetaData();
		// Null catalog and schema arguments leave those out of the search, so a table with the
		// same name in more than one schema contributes keys from each.
		ResultSet rs_key = meta.getPrimaryKeys(null, null, table);
		LinkedList priKeysList = new LinkedList();
		while (rs_key.next()) {
			// Each metadata row describes one key column; a table with no key yields an empty
			// list.
			priKeysList.add(fromSqlString(rs_key, "COLUMN_NAME"));
		}
		rs_key.close();
		
		return priKeysList;
	}

	@Override
	public String getViewCreateSyntax(String view) {
		return "";
	}

	@Override
	public String getViewNameQuery() {
		return "";
	}
	
	/**
	 * Check if, given the database url, there is a base with HSQLDB engine already present or not.
	 * Creates the parent folders of the database files if they are missing.
	 * @param databaseUrl the HSQLDB file JDBC url
	 * @return true if the database properties file exists
	 */
	public static boolean isExistingDB(String databaseUrl){
		// jdbc:hsqldb:file:%INSTALL_DIR%/data/myDataBase;shutdown=true
		// %INSTALL_DIR%/data/myDataBase
		databaseUrl = databaseUrl.replaceAll("jdbc:hsqldb:file:", "").replaceAll(";shutdown=true", "")+".properties";
		// A path starting with "../" is resolved against the current working directory; for
		// example, "../data/db.properties" becomes the working directory plus
		// "/../data/db.properties".
		if(databaseUrl.startsWith("../")){
			databaseUrl = new File("").getAbsolutePath()+"/"+databaseUrl;
		}
		// Create folders
		if(!new File(databaseUrl.substring(0, databaseUrl.lastIndexOf("/"))).exists()){
			// Side effect: the parent folders are created even when the method goes on to return
			// false.
			new File(databaseUrl.substring(0, databaseUrl.lastIndexOf("/"))).mkdirs();
		}
		// Only the .properties file decides the result; no other database file is checked.
		return new File(databaseUrl).exists();
	}



}
