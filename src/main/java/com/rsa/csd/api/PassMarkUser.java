/*
 * Describes a user record that is changed in memory and then written with commit or dropped with
 * rollback, with isChanged and isNew showing pending state. Questions and answers are offered both
 * as whole lists and by index, with failure counts per question id. Device bindings can be added,
 * removed, counted and listed. The nested ChangeHistory gives entries of the user's change log as
 * single-letter type codes with a date and description.
 */
package com.rsa.csd.api;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.api.UserPreference;
import com.taldania.api.UserResetMatrix;
import com.taldania.api.UserStatus;
import com.taldania.security.UserChallenge;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public interface PassMarkUser extends RsaUserBase {
   /**
    * A marker user name, kept apart from the deprecated status letters below.
    */
   public static final String NO_USER = "NOUSER";
   /**
    * These deprecated letters do not match ChangeHistory for two states: verified is "Y" here but
    * "V" there, and unlocked is "U" here but "R" there. The two sets cannot be swapped.
    */
   @Deprecated
   public static final String LOCKOUT = "L";
   @Deprecated
   public static final String UNVERIFIED = "N";
   @Deprecated
   public static final String VERIFIED = "Y";
   @Deprecated
   public static final String UNLOCKED = "U";
   @Deprecated
   public static final String DELETED = "D";

   String getUserName();

   GroupName getGroupName();

   void setGroupName(GroupName groupName);

   /**
    * Unlike the plain setters here, this declares PassMarkException, because its name ties the
    * change to a commit.
    */
   void setUserNameAndCommit(String username) throws PassMarkException;

   String getPasswordHash();

   void setPasswordHash(String passwordHash);

   void removePasswordHash();

   /**
    * The two booleans filter contacts on enabled and verified as well as on the channel type.
    */
   PassMarkContact[] findContacts(PassMarkChannelType channelType, boolean enabled, boolean verified) throws PassMarkException;

   UserStatus getStatus();

   void setStatus(UserStatus status);

   boolean isPersistent();

   void setPersistent(boolean persistent);

   boolean bindingExists(String uid) throws PassMarkException;

   @Deprecated
   boolean bindDevice(String deviceFingerprint) throws PassMarkException;

   boolean bindDevice(PassMarkDevice device) throws PassMarkException;

   boolean bindTemporaryDevice(PassMarkDevice device) throws Exception;

   @Deprecated
   void unbindDevice(String deviceFingerprint) throws PassMarkException;

   void unbindDevice(PassMarkDevice device) throws PassMarkException;

   void unbindAllDevices() throws PassMarkException;

   int getBindingCount();

   void commit() throws PassMarkException;

   /**
    * The UserChangeContext overloads of commit, delete and reset carry agent, device and remote
    * address along with the change.
    */
   void commit(UserChangeContext changeContext) throws PassMarkException;

   void rollback() throws PassMarkException;

   void delete() throws PassMarkException;

   void delete(UserChangeContext changeContext) throws PassMarkException;

   void resetUser(UserChangeContext changeContext) throws PassMarkException;

   List getQuestions();

   /**
    * Failure counts are kept per question id, and the total gives their sum across questions.
    */
   int getQuestionFailureCount(String questionId);

   int getQuestionFailureCountTotal();

   List getAnswers();

   void setQuestions(List questions) throws PassMarkException;

   void setQuestionFailureCount(String questionId, int count) throws PassMarkException;

   void clearQuestionFailureCounts() throws PassMarkException;

   void setAnswers(List answers) throws PassMarkException;

   void shuffleQuestions() throws PassMarkException;

   void rotateQuestions(int count) throws PassMarkException;

   void sortQuestions() throws PassMarkException;

   PassMarkQuestion getQuestion(int index);

   String getAnswer(int index);

   boolean isChanged();

   boolean isNew();

   /**
    * Declares CloneNotSupportedException as well as PassMarkException, so callers must handle
    * both.
    */
   PassMarkUser deepCopy() throws CloneNotSupportedException, PassMarkException;

   List getChangeHistory() throws PassMarkException;

   UserChallenge getChallenge();

   void setChallenge(UserChallenge challege);

   void localize(Locale locale) throws PassMarkException;

   Locale getLocale();

   void setLocale(Locale locale);

   void reset(UserResetMatrix userResetMatris) throws PassMarkException;

   void setUserPreference(UserPreference preference);

   void changeUserPreferences(UserPreference preference);

   UserPreference getUserPreference();

   List getBindings() throws PassMarkException;

   List getBindings(String deviceId) throws PassMarkException;

   RsaBinding getBinding(PassMarkDevice device) throws PassMarkException;

   void resetOpenSessions(UserChangeContext changeContext) throws PassMarkException;

   Date getResetOpenSessionDate();

   void setResetOpenSessionDate(Date date);

   /**
    * Each history entry exposes the user key, change date, a one-letter type from these constants
    * and a description. Note that "N", "L" and "D" match the deprecated outer codes, while "V" and
    * "R" do not.
    */
   public interface ChangeHistory {
      String MODIFIED = "M";
      String MODIFIED_ANSWER = "A";
      String MODIFIED_QUESTION = "Q";
      String MODIFIED_USERNAME = "U";
      String MODIFIED_GROUP = "G";
      String MODIFIED_CONTACTS = "T";
      String MODIFIED_PREFERENCE_OPTIN = "Z";
      String MODIFIED_PREFERENCE_OPTOUT = "X";
      String MODIFIED_LOCALE = "B";
      String VERIFIED = "V";
      String UNVERIFIED = "N";
      String LOCKOUT = "L";
      String UNLOCKED = "R";
      String DELETED = "D";
      String CREATED = "C";
      String RESET_OPEN_SESSIONS = "S";

      UserKey getUserKey();

      Date getChangeDate();

      String getChangeType();

      String getChangeDescription();
   }
}
