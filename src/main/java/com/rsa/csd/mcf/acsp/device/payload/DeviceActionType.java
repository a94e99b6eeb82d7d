/*
 * Defines the three device management actions as shared instances of an ActionType subclass, each
 * holding its text. fromValue compares input against the instances' values, and fromString
 * compares it against the string constants. Both hold the same text, so either method maps a given
 * string to the same instance or throws for the same input.
 */
package com.rsa.csd.mcf.acsp.device.payload;

import com.rsa.csd.mcf.acsp.ActionType;

public class DeviceActionType extends ActionType
{

  /**
   * getValue and toString here return this field, not any state held by ActionType.
   */
  private String value;

  /**
   * Constant values:
   */
  public static final String BROWSE_DEVICE_STRING = "BROWSE_DEVICES";
  public static final String UPDATE_DEVICE_STRING = "UPDATE_DEVICE";
  public static final String UNBIND_ALL_DEVICES_STRING = "UNBIND_ALL_DEVICES";

  public static String _BROWSE_DEVICES = new String( BROWSE_DEVICE_STRING );
  public static String _UPDATE_DEVICE = new String( UPDATE_DEVICE_STRING );
  public static String _UNBIND_ALL_DEVICES = new String( UNBIND_ALL_DEVICES_STRING );

  /**
   * Built after the string fields, since static initialization runs in order.
   */
  public static DeviceActionType BROWSE_DEVICES = new DeviceActionType( _BROWSE_DEVICES );
  public static DeviceActionType UPDATE_DEVICE = new DeviceActionType( _UPDATE_DEVICE );
  public static DeviceActionType UNBIND_ALL_DEVICES = new DeviceActionType( _UNBIND_ALL_DEVICES );


  protected DeviceActionType( String value )
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  public String toString()
  {
    return value;
  }

  /**
   * Checks the three values in turn. Unknown text or null throws IllegalStateException; for
   * example "UPDATE_DEVICES" gives "Invalid DeviceActionType: UPDATE_DEVICES".
   */
  public static DeviceActionType fromValue( String value ) throws java.lang.IllegalStateException
  {
    DeviceActionType enumeration;
    if( BROWSE_DEVICES.value.equals( value ) )
    {
      enumeration = BROWSE_DEVICES;
    }
    else if( UPDATE_DEVICE.value.equals( value ) )
    {
      enumeration = UPDATE_DEVICE;
    }
    else if( UNBIND_ALL_DEVICES.value.equals( value ) )
    {
      enumeration = UNBIND_ALL_DEVICES;
    }
    else
    {
      throw new IllegalStateException( "Invalid DeviceActionType: " + value );
    }
    return enumeration;
  }

  public static DeviceActionType fromString( String value ) throws java.lang.IllegalStateException
  {
    DeviceActionType enumeration;
    if( BROWSE_DEVICE_STRING.equals( value ) )
    {
      enumeration = BROWSE_DEVICES;
    }
    else if( UPDATE_DEVICE_STRING.equals( value ) )
    {
      enumeration = UPDATE_DEVICE;
    }
    else if( UNBIND_ALL_DEVICES_STRING.equals( value ) )
    {
      enumeration = UNBIND_ALL_DEVICES;
    }
    else
    {
      throw new IllegalStateException( "Invalid DeviceActionType: " + value );
    }
    return enumeration;
  }

}
