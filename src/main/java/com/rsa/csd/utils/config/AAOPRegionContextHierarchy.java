package com.rsa.csd.utils.config;

import com.taldania.dao.api.DAOFactory;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.GroupValue;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.config.IRegionContextHierarchy;
import com.rsa.csd.dao.api.GroupDAO;
import com.rsa.csd.dao.api.OrgDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Resolves a context name of the form "org.group" into a list ordered from the most specific group
 * up to the top-level org.
 */
public class AAOPRegionContextHierarchy implements IRegionContextHierarchy {

	public static final String CONTEXT_SEPARATOR = "."; //$NON-NLS-1$

	protected static Logger logger = Logger.getLogger(AAOPRegionContextHierarchy.class);

	private OrgDAO orgDao = null;
	private GroupDAO grpDao = null;

	/**
	 * Refetches both DAOs on every call, so each call uses whatever the factory currently returns.
	 * A null or empty name returns null. A failed org lookup is logged and also yields null.
	 */
	public List<String> getHierarchy(String contextName) {
		this.orgDao = (OrgDAO) DAOFactory.getDAO("Orgs"); //$NON-NLS-1$
		this.grpDao = (GroupDAO) DAOFactory.getDAO("Groups"); //$NON-NLS-1$

		// If the contextName is null or empty just return null.
		if (StringUtils.isEmpty(contextName)) {
			return null;
		}

		List<String> ctxHierarchy = null;
		List<String> grpHierarchy = null;

		// For "prof1.users" this gives org "prof1" and group "users". With no separator the whole
		// name becomes the org and the group is empty. With several separators the org and group
		// overlap: "a.b.c" gives org "a.b" and group "b.c".
		String orgName = StringUtils.substringBeforeLast(contextName, CONTEXT_SEPARATOR);
		String groupName = StringUtils.substringAfter(contextName, CONTEXT_SEPARATOR);

		// Make sure the org hierarchy exists.
		try {
			ctxHierarchy = orgDao.getOrgAndParentHeirarchy(new OrgName(orgName));

			// Only process groups if a group name was given
			if (StringUtils.isNotEmpty(groupName)) {
				grpHierarchy = getGroupHierarchy(new GroupKey(new GroupName(groupName), new OrgName(orgName)));
			}
		} catch (PassMarkException e) {
			logger.error("Failed to get org hierarchy for orgName: " + orgName); //$NON-NLS-1$
		}

		// Build hierarchy - Doesn't check for duplicates
		// Hierarchy list should look something like this.
		// 0 : prof1.certifiedUsers
		// 1 : prof1.users
		// 2 : prof1
		// 3 : parent
		// 4 : Organization1

		// Reverse the order of the ctxHierarchy
		if (ctxHierarchy != null && !ctxHierarchy.isEmpty()) {
			// The DAO list is reversed here so the org itself comes first and its root ancestor
			// last. This reverses the list the DAO returned in place.
			Collections.reverse(ctxHierarchy);

			// Add in the grpHierarchy if there are groups to add
			if (grpHierarchy != null && !grpHierarchy.isEmpty()) {
				// Groups go in front of the orgs, so the most specific entry is at index 0. If the
				// org hierarchy is null or empty, the groups are dropped as well.
				grpHierarchy.addAll(ctxHierarchy);
				ctxHierarchy = grpHierarchy;
			}
		}

		return ctxHierarchy;
	}

	/**
	 * Walks parent links from the given group upward, adding "org.group" for each one. It stops at
	 * a missing group or an empty parent name. A cycle in the parent links would never end this
	 * loop.
	 */
	private List<String> getGroupHierarchy(GroupKey grpKey) throws PassMarkException {

		List<String> grpHierarchy = new ArrayList<String>();
		GroupValue grp = null;

		// List hierarchy should look something like this.
		// 0 : prof1.certifiedUsers
		// 1 : prof1.Users
		// 2 : prof1
		OrgName orgName = grpKey.getOrgName();

		// Keep resolving the groups until we get back null or no parent has
		// been set.
		while (true) {

			// Get the group
			grp = grpDao.get(grpKey);

			// A missing group here points to a data integrity problem.
			if (grp == null) {
				logger.error("Group <" + grpKey.toString() + "> does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}

			// Every entry is prefixed with the starting org, because parents are always looked up
			// within that same org.
			grpHierarchy.add(orgName.toString() + CONTEXT_SEPARATOR + grpKey.getGroupName().toString());

			// If there is no parent then we are done resolving groups.
			if (StringUtils.isEmpty(grp.getParentName().toString())) {
				break;
			}

			// If we are here then there is a group, and that group has a parent
			// so resolve the parent.
			grpKey = new GroupKey(grp.getParentName(), orgName);
		}

		return grpHierarchy;
	}
}
