/*
 * Gives a device-typed view over the inherited action list. Actions are stored through
 * populateFromArray and read back through returnActionTypeArray, then each element is narrowed to
 * DeviceActionType.
 */
package com.rsa.csd.mcf.acsp.device.payload;

import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.ActionType;
import com.rsa.csd.mcf.acsp.ActionTypeList;

public class DeviceActionTypeList extends ActionTypeList
{

  public DeviceActionType[] getDeviceActionTypes() throws AcspException
  {
    DeviceActionType[] deviceActionTypeArray = null;

    ActionType[] actionTypeArray = null;

    actionTypeArray = returnActionTypeArray();

    // A null or empty inherited array yields null rather than an empty array, so callers must
    // check for null.
    if( actionTypeArray != null && actionTypeArray.length > 0 )
    {

      int arrayLength = actionTypeArray.length;
      deviceActionTypeArray = new DeviceActionType[arrayLength];

      ActionType actionType = null;
      DeviceActionType deviceActionType = null;

      for( int i = 0; i < arrayLength; i++ )
      {
        actionType = (ActionType)actionTypeArray[i];
        // Throws ClassCastException if the inherited list holds an ActionType that is not a
        // DeviceActionType.
        deviceActionType = (DeviceActionType)actionType;
        deviceActionTypeArray[i] = deviceActionType;
      }
    }
    return deviceActionTypeArray;
  }

  public void setDeviceActionTypes( DeviceActionType[] deviceActionTypes ) throws Exception
  {
    populateFromArray( deviceActionTypes );
  }

}
