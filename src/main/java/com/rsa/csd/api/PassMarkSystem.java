/*
 * Declares the system-wide entry points: creating and fetching sessions, creating and finding
 * users by UserKey, checking text for profanity, and supplying challenge questions and random
 * phrases. It also covers reading config lookups, posting events and ending sessions with a
 * reason. Several lookups keyed by raw id strings or a plain user name are deprecated in favour of
 * UserKey forms. The profanity and challenge-question helpers declare no checked exception, while
 * most data access declares PassMarkException.
 */
package com.rsa.csd.api;

import com.taldania.api.PolicyResult;
import com.taldania.api.SessionTerminationReason;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.rsa.csd.api.events.Event;

import java.util.List;
import java.util.Locale;

public interface PassMarkSystem {
   List browseUserGroups(OrgName orgName) throws PassMarkException;

   /**
    * Four overloads add locale, config lookup and a boolean flag one at a time. The interface does
    * not fix which defaults the shorter forms use.
    */
   boolean containsProfanity(String text);

   boolean containsProfanity(String text, Locale locale);

   boolean containsProfanity(String text, Locale locale, ConfigLookup lookup);

   boolean containsProfanity(String text, Locale locale, ConfigLookup lookup, boolean flag);

   PassMarkSession createSession() throws PassMarkException;

   @Deprecated
   PassMarkUser createUser(String userName) throws PassMarkException;

   /**
    * The UserKey forms take the place of the deprecated String form; the locale variant also sets
    * the new user's locale.
    */
   PassMarkUser createUser(UserKey userKey) throws PassMarkException;

   PassMarkUser createUser(UserKey userKey, Locale locale) throws PassMarkException;

   PassMarkChallengeQuestions getChallengeQuestions();

   PassMarkChallengeQuestions getChallengeQuestions(Locale locale);

   PassMarkChallengeQuestions getChallengeQuestions(OrgName orgName, GroupName groupName, Locale locale);

   PassMarkChallengeQuestions getChallengeQuestions(OrgName orgName, Locale locale);

   ConfigLookupManager getConfigLookupManager() throws PassMarkConfigException;

   @Deprecated
   PassMarkDevice getDeviceById(String deviceId) throws PassMarkException;

   @Deprecated
   PassMarkDevice getDeviceFromRequest(PassMarkDeviceRequest request) throws PassMarkException;

   @Deprecated
   PolicyResult getEventRiskPolicyResult(UserKey userKey, PassMarkDeviceRequest request, Event event);

   String getRandomPhrase();

   String getRandomPhrase(String name);

   String getRandomPhrase(String name, Locale locale) throws PassMarkException;

   PassMarkSession getSessionById(String sessionId) throws PassMarkException;

   @Deprecated
   PassMarkUser getUserAndBindingById(String userId, String deviceId) throws PassMarkException;

   @Deprecated
   PassMarkUser getUserAndBindingByName(UserKey userKey, String deviceId) throws PassMarkException;

   @Deprecated
   PassMarkUser getUserByEmail(String email) throws PassMarkException;

   @Deprecated
   PassMarkUser getUserByEmail(String email, UserKey userKey) throws PassMarkException;

   @Deprecated
   PassMarkUser getUserById(String userId) throws PassMarkException;

   PassMarkUser getUserByName(UserKey userKey) throws PassMarkException;

   void postEvent(String key, Event event);

   @Deprecated
   PassMarkDevice registerDevice(PassMarkDeviceRequest request, UserKey userKey) throws PassMarkException;

   /**
    * Declares plain Exception as well as PassMarkException, so callers must handle any checked
    * exception.
    */
   void terminateSession(String sessionId, SessionTerminationReason reason) throws PassMarkException, Exception;

   /**
    * Returns only the id string rather than a loaded PassMarkUser.
    */
   String getUserIdByName(UserKey userKey) throws PassMarkException;
}
