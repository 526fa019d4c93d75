/*
 * Builds the SQL text and column DDL fragments used to list, drop and recreate tables and views
 * for the database type served by IzASASpecificActions, exposed through the shared actions
 * interface. Most methods only return strings. getPrimaryKeys is the one that runs a query itself,
 * through the executeSelect and fromSqlString methods inherited from SQLUtil. The two column
 * methods each map one result-set column: getCreateTableAttributePart gives its name and type, and
 * getDefaultValue gives a trailing default and nullability suffix.
 */
package com.briviza.install.dao.databasespecific;

import com.briviza.install.dao.util.SQLUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class IzASASpecificActions extends SQLUtil implements IzIDatabaseSpecificActions{
	
	@Override
	public String getTableNameQuery() {
		// Only base tables whose creator is 1 or 101 are listed; getViewNameQuery applies the same
		// creator filter to views.
		return "SELECT table_name FROM systable WHERE table_type = 'BASE' AND (creator = 1 OR creator = 101)";
	}

	@Override
	public String getViewNameQuery() {
		return "SELECT table_name FROM systable WHERE table_type = 'VIEW' AND (creator = 1 OR creator = 101)";
	}
	
	@Override
	public String getDropTableQuery(String table) {
		return "DROP TABLE " + table + ";\n";
	}

	@Override
	public String getDropViewQuery(String view) {
		return "DROP VIEW " + view + ";\n";
	}

	@Override
	public String getViewCreateSyntax(String view) {
		// The view name sits inside a string literal, so each single quote in it is doubled; the
		// query selects the view_def column for that one name.
		return "SELECT view_def FROM systable WHERE table_name = '" + view.replace("'", "''") + "'";
	}

	@Override
	public List getPrimaryKeys(String table) throws Exception {
		
		LinkedList priKeysList = new LinkedList();
		// Joins every column of the named table to its table row; quotes in the name are doubled
		// because it sits inside a literal.
		String query = "SELECT pkey, column_name FROM SYSCOLUMN, SYSTABLE WHERE SYSTABLE.table_name = '" + table.replace("'", "''") + "' and SYSTABLE.table_id = SYSCOLUMN.table_id";
		ResultSet rs_key = executeSelect(query);
		while (rs_key.next()) {
			// Keeps only columns whose pkey flag is exactly "Y", so the list holds the key columns
			// in result order and is empty for a table with no key or an unknown name.
			if (fromSqlString(rs_key, "pkey").equals("Y")) {
				priKeysList.add(fromSqlString(rs_key, "column_name"));
			}
		}
		rs_key.close();
		
		return priKeysList;
	}

	@Override
	public String getDefaultValue(ResultSetMetaData resultSetMeta, int columnNumber) throws SQLException {
		// Only a definite columnNoNulls gets NOT NULL; columnNullable and columnNullableUnknown
		// both fall through to the NULL branch.
		if(resultSetMeta.isNullable(columnNumber) == ResultSetMetaData.columnNoNulls){			
			// Type names are lower-cased before matching, so VARCHAR and varchar are treated
			// alike; for example, a non-null VARCHAR column yields "\tdefault '' NOT NULL".
			if(resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("varchar") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("char") 
					|| resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("varchar2") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("bpchar")){
				return "\tdefault '' NOT NULL";
			}
			else if (resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("numeric") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("decimal")
					|| resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("double") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("float")
					|| resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("float8")){
				// Numeric and floating types get a quoted zero default; every other non-null type,
				// such as integer or date, gets NOT NULL with no default.
				return "\tdefault '0' NOT NULL";
			}else{
				return "\tNOT NULL";
			}
		}else{
			return "\t NULL default NULL";
		}
	}

	@Override
	public String getCreateTableAttributePart(ResultSetMetaData rsMeta, int nbColumn) throws SQLException {
		String createAttributeValue = "";
		// "long varchar" also matches here, so it gets a length suffix too; for example, a column
		// NAME of type VARCHAR with display size 40 becomes "NAME\tVARCHAR(40)".
		if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("char") 
				|| rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar2") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("long varchar")
				|| rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("bpchar")) {
			// The VARCHAR2 rewrite is case-sensitive, so only the upper-case spelling turns into
			// VARCHAR; bpchar is rewritten to char on the next line.
			createAttributeValue = rsMeta.getColumnTypeName(nbColumn).replaceAll("VARCHAR2", "VARCHAR") + "(" + rsMeta.getColumnDisplaySize(nbColumn) + ")";
			createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("bpchar","char");
			return createAttributeValue;
		} else if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("decimal") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("numeric")){
			// Keeps both precision and scale; for example, a DECIMAL column AMOUNT with precision
			// 10 and scale 2 gives "AMOUNT\tDECIMAL(10,2)".
			return rsMeta.getColumnLabel(nbColumn) + "\t" + rsMeta.getColumnTypeName(nbColumn) + "(" + rsMeta.getPrecision(nbColumn) + "," + rsMeta.getScale(nbColumn) + ")";
		} else {
			// float8 must be replaced before float, or float8 would come out as double8. After
			// that, int4 becomes integer and int8 becomes bigint, and any other type name passes
			// through unchanged.
			createAttributeValue = rsMeta.getColumnTypeName(nbColumn).replaceAll("float8","double");
			createAttributeValue = createAttributeValue.replaceAll("float","double");
			createAttributeValue = createAttributeValue.replaceAll("int4","integer");
			createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("int8","bigint");
			return createAttributeValue;
		}
	}

	@Override
	public String specialCharactersProcessing(String data) {
		// Quotes are doubled first, so the quotes added by the line-break rewrites below are not
		// doubled again.
		data = data.replaceAll("'", "''");
		// Each line break closes the literal and concatenates a char() call; for example, a, line
		// feed, b becomes a'+char(10)+'b.
		data = data.replaceAll("\n", "'+char(10)+'");
		data = data.replaceAll("\r", "'+char(13)+'");
		return data;
	}
	
	@Override
	public String getDBNameListQuery() {
		return "SELECT name FROM master..sysdatabases";
	}

	@Override
	public String getCreateDbQuery(String dbName) {
		// The database file name is the given name plus ".db", created with UTF8 collation and
		// JCONNECT ON.
		return "CREATE DATABASE '" + dbName + ".db' COLLATION 'UTF8' JCONNECT ON";
	}

    /**
     * This method is not declared by the shared interface, so it can only be reached through this
     * concrete type; it starts the same ".db" file that getCreateDbQuery names.
     */
    public String getStartDbQuery(String dbname) {
        return "START DATABASE '" + dbname + ".db'";
    }
}
