package com.taldania.dao.util;

import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.PassMarkException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 
 * Gets a database connection for db da objects.
 * 
 * If "PassMarkDB" is found in the Context or JNDI tree it is preferred over
 * "TestDB". A DataSource must be created to be used at runtime.
 * 
 */
public class DBConnectionFactory {

	/**
	 * DataSource that gets created and maintained in this class.
	 */
    private static DataSource DATA_SRC;

    /**
     * This flag is read and written without the mutex, so concurrent first calls may each print
     * the driver information.
     */
    private static boolean firstTime = true;

    private static final Object MUTEX = new Object();
    
    // JNDI names tried in order
    private static final String[] JNDI_NAMES = {
        "java:comp/env/jdbc/PassMarkDB",
        "jdbc/PassMarkDB",
        "java:comp/env/jdbc/TestDB"
        };

	private static final Logger logger = Logger.getLogger (DBConnectionFactory.class);

	/**
	 * Initializes the database source if not already initialized and gets 
	 * a connection to the database using the database name selected.
	 * 
	 * @throws Exception if database source initialization failed or connection 
	 * was unavailable.
	 */
    public static Connection getConnection ()
    	throws Exception
    {
        try {
            
            // The null check is unsynchronised; init rechecks under MUTEX so that only one lookup
            // assigns the source.
            if (DATA_SRC == null)
                init(); // initialize database

            Connection connection = DATA_SRC.getConnection();

            // A DataSource that returns null is treated as a failure, just like a thrown error.
            if (connection == null)
                throw (new Exception("No connection available"));

            if (firstTime) {
                firstTime = false;
                printDriverInformation(connection);
            }

            return (connection);

        } catch (Exception e) {
            // Every failure raises a datastore alarm and is rethrown with the cause dropped; the
            // cause is only logged.
            String msg = "Unable to get DB connection";
        	logger.error (msg, e);
        	AlarmLogger.alarmEvent (AlarmLogger.DATASTORE, msg);
        	throw new PassMarkException (msg);
        }
    }
    
    /**
     * @param ds the DataSource to use for new connections
     */
    public static void setDataSource (DataSource ds)
    {
    	synchronized (MUTEX)
    	{
    		// Setting a source before the first getConnection skips the JNDI lookup altogether.
    		DATA_SRC = ds;
    	}
    }

	/**
	 * Initializes the data source.
	 */
    public static final void init() throws Exception
    {
    	synchronized (MUTEX)
    	{
	    	if (DATA_SRC != null)
	    		return;	// somebody beat us to it
            
            
            Context ctx = new InitialContext();

            // The first name that resolves wins, so the PassMarkDB entries take priority over
            // TestDB.
            for  (int i = 0; i < JNDI_NAMES.length; i++)
            {
            	String jndi = JNDI_NAMES [i];
	    	    try
	    	    {
                  DATA_SRC = (DataSource) ctx.lookup (jndi);
			    	logger.info ("DataSource found at " + jndi);
			    	return;
                } 
                catch (NamingException ex)
                {
                  // Lookup failures are logged only at trace level, so a total failure shows
                  // nothing but the generic exception below.
                  logger.trace ("Lookup error for " + jndi, ex);
                }   // try/catch NamingException
            }       // for jndi names
	    	
	    	throw new Exception("Unable to get DataSource.");
    	}   // synchronized
    }   // init

    private static void printDriverInformation(Connection conn)
    {
        DatabaseMetaData metaData;
        try {
            
            metaData = conn.getMetaData(); 

            if (logger.isDebugEnabled()) {
                String dbName = metaData.getDatabaseProductName();
                String dbVer = metaData.getDatabaseProductVersion();
                String driverName = metaData.getDriverName();
                String driverVer = metaData.getDriverVersion();
                logger.debug ("First connection to database:");
                logger.debug (dbName);
                logger.debug (dbVer);
                logger.debug ("Driver information:");
                logger.debug (driverName);
                logger.debug (driverVer);
            }
            
        } catch (SQLException e) {
            logger.debug ("Unable to obtain database/driver information.");
        }

    }
}
