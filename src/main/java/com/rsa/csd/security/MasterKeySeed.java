/*
 * Static access point for one shared MasterKeySeedProvider. The instance setter installs that
 * provider, and the static seed getter and setter delegate to it, so a provider must be set before
 * either is used.
 */
package com.rsa.csd.security;

/**
 * Holder for master key seed.
 */
public class MasterKeySeed {
  
  private static MasterKeySeedProvider masterKeySeedProvider;
  
  public MasterKeySeedProvider getMasterKeySeedProvider() {
    return masterKeySeedProvider;
  }
  public void setMasterKeySeedProvider(MasterKeySeedProvider newMasterKeySeedProvider) {
    masterKeySeedProvider = newMasterKeySeedProvider;
  }
  
  public static String getMasterKeySeed() {
    return masterKeySeedProvider.getMasterSeed();
  }
  
  public static void setMasterKeySeed(String masterSeed) {
    masterKeySeedProvider.setMasterSeed(masterSeed);
  }
  
}
