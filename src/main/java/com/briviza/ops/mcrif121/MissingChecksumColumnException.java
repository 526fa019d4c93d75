/*
 * Carries the table and checksum column names. getMessage fills the shared template's {1} with the
 * table, {2} with the column and {3} with the cause's toString, or with the text "null" when there
 * is no cause.
 */
package com.briviza.ops.mcrif121;

public class MissingChecksumColumnException extends MCRIF121Exception {

	private static final long serialVersionUID = -2822050272666169280L;
	
	private String tableName;
	private String columnName;
	
	public MissingChecksumColumnException(Throwable cause, String tableName, String columnName) {
		super(cause);
		this.tableName = tableName;
		this.columnName = columnName;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	@Override
	public String getMessage() {
		if(getCause() != null) {
			return customize(MISSING_CHECKSUM_COLUMN_MESSAGE, tableName, columnName, getCause().toString());
		} else {
			return customize(MISSING_CHECKSUM_COLUMN_MESSAGE, tableName, columnName, "null");
		}
	}
}
