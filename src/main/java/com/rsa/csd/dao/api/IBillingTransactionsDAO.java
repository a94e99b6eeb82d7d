/*
 * Declares creating and updating billing transaction records from BillingTransactionValue objects.
 * It does not extend DAO, unlike its sibling interfaces.
 */
package com.rsa.csd.dao.api;

import com.rsa.csd.dao.api.value.BillingTransactionValue;
import com.rsa.csd.dao.exceptions.DAOException;

public interface IBillingTransactionsDAO {

	void createBillingTransaction(BillingTransactionValue billingTransaction) throws DAOException;

	void updateBillingTransaction(BillingTransactionValue billingTransaction) throws DAOException;

}
