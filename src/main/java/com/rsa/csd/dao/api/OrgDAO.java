package com.rsa.csd.dao.api;

import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.OrgValue;
import com.rsa.csd.api.PassMarkException;

import java.util.Collection;
import java.util.List;

/**
 * Organisations and their parent hierarchy.
 */
public interface OrgDAO extends DAO
{
    /**
     * An added org is listed with its ancestors, root first, by getOrgAndParentHeirarchy; a null
     * list there means the org is unknown.
     */
    public void add(OrgValue orgValue) throws PassMarkException;

    /**
     * @return the org, or null if there is none with this name
     */
    public OrgValue get(OrgName orgName) throws PassMarkException;

    /**
     * @return every org as an OrgValue
     */
    public Collection getAll() throws PassMarkException;

    /**
     * @return the names (String) of the groups of the org
     */
    public List getAllGroupsbyOrg(OrgName orgName) throws PassMarkException;

    /**
     * @return the names (String) of the org and its ancestors, the root first, or null if the org
     *         does not exist
     */
    public List getOrgAndParentHeirarchy(OrgName orgName) throws PassMarkException;

    public void remove(OrgName orgName) throws PassMarkException;

    public void update(OrgValue orgValue) throws PassMarkException;
}
