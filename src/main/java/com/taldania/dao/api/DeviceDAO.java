package com.taldania.dao.api;

import com.rsa.csd.dao.api.DAO;

/**
 * Desktop DAO to deal with CSD data access.
 *
 */
public interface DeviceDAO extends DAO {

    /** Unique device ID is invalid */
    String INVALID_DEVICE_ID = null;

    /**
     *
     * @param desktopValue Desktop domain to be added
     * @return the desktopValue object
     */
    DeviceValue add(DeviceValue desktopValue) throws Exception;

    /**
     *
     * @param deviceID The Unique ID of a device to be retrieved.
     * @return Desktop domain having the deviceID
     */
    DeviceValue get(final String deviceID) throws Exception;

    /**
     *
     * @param desktopValue Desktop domain to be updated
     */
    void update(DeviceValue desktopValue) throws Exception;

    /**
     * Separate from update so that only the IP and last-access data need to change.
     */
    void updateDeviceIpAndLastAccess(DeviceValue desktopValue) throws Exception;
    
    /**
     * Update the token value.
     * @param desktopValue
     * @throws Exception
     */
    void updateCurrentDeviceToken(final DeviceValue desktopValue) throws Exception;
    
    /**
     * Deletes unbound devices last used more than a # of days ago or created more than # days ago.
     * @param daysCreatedOld
     * @param daysLastUsedOld
     * @param maxRecordsToDelete
     * @throws Exception
     */
    public void deleteUnboundDesktops(Integer daysCreatedOld, Long daysLastUsedOld, Long maxRecordsToDelete) throws Exception;
}
