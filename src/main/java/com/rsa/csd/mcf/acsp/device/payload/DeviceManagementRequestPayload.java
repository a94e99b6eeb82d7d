/*
 * Carries a device management request: the device it concerns, as DeviceData, and the actions to
 * apply, as a DeviceActionTypeList. Both are plain fields, set and read without checks.
 */
package com.rsa.csd.mcf.acsp.device.payload;

import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;

public class DeviceManagementRequestPayload implements CredentialManagementRequestPayload
{

  private DeviceData deviceData;
  private DeviceActionTypeList actionTypeList;

  public DeviceData getDeviceData()
  {
    return deviceData;
  }
  public void setDeviceData( DeviceData newDeviceData )
  {
    deviceData = newDeviceData;
  }
  public DeviceActionTypeList getActionTypeList()
  {
    return actionTypeList;
  }
  public void setActionTypeList( DeviceActionTypeList newDeviceActionTypeList )
  {
    actionTypeList = newDeviceActionTypeList;
  }

}
