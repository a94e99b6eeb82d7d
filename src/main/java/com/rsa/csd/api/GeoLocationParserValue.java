/*
 * Holds one geolocation reading as a plain bean: the parser fills it through the setters and
 * readers get each value back unchanged, since no method converts, checks or derives anything.
 * Every field is a boxed type, so a value the reading never set stays null rather than zero.
 */
package com.rsa.csd.api;

/**
 * A position reported by the browser's geolocation service, as the geolocation parser reads it
 * (degrees, metres, metres per second, milliseconds since the epoch).
 */
public class GeoLocationParserValue {

    /**
     * Boxed Double, so null marks a reading without coordinates, while 0.0 is a real position on
     * the equator or meridian.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Held as a whole-number Integer, so a caller with a fractional measure must round it before
     * calling the setter.
     */
    private Integer horizontalAccuracy;
    private Integer altitude;
    private Integer altitudeAccuracy;
    private Integer heading;
    private Integer speed;
    private Integer statusCode;
    private Long timeStamp;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(Integer horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setAltitude(Integer altitude) {
        this.altitude = altitude;
    }

    public void setAltitudeAccuracy(Integer altitudeAccuracy) {
        this.altitudeAccuracy = altitudeAccuracy;
    }

    public void setHeading(Integer heading) {
        this.heading = heading;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
