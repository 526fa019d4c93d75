package com.briviza.install.dao;

import com.briviza.install.dao.databasespecific.IzDatabaseSpecificActionFactory;
import com.briviza.install.dao.databasespecific.IzHSQLDBSpecificActions;
import com.briviza.install.dao.exception.DAOException;
import com.briviza.install.dao.util.SQLUtil;
import com.izforge.izpack.installer.AutomatedInstallData;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * DAO for testing basic database connectivity.
 * 
 */
public class DAOBasicActions extends SQLUtil {

	/**
	 * Returns true if the connection is working.
	 */
	public static boolean isExistingDB(AutomatedInstallData idata)
			throws DAOException {
		System.out.println("[INFO] - Checking if database exists...");
		// HSQLDB is checked by database name; any other database counts as existing only if a
		// connection can be opened.
		if (IzDatabaseSpecificActionFactory.getQuerySelector(idata) instanceof IzHSQLDBSpecificActions) {
			return IzHSQLDBSpecificActions.isExistingDB(idata.getVariable("databaseName"));
		} else {
			try {
				Connection connectionTest = getConnection();
				if (connectionTest == null || connectionTest.isClosed()) {
					return false;
				} else {
					// The test connection is closed at once. A failure while closing is caught
					// below and also reports false.
					connectionTest.close();
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Sets the parameters for the connection, calling SQLUtil.
	 * 
	 * @param driver
	 * @param url
	 * @param user
	 * @param password
	 */
	public static void setConnectionParameters(String driver, String url,
			String user, String password) {
		SQLUtil.setConnectionParameters(driver, url, user, password);
	}

	/**
	 * Test the connection parameters set.
	 * 
	 * @return flag
	 */

	public static boolean checkConnection() {
		try {
			// Driver-loading failures and Errors all become false. RuntimeExceptions are not
			// caught and still propagate.
			return SQLUtil.checkConnection();
		} catch (Error e) {
			return false;
		} catch (SQLException e) {
			return false;
		} catch (InstantiationException e) {
			return false;
		} catch (IllegalAccessException e) {
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
