/*
 * Extends the system entry point with per-thread config lookup binding, a key manager,
 * notification and system credential managers, and a settable ConfigManager. It adds session
 * creation and lookup driven by user key, user type, device request, group and locale. It also
 * adds cached session and transaction lookups by id, resource checks by name and a random-phrase
 * call that takes an explicit ConfigLookup.
 */
package com.rsa.csd.api;

import com.taldania.api.PassMarkNotificationManager;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.configmanager.ConfigManager;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.security.KeyMgr;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.SystemCredentialManager;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;

import java.util.Locale;

public interface RsaSystem extends PassMarkSystem {
   /**
    * Binds the calling thread to one ConfigLookup; unbindCurrentThreadFromConfigLookup is its
    * counterpart. Both declare plain Exception.
    */
   void bindCurrentThreadToConfigLookup(ConfigLookup lookup) throws PassMarkConfigException, Exception;

   void unbindCurrentThreadFromConfigLookup() throws PassMarkConfigException, Exception;

   KeyMgr getKeyMgr();

   PassMarkNotificationManager getNotificationManager() throws PassMarkException;

   RsaSession createSession(UserKey userKey, UserType userType, DeviceRequest request, GroupName groupName, Locale locale) throws PassMarkException;

   /**
    * The cached lookups take only an id, unlike getSessionById below, which also needs user key,
    * device request and user type.
    */
   RsaSession getCachedSessionById(String sessionId) throws PassMarkException;

   RsaTransaction getCachedTransactionById(String transactionId) throws PassMarkException;

   ConfigManager getConfigManager() throws PassMarkConfigException;

   boolean getResourceExistence(String resourceName) throws PassMarkConfigException;

   String getResourceFullPath(String resourceName) throws PassMarkConfigException;

   RsaSession getSessionById(String sessionId, UserKey userKey, DeviceRequest request, UserType userType) throws PassMarkException;

   SystemCredentialManager getSystemCredentialManager(OrgName orgName, GroupName groupName) throws McfException;

   void setConfigManager(ConfigManager configManager) throws PassMarkConfigException;

   /**
    * Redeclares the four-argument profanity check with the same signature.
    */
   @Override
   boolean containsProfanity(String text, Locale locale, ConfigLookup lookup, boolean flag);

   String getRandomPhrase(ConfigLookup lookup, String name, Locale locale) throws PassMarkException;
}
