/*
 * Data access for a user's contact channels: add returns a ContactsValue, update reports its
 * outcome as a boolean, and get lists the contacts for a UserKey.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.UserKey;
import com.rsa.csd.dao.api.DAO;

import java.util.List;

public interface ContactsDAO extends DAO {
    public ContactsValue add( ContactsValue contact )  throws Exception ;
    
    public void remove( ContactsValue contact ) throws Exception;

    public boolean update( ContactsValue contact ) throws Exception;

    public List<ContactsValue> get( UserKey key ) throws Exception;    
}
