/*
 * Holds the outcome of a device credential authentication: the call status, the authentication
 * result and the device data involved. These are plain fields with no checks. It is the device
 * form of CredentialAuthResultPayload, alongside this package's management payloads.
 */
package com.rsa.csd.mcf.acsp.device.payload;

import com.rsa.acsp.CallStatus;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;

public class DeviceResult implements CredentialAuthResultPayload
{

  private CallStatus callStatus;
  private AuthenticationResult authenticationResult;
  private DeviceData deviceData;

  public AuthenticationResult getAuthenticationResult()
  {
    return authenticationResult;
  }
  public void setAuthenticationResult( AuthenticationResult newAuthenticationResult )
  {
    authenticationResult = newAuthenticationResult;
  }
  public CallStatus getCallStatus()
  {
    return callStatus;
  }
  public void setCallStatus( CallStatus newCallStatus )
  {
    callStatus = newCallStatus;
  }
  public DeviceData getDeviceData()
  {
    return deviceData;
  }
  public void setDeviceData( DeviceData newDeviceData )
  {
    deviceData = newDeviceData;
  }


}
