/*
 * Lets the user choose the install directory and turns a previous installation, recorded in the
 * PA_HOME attribute, into an upgrade choice. panelActivate and isValidated both ask through
 * showUpgradePopup, and processUpgradePopup applies the answer. It sets UPGRADE_PA, then either
 * replaces the path with PA_HOME, sets the uninstall name and skips the panel, or clears the path.
 * The notUpgrade field carries a refusal from one popup to the next. The admin flag read in
 * panelActivate changes both the message and how the answer is handled. isValidated also settles
 * the uninstall registry name and saves it through Util.
 */
package com.briviza.install.panels;

import com.briviza.install.utils.Util;
import com.coi.tools.os.win.NativeLibException;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.panels.TargetPanel;
import com.izforge.izpack.util.AbstractUIHandler;
import com.izforge.izpack.util.OsVersion;
import com.izforge.izpack.util.os.RegistryDefaultHandler;
import com.izforge.izpack.util.os.RegistryHandler;

import java.io.File;

public class PATargetPanel extends TargetPanel {

    private static final String PA_HOME = "PA_HOME";
    private static final String UPGRADE_PA = "UPGRADE_PA";
    private static final String MULTIPLE_INSTALL = "MULTIPLE_INSTALL";
    private static final String UNINSTALL_NAME = "UNINSTALL_NAME";

    /**
     * Set after the user refuses an upgrade. The next yes answer then keeps the typed path instead
     * of PA_HOME and resets this flag.
     */
    private boolean notUpgrade = false;
    /**
     * Copied in panelActivate from the hello panel's attribute. True means PA_HOME was found under
     * HKEY_LOCAL_MACHINE while Util.isUserHasAdminRight returned false.
     */
    private Boolean simpleUserAdminInstallDetected = false;

    public PATargetPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata);

    }

    public void panelActivate() {
        super.panelActivate();

        simpleUserAdminInstallDetected = (Boolean) idata.getAttribute(PACheckedHelloPanel.VISTA_7_SIMPLE_USER_ADMIN_INSTALL_FOUND);

        // Non-admin users on Windows XP get a notification and the installer exits.
        if (!Util.isUserHasAdminRight() && OsVersion.IS_WINDOWS_XP) {
            emitNotification(parent.langpack.getString("PATargetPanel.errorInstallAdminRights"));
            System.exit(0);
        }

        // Reset on every activation so only a yes answer marks an upgrade.
        Boolean upgradePA = new Boolean(false);
        idata.setAttribute(UPGRADE_PA, upgradePA);

        Object obj = idata.getAttribute(PA_HOME);

        // an existing installation was found
        if (obj != null) {
            int answer = showUpgradePopup();
            processUpgradePopup(answer);
        }
    }

    public boolean isValidated() {
        String chosenPath = pathSelectionPanel.getPath();
        boolean ok = true;

        // An empty path is an error when the directory must exist; otherwise a warning is shown
        // and its answer decides ok.
        if (chosenPath.length() == 0) {
            if (isMustExist()) {
                emitError(parent.langpack.getString("installer.error"),
                        parent.langpack.getString("PathInputPanel.required"));
                return false;
            }
            ok = emitWarning(parent.langpack.getString("installer.warning"), emptyTargetMsg);
        }

        if (!ok) {
            return ok;
        }

        // Normalises to an absolute path and shows it back, so the PA_HOME comparison below sees
        // the full path.
        File path = new File(chosenPath).getAbsoluteFile();
        chosenPath = path.toString();
        pathSelectionPanel.setPath(chosenPath);
        int answer = AbstractUIHandler.ANSWER_NO;

        if (isMustExist()) {
            if (!path.exists()) {
                emitError(parent.langpack.getString("installer.error"),
                        parent.langpack.getString(getI18nStringForClass("required", "PathInputPanel")));
                return false;
            }
            if (!pathIsValid()) {
                emitError(parent.langpack.getString("installer.error"),
                        parent.langpack.getString(getI18nStringForClass("notValid", "PathInputPanel")));
                return false;
            }

        } else {
            if (!isWriteable()) {
                emitError(parent.langpack.getString("installer.error"),
                        getI18nStringForClass("notwritable", "TargetPanel"));
                return false;
            }

            if (path.exists()) {
                // Show confirm dialog
                Object paHome = idata.getAttribute(PA_HOME);
                // Case-insensitive match with the previous install path, so c:\app equals C:\APP.
                // ok follows the raw answer, before processUpgradePopup remaps it in the admin
                // case.
                if (paHome != null && chosenPath.length() != 0 && chosenPath.toUpperCase().equals(paHome.toString().toUpperCase())) {
                    answer = showUpgradePopup();
                    processUpgradePopup(answer);
                    ok = (answer == AbstractUIHandler.ANSWER_YES) ? true : false;
                }
            } else {
                // A missing directory is only announced here; it is not created.
                emitNotification(getI18nStringForClass("createdir", "TargetPanel") + "\n" + chosenPath);
            }
        }
        if (ok) {
            idata.setInstallPath(pathSelectionPanel.getPath());

        }

        // This block and the save below run even when ok is false.
        RegistryHandler rh = RegistryDefaultHandler.getInstance();
        if (rh != null) {
            Boolean multipleInstall = (Boolean) idata.getAttribute(MULTIPLE_INSTALL);
            Boolean upgrade = (Boolean) idata.getAttribute(UPGRADE_PA);
            // A repeat install that is not an upgrade gets a numbered uninstall name. All other
            // cases reuse the sub path followed by the version.
            if (multipleInstall != null && multipleInstall == true && upgrade != null && upgrade == false) {
                setUniqueUninstallKey();
                idata.setVariable(UNINSTALL_NAME, rh.getUninstallName());
            } else {
                rh.setUninstallName(idata.info.getInstallationSubPath() + " " + idata.info.getAppVersion());
                idata.setVariable(UNINSTALL_NAME, rh.getUninstallName());
            }
        }

        // store uninstaller name
        Util.saveUninstallerName(idata);
        return ok;
    }

    /**
     * Tries the sub path and version with (1), (2) and so on appended, under the Uninstall key of
     * the root given by Util.getCorrectRegistryEntry, and takes the first name whose key is
     * missing. uninstallName is never null, so the loop ends only by return; a registry error is
     * logged and the next number is tried.
     */
    private void setUniqueUninstallKey() {
        RegistryHandler rh = RegistryDefaultHandler.getInstance();

        String uninstallName = idata.info.getInstallationSubPath() + " " + idata.info.getAppVersion() ;
        int uninstallModifier = 1;

        while(uninstallName != null) {
            String newUninstallName = uninstallName +"("+ Integer.toString(uninstallModifier) + ")";
            String keyName = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\" + newUninstallName;

            try {
                    rh.setRoot(Util.getCorrectRegistryEntry());
                if (!rh.keyExist(keyName)) {
                    rh.setUninstallName(newUninstallName);
                    return;
                }
            } catch (NativeLibException e) {
                System.out.println("[ERROR] - Registry access failed.");
            }

            uninstallModifier ++;
        }
    }

    /**
     * Returns ANSWER_NO without asking when PA_HOME is unset. The closing text of the message
     * differs when the admin flag is set.
     */
    private int showUpgradePopup() {
        // Show confirm dialog
        int answer = AbstractUIHandler.ANSWER_NO;
        Object obj = idata.getAttribute(PA_HOME);
        if (obj != null) {

            String message = null;

            if (!simpleUserAdminInstallDetected) {
                message = parent.langpack.getString("PATargetPanel.productAlreadyExist0")+obj.toString()+parent.langpack.getString("PATargetPanel.productAlreadyExist1");
            } else {
                message = parent.langpack.getString("PATargetPanel.productAlreadyExist0")+obj.toString()+parent.langpack.getString("PATargetPanel.productAlreadyExist2");
            }

            answer = askQuestion(parent.langpack.getString("PATargetPanel.titleUpgradePopup"), message,
                    AbstractUIHandler.CHOICES_YES_NO);
        }
        return answer;
    }

    private void processUpgradePopup(int answer) {
        // In the admin case a yes is turned into no, so the path is cleared as for a refusal, and
        // any other answer exits the installer.
        if (simpleUserAdminInstallDetected) {
            if (answer == AbstractUIHandler.ANSWER_YES) {
                answer = AbstractUIHandler.ANSWER_NO;
            } else {
                emitNotification(parent.langpack.getString("PATargetPanel.errorProductAlreadyExistAdmin"));
                System.exit(0);
            }
        }
        if (answer == AbstractUIHandler.ANSWER_YES) {
            Boolean upgradePA = new Boolean(true);
            idata.setAttribute(UPGRADE_PA, upgradePA);

            // apply the existing install path unless the upgrade was refused before
            if (!notUpgrade) {
                pathSelectionPanel.setPath(idata.getAttribute(PA_HOME).toString());
                idata.setInstallPath(pathSelectionPanel.getPath());
                RegistryHandler rh = RegistryDefaultHandler.getInstance();
                if (rh != null) {
                    rh.setUninstallName(idata.info.getInstallationSubPath() + " " + idata.info.getAppVersion());
                    idata.setVariable(UNINSTALL_NAME, rh.getUninstallName());
                }

                Util.manageUninstallerName(idata);
                Util.saveUninstallerName(idata);
                // Leaves this panel at once, since the upgrade has fixed the path.
                parent.skipPanel();
            }
            notUpgrade = false;
        } else {
            // Clearing the path makes the user enter a new one.
            pathSelectionPanel.setPath("");
            notUpgrade = true;
        }
    }

}
