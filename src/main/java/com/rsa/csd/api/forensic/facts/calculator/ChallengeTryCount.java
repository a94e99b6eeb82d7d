package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The user's count of failed challenge answers.
 */
public class ChallengeTryCount extends PassThroughPredictor {

    /**
     * Passed through unchanged as an INTEGER; nothing is computed here.
     */
    public ChallengeTryCount() {
        super(InternalFacts.CACHE_FACT_USER_CHALLENGE_TRYCOUNT, INTEGER);
    }
}
