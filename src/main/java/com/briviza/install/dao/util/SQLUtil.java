package com.briviza.install.dao.util;

import com.briviza.install.dao.databasespecific.IzHSQLDBSpecificActions;
import com.briviza.ops.pa.common.pa.utils.encryptor.IPAEncryptor;
import com.briviza.ops.pa.common.pa.utils.encryptor.PAEncryptorImpl;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Util class, exposes public methods used for sharing a single connection among
 * several classes example of utilization : Connection connection =
 * SQLUtil.initSQLConnection(URL,driverName,user,password); [.... while (....) {
 * SQLUtil.executeQueryRS("select * from table1"); SQLUtil.executeQuery("alter
 * ...... }] SQLUtil.closeConnection();
 *
 *
 */
public class SQLUtil
{

    /**
     * Connection that will be shared between all our program forms
     */
    private static Connection dbConnection = null;
    /**
     * These defaults apply until setConnectionParameters is called. PSSWD is always passed through
     * decrypt before use.
     */
    private static String DRIVER = SQLAutomatedInstallDataUtil.POSTGRESQL_DRIVER;
    private static String URL = "jdbc:postgresql://localhost:5432";
    private static String USER = "postgres";
    private static String PSSWD = "postgres";
    private final static String NULL_STRING = "";

    protected static void setConnectionParameters(String driver, String url,
            String user, String password) {
        DRIVER = driver;
        URL = url;
        USER = user;
        PSSWD = password;
    }

    /**
     * The argument order here is url then driver, the reverse of setConnectionParameters.
     */
    public static Connection initSQLConnection(String url, String driver,
            String user, String pwd) throws SQLException,
            InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // Parameters are process-wide. createConnection closes and replaces any open shared
        // connection.
        setConnectionParameters(driver, url, user, pwd);
        return createConnection();
    }

    /**
     * Checks the connection, to know if the URL / password couple is valid
     *
     * @return true if this connection could be established false otherwise
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    protected static boolean checkConnection() throws SQLException,
            InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        Connection connectionTest = null;

        // HSQLDB pre-test case
        if ( URL.indexOf("hsqldb") != -1 )
        {
            // HSQLDB URLs are reported valid without opening a connection.
            return true;
        }

        // createConnection replaces the shared connection, so closing connectionTest also closes
        // the shared one. The next getConnection then opens a fresh connection.
        connectionTest = createConnection();
        if (connectionTest != null && !connectionTest.isClosed()) {
            connectionTest.close();
            return true;
        }
        return false;
    }

    /**
     * Static method that returns the connection which will be shared among all
     * forms used in the program
     *
     * @return Connection
     * @throws Exception
     */
    protected static Connection getConnection() throws Exception,
            InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        // Reopens lazily after closeConnection or after the connection was closed elsewhere.
        if (dbConnection == null || dbConnection.isClosed()) {
            dbConnection = createConnection();
        }
        return dbConnection;
    }

    /**
     * Creates a new shared connection, closing the current one if it is still
     * open
     *
     * @return The connection to the database
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    protected static synchronized Connection createConnection() throws SQLException,
            InstantiationException,
            IllegalAccessException,
            ClassNotFoundException {
        // Close connection if it is already opened
        if (dbConnection != null && !dbConnection.isClosed()) {
            // The old connection is closed before dbConnection is overwritten, so it is not left
            // open.
            dbConnection.close();
        }

        // If connecting below fails, no closed connection stays referenced and getConnection
        // retries.
        dbConnection = null;

        // A new driver instance is created and registered on every call.
        Driver driver = (Driver) Class.forName(DRIVER).newInstance();
        DriverManager.registerDriver(driver);
        IPAEncryptor paEncryptor = PAEncryptorImpl.getInstance();

        // Credentials are used only when both user and password are non-empty. Otherwise the URL
        // alone is used.
        if (USER != null && !"".equals(USER) && (PSSWD != null)
                && !"".equals(PSSWD)) {

            // The first connection to a new HSQLDB database logs in as sa with an empty password.
            // It then sets sa's password, or creates USER with ADMIN rights.
            if ((URL.indexOf("hsqldb") != -1) && (!IzHSQLDBSpecificActions.isExistingDB(URL))) {
                System.out.println("[DEBUG] - first connection");

                // create hsqldb data
                dbConnection = DriverManager.getConnection(URL, "sa", "");
                dbConnection.setAutoCommit(false);

                // create the DB user
                if(USER.equalsIgnoreCase("sa")) {
                    // The decrypted password has its double quotes doubled, so it stays one quoted
                    // token, e.g. a"b becomes "a""b".
                    String updateSuperUserPassword = "SET PASSWORD " + "\""
                            + escapeDoubleQuotes(paEncryptor.decrypt(PSSWD)) + "\"" + ";";
                    Statement stmt = dbConnection.createStatement();
                    stmt.execute(updateSuperUserPassword);
                    stmt.close();
                    dbConnection.commit();
                } else {
                    // USER is inserted without quoting, so it must be a plain identifier.
                    String newUser2Add = "CREATE USER " + USER
                            + " PASSWORD " + "\"" + escapeDoubleQuotes(paEncryptor.decrypt(PSSWD)) + "\""
                            + " ADMIN" + ";";
                    Statement stmt = dbConnection.createStatement();
                    stmt.execute(newUser2Add);
                    stmt.close();
                    dbConnection.commit();

                }
            } else if (URL.indexOf("hsqldb") != -1 ) {
                System.out.println("[DEBUG] - reconnect to existing database");
                dbConnection = DriverManager.getConnection(URL, USER, paEncryptor.decrypt(PSSWD));
                dbConnection.setAutoCommit(false);
            } else {
                Properties props = new Properties();
                props.put("user", USER);
                props.put("password", paEncryptor.decrypt(PSSWD));
                props.put("DYNAMIC_PREPARE", "true");

                // The 3-second login timeout is a DriverManager setting and applies to the whole
                // process.
                DriverManager.setLoginTimeout(3);
                dbConnection = DriverManager.getConnection(URL, props);
                // Auto-commit is off on every path, so changes need an explicit commit on the
                // shared connection.
                dbConnection.setAutoCommit(false);
            }
        } else {
            // This branch relies entirely on whatever the URL itself carries.
            dbConnection = DriverManager.getConnection(URL);
        }
        return dbConnection;
    }

    /**
     * Protected method which enable the different implementation of WDS service
     * to get a query executed
     *
     * @param query
     *            ( this is SQL query language code)
     * @throws Exception
     */
    protected static void executeQuery(String query) throws Exception,
            InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        Connection connection = getConnection();
        Statement stmt = connection.createStatement();
        try {
            stmt.execute(query);
        } finally {
            // The statement is closed even when execution throws.
            stmt.close();
        }
    }

    /**
     * Executes a select on the shared connection; the returned result set is
     * left open for the caller
     *
     * @param select
     *            query
     *
     * @return the result set
     * @throws Exception
     */
    protected static ResultSet executeSelect(String select) throws Exception,
            InstantiationException,
            IllegalAccessException,
            ClassNotFoundException {
        // The caller owns the result set. It stays usable only until the shared connection is
        // replaced or closed.
        Connection connection = getConnection();
        Statement stmt = connection.createStatement();
        ResultSet rst =
                stmt.executeQuery(select);
        return rst;
    }

    /**
     * Protected method using the private connection to query the database
     *
     * @param query
     *            (this is SQL query language code)
     * @throws Exception
     */
    protected static ResultSet executeQueryRS(String query) throws Exception {
        // Same contract as executeSelect: the result set is left open and tied to the shared
        // connection.
        Connection connection = getConnection();
        Statement stmt = connection.createStatement();
        ResultSet rst = stmt.executeQuery(query);
        return rst;
    }

    /**
     * Close the shared connection among our forms
     *
     * @throws SQLException
     */
    protected static void closeConnection() throws SQLException {
        // Does nothing when no connection was opened or it is already closed.
        if (dbConnection != null && !dbConnection.isClosed()) {
            dbConnection.close();
            dbConnection = null;
        }
    }

    private static final String fromSqlString(String string) {
        // SQL NULL and empty text both come back as the empty string.
        return string == null ? NULL_STRING : string;
    }

    private static String escapeDoubleQuotes(String value) {
        // A null value is returned unchanged.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Returns the SQL {@link ResultSet} value for the specified column as a string.
     * <p>
     * If the value is {@code null} then the string returned will be the empty string.
     *
     * @param resultSet {@link ResultSet} to extract data.
     * @param columnIndex The index value of the column to extract the value from the
     *            {@link ResultSet}.
     * @return The value of the column.
     * @throws SQLException
     */
    public static final String fromSqlString(ResultSet resultSet, int columnIndex)
            throws SQLException {
        return fromSqlString(resultSet.getString(columnIndex));
    }

    /**
     * Returns the SQL {@link ResultSet} value for the specified column as a string.
     * <p>
     * If the value is {@code null} then the string returned will be the empty string.
     *
     * @param resultSet {@link ResultSet} to extract data.
     * @param columnLabel The label value of the column to extract the value from the
     *            {@link ResultSet}.
     * @return The value of the column.
     * @throws SQLException
     */
    public static final String fromSqlString(ResultSet resultSet, String columnLabel)
            throws SQLException {
        return fromSqlString(resultSet.getString(columnLabel));
    }
}
