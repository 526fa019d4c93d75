package com.briviza.install.dao;

import com.briviza.install.dao.databasespecific.IzASASpecificActions;
import com.briviza.install.dao.databasespecific.IzDatabaseSpecificActionFactory;
import com.briviza.install.dao.exception.DAOException;
import com.briviza.install.dao.util.SQLUtil;
import com.briviza.install.utils.ManageFile;
import com.briviza.ops.mcrif121.AbstractDataVerification;
import com.briviza.ops.mcrif121.DataVerification;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Class: This class contains all the actions that can be requested on the
 * database in order to manage it.
 * This class extends SQLUtil because it allows us to use the query processor, the functions and such without having to recreate them.
 * The database connection is closed each time an action is completed.
 */
public class DAOScriptManagement extends SQLUtil {

	// Query terminator.
	private static final String END_OF_QUERY = ";";
	// Line with this at the beginning are comments.
	private static final String COMMENT = "--";

	// RETURN CODE If the database already exists, an other one with the same name cannot be created.
	public static final int DB_ALREADY_EXISTS = 0;
	
	// RETURN CODE for an undefined exception.
	public static final int DB_UNDEFINED_EXCEPTION = 1;
	

	/** 
	 * Updates the CRC value of the database.
	 * The CRC allows you to get the version of the database that you are currently using. 
	 * @throws DAOException if the CRC cannot be computed
	 */
	public static void computeCRC() throws DAOException {

		try {
			
			Connection conn = SQLUtil.getConnection();
			
			DataVerification dataVer = AbstractDataVerification.getInstance(conn);
			dataVer.updateCRCValue();
			// The CRC update is committed explicitly before the connection is closed.
			conn.commit();
			SQLUtil.closeConnection();
		} catch (Exception e) {
			throw new DAOException(DAOException.ERROR_COMPUTING_CRC, e);
		}
		finally{
			try{
				// Close errors are ignored here so they do not replace the DAOException thrown
				// above.
				SQLUtil.closeConnection();
			}
			catch(SQLException e){}
		}
	}

	/**
	 * This method creates a new database.
	 * 
	 * @param dbType takes into account the type of the database as IzPC, QuallyPC or PIC currently
	 * @param dbname given by the UI
	 * @return false once the database is created, throw an exception if something went wrong
	 */
	public static boolean createNewDatabase(String dbType, String dbname) throws DAOException{
		System.out.println("[INFO] - Creation of new DB : " + dbname);
		String createDBQuery = IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getCreateDbQuery(dbname);
		boolean result = false;

		try {
						
			// Set auto-commit to true = commit each statement
			SQLUtil.getConnection().setAutoCommit(true);
			SQLUtil.executeQuery(createDBQuery);
						
			//Special method for ASA which required to "start" the database
			if (IzDatabaseSpecificActionFactory.getQuerySelector(dbType) instanceof IzASASpecificActions) {
				SQLUtil.executeQuery(((IzASASpecificActions) IzDatabaseSpecificActionFactory.getQuerySelector(dbType)).getStartDbQuery(dbname));
			}
		} catch (Exception e) {
			rollback(DAOException.ERROR_CREATING_NEW_DATABASE,dbname);
			throw new DAOException(DAOException.ERROR_CREATING_NEW_DATABASE,dbname, e);
		}
		finally{			
			try {
				
				// Set auto-commit to false again
				SQLUtil.getConnection().setAutoCommit(false);				
				SQLUtil.closeConnection();
			} catch (Exception e) {
				// An exception thrown from this finally block replaces one already thrown from the
				// catch block above.
				throw new DAOException(DAOException.ERROR_CREATING_NEW_DATABASE,dbname, e);
			}				
		}				
	return result;
	}

	

	/**
	 * The method used to load the database using a script that may contain "drop" statements.
	 * 
	 * @param sqlFile is the file corresponding to the db script.
	 * @return true if successful, else throw an exception
	 */
	public static boolean loadDataBase(RandomAccessFile sqlFile) throws DAOException{
		boolean result = true;
		String finalQuery=null;

		try {

			System.out.println("[INFO] - " + sqlFile.toString() + " : SQL File loading in progress...");
			String line = null;
			StringBuffer currentQuery = new StringBuffer();

			// Seek the beginning of the file.
			sqlFile.seek(0);

			while ((line = sqlFile.readLine()) != null) {

				// Continue the loop in case of a line is a comment.
				if (line.startsWith(COMMENT))
					continue;

				// Add the line into the current query.
				currentQuery.append(line + "\n");

				// A statement may span several lines and ends only on a line whose trimmed text
				// ends with ";". Text after the last terminator in the file is never executed.
				if (line.trim().endsWith(END_OF_QUERY)) {

					// Skip empty queries.
					if (currentQuery.length() != 0){

						// Cuts at the last terminator, so "INSERT INTO t VALUES (1);\n" runs as
						// "INSERT INTO t VALUES (1)". The newline after it is dropped too.
						finalQuery = currentQuery.toString().substring(0,currentQuery.toString().lastIndexOf(END_OF_QUERY));
						SQLUtil.executeQuery(finalQuery);

						currentQuery = new StringBuffer();
					}					
				}
			}
			//Everything went fine: commit
			SQLUtil.getConnection().commit();
			System.out.println("[INFO] - Loading successfull.");
			// The file descriptor is synced only after the commit has succeeded.
			sqlFile.getFD().sync();

		} catch (IOException e) {
			// finalQuery holds the last statement handed to executeQuery, or null if none was
			// reached. The error is reported with it.
			rollback(DAOException.ERROR_LOADING_DATABASE,sqlFile.toString());
			throw new DAOException(DAOException.ERROR_LOADING_DATABASE, finalQuery,e);
		} catch (Exception e) {
			rollback(DAOException.ERROR_LOADING_DATABASE,sqlFile.toString());
			throw new DAOException(DAOException.ERROR_LOADING_DATABASE, finalQuery, e);
		}
		finally{
			try{			
				if(sqlFile != null){
					// The channel is closed before the file itself.
					sqlFile.getChannel().close();
					// Close the file
					sqlFile.close();
				}
				SQLUtil.closeConnection();
			}
			catch (SQLException e) {
				// As in the other methods, an exception thrown here replaces any DAOException
				// already on its way out of the catch blocks.
				throw new DAOException(DAOException.ERROR_LOADING_DATABASE, finalQuery, e);
			}
			catch(IOException e){
				throw new DAOException(DAOException.ERROR_LOADING_DATABASE, finalQuery, e);
			}
		}
		return result;
	}

	/**
	 * Method which is used to load the db without executing the drop queries.
	 * 
	 * @param raf is the file corresponding to the db script.
	 * @return true if successful, false if a query failed, else throw an exception
	 */
	public static boolean loadDataBaseWithoutDrop(RandomAccessFile raf) throws DAOException{

		// Checked before any use because the finally block below dereferences raf unconditionally.
		if (raf == null) {
			throw new RuntimeException("Trouble to open SQL files");
		}
		boolean result = true;
		try{
			
			System.out.println("[INFO] - " + raf.toString() + " : SQL File loading in progress...");
			String sql = "";

			String line;
			try {
				raf.seek(0);

				// each command is terminated by a ; character.
				while ((line = raf.readLine()) != null) {
					if (line != null) {
						if (!"".equals(line) && !line.startsWith(COMMENT)) {
							sql += line + "\n";
						}

						// The terminator test runs on the accumulated statement, so a blank or
						// comment line after a terminated statement does not run it twice, because
						// sql is reset after each statement.
						if (sql.trim().endsWith(END_OF_QUERY)) {							
							try {
								// DROP statements are skipped
								if (!sql.trim().toLowerCase().startsWith("drop")) {
									sql = sql.substring(0,
											sql.lastIndexOf(END_OF_QUERY));
									SQLUtil.executeQuery(sql);
								}
							} catch (SQLException e) {
								// Stop without committing
								System.out.println("[ERROR] - File loading failed : " + e);
								// Returning here still runs the finally block, which closes the
								// file and the connection. Nothing is committed or rolled back on
								// this path.
								return false;
							}
							
							sql = "";
						}
					}
				}
				//Everything went fine: commit
				SQLUtil.getConnection().commit();
				System.out.println("[INFO] - Loading successfull.");
				raf.getFD().sync();
				raf.close();
			} catch (IOException e) {
				rollback(DAOException.ERROR_LOADING_DATABASE,raf.toString());
				throw new DAOException(DAOException.ERROR_LOADING_DATABASE, raf.toString(),e);
			} catch (Exception e) {
				rollback(DAOException.ERROR_LOADING_DATABASE,raf.toString());
				throw new DAOException(DAOException.ERROR_LOADING_DATABASE, raf.toString(), e);
			}
		}
		finally{
			try{				
				raf.close();
				SQLUtil.closeConnection();
			}
			catch (SQLException e) {
				throw new DAOException(DAOException.ERROR_LOADING_DATABASE, raf.toString(), e);
			}			
			catch(IOException e){
				throw new DAOException(DAOException.ERROR_LOADING_DATABASE, raf.toString(), e);
			}
		}
		return result;
	}
	

	/**
	 * Dumps the database into a script which drops, creates and populates the tables.
	 * 
	 * @param dumpFile is the script wanted
	 * @param dbType takes into account the type of the database as IzPC, QuallyPC or PIC currently
	 */
	public static void dumpDatabase(File dumpFile, String dbType) throws DAOException{
		// This is the variable where everything is recorded
		String toBeWritten = "";
		//Date
		Calendar today = new GregorianCalendar();
		// Every header line starts with "--", so both loaders skip it when the dump is read back.
		toBeWritten += "--===========================================\n" + "--PERFO DB DUMP\n" + "--DB Format   : "
				+ dbType + "\n" + "--Created on      : " + today.getTime() + "\n" + "--===========================================\n";

		// 1. GENERATE DROP PART
		toBeWritten += createDropPart(dbType);
		
		// 2. GENERATE CREATE PART
		toBeWritten += createCreatePart(dbType);
		
		// 3. GENERATE POPULATE PART
		toBeWritten += createPopulatePart(dbType);
		
		try {
			// Write the dump into the file; on failure its absolute path is reported
			ManageFile.writeToFile(dumpFile, toBeWritten);
		} catch (IOException e) {
			throw new DAOException(DAOException.ERROR_WRITING_INTO_FILE , dumpFile.getAbsolutePath(), e);
		}
	}

	
	/**
	 * Method which returns the create part of the script.
	 * It generates the "create" parts for the tables and for the views.
	 * The view syntax is only generated for ASA, Oracle and PostgreSQL
	 * 
	 * @param dbType takes into account the type of the database as IzPC, QuallyPC or PIC currently
	 */
	private static String createCreatePart(String dbType) throws DAOException{
		// Each part of the dump closes the connection when it finishes. The next part then works
		// on whatever connection SQLUtil hands out.
		StringBuffer createPart = new StringBuffer("");
		
		//Required to look for data
		ResultSet rs_tables = null;
		ResultSet rs = null;
		ResultSet rs_views = null;

		//Queries required in order to know what is expected
		String tables_query = IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getTableNameQuery();
						
		try {
			
			/* ====================================== 1. GENERATE CREATE PART ====================================== */
			// Get the result of the request
			rs_tables = SQLUtil.executeQueryRS(tables_query);
		
			
			// For each table - Goal: get their schema
			while (rs_tables.next()) {
				
				// Get the content of the table
				rs = SQLUtil.executeQueryRS("SELECT * FROM "+ SQLUtil.fromSqlString(rs_tables, 1));

				//Get all the required information required in order to fill the schema
				List priKeysList = IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getPrimaryKeys(SQLUtil.fromSqlString(rs_tables, 1));
				ResultSetMetaData rsMeta = rs.getMetaData();
				int nbColumns = rsMeta.getColumnCount();
					
				//Schema definition
				createPart.append("--===========================================\n" + "--Table : "
									+ SQLUtil.fromSqlString(rs_tables, 1) + "\n" + "--===========================================\n\n"
									+ "CREATE TABLE "+ SQLUtil.fromSqlString(rs_tables, 1) + " (");

				//Get all the columns which are present for the schema and what are their type
				for (int i = 1; i <= nbColumns; i++) {
					//Attributes schema
					createPart.append(IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getCreateTableAttributePart(rsMeta, i));
					createPart.append(IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getDefaultValue(rsMeta, i));

					// The primary key clause goes after the last column, and only when keys exist.
					// Columns a,b with key [a] give "a ...,\nb ...,\nPRIMARY KEY (a)\n);".
					if (i != nbColumns)
						createPart.append(",\n");
					else if (i == nbColumns && !priKeysList.isEmpty()){
						//Primary keys definition
						createPart.append(",\n" + "PRIMARY KEY (");

						for (int j = 0; j < priKeysList.size(); j++) {
							createPart.append(priKeysList.get(j));
							if (j != priKeysList.size() -1){
								createPart.append(",");
							}
						}
						createPart.append(")");
					}
				}
				//End of the creation part
				createPart.append("\n);\n\n");
				rs.close();
			}		
			rs_tables.close();
			
			
			/* ======================================= 2. GENERATE CREATE VIEW MODEL PART ===========================================*/
			// Syntax for Adaptive server anywhere : select view_def from sysviews where viewnum IN ( select viewnum from systable where table_type = 'VIEW' )
			// Syntax for Postgresql: select table_name,view_definition from information_schema.views;

			String views_query = IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getViewNameQuery();
			
			// The view part runs only when the selector returns a view query.
			if (null != views_query && "" != views_query) {				
				// Get the result of the request
				rs_views = SQLUtil.executeQueryRS(views_query);				
				while (rs_views.next()) {
									
					// Get the content of the view
					rs = SQLUtil.executeQueryRS(IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getViewCreateSyntax(SQLUtil.fromSqlString(rs_views,1)));
					// Only the first row of the definition result is used.
					rs.next();
										
					// Syntax
					String viewCreateSyntax = "";
										
					// Only "Sybase" (any case) takes its definition as stored. PostgreSQL and
					// Oracle build it below. Other types add only blank lines.
					if (dbType.equalsIgnoreCase("Sybase")) {								
						
						viewCreateSyntax = SQLUtil.fromSqlString(rs, 1);
						
						//Get rid of the blank characters
						viewCreateSyntax = viewCreateSyntax.replaceAll("  ", " ");
						//Get rid of the line feeds and carriage returns
						viewCreateSyntax = viewCreateSyntax.replaceAll("\n", "");
						viewCreateSyntax = viewCreateSyntax.replaceAll("\r", "");
						
						//To remove the Owner, go back to the first dot									
						int index1 = viewCreateSyntax.indexOf('.');

						// does Owner exist? If it doesn't, index1 will be equal to -1 so no need to proceed
						if (index1 != -1) {
									
							// Strips the owner prefix: for "create view DBA.v1 as select" the text
							// up to the first dot is "create view DBA.", its last word "DBA." is
							// taken, and every occurrence of "DBA." in the definition is removed,
							// not only the first.
							String tra_ch = viewCreateSyntax.substring(0,index1 + 1);
							String[] result = tra_ch.split("\\s");
							String asuppr_ch = result[result.length - 1];
							viewCreateSyntax = viewCreateSyntax.replace(asuppr_ch, "");
									
						}
						viewCreateSyntax += END_OF_QUERY;
					}
					//Here the statement is "built" manually
					else if (dbType.toLowerCase().equalsIgnoreCase("PostgreSQL") || dbType.toLowerCase().equalsIgnoreCase("Oracle")) {
						viewCreateSyntax += "CREATE VIEW ";
						viewCreateSyntax += SQLUtil.fromSqlString(rs_views, 1);
						viewCreateSyntax += " AS ";
						viewCreateSyntax += SQLUtil.fromSqlString(rs, 1);
						if (dbType.toLowerCase().equalsIgnoreCase("Oracle")) {
							viewCreateSyntax += END_OF_QUERY;
						}

					}
					rs.close();
					viewCreateSyntax += "\n\n";
					createPart.append(viewCreateSyntax);
				}
				rs_views.close();
			}
						

			//Close the connection
			SQLUtil.closeConnection();
							
			return createPart.toString();
			
		} catch (Exception e) {
			throw new DAOException(DAOException.ERROR_CREATING_CREATEPART, e);
		}
		finally{
			try{
				SQLUtil.closeConnection();
			}
			catch(SQLException e){
				throw new DAOException(DAOException.ERROR_CREATING_CREATEPART, e);
			}
		}
	}

	/**
	 * Method which returns the drop part of the script
	 * 
	 * @param dbType takes into account the type of the database as IzPC, QuallyPC or PIC currently
	 * @return the drop table queries as a String
	 */
	private static String createDropPart(String dbType) throws DAOException{
					
		try{

			StringBuffer dropPart = new StringBuffer("");
			// Required to look for data
			ResultSet rs_tables = null;
			
			//Queries required in order to know what is expected
			String tables_query = IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getTableNameQuery();
			
			/* ========================================= 1. GENERATE DROP PART =========================================== */
			// Get the result of the request
			rs_tables = SQLUtil.executeQueryRS(tables_query);
			
			// Get the name of each table
			while (rs_tables.next()) {

				// One drop statement per table, in the order the table query returns them.
				dropPart.append(IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getDropTableQuery(SQLUtil.fromSqlString(rs_tables, 1)));
			}
			rs_tables.close();
						
			return dropPart.toString();
					
		}
		catch (Exception e) {
			throw new DAOException(DAOException.ERROR_CREATING_DROPPART, e);
		}
		finally{
			try{
				SQLUtil.closeConnection();
			}
			catch(SQLException e){
				throw new DAOException(DAOException.ERROR_CREATING_DROPPART, e);
			}
		}
	}

	
	/**
	 * Method which is used in order to populate the database and the different tables.
	 * No need to call sub method here, everything is done directly here.
	 * 
	 * @param dbType takes into account the type of the database as IzPC, QuallyPC or PIC currently
	 * @return the insert queries as a String
	 */
	private static String createPopulatePart(String dbType) throws DAOException{
		
		try{
			StringBuffer populatePart = new StringBuffer("");
			ResultSet rs_tables = null;
			ResultSet rs = null;
			String formattedData = "";
			
			//Queries required in order to know what is expected
			String tables_query = IzDatabaseSpecificActionFactory.getQuerySelector(dbType).getTableNameQuery();
			
			/* ==================================== 3. GENERATE INSERT PART ========================================== */
			// Get the result of the request
			rs_tables = SQLUtil.executeQueryRS(tables_query);
								
			// For each table - Goal: get their content and the column
			while (rs_tables.next()) {
				//Represents all the rows present in the table
				rs = SQLUtil.executeQueryRS("SELECT * FROM "+ SQLUtil.fromSqlString(rs_tables, 1));
				
				//Basic information required in order to know exactly what is there
				ResultSetMetaData rsMeta = rs.getMetaData();
				int nbColumns = rsMeta.getColumnCount();
				
				//Insert the table
				populatePart.append("\n--===========================================\n" + "--Table : "
					+ SQLUtil.fromSqlString(rs_tables, 1) + "\n" + "--===========================================\n");
				
									
				// For each line in table
				while (rs.next()) {
					//Insert in to the table with all the data corresponding to this one
					populatePart.append("INSERT INTO " + SQLUtil.fromSqlString(rs_tables, 1)+ " VALUES (");

					// For each column in line
					for (int i = 1; i <= nbColumns; i++) {
						// SQL NULL is written unquoted. Every other value is quoted as text, so 42
						// becomes '42'.
						if (rs.getObject(i) == null){
							populatePart.append("null");
						}
						else	
						{
							//Apply some processing in order to take into account the special characters (e.g. by duplicating the quote)
							formattedData = IzDatabaseSpecificActionFactory.getQuerySelector(dbType).specialCharactersProcessing(SQLUtil.fromSqlString(rs, i));
							populatePart.append("'" + formattedData + "'");
						}
						
						// The separator goes between values only, never after the last one.
						if (i != nbColumns) {
							populatePart.append(",");
						}
					}
					populatePart.append(");\n");
				}
				rs.close();
			}
			rs_tables.close();
						
			return populatePart.toString();
		}
		catch (Exception e) {
			throw new DAOException(DAOException.ERROR_CREATING_POPULATEPART, e);
		}
		finally{
			try{
				SQLUtil.closeConnection();
			}
			catch(SQLException e){
				throw new DAOException(DAOException.ERROR_CREATING_POPULATEPART, e);
			}
		}
	}
	

	/**
	 * This is the method which is called when something goes wrong (exception...):
	 * it rolls back the current transaction.
	 */
	private static synchronized void rollback(String error, String argumentForError) throws DAOException{
		// The message is the error code followed directly by the argument, with no separator.
		rollback(error + argumentForError);
	}
	
	/**
	 * Synchronized on the class, so two failing loads cannot roll back at the same time.
	 */
	private static synchronized void rollback(String error) throws DAOException{
		try {
			SQLUtil.getConnection().rollback();
		} catch (Exception e1) {
			throw new DAOException(error, e1);
		}
	}

}
