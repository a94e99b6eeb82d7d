package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

/**
 * Data files of the outside data providers (geo-IP, mobile channel detection). File names end
 * in "_&lt;version&gt;.dat".
 */
public interface ExternalDataProvidersConfigService extends IGenConfigContextAware {

    /** @return directory where new data files are put before they become active */
    String getStagingDirName();

    /** @return name of the active geo-IP data file */
    String getActiveDataFile();

    /** @return name of the active mobile channel detection file */
    String getMobileDetectorActiveDataFile();
}
