package com.taldania.utils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for abstracting out the configuration details for this product. So
 * rather than having getProperty type stuff spread throughout the code, having a central location is 
 * generally a good idea
 *
 */
public class Env
{
    /**
     * Read once, when the class is first loaded. Later config changes are not seen unless that
     * instance updates itself.
     */
    static AppConfig cfg = AppConfig.getConfig(Env.class);

    // General configuration
    public static final String KEY_LOG_FILE = "log.file";
    public static final String KEY_LOG_LEVEL = "log.level";
    public static final String KEY_LOG_LAYOUT = "log.layout";

    // Default values
    public static final String DEFAULT_LOG_FILE = "default.log";
    public static final Level DEFAULT_LOG_LEVEL = Level.DEBUG;

    /**
     * Return the log file name to be used by this system
     */
    public static String getLogFileName() {
       return cfg.getString(KEY_LOG_FILE, DEFAULT_LOG_FILE);
    }

    /**
     * Return the logging level to use in this system
     */
    public static Level getLogLevel() {
       // A missing or unrecognised level falls back to DEBUG.
       return Level.toLevel(cfg.getString(KEY_LOG_LEVEL, null), DEFAULT_LOG_LEVEL);
    }

    /**
     * Return the logging layout to use in this system
     */
    public static String getLogLayout() {
       // May return null when the key is absent; callers must handle that.
       return cfg.getString(KEY_LOG_LAYOUT, null);
    }

    static Logger logger = Logger.getLogger(Env.class);
}
