package com.taldania.dao.sp;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.bean.ConfigSpaceNavigator;
import com.taldania.config.bean.ConfigSpaceTree;
import com.taldania.config.bean.ConfigValue;
import com.taldania.dao.api.DAOConfigSpace;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.db2.ConfigSpaceDB2;
import com.taldania.dao.mssql.ConfigSpaceMSSQL;
import com.taldania.dao.oracle.ConfigSpaceOracle;
import com.taldania.dao.util.DBConnectionFactory;
import com.taldania.dao.util.DBLargeObjectUtil;
import com.taldania.dao.util.JDBCUtil;
import com.taldania.dao.util.StoredProcLogUtil;
import com.taldania.utils.DataType;
import com.rsa.csd.api.PassMarkException;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.CLOB;

import org.apache.log4j.Logger;

/**
 * Base implementation of the DAOConfigSpace interface.  Each ConfigSpace DAO instance must
 * extend from this class.
 *
 */

abstract public class ConfigSpaceStoredProcBase implements DAOConfigSpace
{

    protected static Logger logger = Logger.getLogger( ConfigSpaceStoredProcBase.class );

    /**
     * This static constant inner class offers a mechanism for all SQL string to be
     * accessed by method.
     */

    protected final static class SQLString
    {
        // A statement to add a Config Space
        public final static SQLString SET_CONFIGSPACE = new SQLString();

        // A statement to add a Config Definition
        public final static SQLString SET_CONFIGDEFINITION = new SQLString();

        // A statement to get a Config Space Tree
        public final static SQLString GET_CONFIGSPACE = new SQLString();

        // A statement to get a Config Definition
        public final static SQLString GET_CONFIGDEFINITION = new SQLString();

        public final static SQLString REMOVE_CONFIG = new SQLString();

        // A statement to get a config tree name    
        public final static SQLString GET_CONFIGTREE = new SQLString();

        // A statement to set a config bean  
        public final static SQLString SET_CONFIG_BEAN = new SQLString();

        // A statement to get a config bean  
        public final static SQLString GET_CONFIG_BEAN = new SQLString();

        // A statement to delete a config bean  
        public final static SQLString DEL_CONFIG_BEAN = new SQLString();

        private SQLString()
        {
        }
    }


    /**
     * This method is used to populate a ConfigSpaceTree from the database.
     *
     * @param cst (ConfigSpaceTree object) To be populated from the database based on config tree name.
     * @throws Exception
     */

    public void populateConfigSpaceTree( ConfigSpaceTree cst ) throws Exception
    {
        // Parameter check
        if ( cst == null )
        {
            logger.error( "passed configSpaceTree to be populated is null" );
            throw new PassMarkConfigException( "passed configSpaceTree to be populated is null" );
        }

        Connection con = null;
        Statement dbStmt = null;
        ResultSet configSpaceRS = null;
        ResultSet configDefRS = null;

        try
        {
            // check that connection is not null
            con = DBConnectionFactory.getConnection();

            if ( con == null )
            {
                logger.error( "connection is null; unable to get a DB connection" );
                throw new PassMarkConfigException( "connection is null; unable to get a DB connection" );
            }
            String ConfigSpaceGetSQL = getSQLString( SQLString.GET_CONFIGSPACE );
            String ConfigDefGetSQL = getSQLString( SQLString.GET_CONFIGDEFINITION );

            CallableStatement dbStmt1 = con.prepareCall( ConfigSpaceGetSQL );
            dbStmt = dbStmt1;

            // without parametrized output the cursor is returned as out parameter 1
            if ( !DAOFactory.isParametrizedOutput() )
            {
                dbStmt1.setString( 2, cst.getConfigSpaceTreeName() );
                dbStmt1.registerOutParameter( 1, getCursorDataType() );
            }
            else
            {
                dbStmt1.setString( 1, cst.getConfigSpaceTreeName() );
            }

            // Execute stored procedure
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Begin: Get Config Space using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigSpaceGetSQL )
                    + " for Configuration Tree name = " + cst.getConfigSpaceTreeName() );
            }
            dbStmt1.execute();

            // objectToResultSet is database specific and may return null when the procedure yields
            // no cursor; a null space cursor is treated as a missing tree and fails the call.
            configSpaceRS = objectToResultSet( dbStmt1 );

            //check it was poulated
            if ( configSpaceRS == null )
            {
                logger.error( "ConfigSpaceTree " + cst.getConfigSpaceTreeName() + " is not populated in the database." );
                throw new PassMarkConfigException( "ConfigSpaceTree " + cst.getConfigSpaceTreeName() + " is not populated in the database." );
            }

            // The config definition cursor is opened scroll-sensitive and read-only, unlike the
            // config space cursor, so a driver that cannot scroll may downgrade or reject this
            // call.
            CallableStatement dbStmt2 = con.prepareCall( ConfigDefGetSQL,
                    ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY );
            dbStmt = dbStmt2;

            // without parametrized output the cursor is returned as out parameter 1
            if ( !DAOFactory.isParametrizedOutput() )
            {
                dbStmt2.setString( 2, cst.getConfigSpaceTreeName() );
                dbStmt2.registerOutParameter( 1, getCursorDataType() );
            }
            else
            {
                dbStmt2.setString( 1, cst.getConfigSpaceTreeName() );
            }
            // Execute stored procedure
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Begin: Get Config Definition using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigDefGetSQL )
                    + " for Configuration Tree name = " + cst.getConfigSpaceTreeName() );
            }
            dbStmt2.execute();

            configDefRS = objectToResultSet( dbStmt2 );

            // A null definition cursor is only a warning, because a tree may hold spaces with no
            // definitions yet.
            if ( configDefRS == null )
            {
                logger.warn( "ConfigSpaceTree " + cst.getConfigSpaceTreeName() + " is not populated with any configDefs in the database." );
            }

            ConfigSpace cs = null;
            for ( ; configSpaceRS.next(); )
            {
                // A row with a null SpaceName marks a tree with no config spaces, and the method
                // returns at once, so no config definitions are loaded either.
                if ( configSpaceRS.getString( "SpaceName" ) == null )
                {
                    logger.info( "no configSpaces defined for this configTreeName: " + cst.getConfigSpaceTreeName() );
                    return;
                }
                addConfigSpaceFromResultSet( configSpaceRS, cst );
            }
            //configDefRS could be null if there are no ConfigDefs in the database.
            for ( ; configDefRS != null && configDefRS.next(); )
            {
                // As with the space cursor, a null SpaceName ends the load early; definitions
                // already attached stay on the tree.
                if ( configDefRS.getString( "SpaceName" ) == null )
                {
                    logger.info( "no configSpaces defined for this configTreeName: " + cst.getConfigSpaceTreeName() );
                    return;
                }
                String cd_name = configDefRS.getString( 1 );
                String cs_name = configDefRS.getString( 5 );
                cs = cst.getConfigSpace( cs_name );
                if ( cs == null )
                {
                    logger.error( "no configspace in the configspacetree with this name: " + cs_name
                        + " required for this configdef: " + cd_name );
                    continue;
                }
                addConfigDefFromResultSet( configDefRS, cs );
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "End: Get Config Definition using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigDefGetSQL )
                        + " for Configuration Tree name = " + cst.getConfigSpaceTreeName() );
                }
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "End: Get Config Space using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigSpaceGetSQL )
                        + " for Configuration Tree name = " + cst.getConfigSpaceTreeName() );
                }
            }

        }
        finally
        {
            // Both calls pass the same connection and the last statement held in dbStmt, so the
            // first call closes them and the second only adds closing configDefRS; dbStmt1 is no
            // longer referenced here once dbStmt2 replaces it.
            JDBCUtil.closeAll( con, dbStmt, configSpaceRS );
            JDBCUtil.closeAll( con, dbStmt, configDefRS );
        }
    }

    /**
     * This method is used to set a single configSpace of a ConfigSpaceTree into the database.
     *
     * @param con (java.sql.Connection) if it is null, this method will get a connection from DBConnectionFactory; otherwise, use the passed connection
     * @param cs  (ConfigSpace Object)  the configSpace is to be available in the passed connection and committed later on
     * @throws Exception
     */

    public void setConfigSpace( Connection con, ConfigSpace cs, String configName ) throws Exception
    {
        Statement dbStmt = null;
        ResultSet rs = null;

        // A connection obtained here is never committed or closed by this method; only the
        // statement is closed in the finally block, so the caller owns the connection and its
        // transaction in both cases.
        if ( con == null )
        {
            con = DBConnectionFactory.getConnection();
        }
        try
        {
            if ( cs == null )
            {
                logger.error( "passed configSpace is null, failed to set data to DB" );
                throw new PassMarkConfigException( "passed configSpace is null, failed to set data to DB" );
            }
            // Store ConfigSpace
            String ConfigSpaceADDSQL = getSQLString( SQLString.SET_CONFIGSPACE );

            CallableStatement dbStmt1 = con.prepareCall( ConfigSpaceADDSQL );
            dbStmt = dbStmt1;

            dbStmt1.setString( 1, cs.getSpaceName() );
            dbStmt1.setString( 2, cs.getParentName() );
            dbStmt1.setString( 3, cs.getOverRidable() );
            dbStmt1.setString( 4, cs.isHotUpdatable() );
            dbStmt1.setString( 5, configName );

            // Out parameter
            dbStmt1.registerOutParameter( 6, java.sql.Types.INTEGER );
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Begin: Set Config Space using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigSpaceADDSQL )
                    + " for Configuration Space name = " + cs.getSpaceName() );
            }
            dbStmt1.execute();
            // The space id produced by the procedure is written back into the bean before its
            // definitions are stored.
            int spaceId = dbStmt1.getInt( 6 );
            cs.setSpaceId( spaceId );

            // For each ConfigTree Node, create a row in ConfigDef
            java.util.List cdTreeList = cs.getConfigTreeList();

            //no configDefs in this configSpace
            if ( cdTreeList == null
                || cdTreeList.isEmpty() )
            {
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "this configSpace: " + cs.getSpaceName()
                        + " has no configDefinitionTree" );

                }
                return;
            }

            java.util.Iterator cdIterator = cdTreeList.iterator();
            if ( cdIterator == null )
            {
                logger.error( "inserting configDefs failed since configTree of "
                     + cs.getSpaceName() + " returned null iterator" );

                // This exception is caught by the outer handler and rethrown as
                // PassMarkConfigException like every other failure here.
                throw new javax.naming.ConfigurationException( "inserting configDefs failed since configTree of "
                     + cs.getSpaceName() + " returned null iterator" );
            }
            for ( ; cdIterator.hasNext(); )
            {
                ConfigDefinition cd = null;
                try
                {
                    cd = ( ConfigDefinition ) cdIterator.next();
                }
                catch ( Exception ex )
                {
                    logger.error( "ConfigTree has an invalid node: "
                        + ex.getMessage() + "; failed to set data to DB" );
                    if ( logger.isDebugEnabled() )
                    {
                        logger.debug( "exception: " + ex.getMessage(), ex );
                    }
                    throw new PassMarkConfigException( "ConfigTree has an invalid node: "
                         + ex.getMessage() + "; failed to set data to DB" );
                }

                if ( cd == null )
                {
                    logger.error( "ConfigTree has a null configDefinition, failed to set data to DB" );
                    throw new PassMarkConfigException( "ConfigTree has a null configDefinition, failed to set data to DB" );
                }
                // Store ConfigDefinition
                String ConfigDefADDSQL = getSQLString( SQLString.SET_CONFIGDEFINITION );

                // A fresh statement is prepared for every definition and closed in the finally
                // block below, so a failure on one definition still releases its statement before
                // the error propagates.
                CallableStatement dbStmt2 = con.prepareCall( ConfigDefADDSQL );

                try
                {
                    dbStmt2.setString( 1, cd.getConfigName() );

                    //convert object to string
                    String dt = null;
                    DataType datatype = cd.getDataType();
                    if ( datatype != null )
                    {
                        dt = datatype.toString();
                    }
                    dbStmt2.setString( 2, dt );
                    dbStmt2.setString( 3, cd.getComment() );
                    dbStmt2.setString( 4, cd.getSpaceName() );

                    //convert object to LOB object
                    ConfigValue configValue = cd.getConfigValue();
                    String cv = null;

                    // The config value is bound in a database specific way: Oracle gets a CLOB
                    // built on this connection from toString(), DB2 gets getValue() as a CLOB,
                    // MSSQL gets getValue() as a string. When configValue is null it is bound as
                    // SQL null; for any other subclass a value leaves parameter 5 unbound.
                    if ( configValue != null )
                    {
                        if ( this instanceof ConfigSpaceOracle )
                        {
                            CLOB clob = null;
                            clob = DBLargeObjectUtil.getCLOB( con, configValue.toString() );
                            dbStmt2.setObject( 5, clob );
                        }
                        if ( this instanceof ConfigSpaceDB2 )
                        {
                            cv = configValue.getValue();
                            dbStmt2.setObject( 5, cv, java.sql.Types.CLOB );
                        }
                        if ( this instanceof ConfigSpaceMSSQL )
                        {
                            cv = configValue.getValue();
                            dbStmt2.setString( 5, cv );
                        }
                    }
                    else
                    {
                        dbStmt2.setNull( 5, ( this instanceof ConfigSpaceMSSQL ) ? java.sql.Types.VARCHAR : java.sql.Types.CLOB );
                    }

                    dbStmt2.setInt( 6, cd.getReferenceId() );
                    dbStmt2.setString( 7, cd.getSessionLock() );
                    dbStmt2.setString( 8, cd.getOverRidable() );
                    dbStmt2.setString( 9, cd.getHotUpdatable() );
                    dbStmt2.setString( 10, configName );
                    // Parameter 12 is bound before out parameter 11 is registered; JDBC allows any
                    // order as long as all are set before execute.
                    dbStmt2.setString( 12, cd.getGroupName() );
                    // Out parameter
                    dbStmt2.registerOutParameter( 11, java.sql.Types.INTEGER );
                    if ( logger.isDebugEnabled() )
                    {
                        logger.debug( "Begin: Set Config Definition using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigDefADDSQL )
                            + " for Config Definition name = " + cd.getConfigName() );
                    }
                    dbStmt2.execute();

                    if ( logger.isDebugEnabled() )
                    {
                        logger.debug( "End: Set Config Definition using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigDefADDSQL )
                            + " for Config Definition name = " + cd.getConfigName() );
                    }
                    // The config id from out parameter 11 is copied back into the definition bean
                    // so the in-memory tree matches the stored rows.
                    int configId = dbStmt2.getInt( 11 );
                    cd.setConfigId( configId );
                    if ( logger.isDebugEnabled() )
                    {
                        logger.debug( "End: Set Config Space using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigSpaceADDSQL )
                            + " for Configuration Space name = " + cs.getSpaceName() );
                    }
                }
                finally
                {
                    // regardless to have exception or not, close the dbStach to avoid MEMORY LEAK!
                    if ( dbStmt2 != null )
                    {
                        dbStmt2.close();
                        dbStmt2 = null;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            logger.error( "failed to set configSpace: " + e.getMessage(), e );
            throw new PassMarkConfigException( "failed to set configSpace: " + e.getMessage() );
        }
        finally
        {
            // regardless to have exception or not, close the dbStach to avoid MEMORY LEAK!
            JDBCUtil.closeAll( null, dbStmt, rs );
        }
    }

    /**
     * This method is used to set up all configDef info of  a ConfigSpaceTree into the database.
     *
     * @param cst (ConfigSpaceTree object) to be stored in the database
     * @throws Exception
     */
    public void setConfigSpaceTree( ConfigSpaceTree cst ) throws Exception
    {
        // Parameter check
        if ( cst == null )
        {
            logger.error( "Passed ConfigSpaceTree is null; failed to set data to DB" );
            throw new PassMarkConfigException( "Passed ConfigSpaceTree is null; failed to set data to DB" );
        }

        Connection con = null;
        Statement dbStmt = null;
        ResultSet rs = null;
        try
        {
            // check that connection is not null
            con = DBConnectionFactory.getConnection();

            if ( con == null )
            {
                logger.error( "connection is null; unable to get a DB connection" );
                throw new PassMarkConfigException( "connection is null; unable to get a DB connection" );
            }

            // MSSQL stays in autocommit, so each stored procedure call commits on its own and a
            // failure leaves the tree partly replaced; other databases run the clear and all
            // inserts as one transaction.
            if ( this instanceof ConfigSpaceMSSQL )
            {
                logger.info( "MSSql will not set autocommit to false." );
            }
            else
            {
                con.setAutoCommit( false );
            }

            // clear all configDef in database for this configTree before setting them in
            clearConfigSpaceTree( con, cst.getConfigSpaceTreeName() );

            ConfigSpaceNavigator itr = cst.getNavigator();
            while ( itr != null && itr.hasNext() )
            {
                ConfigSpace cs = null;
                cs = itr.next();

                if ( cs == null )
                {
                    logger.error( "configSpaceTree has a null configSpace, failed to set data to DB" );
                    throw new PassMarkConfigException( "configSpaceTree has a null configSpace, failed to set data to DB" );
                }

                //Call setConfigSpace to set data to DB
                setConfigSpace( con, cs, cst.getConfigSpaceTreeName() );
            }
            //Do commit if there is no exception
            if ( !( DAOFactory.getDAO( "ConfigSpace" ) instanceof ConfigSpaceMSSQL ) )
            {
                /* Commit the transaction */
                con.commit();
            }


        }
        catch ( Exception e )
        {
            // Rollback transaction in case of exception; no rollback for MSSQL
            if ( con != null && !( DAOFactory.getDAO( "ConfigSpace" ) instanceof ConfigSpaceMSSQL ) )
            {
                // Rollback undoes the clear as well as any inserts, leaving the previously stored
                // tree in place.
                con.rollback();
            }

            logger.error( "failed to set configSpace: " + e.getMessage() );
            throw new PassMarkConfigException( "failed to set configSpace: " + e.getMessage() );
        }
        finally
        {
            // Close all database connection(s)
            JDBCUtil.closeAll( con, dbStmt, rs );
        }
    }


    /**
     * This method is used to clear up all configDef info of  a ConfigSpaceTree in the database.
     *
     * @param con (java.sql.Connection) if it is null, this method will get a connection from DBConnectionFactory; otherwise, use the passed connection
     * @throws Exception
     */
    public void clearConfigSpaceTree( Connection con, String configTreeName ) throws Exception
    {
        Statement dbStmt = null;
        ResultSet rs = null;
        boolean shouldCloseConnection = false;
        try
        {
            // Only a connection opened here is closed afterwards; a passed connection stays open
            // so the caller can keep using its transaction.
            if ( con == null )
            {
                con = DBConnectionFactory.getConnection();
                shouldCloseConnection = true;
            }

            String ConfigDefDelSQL = getSQLString( SQLString.REMOVE_CONFIG );

            // dbStmt is never assigned, so the finally block does not close dbStmt1.
            CallableStatement dbStmt1 = con.prepareCall( ConfigDefDelSQL );
            dbStmt1.setString( 1, configTreeName );

            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Begin: Remove Config Space using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigDefDelSQL )
                    + " for Configuration Tree name = " + configTreeName );
            }

            dbStmt1.execute();

            if ( logger.isDebugEnabled() )
            {
                logger.debug( "End: Remove Config Space using Stored Procedure " + StoredProcLogUtil.formatedString( ConfigDefDelSQL )
                    + " for Configuration Tree name = " + configTreeName );
            }

        }
        finally
        {
            if ( shouldCloseConnection )
            {
                JDBCUtil.closeAll( con, dbStmt, rs );
            }
            else
            {
                JDBCUtil.closeAll( null, dbStmt, rs );
            }
        }
    }


    /**
     * Populate a ConfigSpaceTree fromResultSet
     *
     * @param configSpaceRS  (ResultSet Object) of configSpace fields
     * @param configSpaceTree  (configSpaceTree Object) configSpace is to be available
     * @throws SQLException
     */
    private void addConfigSpaceFromResultSet( ResultSet configSpaceRS, ConfigSpaceTree configSpaceTree ) throws SQLException, PassMarkConfigException
    {

        ConfigSpace cs = new ConfigSpace();

        cs.setSpaceId( configSpaceRS.getInt( 1 ) );
        cs.setSpaceName( configSpaceRS.getString( 2 ) );
        cs.setParentName( configSpaceRS.getString( 3 ) );
        cs.setOverRidable( configSpaceRS.getString( 4 ) );
        cs.setHotUpdatable( configSpaceRS.getString( 5 ) );
        cs.setCreated( configSpaceRS.getDate( 6 ) );
        cs.setConfigTreeName( configSpaceTree.getConfigSpaceTreeName() );
        configSpaceTree.addConfigSpace( cs );
    }

    /**
     * Populate a ConfigSpace fromResultSet
     *
     * @param configDefRS  (ResultSet Object) of configDefinition fields
     * @param configSpace  (configSpace Object) configDefinition is to be available
     * @throws PassMarkConfigException
     * @throws SQLException
     * @throws IOException
     */
    private static void addConfigDefFromResultSet( ResultSet configDefRS, ConfigSpace configSpace ) throws PassMarkConfigException, SQLException, IOException
    {
        ConfigDefinition cd = new ConfigDefinition();

        cd.setConfigName( configDefRS.getString( 1 ) );

        cd.setDataType( configDefRS.getString( 2 ) );

        cd.setComment( configDefRS.getString( 3 ) );

        cd.setConfigId( configDefRS.getInt( 4 ) );

        cd.setSpaceName( configDefRS.getString( 5 ) );

        //convert clob to string
        if ( DAOFactory.getDAO( "ConfigSpace" ) instanceof ConfigSpaceMSSQL )
        {
            cd.setConfigValue( configDefRS.getString( 6 ) );
        }
        else
        {
            cd.setConfigValue( DBLargeObjectUtil.getStringFromClob( configDefRS.getClob( 6 ) ) );
        }
        cd.setReferenceId( configDefRS.getInt( 7 ) );
        cd.setSessionLock( configDefRS.getString( 8 ) );
        cd.setOverRidable( configDefRS.getString( 9 ) );
        cd.setHotUpdatable( configDefRS.getString( 10 ) );
        cd.setCreated( configDefRS.getDate( 11 ) );
        cd.setGroupName( configDefRS.getString( 12 ) );
        cd.setSource( "DATABASE_SOURCE" );

        configSpace.addConfigDefinition( cd );
    }

    /**
     * Returns the tree names in cursor order, or an empty list when the cursor has no rows; any
     * failure, including a null result set, becomes a DatabaseException.
     */
    public List getConfigTreeNames() throws PassMarkException
    {
        Connection con = null;
        CallableStatement dbStmt1 = null;
        ResultSet rs = null;
        String getConfigTrees = getSQLString( SQLString.GET_CONFIGTREE );

        try
        {
            con = DBConnectionFactory.getConnection();

            dbStmt1 = con.prepareCall( getConfigTrees );

            // Register out parameter
            if ( !DAOFactory.isParametrizedOutput() )
            {
                dbStmt1.registerOutParameter( 1, getCursorDataType() );
            }

            // Execute stored procedure
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Begin: Get Config Tree Name using Stored Procedure " + StoredProcLogUtil.formatedString( getConfigTrees ) );
            }
            dbStmt1.execute();

            if ( logger.isDebugEnabled() )
            {
                logger.debug( "End: Get Config Tree Name using Stored Procedure " + StoredProcLogUtil.formatedString( getConfigTrees ) );
            }

            // Fetch results from the result set
            rs = objectToResultSet( dbStmt1 );

            List ans = new ArrayList();

            while ( rs.next() )
            {
                ans.add( rs.getString( "configtreename" ) );
            }
            return ans;

        }
        catch ( Exception ex )
        {

            logger.error( "Caught SQL exception: " + " ConfigSpaceStoredProcBase.getConfigTreeNames ; " + "Throwing PassMark DatabaseException", ex );

            throw new PassMarkException.DatabaseException( "ConfigSpaceStoredProcBase.getConfigTreeNames Failed " + ex );

        }
        finally
        {
            JDBCUtil.closeAll( con, dbStmt1, rs );
        }
    }

    /**
     * This method is used to set a config Bean
     *
     * @param configTreeName (Name of the configSpaceTree this configDefinition is stored against)
     * @param configSpaceName (Name of the configSpace this configDefinition is stored against)
     * @param configDefinition (configDefinition Object)
     * @returns true if the configBean is set successfully
     * @throws Exception
     */

    public boolean setConfigBean( String configTreeName, String configSpaceName, ConfigDefinition configDef ) throws Exception
    {

        Connection con = null;
        CallableStatement dbStmt1 = null;
        ResultSet rs = null;
        String getConfigBean = getSQLString( SQLString.SET_CONFIG_BEAN );

        try
        {
            con = DBConnectionFactory.getConnection();

            dbStmt1 = con.prepareCall( getConfigBean );

            dbStmt1.setString( 1, configTreeName );

            dbStmt1.setString( 2, configSpaceName );

            dbStmt1.setString( 3, configDef.getComment() );
            dbStmt1.setString( 4, configDef.getConfigName() );
            dbStmt1.setString( 5, configDef.getGroupName() );
            dbStmt1.setString( 6, configDef.getHotUpdatable() );
            dbStmt1.setString( 7, configDef.getOverRidable() );
            dbStmt1.setString( 8, configDef.getSessionLock() );
            dbStmt1.setInt( 9, configDef.getConfigId() );
            dbStmt1.setInt( 10, configDef.getReferenceId() );

            //convert object to Varchar 
            ConfigValue configValue = configDef.getConfigValue();
            // A null config value or data type is passed to the procedure as SQL null.
            String cv = null;

            if ( configValue != null )
            {
                cv = configValue.getValue();
            }
            dbStmt1.setString( 11, cv );

            //convert object to Varchar
            String dt = null;
            DataType datatype = configDef.getDataType();
            if ( datatype != null )
            {
                dt = datatype.toString();
            }
            dbStmt1.setString( 12, dt );


            // Execute stored procedure
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Begin: Set Config Bean using Stored Procedure " + StoredProcLogUtil.formatedString( getConfigBean ) );
            }
            dbStmt1.executeUpdate();

            if ( logger.isDebugEnabled() )
            {
                logger.debug( "End: Set Config Bean using Stored Procedure " + StoredProcLogUtil.formatedString( getConfigBean ) );
            }
            return true;

        }
        catch ( Exception ex )
        {
            logger.error( "Caught SQL exception: " + " ConfigSpaceStoredProcBase.setConfigBean ; " + "Throwing PassMark DatabaseException", ex );
            throw new com.rsa.csd.api.PassMarkException.DatabaseException( "ConfigSpaceStoredProcBase.setConfigBean Failed " + ex );

        }
        finally
        {
            JDBCUtil.closeAll( con, dbStmt1, rs );
        }
    }


    /**
     * This method is used to get a config Bean
     *
     * @param configTreeName (Name of the configSpaceTree this configDefinition is stored against)
     * @param configSpaceName (Name of the configSpace this configDefinition is stored against)
     * @param configDefinition (configDefinition Object)
     * @returns a configDefinition from backend DB if it exists.
     * @throws Exception
     */

    public ConfigDefinition getConfigBean( String configTreeName, String configSpaceName, ConfigDefinition configDef ) throws Exception
    {

        Connection con = null;
        CallableStatement dbStmt1 = null;
        ResultSet rs = null;
        String getConfigBean = getSQLString( SQLString.GET_CONFIG_BEAN );

        ConfigDefinition cdef = new ConfigDefinition();
        ConfigSpace cs = new ConfigSpace();

        try
        {
            con = DBConnectionFactory.getConnection();

            dbStmt1 = con.prepareCall( getConfigBean );

            // without parametrized output the cursor is returned as out parameter 1
            if ( !DAOFactory.isParametrizedOutput() )
            {
                dbStmt1.registerOutParameter( 1, getCursorDataType() );
                dbStmt1.setString( 2, configTreeName );
                dbStmt1.setString( 3, configSpaceName );
                dbStmt1.setString( 4, configDef.getConfigName() );
            }
            else
            {
                dbStmt1.setString( 1, configTreeName );
                dbStmt1.setString( 2, configSpaceName );
                dbStmt1.setString( 3, configDef.getConfigName() );
            }

            // Execute stored procedure
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Begin: Get Config Bean using Stored Procedure " + StoredProcLogUtil.formatedString( getConfigBean ) );
            }
            // The executeQuery result is discarded; the rows are read again through
            // objectToResultSet, which handles the cursor out parameter when there is one.
            dbStmt1.executeQuery();

            if ( logger.isDebugEnabled() )
            {
                logger.debug( "End: Get Config Bean using Stored Procedure " + StoredProcLogUtil.formatedString( getConfigBean ) );
            }

            // Fetch results from the result set
            rs = objectToResultSet( dbStmt1 );
            if ( rs == null )
            {
                return null;
            }
            else
            {
                if ( rs.next() )
                {
                    addConfigDefFromResultSet( rs, cs );
                }
                else
                {
                    return null;
                }
            }

            String keyNamestr = null;

            // The definition read back is looked up by the requested definition's name.
            keyNamestr = configDef.getConfigName();

            cdef = cs.getConfigDefinition( keyNamestr, null );

            return cdef;
        }
        catch ( Exception ex )
        {
            logger.error( "Caught SQL exception: " + " ConfigSpaceStoredProcBase.getConfigBean ; " + "Throwing PassMark DatabaseException", ex );
            throw new com.rsa.csd.api.PassMarkException.DatabaseException( "ConfigSpaceStoredProcBase.getConfigBean Failed " + ex );
        }
        finally
        {
            JDBCUtil.closeAll( con, dbStmt1, rs );
        }
    }


    /**
     * This method is used to delete a config Bean
     *
     * @param configTreeName (Name of the configSpaceTree this configDefinition is stored against)
     * @param configSpaceName (Name of the configSpace this configDefinition is stored against)
     * @param configDefName (Name of the configDefinition)
     * @returns void
     * @throws Exception
     */

    public void deleteConfigDefinitionValue( String configTreeName, String configSpaceName, String configDefName ) throws Exception
    {

        Connection con = null;
        CallableStatement dbStmt1 = null;
        ResultSet rs = null;
        String delConfigBean = getSQLString( SQLString.DEL_CONFIG_BEAN );

        try
        {
            con = DBConnectionFactory.getConnection();

            dbStmt1 = con.prepareCall( delConfigBean );

            dbStmt1.setString( 1, configTreeName );

            dbStmt1.setString( 2, configSpaceName );

            dbStmt1.setString( 3, configDefName );

            // Execute stored procedure
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Begin: Delete Config Bean using Stored Procedure " + StoredProcLogUtil.formatedString( delConfigBean ) );
            }
            dbStmt1.execute();

            if ( logger.isDebugEnabled() )
            {
                logger.debug( "End: Get Config Bean using Stored Procedure " + StoredProcLogUtil.formatedString( delConfigBean ) );
            }


        }
        catch ( Exception ex )
        {
            logger.error( "Caught SQL exception: " + " ConfigSpaceStoredProcBase.deleteConfigDefinitionValue ; " + "Throwing PassMark DatabaseException", ex );
            throw new com.rsa.csd.api.PassMarkException.DatabaseException( "ConfigSpaceStoredProcBase.deleteConfigDefinitionValue Failed " + ex );
        }
        finally
        {
            JDBCUtil.closeAll( con, dbStmt1, rs );
        }
    }


    /**
     * Abstract method to get database specific SQL strings. And all config space stored procedure
     * specific SQL strings are defined as static constants of the inner class SQLString.
     *
     * @param str A instance of SQLString.
     * @return A database and application specific SQL string.
     */
    protected abstract String getSQLString( SQLString str );

    /*
    *This abstract method retrieves the cursor datatype for each database.
    */
    protected abstract int getCursorDataType();

    /*
    *This abstract method retrieves result set from a CallableStatement for each database.
    */
    protected abstract ResultSet objectToResultSet( Object cStatement ) throws SQLException;

}
