package com.rsa.csd.api.geoip;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Looks up the GeoIP record of an address in the provider's data.
 */
public interface GeoIpProvider {

    /**
     * Held for reading around look-ups, and for writing while the data is replaced.
     */
    ReadWriteLock READ_WRITE_LOCK = new ReentrantReadWriteLock();

    /**
     * Loads the provider's data.
     */
    void initProvider() throws Exception;

    /**
     * @return the record of the address, a {@link GeoIpData.GeoIpDataLabeledForNotFound} when the
     *         data does not hold it
     */
    GeoIpData getGeoIpData(String ip);

    /**
     * Reads a record written by {@link GeoIpData#toSerializedString()} starting at offset.
     */
    GeoIpData fromSerializedString(String encoded, int offset) throws GeoIPException;

    /**
     * @return the text of the entry id of a table of the data (such as "isp"), or null
     */
    String idToString(String table, int id) throws GeoIPException;

    /**
     * @return the id of the entry of a table of the data that holds the text
     */
    int stringToId(String table, String value) throws GeoIPException;

    /**
     * Drops the loaded data.
     */
    void cleanData();

    /**
     * Loads the data again.
     *
     * @return whether the data was loaded
     */
    boolean reload();
}
