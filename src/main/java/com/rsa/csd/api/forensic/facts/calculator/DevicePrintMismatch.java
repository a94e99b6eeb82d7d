package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The device print mismatch risk computed by the device print analyzer.
 */
public class DevicePrintMismatch extends PassThroughPredictor {

    /**
     * Passed through as NUMERIC; the analyzer's value is not changed here.
     */
    public DevicePrintMismatch() {
        super(InternalFacts.CACHE_FACT_DEVICE_MISMATCH_RISK, NUMERIC);
    }
}
