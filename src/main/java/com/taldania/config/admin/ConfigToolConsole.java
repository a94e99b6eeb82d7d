package com.taldania.config.admin;

/**
 * Command line entry point that delegates to ConfigTool.
 */

public class ConfigToolConsole {
  /**
   * All arguments are passed to ConfigTool unchanged.
   */
  public static void main(String[] args) {
    ConfigTool.main(args);
  }
}
