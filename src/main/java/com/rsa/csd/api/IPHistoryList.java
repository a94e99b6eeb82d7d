package com.rsa.csd.api;

import com.rsa.csd.api.geoip.GeoIpData;

import java.util.List;

/**
 * A user's IP history: its locations, most recently used first.
 */
public interface IPHistoryList {

    /**
     * @return the {@link IPHistory} entries, most recent first
     */
    List getAll();

    /**
     * The location most recently used, at the head of getAll.
     */
    IPHistory getMostRecent();

    /**
     * The location least recently used, at the tail of getAll.
     */
    IPHistory getLeastRecent();

    /**
     * @return the entry that matches the location, or null
     */
    IPHistory find(GeoIpData geoIp);

    /**
     * @return the entry that matches the location, else the nearest one within the tolerance
     *         (kilometres), or null
     */
    IPHistory find(GeoIpData geoIp, double distanceTolerance);

    /**
     * Counts an access from the location.
     */
    void addAccessEvent(GeoIpData geoIPData);
}
