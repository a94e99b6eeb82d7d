/*
 * Copies the values from an AcspFactList into the session fact, each stored under its own risk
 * fact name. Null entries and entries without a risk fact name are skipped. Data of any other type
 * is ignored. A path or access error is logged and raised as an alarm, and it stops the copy at
 * the entry that failed. The method returns true in every case.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.forensic.inspectors.FactInspector;
import com.rsa.csd.mcf.acsp.AcspFact;
import com.rsa.csd.mcf.acsp.AcspFactList;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class AcspInspector implements FactInspector {
    private static Logger logger = Logger.getLogger(AcspInspector.class);

    public boolean inspect(Fact sessFact, Object data) {
    	AcspFact acspFact = null;
    	String riskFactName = null;
        if (data instanceof AcspFactList) {
        	AcspFactList acspFactList = (AcspFactList) data;
            try {
            	if (acspFactList != null) {
            		Iterator iter = acspFactList.getList().iterator();
            		while (iter.hasNext()) {
            			// The list is iterated raw, so each element must be an AcspFact.
            			acspFact = (AcspFact) iter.next();
            			if (acspFact != null) {
            				riskFactName = acspFact.getRiskFactName();
            				if (riskFactName != null) {
            					logger.debug("Adding AcspFact: " + riskFactName + " : "+ acspFact.getValue() );
            					sessFact.add(riskFactName, acspFact.getValue());
            				}
            			}
            		}
            	}
            } catch (PathException e ) {
                // The entry named in the message is the one whose add failed; entries before it
                // are already in the fact, and entries after it are not added.
                String msg = "AcspInspector(" + acspFact.toString() + ") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
            } catch (AccessException e) {
                String msg ="AcspInspector(" + acspFact.toString() + ") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
            }
            
    	}
        // True is returned even when data was not a list or an add failed.
        return true;
    }
}
