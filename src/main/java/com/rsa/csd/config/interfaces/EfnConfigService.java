package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * eFraud network settings of an org.
 */
public interface EfnConfigService extends IGenConfigContextAware {

    /** @return whether the site EFN data is used */
    boolean getIsEfnActiveForSite();

    /** @return whether the FI EFN data is used */
    boolean getIsEfnActiveForFI();

    /** @return whether the EFN provider waits until its data is loaded */
    boolean getShouldWaitLoadingFinish();

    /** @return minutes between two refreshes of the primary EFN cache */
    int getCacheUpdatePrimaryIntervalInMinutes();
}
