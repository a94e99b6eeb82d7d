/*
 * Converts between the TransactionValue value type and the Transactions Hibernate entity, in both
 * directions. getTransactions creates or refreshes an entity from a value, and getTransactionValue
 * builds a value from a stored entity. add always throws the shared exception held in a static
 * field.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.TransactionDAO;
import com.rsa.csd.dao.api.value.TransactionValue;
import com.rsa.csd.dao.hibernate.domain.Transactions;

import java.sql.Timestamp;
import java.util.List;

public class TransactionsHibernate extends GenericDaoHibernate<Transactions, Integer> implements TransactionDAO {
    /**
     * A single PassMarkException instance is created once when the class loads, and add throws
     * this same object on every call. Its stack trace therefore reflects that creation, not the
     * caller.
     */
    private static final PassMarkException UnsupportedOperationException = new PassMarkException("Transaction could not be added without session");

    public TransactionsHibernate() {
        super(Transactions.class);
    }

    public void add(TransactionValue transactionValue) throws Exception {
        throw UnsupportedOperationException;
    }

    public void update(TransactionValue transactionValue) throws Exception {
    
    }

    public TransactionValue getBySessionID(String sessionID) throws Exception {
    	return null;
    }

    public TransactionValue getByTransactionID(String transactionID) throws Exception {
    	return null;
    }

    public List getBySessionOwner(String sessionOwner) throws Exception {
    	return null;
    }

    /**
     * Returns null for a null value. Otherwise it either fills the given entity or creates a new
     * one, then copies the transaction id, inUse and expiration from the value.
     */
    Transactions getTransactions(TransactionValue transactionValue, Transactions transaction) {
        if( transactionValue == null ) {
            return null;
        }

        // Id and creation date are set only for a new entity. Passing an existing entity keeps
        // both and refreshes just the fields below.
        if( transaction == null ) {
            transaction = new Transactions();
            transaction.setId(transactionValue.getInternalID());
            Timestamp createDate = transactionValue.getCreateDate();
            // A value without a create date gets the current time in GMT instead.
            transaction.setCreatedDate( createDate != null ? createDate :
                    new Timestamp(DateTimeUtils.getCurrentTimeAsGMT().getTime()) );
        }

        transaction.setTransactionId( transactionValue.getTransactionID() );
        // Last-modified is always set to the current GMT time; no value from transactionValue is
        // used for it.
        transaction.setLastModifiedDate(new Timestamp(DateTimeUtils.getCurrentTimeAsGMT().getTime()));
        transaction.setInUse(transactionValue.isInUse());
        transaction.setExpiration(transactionValue.getExpiration());

        return transaction;
    }

    /**
     * Copies every field into a fresh value and wraps both dates in new Timestamp objects. Both
     * dates must be non-null, or getTime throws a NullPointerException.
     */
    public TransactionValue getTransactionValue(Transactions transaction) {
        if( transaction == null ) {
            return null;
        }

        TransactionValue transactionValue = new TransactionValue();
        transactionValue.setInternalID( transaction.getId() );
        transactionValue.setTransactionID( transaction.getTransactionId() );
        transactionValue.setCreateDate( new Timestamp(transaction.getCreatedDate().getTime()) );
        transactionValue.setLastModifiedDate(new Timestamp(transaction.getLastModifiedDate().getTime()));
        transactionValue.setInUse(transaction.getInUse());
        transactionValue.setExpiration(transaction.getExpiration());
        return transactionValue;
    }

}
