package com.taldania.config;

import com.taldania.config.admin.ConfigTool;

/**
 * JMX management bean for switching or reloading the active ConfigSpaceTree; every operation
 * reports its outcome as a message string instead of throwing.
 */
public class PMConfigControl implements PMConfigControlMBean {

  /**
   * Synchronized so a reload reads the three local-config attributes together, not while a setter
   * is halfway through changing them.
   */
  public synchronized String reload() {
    Thread thread = Thread.currentThread();
    ClassLoader callerLoader = thread.getContextClassLoader();
    // Spring and Drools find resources and classes through the context class loader, which on a
    // JMX thread cannot see the web application's, so the operation runs with this class's loader.
    thread.setContextClassLoader(PMConfigControl.class.getClassLoader());
    try {
      if (!ConfigTool.reload(loadLocalConfigsOnly, localConfigsFile, localResourceDir)) {
        return "Reloading of the active ConfigSpaceTree failed; the previous tree stays active (see the log).";
      }
    } catch (Exception e) {
      // Any failure is turned into the returned message, so the JMX caller never sees an
      // exception.
      return "Encountered an exception during reloading of the active ConfigSpaceTree: " + e.getMessage();
    } finally {
      thread.setContextClassLoader(callerLoader);
    }
    return "The active ConfigSpaceTree was successfully reloaded.";
  }

  /**
   * Not synchronized, unlike reload, so the attributes can change while the switch is in progress.
   */
  public String replace() {
    Thread thread = Thread.currentThread();
    ClassLoader callerLoader = thread.getContextClassLoader();
    thread.setContextClassLoader(PMConfigControl.class.getClassLoader());
    try {
      if (!ConfigTool.replace(configTreeName, loadLocalConfigsOnly, localConfigsFile, localResourceDir)) {
        return "Switching the active ConfigSpaceTree to " + configTreeName + " failed; the previous tree stays active (see the log).";
      }
    } catch (Exception e) {
      return "Encountered an exception during switching the active ConfigSpaceTree to " + configTreeName + ": " + e.getMessage();
    } finally {
      thread.setContextClassLoader(callerLoader);
    }
    return "The active ConfigSpaceTree was successfully switched to " + configTreeName;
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
