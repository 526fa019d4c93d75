/*
 * Holds only string constants used by the installer code: installer variable names, relative paths
 * of configuration files and data directories, and Windows registry key and value names. The
 * interface declares no methods, so referencing or implementing it gives nothing but these values.
 */
package com.briviza.install.utils;

public interface PAInstallParsableVariable {


	/**
	 * Several of these equal the keys that ManageXMLFile saves to its backup, under different
	 * constant names: DBMS_NAME here is "DB_NAME", while DB_NAME here is "DbName", which
	 * ManageXMLFile calls DATABASE_NAME.
	 */
	final public static String DBMS_NAME="DB_NAME";
	final public static String FOLDER="FOLDER_DB";
	final public static String HOST="host";
	final public static String DRIVER="DRIVER_ORA_NAME";
	final public static String PORT="port";
	final public static String USER="user";
	final public static String PWD="pwd";
	final public static String POPULATE_DB="populateDB";
	/**
	 * INSTALL_DBMS and ARINC_MANUFACTURER_CODE are not among the variables that ManageXMLFile
	 * writes, so the backup file does not contain them.
	 */
	final public static String INSTALL_DBMS="installDBMS";
	final public static String DB_NAME="DbName";
	final public static String PACKAGE_PATH="PACKAGE_PATH";
	final public static String LSBM_PATH="LSBM_PATH";
	final public static String LSBM_SIGN_MODE="LSBM_SIGN_MODE";
	final public static String ARINC_MANUFACTURER_CODE="ARINC_MANUFACTURER_CODE";
	final public static String CERTIFICATE_PATH="CERTIFICATE_PATH";




	/**
	 * Paths starting with "/" can be appended straight to a directory string without adding a
	 * separator; forward slashes also work as separators in Java file paths on Windows.
	 */
	final public static String ADMIN_PROPERTIES = "/admin/conf/admin.properties";


	/**
	 * Defaults starting with "../" are relative and resolve against the directory they are
	 * combined with; this pair climbs one level, while the engine and data defaults below climb
	 * two.
	 */
	final public static String ADMIN_DEFAULT_LIMIT_PRE= "../ls-perfo/perfo";
	final public static String ADMIN_DEFAULT_HSP= "../hs-perfo/perfo";


	final public static String DEFAULT_PEP_CPY_DB_DIR = "/Databases";
	final public static String DEFAULT_PEP_ROOT_PATH = "";
	final public static String DEFAULT_PEP_ADDONS_ROOT_PATH = "";
	final public static String DEFAULT_APTMGR_FILE = "";
	/**
	 * APTMGR_FILE_NAME is the bare file name, and DEFAULT_PEP_APTMGR_FILE places the same name
	 * under its default subpath.
	 */
	final public static String APTMGR_FILE_NAME = "APTMGR.exe";
	final public static String DEFAULT_PEP_APTMGR_FILE = "/Add-ins/Airport/APTMGR.exe";

	final public static String LPT_LOAD_PROPERTIES = "/package/conf/load.properties";
	final public static String ADMIN_LOAD_PROPERTIES = "/admin/conf/load.properties";


	final public static String IFPA_PROPERTIES = "/ifpa-conf-server/ifpaserver.properties";



	final public static String PEPPATH_FILE = "/hs-engine-lib/PEPPATH.DAT";

	final public static String DEFAULT_PEPPATH_VALUE = "/hs-perfo/perfo";

	final public static String PEP_HS_ENGINE_DIR = "/OIS Data";

	final public static String DEFAULT_HS_ENGINE_DIR = "../../hs-engine-lib";

	final public static String DEFAULT_HS_CDLDATA_DIR = "../../hs-perfo/cdl";

	/**
	 * Each data file has a schema beside it in the same directory: aircon.xml with aircon.xsd,
	 * thrust.xml with thrust.xsd.
	 */
	final public static String PEP_AIRCON_FILE = "/OIS Data/hs-engine-lib/ifp/Aircon/aircon.xml";
	final public static String PEP_THRUST_FILE = "/OIS Data/hs-engine-lib/ifp/Thrust/thrust.xml";
	final public static String PEP_AIRCON_SCHEMA_FILE = "/OIS Data/hs-engine-lib/ifp/Aircon/aircon.xsd";
	final public static String PEP_THRUST_SCHEMA_FILE = "/OIS Data/hs-engine-lib/ifp/Thrust/thrust.xsd";

	/**
	 * The admin default climbs one level, like ADMIN_DEFAULT_HSP, while the IFPA default climbs
	 * two, like the other server-side defaults.
	 */
	final public static String DEFAULT_AIRCON_FILE_ADMIN = "../hs-perfo/aircon";
	final public static String DEFAULT_AIRCON_FILE_IFPA =  "../../hs-perfo/aircon";
	final public static String DEFAULT_THRUST_FILE = "../../hs-perfo/thrust";
	final public static String DEFAULT_ICING_FILE = "../../hs-perfo/antiice";
	final public static String DEFAULT_NSC_FILE = "../../hs-perfo/NSC";
	final public static String DEFAULT_AIRCON_SCHEMA_FILE = "../../hs-perfo/aircon/Aircon.xsd";
	final public static String DEFAULT_THRUST_SCHEMA_FILE = "../../hs-perfo/thrust/Thrust.xsd";





	final public static String LDPA_PROPERTIES = "/ldpa-conf-server/ldpaserver.properties";


	final public static String TOPA_PROPERTIES = "/topa-conf-server/topaserver.properties";




	final public static String PEP_LS_ENGINE_DIR = "/OIS Data";

	/**
	 * Unlike the other "../../" defaults this one starts with a slash, so appending it to "x"
	 * gives "x/../../ls-engine-lib".
	 */
	final public static String DEFAULT_LS_ENGINE_DIR = "/../../ls-engine-lib";

	final public static String PEP_LS_ENGINE_CAFM_CONF_DIR = "/OIS Data/ls-engine-lib/Config CheckAFM";
	final public static String PEP_LS_ENGINE_OCNF_CONF_DIR = "/OIS Data/ls-engine-lib/Config OCTOPUS";
	final public static String PEP_LS_TEMPLATES_DIR = "/OIS Data/ls-engine-lib/Templates";

	final public static String DEFAULT_LDPA_ENGINE_CONF_DIR = "../../ldpa-conf-server";
	final public static String DEFAULT_TOPA_ENGINE_CONF_DIR = "../../topa-conf-server";

	final public static String DEFAULT_LS_CDLDATA_DIR = "../../ls-perfo/cdl";

	final public static String DEFAULT_LS_LIMIT_PRE_DIR = "../../ls-perfo/perfo";

	final public static String DEFAULT_LS_TODDB_DIR = "../../ls-perfo/tod";

	final public static String DEFAULT_LS_CONF_DIR = "../../ls-perfo";


	/**
	 * There is one delivery description per variant plus a generic Delivery.xml under /admin/conf;
	 * the package side has only the generic one.
	 */
	final public static String ADMIN_DELIVERY_A400MNSS_XML_FILE  = "/admin/conf/DeliveryA400MNSS.xml";
	final public static String ADMIN_DELIVERY_ALM_XML_FILE  = "/admin/conf/DeliveryALM.xml";
	final public static String ADMIN_DELIVERY_A400MLPC_XML_FILE  = "/admin/conf/DeliveryA400MLPC.xml";
	final public static String ADMIN_DELIVERY_OWS_XML_FILE  = "/admin/conf/DeliveryOWS.xml";	
    final public static String ADMIN_DELIVERY_XML_FILE  = "/admin/conf/Delivery.xml";	

	final public static String LPT_DELIVERY_XML_FILE = "/package/conf/Delivery.xml";




	/**
	 * The DEFAULT_XML_ values either begin with the literal text INSTALL_DATA_PATH followed by a
	 * relative path, or begin with a slash like the paths above.
	 */
	final public static String DEFAULT_XML_TOPA_ENGINE_CONF_DIR = "INSTALL_DATA_PATH/topa-conf-server";

	final public static String DEFAULT_XML_LDPA_ENGINE_CONF_DIR = "INSTALL_DATA_PATH/ldpa-conf-server";

	final public static String XML_PEP_AIRCON_DIR = "/OIS Data/hs-engine-lib/ifp/Aircon";
	final public static String XML_PEP_THRUST_DIR = "/OIS Data/hs-engine-lib/ifp/Thrust";
	final public static String DEFAULT_XML_AIRCON_DIR = "/hs-perfo/aircon";
	final public static String DEFAULT_XML_THRUST_DIR = "/hs-perfo/thrust";
	final public static String DEFAULT_XML_HS_ENGINE_DIR  = "INSTALL_DATA_PATH/hs-engine-lib";
	final public static String DEFAULT_XML_LS_CDLDATA_DIR = "/ls-perfo/cdl";
	final public static String DEFAULT_XML_HS_CDLDATA_DIR = "/hs-perfo/cdl";
	final public static String DEFAULT_XML_TODDB_DIR  = "/ls-perfo/tod";
	final public static String DEFAULT_XML_LS_ENGINE_DIR  = "INSTALL_DATA_PATH/ls-engine-lib";
	
	final public static String DEFAULT_XML_LS_CAFM_CONF_DIR  = "INSTALL_DATA_PATH/ls-engine-lib/c-afm/config";
	final public static String DEFAULT_XML_LS_OCNF_CONF_DIR  = "INSTALL_DATA_PATH/ls-engine-lib/octopus/config";
	final public static String DEFAULT_XML_LS_TEMPLATES_DIR  = "INSTALL_DATA_PATH/ls-engine-lib/c-afm/templates";
	final public static String DEFAULT_XML_LS_NSCDATA_DIR = "/ls-perfo/NSC";
	final public static String DEFAULT_XML_HS_NSCDATA_DIR = "/hs-perfo/NSC";
	final public static String DEFAULT_XML_ANTIICE_DIR = "/hs-perfo/antiice";

	
	
	/**
	 * Registry subkeys are written with Java-escaped backslashes and lie under Wow6432Node, the
	 * registry view that 64-bit Windows gives 32-bit programs. They name no hive, which is chosen
	 * separately, as Util does through setRoot for its own keys.
	 */
	final public static String REGISTRY_PEP_PATH_DATA = "Software\\Wow6432Node\\Airbus\\PEP for Windows\\Directories";
	final public static String REGISTRY_PEP_PATH_ROOT = "Software\\Wow6432Node\\Airbus\\PEP for Windows\\General";
	final public static String REGISTRY_PEP_KEYNAME = "Aircraft files";
	final public static String REGISTRY_PEP_ROOT_KEYNAME = "Application directory";
	/**
	 * These add-on data paths differ only in their last folder, HSP or LSP.
	 */
	final public static String PEPHSPDATAPATH = "/ADD_ONS/HSP";
	final public static String PEPLSPDATAPATH = "/ADD_ONS/LSP";
	


}
