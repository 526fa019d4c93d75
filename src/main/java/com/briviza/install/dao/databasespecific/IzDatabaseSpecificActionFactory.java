/*
 * Chooses and keeps one database-specific actions object, based on a database type name taken
 * either from the installer data or passed in directly. Both overloads share the static _instance.
 * The installer-data version builds it only on its first call and returns the cached object on
 * later calls. The String version always builds a new object and replaces the cached one. An
 * unrecognized type raises DAOException with ERROR_WRONG_DATABASE_TYPE.
 */
package com.briviza.install.dao.databasespecific;

import com.briviza.install.dao.exception.DAOException;
import com.briviza.install.dao.util.SQLAutomatedInstallDataUtil;
import com.izforge.izpack.installer.AutomatedInstallData;

public class IzDatabaseSpecificActionFactory {

	/**
	 * Shared by both overloads; it is null until the first successful lookup, and no shown code
	 * sets it back to null.
	 */
	private static IzIDatabaseSpecificActions _instance;
	
	public static IzIDatabaseSpecificActions getQuerySelector(AutomatedInstallData idata) throws DAOException{
		// Once the field is set, the installer data is no longer read, so a later change of
		// database type there has no effect on this overload.
		if(_instance==null){
			// The name is lower-cased, so the exception below reports it in lower case; the
			// matches ignore case either way.
			String dbType = SQLAutomatedInstallDataUtil.getDBType(idata).toLowerCase();

			// "Sybase" selects the IzASASpecificActions implementation.
			if(dbType.equalsIgnoreCase("MySQL")) {
				_instance = new IzMySQLSpecificActions();
			} else if(dbType.equalsIgnoreCase("Sybase")){
				_instance = new IzASASpecificActions();
			} else if(dbType.equalsIgnoreCase("Oracle")){
				_instance = new IzOracleSpecificActions();
			} else if(dbType.equalsIgnoreCase("PostgreSQL")) {
				_instance = new IzPostgresSQLSpecificActions();
			} else if(dbType.equalsIgnoreCase("HSQLDB")) {
	            _instance = new IzHSQLDBSpecificActions();
	        } else {
	            throw new DAOException(DAOException.ERROR_WRONG_DATABASE_TYPE, dbType);
	        }
		}
		return _instance;
	}
	
    /**
     * There is no cache check here: every call creates a fresh object and overwrites the shared
     * instance, which the installer-data overload then returns.
     */
    public static IzIDatabaseSpecificActions getQuerySelector(String dbType) throws DAOException {

        if(dbType.equalsIgnoreCase("MySQL")) {
            _instance = new IzMySQLSpecificActions();
        } else if(dbType.equalsIgnoreCase("Sybase")){
            _instance = new IzASASpecificActions();
        } else if(dbType.equalsIgnoreCase("PostgreSQL")) {
            _instance = new IzPostgresSQLSpecificActions();
        } else if(dbType.equalsIgnoreCase("Oracle")){
            _instance = new IzOracleSpecificActions();
        } else if(dbType.equalsIgnoreCase("HSQLDB")) {
            _instance = new IzHSQLDBSpecificActions();
        } else {
            throw new DAOException(DAOException.ERROR_WRONG_DATABASE_TYPE, dbType);
        }
        return _instance;
    }
}
