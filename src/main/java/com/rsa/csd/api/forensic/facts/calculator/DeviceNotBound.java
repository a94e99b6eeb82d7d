package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The device is not bound: the negation of the device-bound fact.
 */
public class DeviceNotBound extends FlagPredictor {

    /**
     * negate true turns "bound" into "not bound"; a missing fact stays default.
     */
    public DeviceNotBound() {
        super(InternalFacts.CACHE_FACT_DEVICE_BOUND, true);
    }
}
