package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the device's user count, by the numeric risk bands.
 */
public class RiskNumUsersThisDevice extends RiskPredictor {

    public RiskNumUsersThisDevice() {
        // The device's user count is banded by the shared numeric risk map.
        super(new NumUsersThisDevice(), InternalFacts.CONFIG_NUMERIC_PREDICTOR_MAP);
    }
}
