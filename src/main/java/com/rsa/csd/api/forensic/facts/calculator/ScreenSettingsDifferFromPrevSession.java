package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The screen settings differ from the previous session's (compared by hash; no history gives
 * the default).
 */
public class ScreenSettingsDifferFromPrevSession extends HistoryPredictor {

    public ScreenSettingsDifferFromPrevSession() {
        // Compares with the previous session's screen, hashed with the same Hash.SCREEN as the
        // norm check.
        super(InternalFacts.CACHE_FACT_BROWSER_SCREEN,
                InternalFacts.CACHE_FACT_HIST_PREV_BROWSER_SCREEN,
                Hash.SCREEN);
    }
}
