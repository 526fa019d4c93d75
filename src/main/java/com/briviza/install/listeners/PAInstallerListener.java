package com.briviza.install.listeners;

import com.briviza.install.dao.DAOBasicActions;
import com.briviza.install.dao.DAOScriptManagement;
import com.briviza.install.dao.util.SQLAutomatedInstallDataUtil;
import com.briviza.install.utils.ManageFile;
import com.briviza.install.utils.ManageXMLFile;
import com.briviza.install.utils.PAInstallParsableVariable;
import com.briviza.install.utils.ProcessExecution;
import com.briviza.install.utils.Util;
import com.coi.tools.os.win.NativeLibException;
import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.izforge.izpack.Pack;
import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIHandler;
import com.izforge.izpack.util.AbstractUIProgressHandler;
import com.izforge.izpack.util.os.RegistryDefaultHandler;
import com.izforge.izpack.util.os.RegistryHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The Class PAInstallerListener. This class initializes default values in the installer (with or without
 * PEP data) and parses the installed configuration files with them.
 */
public class PAInstallerListener extends SimpleInstallerListener implements PAInstallParsableVariable
{
    /** Install variable for PA home. */
    private final static String PA_HOME = "PA_HOME";

    /** The Constant INSTALL_ROOT to get the PA_HOME registry entry. */
    private final static String INSTALL_ROOT = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\";
    
    /** The Constant UPGRADE_PA. */
    private final static String UPGRADE_PA = "UPGRADE_PA";
    
    /** The Constant INSTALL_BACKUP. */
    private final static String INSTALL_BACKUP = "install-backup";
    
    /** The Constant DB_BACKUP_FILE. */
    private final static String DB_BACKUP_FILE = "database-backup.sql";
    
    /** The Constant SUFFIX_CONF_CLIENT. */
    private final static String SUFFIX_CONF_CLIENT = "-conf-client";
    
    /** The Constant SUFFIX_CONF_SERVER. */
    private final static String SUFFIX_CONF_SERVER = "-conf-server";
    
    /** The Constant ADMIN_DIR. */
    private final static String ADMIN_DIR = "admin";
    
    /** The Constant SUFFIX_CONF_ADMIN. */
    private final static String SUFFIX_CONF_ADMIN = "conf";
    
    /** The Constant DETECTED_PEP_QUESTION. */
    private final static String DETECTED_PEP_QUESTION = "An installation of PEP Application has been detected on the system.\nDo you want to use PEP data for all PA Applications ?";
    
    /** The Constant DETECTED_PEP_TITLE. */
    private final static String DETECTED_PEP_TITLE = "PEP available";
    
    /** A boolean used to decide whether the install variables are initialized with PEP data or with default values */
    private static boolean _usePEPdata = false;
    
    /** A (re-)attempts counter used when a file to parse cannot be accessed */
    private static int _attempt = 1;
    
    /** The Constant MAX_ATTEMPTS. A limit of attempts is defined to avoid ending into a loop */
    private final static int MAX_ATTEMPTS = 5;
    
    /**
     * Warns when LSBM is missing for the ADMIN or LOADING packs and sets SLASH_LSBM_PATH. On
     * upgrade, it backs up the conf directories and dumps the database into PA_HOME/install-backup
     * before the packs overwrite them.
     */
    @Override
    public void beforePacks(AutomatedInstallData idata, Integer npacks, AbstractUIProgressHandler handler) throws Exception
    {
        // Get the selected pack to get the current used LSBM if needed
        List allPacks = idata.selectedPacks;
        Iterator allPacksIt = allPacks.iterator();
        while (allPacksIt.hasNext())
        {
            Pack currentPack = (Pack) allPacksIt.next();
            // If both packs are selected, the check and the notification run once for each pack.
            if(currentPack.name.equalsIgnoreCase("ADMIN") || currentPack.name.equalsIgnoreCase("LOADING"))
            {
                String lsbmPath = getLSBMPath(idata);
                if(lsbmPath == null)
                {
                    handler.emitNotification("LSBM is not installed. LSBM needs to be installed for the creation of data packages.\nClick on OK to continue the installation.");
                }
                
                // In the case of the admin pack, we have to set this variable to be able to replace later the slashed format into it
                if(idata.getVariable("LSBM_PATH") !=null) 
                {
                    // This is derived from the LSBM_PATH install variable, not from the shell
                    // lookup above. For example, "C:\LSBM" becomes "C:/LSBM".
                    idata.setVariable("SLASH_LSBM_PATH", idata.getVariable("LSBM_PATH").replace('\\', '/'));
                }
            }
        }
        
        // In case of update, a backup task has to be done to have conf files and DB
        Boolean upgrade = (Boolean)idata.getAttribute(UPGRADE_PA);
        // The attribute may be missing, so it is checked for null before unboxing.
        if(upgrade!=null && upgrade)
        {
            // Backup of the user data
            String installPath = (String)idata.getAttribute(PA_HOME);
            if(installPath != null)
            {  
                // INFO: backup only conf files + DB for update
                String backupDirPath = installPath + File.separator +INSTALL_BACKUP;
                
                // First: backup of the conf files
                File sourceDir = new File(installPath);
                if(sourceDir.isDirectory())
                {
                    File[] sourceDirChild = sourceDir.listFiles();
                    // Iterate each child to find the conf child
                    for (int ind = 0; ind < sourceDirChild.length; ind++)
                    {
                        // The backup directory sits inside the install path, but its name
                        // "install-backup" ends with neither suffix, so it is never copied into
                        // itself.
                        if(sourceDirChild[ind].getName().endsWith(SUFFIX_CONF_CLIENT)
                          ||sourceDirChild[ind].getName().endsWith(SUFFIX_CONF_SERVER))
                        {
                            ManageFile.copyDirectory(backupDirPath, sourceDirChild[ind].getPath());
                        }
                        // INFO Mandatory to get admin properties file
                        else if (sourceDirChild[ind].getName().equalsIgnoreCase(ADMIN_DIR))
                        {
                            if(sourceDirChild[ind].isDirectory())
                            {
                                File[] adminChild = sourceDirChild[ind].listFiles();
                                // Iterate each child to find the conf child
                                for (int index = 0; index < adminChild.length; index++)
                                {   
                                    // The check is on the name suffix only, so both "conf" and a
                                    // name such as "myconf" match.
                                    if(adminChild[index].getName().endsWith(SUFFIX_CONF_ADMIN))
                                    {
                                        String adminBackupDirPath = backupDirPath + File.separator + ADMIN_DIR;
                                        ManageFile.copyDirectory(adminBackupDirPath, adminChild[index].getPath());
                                    }
                                }
                            }
                            else
                            {
                                System.out.println("[DEBUG] - Admin conf backup impossible");
                            }
                        }
                        // INFO: all the rest of the installation do not matter
                    }
                }
                else 
                {
                    System.out.println("[DEBUG] - Backup impossible, the install path is not a directory");
                }
                // Second: backup of the Database
                String backupDBPath = installPath + File.separator +INSTALL_BACKUP + File.separator + DB_BACKUP_FILE;
                // The connection parameters are set statically on DAOBasicActions just below and
                // must be set before dumpDatabase runs.
                File backupDatabase = new File(backupDBPath);
                // Get the URL
                String url = idata.getVariable("databaseName");
                // Get the user
                String user = idata.getVariable("user");
                // Get the pwd
                String password = idata.getVariable("pwd");
                // Initialized calling the static method
                DAOBasicActions.setConnectionParameters(SQLAutomatedInstallDataUtil.getDriver(SQLAutomatedInstallDataUtil.getDBType(idata)),
                        url, user, password);
                // Now dump the DB
                DAOScriptManagement.dumpDatabase(backupDatabase,SQLAutomatedInstallDataUtil.getDBType(idata));
            }
            else
            {
                System.out.println("[DEBUG] - Backup impossible, the install path is not found.");
            }
        }  
    }
    
    /**
     * Returns the value of LSBM_HOME as echoed by the system shell, or null when it is not defined
     * or the command fails.
     */
    private String getLSBMPath(AutomatedInstallData idata)
    {
        // Check which OS in order to get environment variable in the right case in addition
        String osNamePattern = "^.*(Windows).*$";
        String environmentVariable = "%LSBM_HOME%";
        // os.name is matched for "Windows" anywhere in the name, and the variable syntax is chosen
        // to suit the shell.
        if(System.getProperty("os.name").matches(osNamePattern))
        {
            environmentVariable = "%LSBM_HOME%";
        }
        else
        {
            environmentVariable = "$LSBM_HOME";
        } 
        String result = "";
        String commandToExec = "echo "+environmentVariable;
        try
        {
            result = ProcessExecution.executeCommandLine(commandToExec); 
        }
        catch (IOException e)
        {
            // Nothing, the result stays empty
        }
        // An undefined variable is given back by echo either as its own reference (for example
        // "%LSBM_HOME%") or as nothing, and both cases mean LSBM is not found.
        if(result.equals(environmentVariable) || result.equals("") || result == null)
        {
            result = null;
        }
        return result;
    }
   
    /**
     * Check PEP path.
     *
     * @param idata the idata
     * @param handler the handler
     * @return String[] (aircraft files path, application directory)
     */
    private static String[] checkPEPPath(AutomatedInstallData idata, AbstractUIProgressHandler handler)
    {
	  	String[] res = new String[2];
	    
	    // The registry library needs its native DLL loaded before any Registry call. The path is
	    // built with '\', so this works only on Windows.
	    System.load(idata.getInstallPath()+"\\utils\\ICE_JNIRegistry.dll");
	    RegistryKey key = Registry.openSubkey(Registry.HKEY_LOCAL_MACHINE,REGISTRY_PEP_PATH_DATA,1);
	    RegistryKey keyAddons = Registry.openSubkey(Registry.HKEY_LOCAL_MACHINE,REGISTRY_PEP_PATH_ROOT,1);
	    if(key == null)
	    {
	        // Two nulls make afterPacks fall back to the default values.
	        return new String[2];
	    }
	    if(keyAddons == null)
	    {
	        return new String[2];
	    }
	    
	    // Yes/no question, yes being the default answer
	    int choice = handler.askQuestion(DETECTED_PEP_TITLE, DETECTED_PEP_QUESTION, AbstractUIHandler.CHOICES_YES_NO, AbstractUIHandler.ANSWER_YES);
	    if (choice == AbstractUIHandler.ANSWER_YES)
	    {
	        try
	        {
	            // The flag is raised before the values are read, so it stays true even when this
	            // method goes on to return no paths.
	            _usePEPdata = true;
	            res[0] = key.getStringValue(REGISTRY_PEP_KEYNAME);
	            res[1] = keyAddons.getStringValue(REGISTRY_PEP_ROOT_KEYNAME);
	            
	            key.closeKey();
	            keyAddons.closeKey();
	        } catch (NoSuchValueException e)
	        {
	            // return no PEP path
	            return new String[2];
	        } catch (RegistryException e)
	        {
	            return new String[2];
	            
	        } finally
	        {
	            if (key != null)
	            {
	                try
	                {
	                    key.closeKey();
	                } catch (RegistryException e)
	                {
	                    System.err.println("[ERROR] Can't close file <RegistryKey>");
	                    e.printStackTrace();
	                }
	            }

	            if (keyAddons != null)
	            {
	                try
	                {
	                    keyAddons.closeKey();
	                } catch (RegistryException e)
	                {
	                    System.err.println("[ERROR] Can't close file <RegistryKey>");
	                    e.printStackTrace();
	                }
	            }
	        }
	    }
	    
	    // An empty PEP data path means no PEP path
	    return "".equals(res[0])?new String[2]:res;
    }
    
    /**
     * Chooses PEP or default values, rewrites the placeholders in the installed conf and XML
     * files, saves the connection input, and then removes PA_HOME from the environment registry
     * key.
     */
    @Override
    public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler)
    {
        // This may ask the user a question. res[0] and res[1] are both null when PEP is absent or
        // refused.
        String[] res = checkPEPPath(idata,handler);
        String pepDataPath = res[0];
        String pepAddonsDataPath = res[1];
        
        // Use PEP corresponding install data to all XML files and conf files
        initInstallVariablesForPEP(idata, pepDataPath, pepAddonsDataPath);
        
        // The variables must be initialised before either parse, and this parse resets
        // _usePEPdata, so the order of these three calls must be kept.
        parsePAConfigurationFiles(idata);
        // reset attempt counter
        _attempt = 1;
        
        // The retry counter is reset so the XML parse gets its own five attempts.
        parseXMLDelivery(idata);
        // Set all connection data of the input for a future backup used in case of uninstall
        ManageXMLFile.setBackupUserInput(idata);
        
        // Now remove PA_HOME entry from registry key
        try
        {
            RegistryHandler rh = RegistryDefaultHandler.getInstance();
            rh.setRoot(Util.getCorrectRegistryEntry());

            // The value is deleted only when it exists, so a missing PA_HOME is not an error.
            if (rh.valueExist(INSTALL_ROOT, PA_HOME))
            {
                rh.deleteValue(INSTALL_ROOT, PA_HOME);
            }
        } catch (NativeLibException e)
        {
            e.printStackTrace();
        }
        
    }
    
	/**
	 * Parses the xml delivery files.
	 *
	 * @param idata the idata
	 */
	private static void parseXMLDelivery(AutomatedInstallData idata)
    {
        // One-second pause before the delivery files are opened. Files still in use are handled by
        // the retry below.
        waitingForTime(1000);
        
        final String[] FILES_TO_PARSE =
        {
            idata.getInstallPath() + ADMIN_DELIVERY_A400MNSS_XML_FILE,
            idata.getInstallPath() + ADMIN_DELIVERY_ALM_XML_FILE,
            idata.getInstallPath() + ADMIN_DELIVERY_A400MLPC_XML_FILE,
            idata.getInstallPath() + ADMIN_DELIVERY_OWS_XML_FILE,
        };
            
        BufferedWriter out = null;
        BufferedReader in = null;
        
        for (int i = 0; i < FILES_TO_PARSE.length; i++)
        {
            File toBeParsed = new File(FILES_TO_PARSE[i]);
            if (!toBeParsed.exists())
            {
                // The file does not exist
                continue;
            }

            try
            {
                // Read the config file
                in = new BufferedReader(new FileReader(toBeParsed));
                String toBeWritten   = "";
                String line          = "";
                while ((line = in.readLine()) != null)
                {
                    // Replace the anti-slashed variable with the correspondent
                    line = line.replaceAll("\\$XML_LS_NSCDATA_DIR", idata.getVariable("XML_LS_NSCDATA_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$XML_LS_CDLDATA_DIR", idata.getVariable("XML_LS_CDLDATA_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$XML_TODDB_DIR", idata.getVariable("XML_TODDB_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$XML_HS_CDLDATA_DIR", idata.getVariable("XML_HS_CDLDATA_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$XML_ANTIICE_DIR", idata.getVariable("XML_ANTIICE_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$XML_AIRCON_DIR", idata.getVariable("XML_AIRCON_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$XML_THRUST_DIR", idata.getVariable("XML_THRUST_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$XML_HS_NSCDATA_DIR", idata.getVariable("XML_HS_NSCDATA_DIR").replace('\\', '/'));

                    toBeWritten += line + "\n";
                }
                // The reader is closed and the whole content is held in memory before the
                // FileWriter below opens the same file, because opening the writer truncates it.
                in.close();

                // Write the parsed file
                out = new BufferedWriter(new FileWriter(toBeParsed));
                // split drops trailing empty strings, so blank lines at the end of the file are
                // lost. For example, "a\n\n" is written back as "a" plus one line separator. An
                // empty file comes back as a single empty line. Line ends become the platform
                // separator through newLine().
                String[] lines = toBeWritten.split("\n");
                for (int j = 0; j < lines.length; j++)
                {
                    out.write(lines[j]);
                    out.newLine();
                    out.flush();
                }

            } catch (FileNotFoundException e)
            {
                System.err.println("[ERROR] Can't find file <" + toBeParsed.getName() + ">");
                e.printStackTrace();
            } catch (IOException ioe)
            {
                // The file may be in use: retry the whole parsing a limited number of times
                if(_attempt<=MAX_ATTEMPTS)
                {
                    System.err.println("[WARN] Can't access to " + toBeParsed.getName() +" -in use- > Retrying... - attempt(s) : " + _attempt);
                    ++_attempt;
                    // Restart process
                    waitingForTime(300);
                    // The retry restarts the whole list from the first file and the break ends
                    // this loop, so each file is handled by only one pass. Files rewritten before
                    // the failure hold no placeholders any more, so reading them again changes
                    // nothing. _attempt is shared by the whole run, not kept per file: starting at
                    // 1 with a limit of 5, there are at most five restarts in total.
                    parseXMLDelivery(idata);
                    break;
                }
                System.err.println("[ERROR] Access denied to file <" + toBeParsed.getName() + ">");
                ioe.printStackTrace();
            } finally
            {
                try
                {
                    // in and out live outside the loop, so they may still refer to streams from an
                    // earlier file or to the reader already closed above. Closing them again has
                    // no effect for these streams.
                    if (out != null)
                    {
                        out.close();
                    }
                    if (in != null)
                    {
                        in.close();
                    }
                } catch (IOException ioe)
                {
                    System.err.println("[ERROR] Can't close file <" + toBeParsed.getName() + ">");
                    ioe.printStackTrace();
                }
            }
        }
        System.out.println("[INFO] Parsing of Delivery XML files successfully done.");
    }

	/**
	 * Parses the config files.
	 *
	 * @param idata the idata
	 */
	private static void parsePAConfigurationFiles(AutomatedInstallData idata)
    {
        final String[] FILES_TO_PARSE =
        {   idata.getInstallPath() + ADMIN_PROPERTIES,
            idata.getInstallPath() + LPT_LOAD_PROPERTIES,
            idata.getInstallPath() + ADMIN_LOAD_PROPERTIES,
            idata.getInstallPath() + LDPA_PROPERTIES,
            idata.getInstallPath() + TOPA_PROPERTIES,
            idata.getInstallPath() + PEPPATH_FILE,
            idata.getInstallPath() + IFPA_PROPERTIES,
        };
            
        BufferedWriter out = null;
        BufferedReader in = null;
        
        for (int i = 0; i < FILES_TO_PARSE.length; i++)
        {
            File toBeParsed = new File(FILES_TO_PARSE[i]);
            if (!toBeParsed.exists())
            {
                // The file does not exist
                continue;
            }

            try
            {
                // Read the config file
                in = new BufferedReader(new FileReader(toBeParsed));
                String toBeWritten   = "";
                String line          = "";
                while ((line = in.readLine()) != null)
                {
                    // Replace the anti-slashed variable with the correspondent
                    line = line.replaceAll("\\$SLASH_APTMGR_FILE", idata.getVariable("SLASH_APTMGR_FILE").replace('\\', '/'));
                    line = line.replaceAll("\\$SLASH_PEP_PATH", idata.getVariable("SLASH_PEP_PATH").replace('\\', '/'));
                    line = line.replaceAll("\\$SLASH_PEP_ROOT_PATH", idata.getVariable("SLASH_PEP_ROOT_PATH").replace('\\', '/'));
                    line = line.replaceAll("\\$SLASH_PEP_ADDONS_ROOT_PATH", idata.getVariable("SLASH_PEP_ADDONS_ROOT_PATH").replace('\\', '/'));
                    line = line.replaceAll("\\$SLASH_LIMITORPRE_PATH", idata.getVariable("SLASH_LIMITORPRE_PATH").replace('\\', '/'));
                    line = line.replaceAll("\\$SLASH_HSP_PATH", idata.getVariable("SLASH_HSP_PATH").replace('\\', '/'));
                    line = line.replaceAll("\\$SLASH_COMPAGNY_DB_PATH", idata.getVariable("SLASH_COMPAGNY_DB_PATH").replace('\\', '/'));
                    line = line.replaceAll("\\$LS_LIMIT_PRE_DIR", idata.getVariable("LS_LIMIT_PRE_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$HS_PEPPATH_DATA_DIR", idata.getVariable("HS_PEPPATH_DATA_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$LS_CDL_DATA_DIR", idata.getVariable("LS_CDL_DATA_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$HS_CDL_DATA_DIR", idata.getVariable("HS_CDL_DATA_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$AIRCON_DIR_ADMIN", idata.getVariable("AIRCON_DIR_ADMIN").replace('\\', '/'));
                    line = line.replaceAll("\\$AIRCON_DIR_IFPA", idata.getVariable("AIRCON_DIR_IFPA").replace('\\', '/'));
                    line = line.replaceAll("\\$THRUST_DIR", idata.getVariable("THRUST_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$ICING_DIR", idata.getVariable("ICING_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$NSC_DIR", idata.getVariable("NSC_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$LS_CONF_DIR", idata.getVariable("LS_CONF_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$TOD_DATA_DIR", idata.getVariable("TOD_DATA_DIR").replace('\\', '/'));
                    line = line.replaceAll("\\$LINKEDTOPEP", idata.getVariable("LINKEDTOPEP"));
                    
                    line = line.replaceAll("\\$LS_FOLDER_PATH", idata.getVariable("LS_FOLDER_PATH"));
                    line = line.replaceAll("\\$HS_FOLDER_PATH", idata.getVariable("HS_FOLDER_PATH"));
                    line = line.replaceAll("\\$LS_CDL_FOLDER_PATH", idata.getVariable("LS_CDL_FOLDER_PATH"));
                    line = line.replaceAll("\\$HS_CDL_FOLDER_PATH", idata.getVariable("HS_CDL_FOLDER_PATH"));

                    toBeWritten += line + "\n";
                }
                // The reader is closed and the whole content is held in memory before the
                // FileWriter below opens the same file, because opening the writer truncates it.
                in.close();

                // Write the parsed file
                out = new BufferedWriter(new FileWriter(toBeParsed));
                // split drops trailing empty strings, so blank lines at the end of the file are
                // lost, and an empty file comes back as one empty line. Line ends become the
                // platform separator.
                String[] lines = toBeWritten.split("\n");
                for (int j = 0; j < lines.length; j++)
                {
                    out.write(lines[j]);
                    out.newLine();
                    out.flush();
                }

            } catch (FileNotFoundException e)
            {
                System.err.println("[ERROR] Can't find file <" + toBeParsed.getName() + ">");
                e.printStackTrace();
            } catch (IOException ioe)
            {
                // The file may be in use: retry the whole parsing a limited number of times
                if(_attempt<=MAX_ATTEMPTS)
                {
                    System.err.println("[WARN] Can't access to " + toBeParsed.getName() +" -in use- > Retrying... - attempt(s) : " + _attempt);
                    ++_attempt;
                    // Restart process
                    waitingForTime(300);
                    // The retry restarts the whole list from the first file and the break ends
                    // this loop, so each file is handled by only one pass. Earlier files already
                    // hold their substituted values, so reading them again changes nothing.
                    // _attempt counts restarts across all files, at most five.
                    parsePAConfigurationFiles(idata);
                    break;
                }
                System.err.println("[ERROR] Access denied to file <" + toBeParsed.getName() + ">");
                ioe.printStackTrace();
            } finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                    if (in != null)
                    {
                        in.close();
                    }
                } catch (IOException ioe)
                {
                    System.err.println("[ERROR] Can't close file <" + toBeParsed.getName() + ">");
                    ioe.printStackTrace();
                }
            }
        }
        System.out.println("[INFO] Parsing of Applications configuration files successfully done.");
        // Reset all
        _usePEPdata = false;
        // Reset counter
        _attempt=1;
    }
    
	/**
	 * Inits the install variables, with PEP data when chosen and available, with default values otherwise.
	 *
	 * @param idata the idata
	 * @param pepDataPath the PEP data path
	 * @param pepAddonsDataPath the PEP addons app path (in case of PEP correctly installed)
	 */
	private static void initInstallVariablesForPEP(AutomatedInstallData idata, String pepDataPath, String pepAddonsDataPath)
    {
        // One-second pause before the variables are set and the files parsed.
        waitingForTime(1000);
        
        String pepRootPath = "";
        // The null check matters because _usePEPdata is set before the registry values are read.
        // If reading fails, the flag stays true but the path is null, and the defaults below are
        // used.
        if(_usePEPdata && pepDataPath!=null)
        {
            // Get the path and format it for saving it to the conf files (no back-slashed format)
            pepDataPath =  pepDataPath.replace('\\', '/');
            // Removes a trailing path segment starting with "data" (any case) and keeps any
            // separators after it. For example, "C:/PEP/Data/" becomes "C:/PEP/" and
            // "C:/PEP/data_v2" becomes "C:/PEP". Any other last segment leaves the path unchanged.
            pepRootPath = pepDataPath.replaceFirst("(?i)([/\\\\]+)(data[^/\\\\]*)([/\\\\]*)$", "$3");
            if(pepAddonsDataPath!=null)
            {
	            // When the addons path is known, it replaces the root derived from the data path.
	            pepRootPath = pepAddonsDataPath.replace('\\', '/');
            }
            
	        // WARNING those variables with forward-slashed format have to be directly modified in AutomatedInstallData to be saved in config files
            idata.setVariable("SLASH_APTMGR_FILE", pepRootPath+DEFAULT_PEP_APTMGR_FILE);
            idata.setVariable("SLASH_PEP_PATH", pepDataPath);
	        
	        idata.setVariable("SLASH_PEP_ROOT_PATH", pepDataPath);
	        idata.setVariable("SLASH_PEP_ADDONS_ROOT_PATH", pepRootPath);
	        idata.setVariable("SLASH_LIMITORPRE_PATH", pepDataPath);
	        idata.setVariable("SLASH_HSP_PATH", pepDataPath);
	        idata.setVariable("SLASH_COMPAGNY_DB_PATH", pepDataPath+DEFAULT_PEP_CPY_DB_DIR);	        
	        idata.setVariable("LS_LIMIT_PRE_DIR", pepDataPath);
	        idata.setVariable("HS_PEPPATH_DATA_DIR", pepDataPath);
	        idata.setVariable("LS_CDL_DATA_DIR", pepDataPath);
	        idata.setVariable("TOD_DATA_DIR", pepDataPath);
	        idata.setVariable("HS_CDL_DATA_DIR", pepDataPath);
	        idata.setVariable("AIRCON_DIR_ADMIN", pepRootPath+PEPHSPDATAPATH);
	        idata.setVariable("AIRCON_DIR_IFPA", pepRootPath+PEPHSPDATAPATH);
	        idata.setVariable("THRUST_DIR", pepRootPath+PEPHSPDATAPATH);
	        idata.setVariable("ICING_DIR", pepRootPath+PEPHSPDATAPATH);
	        idata.setVariable("NSC_DIR", pepRootPath+PEPHSPDATAPATH);
	        idata.setVariable("LS_CONF_DIR", pepRootPath+PEPLSPDATAPATH);
	        idata.setVariable("LINKEDTOPEP", "true");
	        
	        	       
	        // XML files to be parsed
	        idata.setVariable("XML_LS_NSCDATA_DIR", pepRootPath+PEPLSPDATAPATH);
	        idata.setVariable("XML_LS_CDLDATA_DIR", pepDataPath);
	        idata.setVariable("XML_TODDB_DIR", pepDataPath);
	        idata.setVariable("XML_HS_CDLDATA_DIR", pepDataPath);
	        idata.setVariable("XML_ANTIICE_DIR", pepRootPath+PEPHSPDATAPATH);
	        idata.setVariable("XML_AIRCON_DIR", pepRootPath+PEPHSPDATAPATH);
	        idata.setVariable("XML_THRUST_DIR", pepRootPath+PEPHSPDATAPATH);
	        idata.setVariable("XML_HS_NSCDATA_DIR", pepRootPath+PEPHSPDATAPATH);
	        
	        
	        idata.setVariable("LS_FOLDER_PATH", pepDataPath);
	        idata.setVariable("HS_FOLDER_PATH", pepDataPath);
	        idata.setVariable("LS_CDL_FOLDER_PATH", pepDataPath);
	        idata.setVariable("HS_CDL_FOLDER_PATH", pepDataPath);
            
        }
        else
        {
            // Get the data files path, the install path by default
            String dataFiles = idata.getVariable("DATAFILES_PATH");
            // A null or empty DATAFILES_PATH falls back to the install path in slashed form.
            if(dataFiles == null||dataFiles.equals(""))
            {
                dataFiles = idata.getVariable("SLASH_INSTALL_PATH");
            }
            
	        // WARNING those variables with forward-slashed format have to be directly modified in AutomatedInstallData to be saved in config files
	        idata.setVariable("SLASH_APTMGR_FILE", DEFAULT_APTMGR_FILE);
	        idata.setVariable("SLASH_PEP_PATH", dataFiles);
	        idata.setVariable("SLASH_PEP_ROOT_PATH", DEFAULT_PEP_ROOT_PATH);
	        idata.setVariable("SLASH_PEP_ADDONS_ROOT_PATH", DEFAULT_PEP_ADDONS_ROOT_PATH);
	        idata.setVariable("SLASH_LIMITORPRE_PATH", ADMIN_DEFAULT_LIMIT_PRE);
	        idata.setVariable("SLASH_HSP_PATH", ADMIN_DEFAULT_HSP);
	        idata.setVariable("SLASH_COMPAGNY_DB_PATH", dataFiles);
	        idata.setVariable("LS_LIMIT_PRE_DIR", DEFAULT_LS_LIMIT_PRE_DIR);
	        idata.setVariable("HS_PEPPATH_DATA_DIR", dataFiles+DEFAULT_PEPPATH_VALUE);
	        idata.setVariable("LS_CDL_DATA_DIR", DEFAULT_LS_CDLDATA_DIR);
	        idata.setVariable("TOD_DATA_DIR", DEFAULT_LS_TODDB_DIR);
	        idata.setVariable("HS_CDL_DATA_DIR", DEFAULT_HS_CDLDATA_DIR);
	        idata.setVariable("AIRCON_DIR_ADMIN", DEFAULT_AIRCON_FILE_ADMIN);
	        idata.setVariable("AIRCON_DIR_IFPA", DEFAULT_AIRCON_FILE_IFPA);
	        idata.setVariable("THRUST_DIR", DEFAULT_THRUST_FILE);
	        idata.setVariable("ICING_DIR", DEFAULT_ICING_FILE);
	        idata.setVariable("NSC_DIR", DEFAULT_NSC_FILE);
	        idata.setVariable("LS_CONF_DIR", DEFAULT_LS_CONF_DIR);
	        idata.setVariable("LINKEDTOPEP", "false");

	        
	     // XML files to be parsed
	        idata.setVariable("XML_LS_NSCDATA_DIR", dataFiles+DEFAULT_XML_LS_NSCDATA_DIR);
	        idata.setVariable("XML_LS_CDLDATA_DIR", dataFiles+DEFAULT_XML_LS_CDLDATA_DIR);
	        idata.setVariable("XML_TODDB_DIR", dataFiles+DEFAULT_XML_TODDB_DIR);
	        idata.setVariable("XML_HS_CDLDATA_DIR", dataFiles+DEFAULT_XML_HS_CDLDATA_DIR);
	        idata.setVariable("XML_ANTIICE_DIR", dataFiles+DEFAULT_XML_ANTIICE_DIR);
	        idata.setVariable("XML_AIRCON_DIR", dataFiles+DEFAULT_XML_AIRCON_DIR);
	        idata.setVariable("XML_THRUST_DIR", dataFiles+DEFAULT_XML_THRUST_DIR);
	        idata.setVariable("XML_HS_NSCDATA_DIR", dataFiles+DEFAULT_XML_HS_NSCDATA_DIR);
	        
	        String slashInstallPath = idata.getVariable("SLASH_INSTALL_PATH");
	        // For example, "C:/PA" gives "C:/PA/ls-perfo/perfo/".
	        idata.setVariable("LS_FOLDER_PATH", slashInstallPath+"/ls-perfo/perfo/");
	        idata.setVariable("HS_FOLDER_PATH", slashInstallPath+"/hs-perfo/perfo/");
	        idata.setVariable("LS_CDL_FOLDER_PATH", slashInstallPath+"/ls-perfo/cdl/");
	        idata.setVariable("HS_CDL_FOLDER_PATH", slashInstallPath+"/hs-perfo/cdl/");

        }
    }
    
    /**
     * Wait during (ms).
     * 
     * @param nbMs
     *            the number of ms to wait
     */
    private static void waitingForTime(int nbMs)
    {
        try
        {
            Thread.sleep(nbMs);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    
}
