/*
 * Holds one device's details for device management: its cookie and FSO tokens, a label to look it
 * up by, a replacement label, its binding kind and an RsaBinding. Each member is a plain field
 * with an accessor pair and no checks, so any value, null included, is kept as given.
 */
package com.rsa.csd.mcf.acsp.device.payload;

import com.rsa.csd.api.RsaBinding;

public class DeviceData
{
  private String deviceTokenCookie;
  private String deviceTokenFSO;
  private String lookupLabel;
  private String newLabel;
  private BindingType bindingType;
  private RsaBinding binding;
  
  public BindingType getBindingType()
  {
    return bindingType;
  }
  public void setBindingType( BindingType newBindingType )
  {
    bindingType = newBindingType;
  }
  public String getLookupLabel()
  {
    return lookupLabel;
  }
  public void setLookupLabel( String newLookupLabel )
  {
    lookupLabel = newLookupLabel;
  }
  public String getDeviceTokenCookie()
  {
    return deviceTokenCookie;
  }
  public void setDeviceTokenCookie( String deviceCookie )
  {
    deviceTokenCookie = deviceCookie;
  }
  public String getDeviceTokenFSO()
  {
    return deviceTokenFSO;
  }
  public void setDeviceTokenFSO( String deviceFSO )
  {
    deviceTokenFSO = deviceFSO;
  }
  public String getNewLabel()
  {
    return newLabel;
  }
  public void setNewLabel( String newNickname )
  {
    newLabel = newNickname;
  }
  
  /**
   * Named assign and retrieve rather than set and get, so JavaBeans introspection does not treat
   * binding as a property, unlike the other fields.
   */
  public void assignBinding( RsaBinding newBinding )
  {
    binding = newBinding;
  }
  
  public RsaBinding retrieveBinding()
  {
    return binding;
  }


}
