/*
 * Describes a link between a user, known by UserKey and numeric id, and a device. It carries a
 * label, binding label, binding type, action code, alert setting and hard and temporary flags, all
 * read and written through getter and setter pairs.
 */
package com.rsa.csd.api;

import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.mcf.acsp.device.payload.BindingType;

public interface RsaBinding {
   /**
    * A single tilde string constant, kept separate from any real label text.
    */
   String NO_LABEL_INDICATOR = "~";

   ActionCode getActionCode();

   AlertSetting getAlert();

   String getBindingLabel();

   BindingType getBindingType();

   PassMarkDevice getDevice();

   String getDeviceID();

   String getLabel();

   UserKey getUserKey();

   Integer getUserId();

   boolean isHardBinding();

   void setActionCode(ActionCode actionCode);

   void setAlert(AlertSetting alert);

   void setBindingLabel(String bindingLabel);

   void setBindingType(BindingType bindingType);

   void setDevice(PassMarkDevice device);

   void setDeviceID(String deviceId);

   void setLabel(String label);

   void setUserKey(UserKey userKey);

   void setUserId(Integer userId);

   boolean isTemporary();

   void setTemporary(boolean temporary);
}
