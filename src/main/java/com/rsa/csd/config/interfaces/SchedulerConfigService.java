package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * Settings of the batch jobs.
 */
public interface SchedulerConfigService extends IGenConfigContextAware {

    /** @return number of sessions the session reaper reads per batch */
    int getScrollBatchSize();
}
