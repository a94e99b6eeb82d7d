/*
 * Keeps one static registry of DAO objects keyed by type string, shared by every DAOFactory
 * instance and every caller. Spring fills it through an instance's setDAOConfig or setDAOs, and
 * callers then read from it through the static getDAO. Each lookup, and each reload, hands the
 * Hibernate SessionFactory bean to DAOs that are GenericDaoHibernate or HibernateCacheDao
 * instances. That bean comes from AppContext if the Spring context is initialized, otherwise from
 * the ApplicationContext saved by setApplicationContext. configPostProcess is meant to run after
 * the setters: it falls back to DAOConfigOracle when nothing was registered and warns about listed
 * types that have no entry.
 */
package com.taldania.dao.api;

import com.taldania.dao.cache.HibernateCacheDao;
import com.taldania.dao.config.DAOConfig;
import com.taldania.dao.config.DAOConfigOracle;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.rsa.csd.dao.api.DAO;
import com.rsa.csd.dao.hibernate.GenericDaoHibernate;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * DAO provider factory. It's client's responsibility to ensure that this factory is instantiated in upper
 * layer (Service layer for example) by implementing IoC pattern. 
 *
 */
public class DAOFactory implements ApplicationContextAware {
    /**
     * Static and public, so its value is global. setDAOConfig overwrites it with the most recently
     * passed config's flag, and any code can also assign it directly.
     */
    public static boolean parametrizedOutput;

    // DAO interface identifiers
    public static final String BINDINGS_DAO   = "Bindings";
    public static final String DEVICE_DAO     = "Desktops";
    public static final String GROUP_DAO      = "Groups";
    public static final String KEY_SEED_DAO   = "MsgCodeKey";
    public static final String ORG_DAO        = "Orgs";
    public static final String USER_CHANGE_HISTORY_DAO = "UserChangeHistory";
    public static final String USERS_DAO      = "Users";
    public static final String CONFIG_SPACE_DAO = "ConfigSpace";
    public static final String CONTACTS_DAO   = "Contacts";
    public static final String NOTIFICATION_DAO   = "Notification";
    public static final String EFN_DAO   = "Efn";
    public static final String MCF_DAO = "Mcf";
    public static final String CALLER_DAO = "Caller";
    public static final String SESSION_DAO = "Session";
    public static final String OOB_BILLING_DAO = "OobBilling";
    public static final String BILLING_DAO = "Billing";
    public static final String SESSION_ACSP_DAO = "SessionAcsp";
    public static final String TRANSACTIONS_DAO = "transactions";
    public static final String KEY_SEED_DEFAULTS = "MsgCodeKeyDeafults";
    public static final String EFN_META_DATA  = "efnMetaData";
    public static final String EVENT_NOTIFICATION  = "EventNotification";
    public static final String EVENT_LOG = "EventLog";
    
    /**
     * Only the types in this array are checked by configPostProcess. A new type constant gets no
     * startup warning unless it is added here too.
     */
    private static final String[] ALL_DAO_TYPES = { BINDINGS_DAO, DEVICE_DAO, GROUP_DAO, KEY_SEED_DAO, ORG_DAO, 
                                                    USER_CHANGE_HISTORY_DAO, USERS_DAO, CONFIG_SPACE_DAO, CONTACTS_DAO, 
                                                    NOTIFICATION_DAO, EFN_DAO, MCF_DAO, SESSION_DAO, CALLER_DAO,
                                                    SESSION_ACSP_DAO, TRANSACTIONS_DAO, KEY_SEED_DEFAULTS, 
                                                    EFN_META_DATA, EVENT_NOTIFICATION, EVENT_LOG};
    
    /**
     * Holds the last SessionFactory that getSessionFactory found. If neither context source
     * supplies one, the previous value is returned again.
     */
    private static SessionFactory sessionFactory=null;
    
    /**
     * Get a DAO instance by its UNIQUE identifier defined in DAOFactory class.
     * 
     * @param daoKey Identifier of the DAO instance.
     * @return Instance of the requested DAO, or null if none is configured.
     */
    public static DAO getDAO(final String daoKey) {
    	
    	// The registry is a raw HashMap, hence the cast. A key that was never registered yields
    	// null.
    	final DAO theDAO = (DAO)instances.get(daoKey);
        // A missing DAO is logged and raised as a CONFIG alarm but not thrown, so the caller
        // receives null and must check for it.
        if (theDAO == null) {
           String msg = "getDAO:  No DAO found for type: " + daoKey + ". "
            + "Check the config files to verify instantiation "
            + "and configuration of a DAOFactory object prior to calls to getDAO";
           logger.error(msg); 
           AlarmLogger.alarmEvent(AlarmLogger.CONFIG, msg);
        }
        
        // This runs even when theDAO is null; both instanceof checks are then false and nothing
        // happens. Injecting on every lookup hands the DAO whatever SessionFactory the context
        // currently supplies.
        setSessionFactory(theDAO);
        
        return theDAO;
    }
    
    private static void setSessionFactory(final DAO theDAO){
        
    	// DAOs of any other class pass through untouched.
    	if (theDAO instanceof GenericDaoHibernate) {
    		 ((GenericDaoHibernate)theDAO).setSessionFactory(getSessionFactory());
    	} else if (theDAO instanceof HibernateCacheDao) {
    		((HibernateCacheDao)theDAO).setSessionFactory(getSessionFactory());
    	}
    }
    
    /**
     * Convenience shortcut for the factory to return User change history DAO object.
     * @return the user change history DAO
     */
    public static UserChangeHistoryDAO getUserChangeHistoryDAO() {
        // A registered object that is not a UserChangeHistoryDAO causes a ClassCastException here.
        // A missing one comes back as null.
        return (UserChangeHistoryDAO)getDAO(USER_CHANGE_HISTORY_DAO);
    }
    
    /**
     * putAll merges into the shared registry: keys in the config replace existing entries, and all
     * other entries are kept.
     */
    public void setDAOConfig(final DAOConfig daoConfig) {
        instances.putAll(daoConfig.getDAOs());
        parametrizedOutput = daoConfig.isParametrizedOutput();
    }

    /**
     * Re-injects into every registered DAO, fetching the SessionFactory once per entry.
     */
    public static void reload() {
    	final Set<Map.Entry> values = instances.entrySet();
    	for (final Map.Entry dao : values) {
        	setSessionFactory((DAO)dao.getValue());
    	}
    }
    
    public static boolean isParametrizedOutput() {
        return parametrizedOutput;
    }

    /**
     * Uses the same merge as setDAOConfig. Every value must be a DAO, or reload fails on its cast.
     */
    public void setDAOs(final Map daos) {
        instances.putAll(daos);
    }

    @Deprecated
    private static final String getDAOKey(final String dao, final String modeOrType) {
        // For example, ("Users", "rdbms") gives "Users.rdbms".
        return dao + "." + modeOrType;
    }

    public void configPostProcess() {
        // An empty registry at this point means neither setter ran, so the Oracle config is loaded
        // instead.
        if (instances.isEmpty()) {
            logger.error("DAOFactory not configured correctly in Spring config files!");
            logger.info("Using default DAOConfigOracle for backward compatibility");
            setDAOConfig(new DAOConfigOracle());
        }
        // Missing types only produce warnings. Startup continues, and a later getDAO for that type
        // returns null.
        for (int i = 0; i < ALL_DAO_TYPES.length; i++) {
        	final String daoType = ALL_DAO_TYPES[i];
            if (instances.get(daoType) == null) {
                logger.warn("No DAO class for type " + daoType + " specified.");
                logger.warn("This may cause trouble during application runtime.");
            }
        }
    }

    @Deprecated
    private static final String getModeKey(final String daoKey) {
        // For example, "Users" gives "Users.mode".
        return daoKey + ".mode";
    }

	/**
	 * @return the configured schema name.
	 */
	public static String getSchemaName() {
		// Returns "pmsecure" until setSchemaName is called.
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		// An instance setter writing a static field, so the last call wins for the whole
		// application.
		DAOFactory.schemaName = schemaName;
	}

	private static String dbType = null;
    private static String defaultMode = null;
    private static String schemaName = "pmsecure";

	private static ApplicationContext appContext = null;

    // A map of the DAO instances, keyed by DAO type.
    private static HashMap instances = new HashMap();

    private static Logger logger = Logger.getLogger(DAOFactory.class);

    private static final String FILE = "file";
    private static final String LDAP = "ldap";
    private static final String MYSQL = "mysql";
    private static final String ORACLE = "oracle";
    private static final String RDBMS = "rdbms";
    private static final String SOAP = "soap";
    private static final String MSSQL = "mssql";
    private static final String DB2 = "db2";

    private static final String DEFAULT_DAO_MODE = RDBMS;
    private static final String DEFAULT_DB_TYPE = ORACLE;

    @Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Stored statically so the static getSessionFactory can reach it. It is consulted only
		// when AppContext reports that the Spring context is not initialized.
		appContext = applicationContext;
	}

	private static SessionFactory getSessionFactory() {
	    // AppContext takes precedence. Its optional lookup may also return null, which replaces
	    // any cached value.
	    if(AppContext.isSpringContextInitialized()) {
	        sessionFactory = (SessionFactory)AppContext.getOptionalBean("sessionFactory");
	    } else if(appContext.containsBean("sessionFactory")) {
	    	// This branch runs only when Spring is not initialized and the saved context contains
	    	// the bean.
	    	sessionFactory = (SessionFactory) appContext.getBean("sessionFactory");
	    }
		return sessionFactory;
	}
}
