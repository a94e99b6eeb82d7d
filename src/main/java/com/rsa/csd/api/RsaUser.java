/*
 * Extends PassMarkUser with access history, gathered through addAccessHistory and written by
 * commitHistory, optionally under an id. It adds a user credential manager, a user type, a device
 * result, and binding forensics stored and read per device id.
 */
package com.rsa.csd.api;

import com.taldania.internalapi.PassMarkBindingForensics;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.device.payload.DeviceResult;

public interface RsaUser extends PassMarkUser {
   /**
    * A fixed user name string, distinct from the NO_USER marker in PassMarkUser.
    */
   String RESERVED_USERNAME = "RESERVEDUSERNAME";

   History getAccessHistory();

   UserCredentialManager getUserCredentialManager();

   @Override
   boolean isNew();

   /**
    * A flag separate from isNew, set explicitly through setJustCreated.
    */
   boolean isJustCreated();

   void setJustCreated(boolean justCreated);

   void setUserCredentialManager(UserCredentialManager userCredentialManager);

   DeviceResult getDeviceResult();

   UserType getUserType();

   void setUserType(UserType userType);

   void addAccessHistory(ForensicFactSet facts);

   void commitHistory() throws PassMarkException;

   void commitHistory(String id) throws PassMarkException;

   String getUID();

   PassMarkBindingForensics getBinding(String deviceId);

   void setBinding(String deviceId, PassMarkBindingForensics binding);

   /**
    * Binds a device together with its forensics record rather than the device alone.
    */
   boolean bindDevice(PassMarkBindingForensics binding, PassMarkDevice device) throws PassMarkException;

   void initilaizeLocalQuestions();
}
