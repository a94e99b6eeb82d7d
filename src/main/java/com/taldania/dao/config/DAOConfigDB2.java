/*
 * Builds a single name-keyed registry of DAO objects for DB2 and hands it out through getDAOs. It
 * also offers a setter and a Spring init hook that feed the schema qualifier held in DB2Util. The
 * registry is a static map filled once when the class loads, so every instance returns the same
 * map. Loading it constructs ConfigSpaceDB2 and DB2BillingDAO, whose static SQL strings call
 * DB2Util.GetQualifierName at that moment. A schema name set later through setSchemaName or found
 * by afterPropertiesSet affects only qualifier reads made after that.
 */
package com.taldania.dao.config;

import com.taldania.dao.cache.KeySeedCachingDAO;
import com.taldania.dao.db2.ConfigSpaceDB2;
import com.taldania.dao.db2.DB2BillingDAO;
import com.taldania.dao.db2.DB2Util;
import com.rsa.csd.dao.hibernate.BillingTransHibernateDAOImpl;
import com.rsa.csd.dao.hibernate.BindingsHibernate;
import com.rsa.csd.dao.hibernate.CallerCredentialsHibernate;
import com.rsa.csd.dao.hibernate.ContactsHibernate;
import com.rsa.csd.dao.hibernate.DesktopsHibernate;
import com.rsa.csd.dao.hibernate.EFNHibernate;
import com.rsa.csd.dao.hibernate.EFNMetaDataHibernate;
import com.rsa.csd.dao.hibernate.EventLogHibernate;
import com.rsa.csd.dao.hibernate.EventNotificationHibernate;
import com.rsa.csd.dao.hibernate.GroupsHibernate;
import com.rsa.csd.dao.hibernate.McfHibernate;
import com.rsa.csd.dao.hibernate.MsgCodeKeyDefaultHibernate;
import com.rsa.csd.dao.hibernate.MsgCodeKeysHibernate;
import com.rsa.csd.dao.hibernate.NotificationHibernate;
import com.rsa.csd.dao.hibernate.OrgsHibernate;
import com.rsa.csd.dao.hibernate.SessionAcspHibernateDaoImpl;
import com.rsa.csd.dao.hibernate.SessionsHibernate;
import com.rsa.csd.dao.hibernate.TransactionsHibernate;
import com.rsa.csd.dao.hibernate.UserChangeHistoryHibernate;
import com.rsa.csd.dao.hibernate.UsersHibernate;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

/**
 * DAO configuration for a DB2 database. Holds the instances that implement the
 * DAO interfaces, keyed by name. The DB2 schema name can be set via configuration.
 */
public class DAOConfigDB2 implements DAOConfig, InitializingBean  {
	
	/**
	 * Static, so shared by all instances and filled only by the block below. Keys are matched
	 * case-sensitively, so "transactions", "efnMetaData" and "MsgCodeKeyDeafults" must be looked
	 * up exactly as written.
	 */
	private static Map<String,Object> instances = new HashMap<String,Object>(); 
	
	static {
		instances.put("Users", new UsersHibernate());
		instances.put("Desktops", new DesktopsHibernate());
		instances.put("Bindings", new BindingsHibernate());
		// Callers get the KeySeedCachingDAO wrapper around MsgCodeKeysHibernate, not the Hibernate
		// DAO alone.
		instances.put("MsgCodeKey", new KeySeedCachingDAO(new MsgCodeKeysHibernate()));
		instances.put("UserChangeHistory", new UserChangeHistoryHibernate());
		// ConfigSpace and Billing are the only entries backed by DB2-specific classes; the other
		// twenty are the same Hibernate classes the MSSQL and Oracle registries use.
		instances.put("ConfigSpace", new ConfigSpaceDB2());
		instances.put("Contacts", new ContactsHibernate());
		instances.put("Groups", new GroupsHibernate());
		instances.put("Orgs", new OrgsHibernate());
		instances.put("Notification", new NotificationHibernate());
		instances.put("Efn", new EFNHibernate());
		instances.put("Mcf", new McfHibernate());
		instances.put("Session", new SessionsHibernate());
		instances.put("Caller", new CallerCredentialsHibernate());	
		instances.put("OobBilling", new BillingTransHibernateDAOImpl());
		instances.put("Billing", new DB2BillingDAO());
		instances.put("SessionAcsp", new SessionAcspHibernateDaoImpl());
		instances.put("transactions", new TransactionsHibernate());
		instances.put("MsgCodeKeyDeafults", new MsgCodeKeyDefaultHibernate());
		instances.put("efnMetaData", new EFNMetaDataHibernate());
		instances.put("EventNotification", new EventNotificationHibernate());
		instances.put("EventLog", new EventLogHibernate());
		
	
	}

	/**
	 * Gets the DAO instances.
	 * 
	 * @return A map of DAO names to the objects that implement them.
	 */
	public Map<String, Object> getDAOs() {
		// Returns the static map itself rather than a copy, so a put or remove by any caller
		// changes the registry every holder sees.
		return instances;
	}

	
	public void setSchemaName(String schemaName)
	{
		// Replaces the static schema name in DB2Util, including one read from JNDI; call strings
		// already built during class loading keep the qualifier they were built with.
		DB2Util.setSchemaName(schemaName);
	}

	@Override
	public boolean isParametrizedOutput() {
		// Reports true, as the MSSQL configuration does; the Oracle configuration reports false.
		return true;
	}

	/*
	 * Resolves the DB2 schema name from JNDI if none has been set yet.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		// The returned qualifier is discarded; the call matters only because it stores a JNDI
		// result in DB2Util when no name is set. A failed lookup is logged, not thrown, so bean
		// startup goes on.
		DB2Util.GetQualifierName();		
	}	

	
}
