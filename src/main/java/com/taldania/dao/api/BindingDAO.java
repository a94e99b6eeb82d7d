/*
 * Data access for BindingValue records, which link a device ID to a user ID. Callers add, update
 * and remove single bindings, remove all bindings for a user key or the temporary ones for a
 * device, and read bindings by device, by user and channel, or as a UserDAO.DeviceBindingValue.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.UserKey;
import com.rsa.csd.dao.api.DAO;

import java.util.Collection;
import java.util.List;

public interface BindingDAO extends DAO
{
    public void add( BindingValue binding ) throws Exception;

    public void removeUserBindings( UserKey key ) throws Exception;
    
    public void removeBinding( Integer key, String devId ) throws Exception;

    public Collection getAll( String did ) throws Exception;

    public UserDAO.DeviceBindingValue getBindingByLabel( String did, int userid ) throws Exception;

    public BindingValue getUserBinding( String deviceID, Integer userId ) throws Exception;

    public void update( BindingValue binding ) throws Exception;

    public BindingValue getTemporaryBinding( String deviceID, Integer userId ) throws Exception;
    
    public List getAllBindingByUser( int PassMarkUserId, int channelID ) throws Exception;
    
    public void removeTemporaryBindings(String devID, String id) throws Exception;
}
