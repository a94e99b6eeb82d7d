package com.rsa.csd.dao.api;

import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupValue;
import com.rsa.csd.api.PassMarkException;

import java.util.Collection;

/**
 * User groups, each identified by its name within an org.
 */
public interface GroupDAO extends DAO
{
    /**
     * A group is keyed by its name within an org, so one name can occur in several orgs.
     */
    public void add(GroupValue groupValue) throws PassMarkException;

    /**
     * @return the group, or null if there is none with this key
     */
    public GroupValue get(GroupKey groupKey) throws PassMarkException;

    /**
     * @return every group as a GroupValue
     */
    public Collection getAll() throws PassMarkException;

    /**
     * The key carries both the org and the group name.
     */
    public void remove(GroupKey groupKey) throws PassMarkException;

    public void update(GroupValue groupValue) throws PassMarkException;
}
