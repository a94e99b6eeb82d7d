/*
 * Adds the boolean fact transaction.current.calcRiskScore. When data is true, its value comes from
 * the calculateRiskOnNotify setting of adaptiveRiskEngineConfig; otherwise it comes from
 * calculateRiskOnAnalyze.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.config.bean.ClassFreeConfigs;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.forensic.inspectors.FactInspector;

import org.apache.log4j.Logger;

/**
 * Automatically add the Analyzer Control Indicator. This indicator controls
 * whether the risk score is calculated.
 * 
 */
public class AnalyzerControlInspector implements FactInspector {

    public boolean inspect (Fact fact, Object data) {
        // Null data is the only case that returns false.
        if (data == null) return false;
        // Data must be a Boolean; any other type throws outside the try block.
        Boolean isNotify = (Boolean) data;
        try {
            ClassFreeConfigs adaptiveRiskEngineConfig = new ClassFreeConfigs("adaptiveRiskEngineConfig", null);
            boolean calculateRiskScore = true;
            if (isNotify) {
                // Each setting defaults to true, so if calculateRiskOnNotify is absent on a notify
                // call, the fact is set to true.
                calculateRiskScore = adaptiveRiskEngineConfig.getBoolean("calculateRiskOnNotify", true);
            } else {
                calculateRiskScore = adaptiveRiskEngineConfig.getBoolean("calculateRiskOnAnalyze", true);
            }
            fact.add("transaction.current.calcRiskScore", new Boolean(calculateRiskScore));
        } catch (Throwable e) {
            // On any failure the fact is not added, but the method still returns true.
            logger.error("failed to add AnalyzerControlInspector fact: " + e, e);
        }

        return true;
    }
    
    private static Logger logger = Logger.getLogger(AnalyzerControlInspector.class);
}
