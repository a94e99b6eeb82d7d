/*
 * Stand-in for the device-type detection library's DeviceType (another product's module, which
 * cannot be had): the kinds of device a user agent can name.
 */
package com.rsa.infra.devicetype.detector.api;

/**
 * Kinds of device.
 */
public enum DeviceType {
    MOBILE,
    TABLET,
    DESKTOP
}
