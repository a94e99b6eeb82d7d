/*
 * Declares adding, updating and fetching TransactionValue records. A single record is fetched by
 * session id or by transaction id; by session owner id it returns a raw, untyped List.
 */
package com.rsa.csd.dao.api;

import com.rsa.csd.dao.api.value.TransactionValue;

import java.util.List;

public interface TransactionDAO extends DAO
{
    public void add(TransactionValue inTran) throws Exception;
    public void update(TransactionValue inTran) throws Exception;
    
    public TransactionValue getBySessionID(String inSessionID) throws Exception;
    public TransactionValue getByTransactionID(String inTransID) throws Exception;

	public List getBySessionOwner(String sessionOwnerId) throws Exception;
}
