/*
 * Carries the table, the offending line's column values and the primary key column names.
 * getMessage dumps the line and fills the shared template with {1} the line dump, {2} the table
 * and {3} the cause text or "null". The key column names are available only through their getter.
 */
package com.briviza.ops.mcrif121;

import java.util.List;
import java.util.Map;

public class MissingPrimaryKeyColumnsException extends MCRIF121Exception {

	private static final long serialVersionUID = -2822050272666169280L;
	
	private String tableName;
	private Map<String, String> lineDescriptor;
	private List<String> primaryKeyColumnsNames;
	
	public MissingPrimaryKeyColumnsException(Throwable cause, String tableName, Map<String, String> lineDescriptor, List<String> primaryKeyColumnsNames) {
		super(cause);
		this.tableName = tableName;
		this.lineDescriptor = lineDescriptor;
		this.primaryKeyColumnsNames = primaryKeyColumnsNames;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public List<String> getPrimaryKeyColumnsNames() {
		return primaryKeyColumnsNames;
	}
	
	public Map<String, String> getLineDescriptor() {
		return lineDescriptor;
	}
	
	@Override
	public String getMessage() {
		
		// Puts the line descriptor into a readable string, one column per line.
		
		String lineString = "";
		// Each column goes on its own indented line in the map's iteration order; for example,
		// {ID=7} becomes a newline, "  ID = 7" and a final newline.
		for(String lineDescriptorKey: lineDescriptor.keySet()) {
			String lineDescriptorValue = lineDescriptor.get(lineDescriptorKey);
			lineString += "\n" + "  " + lineDescriptorKey + " = " + lineDescriptorValue;
		}
		lineString += "\n";
		
		// Constructs the message with correcty retrieved String parameters.
		
		if(getCause() != null) {
			return customize(MISSING_PRIMARY_KEY_COLUMNS_MESSAGE, lineString, tableName, getCause().toString());
		} else {
			return customize(MISSING_PRIMARY_KEY_COLUMNS_MESSAGE, lineString, tableName, "null");
		}
	}
	
}
