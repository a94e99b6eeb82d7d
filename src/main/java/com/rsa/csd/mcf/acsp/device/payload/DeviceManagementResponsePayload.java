/*
 * Carries a device management reply: a call status, an account id and the devices returned. Each
 * field is stored and returned as given, with no checks.
 */
package com.rsa.csd.mcf.acsp.device.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

public class DeviceManagementResponsePayload implements CredentialManagementResponsePayload
{

  private CallStatus callStatus;
  private String acspAccountId;  
  private DeviceData[] deviceData;
    
  public String getAcspAccountId()
  {
    return acspAccountId;
  }
  public void setAcspAccountId( String accountId )
  {
    acspAccountId = accountId;
  }
  public CallStatus getCallStatus()
  {
    return callStatus;
  }
  public void setCallStatus( CallStatus newCallStatus )
  {
    callStatus = newCallStatus;
  }



  public DeviceData[] getDeviceData()
  {
    return deviceData;
  }
  /**
   * Keeps the caller's array reference itself, so later changes to that array show through
   * getDeviceData.
   */
  public void setDeviceData( DeviceData[] newDeviceData )
  {
    deviceData = newDeviceData;
  }






}
