package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.forensic.inspectors.FactInspector;

import org.apache.log4j.Logger;

/**
 * Fact Inspector for Transaction factnode. 
 */
public class TransactionInspector implements FactInspector {

    private static Logger logger = Logger.getLogger(SessionInspector.class);
    
    /**
     * Inspect method contains the fact inspection for transaction fact node. This method does not throw any
     * exceptions. It returns true when the facts were added and false when the data is not a transaction or
     * adding a fact failed.
     * @param trxFact the transaction fact node
     * @param data extra data parameter, in this case the RsaTransaction object.
     * 
     */
    @Override
    public boolean inspect(Fact trxFact, Object data) {
        // Null or non-transaction data skips to the debug log and returns false without touching
        // the fact.
        if (data != null && data instanceof RsaTransaction) {
            RsaTransaction transaction = (RsaTransaction) data;
            try {
	    //To set the transaction id of the current attempt into the knowledgebase
		    	trxFact.add("transaction.current.id", transaction.getId());
		    
	    //To set the client transaction id of the current attempt into the knowledgebase
	    	String clientTransactionId = transaction.getClientTransactionId();
	    	trxFact.add("transaction.current.client.id", clientTransactionId);
                    // A supplied client transaction id overwrites the transaction id
                    if (Utils.isNotNull(clientTransactionId)) {
                    	// This runs after the client id fact, so a non-null client transaction id
                    	// replaces the internal id under "transaction.current.id". When the client
                    	// id is null, the internal id stays.
                    	trxFact.add("transaction.current.id", clientTransactionId);
                    }
		    return true;        
	        } catch (PathException e) {
	                String msg = "TransactionInspector.inspector(" + transaction.toString() + ") encountered with exception:" + e.getMessage();
	                logger.error(msg, e);
	                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
	                return false;
	            } catch (AccessException e) {
	                String msg = "TransactionInspector.inspector(" + transaction.toString() + ") encountered with exception:" + e.getMessage();
	                logger.error(msg, e);
	                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
	                return false;
	            }
	     }
		    logger.debug("Transaction object passed is not correct: " + data);
		    return false;
    }
    
}
