package com.briviza.install.listeners;

import com.briviza.install.utils.Util;
import com.izforge.izpack.event.SimpleUninstallerListener;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.OsVersion;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Uninstaller listener which stops the uninstallation under Windows XP when the user has no administrative rights
 */
public class PAUninstallerListener extends SimpleUninstallerListener {

    /**
     * {@inheritDoc}
     * @see com.izforge.izpack.event.SimpleUninstallerListener#beforeDeletion(java.util.List,
     *      com.izforge.izpack.util.AbstractUIProgressHandler)
     */
    @Override
    public void beforeDeletion(List files, AbstractUIProgressHandler handler)
    {
        try
        {
            // Any exception from the rights check or from super.beforeDeletion ends up in the
            // catch below.
            if (!Util.isUserHasAdminRight())
            {
                // Only Windows XP stops here. On other systems the uninstall goes on without
                // administrative rights.
                if (OsVersion.IS_WINDOWS_XP)
                {
                    // Under Windows XP, a user without administrative rights is stopped
                    // before any uninstall action
                    String message = "You don't have the appropriate rights to uninstall PA Applications. "
                            + "The uninstall process has been interrupted before any uninstall action. "
                            + "Click on OK to exit.";
                    JOptionPane.showMessageDialog(null, message);

                    // Exits with status 0 before super.beforeDeletion runs, so no file has been
                    // deleted yet.
                    System.exit(0);
                }

            }

            super.beforeDeletion(files, handler);
        }
        catch (Exception e)
        {
            // Any failure aborts the uninstallation
            e.printStackTrace();
            // Status 1 ends the process, and no deletion follows.
            System.exit(1);
        }
    }
}
