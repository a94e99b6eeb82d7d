package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * Device settings of a region.
 */
public interface DeviceConfigService extends IGenConfigContextAware {

    /** @return maximum number of a user's bindings looked at in device recovery */
    int getDeviceRecoveryBindingsLimit();

    /** @return maximum number of bindings a device browse returns */
    int getBindingsReturnLimit();

    /** @return whether devices without a label are shown when browsing */
    boolean getBrowseNullDevices();

    /** @return whether the other device parameters (SIM, phone, hardware id) are verified */
    boolean getEnableOtherDeviceParamVerification();

    /** @return whether a device token that came back from another device is checked */
    boolean getDoDeviceTokenTheftCheck();

    /** @return whether device recovery is on for web browsers */
    boolean getEnableDeviceRecoveryWeb();

    /** @return whether device recovery is on for mobile applications */
    boolean getEnableDeviceRecoveryMobileApp();

    /** @return whether device recovery is on for mobile browsers */
    boolean getEnableDeviceRecoveryMobileBrowser();
}
