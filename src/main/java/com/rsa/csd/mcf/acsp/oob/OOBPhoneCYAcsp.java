/*
 * Phone channel variant of OOBPhonePMAcsp whose checkChannel skips any probe and always reports
 * ACTIVE.
 */
package com.rsa.csd.mcf.acsp.oob;

import com.taldania.api.PassMarkChannelType;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspStatus;

public class OOBPhoneCYAcsp extends OOBPhonePMAcsp {
    @Override
  public AcspStatus checkChannel() throws AcspException {
    // The channel is always reported as available
    return AcspStatus.ACTIVE;
  }
  public OOBPhoneCYAcsp() {
    super();
    channelType = PassMarkChannelType.PHONE;
  }
  
  
}
