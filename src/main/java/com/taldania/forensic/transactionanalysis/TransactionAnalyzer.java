/*
 * Pass-through analyzer with a main method that exercises the analyzer factory. main runs an
 * internal payment and then an external payment through the analyzers the factory returns. Both
 * runs share one fact set and one log, and the log is cleared between runs.
 */
package com.taldania.forensic.transactionanalysis;

import com.taldania.forensic.ForensicAnalyzer;
import com.taldania.forensic.ForensicAnalyzerAdapter;
import com.taldania.forensic.ForensicAnalyzerFactory;
import com.taldania.forensic.ForensicPassiveFactSet;
import com.taldania.forensic.logging.ForensicLogData;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.events.TransactionEvent;
import com.rsa.csd.api.forensic.ForensicFactSet;

public class TransactionAnalyzer extends ForensicAnalyzerAdapter {
	  
	@Override
	public ForensicFactSet analyze(ForensicFactSet fs, Event e, ForensicLogData logdata) {
	  // Returns the fact set unchanged and logs nothing.
	  return fs;
	}
	
	public static void main(String[] args) {
		
		
		ForensicFactSet fs = new ForensicPassiveFactSet();
		ForensicLogData logdata = new ForensicLogData();
		TransactionAnalyzer ta = new TransactionAnalyzer();
		
		Event e = new TransactionEvent(TransactionEvent.PAYMENT_INTERNAL );

		ta.analyze(fs, e,  logdata);
		
		
		Event e1 = new TransactionEvent(TransactionEvent.PAYMENT_INTERNAL );
		
		// The factory chooses the concrete analyzer from the event type.
		ForensicAnalyzer analyser1 = ForensicAnalyzerFactory.getAnalyzer(e1);
		
		analyser1.analyze(fs, e1,  logdata);
		
		System.out.println(logdata.getAll());
		
		// Clearing the log makes the second printout show only the external run, while fs still
		// carries the facts put by the first run.
		logdata.clear();
		Event e2 = new TransactionEvent(TransactionEvent.PAYMENT_EXTERNAL);
		
		ForensicAnalyzer analyser2 = ForensicAnalyzerFactory.getAnalyzer(e2);
		
		analyser2.analyze(fs, e2,  logdata);
		
		System.out.println(logdata);
	}
}
