package com.briviza.install.panels;

import com.briviza.install.dao.DAOBasicActions;
import com.briviza.install.dao.exception.DAOException;
import com.briviza.install.dao.util.SQLAutomatedInstallDataUtil;
import com.briviza.ops.pa.common.pa.utils.encryptor.IPAEncryptor;
import com.briviza.ops.pa.common.pa.utils.encryptor.PAEncryptorImpl;
import com.izforge.izpack.adaptator.IXMLElement;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.panels.UserInputPanelAutomationHelper;
import com.izforge.izpack.util.Debug;

import java.util.Vector;

public class PAUserInputPanelAutomationHelper extends UserInputPanelAutomationHelper {
	/**
	 * Configuration keywords.
	 */
	private static final String AUTO_KEY_USER_INPUT = "userInput";
	private static final String AUTO_KEY_ENTRY = "entry";
	private static final String AUTO_ATTRIBUTE_KEY = "key";
	private static final String AUTO_ATTRIBUTE_VALUE = "value";

	private static final String PASSWORD_VARIABLE = "pwd";

	/**
	 * Copies each entry's key and value into both an attribute and a variable, encrypts pwd, then
	 * tests the DB connection. Returns without the test when the userInput element or its entry
	 * list is absent.
	 */
	public void runAutomated(AutomatedInstallData idata, IXMLElement panelRoot) {
		IXMLElement userInput;
		Vector userEntries;
		IXMLElement dataElement;
		String variable;
		String value;
		int i;

		/* -------------------------------------------------- */
		/* ask the installdata for an xml element which */
		/* matches the AUTO_KEY_USER_INPUT key */
		/* -------------------------------------------------- */
		userInput = panelRoot.getFirstChildNamed(AUTO_KEY_USER_INPUT);

		/* -------------------------------------------------- */
		/* no element found matching the key */
		/* -------------------------------------------------- */
		if (userInput == null) {
			return;
		}

		/* -------------------------------------------------- */
		/* ask the xml element if it has any more children */
		/* matching the key AUTO_KEY_ENTRY */
		/* -------------------------------------------------- */
		userEntries = userInput.getChildrenNamed(AUTO_KEY_ENTRY);

		/* -------------------------------------------------- */
		/* if there are no child elements */
		/* -------------------------------------------------- */
		if (userEntries == null) {
			return;
		}

		/* -------------------------------------------------- */
		/* for each child of the data element */
		/* -------------------------------------------------- */
		for (i = 0; i < userEntries.size(); i++) {
			/* -------------------------------------------------- */
			/* get the i'th child element */
			/* -------------------------------------------------- */
			dataElement = (IXMLElement) userEntries.elementAt(i);

			/* -------------------------------------------------- */
			/* read the variable name from the xml attribute */
			/* -------------------------------------------------- */
			variable = dataElement.getAttribute(AUTO_ATTRIBUTE_KEY);

			/* -------------------------------------------------- */
			/* read the variable value from the xml attribute */
			/* -------------------------------------------------- */
			value = dataElement.getAttribute(AUTO_ATTRIBUTE_VALUE);

			// never log the password in clear
			String shownValue = PASSWORD_VARIABLE.equalsIgnoreCase(variable) ? "****" : value;
			Debug.trace("PAUserInputPanel: setting variable " + variable + " to " + shownValue);
			System.out.println(
					"[DEBUG] - PAUserInputPanelAH : setting attribute/variable " + variable + " to " + shownValue);

			/* -------------------------------------------------- */
			/* set the installdata variable */
			/* -------------------------------------------------- */
			idata.setAttribute(variable, value);
			idata.setVariable(variable, value);

			// Runs right after setVariable because encryptPassword reads the plain value back from
			// the variable. A repeated pwd entry is encrypted from its own plain value.
			if (variable.equalsIgnoreCase(PASSWORD_VARIABLE)) {
				encryptPassword(idata);
			}
		}

		checkDBConnection(idata);
	}

	/**
	 * Replaces the password variable with its encrypted form.
	 */
	static void encryptPassword(AutomatedInstallData idata) {
		IPAEncryptor paEncryptor = PAEncryptorImpl.getInstance();
		try {
			idata.setVariable(PASSWORD_VARIABLE, paEncryptor.encrypt(idata.getVariable(PASSWORD_VARIABLE)));
			System.out.println("[INFO] - Password encryption successful");
		} catch (Exception e) {
			System.out.println("[ERROR] - Failed to encrypt db password. " + e.getMessage());
		}
	}

	/**
	 * Sets the driver variable, tests the connection to the DBMS and sets the CONNECTION_OK attribute.
	 */
	static void checkDBConnection(AutomatedInstallData idata) {
		// configure and test the DB connection
		try {
			// The driver variable is set before the test, and any DAOException skips everything
			// after it.
			String dbType = SQLAutomatedInstallDataUtil.getDBType(idata);
			String driver = SQLAutomatedInstallDataUtil.getDriver(dbType);
			idata.setVariable("driver", driver);

			String url = idata.getVariable("databaseName");
			String user = idata.getVariable("user");
			String password = idata.getVariable(PASSWORD_VARIABLE);

			// The test connects to the server URL without the database name. The DAO is then
			// pointed at databaseName for later calls.
			String serverURLwithoutDBname = SQLAutomatedInstallDataUtil.getDBURL(idata);

			DAOBasicActions.setConnectionParameters(driver, serverURLwithoutDBname, user, password);
			// test the connection to the DBMS and display information
			boolean result = DAOBasicActions.checkConnection();

			if (!result) {
				// CONNECTION_OK holds the string "true" or "false". A DAOException leaves it
				// unset.
				idata.setAttribute("CONNECTION_OK", "false");
				System.out.println("[ERROR] - The DBMS connection test has failed, please check connection parameters. DB installation process aborted !");
			} else {
				idata.setAttribute("CONNECTION_OK", "true");
			}

			DAOBasicActions.setConnectionParameters(driver, url, user, password);

		} catch (DAOException e1) {
			System.out.println("[ERROR] - An error occured during DB management process : " + e1.getMessage());
			e1.printStackTrace();
		}
	}
}
