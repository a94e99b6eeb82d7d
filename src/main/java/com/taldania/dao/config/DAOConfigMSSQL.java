/*
 * Builds a single name-keyed registry of DAO objects for SQL Server and hands it out through
 * getDAOs. The map is static and filled once when the class loads, so every instance returns the
 * same map. It holds the same twenty-two keys as the DB2 and Oracle registries and differs only in
 * the ConfigSpace and Billing entries, which use SQL Server classes.
 */
package com.taldania.dao.config;

import com.taldania.dao.cache.KeySeedCachingDAO;
import com.taldania.dao.mssql.ConfigSpaceMSSQL;
import com.taldania.dao.mssql.SQLServerBillingDAO;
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

/**
 * DAO configuration for a Microsoft SQL Server database. Holds the instances that
 * implement the DAO interfaces, keyed by name.
 */
public class DAOConfigMSSQL implements DAOConfig {
	
	/**
	 * Shared by every instance and written only by the static block below. Lookups are
	 * case-sensitive, so keys such as "transactions" and "efnMetaData" must be used in exactly
	 * this case.
	 */
	private static Map<String,Object> instances = new HashMap<String,Object>();
	
	static {
		instances.put("Users", new UsersHibernate());
		instances.put("Desktops", new DesktopsHibernate());
		instances.put("Bindings", new BindingsHibernate());
		// Stores the KeySeedCachingDAO wrapper, so callers asking for MsgCodeKey get the wrapper
		// around MsgCodeKeysHibernate.
		instances.put("MsgCodeKey", new KeySeedCachingDAO(new MsgCodeKeysHibernate()));
		instances.put("UserChangeHistory", new UserChangeHistoryHibernate());
		// ConfigSpaceMSSQL here and SQLServerBillingDAO under Billing are the only SQL Server
		// specific objects in this map.
		instances.put("ConfigSpace", new ConfigSpaceMSSQL());
		instances.put("Contacts", new ContactsHibernate());
		instances.put("Groups", new GroupsHibernate());
		instances.put("Orgs", new OrgsHibernate());
		instances.put("Notification", new NotificationHibernate());
		instances.put("Efn", new EFNHibernate());
		instances.put("Mcf", new McfHibernate());
		instances.put("Session", new SessionsHibernate());
		instances.put("Caller", new CallerCredentialsHibernate());	
		instances.put("OobBilling", new BillingTransHibernateDAOImpl());
		instances.put("Billing", new SQLServerBillingDAO());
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
		// Hands back the live static map, so a change made by one caller is visible to all others.
		return instances;
	}

	@Override
	public boolean isParametrizedOutput() {
		// Reports true, the same as the DB2 configuration; only the Oracle configuration shown
		// reports false.
		return true;
	}
}
