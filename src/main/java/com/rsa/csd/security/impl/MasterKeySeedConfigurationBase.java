/*
 * In-memory MasterKeySeedProvider that keeps the seed in one field; getMasterSeed returns null
 * until setMasterSeed is called.
 */
package com.rsa.csd.security.impl;

import com.rsa.csd.security.MasterKeySeedProvider;

public class MasterKeySeedConfigurationBase implements MasterKeySeedProvider {
  
  private String masterSeed;

  @Override
  public String getMasterSeed() {
    return this.masterSeed;
  }

  @Override
  public void setMasterSeed(String masterSeed) {
    this.masterSeed = masterSeed;
  }
  
}
