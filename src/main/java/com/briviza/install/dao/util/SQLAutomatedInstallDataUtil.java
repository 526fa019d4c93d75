package com.briviza.install.dao.util;

import com.briviza.install.dao.exception.DAOException;
import com.izforge.izpack.installer.AutomatedInstallData;

/**
 * Util class, exposes useful methods to basically extract info from the
 * autoInstallData which are used to other classes
 *
 */
public class SQLAutomatedInstallDataUtil
{
    /**
     * Caches the type after the first successful detection for the rest of the process. Later
     * changes to databaseName are ignored. A failed detection leaves it null, so the next call
     * tries again.
     */
    private static String dbType = null;
    public final static String MYSQL_IDENT = "MySQL";
    public final static String POSTGRESQL_IDENT = "PostgreSQL";
    public final static String ORACLE_IDENT = "Oracle";
    public final static String ASA_IDENT = "ASA";
    public final static String SYBASE_IDENT = "Sybase";
    public final static String HSQLDB_IDENT = "HSQLDB";
    public final static String OTHER = "other";
	public static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver"; /* MySQL mysql-connector-java */
    public static final String POSTGRESQL_DRIVER = "org.postgresql.Driver"; /* PostgreSQL */
    public static final String ASA_DRIVER = "com.sybase.jdbc2.jdbc.SybDriver"; /* Adaptive Server Anywhere jConnect driver*/
    public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
    public final static String HSQLDB_DRIVER = "org.hsqldb.jdbc.JDBCDriver";


    /**
     * Extracts the database type from the autoInstallData object
     *
     * @param idata, automated install data
     * @return database type in string format
     * @throws DAOException
     */

    public static String getDBType(AutomatedInstallData idata) throws DAOException
    {
        // This is a case-insensitive substring test on the whole value, and the first match wins.
        // A value containing "sybase" is classified as Sybase even if it also contains another
        // identifier. A null databaseName throws NullPointerException.
        if (dbType == null)
        {
            /*Sybase type*/
            if(idata.getVariable("databaseName").toLowerCase().indexOf(SYBASE_IDENT.toLowerCase()) != -1 )
            {
                dbType = SYBASE_IDENT;
            }
            /* oracle type*/
            else if (idata.getVariable("databaseName").toLowerCase().indexOf(ORACLE_IDENT.toLowerCase()) != -1)
            {
                dbType = ORACLE_IDENT;
            }
            /* mysql type*/
            else if(idata.getVariable("databaseName").toLowerCase().indexOf(MYSQL_IDENT.toLowerCase()) != -1)
            {
                dbType = MYSQL_IDENT;
            }
            /* postgresql type*/
            else if(idata.getVariable("databaseName").toLowerCase().indexOf(POSTGRESQL_IDENT.toLowerCase()) != -1)
            {
                dbType = POSTGRESQL_IDENT;
            }
            /* hsql type*/
            else if(idata.getVariable("databaseName").toLowerCase().indexOf(HSQLDB_IDENT.toLowerCase()) != -1)
            {
                dbType = HSQLDB_IDENT;
            }
            /* Other type not accepted*/
            else
            {
                throw new DAOException(DAOException.ERROR_URL_NOT_VALID, idata.getVariable("databaseName"));
            }
        }
        return dbType;
    }

    /**
     * Extracts the database driver name from the current database type and
     * returns it into string format
     *
     *
     * @param dbName, database name
     * @return database driver in string format
     * @throws DAOException
     */

    public static String getDriver(String dbName) throws DAOException
    {
        // dbName is a type identifier as returned by getDBType, not a database name. Sybase maps
        // to the ASA jConnect driver.
        if (dbName.equalsIgnoreCase(POSTGRESQL_IDENT))
        {
            return SQLAutomatedInstallDataUtil.POSTGRESQL_DRIVER;
        }
        /* MySQL */
        else if (dbName.equalsIgnoreCase(MYSQL_IDENT))
        {
            return MYSQL_DRIVER;
        }
        /* Oracle */
        else if (dbName.equalsIgnoreCase(ORACLE_IDENT))
        {
            return ORACLE_DRIVER;
        }
        else if (dbName.equalsIgnoreCase(SYBASE_IDENT))
        {
            return ASA_DRIVER;
        }
        else if (dbName.equalsIgnoreCase(HSQLDB_IDENT))
        {
            return HSQLDB_DRIVER;
        }
        else{
        	  throw new DAOException(DAOException.ERROR_DRIVER_NOT_VALID, dbName);
        }
    }


    /**
     * Extracts the production database url from the current database type
     * database name and returns it into string format
     *
     * @param idata, automated install data
     * @return database url in string format
     * @throws DAOException
     */

    public static String getDBURL(AutomatedInstallData idata) throws DAOException
    {
        String completeURL = new String(idata.getVariable("databaseName"));
        String simpleURL;

        if (getDBType(idata).equalsIgnoreCase(MYSQL_IDENT))
        {
            simpleURL =  completeURL.substring(0, completeURL.lastIndexOf("/")+1 );
        }
        else if (getDBType(idata).equalsIgnoreCase(POSTGRESQL_IDENT))
        {
            simpleURL =  completeURL.substring(0, completeURL.lastIndexOf("/")+1 );
            simpleURL += "postgres";
        }
        else if (getDBType(idata).equalsIgnoreCase(SYBASE_IDENT))
        {
            // If "?ServiceName=" is absent, lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException. The same happens in the Oracle branch when no colon
            // is present.
            simpleURL =  completeURL.substring(0, completeURL.lastIndexOf("?ServiceName=") );
        }
        else if (getDBType(idata).equalsIgnoreCase(ORACLE_IDENT))
        {
            // Cuts at the last colon, e.g. jdbc:oracle:thin:@h:1521:ORCL gives
            // jdbc:oracle:thin:@h:1521.
            simpleURL = completeURL.substring(0, completeURL.lastIndexOf(":") );
        }
        else if (getDBType(idata).equalsIgnoreCase(HSQLDB_IDENT))
        {
        	 simpleURL = completeURL;
        }
        else
        {
            throw new DAOException(DAOException.ERROR_URL_NOT_VALID, completeURL);
        }

        return simpleURL;
    }

    /**
     * Provides with the database name extracted from the "DbName" variable
     *
     * @param idata
     * @return database name in string format
     * @throws DAOException
     */

    public static String getDBName(AutomatedInstallData idata) throws DAOException
    {
        // The name is read from DbName, while the type is still detected from databaseName.
        String dbURLName = new String(idata.getVariable("DbName"));
        String name;

        if (getDBType(idata).equalsIgnoreCase(MYSQL_IDENT))
        {
            // With no slash, lastIndexOf gives -1, so the start is 0 and the whole value is
            // returned.
            name = dbURLName.substring(dbURLName.lastIndexOf("/")+1, dbURLName.length() );
        }
        else if (getDBType(idata).equalsIgnoreCase(POSTGRESQL_IDENT))
        {
            name = dbURLName.substring(dbURLName.lastIndexOf("/")+1, dbURLName.length() );
        }
        else if (getDBType(idata).equalsIgnoreCase(SYBASE_IDENT))
        {
            // 13 is the length of "?ServiceName=", so "...?ServiceName=app" gives app.
            name = dbURLName.substring(dbURLName.lastIndexOf("?ServiceName=")+13, dbURLName.length() );
        }
        else if (getDBType(idata).equalsIgnoreCase(ORACLE_IDENT))
        {
            name = dbURLName.substring(dbURLName.lastIndexOf(":")+1, dbURLName.length() );
        }
        else if (getDBType(idata).equalsIgnoreCase(HSQLDB_IDENT))
        {
        	 name = dbURLName;
        }
        else
        {
            throw new DAOException(DAOException.ERROR_URL_NOT_VALID, dbURLName);
        }
        return name;
    }

    /**
     * Provides with the database url used for this instance, with or without
     * the database name
     *
     * @param idata, autoInstallData
     * @param withoutDBname, boolean stating if we want only the url or not
     * @return the database url, without its name if withoutDBname is true
     * @throws DAOException
     */
    public static String getURL(AutomatedInstallData idata, boolean withoutDBname) throws DAOException
    {
        // When withoutDBname is false, databaseName is returned unchanged and the type is never
        // checked. Unknown types are rejected only when withoutDBname is true.
        String dbURLName = new String(idata.getVariable("databaseName"));
        String finaleUrl=null;

        /* 1/ if we don't need the database name */
        if(withoutDBname)
        {
            /* Sybase type*/
            if (getDBType(idata).equalsIgnoreCase(SYBASE_IDENT))
            {
            	finaleUrl = dbURLName.substring(0, dbURLName.lastIndexOf("?ServiceName=") );
            }
            /* Oracle type*/
            else if (getDBType(idata).equalsIgnoreCase(ORACLE_IDENT))
            {
            	finaleUrl = dbURLName.substring(0, dbURLName.lastIndexOf(":") );
            }
            /* mysql type*/
            else if (getDBType(idata).equalsIgnoreCase(MYSQL_IDENT))
            {
            	finaleUrl = dbURLName.substring(0, dbURLName.lastIndexOf("/")+1 );
            }
            /* Postgres type*/
            else if (getDBType(idata).equalsIgnoreCase(POSTGRESQL_IDENT))
            {
            	// Unlike getDBURL, no postgres database is appended here. The URL keeps its
            	// trailing slash.
            	finaleUrl = dbURLName.substring(0, dbURLName.lastIndexOf("/")+1 );
            }
            /* HSQLDB type is local*/
            else if (getDBType(idata).equalsIgnoreCase(HSQLDB_IDENT))
            {
            	finaleUrl = dbURLName;
            }
            /* else: db not accepted*/
            else
            {
            	throw new DAOException(DAOException.ERROR_URL_NOT_VALID, dbURLName);
            }
        }
        /* 2/ if we need the database name */
        else
        {
        	 finaleUrl = dbURLName;
        }
        /* return the url */
        return finaleUrl;
    }

    /**
     * Returns null until getDBType has succeeded once.
     */
    public static String getCurrentDBType() {
        return dbType;
    }
}
