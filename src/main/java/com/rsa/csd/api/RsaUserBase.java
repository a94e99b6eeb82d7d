package com.rsa.csd.api;

/**
 * What every user of the API offers: the key that identifies it.
 */
public interface RsaUserBase {

    /**
     * The user's name and org.
     */
    UserKey getUserKey();
}
