/*
 * Hashes a non-blank IP string with SHA1.SHA1Encoded; blank or null input gives null.
 */
package com.rsa.csd.utils;

import org.apache.commons.lang.StringUtils;

public class HashUtils {
    public static String getHashedIp(String ip) {
    	return StringUtils.isNotBlank(ip)? SHA1.SHA1Encoded(ip, 0, 0) : null;
    }
}
