package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The screen settings differ from the user's normal ones (compared by hash; no history gives the
 * default).
 */
public class ScreenSettingsDifferentFromNorm extends HistoryPredictor {

    public ScreenSettingsDifferentFromNorm() {
        // Compares with the normal screen, hashed with the same Hash.SCREEN as the
        // previous-session check.
        super(InternalFacts.CACHE_FACT_BROWSER_SCREEN,
                InternalFacts.CACHE_FACT_HIST_NORM_BROWSER_SCREEN,
                Hash.SCREEN);
    }
}
