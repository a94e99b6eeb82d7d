/*
 * Contract for storing and returning the master key seed string.
 */
package com.rsa.csd.security;

public interface MasterKeySeedProvider {
  
  public String getMasterSeed();

  public void setMasterSeed(String masterSeed);
}
