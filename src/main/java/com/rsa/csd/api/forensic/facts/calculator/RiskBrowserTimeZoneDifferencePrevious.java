package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The risk of the time zone difference from the previous one, by the numeric risk bands.
 */
public class RiskBrowserTimeZoneDifferencePrevious extends RiskPredictor {

    public RiskBrowserTimeZoneDifferencePrevious() {
        // Wraps its own raw predictor; the bands come from the shared numeric map, as for the norm
        // difference.
        super(new BrowserTimeZoneDifferencePrevious(), InternalFacts.CONFIG_NUMERIC_PREDICTOR_MAP);
    }
}
