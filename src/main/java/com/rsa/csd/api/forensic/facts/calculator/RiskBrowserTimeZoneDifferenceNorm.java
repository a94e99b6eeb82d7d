package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the time zone difference from the normal one, by the numeric risk bands.
 */
public class RiskBrowserTimeZoneDifferenceNorm extends RiskPredictor {

    public RiskBrowserTimeZoneDifferenceNorm() {
        // Each risk predictor wraps its own raw predictor; the bands come from the shared numeric
        // map.
        super(new BrowserTimeZoneDifferenceNorm(), InternalFacts.CONFIG_NUMERIC_PREDICTOR_MAP);
    }
}
