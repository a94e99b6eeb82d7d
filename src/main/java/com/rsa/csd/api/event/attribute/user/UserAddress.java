/*
 * Keeps a user's address fields as strings exactly as given, and any of them may be null. No field
 * is trimmed, parsed or checked against another.
 */
package com.rsa.csd.api.event.attribute.user;

/**
 * A user's postal address. Dates are strings in the API's date format.
 */
public class UserAddress {

    private String postalCode;
    private String region;
    private String country;
    /**
     * Nothing here orders addressSetDate against addressLastUpdateDate or checks either one
     * against the date format.
     */
    private String addressSetDate;
    private String addressLastUpdateDate;

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddressSetDate() {
        return addressSetDate;
    }

    public void setAddressSetDate(String addressSetDate) {
        this.addressSetDate = addressSetDate;
    }

    public String getAddressLastUpdateDate() {
        return addressLastUpdateDate;
    }

    public void setAddressLastUpdateDate(String addressLastUpdateDate) {
        this.addressLastUpdateDate = addressLastUpdateDate;
    }
}
