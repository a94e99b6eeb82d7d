package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The number of devices bound to the user (the key holds user.deviceCount).
 */
public class NumDevicesThisUser extends PassThroughPredictor {

    /**
     * Passed through as an INTEGER; nothing is computed here.
     */
    public NumDevicesThisUser() {
        super(InternalFacts.CACHE_FACT_DEVICE_USER_COUNT, INTEGER);
    }
}
