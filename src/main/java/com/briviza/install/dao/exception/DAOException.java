package com.briviza.install.dao.exception;

/**
 * User exception for WDS Database handling. Includes specific static messages.
 *
 */
public class DAOException extends Exception
{

    /**
     * constant
     */
    public static final String ERROR_CLOSING_DATABASE = "[ERROR] - Error closing current connection.";
    /**
     * These constants are prefixes. The two-string constructors append the detail with no
     * separator, so the ": " endings produce "prefix : value".
     */
    public static final String ERROR_GETTING_DB_VERSION = "[ERROR] - The database version could not be retrieved.";
    public final static String ERROR_WRONG_DATABASE_TYPE = "[ERROR] - Cannot find corresponding interface : ";
    public final static String ERROR_CREATING_NEW_DATABASE = "[ERROR] - Cannot CREATE or FILL the database called: ";
    public final static String ERROR_URL_NOT_VALID = "[ERROR] - URL not valid : ";
    public final static String ERROR_DRIVER_NOT_VALID = "[ERROR] - Driver not valid : ";
    public final static String ERROR_LOADING_DATABASE = "[ERROR] - Loading database with the following script crashed : ";
    public final static String ERROR_CHECKING_IF_DATABASE_EXISTS = "[ERROR] - Checking the following database crashed: ";
    public final static String ERROR_CREATING_CREATEPART = "[ERROR] - The \"create\" part of the script could not be generated.";
    public final static String ERROR_CREATING_DROPPART = "[ERROR] - The \"drop\" part of the script could not be generated.";
    public final static String ERROR_CREATING_POPULATEPART = "[ERROR] - The \"populate\" part of the script could not be generated.";
    public final static String ERROR_WRITING_INTO_FILE = "[ERROR] - The script generated to drop/create/populate the database could not be written into the desired file.";
    public final static String ERROR_SETTING_SQL_PARAMETERS = "[ERROR] - No connection could be established with the desired database, "
            + "parameters are wrong: ";
    public final static String ERROR_COMPUTING_CRC = "[ERROR] - Computing database CRC";

    /**
     * Constructor : sets default state message
     */
    public DAOException()
    {
        // Used when no message or cause is supplied.
        super("[ERROR] - Unknown exception while communicating with the database");
    }

    /**
     * Constructor
     *
     * @param a_message
     *            optional message to add to explicit message
     * @param a_exception
     *            included exception
     */
    public DAOException(String a_message, Throwable a_exception)
    {
        // Every constructor also writes to System.err. The output happens on construction, even if
        // the exception is later caught.
        super(a_message, a_exception);
        System.err.println("Error Message: " + a_message );
        // a_exception must not be null here, or printStackTrace throws NullPointerException.
        a_exception.printStackTrace();
    }

    /**
     * Constructor
     *
     * @param a_message
     *            optional message to add to explicit message
     */
    public DAOException(String a_message)
    {
        super(a_message);
        System.err.println(a_message);
    }

    /**
     * Constructor
     *
     * @param a_exception
     *            included exception
     */
    public DAOException(Throwable a_exception)
    {
        super(a_exception);
        // The same non-null requirement applies to a_exception here.
        a_exception.printStackTrace();
    }

    /**
     * Constructor
     *
     * @param a_message1, a_message2
     *            optional message to add to explicit message
     */
    public DAOException(String a_message1, String a_message2)
    {
        // Example: ERROR_URL_NOT_VALID plus "x" gives "[ERROR] - URL not valid : x". A null
        // a_message2 appends "null".
        super(a_message1+a_message2);
        System.err.println(a_message1+a_message2);
    }

    /**
     * Constructor
     *
     * @param a_message1, a_message2
     *            optional message to add to explicit message
     * @param a_exception
     *            included exception
     */
    public DAOException(String a_message1, String a_message2, Throwable a_exception)
    {
        super(a_message1+a_message2, a_exception);
        System.err.println(a_message1+a_message2);
        a_exception.printStackTrace();
    }
}
