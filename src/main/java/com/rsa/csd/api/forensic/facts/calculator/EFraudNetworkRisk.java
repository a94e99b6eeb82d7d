package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

import java.util.Date;
import java.util.Map;

/**
 * The eFraud network's risk score of the IP address while its entry has not expired (at the
 * event time); 0 when the network is disabled, the IP is not listed or its entry has expired.
 * Without the enabled flag the default is used.
 */
public class EFraudNetworkRisk extends AbstractPredictor {

    public EFraudNetworkRisk() {
        super(INTEGER);
    }

    protected Object compute(Map internalMap) {
        Boolean enabled = bool(internalMap.get(InternalFacts.CACHE_FACT_EFN_ENABLED));
        if (enabled == null) {
            return null;
        }
        Double risk = number(internalMap.get(InternalFacts.CACHE_FACT_EFN_IP_RISK));
        Object expiry = internalMap.get(InternalFacts.CACHE_FACT_EFN_IP_EXPIRE_DATE);
        Object now = internalMap.get(InternalFacts.CACHE_FACT_SYSTEM_TIMESTAMP);
        // Without a Date event time the current clock is used.
        Date at = now instanceof Date ? (Date) now : new Date();
        // after is strict: an entry expiring at the event time counts as expired, and so does a
        // non-Date expiry.
        boolean live = enabled.booleanValue() && risk != null && expiry instanceof Date && ((Date) expiry).after(at);
        return live ? risk : new Double(0);
    }
}
