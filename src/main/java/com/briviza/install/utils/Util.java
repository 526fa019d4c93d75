/*
 * Windows installer helpers built on IzPack's registry handler: a probe for administrator rights,
 * the choice of registry hive, and recording and renaming the uninstaller entry.
 * saveUninstallerName writes the UNINSTALL_NAME variable to installPath/TMP2/UninstallerDatas.txt.
 * manageUninstallerName reads the old name from the file of the same name under installPath/utils,
 * removes the old uninstall key and registers the new name. It relies on getCorrectRegistryEntry,
 * which runs the rights probe again.
 */
package com.briviza.install.utils;

import com.coi.tools.os.win.NativeLibException;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.OsVersion;
import com.izforge.izpack.util.os.RegistryDefaultHandler;
import com.izforge.izpack.util.os.RegistryHandler;

import java.io.File;
import java.io.IOException;

public class Util {

    private static final String PA_TEST_REGISTRY = "SOFTWARE\\" + "PA_TEST";
    private static final String PA_TEST_DIRECTORY = "C:" + "/" + "TEST_PA_ADMIN_RIGHT";
    private static final String UNINSTALL_NAME = "UNINSTALL_NAME";
    private static final String UNINSTALLER_FILE = "UninstallerDatas.txt";
    private static final String UTILS_DIR = "utils";
    private static final String UNINSTALL_ROOT = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";


    // Admin rights are assumed when a key under HKLM and a directory at the drive root can be created
    public static boolean isUserHasAdminRight() {
        // The result depends only on exceptions: any exception from the registry or file calls
        // gives false, and reaching the end gives true whatever mkdir or delete return.
        try {
            RegistryHandler rh = RegistryDefaultHandler.getInstance();
            rh.setRoot(RegistryHandler.HKEY_LOCAL_MACHINE);

            // The test key is created and removed straight away, so a successful probe leaves no
            // key behind; a key that was already present is simply deleted.
            if (!rh.keyExist(PA_TEST_REGISTRY))
                rh.createKey(PA_TEST_REGISTRY);
            if (rh.keyExist(PA_TEST_REGISTRY))
                rh.deleteKey(PA_TEST_REGISTRY);

            File f = new File(PA_TEST_DIRECTORY);
            // An existing directory at that path is left alone and plays no part in the result.
            if (!f.exists()) {
                f.mkdir();
                f.delete();
            }
            return true;
        } catch (NativeLibException nle) {
            return false;
        } catch (SecurityException se) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }


    public static void saveUninstallerName(AutomatedInstallData idata) {

        try {
            // TMP2 is created on demand; if mkdirs fails, createNewFile below throws and the catch
            // reports it.
            String destDir = idata.getInstallPath() + File.separator + "TMP2";
            File tmpDir = new File(destDir);
            if (!tmpDir.exists()) {
                if (tmpDir.mkdirs()) {
                    System.out.println("[DEBUG] - Dossier TMP2 created");
                }
            }

            File uninstallerFile = new File(destDir + File.separator + UNINSTALLER_FILE);
            if (!uninstallerFile.exists()) {
                if (uninstallerFile.createNewFile()) {
                    System.out.println("[DEBUG] - UninstallerFile created in TMP2 directory.");
                }
            }

            // When UNINSTALL_NAME is unset the file stays as it was, possibly empty; otherwise the
            // name replaces its whole content.
            Object obj = idata.getVariable(UNINSTALL_NAME);
            if (obj != null) {
                ManageFile.writeToFile(uninstallerFile.getPath(), obj.toString());
                System.out.println("[DEBUG] - UninstallFile  updated.");
            }

        } catch (IOException e) {
            System.out.println("[ERROR] - I/O Exception creating File to store uninstaller name.");
        }

    }

    public static void manageUninstallerName(AutomatedInstallData idata) {

        try {
            String oldName = null;
            String newName = null;

            Object obj = idata.getVariable(UNINSTALL_NAME);
            if (obj != null) {
                newName = obj.toString();
                System.out.println("[DEBUG] - New uninstaller name : " + newName);

                String destFile = idata.getInstallPath() + File.separator + UTILS_DIR + File.separator + UNINSTALLER_FILE;
                File uninstallerFile = new File(destFile);
                if (uninstallerFile.exists()) {
                    oldName = ManageFile.readFirstLineFromFile(destFile);
                    System.out.println("[DEBUG] - Old uninstaller name : " + oldName);

                    RegistryHandler rh = RegistryDefaultHandler.getInstance();

                    rh.setRoot(getCorrectRegistryEntry());
                    // With old name "App 1" and new name "App 2", the key ending in Uninstall\App
                    // 1 is deleted if present, and then "App 2" goes to setUninstallName.
                    String oldkey = UNINSTALL_ROOT + oldName;
                    if (rh.keyExist(oldkey)) {
                        rh.deleteKey(oldkey);
                    }
                    rh.setUninstallName(newName);
                }
            }
        } catch (NativeLibException e) {
            System.out.println("[ERROR] - Registry access Exception managing uninstaller name.");
        }
    }


    /**
     * HKLM is chosen on Windows XP or when the probe succeeds, and HKCU otherwise; each call
     * reruns the probe, which creates and deletes its test key again.
     */
    public static int getCorrectRegistryEntry() {
        if (OsVersion.IS_WINDOWS_XP || isUserHasAdminRight())
            return RegistryHandler.HKEY_LOCAL_MACHINE;
        else return RegistryHandler.HKEY_CURRENT_USER;
    }
}
