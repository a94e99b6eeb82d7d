/*
 * Keeps caller credentials (name, organization, credential and salt) and maps them to CallerValue
 * objects. A caller name is looked up first within its organization and then, when an organization
 * is given, among global callers with no organization. Add, name-based delete and update run
 * inside a programmatic transaction whose manager and status live in instance fields. A failure
 * rolls that transaction back before the exception propagates.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.utils.AppContext;
import com.rsa.csd.dao.api.CallerDAO;
import com.rsa.csd.dao.api.value.CallerValue;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.domain.CallerCredentials;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Provides DAO implementation for <code>CallerCredentials</code>.
 */
public class CallerCredentialsHibernate extends
		GenericDaoHibernate<CallerCredentials, Integer> implements CallerDAO {

	protected static Logger logger = Logger.getLogger(CallerCredentialsHibernate.class);
	
	/**
	 * Set by startLocalTransaction and read by commit and rollback, so all three must run on the
	 * same instance in that order.
	 */
	private HibernateTransactionManager txManager = null; 
	private TransactionStatus status = null;  

	public CallerCredentialsHibernate() {
		super(CallerCredentials.class);
	}

	@Override
	public List<CallerValue> getAllCallersInSystem() throws Exception {
		List<CallerCredentials> callers = super.getAllEntries();
		List<CallerValue> callerValues = new ArrayList<CallerValue>();
		for (CallerCredentials caller : callers) {
			callerValues.add(getCallerValue(caller));
		}
		return callerValues;
	}

	@Override
	public void addCaller(CallerValue callerValue) throws Exception {
		try {
			startLocalTransaction();
			CallerCredentials callerCredentials = new CallerCredentials();
			callerCredentials.setCallerName(callerValue.getName());
			callerCredentials.setOrgName(callerValue.getOrgName());
			callerCredentials.setCredential(callerValue.getCredential());
			callerCredentials.setSaltValue(callerValue.getSaltvalue());
			this.save(callerCredentials);
			// On any failure the transaction is rolled back and the cause is wrapped in a
			// DAOException.
			commitLocalTransaction();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			rollbackLocalTransaction();
			throw new DAOException(e);
		}
	}

	@Override
	public void deleteCaller(String name, String org) throws Exception {
		startLocalTransaction();
		try {
			CallerCredentials caller = getCallerCredByName(name, org);
			// The name lookup falls back to the global caller; only the caller of this org is deleted.
			if (caller != null && StringUtils.equals(StringUtils.defaultIfEmpty(org, null), caller.getOrgName())) {
				this.remove(caller);
			}
			commitLocalTransaction();
		} catch (Exception e) {
			rollbackLocalTransaction();
			throw e;
		}
	}

	@Override
	public void deleteCaller(int id) throws Exception {
		// Deletes by id without opening a local transaction.
		this.remove(id);
	}

	@Override
	public void updateCaller(CallerValue callerValue) throws Exception {
		startLocalTransaction();
		try {

		// The local transaction was opened above; throwing here rolls it back below.
		CallerCredentials existingCaller = (CallerCredentials) this.get(callerValue.getId());
		
		if (existingCaller == null) {
			throw new Exception("Unable to find caller (ID: " + callerValue.getId() + ") to update");
		}

		// All four fields are overwritten, so a null in the value clears the stored field.
		existingCaller.setCallerName(callerValue.getName());
		existingCaller.setOrgName(callerValue.getOrgName());
		existingCaller.setCredential(callerValue.getCredential());
		existingCaller.setSaltValue(callerValue.getSaltvalue());

		this.save(existingCaller);
		commitLocalTransaction();
		} catch (Exception e) {
			rollbackLocalTransaction();
			throw e;
		}
	}
	
	@Override
	public boolean callerExists(CallerValue callerValue) throws Exception {
		// The global fallback applies, so a global caller's credential can satisfy the check for a
		// named org.
		CallerValue existingCaller = getCallerByName(callerValue.getName(), callerValue.getOrgName());
		if (existingCaller == null) {
			return false;
		}
		// Plain string equality between the given credential and the stored one.
		return callerValue.getCredential().equals(existingCaller.getCredential());
	}	

	@Override
	public CallerValue getCallerById(int id) throws Exception {
		CallerCredentials callerCredentials = (CallerCredentials) this.get(id);
		if (callerCredentials != null) {
			return getCallerValue(callerCredentials);
		}
		return null;
	}
	
	protected CallerCredentials getCallerCredByName(String name, String org) throws Exception {
		// Turns on query caching for the template, which stays on for later queries made through
		// it.
		getHibernateTemplate().setCacheQueries(true);
		String query = "from CallerCredentials where callerName = :callerName and ";
		String[] paramNames = null;
		Object[] paramValues = null;
		// Example: name "svc" with org "A" first queries callerName = svc and orgName = A; an
		// empty org queries orgName is null instead, with no fallback step.
		if (StringUtils.isEmpty(org)) {
			query += "orgName is null";
			paramNames = new String[] {"callerName"};
			paramValues = new Object[] {name};
		} else {
			query += "orgName = :orgName";
			paramNames = new String[] {"callerName", "orgName"};
			paramValues = new Object[] {name, org};
		}
		List<CallerCredentials> callers = findQuery(query, paramNames, paramValues);
		if (callers != null && callers.size() != 0) {
			return callers.get(0);
		}

		// If caller wasn't found yet and an org name was provided, check for a global caller
		if (!StringUtils.isEmpty(org)) {
			query = "from CallerCredentials where callerName = :callerName and orgName is null";
			paramNames = new String[] {"callerName"};
			paramValues = new Object[] {name};
			callers = findQuery(query, paramNames, paramValues);
			if (callers != null && callers.size() != 0) {
				return callers.get(0);
			}
		}
		
		return null;
	}

	@Override
	public CallerValue getCallerByName(String name, String org) throws Exception {
		CallerCredentials callerCredentials = getCallerCredByName(name, org);
		if (callerCredentials != null) {
			return getCallerValue(callerCredentials);
		}
		return null;
	}

	private CallerValue getCallerValue(CallerCredentials callerCredentials) {
		if (callerCredentials == null) {
			return null;
		}
		return new CallerValue(callerCredentials.getCallerName(),
				callerCredentials.getCredential(), callerCredentials
						.getSaltValue(), callerCredentials.getCallerID(),
				callerCredentials.getOrgName());
	}

	protected void startLocalTransaction(){ 
		txManager = (HibernateTransactionManager) AppContext.getOptionalBean("transactionManager"); 
		DefaultTransactionDefinition def = new DefaultTransactionDefinition(); 
		def.setName("caller-credential"); 
		// PROPAGATION_REQUIRED joins a transaction already bound to the thread instead of opening
		// a new one.
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED); 
		status = txManager.getTransaction(def); } 

	protected void commitLocalTransaction() throws Exception { 
		txManager.commit(status); } 

	protected void rollbackLocalTransaction(){ 
		log.error("Data access error: Rollback the transaction"); 
		try {
			// Skips rollback when the status has already committed or rolled back, and logs rather
			// than throws if rollback fails.
			if (!status.isCompleted()){
				txManager.rollback(status);
			} //if
		} //try
		catch (Exception e) {
			log.error("transaction rollback failed : ", e);
		}//catch				
	}//rollbackLocalTransaction
		

}
