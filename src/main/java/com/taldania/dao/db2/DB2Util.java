package com.taldania.dao.db2;

import com.taldania.utils.Utils;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * DB2Util class contains helpful methods for the various DB2 DAO implementation classes,
 * such as converting stored procedure results to result sets and resolving the
 * DB2 schema name used to qualify stored procedure calls.
 */

public class DB2Util {
	static Logger logger = Logger.getLogger(DB2Util.class);
	
	/** The SchemaName of DB2 */
    private static String schemaName;

    /** The constant value for CURSOR_DATA_TYPE. */
    public static final int CURSOR_DATA_TYPE = 1000;

    /** The constant value for IMAGE_DATA_TYPE. */
    public static final int IMAGE_DATA_TYPE = -3;

    /** The constant value for DATE_DATA_TYPE. */
    public static final int DATE_DATA_TYPE = 91;

    /** The constant value for TIMESTAMP_DATA_TYPE. */
    public static final int TIMESTAMP_DATA_TYPE = 93;

    /** The constant value for LARGE_TEXT_DATA_TYPE. */
    public static final int LARGE_TEXT_DATA_TYPE = 12;
    
    /** The JNDI name of the DB2 schema name */
    private static final String JNDI_SCHEMA_NAME = "java:comp/env/db2SchemaName";
    
    
    /**
     * Null input yields null. Any other object must be a CallableStatement, or the cast throws
     * ClassCastException.
     */
    public static ResultSet objectToResultSet(Object obj) throws SQLException {
		ResultSet resultSet = null;
		if (obj != null) {
			    CallableStatement cs = (CallableStatement) obj;
			    resultSet = (ResultSet) cs.getResultSet();
		}
		return resultSet;
	}

    
    /**
     * Returns the schema name followed by a dot, looking the schema name up
     * in JNDI if none has been set.
     */
    public static String GetQualifierName() 
    {
    	// The schema is looked up only while unset, and a found value is cached in the static
    	// field.
    	if (Utils.isNull(schemaName))
    	{
  		    Context ctx = null;
  		    	try
  		    	{
  		    		ctx = new InitialContext();
  		    		schemaName = (String) ctx.lookup(JNDI_SCHEMA_NAME);
  		    	}
  		    	catch (Exception e)
  		    	{
  		    		// A failed lookup is logged, leaving schemaName unset so the next call tries JNDI
  		    		// again.
  		    		logger.error("Unable to look up the DB2 schema name " + JNDI_SCHEMA_NAME, e);
  		    	}
    	}
        // Without a schema name the calls stay unqualified, so the connection's current schema
        // resolves them.
        return Utils.isNull(schemaName) ? "" : schemaName + ".";
    }

    /**
     * Gets the SchemaName
     * @return the schema name
     */
    public static String getSchemaName() {
		return schemaName;
	}

    /**
     * Sets the SchemaName
     * @param schemaName
     */
    public static void setSchemaName(String schemaName) {
		// Replaces the cached value; strings already built by other classes' static initialisers
		// keep the old qualifier.
		DB2Util.schemaName = schemaName;
	}

    
    
	private DB2Util() {
		
	}

}
