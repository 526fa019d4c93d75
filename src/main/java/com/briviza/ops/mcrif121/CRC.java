/*
 * Computes row and table checksums with a java.util.zip Checksum, either the JDK CRC32 or the
 * CRCPEP register, chosen by exact algorithm name in the constructors. Any other name throws
 * NoSuchAlgorithmException, which the getInstance factories catch after MessageDigest has already
 * failed. Per-line checksums restart the generator for each row, while a table checksum feeds
 * every line block of every listed table through one generator. Both compute methods reset and
 * reuse the same generator field, so one instance serves one computation at a time.
 */
package com.briviza.ops.mcrif121;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class CRC extends AbstractDataVerification {
	
	private final Checksum crcGenerator;
	
	protected CRC(final String driver,
				  final String connectionUrl,
				  final String user,
				  final String password,
				  final String catalog,
				  final String schema,
				  final String checksumListTableName,
				  final String checksumTableName,
				  final String checksumColumnName,
				  final String algorithmName,
				  final String charset) throws InstantiationException,
											   IllegalAccessException,
											   ClassNotFoundException,
											   SQLException,
											   NoSuchAlgorithmException {
		super(driver, connectionUrl, user, password, catalog, schema, checksumListTableName, checksumTableName, checksumColumnName, charset);
		// The superclass constructor has already built the converter before this check, and
		// matching is case-sensitive, so "crc32" is rejected.
		if("CRC32".equals(algorithmName)) crcGenerator = new CRC32();
		else if("PEP".equals(algorithmName)) crcGenerator = new CRCPEP();
		else throw(new NoSuchAlgorithmException(algorithmName));
	}
	
	protected CRC(final Connection connection,
				  final String checksumListTableName,
				  final String checksumTableName,
				  final String checksumColumnName,
				  final String algorithmName,
				  final String charset) throws SQLException,
											   NoSuchAlgorithmException {
		super(connection, checksumListTableName, checksumTableName, checksumColumnName, charset);
		if("CRC32".equals(algorithmName)) crcGenerator = new CRC32();
		else if("PEP".equals(algorithmName)) crcGenerator = new CRCPEP();
		else throw(new NoSuchAlgorithmException(algorithmName));
	}
	
	@Override
	public List<String> computeTableLinesChecksum(final String tableName, final List<Map<String,String>> tableLines) throws UnsupportedEncodingException,
																															  SQLException,
																															  MissingPrimaryKeyColumnsException {
		// Sanity check.
		if(tableLines == null) return null;
		
		// Fetching the data and calculating the checksums.
		List<String> checksums = new ArrayList<String>();
		for(int lineIndex = 0; lineIndex < tableLines.size(); lineIndex++) {
			Map<String,String> lineDescriptor = tableLines.get(lineIndex);
			byte[] bytes = getConverter().convertLine(tableName, lineDescriptor);
			// A line that yields no bytes gets a null entry rather than ending the loop, so each
			// checksum stays at the index of its line; areEquals treats a null as equal only to
			// another null.
			if(bytes == null) checksums.add(null);
			else {
				crcGenerator.reset();
				crcGenerator.update(bytes, 0, bytes.length);
				// CRC32 values run from 0 to 4294967295, while CRCPEP values lie in the int range
				// and can be negative.
				checksums.add(Long.toString(crcGenerator.getValue()));
			}
		}
		return checksums;
	}

	@Override
	public String computeTablesChecksum(List<String> tableNames) throws SQLException,
																		UnsupportedEncodingException {
		// There is one reset for the whole call, so the result depends on the order of tableNames
		// and of the line blocks within each table.
		crcGenerator.reset();
		for(String tableName: tableNames) {
			for(ObjectConverter.LineBlock lineBlock: getConverter().convertTable(tableName)) {
				byte[] bytes = lineBlock.getByteArray().getBytes(getConverter().getCharset());
				crcGenerator.update(bytes, 0, bytes.length);
			}
		}
		return Long.toString(crcGenerator.getValue());
	}

	@Override
	public String getAlgorithmName() {
		if(crcGenerator instanceof CRC32) return "CRC32";
		else if(crcGenerator instanceof CRCPEP) return "PEP";
		else return "Uknown";
	}
}
