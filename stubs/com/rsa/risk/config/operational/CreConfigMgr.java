/*
 * Stand-in for the closed risk engine's configuration holder (another product's module, which
 * cannot be had): the engine-wide configuration in force.
 */
package com.rsa.risk.config.operational;

/**
 * Holds the risk engine's current configuration.
 */
public final class CreConfigMgr {

    private static volatile CreConfig config = new CreConfig();

    private CreConfigMgr() {
    }

    /**
     * Puts the configuration in force for every engine instance.
     */
    public static void set(CreConfig newConfig) {
        config = newConfig;
    }

    public static CreConfig get() {
        return config;
    }
}
