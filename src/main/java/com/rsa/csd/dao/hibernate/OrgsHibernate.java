package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.OrgValue;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.OrgDAO;
import com.rsa.csd.dao.hibernate.domain.Groups;
import com.rsa.csd.dao.hibernate.domain.Orgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.NaturalIdLoadAccess;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * The Class OrgsHibernate.
 */
public class OrgsHibernate extends GenericDaoHibernate<Orgs, Integer> implements OrgDAO {

	/** The logger. */
	protected static Logger logger = Logger.getLogger(OrgsHibernate.class);

	/** The Constant UnsupportedOperationException */
	private static final PassMarkException UnsupportedOperationException = new PassMarkException(
			"Orgs deletion not supported");

	/** The transactionManager */
	private HibernateTransactionManager txManager = null;
	/**
	 * These fields keep the one open transaction per DAO instance, so getOrg is synchronized to
	 * keep concurrent calls on a shared OrgsHibernate from overwriting each other's status.
	 */
	private TransactionStatus status = null;

	/**
	 * Instantiates a new OrgsHibernate.
	 */
	public OrgsHibernate() {
		super(Orgs.class);
	}

	/**
	 * Adds the org.
	 * 
	 * @param orgValue
	 *            the org value
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void add(OrgValue orgValue) throws PassMarkException {
		Orgs org = new Orgs();
		OrgName parentNameObj = orgValue.getParentName();
		String parentName = (parentNameObj != null) ? parentNameObj.toString() : null;
		if (!StringUtils.isEmpty(parentName)) {
			// getOrg returns null for a missing name as well as for an empty one, so a named but
			// absent parent is rejected.
			Orgs parentOrg = getOrg(parentName);
			if (parentOrg == null) {
				throw new PassMarkException("Parent Org does not exist");
			}
			org.setParent(parentOrg);
		}

		// A null name throws NullPointerException before save, outside the try, so it is not
		// wrapped as a PassMarkException.
		org.setOrgName(orgValue.getName().toString());
		org.setOrgDescr(orgValue.getDescr());

		try {
			this.save(org);
		} catch (Exception e) {
			throw new PassMarkException("Unable to persist org", e);
		}
	}

	/**
	 * Gets the org.
	 * 
	 * @param orgName
	 *            the org name
	 * @return the org value
	 */
	public OrgValue get(OrgName orgName) throws PassMarkException {
		return getOrgValue(getOrg(orgName.toString()));
	}

	/**
	 * Gets the all the orgs.
	 * 
	 * @return the all the orgs
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public Collection getAll() throws PassMarkException {
		List<Orgs> orgs = super.getAllEntries();
		List<OrgValue> orgValues = new ArrayList<OrgValue>();
		for (Orgs org : orgs) {
			orgValues.add(getOrgValue(org));
		}
		return orgValues;
	}

	/**
	 * Gets the all the groups.
	 * 
	 * @return List<String> the all the group names
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	@Override
	public List getAllGroupsbyOrg(OrgName orgName) throws PassMarkException {
		GroupsHibernate groupHibernate = (GroupsHibernate) DAOFactory.getDAO("Groups");
		List<Groups> groups = groupHibernate.getAllGroupsByOrg(orgName);
		List<String> groupValues = new ArrayList<String>();
		for (Groups group : groups) {
			groupValues.add(group.getGroupName());
		}
		return (List) groupValues;
	}
	
	/**
	 * Gets the list of the heirarchy for the given orgname. 
	 * example - org: a, parent: b, parent_parent : c - will return
	 * [0]=c, [1]=b, [2]=a.
	 * 
	 * @param orgName the org name
	 * @return List the org heirarchy as list
	 */
	@Override
	public List getOrgAndParentHeirarchy(OrgName orgName) {
		Orgs org = getOrg(orgName.toString());
		if (org == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to get the Orgs for " + orgName);
			}
			return null;
		}
		List<String> orgNames = new ArrayList<String>();
		// The walk stops only at a null parent, so a cycle in parent links would loop without end.
		while (org != null) {
			// Inserting at index 0 puts the root first; for a, parent b, grandparent c the result
			// is [c, b, a].
			orgNames.add(0, org.getOrgName());
			org = org.getParent();
		}

		return (List<String>) orgNames;
	}

	/**
	 * Removes the org.
	 * 
	 * @param orgName
	 *            the org name
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	public void remove(OrgName orgName) throws PassMarkException {
		// Always throws the same shared exception instance, whose stack trace points at its static
		// creation, not at this call.
		throw UnsupportedOperationException;
	}

	/**
	 * Update org.
	 * 
	 * @param orgValue
	 *            the org value
	 * @throws PassMarkException
	 *             the PassMark exception
	 */
	public void update(OrgValue orgValue) throws PassMarkException {
		String orgName = orgValue.getName().toString();
		// The org is looked up by the value's own name, so update cannot rename an org; an unknown
		// name gives null and the next line throws NullPointerException.
		Orgs org = getOrg(orgName);
		org.setOrgName(orgName);
		org.setOrgDescr(orgValue.getDescr());
		OrgName parentName = orgValue.getParentName();
		// A null parent name detaches the org from its parent; an unknown parent name is
		// rejected.
		Orgs parentOrg = (parentName != null) ? getParentOrg(parentName.toString()) : null;
		if (parentOrg == null && parentName != null && !StringUtils.isEmpty(parentName.toString())) {
			throw new PassMarkException("Parent Org does not exist");
		}
		org.setParent(parentOrg);
		try {
			this.save(org);
		} catch (Exception e) {
			throw new PassMarkException("Unable to persist org", e);
		}
	}

	public synchronized Orgs getOrg(String orgName) {
		if (StringUtils.isEmpty(orgName)) {
			return null;
		}

        startLocalTransaction();
        // orgName is the natural id, so this loads by the unique name column rather than the
        // numeric primary key.
        NaturalIdLoadAccess loadAccess = currentSession().byNaturalId(Orgs.class).using("orgName", orgName);
        Orgs org = (Orgs)loadAccess.load();
        try{
        	// A commit failure is logged at info level and the loaded org is still returned.
        	commitLocalTransaction();
        } catch(Exception e) {
        	logger.info(e.getMessage());
        }
		
		return org;
	}

	private OrgValue getOrgValue(Orgs org) {
		if (org == null) {
			return null;
		}
		Orgs parent = org.getParent();
		OrgValue orgValue = new OrgValue(org.getOrgId().toString(), new OrgName(org.getOrgName()),
				org.getOrgDescr(), (parent != null) ? new OrgName(parent.getOrgName()) : null);
		return orgValue;
	}

	private Orgs getParentOrg(String parentName) {
		if (StringUtils.isEmpty(parentName)) {
			return null;
		}
		// No transaction is opened here; it relies on a session being current, as under the
		// @Transactional add or the caller's own.
		NaturalIdLoadAccess loadAccess = currentSession().byNaturalId(Orgs.class).using("orgName", parentName);
		Orgs parentOrg = (Orgs)loadAccess.load();
		return parentOrg;
	}

    protected void startLocalTransaction(){
    	//programmatically start a transaction
    	txManager = (HibernateTransactionManager)AppContext.getOptionalBean("transactionManager");
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setName("Org");
        // 0 is PROPAGATION_REQUIRED, so inside an outer transaction this joins it and the commit
        // below leaves the real commit to the outer one.
        def.setPropagationBehavior(0);
        status = txManager.getTransaction(def);
    }
 
    protected void commitLocalTransaction() throws Exception{
    	//programmatically commit the transaction
    	txManager.commit(status);
    }
 
    protected void rollbackLocalTransaction(){
    	//Data access exception, so rollback the transaction
    	log.error("Data access error: Rollback the transaction");
        try{
        	//programmatically rollback the transaction
        	if(!status.isCompleted()){
        		txManager.rollback(status);
        	}
        } catch(Exception e1) {
        	log.error("transaction rollback failed : ",e1);
        }
    }
}
