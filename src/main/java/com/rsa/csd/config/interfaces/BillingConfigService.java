package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * Billing settings.
 */
public interface BillingConfigService extends IGenConfigContextAware {

    /** @return customer name written into the log headers */
    String getCustomerName();
}
