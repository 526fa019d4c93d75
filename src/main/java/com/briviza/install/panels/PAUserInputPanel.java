package com.briviza.install.panels;

import com.briviza.install.utils.PAInstallParsableVariable;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.panels.UserInputPanel;

/**
 * User input panel of the database connection: does for the typed values what
 * PAUserInputPanelAutomationHelper does for those of an automated install.
 */
public class PAUserInputPanel extends UserInputPanel {

	public PAUserInputPanel(InstallerFrame parent, InstallData idata) {
		super(parent, idata);
	}

	/**
	 * Once the input is valid, keeps populateDB as an attribute, encrypts the password, sets the driver and
	 * tests the connection to the DBMS.
	 */
	public boolean isValidated() {
		// The base checks come first: while a field is refused, nothing is stored, encrypted or
		// tested, and the panel stays.
		if (!super.isValidated()) {
			return false;
		}
		// populateDB is kept as an attribute as well, the form in which the listener's test also
		// gives it.
		idata.setAttribute(PAInstallParsableVariable.POPULATE_DB, idata.getVariable(PAInstallParsableVariable.POPULATE_DB));
		// Encrypted before the connection test, since connections decrypt the stored password.
		PAUserInputPanelAutomationHelper.encryptPassword(idata);
		PAUserInputPanelAutomationHelper.checkDBConnection(idata);
		return true;
	}
}
