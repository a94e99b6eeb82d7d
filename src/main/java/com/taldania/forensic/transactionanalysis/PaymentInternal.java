/*
 * Analyzer for internal payments, following the same steps as the external one but with lower
 * fixed risk figures. It logs the event and input flags, stores a score fact and passBack in the
 * fact set, and returns that same set.
 */
package com.taldania.forensic.transactionanalysis;

import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.forensic.logging.ForensicLogger;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.RSAScoreFact;
import com.rsa.csd.api.forensic.facts.TransactionOutputFact;

import org.apache.log4j.Logger;

public class PaymentInternal extends Payment {
	private static Logger logger = Logger.getLogger( PaymentInternal.class );  

	@Override
	public ForensicFactSet analyze(ForensicFactSet factSet, Event e,
			ForensicLogData logdata) {
		
		System.out.println("Doing Internal Payment RF's");
		
	    logdata.append("EVENT", e.getEventType().toString());
		
	    inputRawVariables(factSet,logdata);
							
		double riskValue = 8;
    	
	    RSAScore score = new RSAScore((int) riskValue);
		    				    
	    // These constants differ from the external analyzer's, which is the only difference in
	    // output between the two.
	    passBack.setAmountRisk(9.99);
	    passBack.setDestinationRisk(10.99);

	    factSet.putFact(new RSAScoreFact("unmapped.risk_score", score));
	    factSet.putFact(new TransactionOutputFact("unmapped.tran_forensic_return", passBack));
	        
	    logdata.append(ForensicLogger.SCORE, this.decFormat.format(riskValue));
	    // The event type is appended again here, so the log holds an EVENT entry both before and
	    // after the score.
	    logdata.append("EVENT", e.getEventType().toString());

	    return factSet;
	}
	
}
