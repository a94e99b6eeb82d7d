/*
 * Base for payment analyzers, holding the state and logging helpers they share. A subclass's
 * analyze method fills passBack and calls inputRawVariables to record which optional input facts
 * arrived. decFormat formats scores for the log.
 */
package com.taldania.forensic.transactionanalysis;

import com.taldania.api.TranRiskResult;
import com.taldania.forensic.ForensicAnalyzerAdapter;
import com.taldania.forensic.logging.ForensicLogData;
import com.rsa.csd.api.forensic.ForensicFactSet;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public abstract class Payment extends ForensicAnalyzerAdapter {
	protected static Logger logger = Logger.getLogger(Payment.class);
		
  	/**
  	 * Gives two decimal places, so a risk value of 8 is logged as "8.00".
  	 */
  	protected DecimalFormat decFormat = new DecimalFormat("0.00");
  	/**
  	 * One result object per analyzer instance; each analyze call overwrites its fields rather than
  	 * creating a new one.
  	 */
  	protected TranRiskResult passBack = new TranRiskResult();

  	protected StringBuffer forensicTrace = new StringBuffer(512);
	
	/**
	 * For each of seven optional facts, appends a Y/N flag under a three-letter key: Y when
	 * getFact finds the fact, N when it returns null. Only the presence of a fact is logged, never
	 * its value.
	 */
	protected void inputRawVariables(ForensicFactSet factSet,  ForensicLogData  logdata) {
    	// The guard avoids building the fact-set string when debug logging is off.
    	if (logger.isDebugEnabled()) logger.debug("Input Set : " + factSet);
    	
		if( factSet.getFact("unmapped.account_destination_country") == null)
     			logdata.append("ADC","N");
     		else
     			logdata.append("ADC","Y");
     		
		if( factSet.getFact("unmapped.account_source_postcode") == null)
     			logdata.append("ASP","N");
     		else
     			logdata.append("ASP","Y");
     		
		if( factSet.getFact("unmapped.user_info_mod") == null)
     			logdata.append("UIM","N");
     		else
     			logdata.append("UIM","Y");
     		
		if( factSet.getFact("unmapped.user_primary_branch_loc") == null)
     			logdata.append("UBL","N");
     		else
     			logdata.append("UBL","Y");
     		
		if( factSet.getFact("unmapped.user_relationship_age") == null)
     			logdata.append("URA","N");
     		else
     			logdata.append("URA","Y");
     		
		if( factSet.getFact("unmapped.user_telephone") == null)
     			logdata.append("UTL","N");
     		else
     			logdata.append("UTL","Y");
     		
		if( factSet.getFact("unmapped.user_email") == null)
     			logdata.append("UEM","N");
     		else
     			logdata.append("UEM","Y");
    		
	}
}
