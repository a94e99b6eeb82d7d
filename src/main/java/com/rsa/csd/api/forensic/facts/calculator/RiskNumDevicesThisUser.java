package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the user's device count, by the numeric risk bands.
 */
public class RiskNumDevicesThisUser extends RiskPredictor {

    public RiskNumDevicesThisUser() {
        // The user's device count is banded by the shared numeric risk map.
        super(new NumDevicesThisUser(), InternalFacts.CONFIG_NUMERIC_PREDICTOR_MAP);
    }
}
