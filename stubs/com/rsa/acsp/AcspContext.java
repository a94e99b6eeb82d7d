/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: what the host hands a
 * plug-in once, its alarm logger and its configuration for the user's region.
 */
package com.rsa.acsp;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The plug-in's environment.
 */
public class AcspContext {

    private Logger alarmLogger;
    private Map<String, Object> configuration;

    public Logger getAlarmLogger() {
        return alarmLogger;
    }

    public void setAlarmLogger(Logger alarmLogger) {
        this.alarmLogger = alarmLogger;
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Map<String, Object> configuration) {
        this.configuration = configuration;
    }
}
