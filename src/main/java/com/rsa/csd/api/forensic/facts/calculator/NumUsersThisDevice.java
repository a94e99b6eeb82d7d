package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The number of users bound to the device (the key holds device.userCount).
 */
public class NumUsersThisDevice extends PassThroughPredictor {

    public NumUsersThisDevice() {
        // Passes the cached count on as an Integer; the risk bands are applied by
        // RiskNumUsersThisDevice.
        super(InternalFacts.CACHE_FACT_USER_DEVICE_COUNT, INTEGER);
    }
}
