package com.rsa.csd.config;

/**
 * A config service whose values depend on a region: "org.group", "org" or empty for the global
 * values. The region set here decides what every getter called afterwards returns.
 */
public interface IGenConfigContextAware {

    /**
     * Sets the region the following getters read, e.g. "Org1.Group1" (the group, then its org,
     * then the global value are tried), "Org1", or null for the global values only.
     *
     * @param regionContext region name
     */
    void setRegionContext(String regionContext);
}
