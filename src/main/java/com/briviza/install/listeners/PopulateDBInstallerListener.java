package com.briviza.install.listeners;

import com.briviza.install.dao.DAOBasicActions;
import com.briviza.install.dao.DAODataBaseVersion;
import com.briviza.install.dao.DAOScriptManagement;
import com.briviza.install.dao.util.SQLAutomatedInstallDataUtil;
import com.briviza.install.utils.ManageFile;
import com.izforge.izpack.Pack;
import com.izforge.izpack.event.SimpleInstallerListener;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProgressHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Installer listener which creates, populates or upgrades the PA database after the packs are installed
 */
public class PopulateDBInstallerListener extends SimpleInstallerListener {

    /**
     * The script handles are static. They are opened at the start of afterPacks by initSQLfiles
     * and closed and cleared by reInitVars.
     */
    private static RandomAccessFile createSQLFile = null;

    private static RandomAccessFile populateSQLFile = null;

    private static RandomAccessFile createMinDbSQLFile = null;

    private static String upgradeSQLFilePath = null;

    /**
     * Set in beforePacks and read in afterPack. It stays empty until beforePacks has run.
     */
    private static String installPath = "";

    private static final String CONNECTION_OK = "CONNECTION_OK";

    /**
     * These paths start with a backslash and are appended directly to the install path, so they
     * assume Windows separators.
     */
    private static final String INSTALL_POSTGRESQL_SCRIPT = "\\database\\postgresql\\postgreSQLInstall\\installPostgreSQL.bat";

    private static final String CREATE_PA_TABLE_SCRIPT = "\\database\\postgresql\\postgreSQLInstall\\createPaTable.bat";

    private static final String DROP_PA_DB_SCRIPT = "\\database\\postgresql\\postgreSQLInstall\\dropPaDB.bat";

    private static final String UNINSTALL_POSTGRES_SCRIPT = "\\database\\postgresql\\postgreSQLInstall\\uninstallPostgreSQL.bat";

    /**
     * These scripts are deleted after every afterPacks run, whether the database step succeeded,
     * failed or was skipped.
     */
    private static final String[] FILES_TO_PARSE =
    {
            INSTALL_POSTGRESQL_SCRIPT, CREATE_PA_TABLE_SCRIPT, DROP_PA_DB_SCRIPT, UNINSTALL_POSTGRES_SCRIPT

    };

    private static final String UNINSTALLER_FILE = "UninstallerDatas.txt";

    /**
     * Returns false when the schema is too old or the code is unknown. After an upgrade it returns
     * the result of the last script run. A compliant schema returns isManagementOk unchanged.
     */
    private static boolean handleSchemaResult(AbstractUIProgressHandler handler, String dbName, String version, int schemaResult,
            boolean isManagementOk) throws Exception
    {
        switch (schemaResult)
        {

        // Upgrade aborted because database schema version is ancient
        case DAODataBaseVersion.SCHEMA_UPGRADE_NOT_ALLOWED:

            // ancient schema, too old to be upgraded
            handler.emitNotification("The Database schema version of "
                    + dbName
                    + " is not compliant and too old to be upgraded.\nThe database upgrade process will be aborted."
                    + " PA applications could not run correctly.\nPlease contact your administrator to install a compliant database.");

            isManagementOk = false;
            break;

        case DAODataBaseVersion.SCHEMA_UPGRADE_ALLOWED:
            // the database schema is upgradable with the upgrade scripts

            handler.emitNotification("The Database schema version used by " + dbName
                    + " is an upgradable version of PA applications.\n" + "The schema will be migrated to the new embedded one.\n"
                    + "Your current data will be kept and new data will be defaulted.");

            // Upgrade scripts run in list order. The first failure stops the rest, and an empty
            // list leaves isManagementOk as passed in.
            Vector upgradeFiles = DAODataBaseVersion.getUpgradeFilesList(version);
            Iterator iter = upgradeFiles.iterator();
            while (iter.hasNext())
            {
                String fileName = (String) iter.next();
                // upgradeSQLFilePath ends with "/", so the file name is appended without a
                // separator.
                RandomAccessFile file = new RandomAccessFile(upgradeSQLFilePath + fileName, "r");
                isManagementOk = DAOScriptManagement.loadDataBase(file);

                // Migration result depends on each SQL file import result
                if (!isManagementOk)
                {
                    // Management is aborted to avoid loading the remaining upgrade scripts
                    break;
                }
            }

            // The CRC is recomputed whether or not the upgrade scripts succeeded.
            DAOScriptManagement.computeCRC();
            break;

        case DAODataBaseVersion.SCHEMA_COMPLIANT:
            // the database schema version is compliant, thus no upgrade required
            // Update CRC value
            DAOScriptManagement.computeCRC();
            break;

        default:
            // unknown schema version code, no upgrade could be performed

            System.out.println("[ERROR] - Invalid Database Schema Version Code : " + schemaResult);
            isManagementOk = false;
            break;
        }
        return isManagementOk;
    }

    /**
     * Creates, populates or upgrades the database, then removes the database scripts and temporary directories.
     */
    @Override
    public void afterPacks(AutomatedInstallData idata, AbstractUIProgressHandler handler) throws Exception
    {
        // This call is outside the try, so an unknown database type or a missing script throws out
        // of afterPacks. The cleanup and reInitVars below are then skipped.
        initSQLfiles(idata);
        try
        {

            // A missing CONNECTION_OK attribute is treated as "false".
            Object obj = idata.getAttribute(CONNECTION_OK);
            if (obj == null)
            {
                obj = new String("false");
            }

            if ("true".equalsIgnoreCase((String) obj))
            {
                boolean dbAlreadyExists = DAOBasicActions.isExistingDB(idata);
                System.out.println("[INFO] - Database exists ? " + dbAlreadyExists);

                // populateDB must be set when the connection is OK. If it is absent, the
                // NullPointerException is reported by the outer catch as an internal error.
                boolean populatedRequested = idata.getAttribute("populateDB").toString()
                        .equalsIgnoreCase("true");

                boolean isDBmanagementOk = processDatabaseInstallation(idata, handler, dbAlreadyExists, populatedRequested);

                if (!isDBmanagementOk)
                {
                    handler.emitError("Error",
                            "The database management process has failed.\nPA applications could not run correctly.\nPlease contact your administrator for more information.");
                }
                else
                {
                    System.out.println("[INFO] - Database Management process successfully done.");
                }
            }
            else
            {
                System.out.println("[WARN] - The connection is not valid, create and populate database cancelled.");
            }

            // Delete the PostgreSQL scripts
            // Then copy the UninstallerDatas.txt for the use after installation
            try
            {
                for (int i = 0; i < FILES_TO_PARSE.length; i++)
                {
                    ManageFile.deleteScript(idata.getInstallPath() + FILES_TO_PARSE[i]);
                }
                // UninstallerDatas.txt has to be copied out of TMP2 before TMP2 is deleted below.
                File source = new File(idata.getInstallPath() + File.separator + "TMP2" + File.separator + UNINSTALLER_FILE);
                if (source.exists())
                {
                    ManageFile.copyFile(idata.getInstallPath() + File.separator + "utils" + File.separator + UNINSTALLER_FILE,
                            source);
                }

            }

            catch (Exception e)
            {
                // Errors here are only printed, so the temporary directories below are still
                // deleted.
                System.out.println("[ERROR] - File parsing error : " + e.getMessage());

            }

            // Delete Temp directory for the installation
            File tmpDir = new File(idata.getInstallPath() + "\\TMP");
            if (tmpDir.exists())
            {
                ManageFile.deleteDirectory(tmpDir);
                System.out.println("[DEBUG] - Dossier TMP deleted");
            }

            File tmpDir2 = new File(idata.getInstallPath() + "\\TMP2");
            if (tmpDir2.exists())
            {
                ManageFile.deleteDirectory(tmpDir2);
                System.out.println("[DEBUG] - Dossier TMP2 deleted");
            }

        }
        catch (Exception e)
        {
            // The error is shown but not rethrown, so the installation continues.
            handler.emitError("Error !", "The following internal error occurred during the installation process: "
                    + e.getMessage());
        }

        // Runs after any caught error as well, so the script files are always closed once
        // initSQLfiles has succeeded.
        reInitVars();

    }

    /**
     * Closes the three scripts and clears the statics, so a later run has to reopen them through
     * initSQLfiles.
     */
    private static void reInitVars() throws IOException
    {
        if (createSQLFile != null)
        {
            createSQLFile.close();
        }
        if (createMinDbSQLFile != null)
        {
            createMinDbSQLFile.close();
        }
        if (populateSQLFile != null)
        {
            populateSQLFile.close();
        }
        createSQLFile = null;
        createMinDbSQLFile = null;
        populateSQLFile = null;
        upgradeSQLFilePath = null;
    }

    /**
     * Perform the installation, that is obtain migration files and run the needed migration
     * 
     * @param idata the installation data
     * @param handler the progress handler
     * @return boolean true if execution is successful
     * @throws Exception if an error occurred
     */
    private boolean processDatabaseInstallation(AutomatedInstallData idata, AbstractUIProgressHandler handler,
            boolean dbAlreadyExists, boolean populatedRequested) throws Exception
    {
        boolean isManagementOk = true;
        try
        {
            String dbName = SQLAutomatedInstallDataUtil.getDBName(idata);
            String dbType = SQLAutomatedInstallDataUtil.getDBType(idata);

            System.out.println("[INFO] - Database Server Type : " + dbType);
            System.out.println("[INFO] - Database Server URL : " + idata.getVariable("databaseName"));
            System.out.println("[INFO] - Database Name : " + dbName);

            // The type check is case-sensitive here, while initSQLfiles ignores case. The Oracle
            // branch never creates a database, whatever dbAlreadyExists says.
            if ("Oracle".equals(dbType))
            {
                // ORACLE case
                // Set connection parameters
                String urlWithDBname = SQLAutomatedInstallDataUtil.getURL(idata, false);
                DAOBasicActions.setConnectionParameters(idata.getVariable("driver"), urlWithDBname,
                        idata.getVariable("user"), idata.getVariable("pwd"));

                // Check database version
                String version = DAODataBaseVersion.getVersion();
                // A version of "-1" means no PA schema version was found.
                if (String.valueOf(-1).equals(version))
                {
                    // no PA schema version found
                    if (!populatedRequested)
                    {
                        // the user preferred to not populate the db
                        // --> There is only one script : createMinimumDb.sql
                        System.out.println("[INFO] - Full populate not requested, createMinimumDB process used.");
                        isManagementOk = DAOScriptManagement.loadDataBase(createMinDbSQLFile);

                    }
                    else
                    {
                        // the user requested a populated database
                        // The full installation must be processed
                        System.out.println("[INFO] - Full populate requested");
                        // If the create script fails, the && skips the populate script.
                        isManagementOk = DAOScriptManagement.loadDataBaseWithoutDrop(createSQLFile);
                        isManagementOk = isManagementOk && DAOScriptManagement.loadDataBase(populateSQLFile);
                    }
                }
                else
                {
                    // existing PA schema : check it and upgrade it if needed
                    int schemaResult = DAODataBaseVersion.checkDatabaseSchemaVersionCompliance();
                    System.out.println("[DEBUG] - Database Schema Version code : " + schemaResult);
                    // The URL is passed as the name shown in the notifications.
                    isManagementOk = handleSchemaResult(handler, urlWithDBname, version, schemaResult, isManagementOk);
                }

                // The CRC is recomputed here even when handleSchemaResult has already done so.
                DAOScriptManagement.computeCRC();
            }
            else if (!dbAlreadyExists)
            {
                // database does not exist, must be created

                if (!"HSQLDB".equals(dbType))
                {
                    // Non-HSQLDB servers are reached without a database name so the database can
                    // be created. HSQLDB skips the creation step.
                    String serverURLwithoutDBname = SQLAutomatedInstallDataUtil.getDBURL(idata);
                    DAOBasicActions.setConnectionParameters(idata.getVariable("driver"),
                            serverURLwithoutDBname, idata.getVariable("user"),
                            idata.getVariable("pwd"));

                    isManagementOk = DAOScriptManagement.createNewDatabase(dbType, dbName);
                }

                // Set connection parameters
                String urlWithDBname = SQLAutomatedInstallDataUtil.getURL(idata, false);
                // After creation, the connection is switched to the URL that includes the database
                // name, for the scripts.
                DAOBasicActions.setConnectionParameters(idata.getVariable("driver"), urlWithDBname,
                        idata.getVariable("user"), idata.getVariable("pwd"));

                if (!populatedRequested)
                {
                    // the user did not request the database to be fulfilled with data
                    // --> There is only one script : createMinimumDb.sql
                    System.out.println("[INFO] - Full populate not requested, createMinimumDB process used.");
                    isManagementOk = DAOScriptManagement.loadDataBase(createMinDbSQLFile);

                }
                else
                {
                    // the database does not exist and the user need a full creation
                    System.out.println("[INFO] - Full populate requested");
                    isManagementOk = DAOScriptManagement.loadDataBaseWithoutDrop(createSQLFile);
                    isManagementOk = isManagementOk && DAOScriptManagement.loadDataBase(populateSQLFile);
                }

                DAOScriptManagement.computeCRC();
            }
            else
            {
                // the database exist
                // check version then decided whichever the update process to be performed
                String urlWithDBname = SQLAutomatedInstallDataUtil.getURL(idata, false);
                DAOBasicActions.setConnectionParameters(idata.getVariable("driver"), urlWithDBname,
                        idata.getVariable("user"), idata.getVariable("pwd"));

                // Check database version
                String version = DAODataBaseVersion.getVersion();
                int schemaResult;
                if (String.valueOf(-1).equals(version))
                {
                    // no PA schema version found
                    // it is created as in the Oracle case, and is then compliant
                    System.out.println("[INFO] - No PA schema found, full populate requested : " + populatedRequested);
                    isManagementOk = populatedRequested ? DAOScriptManagement.loadDataBaseWithoutDrop(createSQLFile)
                            && DAOScriptManagement.loadDataBase(populateSQLFile) : DAOScriptManagement.loadDataBase(createMinDbSQLFile);
                    // A freshly loaded schema is marked compliant, so handleSchemaResult only
                    // recomputes the CRC. A failed load still returns false, because
                    // isManagementOk is passed through.
                    schemaResult = DAODataBaseVersion.SCHEMA_COMPLIANT;
                }
                else
                {
                    // check version and obtain resulting code
                    schemaResult = DAODataBaseVersion.checkDatabaseSchemaVersionCompliance();
                }

                System.out.println("[DEBUG] - Database Schema Version code : " + schemaResult);

                // Update database if needed
                isManagementOk = handleSchemaResult(handler, urlWithDBname, version, schemaResult, isManagementOk);

            }

        }
        catch (Exception e)
        {
            // Any exception becomes false, and the caller then shows the generic failure message.
            System.out.println("[ERROR] - An error occured during database management process : " + e.getMessage());
            isManagementOk = false;
        }

        return isManagementOk;
    }

    /**
     * Keeps the install path and sets the database driver and name variables
     * 
     * @param idata
     * @param npacks
     * @param handler
     * @throws Exception
     */
    @Override
    public void beforePacks(AutomatedInstallData idata, Integer npacks, AbstractUIProgressHandler handler) throws Exception
    {
        // keep path for further use
        installPath = idata.getInstallPath();

        // Set current driver variable depending of selected DBtype during the connection test setting
        String currentDriver = SQLAutomatedInstallDataUtil.getDriver(SQLAutomatedInstallDataUtil.getDBType(idata));
        String currentDatabaseName = SQLAutomatedInstallDataUtil.getDBName(idata);
        // processDatabaseInstallation later reads these variables through getVariable("driver")
        // for every connection.
        idata.setVariable("driver", currentDriver);
        idata.setVariable("dbname", currentDatabaseName);

    }

    /**
     * Maps a pack name to the logical name used for the conf directory and the property prefix.
     * "LDG PERF" gives installPath/ldpa-conf-server/ldpaserverserver.properties? No:
     * installPath/ldpa-conf-server/ldpaserver.properties, with key LDPA.JDBC.URL.
     */
    private static Map<String, String> PACK_NAME_2_LOGICAL_NAME = new HashMap<String, String>()
    {
        {
            put("T.O PERF", "TOPA");
            put("LDG PERF", "LDPA");
            put("IN-FLT PERF", "IFPA");
            put("LOADSHEET", "WBA");
        }
    };

    @Override
    public void afterPack(Pack pack, Integer i, AbstractUIProgressHandler handler) throws Exception
    {
        // The pack's files are installed by super first, so the properties file exists before it
        // is edited.
        super.afterPack(pack, i, handler);

        // the followings steps are performed only for HSQL databases
        if (!SQLAutomatedInstallDataUtil.getCurrentDBType().equals("HSQLDB"))
        {
            return;
        }
        // Packs not in the map are left untouched.
        if (PACK_NAME_2_LOGICAL_NAME.containsKey(pack.name))
        {
            String logicalName = PACK_NAME_2_LOGICAL_NAME.get(pack.name);
            String paServerPropertiesPath = installPath + "/" + logicalName.toLowerCase() + "-conf-server/"
                    + logicalName.toLowerCase() + "server.properties";

            Properties props = new Properties();
            FileInputStream paServerPropertiesInputFile = new FileInputStream(paServerPropertiesPath);
            props.load(paServerPropertiesInputFile);
            paServerPropertiesInputFile.close();

            String jdbcURL = props.getProperty(logicalName + ".JDBC.URL");
            // The JDBC URL property must already exist. Otherwise the stored value becomes
            // "null;readonly=true".
            props.setProperty(logicalName + ".JDBC.URL", jdbcURL + ";readonly=true");

            FileOutputStream paServerPropertiesOutputFile = new FileOutputStream(paServerPropertiesPath);
            // store rewrites the whole file, so the original comments and key order are not kept.
            props.store(paServerPropertiesOutputFile, "Main Properties of the Performance Application Server");
            paServerPropertiesOutputFile.close();

        }

    }

    /**
     * Opens the create, populate and minimum database SQL scripts of the selected database type
     * and keeps the upgrade scripts directory
     * 
     * @param idata
     * @throws Exception
     */
    private void initSQLfiles(AutomatedInstallData idata) throws Exception
    {
        // Backslashes become slashes so the paths built below use one separator.
        String file = idata.getInstallPath().replace('\\', '/') + "/database";

        // Only these five types are accepted, compared without regard to case. Any other type
        // throws.
        if (SQLAutomatedInstallDataUtil.getDBType(idata).equalsIgnoreCase("Sybase"))
        {
            file = file + "/asa";
        }
        else if (SQLAutomatedInstallDataUtil.getDBType(idata).equalsIgnoreCase("Oracle"))
        {
            file = file + "/oracle";
        }
        else if (SQLAutomatedInstallDataUtil.getDBType(idata).equalsIgnoreCase("MySQL"))
        {
            file = file + "/mysql";
        }
        else if (SQLAutomatedInstallDataUtil.getDBType(idata).equalsIgnoreCase("PostgreSQL"))
        {
            file = file + "/postgresql";
        }
        else if (SQLAutomatedInstallDataUtil.getDBType(idata).equalsIgnoreCase("HSQLDB"))
        {
            file = file + "/hsqldb";
        }
        else
        {
            throw new Exception("Unknown database type");
        }

        String createFile = file + "/scripts/create.sql";
        String populateFile = file + "/scripts/populate.sql";
        String createMinDbFile = file + "/scripts/createMinimumDb.sql";
        // The trailing slash is needed because upgrade file names are appended to this path
        // directly.
        String upgradeFilePath = file + "/scripts/";

        System.out.println("[INFO] - SQL file location : " + file);

        // All three scripts are opened, even those this run will not use, so any missing one
        // throws FileNotFoundException.
        createSQLFile = new RandomAccessFile(createFile, "r");
        populateSQLFile = new RandomAccessFile(populateFile, "r");
        createMinDbSQLFile = new RandomAccessFile(createMinDbFile, "r");
        upgradeSQLFilePath = upgradeFilePath;

    }

}
