/*
 * Supplies MySQL statements and column DDL fragments through the shared actions interface, built
 * on the SQL helper base class. Tables are listed with SHOW TABLES. Primary keys are read from
 * SHOW COLUMNS output, run through the inherited executeSelect. The view methods return empty
 * strings. specialCharactersProcessing escapes with backslashes rather than by doubling quotes.
 */
package com.briviza.install.dao.databasespecific;

import com.briviza.install.dao.util.SQLUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class IzMySQLSpecificActions extends SQLUtil implements IzIDatabaseSpecificActions{
	
	@Override
	public String getTableNameQuery(){
		return "SHOW TABLES";
	}

	@Override
	public String getViewNameQuery(){
		return "";
	}
	
	@Override
	public String getDropTableQuery(String table) {
		// IF EXISTS means dropping a table that is not there does not fail.
		return "DROP TABLE IF EXISTS " + table + " cascade;\n";
	}

	@Override
	public String getDropViewQuery(String view){
		return "";
	}

	@Override
	public String getViewCreateSyntax(String view){
		return "";
	}

	@Override
	public List getPrimaryKeys(String table) throws Exception{
		
		LinkedList priKeysList = new LinkedList();
		// Each row of SHOW COLUMNS describes one column of the table, and its Key column marks
		// primary-key members with PRI.
		String query = "SHOW COLUMNS FROM "+table;
		ResultSet rs_key = executeSelect(query);
		while (rs_key.next()) {
			// Matches exactly "PRI", so columns flagged for other kinds of index are skipped; a
			// composite key gives one entry per column, in result order.
			if (fromSqlString(rs_key, "Key").equals("PRI")) {
				priKeysList.add(fromSqlString(rs_key, "Field"));
			}
		}
		rs_key.close();
		
		return priKeysList;
	}

	@Override
	public String getDefaultValue(ResultSetMetaData resultSetMeta, int columnNumber) throws SQLException{
		// Only columnNoNulls gets a NOT NULL clause; nullable and unknown nullability both get
		// "default NULL".
		if(resultSetMeta.isNullable(columnNumber) == ResultSetMetaData.columnNoNulls){			
			// Type names are compared lower-cased; for example, a non-null CHAR column yields
			// "\tdefault '' NOT NULL".
			if(resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("varchar") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("varchar2") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("char")|| resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("bpchar")){
				return "\tdefault '' NOT NULL";
			}else if(resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("numeric") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("decimal") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("double") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("float") || resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("float8")){
				return "\tdefault '0' NOT NULL";
			}else{
				return "\tNOT NULL";
			}
		}else{
			return "\t default NULL";
		}
	}

	@Override
	public String getCreateTableAttributePart(ResultSetMetaData rsMeta, int nbColumn) throws SQLException{
		String createAttributeValue = "";
		// Character types keep their display size and VARCHAR2 becomes VARCHAR; for example,
		// VARCHAR2 of size 30 named CITY gives "CITY\tVARCHAR(30)". That rewrite is case-sensitive
		// and needs upper case.
		if(rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("bpchar") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("char") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar2") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("long varchar")){
			createAttributeValue = rsMeta.getColumnTypeName(nbColumn).replaceAll("VARCHAR2", "VARCHAR") + "(" + rsMeta.getColumnDisplaySize(nbColumn)+")";
			createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("bpchar","char");
		}else if(rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("decimal") || rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("numeric")){
			// Returns straight away, keeping precision and scale as in DECIMAL(p,s) or
			// NUMERIC(p,s).
			return rsMeta.getColumnLabel(nbColumn) + "\t" + rsMeta.getColumnTypeName(nbColumn) + "(" + rsMeta.getPrecision(nbColumn) + ","+ rsMeta.getScale(nbColumn) +")";
		}else if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equalsIgnoreCase("long")) { 
			// Using the type name as its own pattern turns the whole name into INTEGER; for
			// example, LONG on column ID gives "ID\tINTEGER".
			return rsMeta.getColumnLabel(nbColumn) + "\t" +rsMeta.getColumnTypeName(nbColumn).replaceAll(rsMeta.getColumnTypeName(nbColumn), "INTEGER");
		} else{
			// float8 is replaced before float, so it becomes double rather than double8; int4
			// becomes integer and int8 becomes bigint.
			createAttributeValue = rsMeta.getColumnTypeName(nbColumn).replaceAll("float8","double");
			createAttributeValue = createAttributeValue.replaceAll("float","double");
			createAttributeValue = createAttributeValue.replaceAll("int4","integer");
			createAttributeValue = rsMeta.getColumnLabel(nbColumn) + "\t" + createAttributeValue.replaceAll("int8","bigint");
		}
		return createAttributeValue;
	}

	@Override
	public String specialCharactersProcessing(String data){
    	// Add \ before all special characters
    	data = data.replaceAll("\\\\", "\\\\\\\\");   // Protect
    	// Each group of four backslashes in a replacement yields one literal backslash, because
    	// both the Java literal and the regex replacement syntax treat a backslash as an escape.
    	data = data.replaceAll(";","\\\\;");
    	data = data.replaceAll("'","\\\\'");
    	data = data.replaceAll("\"","\\\\\"");
    	// Carriage returns and line feeds become the two-character sequences \r and \n, so the
    	// escaped text stays on one line.
    	data = data.replaceAll("\r","\\\\r");
    	data = data.replaceAll("\n","\\\\n");
    	return data;
	}
	
	@Override
	public String getDBNameListQuery() {
		return "SHOW DATABASES";
	}

	@Override
	public String getCreateDbQuery(String dbName) {
		// Backticks around the name allow characters that a plain identifier cannot hold, such as
		// a hyphen.
		return "CREATE DATABASE `"+dbName+"`";
	}
}
