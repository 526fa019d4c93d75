/*
 * Collects shared constants in one holder that cannot be constructed: connection state codes,
 * request command selectors and result codes, build and version identifiers, expiry calendars,
 * numeric range bounds and a character literal. Other classes read them as static fields.
 */
package com.sybase.jdbc2.jdbc;

import java.util.GregorianCalendar;

// Represents a namespace for constants.
public class Const
{
    //  ___ State ___
    public static final int NEW = 0;
    /**
     * State codes are consecutive, from NEW at 0 up to DEAD at 4.
     */
    public static final int IDLE = 1;
    public static final int BUSY = 2;
    public static final int SUSPECT = 3;
    public static final int DEAD = 4;

    //  ___ Callback command selector constants ___
    protected static final int NONE = -1;
    /**
     * NONE is -1, below the selectors CONNECT through DROP at 0 to 4, so it never equals a real
     * command.
     */
    protected static final int CONNECT = 0;
    protected static final int SEND = 1;
    protected static final int FETCH = 2;    // the request was a fetch command
    protected static final int CANCEL = 3;   // the request was a cancel command
    protected static final int DROP = 4;     // the request was a drop command

    /**
     * Result codes reuse the values 0 to 3 that the command selectors also use, so an int must be
     * read as one kind or the other by context.
     */
    protected static final int SUCCESS = 0;     // operation succeeded
    protected static final int FAIL = 1;        // operation failed
    protected static final int MORE = 2;         // results returned must be to EOF
    protected static final int TIMEDOUT = 3;     // cancel wait timed-out

    protected static final int COLUMN_CHUNK_SIZE = 256;
    public static final boolean CONTEXT_TRACE = false;

    /**
     * These are compile-time false constants, so any code guarded by them is unreachable until one
     * is changed and the code rebuilt.
     */
    public static final boolean DEBUG = false;
    public static final boolean ASSERT = false;

    public static final int MAJORVERSION = 5;
    public static final int MINORVERSION = 5;
    public static final int JTDS_EBF = 0;
    public static final String VERSION_STRING = "jConnect (TM) for JDBC(TM)/5.5(Build 25051)/P/EBF9689/JDK12/Fri Aug 10 12:35:48 2001";
    public static final String EXPIRES_STRING = "Oct 9, 2001";
    /**
     * GregorianCalendar months are zero-based, so the month argument here is one less than the
     * month spelled out in EXPIRES_STRING.
     */
    public static GregorianCalendar EXPIRES = new GregorianCalendar(2001, 9, 9);
    public static GregorianCalendar WARN_AT = new GregorianCalendar(2001, 8, 24);

    public static final int JDK102 = 1;
    public static final int JDK11 = 2;
    public static final int JDK12 = 3;
    public static final int JDKVERSION = 3;  // 3 == JDK12, 2 == JDK11, 1 == JDK102

    /**
     * Byte and short bounds are held as int so range checks on int values need no casts.
     */
    public static final int MINBYTE = -128;
    public static final int MAXBYTE = 127;
    public static final int MINSHORT = Short.MIN_VALUE;
    public static final int MAXSHORT = Short.MAX_VALUE;

    public static final char BACKSLASH = 0x5C;

    /**
     * 2000 is the same value as java.sql.Types.JAVA_OBJECT.
     */
    public static final int JAVA_OBJECT = 2000;

    public static final String COPYRIGHT_STRING =
    "Confidential property of Example Data Corp.\n"
    + "Copyright 1997-2001\n"
    + "Example Data Corp.  All rights reserved.\n"
    + "Unpublished rights reserved under U.S. copyright laws.\n"
    + "This software contains confidential and trade secret information of Example Data\n"
    + "Corp.  Use, duplication or disclosure of the software and documentation by\n"
    + "the U.S. Government is subject to restrictions set forth in a license\n"
    + "agreement between the Government and Example Data Corp. or other written\n"
    + "agreement specifying the Government's rights to use the software and any\n"
    + "applicable FAR provisions, for example, FAR 52.227-19.\n\n"
    + "Example Data Corp. 100 Example Street, Exampletown, EX 00000, Exampleland\n";

    // All members are static; do not construct
    private Const()
    {
    }
}
