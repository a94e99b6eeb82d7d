/*
 * Declares reading a user's change history by user key as a raw List and adding one
 * UserChangeHistory entry.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.UserKey;
import com.rsa.csd.dao.api.DAO;

import java.util.List;

public abstract interface UserChangeHistoryDAO extends DAO
{

    public abstract List get( UserKey UserKey) throws Exception;
    public void add( UserChangeHistory ch) throws Exception;

  }
