/*
 * Supplies Oracle statements and column DDL fragments through the shared actions interface, built
 * on the SQL helper base class. Table, view and key lookups read the current user's dictionary
 * views: user_tables, user_views, USER_CONSTRAINTS and USER_CONS_COLUMNS. getPrimaryKeys runs its
 * query through the inherited executeSelect. getDefaultValue returns an empty string for every
 * column, so only getCreateTableAttributePart shapes a column.
 */
package com.briviza.install.dao.databasespecific;

import com.briviza.install.dao.util.SQLUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class IzOracleSpecificActions extends SQLUtil implements IzIDatabaseSpecificActions{
	
	@Override
	public String getTableNameQuery(){
		// The dropped = 'NO' filter leaves out tables sitting in the recycle bin.
		return "SELECT table_name FROM user_tables WHERE dropped = 'NO'";
	}

	@Override
	public String getViewNameQuery(){
		return "SELECT view_name FROM user_views";
	}
	
	@Override
	public String getDropTableQuery(String table) {
		// cascade constraints also drops foreign keys in other tables that refer to this one, so
		// those references do not block the drop.
		return "DROP TABLE " + table + " cascade constraints;\n";
	}

	@Override
	public String getDropViewQuery(String view) {
		return "DROP VIEW " + view + ";\n";
	}

	@Override
	public String getViewCreateSyntax(String view) {
		// The name is compared exactly as stored in the dictionary; single quotes in it are
		// doubled.
		return "SELECT text FROM user_views WHERE view_name = '" + view.replace("'", "''") + "'";
	}

	@Override
	public List getPrimaryKeys(String table) throws Exception {
		LinkedList priKeysList = new LinkedList();
		// Joins each constraint of the table to its columns by table name and constraint name;
		// quotes in the table name are doubled.
		String query = "SELECT constraint_type, column_name FROM USER_CONSTRAINTS, USER_CONS_COLUMNS WHERE USER_CONSTRAINTS.table_name = '" + table.replace("'", "''") + "' and USER_CONSTRAINTS.table_name = USER_CONS_COLUMNS.table_name and USER_CONSTRAINTS.constraint_name = USER_CONS_COLUMNS.constraint_name";
		ResultSet rs_key = executeSelect(query);
		while (rs_key.next()) {
			// Type "P" marks the primary key, so foreign-key, unique and check constraint columns
			// are filtered out; a composite key yields one entry per column.
			if (fromSqlString(rs_key, "constraint_type").equals("P")) {
				priKeysList.add(fromSqlString(rs_key, "column_name"));
			}
		}
		rs_key.close();
		
		return priKeysList;	}

	@Override
	public String getDefaultValue(ResultSetMetaData resultSetMeta, int columnNumber) throws SQLException{
		// Returns nothing for any column, so this implementation adds no default or NOT NULL
		// clause.
		return "";
	}

	@Override
	public String getCreateTableAttributePart(ResultSetMetaData rsMeta, int nbColumn) throws SQLException{
		String createAttributeValue = "";
		// Character types keep their reported name and display size, so VARCHAR2 stays VARCHAR2;
		// for example, VARCHAR2 of size 50 named NAME gives "NAME\tVARCHAR2(50)".
		if(rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("bpchar") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar2") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("char") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("long varchar")){
			createAttributeValue = rsMeta.getColumnTypeName(nbColumn) + "(" + rsMeta.getColumnDisplaySize(nbColumn)+")";
			createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("bpchar","char");
		}else if(rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("decimal") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("numeric")){
			createAttributeValue = rsMeta.getColumnTypeName(nbColumn) + "(" + rsMeta.getPrecision(nbColumn) + ","+ rsMeta.getScale(nbColumn) +")";
			// Only a lower-case "numeric" becomes DECIMAL, and precision and scale are kept; for
			// example, precision 12 and scale 2 on AMOUNT gives "AMOUNT\tDECIMAL(12,2)".
			createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("numeric", "DECIMAL");
		}else if(rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("double")){
			// double maps to plain DECIMAL, with no precision or scale.
			return rsMeta.getColumnLabel(nbColumn) + "\t" +"DECIMAL";
		}else{
			createAttributeValue = rsMeta.getColumnTypeName(nbColumn);
			// float8 is handled before float, so it becomes DOUBLE PRECISION rather than DOUBLE
			// PRECISION8; int4 and bigint both map to NUMBER.
			createAttributeValue = createAttributeValue.replaceAll("float8","DOUBLE PRECISION");
			createAttributeValue = createAttributeValue.replaceAll("float","DOUBLE PRECISION");
			createAttributeValue = createAttributeValue.replaceAll("int4","NUMBER");
			createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("bigint","NUMBER");
		}
		return createAttributeValue;
	}

	@Override
	public String specialCharactersProcessing(String data) {
		// Quotes are doubled before the line-break rewrites, so the quotes those rewrites add stay
		// single; for example, a line feed becomes '||CHR(10)||', which joins two literal pieces.
		data = data.replaceAll("'","''");
		data = data.replaceAll("\n","'||CHR(10)||'");
		data = data.replaceAll("\r","'||CHR(13)||'");
		return data;
	}
	
	@Override
	public String getDBNameListQuery() {
		return "SELECT NAME FROM V$DATABASE";
	}

	@Override
	public String getCreateDbQuery(String dbName) {
		// The name is used as a bare, unquoted identifier.
		return "CREATE DATABASE "+dbName;
	}

}
