/*
 * Hibernate data access for groups: converts between GroupValue API objects and the Groups entity,
 * resolving parent groups by name and orgs through the DAO registered as "Orgs". Lookups are
 * natural-id criteria on groupName and, where an org is known, on org. add and update build or
 * refresh an entity and save it, wrapping save failures in PassMarkException, and remove throws on
 * every call. Lookup by group key runs inside a method-level Spring transaction whose status is
 * kept per thread, so startLocalTransaction and then commitLocalTransaction must be called in that
 * order on the same thread.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.AppContext;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.GroupValue;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.GroupDAO;
import com.rsa.csd.dao.hibernate.domain.Groups;
import com.rsa.csd.dao.hibernate.domain.Orgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class GroupsHibernate extends GenericDaoHibernate<Groups, Integer> implements GroupDAO {

	protected static Logger logger = Logger.getLogger(GroupsHibernate.class);
	
	//Transaction Manager used only when transaction is required locally at Method Level (instead of full request).
	private HibernateTransactionManager txManager=null;
	/**
	 * Holds the status from startLocalTransaction so that commitLocalTransaction on the same
	 * thread commits that same transaction; each commit removes the entry.
	 */
	private final ThreadLocal<TransactionStatus> localStatus = new ThreadLocal<TransactionStatus>();
	
	public GroupsHibernate() {
		super(Groups.class);
	}

	/**
	 * One shared instance, thrown by remove on every call.
	 */
	private static final PassMarkException UnsupportedOperationException = 
        new PassMarkException("Groups eletion not supported");

	/**
	 * A non-empty parent name must resolve to an existing group, and a non-empty org name to an
	 * existing org; otherwise PassMarkException is thrown before anything is saved. An empty
	 * parent or org name leaves that link unset.
	 */
	public void add(GroupValue groupValue)
			throws PassMarkException {
		Groups groups = new Groups();
		
		// Figure out the parent and set it up
		GroupName parentNameObj = groupValue.getParentName();
		// A null parent name object is treated like an empty name, so the group gets no parent.
		String parentName = (parentNameObj != null) ? parentNameObj.toString() : null; 
		if (!StringUtils.isEmpty(parentName)) {
			Groups parentGroup = getParentGroup(parentName);
			if (parentGroup == null){
				throw new PassMarkException("Parent group does not exist");
			}
			groups.setParent(parentGroup);
		}

		OrgName orgName = groupValue.getKey().getOrgName();
		// orgName is dereferenced directly, so the key must carry an OrgName object even when its
		// text is empty.
		if (!StringUtils.isEmpty(orgName.toString())) {
			Orgs org = getOrg(orgName.toString());
			if(org == null) {
				throw new PassMarkException("OrgName does not exist");
			}
			groups.setOrg(org);
		}

		groups.setGroupDescr(groupValue.getDescr());
		groups.setGroupName(groupValue.getKey().getGroupName().toString());

		try {
			save(groups);
		} catch (Exception e) {
			// The cause is kept so the underlying persistence error stays visible to callers.
			throw new PassMarkException("Unable to persist group", e);
		}
	}
	
	@Override
	public GroupValue get(GroupKey groupKey) throws PassMarkException {
		// A key that matches nothing yields null, because getGroupValue returns null for a null
		// group.
		return getGroupValue(getGroupByGroupKey(groupKey));
	}

	@Override
	public Collection getAll() throws PassMarkException {
		// Each entity is converted through getGroupValue, in the order the base query returns
		// them.
		List<Groups> groups = super.getAllEntries(); 
		List<GroupValue> groupValues = new ArrayList<GroupValue>();
		for(Groups group : groups) {
			groupValues.add(getGroupValue(group));
		}
		return groupValues;
	}

	public void remove(GroupKey groupKey) throws PassMarkException {
		throw UnsupportedOperationException;
	}

	public void update(GroupValue groupValue) throws PassMarkException {
		// Unlike add, an org or parent name that does not resolve is not an error: the link is
		// simply set to null, and a null or empty parent name clears the parent.
		Groups group = getGroupByGroupKey(groupValue.getKey());
		group.setGroupName(groupValue.getKey().getGroupName().toString());
		group.setOrg(getOrg(groupValue.getKey().getOrgName().toString()));
		group.setParent(getParentGroup(groupValue.getParentName() != null ? groupValue.getParentName().toString() : null));
		group.setGroupDescr(groupValue.getDescr());
		try {
			save(group);
		} catch (Exception e) {
			throw new PassMarkException("Unable to persist group", e);
		}
	}

	/**
	 * Returns null rather than an empty list when the org is unknown; otherwise returns every
	 * group whose natural-id org is that org.
	 */
	public List<Groups> getAllGroupsByOrg(OrgName orgName) throws PassMarkException {
        Orgs org = getOrg(orgName.toString());
        if(org == null) {
            logger.debug("Failed to get the groups for " + orgName);
            return null;
        }
        
        DetachedCriteria crit = DetachedCriteria.forClass(Groups.class);
        crit.add(Restrictions.naturalId().set("org", org));
        return findByCriteria(crit);
	}
	
	/**
	 * Matches by name only, across all orgs, and returns the first result; null for an empty name
	 * or when nothing matches.
	 */
	private Groups getParentGroup(String parentName) {
		if (StringUtils.isEmpty(parentName)) {
			return null;
		}
        DetachedCriteria crit = DetachedCriteria.forClass(Groups.class);
        crit.add(Restrictions.naturalId().set("groupName", parentName));
        List<Groups> parentGroups = findByCriteria(crit);
        return (parentGroups != null && !parentGroups.isEmpty()) ? parentGroups.get(0) : null;
	}
	
	private Orgs getOrg(String orgName) {
		// Fetches the DAO registered as "Orgs" and casts it to OrgsHibernate for the name lookup.
		OrgsHibernate org = (OrgsHibernate)DAOFactory.getDAO("Orgs");
		return org.getOrg(orgName);
	}

	/**
	 * Builds the value from the entity: id as a string (null if unsaved), a key of group name and
	 * org name (org name null when there is no org), the description and the parent's name.
	 */
	public GroupValue getGroupValue(Groups group) {

		if (group == null) {
			return null;
		}
		
		Integer groupId = group.getGroupId();
		Orgs org = group.getOrg();
		Groups parent = group.getParent();

        GroupValue groupValue = new GroupValue(
        		(groupId != null) ? groupId.toString() : null, 
    			new GroupKey(
        				new GroupName(group.getGroupName()), 
        				new OrgName((org != null ? org.getOrgName() : null))
        			), 
        		group.getGroupDescr(), 
        		new GroupName((parent != null ? parent.getGroupName() : null))
        		);

        groupValue.setDescr(group.getGroupDescr());
        if (parent != null) {
        	groupValue.setParentName(new GroupName(parent.getGroupName()));
        }
        return groupValue;
	}

	/**
	 * Fetches every group with this name, then picks the first whose org name matches ignoring
	 * case; a group with no org is skipped.
	 */
	public Groups getGroupByOrgName(String groupName,String orgName) {
		if (StringUtils.isEmpty(groupName)) {
			return null;
		}

		DetachedCriteria crit = DetachedCriteria.forClass(Groups.class);
		crit.add(Restrictions.naturalId().set("groupName", groupName));
		crit.getExecutableCriteria(currentSession()).setCacheable(true);

		List<Groups> groups = findByCriteria(crit);
		Groups matched_group = null;
		if ((groups != null && !groups.isEmpty())) {
			Iterator iterator = groups.iterator();
			Groups group=null;
			while(iterator.hasNext())
			{
				group=(Groups)iterator.next();
				// The org name is compared ignoring case, so "bank" matches a group whose org is
				// "BANK"; a null orgName never matches, since equalsIgnoreCase(null) is false.
				if(group.getOrg() != null && group.getOrg().getOrgName().equalsIgnoreCase(orgName))
				{
					matched_group=(Groups)group;
					break;
				}

			}

		}
		return matched_group;
	}

	/**
	 * Returns the first group with this name in any org; null for an empty name or when nothing
	 * matches.
	 */
	public Groups getGroup(String groupName) {
		if (StringUtils.isEmpty(groupName)) {
			return null;
		}

		DetachedCriteria crit = DetachedCriteria.forClass(Groups.class);
		crit.add(Restrictions.naturalId().set("groupName", groupName));
		crit.getExecutableCriteria(currentSession()).setCacheable(true);

		List<Groups> groups = findByCriteria(crit);
		return (groups != null && !groups.isEmpty()) ? groups.get(0) : null;
	}

    /**
     * When the key's org name resolves to an org, the criteria match name and org; otherwise they
     * match name only, so an unknown or missing org falls back to the first group with that name
     * in any org.
     */
    private Groups getGroupByGroupKey(GroupKey groupKey) {

		// Starts a method-level transaction before any lookup; it is committed on a match and on a
		// miss alike.
		startLocalTransaction();
		Orgs org=null;
		String orgName = null;
		  OrgName orgNameObj = groupKey.getOrgName();
		  if(orgNameObj != null){
			  orgName = orgNameObj.toString();
		  }
		  if (Utils.isNotNull(orgName)) {
			  org = getOrg(orgName);
		  }

		DetachedCriteria crit = DetachedCriteria.forClass(Groups.class);

        if (org != null) {
        	crit.add(Restrictions.naturalId().set("groupName",
                    groupKey.getGroupName().toString()))
                    .add(Restrictions.naturalId().set("org", org));
        } else {
        	crit.add(Restrictions.naturalId().set("groupName",groupKey.getGroupName().toString()));
        }
		     
	    crit.getExecutableCriteria(currentSession()).setCacheable(true);

		List<Groups> groups = findByCriteria(crit);

        if (groups != null && !groups.isEmpty()) {
        	// Commit failures are logged at debug level and swallowed, so the found group is still
        	// returned.
        	try{
        		commitLocalTransaction();
        	}catch (Exception e) {
        		logger.debug("exception occred in getting Group by Group Key "+e.getMessage());
			}
        	return groups.get(0);
        }
        // A miss is logged at error level, then the transaction is still committed before
        // returning null.
        logger.error("Failed to get the Groups for " + groupKey.getGroupName().toString()+ " and "+orgName);
        try{
        	commitLocalTransaction();
        }catch (Exception e) {
        	logger.debug("exception occred in getting Group by Group Key "+e.getMessage());
        }
        return null;
    }

	
	//Local transaction is started while reading group data.
    protected void startLocalTransaction() {
		// The manager bean is fetched on each start and stored in the field that
		// commitLocalTransaction uses. PROPAGATION_REQUIRED joins a transaction already active on
		// the thread, or else starts a new one.
		txManager= (HibernateTransactionManager)AppContext.getOptionalBean("transactionManager");
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setName("groups-hibernate");
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		localStatus.set(txManager.getTransaction(def));
    }

	//Local transaction is committed in the required methods. 
    protected void commitLocalTransaction() throws Exception {
    	try {
    		// The finally block clears the thread-local even when commit throws, so no old status
    		// stays on the thread.
    		txManager.commit(localStatus.get());
    	} finally {
    		localStatus.remove();
    	}
    }

}
