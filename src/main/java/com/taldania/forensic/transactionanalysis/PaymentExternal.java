/*
 * Analyzer for external payments that returns a fixed score and fixed risk figures. It logs the
 * event type and input flags, then writes an RSA score fact and the shared passBack into the fact
 * set it returns.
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

public class PaymentExternal extends Payment {
private static Logger logger = Logger.getLogger( PaymentExternal.class );
	
	@Override
	public ForensicFactSet analyze(ForensicFactSet factSet, Event e,
			ForensicLogData logdata) {
		
	    System.out.println("Dummy External Payment RF's");
	    
	    logdata.append("EVENT", e.getEventType().toString());
		
	    inputRawVariables(factSet,logdata);
		
	    // A constant risk of 8 is cast to int for RSAScore and logged as "8.00".
	    double riskValue = 8;
    	
	    RSAScore score = new RSAScore((int) riskValue);
				    
	    // Constant figures on the inherited passBack; they replace whatever an earlier call on
	    // this instance set.
	    passBack.setAmountRisk(22.99);
	    passBack.setDestinationRisk(33.99);

	    factSet.putFact(new RSAScoreFact("unmapped.risk_score", score));
	    factSet.putFact(new TransactionOutputFact("unmapped.tran_forensic_return", passBack));
        
	    logdata.append(ForensicLogger.SCORE, this.decFormat.format(riskValue));
    	
	    return factSet;
	}
	
}
