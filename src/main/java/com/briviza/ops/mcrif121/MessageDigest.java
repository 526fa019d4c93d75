/*
 * Computes row and table checksums with a java.security.MessageDigest chosen by algorithm name and
 * renders them as lowercase hexadecimal strings. An unknown name makes the constructor throw
 * NoSuchAlgorithmException after the converter is built, and the getInstance factories catch it to
 * try CRC instead. This class shares the JDK class's simple name, so the digest field and the
 * lookup use the fully qualified name. Like CRC, every compute method resets and reuses the single
 * digest, so one instance serves one computation at a time.
 */
package com.briviza.ops.mcrif121;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MessageDigest extends AbstractDataVerification {
	
	private static final int HEXADECIMAL_RADIX = 16;
	private static final short BYTE_MAX = 255;
	
	private final java.security.MessageDigest checksumGenerator;
	
	protected MessageDigest(final String driver,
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
		checksumGenerator = java.security.MessageDigest.getInstance(algorithmName);
	}
	
	protected MessageDigest(final Connection connection,
				  final String checksumListTableName,
				  final String checksumTableName,
				  final String checksumColumnName,
				  final String algorithmName,
				  final String charset) throws SQLException,
											   NoSuchAlgorithmException {
		super(connection, checksumListTableName, checksumTableName, checksumColumnName, charset);
		checksumGenerator = java.security.MessageDigest.getInstance(algorithmName);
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
			// Unlike CRC, one line without bytes discards the whole result and returns null
			// instead of a list holding a null entry.
			if(bytes == null) return null;
			else {
				checksumGenerator.reset();
				checksumGenerator.update(bytes);
				checksums.add(convertMessageDigestToHexadecimalString(checksumGenerator.digest()));
			}
		}
		return checksums;
	}

	@Override
	public String computeTablesChecksum(List<String> tableNames) throws SQLException,
																		UnsupportedEncodingException {
		// All tables feed one digest, so the result depends on the order of tableNames and of each
		// table's line blocks.
		checksumGenerator.reset();
		for(String tableName: tableNames) {
			for(ObjectConverter.LineBlock lineBlock: getConverter().convertTable(tableName)) {
				byte[] bytes = lineBlock.getByteArray().getBytes(getConverter().getCharset());
				checksumGenerator.update(bytes);
			}
		}
		return convertMessageDigestToHexadecimalString(checksumGenerator.digest());
	}

	@Override
	public String getAlgorithmName() {
		// Reports the digest's own algorithm name, whereas CRC returns fixed names.
		return checksumGenerator.getAlgorithm();
	}
	
	private String convertMessageDigestToHexadecimalString(byte[] digestValue)
    {
        String result = "";
        String temphexString;
        int tempint;
        for(int val = 0; val < digestValue.length; val++)
        {
            /* Calculate the hexadecimal representation of the digest value. */
        	tempint = digestValue[val] & BYTE_MAX;
            // Masking with BYTE_MAX undoes sign extension, and each byte is padded to two digits.
            // Byte -1 gives 255 and "ff"; byte 10 gives "a", then "0a". The string therefore has
            // twice as many characters as the digest has bytes.
            temphexString = Integer.toString(tempint, HEXADECIMAL_RADIX);
            while(temphexString.length() < 2) temphexString = "0" + temphexString;
            result += temphexString;
        }
         
        /* Return the finalized result. */
        return result;
    }
}
