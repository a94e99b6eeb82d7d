/*
 * Stores a mobile device's identifiers as a plain bean: each setter keeps the reference it is
 * given and each getter returns it, with no parsing or validation. equals and hashCode both read
 * the fourteen fields declared here in the same order, so two devices that are equal always hash
 * alike. Fields inherited from DeviceIdentifier take no part in either.
 */
package com.rsa.csd.api.event.attribute.device;

/**
 * Identifiers of a mobile device, sent as values or as the JSON the mobile SDK collected
 * (mobileSdkData), which the device credential parses into them. Equality is field by field, two
 * nulls counting as equal.
 */
public class MobileDevice extends DeviceIdentifier {

    /**
     * Compared and hashed as one whole string, so two SDK payloads that differ only in whitespace
     * or key order make unequal devices.
     */
    private String mobileSdkData;
    private String simId;
    private String otherId;
    private String hardwareId;
    private String wiFiMacAddress;
    private String timezone;
    private String wapClientID;
    private String vendorClientID;
    private String osId;
    private String rsaApplicationkey;
    /**
     * Kept as text rather than booleans, so "true" and "TRUE" compare as different values.
     */
    private String compromised;
    private String emulator;
    private String phoneNumber;
    /**
     * Compared and hashed with GeoLocation's own equals and hashCode, so device equality also
     * depends on how that class defines them.
     */
    private GeoLocation geoLocation;

    public String getMobileSdkData() {
        return mobileSdkData;
    }

    public void setMobileSdkData(String mobileSdkData) {
        this.mobileSdkData = mobileSdkData;
    }

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getWiFiMacAddress() {
        return wiFiMacAddress;
    }

    public void setWiFiMacAddress(String wiFiMacAddress) {
        this.wiFiMacAddress = wiFiMacAddress;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getWapClientID() {
        return wapClientID;
    }

    public void setWapClientID(String wapClientID) {
        this.wapClientID = wapClientID;
    }

    public String getVendorClientID() {
        return vendorClientID;
    }

    public void setVendorClientID(String vendorClientID) {
        this.vendorClientID = vendorClientID;
    }

    public String getOsId() {
        return osId;
    }

    public void setOsId(String osId) {
        this.osId = osId;
    }

    public String getRsaApplicationkey() {
        return rsaApplicationkey;
    }

    public void setRsaApplicationkey(String rsaApplicationkey) {
        this.rsaApplicationkey = rsaApplicationkey;
    }

    public String getCompromised() {
        return compromised;
    }

    public void setCompromised(String compromised) {
        this.compromised = compromised;
    }

    public String getEmulator() {
        return emulator;
    }

    public void setEmulator(String emulator) {
        this.emulator = emulator;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    /**
     * A null argument fails the instanceof test and returns false, while a subclass instance
     * passes it; the && chain stops at the first field that differs.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MobileDevice)) {
            return false;
        }
        MobileDevice other = (MobileDevice) obj;
        return same(mobileSdkData, other.mobileSdkData)
                && same(simId, other.simId)
                && same(otherId, other.otherId)
                && same(hardwareId, other.hardwareId)
                && same(wiFiMacAddress, other.wiFiMacAddress)
                && same(timezone, other.timezone)
                && same(wapClientID, other.wapClientID)
                && same(vendorClientID, other.vendorClientID)
                && same(osId, other.osId)
                && same(rsaApplicationkey, other.rsaApplicationkey)
                && same(compromised, other.compromised)
                && same(emulator, other.emulator)
                && same(phoneNumber, other.phoneNumber)
                && same(geoLocation, other.geoLocation);
    }

    public int hashCode() {
        int hash = 0;
        // Folds each field as hash = 31 * hash + fieldHash, with null adding 0, and int overflow
        // wraps silently. If only geoLocation is set, the result is its hash code alone; a set
        // mobileSdkData is multiplied by 31 thirteen times.
        for (Object field : new Object[] {mobileSdkData, simId, otherId, hardwareId, wiFiMacAddress, timezone, wapClientID, vendorClientID, osId, rsaApplicationkey, compromised, emulator, phoneNumber, geoLocation}) {
            hash = 31 * hash + (field == null ? 0 : field.hashCode());
        }
        return hash;
    }

    /**
     * same(null, null) is true and same(null, "x") is false, while same("x", null) leaves the
     * answer to "x".equals(null).
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
