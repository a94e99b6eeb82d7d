package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The user agent differs from the user's normal one (compared by hash; no history gives the
 * default).
 */
public class UserAgentStringDifferentNorm extends HistoryPredictor {

    public UserAgentStringDifferentNorm() {
        // Uses Hash.USER_AGENT where the previous-session check uses Hash.NONE.
        super(InternalFacts.CACHE_FACT_BROWSER_UAS,
                InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_UAS,
                Hash.USER_AGENT);
    }
}
