/*
 * Stand-in for the device-type detection library (another product's module, which cannot be
 * had): the Spring bean "deviceTypeDetector", telling the device type from the user agent by
 * the tokens browsers put there.
 */
package com.rsa.infra.devicetype.detector.api;

import java.util.regex.Pattern;

/**
 * Detects the device type from a user-agent string.
 */
public class DeviceTypeDetector {

    /** Tablets, including Android devices that do not call themselves mobile. */
    private static final Pattern TABLET = Pattern.compile(
            "ipad|tablet|playbook|kindle|silk/|android(?!.*mobile)", Pattern.CASE_INSENSITIVE);

    /** Phones and other handhelds. */
    private static final Pattern MOBILE = Pattern.compile(
            "iphone|ipod|android|windows phone|iemobile|blackberry|bb10|opera mini|opera mobi|webos|symbian"
                    + "|nokia|mobile", Pattern.CASE_INSENSITIVE);

    /**
     * @return TABLET or MOBILE when the user agent says so, otherwise DESKTOP (also for none)
     */
    public DeviceType getDeviceType(String userAgent) {
        if (userAgent == null) {
            return DeviceType.DESKTOP;
        }
        if (TABLET.matcher(userAgent).find()) {
            return DeviceType.TABLET;
        }
        if (MOBILE.matcher(userAgent).find()) {
            return DeviceType.MOBILE;
        }
        return DeviceType.DESKTOP;
    }
}
