/*
 * Wrapper around ConfigTool.reload that takes a boolean flag, logs the outcome and raises a CONFIG
 * alarm on failure.
 */
package com.taldania.config.admin;

import com.taldania.utils.AlarmLogger;

import org.apache.log4j.Logger;

public class ConfigToolLite {
  public static boolean reload(String configTreePath, boolean loadLocalConfigsOnly) {
    String loadLocalConfigsOnlyString = "true";
    if (!loadLocalConfigsOnly)
      loadLocalConfigsOnlyString = "false";

    boolean status = false;
    String logMsg = "ConfigToolLite.reload('" + configTreePath + "',"
        + loadLocalConfigsOnlyString + ")";
    try {
      // The flag goes over as "true" or "false", the local configs file as null, and
      // configTreePath in the third position, the local resource directory.
      status = ConfigTool.reload(loadLocalConfigsOnlyString, null, configTreePath);
    } catch (Exception e) {
      // An exception leaves status false, so the failure branch below also logs and raises the
      // alarm.
      logger.error("ConfigToolLite.reload caught exception ", e);
    }
    if (status) {
      logger.info(logMsg + " completed successfully");
    } else {
      String errLogMsg = logMsg + " failed";
      logger.error(errLogMsg);
      AlarmLogger.alarmEvent("Reloading configSpaceTree failed.", AlarmLogger.CONFIG);
    }
    return status;
  }

  private static Logger logger = Logger.getLogger(ConfigTool.class);
}
