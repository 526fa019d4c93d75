package com.briviza.install.panels;

import com.briviza.install.utils.Util;
import com.coi.tools.os.win.NativeLibException;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.panels.HelloPanel;
import com.izforge.izpack.util.os.RegistryDefaultHandler;
import com.izforge.izpack.util.os.RegistryHandler;

public class PACheckedHelloPanel extends HelloPanel {

    /**
     * The install path variable.
     */
    private static final String PA_HOME = "PA_HOME";

    /**
     * Set to true only when PA_HOME was found under HKEY_LOCAL_MACHINE and the current user lacks
     * admin rights. PATargetPanel reads it back and unboxes it.
     */
    public final static String VISTA_7_SIMPLE_USER_ADMIN_INSTALL_FOUND = "VISTA_7_SIMPLE_USER_ADMIN_INSTALL_FOUND";

    /**
     * The windows registry key that contains the PA_HOME value.
     */
    private static final String INSTALL_ROOT = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\";

    /**
     * The Windows 8 OS version number.
     */
    private static final String IS_WINDOWS_8 = "6.2";

    /**
     * Stores the PA_HOME found in the registry, or null when none is found. A registry failure is
     * only printed, and PA_HOME is then left unset.
     */
    public PACheckedHelloPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata);
        String installPath = null;
        try {
            installPath = getInstallPath(idata);

            // set the PA_HOME variable
            idata.setAttribute(PA_HOME, installPath);

            // MULTIPLE_INSTALL is set only when an existing install was found. It is never set to
            // false here.
            if (installPath != null) {
                Boolean multipleInstall = new Boolean(true);
                idata.setAttribute("MULTIPLE_INSTALL", multipleInstall);
            }
        } catch (NativeLibException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getInstallPath(InstallData idata) throws NativeLibException, Exception {
        // Reset before any registry access, so the flag is always present as a Boolean, even
        // without a registry handler.
        idata.setAttribute(PACheckedHelloPanel.VISTA_7_SIMPLE_USER_ADMIN_INSTALL_FOUND, false);

        return getInstallPathVistaSeven(idata);
    }

    /**
     * Called by IzPack, usefull to enable or disable the "Next" button of the {@link InstallerFrame}
     */
    public void panelActivate() {
        // we enable the next button : if user clicked on cancel, the install is anyway cancelled.
        parent.unlockNextButton();
    }

    private String getInstallPathOther() throws NativeLibException, Exception {
        String returnValue = null;

        // Windows registry access handler
        RegistryHandler rh = RegistryDefaultHandler.getInstance();
        if (rh == null) {
            return returnValue;
        }
        rh.verify(idata);
        rh.setRoot(RegistryHandler.HKEY_LOCAL_MACHINE);

        if (rh.valueExist(INSTALL_ROOT, PA_HOME)) {
            returnValue = rh.getValue(INSTALL_ROOT, PA_HOME).getStringData();
        }

        return returnValue;
    }

    /**
     * Looks up PA_HOME under HKEY_CURRENT_USER first, then under HKEY_LOCAL_MACHINE.
     */
    private String getInstallPathVistaSeven(InstallData idata) throws NativeLibException, Exception {
        RegistryHandler rh = RegistryDefaultHandler.getInstance();
        // Without a registry handler no install is detected and the flag stays false.
        if (rh == null) {
            return null;
        }
        rh.verify(idata);

        // first we check the current user
        rh.setRoot(RegistryHandler.HKEY_CURRENT_USER);
        if (rh.valueExist(INSTALL_ROOT, PA_HOME)) {
            return rh.getValue(INSTALL_ROOT, PA_HOME).getStringData();
        }
        // if it's not found, then we look into local_machine
        else {
            rh.setRoot(RegistryHandler.HKEY_LOCAL_MACHINE);
            // The admin check applies only to a machine-wide value, because a per-user value has
            // already returned above.
            if (rh.valueExist(INSTALL_ROOT, PA_HOME)) {
                // we warn the user running the upgrade without admin privileges that he can't do it.
                if (!Util.isUserHasAdminRight()) {
                    idata.setAttribute(PACheckedHelloPanel.VISTA_7_SIMPLE_USER_ADMIN_INSTALL_FOUND, true);
                }
                return rh.getValue(INSTALL_ROOT, PA_HOME).getStringData();
            }
            return null;
        }
    }

}
