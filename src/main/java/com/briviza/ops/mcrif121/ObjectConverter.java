/*
 * Reads database rows over JDBC and turns each row into one string by joining every non-checksum
 * column value in sorted column-name order. It also reads and writes a per-row checksum column,
 * matching rows by their primary-key values, and a checksum table that holds DB and GLOBAL values.
 * Column and primary-key name lists come from DatabaseMetaData and are cached in static maps
 * shared by all instances. A constructor must finish init before any query, and every statement
 * runs on the one stored connection.
 */
package com.briviza.ops.mcrif121;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ObjectConverter
{
	/**
	 * Result-set label used to read the name from both getColumns and getPrimaryKeys metadata
	 * rows.
	 */
	public static final String COLUMN_NAME = "COLUMN_NAME";
	
	public static final String CHECKSUM_TYPE_RECORD = "RECORD";
	public static final String CHECKSUM_TYPE_TABLE = "TABLE";
	
	/**
	 * Characters doubled by escapeSQLSpecialChars before a value is put inside a single-quoted SQL
	 * literal; the single quote is the only entry.
	 */
	public static final char[] SQL_SPECIAL_CHARS = { 
		'\'' 
	};
	
	/**
	 * Replaces each listed character with two copies, so it's becomes it''s and stays inside one
	 * quoted literal. A null argument throws NullPointerException at the String copy, so callers
	 * test for null first and write IS NULL instead.
	 */
	private static final String escapeSQLSpecialChars(String orgString)
	{
		String newString = new String(orgString);
		for (char a : SQL_SPECIAL_CHARS)
		{
			String currentCharacterTest = new String(new char[] { a });
			newString = newString.replace(currentCharacterTest, currentCharacterTest + currentCharacterTest);
		}
		return newString;
	}

	/**
	 * Plain case-sensitive natural order; names are upper-cased before they are sorted, so the
	 * case of the source names does not change the order.
	 */
	public static final Comparator<String> STRING_COMPARATOR = new Comparator<String>()
	{
		@Override
		public int compare(String arg0, String arg1)
		{
			return arg0.compareTo(arg1);
		}
	};

	public static final String SELECT_ALL_FROM = "SELECT * FROM";
	public static final String SELECT = "SELECT";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";
	public static final String INSERT_INTO = "INSERT INTO";
	public static final String FROM = "FROM";
	public static final String SET = "SET";
	public static final String WHERE = "WHERE";
	public static final String AND = "AND";
	public static final String ORDER_BY = "ORDER BY";
	public static final String ASC = "ASC";

	/**
	 * Both caches are keyed only by table name, with a leading ! for the list that keeps the
	 * checksum column. Entries are never removed, and the key holds no catalog or schema, so
	 * instances on different schemas that use the same table name read the same cached list.
	 */
	private static final Map<String, List<String>> SORTED_COLUMNS_NAMES = new HashMap<String, List<String>>();
	private static final Map<String, List<String>> SORTED_PRIMARY_KEY_COLUMNS_NAMES = new HashMap<String, List<String>>();

	private String driver;
	private String url;
	private String user;
	private String psswd;

	private Connection connection = null;
	private DatabaseMetaData metaData = null;
	private String catalog = null;
	private String schema = null;

	private String charset = null;
	private String checksumListTableName = null;
	private String checksumTableName = null;
	private String checksumColumnName = null;

	/**
	 * Loads the driver class by name, registers a new instance with DriverManager, then opens a
	 * connection with url, user and psswd. Only this constructor sets catalog and schema.
	 */
	public ObjectConverter(String driver, String url, String user, String psswd, String catalog,
			String schema, String checksumListTableName,
			String checksumTableName, String checksumColumnName, String charset)
		throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException
	{
		setDriver(driver);
		setUrl(url);
		setUser(user);
		setPsswd(psswd);

		Driver driverObj = (Driver) Class.forName(getDriver()).newInstance();
		DriverManager.registerDriver(driverObj);
		setCatalog(catalog);
		setSchema(schema);
		init(DriverManager.getConnection(getUrl(), getUser(), getPsswd()), checksumListTableName, checksumTableName, checksumColumnName, charset);
	}

	/**
	 * Uses a connection the caller already opened; catalog and schema stay null, so metadata
	 * lookups are not narrowed by them and SQL uses bare table names.
	 */
	public ObjectConverter(Connection connection, String checksumListTableName, String checksumTableName,
			String checksumColumnName, String charset)
		throws SQLException
	{
		init(connection, checksumListTableName, checksumTableName, checksumColumnName, charset);
	}

	public String getDriver()
	{
		return driver;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUser()
	{
		return user;
	}

	public String getPsswd()
	{
		return psswd;
	}

	public Connection getConnection()
	{
		return connection;
	}

	public DatabaseMetaData getMetaData()
	{
		return metaData;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getCharset()
	{
		return charset;
	}

	public String getChecksumListTableName()
	{
		return checksumListTableName;
	}

	public String getChecksumTableName()
	{
		return checksumTableName;
	}

	public String getChecksumColumnName()
	{
		return checksumColumnName;
	}

	private void setDriver(String driver)
	{
		this.driver = driver;
	}
	
	private void setUrl(String url)
	{
		this.url = url;
	}
	
	private void setUser(String user)
	{
		this.user = user;
	}
	
	private void setPsswd(String psswd)
	{
		this.psswd = psswd;
	}
	
	private void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	private void setMetaData(DatabaseMetaData metaData)
	{
		this.metaData = metaData;
	}
	
	private void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}

	private void setSchema(String schema)
	{
		this.schema = schema;
	}

	private void setCharset(String charset)
	{
		this.charset = charset;
	}

	private void setChecksumListTableName(String checksumListTableName)
	{
		this.checksumListTableName = checksumListTableName;
	}

	private void setChecksumTableName(String checksumTableName)
	{
		this.checksumTableName = checksumTableName;
	}

	private void setChecksumColumnName(String checksumColumnName)
	{
		this.checksumColumnName = checksumColumnName;
	}

	/**
	 * Must run before any query, because it stores the connection and its metadata, which both
	 * name-list methods read.
	 */
	private final void init(Connection connection, String checksumListTableName,
			String checksumTableName,
			String checksumColumnName, String charset)
		throws SQLException
	{
		setConnection(connection);
		setMetaData(getConnection().getMetaData());
		setCharset(charset);
		setChecksumListTableName(checksumListTableName);
		setChecksumTableName(checksumTableName);
		setChecksumColumnName(checksumColumnName);
	}

	/**
	 * Returns every row of the table ordered by its key columns, each as a LineBlock of key values
	 * plus the joined row string.
	 */
	public List<LineBlock> convertTable(String tableName)
		throws SQLException, UnsupportedEncodingException
	{
		return select(getSelectRequest(tableName), tableName);
	}

	/**
	 * If line already holds every non-checksum column, joins those values in sorted order and
	 * encodes them with the charset. Otherwise it looks the row up by its key values, replaces the
	 * contents of line with the key values read back, and returns that row's string. Returns null
	 * when no row matches.
	 */
	public byte[] convertLine(String tableName, Map<String, String> line)
		throws SQLException, UnsupportedEncodingException, MissingPrimaryKeyColumnsException
	{

		List<String> sortColumns = sortColumnsNames(tableName);
		List<String> primaryKeysColumns = sortPrimaryKeyColumnsNames(tableName);

		// A single missing column switches to the database lookup; extra keys in line are ignored.
		boolean isAlreadySelected = true;
		for (String column : sortColumns)
		{
			if (!line.containsKey(column))
			{
				isAlreadySelected = false;
			}
		}

		String byteArray = "";

		if (isAlreadySelected == false)
		{
			// Every key column must be present as a map key, though its value may be null, or the
			// row cannot be identified.
			for (String primaryKey : primaryKeysColumns)
			{
				if (!line.containsKey(primaryKey))
				{
					throw new MissingPrimaryKeyColumnsException(null, tableName, line,
							sortPrimaryKeyColumnsNames(tableName));
				}
			}

			// For keys ID and NAME with values 7 and null, the loop builds WHERE ID = '7' AND NAME
			// IS NULL. The clause starts with a space because getSelectRequest appends it straight
			// after the table name.
			String where = " " + ObjectConverter.WHERE;
			int i = 0;
			for (String currentPrimaryKey : primaryKeysColumns)
			{
				String primaryKeyValue = line.get(currentPrimaryKey);
				if (i > 0)
				{
					where += " " + ObjectConverter.AND
							+ " ";
				}
				if (primaryKeyValue != null)
				{
					where += " "
							+ currentPrimaryKey
							+ " = '" + escapeSQLSpecialChars(primaryKeyValue) + "'";
				}
				else
				{
					where += " "
							+ currentPrimaryKey + " IS NULL";
				}
				i++;
			}
			List<LineBlock> lineBlockList = select(
					getSelectRequest(tableName, where), tableName);
			if (lineBlockList.size() > 0)
			{
				// Afterwards the caller's map holds only the key columns, because select stores
				// nothing else in a LineBlock map.
				line.clear();
				line.putAll(lineBlockList.get(0).getLine());
				byteArray = lineBlockList.get(0).getByteArray();
			}
			else
			{
				return null;
			}
		}
		else
		{
			for (String currentColumn : sortColumns)
			{
				String columnValue = line.get(currentColumn);
				// A null value adds the text null, the same form convertToString gives a SQL NULL,
				// so both paths agree for nulls.
				byteArray += columnValue;
			}
		}

		// getBytes throws UnsupportedEncodingException for an unknown charset name and
		// NullPointerException when charset is null.
		return byteArray.getBytes(getCharset());
	}

	/**
	 * Runs one query per entry of lines and returns one element per entry, in the same order. An
	 * element is the stored checksum as text, the string null when the column is SQL NULL, or Java
	 * null when no row matches. Only the first matching row is read.
	 */
	List<String> getDatabaseChecksum(String tableName,
			List<Map<String, String>> lines)
		throws SQLException, MissingPrimaryKeyColumnsException, MissingChecksumColumnException
	{
		ResultSet set = null;
		PreparedStatement request = null;
		List<String> checksums = new ArrayList<String>();

		// Uses the list that keeps the checksum column so the check can find it; names there are
		// upper-cased, so the configured checksum column name must be upper-case to pass.
		List<String> columnsNames = sortColumnsNames(tableName, false);
		if (!columnsNames.contains(getChecksumColumnName()))
		{
			throw new MissingChecksumColumnException(null, tableName, getChecksumColumnName());
		}
		List<String> primaryKeys = sortPrimaryKeyColumnsNames(tableName);

		// Schema is prefixed first and catalog in front of it, giving catalog.schema.table.
		String completeTableName = tableName;
		if (getSchema() != null)
		{
			completeTableName = getSchema()
					+ "."
					+ completeTableName;
		}
		if (getCatalog() != null)
		{
			completeTableName = getCatalog()
					+ "."
					+ completeTableName;
		}
		String selectDatabaseChecksum = SELECT
				+ " "
				+ getChecksumColumnName()
				+ " "
				+ FROM
				+ " "
				+ completeTableName
				+ " " + WHERE;

		for (int position = 0 ; position < lines.size() ; position ++)
		{
			Map<String, String> map = lines.get(position);
			// Unlike convertLine, this clause has no WHERE of its own because
			// selectDatabaseChecksum already ends with one; a missing key throws instead of being
			// treated as NULL.
			String where = "";
			for (int index = 0 ; index < primaryKeys.size() ; index ++)
			{
				String primaryKey = primaryKeys.get(index);
				if (!map.containsKey(primaryKey))
				{
					throw new MissingPrimaryKeyColumnsException(null, tableName, map,
							sortPrimaryKeyColumnsNames(tableName));
				}
				if (index > 0)
				{
					where += " " + ObjectConverter.AND
							+ " ";
				}
				Object value = map.get(primaryKey);
				String primaryKeyValue = null;
				if (value != null)
				{
					primaryKeyValue = value.toString();
				}
				if (primaryKeyValue != null)
				{
					where += " "
							+ primaryKey
							+ " = '"
							+ escapeSQLSpecialChars(primaryKeyValue)
							+ "'";
				}
				else
				{
					where += " "
							+ primaryKey + " IS NULL";
				}
			}

			String completeSelectDatabaseChecksum = selectDatabaseChecksum
					+ where;
			// The statement is closed in finally after each entry, and closing it also closes its
			// result set.
			request = getConnection().prepareStatement(completeSelectDatabaseChecksum);
			try
			{
				set = request.executeQuery();
				boolean hasNext = set.next();
				if (hasNext)
				{
					Object databaseChecksumObject = set.getObject(1);
					String databaseChecksum = "null";
					if (databaseChecksumObject != null)
					{
						databaseChecksum = databaseChecksumObject.toString();
					}
					checksums.add(databaseChecksum);
				}
				else
				{
					checksums.add(null);
				}
			}
			finally
			{
				request.close();
			}
		}
		return checksums;
	}

	/**
	 * Reads NAME from the checksum list table for rows whose TYPE equals checksumType, bound as a
	 * parameter, and returns the names sorted. This table name is not qualified with catalog or
	 * schema.
	 */
	public final List<String> getChecksumTablesNames(String checksumType) throws SQLException {
		ResultSet checksumListSet = null;
		PreparedStatement checksumListRequest = null;
		List<String> checksumTablesNames = new ArrayList<String>();
		try {
			String selectChecksumRecordTablesNames = SELECT
					+ " NAME"
					+ " "
					+ FROM
					+ " "
					+ checksumListTableName
					+ " "
					+ WHERE
					+ " TYPE = ?";
			checksumListRequest = connection.prepareStatement(selectChecksumRecordTablesNames);
			checksumListRequest.setString(1, checksumType);
			checksumListSet = checksumListRequest.executeQuery();
			boolean next = checksumListSet.next();
			while (next)
			{
				String checksumName = checksumListSet.getString("NAME");
				checksumTablesNames.add(checksumName);
				next = checksumListSet.next();
			}
			checksumListSet.close();
			checksumListRequest.close();
		}
		catch (SQLException e1)
		{
			// Closing the statement on failure also closes any result set it opened.
			if (checksumListRequest != null)
			{
				checksumListRequest.close();
			}
			throw e1;
		}
		Collections.sort(checksumTablesNames);
		return checksumTablesNames;
	}

	/**
	 * Reads GLOBAL from the checksum table; the loop leaves the last row's value, or null when the
	 * table is empty.
	 */
	public final String getGlobalChecksum()
		throws SQLException
	{
		String completeTableName = getChecksumTableName();
		if (getSchema() != null)
		{
			completeTableName = getSchema() + "."
					+ completeTableName;
		}
		if (getCatalog() != null)
		{
			completeTableName = getCatalog() + "."
					+ completeTableName;
		}
		String getGlobalSelect = SELECT
				+ " GLOBAL"
				+ " "
				+ FROM
				+ " " + completeTableName;
		PreparedStatement request = connection.prepareStatement(getGlobalSelect);
		ResultSet set = request.executeQuery();
		String value = null;
		boolean next = set.next();
		while (next)
		{
			value = set.getString("GLOBAL");
			next = set.next();
		}
		// A non-empty result leaves the cursor after the last row, which skips this branch. On an
		// empty result isAfterLast reports false, so getString runs and fails, and the exception
		// is dropped, leaving value null.
		if (!set.isAfterLast())
		{
			try
			{
				value = set.getString("GLOBAL");
			}
			catch (SQLException e)
			{
				if (e.getErrorCode() != 0)
				{
				}
			}
		}
		set.close();
		request.close();
		return value;
	}

	/**
	 * Same steps as getGlobalChecksum, but reads the DB column.
	 */
	public final String getDatabaseChecksum()
		throws SQLException
	{
		String completeTableName = getChecksumTableName();
		if (getSchema() != null)
		{
			completeTableName = getSchema() + "."
					+ completeTableName;
		}
		if (getCatalog() != null)
		{
			completeTableName = getCatalog() + "."
					+ completeTableName;
		}
		String getDatabaseSelect = SELECT
				+ " DB"
				+ " "
				+ FROM
				+ " " + completeTableName;
		PreparedStatement request = connection.prepareStatement(getDatabaseSelect);
		ResultSet set = request.executeQuery();
		String value = null;
		boolean next = set.next();
		while (next)
		{
			value = set.getString("DB");
			next = set.next();
		}
		if (!set.isAfterLast())
		{
			try
			{
				value = set.getString("DB");
			}
			catch (SQLException e)
			{
				if (e.getErrorCode() != 0)
				{
				}
			}
		}
		set.close();
		request.close();
		return value;
	}

	/**
	 * Replaces the whole checksum table with one (DB, GLOBAL) row. Both values go in as quoted
	 * literals, so a null argument is stored as the text null. No transaction is opened here, so
	 * whether delete and insert land together depends on the connection's auto-commit setting.
	 */
	public final void updateChecksums(String databaseChecksum,
			String globalChecksum)
		throws SQLException
	{
		String completeTableName = getChecksumTableName();
		if (getSchema() != null)
		{
			completeTableName = getSchema() + "."
					+ completeTableName;
		}
		if (getCatalog() != null)
		{
			completeTableName = getCatalog() + "."
					+ completeTableName;
		}
		String deleteChecksums = DELETE
				+ " "
				+ FROM
				+ " " + completeTableName;
		PreparedStatement deleteRequest = connection.prepareStatement(deleteChecksums);
		String insertChecksums = INSERT_INTO
				+ " " + completeTableName + " "
				+ "(DB,GLOBAL)" + " "
				+ "VALUES" + " " + "('" + databaseChecksum + "','"
				+ globalChecksum + "')";
		PreparedStatement insertRequest = connection.prepareStatement(insertChecksums);
		// Delete must run before insert so that only the new row remains for the two single-value
		// readers.
		deleteRequest.executeUpdate();
		insertRequest.executeUpdate();
		deleteRequest.close();
		insertRequest.close();
	}

	/**
	 * Writes checksums[i] into the checksum column of the row that matches the key values of
	 * lines[i]. Pairs past the shorter list are skipped. String.valueOf turns a null checksum into
	 * the text null rather than SQL NULL.
	 */
	public final void updateChecksums(String tableName,
			List<Map<String, String>> lines, List<String> checksums)
		throws SQLException
	{
		String completeTableName = tableName;
		if (getSchema() != null)
		{
			completeTableName = getSchema() + "."
					+ completeTableName;
		}
		if (getCatalog() != null)
		{
			completeTableName = getCatalog() + "."
					+ completeTableName;
		}

		for (int index = 0 ; index < lines.size() && index < checksums.size() ; index ++)
		{
			String updateChecksums = UPDATE
					+ " "
					+ completeTableName
					+ " "
					+ SET
					+ " "
					+ checksumColumnName
					+ " = '"
					+ escapeSQLSpecialChars(String.valueOf(checksums.get(index)))
					+ "'"
					+ " "
					+ WHERE
					+ " ";
			boolean isFirst = true;
			for (String key : sortPrimaryKeyColumnsNames(tableName))
			{
				if (!key.equals(checksumColumnName))
				{
					if (isFirst == false)
					{
						updateChecksums += " "
								+ ObjectConverter.AND
								+ " ";
					}
					else
					{
						isFirst = false;
					}
					// A key missing from the map also gives null here, so it is written as IS NULL
					// rather than rejected as in getDatabaseChecksum.
					if (lines.get(index).get(key) != null)
					{
						updateChecksums += key
								+ " = '"
								+ escapeSQLSpecialChars(lines.get(index).get(key))
								+ "'";
					}
					else
					{
						updateChecksums += key + " IS NULL";
					}
				}
			}
			// Each row gets its own statement, run and closed at once; nothing is batched.
			PreparedStatement request = connection.prepareStatement(updateChecksums);
			request.executeUpdate();
			request.close();
		}
	}

	/**
	 * Keeps the low 32 bits of the checksum read as a 64-bit value, because putLong is big-endian
	 * and getInt(4) reads bytes 4 to 7. For example, 4294967297 (0x100000001) gives 1. Text that
	 * is not a decimal long is read as hex.
	 */
	public final int convertChecksumToInt32(String checksum)
			throws NumberFormatException
	{
		ByteBuffer byteBuffer = ByteBuffer.allocate(8);
		byteBuffer.position(0);
		try
		{
			byteBuffer.putLong(Long.parseLong(checksum));
			return byteBuffer.getInt(4);
		}
		catch (NumberFormatException nfe)
		{
			// not a decimal number: use the last 16 hexadecimal digits (all of them when there are fewer)
			byteBuffer.putLong(Long.parseUnsignedLong(checksum.substring(Math.max(0, checksum.length()-16)), 16));
			return byteBuffer.getInt(4);
		}
	}

	private List<String> sortColumnsNames(String tableName)
			throws SQLException
	{
		return sortColumnsNames(tableName, true);
	}

	/**
	 * true drops the checksum column, matched ignoring case; false keeps it. With columns id,
	 * Amount and crc, and crc as the checksum column, true gives [AMOUNT, ID]. The cached list
	 * itself is returned, so changing it changes the cache.
	 */
	private List<String> sortColumnsNames(String tableName, boolean withChecksumColumn)
		throws SQLException
	{
		// separate cache entry for the list that keeps the checksum column
		String key = tableName;
		if (withChecksumColumn == false)
		{
			key = "!" + key;
		}
		if (SORTED_COLUMNS_NAMES.containsKey(key))
		{
			return SORTED_COLUMNS_NAMES.get(key);
		}
		List<String> listOfColumns = new ArrayList<String>();
		// The table name is a metadata pattern, so _ or % in it act as wildcards.
		ResultSet columns = getMetaData().getColumns(getCatalog(), getSchema(), tableName, null);
		while (columns.next())
		{
			Object columnNameObject = columns.getObject(COLUMN_NAME); // 4
			String columnName = columnNameObject.toString();
			if (columnName.equalsIgnoreCase(getChecksumColumnName()) && withChecksumColumn == true)
			{
				continue;
			}
			columnName = columnName.toUpperCase();
			listOfColumns.add(columnName);
		}
		columns.close();
		Collections.sort(listOfColumns, STRING_COMPARATOR);
		SORTED_COLUMNS_NAMES.put(key, listOfColumns);
		return listOfColumns;
	}
	
	/**
	 * Returns upper-cased, sorted primary-key names without the checksum column. A table with no
	 * primary key falls back to all non-checksum columns, so its rows are then matched on their
	 * full contents.
	 */
	private List<String> sortPrimaryKeyColumnsNames(String tableName)
		throws SQLException
	{
		String key = tableName;
		if (SORTED_PRIMARY_KEY_COLUMNS_NAMES.containsKey(key))
		{
			return SORTED_PRIMARY_KEY_COLUMNS_NAMES.get(key);
		}
		List<String> listOfColumns = new ArrayList<String>();
		ResultSet columns = getMetaData().getPrimaryKeys(getCatalog(), getSchema(), tableName);
		while (columns.next())
		{
			Object columnNameObject = columns.getObject(COLUMN_NAME); // 4
			String columnName = columnNameObject.toString();
			if (!columnName.equalsIgnoreCase(getChecksumColumnName()))
			{
				columnName = columnName.toUpperCase();
				listOfColumns.add(columnName);
			}
		}
		columns.close();
		if (listOfColumns.size() == 0)
		{
			listOfColumns = sortColumnsNames(tableName);
		}
		else
		{
			Collections.sort(listOfColumns, STRING_COMPARATOR);
		}
		SORTED_PRIMARY_KEY_COLUMNS_NAMES.put(key, listOfColumns);
		return listOfColumns;
	}
	
	private String getSelectRequest(String tableName)
		throws SQLException
	{
		return getSelectRequest(tableName, null);
	}
	
	/**
	 * With schema S, no catalog and keys ID and NAME, this gives SELECT * FROM S.tbl ORDER BY ID
	 * ASC, NAME ASC. A where clause is inserted between the table name and ORDER BY, so it must
	 * begin with a space.
	 */
	private String getSelectRequest(String tableName, String where)
		throws SQLException
	{

		List<String> primaryKeysColumns = sortPrimaryKeyColumnsNames(tableName);

		String completeTableName = "";
		if (getCatalog() != null)
		{
			completeTableName += getCatalog() + ".";
		}
		if (getSchema() != null)
		{
			completeTableName += getSchema() + ".";
		}
		completeTableName += tableName;

		String selectAllFrom = null;
		if (where != null)
		{
			selectAllFrom = SELECT_ALL_FROM
					+ " " + completeTableName + where
					+ " " + ORDER_BY;
		}
		else
		{
			selectAllFrom = SELECT_ALL_FROM
					+ " " + completeTableName
					+ " " + ORDER_BY;
		}

		boolean first = true;
		for (String currentPrimaryKey : primaryKeysColumns)
		{
			if (first == false)
			{
				selectAllFrom += ", " + currentPrimaryKey
						+ " " + ASC;
			}
			else
			{
				first = false;
				selectAllFrom += " " + currentPrimaryKey
						+ " " + ASC;
			}
		}

		return selectAllFrom;
	}

	/**
	 * Runs the query and makes one LineBlock per row: a map of key values, keeping nulls as null
	 * entries, and a string joining every non-checksum column through convertToString. For ID=7,
	 * NAME=null and AMOUNT=2.50 as BigDecimal, the sorted order AMOUNT, ID, NAME gives 2.57null.
	 */
	private List<LineBlock> select(String selectRequest, String tableName)
		throws SQLException, UnsupportedEncodingException
	{
		PreparedStatement request = null;
		ResultSet set = null;
		List<LineBlock> listOfLineBlock = new ArrayList<LineBlock>();
		try
		{
			request = getConnection().prepareStatement(selectRequest);
			set = request.executeQuery();

			// Names here are upper-cased, and getObject finds them because JDBC matches column
			// labels without regard to case.
			List<String> sortColumns = sortColumnsNames(tableName);
			List<String> primaryKeysColumns = sortPrimaryKeyColumnsNames(tableName);

			while (set.next())
			{
				Map<String, String> line = new HashMap<String, String>();
				String byteArray = "";
				for (String currentColumn : sortColumns)
				{
					Object columnValue = set.getObject(currentColumn);
					if (primaryKeysColumns.contains(currentColumn))
					{
						if (columnValue != null)
						{
							line.put(currentColumn, columnValue.toString());
						}
						else
						{
							line.put(currentColumn, null);
						}
					}
					byteArray += convertToString(columnValue);
				}
				LineBlock lineBlock = new LineBlock(line, byteArray);
				listOfLineBlock.add(lineBlock);
			}
		}
		finally
		{
			// The nested finally closes the statement even when closing the result set throws.
			try
			{
				if (set != null)
				{
					set.close();
				}
			}
			finally
			{
				if (request != null)
				{
					request.close();
				}
			}
		}
		return listOfLineBlock;
	}

	/**
	 * BigDecimal goes through double, so 2.50 becomes 2.5, 100 becomes 100.0, and values beyond
	 * double precision lose digits; null becomes the text null.
	 */
	final static String convertToString(Object columnValue)
	{
		Object content = columnValue;
		if (content != null)
		{
			if (content instanceof java.math.BigDecimal)
			{
				double dbl = ((BigDecimal) columnValue)
						.doubleValue();
				content = Double.toString(dbl);
			}
		}
		if (content != null)
		{
			return content.toString();
		}
		return "null";
	}

	/**
	 * Pairs one row's key-column map with its joined value string; the map passed in is stored as
	 * given.
	 */
	public static class LineBlock
	{
		private Map<String, String> line;
		private String byteArray;

		public LineBlock(Map<String, String> line, String byteArray)
		{
			this.line = line;
			this.byteArray = byteArray;
		}

		public Map<String, String> getLine()
		{
			return line;
		}

		public String getByteArray()
		{
			return byteArray;
		}

		/**
		 * Gives {K1 = v1, then a newline and a space before each further entry, and closes the
		 * last entry with a brace, followed by a line holding => and the row string in brackets.
		 * Keys follow HashMap order, and an empty map leaves the brace unclosed.
		 */
		@Override
		public String toString()
		{
			String result = "";
			result += "{";
			Iterator<String> iterator = getLine().keySet().iterator();
			while (iterator.hasNext())
			{
				String nextKey = iterator.next();
				String nextValue = getLine().get(nextKey);
				if (iterator.hasNext())
				{
					result += nextKey + " = " + nextValue + "," + "\n"
							+ " ";
				}
				else
				{
					result += nextKey + " = " + nextValue + "}"
							+ "\n";
				}
			}
			result += "    => [" + byteArray + "]" + "\n";
			return result;
		}
	}
}
