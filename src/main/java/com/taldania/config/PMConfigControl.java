/*
 * Management bean that lets an operator reload the active ConfigSpaceTree, or switch to another
 * one, through ConfigTool, using four string attributes set beforehand. reload and replace read
 * the attributes at call time and run the ConfigTool call under this class's loader via
 * withOwnClassLoader. Each turns a false result or an exception into a message string instead of
 * throwing, so the JMX client always gets text back.
 */
package com.taldania.config;

import com.taldania.config.admin.ConfigTool;

import java.util.concurrent.Callable;

public class PMConfigControl implements PMConfigControlMBean {

  public synchronized String reload() {
    try {
      // A false result means ConfigTool reported failure; attributes that were never set are
      // passed as null.
      if (!withOwnClassLoader(() -> ConfigTool.reload(loadLocalConfigsOnly, localConfigsFile, localResourceDir))) {
        return "Reloading of the active ConfigSpaceTree failed; the previous tree stays active (see the log).";
      }
    } catch (Exception e) {
      // The exception is not rethrown; if it has no message, the returned text ends in "null".
      return "Encountered an exception during reloading of the active ConfigSpaceTree: " + e.getMessage();
    }
    return "The active ConfigSpaceTree was successfully reloaded.";
  }

  public String replace() {
    try {
      // The configTreeName attribute is the target, so setConfigTreeName must be called first;
      // unlike reload, this method is not synchronized.
      if (!withOwnClassLoader(() -> ConfigTool.replace(configTreeName, loadLocalConfigsOnly, localConfigsFile, localResourceDir))) {
        return "Switching the active ConfigSpaceTree to " + configTreeName + " failed; the previous tree stays active (see the log).";
      }
    } catch (Exception e) {
      return "Encountered an exception during switching the active ConfigSpaceTree to " + configTreeName + ": " + e.getMessage();
    }
    return "The active ConfigSpaceTree was successfully switched to " + configTreeName;
  }

  /**
   * Runs the operation with this class's loader as the thread's context class loader: Spring and
   * Drools find resources and classes through it, and on a JMX thread it cannot see the web
   * application's.
   */
  private static boolean withOwnClassLoader(Callable<Boolean> operation) throws Exception {
    Thread thread = Thread.currentThread();
    ClassLoader callerLoader = thread.getContextClassLoader();
    thread.setContextClassLoader(PMConfigControl.class.getClassLoader());
    try {
      return operation.call();
    } finally {
      // The caller's loader is restored in finally, so the JMX thread gets it back even when the
      // operation throws.
      thread.setContextClassLoader(callerLoader);
    }
  }

  public synchronized String getLoadLocalConfigsOnly() {
    return loadLocalConfigsOnly;
  }

  public synchronized void setLoadLocalConfigsOnly(String loadLocalConfigsOnly) {
    this.loadLocalConfigsOnly = loadLocalConfigsOnly;
  }

  public synchronized String getLocalConfigsFile() {
    return localConfigsFile;
  }

  public synchronized void setLocalConfigsFile(String localConfigsFile) {
    this.localConfigsFile = localConfigsFile;
  }

  public String getConfigTreeName() {
    return configTreeName;
  }

  public void setConfigTreeName(String configTreeName) {
    this.configTreeName = configTreeName;
  }

  public String getLocalResourceDir() {
    return localResourceDir;
  }

  public void setLocalResourceDir(String localResourceDir) {
    this.localResourceDir = localResourceDir;
  }

  private String configTreeName;
  private String loadLocalConfigsOnly;
  private String localConfigsFile;
  private String localResourceDir;
}
