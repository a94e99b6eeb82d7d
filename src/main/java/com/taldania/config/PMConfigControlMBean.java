package com.taldania.config;

/**
 * Each getter and setter pair shows up as a JMX attribute; reload and replace show up as
 * operations.
 */
public interface PMConfigControlMBean {
  /**
   * Reloads the active ConfigSpaceTree.
   * 
   * @return Message indicating the result of the operation.
   */
  String reload();

  /**
   * Switches the active ConfigSpaceTree to the one named by the
   * ConfigTreeName attribute.
   * 
   * @return Message indicating the result of the operation.
   */
  String replace();

  /**
   * 
   * @return Configuration flag to determine if only local config files are
   *         loaded.
   */
  String getLoadLocalConfigsOnly();

  /**
   * 
   * @param loadLocalConfigs
   *          Configuration flag to determine if only local config files are
   *          loaded.
   * 
   */
  void setLoadLocalConfigsOnly(String loadLocalConfigs);

  /**
   * 
   * @return The absolute path of the local-config-files file.
   */
  String getLocalConfigsFile();

  /**
   * 
   * @param localConfigsFile
   *          The absolute path of the local-config-files file.
   */
  void setLocalConfigsFile(String localConfigsFile);

  /**
   * 
   * @return Name of the ConfigSpaceTree to be loaded/replaced.
   */
  String getConfigTreeName();

  /**
   * 
   * @param configTreeName
   *          Name of the ConfigSpaceTree to be loaded/replaced.
   */
  void setConfigTreeName(String configTreeName);

  /**
   * 
   * @return The absolute path of the local resource files.
   */
  String getLocalResourceDir();

  /**
   * 
   * @param localResourceDir
   *          The absolute path of the local resource files.
   */
  void setLocalResourceDir(String localResourceDir);
}
