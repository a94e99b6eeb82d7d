package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * Settings of the back office: the policy engine refresh and the custom facts.
 */
public interface BackOfficeConfigService extends IGenConfigContextAware {

    /** @return milliseconds between two refreshes of the online policy engine */
    long getRefreshRateMillis();

    /** @return hour of the day after which the policy cache is cleaned up once a day */
    int getPolicyCacheCleanupHourOfDay();

    /** @return maximum number of custom facts in one request */
    int getREMaxCustomFactCount();
}
