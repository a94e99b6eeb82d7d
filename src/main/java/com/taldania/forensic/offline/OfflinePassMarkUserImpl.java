/*
 * Holds one user's record in memory for offline forensic use. The constructor copies a stored
 * UserValue into fields and keeps that value so rollback can copy it in again. Setters mark
 * transient change flags, and logChange reads those flags to build audit events and a short change
 * code. Device-binding calls accept any non-null device and return fixed answers. commit and
 * several contact, session and favorite methods have empty bodies, so changes stay in memory until
 * resetChanged clears the flags.
 */
package com.taldania.forensic.offline;

import com.taldania.PassMarkQuestion;
import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.api.PassMarkNotification;
import com.taldania.api.PassMarkNotificationManager;
import com.taldania.api.UserPreference;
import com.taldania.api.UserResetMatrix;
import com.taldania.api.UserStatus;
import com.taldania.config.PassMarkConfigException;
import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.UserValue;
import com.taldania.impl.IPHistoryListImpl;
import com.taldania.impl.PassMarkSystemImpl;
import com.taldania.security.UserChallenge;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.History;
import com.rsa.csd.api.IPHistoryList;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RsaBinding;
import com.rsa.csd.api.UserChangeContext;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.api.geoip.GeoIpProviderFactory;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

//
//  PURPOSE: The user object implementation.
//
class OfflinePassMarkUserImpl implements PassMarkUser, Cloneable
{
    private static Logger logger = Logger.getLogger(OfflinePassMarkUserImpl.class);

    private static final String BLANK_STRING = "";

    /**
     * Read by localize and reset. This class never assigns it, so both methods need it set from
     * outside before they run.
     */
    protected PassMarkSystemImpl sys;

    private String uid;

    /**
     * Pairs the user name with the org name. setUserNameAndCommit replaces the whole key but keeps
     * the org part.
     */
    private UserKey userKey;
    private GroupName groupName;

     /**
      * A null pwdHash means the hash was removed through setPasswordHash(null) or
      * removePasswordHash.
      */
     private String pwdHash;
     private String email;
     private String phone;

    // additional information needed to indicate whether the
    // user is a new user requiring enrollment or a returning user.
    private UserStatus status;

    /**
     * Starts as an empty challenge so the null check in populateFromUserValue passes during
     * construction. setQuestion, setAnswer, localize, setChallenge, resetUser and reset replace
     * the whole object.
     */
    private UserChallenge challenge = new UserChallenge();
    /**
     * Starts empty. It is replaced only when the stored info1 string is present, so history added
     * with addIPHistory survives a rollback when nothing is stored.
     */
    private IPHistoryListImpl ipHistory = new IPHistoryListImpl();

    private final Map bindings = new HashMap();
    /**
     * The snapshot taken at construction. rollback reads it to restore the loaded fields.
     */
    private UserValue persistentUserValue = null;

    private Locale locale;

    /**
     * Defaults to true. In this class it only decides whether writeBindingToDB logs a debug line.
     */
    private boolean persistent = true;
    /**
     * These transient flags are set by the mutators, read by logChange, and cleared together by
     * resetChanged. newUser is never set to true in this class, so isNew stays false unless
     * something outside sets it.
     */
    private transient boolean newUser;
    private transient boolean changed;
    private transient boolean questionChanged;
    private transient boolean answerChanged;
    private transient boolean statusChanged;
    private transient boolean usernameChanged;
    private transient boolean groupChanged;
    private transient boolean userDeleted;

    /**
     * Both are loaded from storage but not read elsewhere in this class; getBindingCount returns a
     * constant instead.
     */
    private String bindingsHint;
    private int bindingsCount;

    // ACDS fields
    private String mobilityScore;
    /**
     * Like mobilityScore, it is copied from storage with isNull values turned into real null.
     */
    private String riskScore;

    private String usersInfo2;

    private String bindInfo1;
    private String bindInfo2;


    // Preferences
    private UserPreference prefs;

    //---------------------------------------------------------------------------
    // The constructor that creates and returns an instance of this
    // class bound to a specific user in storage.
    //---------------------------------------------------------------------------
    OfflinePassMarkUserImpl(UserValue userValue)
            throws PassMarkException
    {
        // Fields are filled before the snapshot is stored. If populating throws, construction
        // fails and no half-built user exists.
        populateFromUserValue(userValue);

        persistentUserValue = userValue;
    }

    //------------------------------------------------------------------------
    // given a UserValue from the DAO, set all the internal members
    //------------------------------------------------------------------------
    private void populateFromUserValue(final UserValue userValue)
            throws PassMarkException
    {
        uid = userValue.getUID();

        userKey = userValue.getUserKey();
        groupName = userValue.getGroupName();

        pwdHash = userValue.getPassword();

        email = userValue.getEmail();
        // Email, phone, scores and hint all keep the same rule: anything Utils.isNull reports as
        // null becomes a real null, so callers test only for null.
        if (Utils.isNull(email))
        {
            email = null;
        }

        phone = userValue.getPhone();
        if (Utils.isNull(phone))
        {
            phone = null;
        }

        // status is cleared first so a rollback re-derives it from storage. A missing value, or
        // text UserStatus.fromString can't map (it returns null), falls back to UNVERIFIED, so
        // status is never null after loading.
        status = null;
        final String statusValue = userValue.getVerified();
        if (!Utils.isNull(statusValue))
        {
            status = UserStatus.fromString(statusValue);
        }
        if (status == null)
        {
            status = UserStatus.UNVERIFIED;
        }

        mobilityScore = userValue.getMobilityScore();
        if (Utils.isNull(mobilityScore))
        {
            mobilityScore = null;
        }
        riskScore = userValue.getRiskScore();
        if (Utils.isNull(riskScore))
        {
            riskScore = null;
        }

        // The count is copied as is, with no normalization, unlike the string fields.
        bindingsCount = userValue.getBindingsCount();
        bindingsHint = userValue.getBindingsHint();
        if (Utils.isNull(bindingsHint))
        {
            bindingsHint = null;
        }

        // If the locale string can't be parsed, locale stays null and only a warning is logged;
        // loading carries on.
        final String localeString = userValue.getLocale();
        if (Utils.isNull(localeString))
        {
            locale = null;
        }
        else
        {
            locale = Utils.parseLocaleString(localeString);
            if (locale == null)
            {
                logger.warn("Failed to parse locale string: " + localeString);
            }
        }

        // challenge is null here only if setChallenge(null) was called before a rollback. In that
        // case the stored questions and answers are skipped and an error is logged.
        if (challenge != null)
        {
            challenge.setAnswersFromString(userValue.getAnswer());
            challenge.setQuestionsFromString(userValue.getQuestion());
        }
        else
        {
            logger.error("failed to set questions and answers");
        }

        // Kept only when info1 is present; otherwise the current list, possibly with new entries,
        // stays as it is.
        final String ipHistoryString = userValue.getInfo1();
        if (!Utils.isNull(ipHistoryString))
        {
            ipHistory = IPHistoryListImpl.fromExternalString(ipHistoryString);
        }
    }

    public String getUID()
    {
        return uid;
    }

    @Deprecated
    public String getUserId()
    {
        // Same result as getUserName: the name part of the key, without the org.
        return getUserName();
    }

    @Override
    public String getUserName()
    {
        return userKey.getUserName().toString();
    }

    @Override
    public UserKey getUserKey()
    {
        return userKey;
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }

    @Override
    public void setLocale(final Locale locale)
    {
        this.locale = locale;
    }


    // non-deprecated method for setting the user name
    public void setUserId( final String newUserName )
    {
        // Failure is only logged with the exception message, so callers of setUserId can't tell
        // whether the rename happened.
        try
        {
            setUserNameAndCommit(newUserName);
        }
        catch (PassMarkException e)
        {
            logger.error("exception caught: " + e.getMessage());
        }
    }

    @Override
    public void setUserNameAndCommit(final String newUserName)
            throws PassMarkException
    {
        // Builds the candidate key with the existing org so the comparison below tests the name
        // only. Renaming to the same name returns early and skips the commit.
        final UserKey newUserKey = new UserKey(new UserName(newUserName),
                userKey.getOrgName());

        if (userKey.equals(newUserKey))
        {
            logger.debug("setUserName called, but new name is same as old, " +
                    "so no change");
            return;
        }

        // The new key is stored in userKey and the change flags are set before the commit.
        userKey = newUserKey;
        // The flags mark a username change for logChange. commit has an empty body here, so they
        // stay set until resetChanged.
        usernameChanged = true;
        changed = true;
        commit();
    }

    @Override
    public GroupName getGroupName()
    {
        return groupName;
    }

    @Override
    public void setGroupName(GroupName newGroupName)
    {
        // newGroupName must not be null, because equals is called on it. Only groupChanged is set,
        // so isChanged does not report a group change on its own.
        if (newGroupName.equals(groupName))
        {
            logger.debug("setGroup called, but new group is same as old, so no change");
            return;
        }

        groupName = newGroupName;
        groupChanged = true;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(final String newEmail)
            throws PassMarkException
    {
        // Unlike setPhone and setPasswordHash, a null or isNull email is rejected with an
        // exception instead of removing the value.
        if (Utils.isNull(newEmail))
        {
            throw new PassMarkException("email cannot be null");
        }

        email = newEmail;
        changed = true;
        return;
    }

    @Override
    public String getPasswordHash()
    {
        return pwdHash;
    }

    @Override
    public void setPasswordHash(final String newPwdHash)
    {
        // A null hash goes to removePasswordHash. Both paths mark the user changed.
        if (newPwdHash != null)
        {
            pwdHash = newPwdHash;
            changed = true;
        }
        else
        {
            removePasswordHash();
        }
    }

    @Override
    public void removePasswordHash()
    {
        pwdHash = null;
        changed = true;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(final String newPhone)
    {
        // Null is treated as removal, the same as removePhone.
        if (newPhone != null)
        {
            phone = newPhone;
            changed = true;
        }
        else
        {
            removePhone();
        }
    }

    public void removePhone()
    {
        phone = null;
        changed = true;
    }

    @Deprecated
    public String getQuestion()
    {
        return challenge.toQuestionString();
    }

    @Deprecated
    public void setQuestion(final String newQuestion)
    {
        // Builds a new challenge from the new question string and the current answer string. It
        // then stamps it with the org from the user key, so the previous challenge object is
        // dropped.
        challenge = new UserChallenge(newQuestion, challenge.toAnswerString());
        // Helps to track the user along with the questions, especially in case
        // there are multiple organizations.
            challenge.setUserOrg( getUserKey().getOrgName().toString());

        changed = true;
        questionChanged = true;
    }

    @Deprecated
    public String getAnswer()
    {
        return challenge.toAnswerString();
    }

    @Deprecated
    public void setAnswer(final String newAnswer)
    {
        // Mirror of setQuestion: it keeps the current question string and swaps in the new answer
        // string.
        challenge = new UserChallenge(challenge.toQuestionString(), newAnswer);
        // Helps to track the user along with the questions, especially in case
        // there are multiple organizations.
            challenge.setUserOrg( getUserKey().getOrgName().toString());

        changed = true;
        answerChanged = true;
    }

    @Deprecated
    public String getVerified()
    {
        // status can't be null here: loading defaults it, and setStatus rejects null. Only delete
        // and resetUser write it directly, and both use constants.
        final UserStatus currStatus = getStatus();
        return currStatus.toString();
    }

    @Deprecated
    public void setVerified(final String value)
    {
        // Unrecognized strings are logged and ignored, so the current status and flags stay as
        // they were.
        final UserStatus newStatus = UserStatus.fromString(value);
        if (newStatus == null)
        {
            logger.error("setVerified called with bogus value '" + value + "'");
            return;
        }

        setStatus(newStatus);
    }

    @Override
    public UserStatus getStatus()
    {
        return status;
    }

    @Override
    public void setStatus(final UserStatus newStatus)
    {
        if (newStatus == null)
        {
            logger.error("setStatus called with NULL value!");
            return;
        }

        // Compared by identity. Setting VERIFIED on a user who is already VERIFIED raises no
        // flags, so logChange reports nothing for it.
        if (newStatus != status)
        {
            status = newStatus;
            changed = true;
            statusChanged = true;
        }
    }

    @Override
    public boolean isPersistent()
    {
        return persistent;
    }

    @Override
    public void setPersistent(final boolean persistent)
    {
        this.persistent = persistent;
    }

    /**
     * As a rule, all devices are considered bound to all users
     */
    @Override
    public boolean bindingExists( String deviceId )
            throws PassMarkException
    {
        // Every non-null device counts as bound and the call returns true; null throws. bindDevice
        // and unbindDevice keep the same null rule.
        if( deviceId == null )
        {
            throw new PassMarkException( "User bindings not available" );
        }
        return true;
    }

    @Override
    public boolean bindDevice( String deviceId )
            throws PassMarkException
    {
        if ( deviceId == null )
        {
            throw new PassMarkException( "User bindings not available" );
        }
        return true;
    }
    
    
    /**
     * No null check here: any device, even null, returns true.
     */
    @Override
    public boolean bindTemporaryDevice(PassMarkDevice device) throws PassMarkException
    {
    	return true;
    }

    @Override
    public void unbindDevice( String deviceId )
            throws PassMarkException
    {
        if (deviceId == null)
        {
            throw new PassMarkException("User bindings not available");
        }
    }

    /**
     * The body is empty; delete and reset still call it.
     */
    @Override
    public void unbindAllDevices()
            throws PassMarkException
    {

    }

    public void addIPHistory(final GeoIpData geoIPData)
    {
        // Marks the user changed even though the history is a separate object.
        ipHistory.addAccessEvent(geoIPData);
        changed = true;
    }

    /**
     * adds a new entry to the IP History list based on the IP address, using
     * the GeoIpProvider configured for the system to look up its geolocation.
     */
    public void addIPHistory(final String ipAddr)
    {
        // Returns without touching history or flags when no GeoIpProvider is configured.
        GeoIpProvider geoProvider = null;
        geoProvider = GeoIpProviderFactory.getInstance();

        if (geoProvider == null)
        {
            logger.warn("No GeoIpProvider configured for system - cannot do geolocation");
            return;
        }
        final GeoIpData gip = geoProvider.getGeoIpData(ipAddr);

        addIPHistory(gip);
    }

    public IPHistoryList getIPHistory()
    {
        return ipHistory;
    }

    public History getAccessHistory()
    {
        return null;
    }

    @Override
    public void commit()
            throws PassMarkException
    {
        // Delegates with no change context, so any audit event would carry a null device ID and
        // address.
        commit(null);
    }

    /**
     * The body is empty, so nothing is written and the change flags are left as they are.
     */
    @Override
    public void commit(final UserChangeContext ucc)
            throws PassMarkException
    {
    }

    @Override
    public void rollback()
            throws PassMarkException
    {
        // Copies every field populateFromUserValue covers back from the snapshot. Change flags,
        // prefs, persistent and the user key's org are not read from the snapshot by this path
        // except as the stored key. Without a snapshot, nothing changes.
        if (persistentUserValue != null)
        {
            //reset the user properties to the values in the
            //persistentUserValue object
            populateFromUserValue(persistentUserValue);
        }
    }

    @Override
    public void delete()
            throws PassMarkException
    {
        delete(null);
    }

    @Override
    public void delete(final UserChangeContext ucc)
            throws PassMarkException
    {
        // Flags are set before unbinding and committing, so logChange would see userDeleted and
        // emit "D".
        status = UserStatus.DELETED;
        userDeleted = true;
        statusChanged = true;
        changed = true;

        unbindAllDevices();
        commit(ucc);
    }

    @Override
    public void resetUser(final UserChangeContext ucc)
            throws PassMarkException
    {
        // Unlike setQuestions and setAnswers, installing the empty challenge through setChallenge
        // sets neither questionChanged nor answerChanged.
        status = UserStatus.UNVERIFIED;
        userDeleted = false;
        statusChanged = true;
        changed = true;
        setChallenge(new UserChallenge());

        commit(ucc);
    }

    @Override
    public boolean isChanged()
    {
        // True for a new user even if no field changed.
        return newUser || changed;
    }

    @Override
    public boolean isNew()
    {
        return newUser;
    }

    @Override
    public PassMarkUser deepCopy() throws PassMarkException
    {
        try
       {
          // Object.clone copies field references, so the copy shares the challenge, IP history,
          // bindings map and preferences with the original, and the transient flags are copied
          // too.
          PassMarkUser clonedUser=(PassMarkUser)clone();
          return clonedUser;
       }
       catch(CloneNotSupportedException e)
       {
         logger.error("error cloning user object");
         throw new PassMarkException("error cloning user object");
       }
    }

    /**
     * Package-private. It clears every change flag at once, including newUser.
     */
    void resetChanged()
    {
        newUser = false;
        changed = false;
        questionChanged = false;
        answerChanged = false;
        statusChanged = false;
        usernameChanged = false;
        groupChanged = false;
        userDeleted = false;
    }

    /**
     * get the user's list of questions
     *
     * @return list of questions
     */
    @Override
    public List getQuestions()
    {
        return challenge.getQuestions();
    }

    /**
     * get the user's list of answers
     *
     * @return list of answers
     */
    @Override
    public List getAnswers()
    {
        return challenge.getAnswers();
    }


    /**
     * set a new list of questions.
     *
     * @param newQuestions a list of instantiated question objects
     */
    @Override
    public void setQuestions(List newQuestions) throws PassMarkException
    {
        // Delegates storage to the challenge and flags a question change for logChange's "Q" code.
        challenge.setQuestions(newQuestions);

        changed = true;
        questionChanged = true;
    }

    /**
     * set a new list of answers.
     *
     * @param newAnswers
     */
    @Override
    public void setAnswers(List newAnswers) throws PassMarkException
    {
        challenge.setAnswers(newAnswers);

        changed = true;
        answerChanged = true;
    }

    /**
     * Shuffle the user's current questions and answers randomly.
     */
    @Override
    public void shuffleQuestions() throws PassMarkException
    {
        // Only changed is set, not questionChanged, so a shuffle or rotation alone produces no "M"
        // code in logChange.
        challenge.shuffle();
        changed = true;
    }

    /**
     * Rotate the user's current questions and answers by the number specified.
     */
    @Override
    public synchronized void rotateQuestions(int rotateTimes) throws PassMarkException
    {
        challenge.rotate(rotateTimes);
        changed = true;
    }

    /**
     * re-sort the user's questions in case 'rotateQuestions' was used to re-order or permute questions.
     */
    @Override
    public synchronized void sortQuestions() throws PassMarkException
    {
        challenge.sort();
        changed = true;
    }

    /**
     * Returns the question at the given position.  Indexes are 0-based,
     * so 0 is the first question, 1 is the second, etc.
     */
    @Override
    public PassMarkQuestion getQuestion(int index)
    {
        return challenge.getQuestion(index);
    }

    /**
     * Returns the answer at the given position.  Indexes are 0-based,
     * so 0 is the first answer, 1 is the second, etc.
     */
    @Override
    public String getAnswer(int index)
    {
        return challenge.getAnswer(index);
    }

    /**
     * Clears the failure counts for all of the questions for the user
     *
     * @throws PassMarkException
     */
    @Override
    public void clearQuestionFailureCounts() throws PassMarkException
    {
        // The total is read before clearing, so changed is set only when there was something to
        // clear. For example, a total of 3 clears and marks changed, while a total of 0 leaves the
        // flags alone.
        int priorFailures = challenge.getFailureCountTotal();
        challenge.clearFailureCounts();
        if (priorFailures > 0)
        {
            changed = true;
        }
    }

    /**
     * Returns the number of  times that a question has been answered incorrectly
     *
     * @param questionName the keyword value used when the question was instantiated
     * @return the accumulated number of failures
     */
    @Override
    public int getQuestionFailureCount(String questionName)
    {
        return challenge.getFailureCount(questionName);
    }

    /**
     * Returns the total number of failures returned on all the questions for this user
     */
    @Override
    public int getQuestionFailureCountTotal()
    {
        return challenge.getFailureCountTotal();
    }

    /**
     * Sets or resets the failure count for a question.
     * For resetting all counts to zero, use clearQuestionFailureCounts()
     *
     * @param questionName
     * @param failures
     */
    @Override
    public void setQuestionFailureCount(String questionName, int failures) throws PassMarkException
    {
        // Marks the user changed even when the count given equals the current one.
        challenge.setFailureCount(questionName, failures);
        changed = true;
    }

    /**
     * Get the user's question set wrapped in an instantiated challenge object.
     */
    @Override
    public UserChallenge getChallenge()
    {
        return challenge;
    }

    /**
     * Similar to setQuestions and setAnswers method.  Sets the user's challenge with the one
     * provided by the caller.
     *
     * @param challenge
     */
    @Override
    public void setChallenge(UserChallenge challenge)
    {
        // Sets no change flags and accepts null. A null challenge makes later question and answer
        // calls fail.
        this.challenge = challenge;
    }

    //-------------------------------------------------------------------------
    // Localize the user's question and answers to the given locale.
    //-------------------------------------------------------------------------
    @Override
    public void localize(final Locale locale)
            throws PassMarkConfigException
    {
        // The locale is stored even when the lookup below returns null. The user's question and
        // answer strings are captured first so they can be carried into the localized challenge.
        this.locale = locale;

        final String defaultLocaleQuestionsString = challenge.toQuestionString();
        final String defaultLocaleAnswersStirng = challenge.toAnswerString();

        final UserChallenge localedChallenge =
                (UserChallenge) sys.getConfigLookupManager().getConfigLookup().
                        lookupObject("UserChallenge", locale, null);
        // A null lookup keeps the existing challenge; only an error is logged.
        if (localedChallenge == null)
        {
            logger.error("localed version of UserChallenge was null, falling back to the default.");
        }
        else
        {
            // Set the questions and answers to the ones that the user had.
            // This way, we will still have the user's questions and
            // answers that he/she wants.
            localedChallenge.setQuestionsFromString(defaultLocaleQuestionsString);
            localedChallenge.setAnswersFromString(defaultLocaleAnswersStirng);
            // Helps to track the user along with the questions, especially in case
            // there are multiple organizations.
            localedChallenge.setUserOrg(getUserKey().getOrgName().toString());

            challenge = localedChallenge;
        }
    }

    /**
     * Builds a change code from the flags in a fixed order: C, D, U, G, then L or V, then M with Q
     * and/or A. A new user or a VERIFIED status change suppresses the M codes. For example,
     * lockout with changed answers gives "LMA", while a new user with changed questions gives only
     * "C".
     */
    private void logChange(final UserChangeContext ucc)
    {
        final StringBuffer changeType = new StringBuffer();
        boolean ignoreModifies = false;

        // A null context is allowed, and the audit events then carry null device and address.
        final String deviceID = (ucc == null) ? null : ucc.getDeviceID();
        final String ipAddr = (ucc == null) ? null : ucc.getRemoteAddress();

        if (newUser)
        {
            changeType.append("C");
            AuditLogger.log(userKey, deviceID, ipAddr,
                    "ENROLL_COMPLETED",
                    null, null, null);
            ignoreModifies = true;
        }

        if (userDeleted)
        {
            changeType.append("D");
            AuditLogger.log(userKey, deviceID, ipAddr,
                    "USER_DELETED",
                    null, null, null);
        }

        if (usernameChanged)
        {
            changeType.append("U");
            AuditLogger.log(userKey, deviceID, ipAddr,
                    "USER_NAME_CHANGED",
                    null, null, null);
        }

        if (groupChanged)
        {
            changeType.append("G");
            AuditLogger.log(userKey, deviceID, ipAddr,
                    "USER_GROUP_CHANGED",
                    null, null, null);
        }

        if (statusChanged)
        {
            if (status == UserStatus.LOCKOUT)
            {
                changeType.append("L");
                AuditLogger.log(userKey, deviceID, ipAddr,
                        "LOCKING_OUT_USER_ID",
                        null, null, null);
            }
            else if (status == UserStatus.VERIFIED)
            {
                // Only the code letter is added here; unlike lockout, no audit event is logged for
                // verification.
                changeType.append("V");
                ignoreModifies = true;
            }
        }

        if (!ignoreModifies)
        {
            if (questionChanged || answerChanged)
            {
                changeType.append("M");
                if (questionChanged)
                {
                    changeType.append("Q");
                }
                if (answerChanged)
                {
                    changeType.append("A");
                }
            }
        }

        // An empty code means no tracked change, so the overload below is called only when there
        // is something to record.
        if (changeType.length() > 0)
        {
            logChange(changeType.toString(), null, ucc);
        }
    }

    private void logChange(final String changeType, final String changeData,
                           final UserChangeContext ucc)
    {

    }

    //---------------------------------------------------------------------------
    // Builds the binding value for a device; nothing is persisted offline.
    //---------------------------------------------------------------------------
    private void writeBindingToDB(String deviceId)
            throws Exception
    {
        // A non-persistent user only gets a debug line; the value is still built.
        if (!isPersistent())
        {
            logger.debug("writeBindingToDB called for non-persistent user " + userKey.toString());
        }
        BindingValue bv = new BindingValue();
        // A null device ID becomes an empty string, and the bind-info fields are treated the same
        // way below.
        String DevId = deviceId != null ? deviceId : "";
        getUserKey();
        String dType = "P";
        int Duration = 0;
        Date crDate = null;
        Date lst_used = null;
        String bInfo1 = bindInfo1 != null ? bindInfo1 : "";
        String bInfo2 = bindInfo2 != null ? bindInfo2 : "";
        bv.setDeviceID(DevId);
        bv.setType(dType);
        bv.setDuration(Duration);
        bv.setBindInfo1(bInfo1);
        bv.setBindInfo2(bInfo2);
    }

    /**
     * The body is empty, and the matching getter always returns null.
     */
    @Override
    public void resetOpenSessions(final UserChangeContext ucc) {
    }

        @Override
        public java.util.Date getResetOpenSessionDate() {
            return null;
        }

        @Override
        public void setResetOpenSessionDate(java.util.Date resetOpenSessionDate) {
        }

    /**
     * An immutable pair of a device ID and whether it is bound.
     */
    protected static class Binding
    {
        private final String deviceId;
        private final boolean isBound;

        Binding(final String deviceId, final boolean isBound)
        {
            this.deviceId = deviceId;
            this.isBound = isBound;
        }

        String getDeviceId()
        {
            return deviceId;
        }

        boolean getIsBound()
        {
            return isBound;
        }
    }

    public void addContact(PassMarkContact contact) throws PassMarkException
    {
    }

    public void removeContact(String contactLabel) throws PassMarkException
    {
    }

        @Override
        public List getChangeHistory() throws PassMarkException {
            // Returns a new empty list on every call.
            return new ArrayList();
        }

        @Override
        public PassMarkContact[] findContacts(
            PassMarkChannelType channelType, boolean activeOnly,
            boolean defaultOnly) throws PassMarkException {
        // Always an empty array, whatever the filters.
        return new PassMarkContact[0];
    }

    @Override
    public boolean bindDevice(PassMarkDevice device) throws PassMarkException {
        return true;
    }

        @Override
        public void unbindDevice(PassMarkDevice device) throws PassMarkException {

        }

        @Override
        public int getBindingCount() {
            // Constant 1, matching the rule that every device is bound; the stored bindingsCount
            // is not used.
            return 1;
        }

	/**
	 * The body is empty, so the phone field is not changed here.
	 */
	public void setPhoneAndValidate(String phone) throws PassMarkException{}
	
	@Override
	public void setUserPreference(UserPreference userPref) {
		// Preferences are not part of the stored UserValue, so rollback does not restore them and
		// deepCopy shares the same object.
		this.prefs=userPref;
		
	}

	@Override
	public UserPreference getUserPreference() {
		return this.prefs;
	}
	
	@Override
	public void changeUserPreferences(final UserPreference userPref) {

	}
	
	@Override
	public void reset(UserResetMatrix resetMatrix)throws PassMarkException
	{
		// A null matrix throws before anything changes. Each later step runs only if its matrix
		// flag is set, in order: challenges, devices, notifications.
		if(null == resetMatrix)
            throw new PassMarkException( "Reset Matrix is not supplied" );
		
		// The challenge is replaced through setChallenge, so no change flag is set.
		if( resetMatrix.isClearChallenges())
			setChallenge(new UserChallenge());
			
		if (resetMatrix.isUnbindDevices())
			unbindAllDevices();
			
		if (resetMatrix.isDeleteNotifications()){
			// Uses sys, which must already be set. The found notification is cancelled only if one
			// exists for this user.
			PassMarkNotificationManager mgr = sys.getNotificationManager();
			PassMarkNotification notif = mgr.findNotification(this);
			if (null != notif)
			notif.cancel();
			}
	}

	@Override
	public RsaBinding getBinding(PassMarkDevice device) throws PassMarkException {
		// Always null, as are both getBindings overloads below.
		return null;
	}

	@Override
	public List getBindings() throws PassMarkException {
		return null;
	}

	@Override
	public List getBindings(String label) throws PassMarkException {
		return null;
	}
	
    public void addFavorite(String imagepath){
		
	}

	public void clearFavorites() {
			
	}

	/**
	 * Returns null, not an empty set, so callers must check for null.
	 */
	public Set<String> getFavorites() {
		return null;
	}

	public void removeFavorite(String imagepath) {
			
	}


	final static String IMAGEPATH_ENCODING_PREFIX = "url:";

}
