package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

import java.util.Map;

/**
 * The risk of a device recovered from a match rather than by its own token: 100 less the
 * recovery's confidence (a match score of 0 to 100); 0 when the device was not recovered.
 */
public class DeviceRecoveryRisk extends AbstractPredictor {

    private static final double FULL_CONFIDENCE = 100;

    public DeviceRecoveryRisk() {
        super(NUMERIC);
    }

    protected Object compute(Map internalMap) {
        Boolean recovered = bool(internalMap.get(InternalFacts.CACHE_FACT_DEVICE_RECOVERED));
        Double confidence = number(internalMap.get(InternalFacts.CACHE_FACT_DEVICE_RECOVERY_CONFIDENCE));
        // A recovered device needs a confidence; one not recovered gives 0 even without one.
        if (recovered == null || (recovered.booleanValue() && confidence == null)) {
            return null;
        }
        // Confidence 80 gives 20; anything above 100 is held at 0.
        return new Double(recovered.booleanValue() ? Math.max(0, FULL_CONFIDENCE - confidence.doubleValue()) : 0);
    }
}
