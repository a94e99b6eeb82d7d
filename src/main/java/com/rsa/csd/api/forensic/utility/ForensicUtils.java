package com.rsa.csd.api.forensic.utility;

/**
 * Helpers for preparing forensic values.
 */
public class ForensicUtils {

    private ForensicUtils() {
    }

    /**
     * Scales a value into [low, high] by its share of max: 0 gives low, max or more gives high.
     * A max of 0 or less (none configured) takes the value as a share already. For example
     * squash(30, 120, -1, 1) is -0.5.
     */
    public static double squash(double value, double max, double low, double high) {
        // Example: 30 of 120 is a share of 0.25; a negative value clamps to low.
        double share = max > 0 ? value / max : value;
        share = Math.max(0, Math.min(1, share));
        return low + share * (high - low);
    }
}
