package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * Settings describing the installation.
 */
public interface SystemConfigService extends IGenConfigContextAware {

    /** @return whether the system runs on a virtual machine, as written into the log headers */
    String getVmwareParameter();
}
