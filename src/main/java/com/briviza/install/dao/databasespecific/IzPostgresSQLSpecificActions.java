/*
 * Supplies PostgreSQL-specific SQL text and metadata handling for an installer that rebuilds a
 * database from a script. It lists tables, views and databases, builds drop and create statements,
 * and turns JDBC column metadata into column definitions and default clauses. getPrimaryKeys is
 * the only method that queries the database; it uses the shared static connection inherited from
 * SQLUtil.
 */
package com.briviza.install.dao.databasespecific;

import com.briviza.install.dao.util.SQLUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class IzPostgresSQLSpecificActions extends SQLUtil implements IzIDatabaseSpecificActions
{

    public IzPostgresSQLSpecificActions()
    {
        super();
    }

    public String getTableNameQuery()
    {
        // Only tables owned by the logged-in role in the public schema are listed; tables owned by
        // other roles are left out.
        return ("SELECT tablename FROM pg_tables WHERE tableowner = current_user and schemaname = 'public'");
    }

    public String getViewNameQuery()
    {
        return ("select viewname from pg_views where schemaname = 'public'");
    }

    public String getDropTableQuery(String table)
    {
        // CASCADE also removes dependent objects such as views and foreign keys, so tables can be
        // dropped in any order; the trailing ";\n" lets the statements be concatenated into a
        // script.
        return ("DROP TABLE " + table + " CASCADE;\n");
    }

    public String getDropViewQuery(String view)
    {
        return ("DROP VIEW " + view + ";\n");
    }

    public String getViewCreateSyntax(String view)
    {
        // Doubling single quotes keeps a name like o'x valid as 'o''x' inside the literal; the
        // query returns only the view's SELECT body, not a full CREATE VIEW.
        return ("select definition from pg_views where schemaname = 'public' and viewname = '" + view.replace("'", "''") + "'");
    }

    public List getPrimaryKeys(String table) throws Exception {
        List priKeysList = new LinkedList();
        // The primary-key constraint (contype 'p') of the relation named by the parameter is
        // joined to its columns by matching each attnum against the column numbers in conkey.
        PreparedStatement ps_key = IzPostgresSQLSpecificActions.getConnection()
                .prepareStatement("SELECT at.attname as column_name FROM pg_constraint co" +
                        "\tJOIN pg_class cl ON cl.oid = co.conrelid AND co.contype = 'p' AND cl.relname = ?"+
                        " JOIN pg_attribute at ON at.attrelid = co.conrelid AND at.attnum = ANY( co.conkey )");
        ps_key.setString(1, table);
        ResultSet rs_key = ps_key.executeQuery();
        while (rs_key.next())
        {
            // A null column name comes back as an empty string through fromSqlString.
            priKeysList.add(IzPostgresSQLSpecificActions.fromSqlString(rs_key, "column_name"));
        }
        // Only the statement and result set are closed; the shared connection stays open for later
        // calls.
        rs_key.close();
        ps_key.close();
        return priKeysList;
    }

    public String getDefaultValue(ResultSetMetaData resultSetMeta,
            int columnNumber) throws SQLException {
        // Only NOT NULL columns get a real default: varchar gives default '' NOT NULL, numeric
        // gives default '0' NOT NULL, and int4 gives plain NOT NULL. The leading tab separates the
        // clause from the type part.
        if (resultSetMeta.isNullable(columnNumber) == ResultSetMetaData.columnNoNulls) {
            if( resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("varchar2")||
                    resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("varchar")||
                    resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("char")
            )
            {
                return ("	default '' NOT NULL");
            }else if(resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("decimal")||
                    resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("numeric")||
                    resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("double")||
                    resultSetMeta.getColumnTypeName(columnNumber).toLowerCase().equals("float")
            )
            {
                return ("	default '0' NOT NULL");
            } else {
                return ("	NOT NULL");
            }
        } else {
            return ("	 default NULL");
        }
    }

    public String getCreateTableAttributePart(ResultSetMetaData rsMeta,
            int nbColumn) throws SQLException {

        // Builds "label<TAB>type(size)", e.g. a varchar column with display size 50 becomes
        // "name\tvarchar(50)".
        if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar")||
                rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("varchar2")||
                rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("long varchar"))
        {
            return(rsMeta.getColumnLabel(nbColumn) + "\t" + (rsMeta.getColumnTypeName(nbColumn)).replaceAll("VARCHAR2", "VARCHAR") + "(" + rsMeta.getColumnDisplaySize(nbColumn) + ")");
        }else if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("decimal")||
                rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("numeric"))
        {
            // Precision 10 and scale 2 give "amount\tnumeric(10,2)".
            return (rsMeta.getColumnLabel(nbColumn) + "\t" + rsMeta.getColumnTypeName(nbColumn) + "(" + rsMeta.getPrecision(nbColumn) + "," + rsMeta.getScale(nbColumn) + ")");

        }else if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("bpchar")||
                rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("char"))
        {
            // bpchar is PostgreSQL's name for fixed-length char; because the pattern is the type
            // name itself, the whole name is replaced, so bpchar of size 3 gives
            // "code\tcharacter(3)".
            return (rsMeta.getColumnLabel(nbColumn) + "\t" + (rsMeta.getColumnTypeName(nbColumn)).replaceAll(rsMeta.getColumnTypeName(nbColumn), "character") + "(" + rsMeta.getColumnDisplaySize(nbColumn) + ")");
        }else if (rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("int4")||
                rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("bigint")||
                rsMeta.getColumnTypeName(nbColumn).toLowerCase().equals("integer"))
        {
            // int4, bigint and integer are all written as plain "integer".
            return (rsMeta.getColumnLabel(nbColumn) + "\t" + (rsMeta.getColumnTypeName(nbColumn)).replaceAll(rsMeta.getColumnTypeName(nbColumn), "integer"));

        }else
        {
            // Any other type is written as reported, without a length or precision.
            return(rsMeta.getColumnLabel(nbColumn) + "\t" + rsMeta.getColumnTypeName(nbColumn));
        }
    }

    /**
     * Escapes a value for a quoted literal in a generated script. Backslashes must be doubled
     * first, or the backslashes added by later steps would be doubled again; for example, a'b;c
     * becomes a\'b\;c.
     */
    public String specialCharactersProcessing(String data)
    {
        // backslash processing
        data = data.replaceAll("\\\\", "\\\\\\\\");

        // semi-colon processing
        data = data.replaceAll(";", "\\\\;");

        data = data.replaceAll("'", "\\\\'");

        // double quotes processing
        data = data.replaceAll("\"", "\\\\\"");


        // Line breaks become the two-character sequences \n and \r, so each value stays on one
        // script line.
        data = data.replaceAll("\n", "\\\\n");
        data = data.replaceAll("\r", "\\\\r");

        return data;
    }

    /* (non-Javadoc)
     * @see com.briviza.install.dao.databasespecific.IzIDatabaseSpecificActions#getDBNameListQuery()
     */
    @Override
    public String getDBNameListQuery()
    {
        // Leaves out template databases and databases whose owner OID is 1.
        return "SELECT datname FROM pg_database WHERE datdba!=1 AND datistemplate=false";
    }

    /* (non-Javadoc)
     * @see com.briviza.install.dao.databasespecific.IzIDatabaseSpecificActions#getCreateDbQuery(java.lang.String)
     */
    @Override
    public String getCreateDbQuery(String dbName)
    {
        // The double quotes keep the name's case as given; the new database is created with UTF8
        // encoding.
        return "CREATE DATABASE " + "\"" + dbName + "\"" + " WITH ENCODING='UTF8'";
    }

}
