package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

/**
 * The cookie is new for the user: the negation of the cached flag, which holds whether the device
 * is bound.
 */
public class NewCookieForUser extends FlagPredictor {

    /**
     * negate true: the cached flag holds "bound".
     */
    public NewCookieForUser() {
        super(InternalFacts.CACHE_FACT_USER_NEW_COOKIE, true);
    }
}
