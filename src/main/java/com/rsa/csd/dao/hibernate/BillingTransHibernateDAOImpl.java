/*
 * Stores and reads billing transaction records through the generic Hibernate DAO base, logging
 * failures instead of throwing them. Creation saves directly, while updates open a programmatic
 * transaction, save, then commit. That transaction's manager and status are held in instance
 * fields, so a start must come before its commit or rollback on the same instance. Both lookups
 * return null when nothing is found or the query fails.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.utils.AppContext;
import com.rsa.csd.dao.api.IBillingTransactionsDAO;
import com.rsa.csd.dao.api.value.BillingTransactionValue;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class BillingTransHibernateDAOImpl extends GenericDaoHibernate <BillingTransactionValue,String>  implements IBillingTransactionsDAO {
	protected static Logger logger = Logger.getLogger(BillingTransHibernateDAOImpl.class);
	
	/**
	 * Looked up from the application context on each start and reused by commit and rollback.
	 */
	private HibernateTransactionManager txManager = null; 
	/**
	 * Status of the transaction opened by the last start; commit and rollback act on whatever it
	 * holds.
	 */
	private TransactionStatus status = null;
	
	public BillingTransHibernateDAOImpl(Class persistentClass) {
		
		super(persistentClass);
		
	}
	public BillingTransHibernateDAOImpl(){
		super(BillingTransactionValue.class);
	}	
	
	/* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.IBillingTransactionsDAO#createBillingTransaction(com.rsa.csd.dao.api.value.BillingTransactionValue)
	 */
	@Override
	public void createBillingTransaction(BillingTransactionValue billingTransactions) {
		try {
			// No local transaction is opened here, and a save failure is only logged, so callers
			// never see it.
			save(billingTransactions);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			
		}//catch
	}



	/* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.IBillingTransactionsDAO#updateBillingTransaction(com.rsa.csd.dao.api.value.BillingTransactionValue)
	 */
	@Override
	public void updateBillingTransaction(BillingTransactionValue billingTransactions) {
		// The commit below runs even when the save failed, because the save exception is caught
		// and logged.
		startLocalTransaction();
		try{
			save(billingTransactions);
		}//try
		catch(Exception e){
			logger.error(e.getMessage(),e);
		}//catch
		try{
			commitLocalTransaction();
		}//try
		catch(Exception e){
			// A commit failure is logged only at debug level and not rethrown.
			logger.debug("update token failed " +e.getMessage());
		}//catch
	}
	/* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.IBillingTransactionsDAO#getAllEntries()
	 */
	@Override
	public List<BillingTransactionValue>  getAllEntries()  {
		
		List<BillingTransactionValue>  all= (List<BillingTransactionValue> ) super.getAllEntries();
		logger.info("inside getAllEntries method of BillingTransHibernateDAOImpl class");
		
		return all;

	}
	
	public BillingTransactionValue findBillingTransactionByPK(String id){
		BillingTransactionValue bt = null;
		try{
			// Yields null when the key has no row or the lookup throws.
			bt = (BillingTransactionValue) this.get(id);
		}
		catch(Exception e){
			logger.error(e.getMessage(),e);
		}//catch
		return bt;
	}
	
	public BillingTransactionValue findBillingByTranasaction(String id){

		BillingTransactionValue bt = null;
		// Newest first, so the first row is the latest record for this transaction id.
		String innerQuery = "from BillingTransactionValue where transactionId = :id order by sysCreationDate desc";
		
		try{
		
			List<BillingTransactionValue> list= this.findQuery(innerQuery ,new String[]{"id"}, new Object[] { id });
			if( !list.isEmpty()){
				// Only the most recent match is returned; older records with the same transaction
				// id are ignored.
				bt = list.get(0);
			}
			else{
				logger.debug("Invalid Transaction Id " + id + ", No billing record found for update");
			}
		}
		catch(Exception e){
			logger.error(e.getMessage(),e);
			
		}//catch
		
		return bt;
	}

	protected void startLocalTransaction(){ 
		txManager = (HibernateTransactionManager) AppContext.getOptionalBean("transactionManager"); 
		DefaultTransactionDefinition def = new DefaultTransactionDefinition(); 
		def.setName("Org"); 
		// PROPAGATION_REQUIRED joins a transaction already bound to the thread instead of opening
		// a new one.
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED); 
		status = txManager.getTransaction(def); } 

	protected void commitLocalTransaction() throws Exception { 
		txManager.commit(status); } 

	protected void rollbackLocalTransaction(){ 
		logger.error("Data access error: Rollback the transaction"); 
		try { 
			// Skips rollback when the status has already committed or rolled back.
			if (!status.isCompleted()){
				txManager.rollback(status);
			}//if
		}//try
		catch (Exception e){
			logger.error("transaction rollback failed : ", e);
		}//catch
	}//rollbackLocalTransaction
}//BillingTransHibernateDAOImpl
