/*
 * Pairs a Spring HibernateTransactionManager with one TransactionStatus so both can be passed as a
 * single object. Both are set only in the constructor and are read through getters.
 */
package com.rsa.csd.dao.hibernate;

import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;

public class TransactionInfo {
    private HibernateTransactionManager txManager = null;
    private TransactionStatus status = null;

    public TransactionInfo(HibernateTransactionManager txManager, TransactionStatus status) {
        this.txManager = txManager;
        this.status = status;
    }

    public HibernateTransactionManager getTxManager() {
        return txManager;
    }

    public TransactionStatus getStatus() {
        return status;
    }

}
