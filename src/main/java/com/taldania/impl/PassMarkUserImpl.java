package com.taldania.impl;

import com.taldania.PassMarkQuestion;
import com.taldania.aggregation.AggregationManager;
import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.api.PassMarkNotification;
import com.taldania.api.PassMarkNotificationManager;
import com.taldania.api.UserPreference;
import com.taldania.api.UserResetMatrix;
import com.taldania.api.UserStatus;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.dao.api.BindingDAO;
import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.ContactsDAO;
import com.taldania.dao.api.ContactsValue;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.UserChangeHistory;
import com.taldania.dao.api.UserChangeHistoryDAO;
import com.taldania.dao.api.UserDAO;
import com.taldania.dao.api.UserValue;
import com.taldania.internalapi.InternalUser;
import com.taldania.internalapi.PassMarkBindingForensics;
import com.taldania.security.UserChallenge;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.Utils;
import com.taldania.validator.Validator;
import com.rsa.csd.api.ChannelIndicatorType;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.History;
import com.rsa.csd.api.HistoryFactory;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.RsaBinding;
import com.rsa.csd.api.UserChangeContext;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.rsa.csd.dao.api.McfDAO;
import com.rsa.csd.dao.hibernate.SessionAcspHibernateDaoImpl;
import com.rsa.csd.impl.UserCredentialManagerImpl;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.SystemCredentialManager;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.mcf.acsp.AcspProvisioningStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceActionType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceActionTypeList;
import com.rsa.csd.mcf.acsp.device.payload.DeviceData;
import com.rsa.csd.mcf.acsp.device.payload.DeviceManagementRequestPayload;
import com.rsa.csd.mcf.acsp.device.payload.DeviceManagementResponsePayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * This class represents a user in the PassMark system It encapsulates many
 * aspect of the user lifecycle, but is derived by accessing data from
 * persistent storage through the <b>UserDAO</b> object.
 * 
 */

public class PassMarkUserImpl implements InternalUser, Cloneable {
	private static final Logger logger = Logger.getLogger(PassMarkUserImpl.class);
	protected static final RSAScore DEFAULT_RISK = new RSAScore(80);

	protected PassMarkSystemImpl sys;
	protected String uid;

	protected UserKey userKey = null;
	protected GroupName groupName = null;
	protected String pwdHash;
	protected String phrase;
	protected UserStatus status;
	protected UserChallenge challenge = new UserChallenge();
	protected History history = null;
	protected List changeHistoryList = null;

	/**
	 * maps device id -> binding
	 */
	protected SortedMap bindings = new TreeMap();

	protected UserPreferenceImpl userPreference;

	protected UserType userType;

	/**
	 * cache of contacts not yet stored, keyed by label@channelType
	 */
	private final transient Map contactCache = new HashMap();

	/**
	 * database instance representing our persistent state
	 */
	private UserValue persistentUserValue = null;

	/**
	 * locale for user-facing materials
	 */
	protected Locale locale;

	protected UserCredentialManager userCredentialManager = new UserCredentialManagerImpl();

	protected boolean persistent = true;

	/**
	 * True when the object is first created and it is still not committed to
	 * the database system
	 */
	protected transient boolean newUser;

	/**
	 * True when the object is just created and is just store in the DB
	 */
	protected transient boolean justCreated;

	/**
	 * Whether a new, not yet committed user is written to the DB on commit
	 */
	protected transient boolean doCommit;

	private transient boolean changed;
	protected transient boolean changedHistory;
	private transient boolean changedLocale;
	private transient boolean changedQuestion;
	private transient boolean changedAnswer;
	private transient boolean changedStatus;
	private transient boolean changedUserName;
	private transient boolean changedGroup;
	private transient boolean changedContacts;
	private transient boolean userDeleted;
	private transient boolean changedUserPreferenceToOptIn;
	private transient boolean changedUserPreferenceToOptOut;
	private transient boolean resetOpenSession;
	private String bindingsHint;
	private int bindingsCount;
	private String mobilityScore;
	private String riskScore;
	private PassMarkDevice deviceHint;
    protected Set<String> favorites;
    private Date resetOpenSessionDate;
	static final String IMAGEPATH_ENCODING_PREFIX = "url:";

	/**
	 * Default constructor.
	 */
	protected PassMarkUserImpl() {
	}

	/**
	 * This constructor sets up a user object for later addition.
	 * 
	 * @param sys
	 *          A reference to the system object
	 * @param newUserKey
	 *          A UserKey object
	 * @param userLocale
	 *          The initial locale for the user
	 * @throws PassMarkException
	 *           If there is a problem creating this new user (such a duplicate
	 *           key)
	 */
	public PassMarkUserImpl(PassMarkSystemImpl sys, UserKey newUserKey, Locale userLocale)
			throws PassMarkException {
		// The two-argument constructor validates the name before this.locale is set. That
		// validation therefore runs with a null locale.
		this(sys, newUserKey);
		this.locale = userLocale;
	}

	/**
	 * This constructor sets up a user object for later addition This is a basic
	 * constructor that is used for setting up the system user
	 * 
	 * @param sys
	 *          A reference to the system object
	 * @param newUserKey
	 *          A UserKey object
	 * @throws PassMarkException
	 *           If there is a problem creating this new user (such a duplicate
	 *           key)
	 */
	public PassMarkUserImpl(PassMarkSystemImpl sys, UserKey newUserKey) throws PassMarkException {
		this.sys = sys;
		createNewUser(newUserKey);
		// this is a new user, and so commit the users
		this.doCommit = true;
	}

	/**
	 * Used to construct a mirrored PassMarkUser that came from the database. This
	 * constructor is used by the PassMarkSystem object when a user is retrieved
	 * by UserKey or other search criteria. The contructor converts the raw
	 * userValue object to an equivalent PassMarkUserImpl.
	 * 
	 * @param sys
	 *          A reference to the PasSystem object
	 * @param newUserValue
	 *          A UserValue object from the database
	 * @throws PassMarkException
	 *           If the data cannot be converted
	 */
	public PassMarkUserImpl(PassMarkSystemImpl sys, UserValue newUserValue) throws PassMarkException {
		this.sys = sys;
		populateFromUserValue(newUserValue);
    // deviceHint and favorites are set only on this load path. The new-user constructors leave
    // favorites null.
    deviceHint = null;
    favorites = new HashSet<String>();
	}

	/**
	 * Used to construct a mirrored PassMarkUser that was retrieved from a
	 * device-centric query and includes its binding for that device's ID as well
	 * as her associated userkey.
	 * 
	 * @param sys
	 *          A reference to the PasSystem object
	 * @param uab
	 *          A UserAndBinding object from the database
	 * @throws PassMarkException
	 *           If the data cannot be converted
	 */
	public PassMarkUserImpl(PassMarkSystemImpl sys, UserDAO.UserAndBinding uab)
			throws PassMarkException {
		this(sys, uab.user);
		// A user found by a device query arrives with its binding for that device already cached.
		// bindingExists() can then answer from the map without a database lookup.
		PassMarkBindingForensics binding = new PassMarkBindingImpl(uab.deviceID, uab.isBound, this.uid);
		binding.setUserKey(this.userKey);
		this.setBinding(uab.deviceID, binding);
	}

	/**
	 * Initializes this object as a new, not yet enrolled user after validating
	 * the user name.
	 * 
	 * @param newUserKey
	 *          The key of the new user
	 * @throws PassMarkException
	 *           If the key is null or the user name fails validation
	 */
	protected void createNewUser(UserKey newUserKey) throws PassMarkException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method createNewUser()");
		}
		// The fields are assigned before the null checks, so a rejected key still leaves the
		// object partly set. The caller only sees the exception.
		this.userKey = newUserKey;
		this.status = UserStatus.NOTENROLLED;
		this.newUser = true;
		this.bindingsCount = 0;
    this.deviceHint = null;

		if (newUserKey == null) {
			throw new PassMarkException("Passed userKey is null");
		}

		if (newUserKey.getUserName() == null) {
			throw new PassMarkException("Passed userKey.userName is null");
		}

		// do a basic check
		Map validationForm = new HashMap();
		String username = newUserKey.getUserName().toString();
		if (logger.isDebugEnabled()) {
			logger.debug("createNewUser(): validating username " + username
					+ " using validate.rsaUser validator");
		}
		validationForm.put("username", username);

		// A non-empty error list means the name fails the "validate.rsaUser" rules. The dirty
		// flags are cleared before the exception is thrown.
		List errorList = Validator.validate("validate.rsaUser", validationForm,
				this.getConfigLookup(), this.locale);
		if (errorList != null && !errorList.isEmpty()) {
			String msg = "Validation for username failed: " + errorList;
			logger.error(msg);
			resetChanged();
			throw new PassMarkException(msg);
		}

		// The challenge structure is only built when the question ACSP is enabled. Otherwise the
		// default empty UserChallenge from the field initialiser stays in place.
		if (this.isQuestionAcspDefined()) {
			// setup a default question profile - IE: setup the structure for an
			// empty
			// question profile
			this.challenge = new UserChallenge(this.getConfigLookup(), null, this.userKey,
					this.groupName);
			this.challenge.setUserOrg(this.getUserKey().getOrgName().toString());
		}
		clearHistory();

		if (logger.isDebugEnabled()) {
			logger.debug("End method createNewUser()");
		}
	}

	// to populate all the user related data from a user value object from
  // database
	protected void populateFromUserValue(UserValue userValue) throws PassMarkException {
		if (userValue == null) {
			logger.warn("Passed userValue is null.");
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("populateFromUserValue(): Start populating data from DAO UserValue object");
		}
		this.uid = userValue.getUID();
		this.userKey = userValue.getUserKey();

		// we detect changes so that we can inform clients about the changes that
		// have happened

		String userTypeVal = userValue.getUserType();
		// buildUserValue stores a missing type as "" (which some databases read back as null)
		if (!Utils.isNull(userTypeVal)) {
			this.userType = UserType.fromSymbol(userTypeVal);
			if (this.userType != null) {
				if (this.userType.equals(UserType.NONPERSISTENT)) {
					this.persistent = false;
				} else {
					this.persistent = true;
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("populateFromUserValue(): User is persistent = " + isPersistent());
		}

		// An existing non-empty group name is kept, and a different value from the database only
		// marks the group as changed. A rollback therefore does not restore the stored group.
		if ((this.groupName != null) && !Utils.isNull(this.groupName.toString())) {
			if (!this.groupName.equals(userValue.getGroupName())) {
				this.changedGroup = true;
				this.changed = true;
			}
		} else {
			this.groupName = userValue.getGroupName();
		}
		this.pwdHash = userValue.getPassword();

		// treat an empty phrase as no phrase
		if (Utils.isNull(this.phrase)) {
			this.phrase = null;
		}

		this.status = null;
		String statusValue = userValue.getVerified();
		if (!Utils.isNull(statusValue)) {
			this.status = UserStatus.fromShortValue(statusValue);
			if(this.status.equals(UserStatus.LOCKOUT)){
			  AuditLogger.log("USER_ID_LOCKED_OUT", null);
			  if(logger.isDebugEnabled()){
			    logger.debug("populateFromUserValue(): User status from DB is LOCKOUT");
			  }
			}
		}
		if (this.status == null) {
			this.status = UserStatus.UNVERIFIED;
		}

		this.mobilityScore = userValue.getMobilityScore();
			if (Utils.isNull(this.mobilityScore)) 
			this.mobilityScore = null;

		this.riskScore = userValue.getRiskScore();
		if (Utils.isNull(this.riskScore)){
			this.riskScore = null;
		}

		this.bindingsCount = userValue.getBindingsCount();
		this.bindingsHint = userValue.getBindingsHint();
		if (Utils.isNull(this.bindingsHint)) this.bindingsHint = null;

		String localeString = userValue.getLocale();
		Locale localeFromUserValue = Utils.parseLocaleString(localeString);
		if (null == localeFromUserValue) {
			logger.debug("Failed to parse locale string: " + localeString);
		}

		// The locale already set on the object, for example from the session, wins over the stored
		// one. A difference marks the user as changed, so the next commit writes the current
		// locale back.
		if (null == this.locale) {
			this.locale = localeFromUserValue;
		} else if (!this.locale.equals(localeFromUserValue) ) {
			// the locale from DB is different from the locale already set on this
			// object; keep the current one and mark it as changed
			this.changed = true;
			this.changedLocale = true;
			
			if(logger.isDebugEnabled()){
		    logger.debug("populateFromUserValue(): locale from db is different from the incoming session locale");
		  }
		}

		// The stored question and answer strings must have matching counts. If they do not,
		// loading the user fails instead of giving a challenge with mismatched slots.
		if (this.isQuestionAcspDefined()) {
			this.challenge = new UserChallenge(this.getConfigLookup(), this.locale, this.userKey,
					this.groupName);
			this.challenge.setAnswersFromString(userValue.getAnswer());
			this.challenge.setQuestionsFromString(userValue.getQuestion());
			this.challenge.setUserOrg(this.getUserKey().getOrgName().toString());
			if (!this.challenge.validateLength()) {
				throw new PassMarkException(
						"Number of answers don't match number of questions for user with db id of: "
								+ this.uid);
			}
		}

		String ipHistoryString = userValue.getInfo1();
		HistoryFactory factory = (HistoryFactory) getConfigLookup().lookupObject("historyFactory",
				null); 
		if (null == factory) {
			String msg = "Unable to load historyFactory configuration";
			AlarmLogger.alarmEvent(AlarmLogger.CONFIG, msg);
			throw new PassMarkException(msg);
		}

		// An unreadable stored history is dropped and replaced by an empty one below. A missing
		// GeoIP configuration is not logged as corruption.
		try {
			// the string could be null or invalid data
			this.history = factory.fromString(ipHistoryString);
			logger.debug("populateFromUserValue(): Read user history from database");
		} catch (PassMarkException e) {
			if (!(e instanceof PassMarkException.GeoIPNotConfiguredException)) {
				logger.error("populateFromUserValue(): Could not parse user history read from database (corrupt or outdated), will ignore it");
				logger.debug("Exception on failed attempt to read:", e);
			}
		}
		// check for null or refresh History
		if (this.history == null || this.history.isRefreshHistory()) {
			HistoryFact[] facts = new HistoryFact[0];
			this.history = factory.newHistory(facts);
			logger.debug("populateFromUserValue(): Created new user history");
		}

		String info2 = userValue.getInfo2();
    if (!Utils.isNull(info2)) {
      this.userPreference = new UserPreferenceImpl(info2);
    } else {
      this.userPreference = new UserPreferenceImpl();
    }

    if (userValue.getResetOpenSessions() != null) {
      this.resetOpenSessionDate = userValue.getResetOpenSessions();
    }

		// This keeps the row the object was loaded from. rollback() and setGroupName compare
		// against it.
		this.persistentUserValue = userValue;
	}

  private ConfigLookup getConfigLookup() throws PassMarkException {
		return sys.getConfigLookupManager().getConfigLookup(this);
	}

  private boolean isQuestionAcspDefined() {
    // The default is true. A missing or uninitialized credential manager therefore counts as
    // question ACSP enabled, and only an McfException or an explicit "not enabled" turns it off.
    boolean questionAcspEnabled = true;
    try {
      SystemCredentialManager systemCredentialManager= this.sys.getSystemCredentialManager(
                                    userKey.getOrgName(), groupName);
      // only an initialized credential manager can tell whether the question ACSP is enabled
      if (systemCredentialManager != null && systemCredentialManager.isInitialized()) {
        questionAcspEnabled = systemCredentialManager.isAcspEnabled(AcspType.QUESTION, null, null);
        if (!questionAcspEnabled) {
          logger.warn("QuestionACSP is not defined in the system and therefore challenge questions " +
            "are not supported. If you need to use the challenge question related methods please " +
            "first define QuestionACSP in the config files.");
        } else {
          if(logger.isDebugEnabled()){
            logger.debug("isQuestionAcspDefined(): question ACSP is defined for the user");
          }
        }
      }
    } catch (McfException e) {
      logger.error("Failed to check and see if question acsp is defined.");
      questionAcspEnabled = false;
    }
    return questionAcspEnabled;
  }

  private void clearHistory() throws PassMarkException {
    HistoryFactory factory = (HistoryFactory) getConfigLookup().lookupObject("historyFactory",
        null);

    if (null == factory) {
      logger.error("ConfigLookup returned null HistoryFactory");
    } else {
      HistoryFact[] facts = new HistoryFact[0];
      this.history = factory.newHistory(facts);
      logger.debug("Created new user History.");
      // A cleared history is marked as changed so that commitHistory() and commit() write the
      // empty history.
      this.changedHistory = true;
    }
  }

  /**
   * Get the UserValue object which corresponds to this user within the
   * persistence layer.
   * 
   * @return The persistent instantiation of the user
   */
  public UserValue getPersistentUserValue() {
    return this.persistentUserValue;
  }

  /**
   * Set the UserValue object which corresponds to this user within the
   * persistence layer.
   * 
   * @param persistentUserValue
   *          The new UserValue for this user
   */
  public void setPersistentUserValue(UserValue persistentUserValue) {
    this.persistentUserValue = persistentUserValue;
  }

	/**
	 * The getter for User ID.
	 * 
	 * @return Assigned User ID
	 */
	public String getUID() {
		return this.uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The getter for user name component from the <b>UserKey</b>
	 * object@see #getUserKey()
	 * 
	 * @return A String user name
	 */
	public String getUserName() {
		return this.userKey.getUserName().toString();
	}

	/**
	 * The getter for UserKey is a simple getter
	 * 
	 * @return the user key
	 * 
	 */
	public UserKey getUserKey() {
		return this.userKey;
	}

	/**
	 * The getter for Locale should be used when localizing user-facing materials.
	 * 
	 * @return Locale object
	 */
	public Locale getLocale() {
		return this.locale;
	}

	/**
	 * The setter for Locale should be used whenever any user-facing materials
	 * need to be localized.
	 * 
	 * @param newLocale
	 *          A Locale object
	 */
	public void setLocale(Locale newLocale) {
		// A null or equal locale is ignored, so setting the same locale again does not mark the
		// user changed.
		if (newLocale != null && !newLocale.equals(this.locale)) {
			this.locale = newLocale;
			this.changed = true;
			this.changedLocale = true;
		}
	}

	/**
	 * Use this method to change the user name if so required. This method does
	 * not go through any basic security validation and assumes that the user
	 * name has been thus precleared.
	 * 
	 * @param newUserName
	 *          The new desired username
	 * @throws PassMarkException
	 *           If there is a problem creating this new user (such a duplicate
	 *           key)
	 */
	public void setUserNameAndCommit(String newUserName) throws PassMarkException {
		UserKey newUserKey = new UserKey(new UserName(newUserName), this.userKey.getOrgName());

		if (this.userKey.equals(newUserKey)) {
			logger.debug("setUserNameAndCommit(): The new name is same as old, so no change");
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("setUserNameAndCommit(): Changing username from " + this.userKey + " to "
					+ newUserKey);
		}

		// The key is replaced before the commit. The ACSP account rename afterwards relies on the
		// committed new key.
		this.userKey = newUserKey;
		this.changedUserName = true;
		this.changed = true;
		commit();
		updateAcspAccountId();
	}

	/**
	 * The getter for the group name of this user
	 * 
	 * @return The group name
	 */
	public GroupName getGroupName() {
		return this.groupName;
	}

	/**
	 * Use this method to change the group name if so required. This method does
	 * not go through any basic security validation and assumes that the group
	 * name has been thus precleared.
	 * 
	 * @param newGroupName
	 *          The new desired group name
	 */
	public void setGroupName(GroupName newGroupName) {

		if (newGroupName == null) {
			return;
		}

		if (newGroupName.equals(this.groupName)) {
			logger.debug("setGroup called, but new group is same as old, so no change");
			return;
		}

		this.groupName = newGroupName;

		// The group is only flagged when it differs from the stored row. Setting a group back to
		// its stored value therefore clears changedGroup, and leaves changed alone.
		boolean isActualChange = true;

		// if this UserValue differs from what we have internally, flag a
		// change, b/c we need to sync up to the db at some point
		if (this.persistentUserValue != null) {
			GroupName persistentGroupName = this.persistentUserValue.getGroupName();
			isActualChange = !newGroupName.equals(persistentGroupName);
		}
		this.changedGroup = isActualChange;
		if (this.changedGroup) {
			this.changed = true;
		}
	}

	/**
	 * Add or update a contact label for a given user. These contact labels can be
	 * used for resolving notification channels. If doing serial updates, please
	 * pass contacts in an ordered fashion from the highest priority to the
	 * lowest, or else the default channel will be arbitrarily assigned.
	 * 
	 * @param newContact
	 *          A PassMarkContact object
	 * @throws PassMarkException
	 *           If an update is unable to be performed.
	 */
	public void addContact(PassMarkContact newContact) throws PassMarkException {

		// guard against null
		if (newContact == null) {
			return;
		}

		/*
		 * store immediately only for a committed, persistent user and a
		 * persistent contact; otherwise cache the contact
		 */
		boolean doAddImmediately = (!(this.newUser) && this.persistent && newContact.isPersistent());

		if (doAddImmediately) {
			logger.debug("Executing contact update request");
			storeContact(newContact);
		} else {
			logger.debug("Caching contact update request");
			contactCache.put(newContact.getLabel() + "@" + newContact.getChannelType(), newContact);
		}
	}

	/**
	 * Remove a contact with the same label and channel type from the user,
	 * either from the persistent storage or from the contact cache.
	 * 
	 * @param contact
	 *          A PassMarkContact object
	 * @throws PassMarkException
	 *           If the removal is unable to be performed.
	 */
	public void removeContact(PassMarkContact contact) throws PassMarkException {

		/*
		 * remove from the database for a committed, persistent user; otherwise
		 * remove from the cache
		 */
		boolean doRemoveImmediately = (!(this.newUser) && this.persistent);

		if (doRemoveImmediately) {
			logger.debug("Executing contact removal request");
			ContactsDAO contactsDAO = (ContactsDAO) DAOFactory.getDAO("Contacts");
			try {
				String contactChannelType = null;
				if (contact.getChannelType() != null) {
					contactChannelType = contact.getChannelType().toString();
				}

				List contacts = contactsDAO.get(this.userKey);
				Iterator contactIter = contacts.iterator();
				while (contactIter.hasNext()) {
					ContactsValue contactValue = (ContactsValue) contactIter.next();
					boolean remove = Utils.isEqual(contact.getLabel(), contactValue.getChannelLabel())
							&& Utils.isEqual(contactChannelType, contactValue.getChannelType());
					if (remove) {
						contactsDAO.remove(contactValue);
						this.changedContacts = true;
					}
				}
			} catch (Exception e) {
				throw new PassMarkException("Caught database layer exception", e);
			}
		} else {
			logger.debug("Caching contact removal request");
			contactCache.remove(contact.getLabel() + "@" + contact.getChannelType());
		}
	}

	/**
	 * Store / update a given contact in for a given user within the persistent
	 * storage.
	 * 
	 * @param contact
	 *          The contact to be stored
	 * 
	 * @throws PassMarkException
	 */
	private void storeContact(PassMarkContact contact) throws PassMarkException {
		ContactsDAO contactsDAO = (ContactsDAO) DAOFactory.getDAO("Contacts");

		if (!contact.isPersistent()) {
			if (logger.isDebugEnabled())
				logger.debug("Skipped storing ephemeral contact " + contact.getLabel() + " for "
						+ this.userKey);
			return;
		}

		logger.debug("Altering contact information...");

		try {
			// look for an existing contact with matching alias
			List contacts = contactsDAO.get(this.userKey);
			boolean update = false;
			// forceDefault stays true until another default contact of the same type is seen. A
			// new contact then becomes the default whenever its channel has no default yet. A null
			// isDefault is treated as default.
			boolean forceDefault = true;
			Iterator contactIter = contacts.iterator();
      while (contactIter.hasNext()) {
        ContactsValue contactValue = (ContactsValue) contactIter.next();
        String label = contactValue.getChannelLabel();
        String type = contactValue.getChannelType();

        // only compare contacts of the same type
        String contactType = (contact.getChannelType() == null) ? null : contact.getChannelType().toString();
        if (!(type == null ? contactType == null : type.equalsIgnoreCase(contactType))) {
          continue;
        }
        // if an existing contact with the same label exists, update it
        if (null != label && label.equalsIgnoreCase(contact.getLabel())) {
          logger.debug("Updating existing contact");
          contactValue.setChannelAddress(contact.getAddress());
          contactValue.setChannelType(contactType);
          // An update can only raise a contact to default. A contact already marked "T" is not
          // lowered when the new one is non-default.
          if (contact.isDefault()) {
            contactValue.setIsDefault("T");
          }
          RSAScore risk = contact.getRisk();
          if (null == risk) {
            risk = DEFAULT_RISK;
          }
          contactValue.setRiskScore(risk.getScore());
          contactValue.setStatus(contact.isActive() ? 1 : 0);
          contactsDAO.update(contactValue);
          this.changedContacts = true;
          this.changed = true;
          update = true;
        } else {
          // look to see if the other default contacts for this
          // contact type should be marked as non-default
          String isDefault = contactValue.getIsDefault();
          if (isDefault == null || isDefault.equalsIgnoreCase("T")) {
            // there is an existing default contact in this channel
            if (contact.isDefault()) {
              logger.debug("Setting existing default contact to non-default");
              contactValue.setIsDefault("F");
              contactsDAO.update(contactValue);
              this.changedContacts = true;
              this.changed = true;
            }
            forceDefault = false;
          }
        }
      }

      // if there is no existing contact of the right name, add a new one
      if (false == update) {
        logger.debug("Adding new contact");
        RSAScore risk = contact.getRisk();
        if (null == risk) {
          risk = DEFAULT_RISK;
        }
        // Add a new contact
        ContactsValue contactValue = new ContactsValue();
        contactValue.setOrgUserName(this.userKey);
        contactValue.setUserID(Integer.valueOf(uid));
        contactValue.setChannelLabel(contact.getLabel());
        contactValue.setChannelAddress(contact.getAddress());
        // A contact without a channel type is logged and skipped. No row is written for it and no
        // change flag is set.
        contactValue.setIsDefault(contact.isDefault() || forceDefault ? "T" : "F");
        contactValue.setRiskScore(risk.getScore());
        contactValue.setStatus(contact.isActive() ? 1 : 0);

        PassMarkChannelType channelType = contact.getChannelType();
        if (null == channelType) {
          logger.warn("Contact is missing channelType... skipping add.");
        } else {
          contactValue.setChannelType(channelType.toString());
          contactsDAO.add(contactValue);
          this.changedContacts = true;
          this.changed = true;
        }
			}
		} catch (Exception e) {
			throw new PassMarkException("Caught database layer exception", e);
		}
	}

	/**
	 * Get contacts matching the supplied filter values. If there is no match, an
	 * empty array is returned. Use a <i>null</i> value if you want contacts
	 * without regard to a particular filter.
	 * 
	 * @param channelType
	 *          A PassMarkChannelType in which to find contacts
	 * @param activeOnly
	 *          True for activeOnly contacts, false otherwise
	 * @param defaultOnly
	 *          True for defaultOnly contact, false otherwise
	 * 
	 * @return Array of PassMarkContact objects
	 * @throws PassMarkException
	 *           If there is a problem getting contact information
	 */
	public PassMarkContact[] findContacts(PassMarkChannelType channelType, boolean activeOnly,
			boolean defaultOnly) throws PassMarkException {
		List matches = new LinkedList();

		// First get contacts from our in-memory cache
		Iterator contactIter = contactCache.values().iterator();
		while (contactIter.hasNext()) {
			PassMarkContact checkContact = (PassMarkContact) contactIter.next();

			boolean channelMatch = !(null != channelType && !(channelType.equals(checkContact
					.getChannelType())));
			boolean activeMatch = !(false != activeOnly && !checkContact.isActive());
			boolean defaultMatch = !(false != defaultOnly && !checkContact.isDefault());

			if (channelMatch && activeMatch && defaultMatch) {
				matches.add(checkContact);
			}
		}

		// The database is searched for every user except a new, non-persistent one. A stored user
		// can return the same contact from both the cache and the database.
		if (!(this.newUser && !this.persistent)) {
			// a new non-persistent user has its contacts only in the in-memory
			// cache, which has already been searched

			// Now get persistent contacts
			ContactsDAO contactsDAO = (ContactsDAO) DAOFactory.getDAO("Contacts");
			try {
				List contacts = contactsDAO.get(this.userKey);
				if (logger.isDebugEnabled()) {
					logger.debug("Checking " + contacts.size() + " contacts for type " + channelType
							+ ", active=" + activeOnly + ", default=" + defaultOnly);
				}
				contactIter = contacts.iterator();
				while (contactIter.hasNext()) {
					ContactsValue contactValue = (ContactsValue) contactIter.next();

					boolean channelMatch = !(null != channelType && !(channelType.toString()
							.equalsIgnoreCase(contactValue.getChannelType())));
					// A stored contact is active when its status is above zero. It is default only
					// when isDefault is "T", case ignored; null means not default. This differs
					// from storeContact, where null counts as default.
					boolean activityMatch = !(false != activeOnly && !(contactValue.getStatus() > 0));
					boolean defaultMatch = !(false != defaultOnly && !((null != contactValue
							.getIsDefault()) && contactValue.getIsDefault().equalsIgnoreCase("T")));

					if (channelMatch && activityMatch && defaultMatch) {
						PassMarkContact contact = new PassMarkContact();
						contact.setActive(contactValue.getStatus() > 0);

						// the channel type could be null if the contact was added without a
						// channel type specified
						String contactChannelType = contactValue.getChannelType();
						if (null != contactChannelType) {
							contact.setChannelType(PassMarkChannelType.fromString(contactValue
									.getChannelType()));
						}
						String defaultStatus = contactValue.getIsDefault();
						if (null != defaultStatus) {
							contact.setDefault(defaultStatus.equalsIgnoreCase("T"));
						} else {
							contact.setDefault(false);
						}
						contact.setLabel(contactValue.getChannelLabel());
						contact.setRisk(new RSAScore(contactValue.getRiskScore()));
						contact.setAddress(contactValue.getChannelAddress());
						contact.setUser(this);
                        contact.setLastChanged(contactValue.getLastChanged());

						matches.add(contact);
					}
				}
				if (logger.isDebugEnabled())
					logger.debug("Got " + matches.size() + " matches.");
			} catch (Exception e) {
				throw new PassMarkException("Caught database layer exception", e);
			}
		}
		PassMarkContact[] ans = (PassMarkContact[]) matches.toArray(new PassMarkContact[matches
				.size()]);
		return ans;
	}

	/**
	 * Attempt to find a particular contact by label for a given user. Only
	 * channelType and label are used to identify contact, other fields are
	 * ignored.
	 * 
	 * @param channelType
	 *          The channelType
	 * @param label
	 *          The label under which to attempt a search
	 * 
	 * @return PassMarkContact if found, else null
	 * @throws PassMarkException
	 */
	public PassMarkContact findContactByLabel(PassMarkChannelType channelType, String label)
			throws PassMarkException {

		if (Utils.isNull(label)) {
			logger.error("Passed label is null; failed to retreive contact.");
			return null;
		}

	    PassMarkContact contacts[] = this.findContacts(channelType, false, false);
		// Labels are compared case-sensitively here, while storeContact matches labels ignoring
		// case.
		for (int i = 0; (contacts != null && i < contacts.length); i++) {
			PassMarkContact contact = contacts[i];

			if (contact == null) {
				logger.error("Encountered a null contact in channel type " + channelType + " for user "
						+ userKey);
			} else if (label.equals(contact.getLabel())) {
				return contacts[i];
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Could not find a contact in channel type " + channelType + " for user "
					+ userKey);
		}

		return null;
	}

	/**
	 * Returns the stored password hash.
	 * 
	 * @return the password hash
	 */
	public String getPasswordHash() {
		return pwdHash;
	}

	/**
	 * Stores the given password hash; a null value removes it.
	 * 
	 * @param newPasswordHash
	 *          the password hash
	 */
	public void setPasswordHash(String newPasswordHash) {
		if (newPasswordHash != null) {
			pwdHash = newPasswordHash;
			changed = true;
		} else {
			removePasswordHash();
		}
	}

	/**
	 * Remove the stored password hash
	 */
	public void removePasswordHash() {
		pwdHash = null;
		changed = true;
	}

	/**
	 * Returns the enrollment status of this user
	 * 
	 * @return Enrollment status
	 */
	public UserStatus getStatus() {
		return status;
	}

	/**
	 * Set the enrollment status of the user This operations may be restricted
	 * for use on new objects to ensure that only valid data gets stored
	 * 
	 * @param newStatus
	 *          Enrollment status
	 */
	public void setStatus(UserStatus newStatus) {
		if (newStatus == null) {
			logger.error("setStatus called with NULL value!");
			return;
		}

		// commit operation on new object can only be performed if doCommit is
		// set to true
		if (this.newUser && !this.doCommit && (newStatus != UserStatus.LOCKOUT)) {
			if (logger.isDebugEnabled()) {
				logger
						.debug("setStatus(): Set user status can only be called for new users if they have doCommit set to true.");
			}
			return;
		}

		// commit setting the status only if a change was made
		if (newStatus != this.status) {
			UserStatus oldStatus = this.status;
			this.status = newStatus;
			this.changed = true;
			this.changedStatus = true;

			// A status change to LOCKOUT, DELETED or out of LOCKOUT triggers reset side effects.
			// Failures in those resets are logged and not rethrown, so the status itself stays
			// changed.
			if (newStatus == UserStatus.LOCKOUT) {
				// apply the lockout reset matrix
				try {
					if (this.isPersistent()) {
						if (logger.isDebugEnabled()) {
							logger.debug("setStatus(): setting status to LOCKOUT");
						}
						reset(UserResetMatrix.LOCKOUT);
					}
				} catch (PassMarkException e) {
					logger.error(e,e);
				}
			} else if (newStatus == UserStatus.DELETED) {
				try {

					if (logger.isDebugEnabled()) {
						logger.debug("setStatus(): Deleting user");
					}
					// delete() sets the status to DELETED again and calls commit(), so setting
					// DELETED writes the user immediately instead of waiting for a later commit.
					delete();
				} catch (PassMarkException e) {
					logger.error(e,e);
				}
			} else if ((oldStatus == UserStatus.LOCKOUT)
					&& ((newStatus == UserStatus.UNVERIFIED) || (newStatus == UserStatus.VERIFIED) 
					|| (newStatus == UserStatus.UNLOCKED))) {
				// unlocking a locked user also clears the question failures
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("setStatus(): Unlocking user status.");
					}
					reset(UserResetMatrix.UNLOCK);
					if (logger.isDebugEnabled()) {
						logger.debug("setStatus(): Clear questions failure count.");
					}
					clearQuestionFailureCounts();
				} catch (PassMarkException e) {
					logger.error(e,e);
				}
			}
		}
	}

	/**
	 * Tells whether the user has a phrase.
	 * 
	 * @return true if phrase exists, false otherwise
	 */
	public boolean hasPhrase() {
		return this.phrase != null;
	}

	/**
	 * Gets the phrase string that can be used to show the user a picture after
	 * login. Hypothetically, this could be an URL string.
	 * 
	 * @return A String phrase
	 */
	public String getPhrase() {
		return this.phrase;
	}

	/**
	 * Boolean to identify transient User
	 */
	public boolean isPersistent() {
		return this.persistent;
	}
	
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	/**
	 * This method performs the security check to see if a specific device has a
	 * bindings.
	 * 
	 * @param deviceId
	 *          the unique id of the device to check
	 * @returns boolean true if these are bindings, false otherwise
	 * @throws PassMarkException
	 *           Thrown if any errors occur.
	 */
	public boolean bindingExists(String deviceId) throws PassMarkException {
	  if(logger.isDebugEnabled()){
      logger.debug("Start method bindingExists() for device : " + deviceId);
	  }
		if (sys.bindings == null) {
			throw new PassMarkException("User bindings not available");
		}

		AggregationManager aggregationManager = null;
		try {
			aggregationManager = (AggregationManager) getConfigLookup().lookupObject(
					"aggregationManager",null);

			if (aggregationManager == null) {
				throw new PassMarkException("failed to retrieve aggregationManager object from configs");
			}
		} catch (PassMarkConfigException e) {
			logger.error("failed to retrieve aggregationManager object from configs");
			throw new PassMarkException(e);
		}
		// Aggregator device ids count as bound before the null check on deviceId. A null id is
		// therefore passed to isAggregatorDeviceId first.
		if (aggregationManager.isAggregatorDeviceId(deviceId)) {
			return true;
		}
		if (Utils.isNull(deviceId)) {
			throw new PassMarkException("Null device ID");
		}

		// First check the data structure to see if we already have existing
		// bindings
		if (logger.isDebugEnabled()) {
			logger.debug("bindingExists(): Check bindings cache");
		}
		PassMarkBindingForensics binding = (PassMarkBindingForensics) bindings.get(deviceId);
		if (binding != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("bindingExists(): Found bindings in cache");
			}
			// A cached binding answers the question, so a change in the database after the first
			// lookup is not seen by this object.
			return binding.isHardBinding();
		}

		// A new user has no uid to query the database with, so a missing cache entry means not
		// bound.
		if (this.newUser) {
			return false;
		}

		// Device bindings not found in data structure, check data base
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("bindingExists(): Check bindings in DB");
			}
			boolean isBound = sys.bindings.getUserBinding(deviceId, Integer.valueOf(getUID())) != null;
			binding = new PassMarkBindingImpl(deviceId, isBound, this.uid);
			binding.setUserKey(this.userKey);
			// The database answer is cached, whether bound or not, so repeat checks for the same
			// device skip the query.
			this.setBinding(deviceId, binding);

			if (logger.isDebugEnabled()) {
				logger.debug("bindingExists(): isBound = " + isBound);
			}
			return isBound;
		} catch (PassMarkException e) {
			throw e;
		} catch (Exception e) {
			throw new PassMarkException("Unable to check binding", e);
		}
	}

	public void associateWithDevice(PassMarkDevice device) {
		this.deviceHint = device;
	}

	private PassMarkDevice getDevice(String deviceId) throws PassMarkException {
		// The last device looked up is reused while its id matches. Any other id replaces the hint
		// with a fresh lookup.
		if (null != this.deviceHint && this.deviceHint.getDeviceID().equals(deviceId)) {
			return this.deviceHint;
		}

		this.deviceHint = sys.getDeviceById(deviceId);
		return this.deviceHint;
	}

	/**
	 * Binds the device with the given id to this user.
	 * 
	 * @param deviceId
	 *          Id of the device to bind
	 * @returns boolean Returns true
	 * @throws PassMarkException
	 *           Thrown if any errors occur.
	 */
	public boolean bindDevice(String deviceId) throws PassMarkException {
		return bindDevice(getDevice(deviceId));
	}

	public boolean bindDevice(PassMarkBindingForensics binding, PassMarkDevice device)
			throws PassMarkException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method bindDevice()");
		}

		if (binding == null) {
			throw new PassMarkException("Null binding passed to bindDevice");
		}
		if (sys.bindings == null) {
			throw new PassMarkException("Bindings DAO not available");
		}

		try {
			// An unchanged binding returns false and does nothing. Every path that does some work
			// returns true.
			boolean isSoftBinding = !binding.isChanged();
			// an unchanged binding needs no work
			if (isSoftBinding) {
				return false;
			} else if (binding.isHardBinding() && binding.isChangedBindingType()) {
				AuditLogger.log("USER_BOUND", null);
				if (logger.isDebugEnabled()) {
					logger.debug("bindDevice(): Setting binding type to HARD_BIND");
				}

				// Update binding count
				if(!binding.isTemporary()){
				  bindingsCount++;
				}
				changed = true;

				if (device instanceof PassMarkDeviceImpl && !binding.isTemporary()) {
					if (logger.isDebugEnabled()) {
						logger.debug("bindDevice(): Update binding count");
					}
					((PassMarkDeviceImpl) device).setBindingCount(device.getBindingCount() + 1);
				}

				if (device != null) {
					setBinding(device.getDeviceID(), binding);
				}

				// A new user's binding stays in the map only. commitDependentEntities writes it
				// after the insert, once the uid is known.
				if (isPersistent() && !this.newUser) {
					if (logger.isDebugEnabled()) {
						logger.debug("bindDevice(): Commit binding to DB");
					}
					binding.commit();
				}
			} else if (!(binding.isHardBinding()) && binding.isChangedBindingType() && device != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("bindDevice(): Setting binding type to NONE");
				}
				unbindDevice(device);
			} else if (binding.isHardBinding() && !binding.isChangedBindingType()) {
				if (logger.isDebugEnabled()) {
					logger.debug("bindDevice(): Setting binding label");
				}
				if (isPersistent() && !this.newUser) {
					if (logger.isDebugEnabled()) {
						logger.debug("bindDevice(): Commit binding to DB");
					}
					binding.commit();
				}
			}
		} catch (Throwable e) {
			throw new PassMarkException("Unable to create/remove binding", e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("End method bindDevice()");
		}
		return true;
	}

	/**
	 * Creates a hard binding between this user and the given device.
	 * 
	 * @param device
	 *          Device object to bind
	 * @returns boolean Returns true
	 * @throws PassMarkException
	 *           Thrown if any errors occur.
	 */
	public boolean bindDevice(PassMarkDevice device) throws PassMarkException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method bindDevice()");
		}

		if (null == device) {
			throw new PassMarkException("Null device passed to bindDevice");
		}
		if (sys.bindings == null) {
			throw new PassMarkException("User bindings not available");
		}

		try {
			String deviceId = device.getDeviceID();
			// This path always counts a binding, even if the device was already bound. Calling it
			// twice for one device therefore raises the count by two.
			PassMarkBindingForensics binding = new PassMarkBindingImpl(deviceId, true, this.uid);
			binding.setUserKey(this.userKey);
			setBinding(deviceId, binding);

			binding.isTemporary();
        AuditLogger.log("USER_BOUND", null);
        if (logger.isDebugEnabled()) {
          logger.debug("bindDevice(): Setting binding type to HARD_BIND");
        }

        // Commit binding to DB
        if (isPersistent() && !this.newUser) {
          binding.commit();
        }

        // Update binding count
        bindingsCount++;
        changed = true;
        if (device instanceof PassMarkDeviceImpl) {
          if (logger.isDebugEnabled()) {
            logger.debug("bindDevice(): Update binding count");
          }
          ((PassMarkDeviceImpl) device).setBindingCount(device.getBindingCount() + 1);
        }
		} catch (Exception e) {
			throw new PassMarkException("Unable to create binding", e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("End method bindDevice()");
		}
		return true;
	}

	/**
	 * This method binds a temporary binding for a specific device to permanent.
	 * 
	 * @param device
	 *          The device whose temporary binding is made permanent
	 * @returns boolean Returns true if a temporary binding was found and made permanent
	 * @throws PassMarkException
	 *           Thrown if any errors occur.
	 */
	public boolean bindTemporaryDevice(PassMarkDevice device) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method bindTemporaryDevice()");
		}
		BindingDAO bindingDAO = (BindingDAO) DAOFactory.getDAO("Bindings");
		boolean result = false;
		if (device != null) {
			// Only a temporary binding stored for this uid is promoted. Without one, nothing
			// changes and false is returned.
			BindingValue bv = bindingDAO.getTemporaryBinding(device.getDeviceID(), Integer.valueOf(
					this.uid));

			if (bv != null) {
				try {
					String deviceId = device.getDeviceID();
					if (logger.isDebugEnabled()) {
						logger.debug("bindTemporaryDevice(): found temporary binding for user with device id "
								+ deviceId);
					}
					PassMarkBindingForensics binding = new PassMarkBindingImpl(this.userKey, bv, device,
							this.uid);
					binding.setTemporary(false);
					setBinding(deviceId, binding);

					if (isPersistent() && !this.newUser) {
						if (logger.isDebugEnabled()) {
							logger.debug("bindTemporaryDevice(): updating temporary binding in the DB as permanent");
						}
						binding.commit();
					}

					AuditLogger.log("USER_BOUND", null);
					this.bindingsCount++;
					this.changed = true;
					if (device instanceof PassMarkDeviceImpl) {
						((PassMarkDeviceImpl) device).setBindingCount(device.getBindingCount() + 1);
					}
				} catch (Exception e) {
					throw new PassMarkException("Unable to update temporary binding", e);
				}

				result = true;
          // The binding is read back through getBinding(device), which normally finds the one just
          // put in the map. The stored description is then copied into its label.
          RsaBinding binding = getBinding(device);
				binding.setLabel(bv.getDescription());
				updateTemporaryBindingInDeviceResult(binding);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("End method bindTemporaryDevice()");
		}
		return result;
	}

	protected void updateTemporaryBindingInDeviceResult(RsaBinding binding) {
		// does nothing by default; subclasses may override
	}

	/**
	 * Removes the binding between this user and the device with the given id.
	 * 
	 * @param deviceId
	 *          Id of the device to unbind
	 * @throws PassMarkException
	 *           Thrown if any errors occur.
	 */
	public void unbindDevice(String deviceId) throws PassMarkException {
		unbindDevice(getDevice(deviceId));
	}

	/**
	 * Removes the binding between this user and the given device.
	 * 
	 * @param device
	 *          Device object to unbind
	 * @throws PassMarkException
	 *           Thrown if any errors occur.
	 */
	public void unbindDevice(PassMarkDevice device) throws PassMarkException {
		if (logger.isDebugEnabled()) {
			logger.debug("Start method unbindDevice()");
		}

		if (null == device) {
			throw new PassMarkException("Null device passed to unbindDevice");
		}
		if (sys.bindings == null) {
			throw new PassMarkException("User bindings not available");
		}

		try {
			AuditLogger.log("USER_UNBOUND", null);
			// Unbind the device
			String deviceId = device.getDeviceID();
			// An unbound entry replaces the cached binding, so later bindingExists() calls return
			// false without a database lookup.
			PassMarkBindingImpl binding = new PassMarkBindingImpl(deviceId, false, this.uid);
			setBinding(deviceId, binding);

			// Sync with the database as a modification
			if (isPersistent() && !this.newUser) {
				sys.bindings.removeBinding(Integer.valueOf(this.uid), deviceId);
			}

			// Update binding count
			if (bindingsCount > 0) {
				bindingsCount--;

			}
			changed = true;

			// Update bind devices count
			if (device instanceof PassMarkDeviceImpl) {
				int bindingCount = device.getBindingCount();
				((PassMarkDeviceImpl) device).setBindingCount(bindingCount > 0 ? bindingCount - 1 : 0);
			}
		} catch (Exception e) {
			throw new PassMarkException("Unable to delete binding", e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("End method unbindDevice()");
		}
	}

	/**
	 * Removes all device bindings of this user.
	 * 
	 * @throws PassMarkException
	 *           Thrown if any errors occur.
	 */
	public void unbindAllDevices() throws PassMarkException {
		if (sys.bindings == null) {
			throw new PassMarkException("User bindings not available");
		}

		try {
			String devices = "";

			// For each device, make it unbound in the data structure
			Iterator iter = bindings.keySet().iterator();
			while (iter.hasNext()) {
				String deviceId = (String) iter.next();
				PassMarkBindingImpl binding = new PassMarkBindingImpl(deviceId, false, this.uid);
				setBinding(deviceId, binding);
				devices += deviceId + ", ";
			}

			// Collect the devices bound in the database, then remove those bindings
			List bindList = sys.bindings.getAllBindingByUser(Integer.parseInt(this.getUID()),
					10);
			for (int i = 0; i < bindList.size(); i++) {
				UserDAO.DeviceBindingValue val = (UserDAO.DeviceBindingValue) bindList.get(i);
				devices += val.device.getDeviceID() + ", ";
			}
			if (isPersistent() && !this.newUser) {
				sys.bindings.removeUserBindings(this.getUserKey());
			}

			// Log the event
			Map details = new HashMap();
			details.put("User", this.getUserKey().toString());
			details.put("Devices", devices);
      AuditLogger.log("USER_UNBOUND", details);

			this.bindingsCount = 0;
		} catch (Exception e) {
			throw new PassMarkException("Unable to delete all bindings", e);
		}
	}

	/**
	 * Return the count of device bindings for this user.
	 * 
	 * @return int
	 */
	public int getBindingCount() {
		return bindingsCount;
	}

	/**
	 * Retrieve user access history
	 * 
	 * @return AccessHistory object
	 */
	public History getAccessHistory() {
		return this.history;
	}

	protected void setAccessHistory(History value) {
		if (value == null) {
			return;
		}

		history = value;
	}

  /**
   * Commit the current history object to the data store without modifying the
   * user as a whole.
   * 
   * @throws PassMarkException
   */
  public void commitHistory() throws PassMarkException {
    logger.info("device was null. using default device type: " + ChannelIndicatorType.WEB.value);
    this.commitHistory(ChannelIndicatorType.WEB.value);
  }

  /**
   * Commit the current history object to the data store without modifying the
   * user as a whole.
   * 
   * @param deviceType The type of device that is trying to access
   * @throws PassMarkException
   */
  public void commitHistory(String deviceType) throws PassMarkException {
    // A new user has no row yet. Its history goes in with the insert in commit(), so this returns
    // without writing.
    if (this.newUser) {
      /*
       * the history of a new user is stored when the user record itself is
       * inserted by commit()
       */
      logger
          .debug("Attempting to commitHistory on un-committed new user object. History will be committed later if/when the user record is inserted.  ");
            return;
    }

    if (this.changedHistory) {
      String info1Val = "";
      if (history != null) {
        // This path always caps the history at 4000 characters. buildUserValue reads the limit
        // from the userInfo1Length setting instead.
        info1Val = history.toSerializedString(4000);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("Writing encoded user history value of " + info1Val);
      }
      UserValue userValue = new UserValue();
      userValue.setUserKey(this.userKey);
      userValue.setInfo1(info1Val);
      userValue.setUID(this.getUID());
      try {
        // Only the key, uid and history are set on this value. updateUserFacts writes the facts
        // without touching the rest of the user row.
        if (!sys.users.updateUserFacts(userValue, deviceType)) {
          logger.error("updateUserFacts returned FALSE unexpectedly for userKey: "
              + this.userKey.toString());
        }
      } catch (Exception e) {
        logger.error(
            "UserDAO.updateUserFacts threw exception, re-throwing as PassMArkException: "
                + e.getMessage(), e);
        // just re-throw whatever was thrown as a PassMArkException
        throw new PassMarkException(e);
      }
      // changes have been committed
      changedHistory = false;
    }

  }

	/**
	 * This method commit the local state to the authoritative data-store. The
	 * commit is done most efficiently when changes to multiple entities are
	 * accumulated. In particular, changes involving questions and answers are
	 * accumulated. New devices that require binding because of the profiling
	 * logic are not committed until this call.
	 * <p>
	 * Validation takes place as part of this call. Some user data does not get
	 * stored back to the <b>users</b> table.
	 * <p>
	 * Commits the <b>PassMarkUser</b> object to the persistent storage using the
	 * DAO object. The internal verify state and username details are updated
	 * first, and if it returned a success state, all remaining details are then
	 * committed to the data-store. If success is not received, a PassMAarkException
	 * is thrown back to the caller. If no real change has taken place, this method call will
	 * not attempt to store data in the persistent store.
	 * 
	 * @throws PassMarkException 
	 *           if any error occurs during the commit
	 */
	public void commit() throws PassMarkException {
		this.commit(null);
	}

	/**
	 * This method commits the local state to the authoritative data-store. The
	 * commit is done most efficiently when changes to multiple entities are
	 * accumulated. In particular, changes involving questions and answers are
	 * accumulated. New devices that require binding because of the profiling
	 * logic are not committed until this call.
	 * <p>
	 * Validation takes place as part of this call. Some user data does not get
	 * stored back to the <b>users</b> table.
	 * <p>
	 * Commits the <b>PassMarkUser</b> object to the persistent storage using the
	 * DAO object. The internal verify state and username details are updated
	 * first, and if it returned a success state, all remaining details are then
	 * committed to the data-store. If success is not received, a PassMAarkException
	 * is thrown back to the caller. If no real change has taken place, this method call will
	 * not attempt to store data in the persistent store.
	 * 
	 * @param context
	 *          The change context from a client application
	 * @throws PassMarkException If any error occurs during commit.
	 */
	public void commit(UserChangeContext context) throws PassMarkException {
		UserValue userValue = null;

		if (!this.isPersistent()) {
			if (logger.isDebugEnabled()) {
				logger.debug("commit() called for non-persistent user " + this.userKey.toString());
			}
			return;
		}
		// only write the user when something has changed
		if (this.isChanged()) {
			
		if (sys.users == null) {
			throw new PassMarkException("User database not available");
		}
		try {
				
			// The question and answer counts are checked again at commit, because setQuestions
			// does not check them.
			if (!this.challenge.validateLength()) {
				String errMsg = "Number of questions and answers didn't match when committing user "
						+ this.userKey.toString();
				throw new PassMarkException(errMsg);
			}

			// update basic user state
			userValue = buildUserValue();
			if (userValue == null) {
				throw new PassMarkException("Failed to build userValue.");
			}

			if (this.newUser == false) {
				// update
				userValue.setUID(this.uid);
				// A false return from updateUser is treated as "no such row". The user is then
				// inserted instead, and newUser is set so that the cached contacts, the enrollment
				// audit and the "C" change type all follow the insert path below.
				if (sys.users.updateUser(userValue) == false) {
					logger.info("update did not work, adding " + this.userKey.toString() + " instead");
					this.newUser = true;
				}
			}

			if (this.newUser) {
			  if(logger.isDebugEnabled()){
			    logger.debug("commit(): adding a new user to DB");
			  }
				userValue = sys.users.add(userValue);
				// The uid only exists once the row is inserted. storeContact and
				// commitDependentEntities below parse it as an integer, so this assignment must
				// come before them.
				this.uid = userValue.getUID();
			}

			this.persistentUserValue = userValue;

			// Cached contacts can only be stored after the insert, because storeContact needs the
			// new uid. A store that fails is swallowed and only clears changedContacts, so the
			// user commit still completes.
			if (this.newUser) {
				// Store all the cached contacts; a failed store clears the
				// contact change flag
				Iterator contactIter = contactCache.values().iterator();
				while (contactIter.hasNext()) {
					PassMarkContact contact = (PassMarkContact) contactIter.next();
					try {
						storeContact(contact);
					} catch (PassMarkException passMarkEx) {
						this.changedContacts = false;
					}
				}
			}

			// logChange reads the dirty flags and newUser, so it must run before resetChanged()
			// clears them. Otherwise no change-history row or audit entries would be written.
			logChange(context);

			// remember that the user was just inserted so its dependent entities get committed
			if (this.newUser) {
				this.justCreated = true;
			}
			// Clearing the flags also clears newUser. The dependent-entity step below uses
			// justCreated to know this commit inserted the user.
			resetChanged();
		} catch (Exception e) {
			throw new PassMarkException(e);
		}
		}
		try {
			// Dependent entities are written on every commit, even when nothing on the user
			// changed. This requires a uid plus either an already stored user or one inserted by
			// this call. resetChanged() has already cleared newUser, so justCreated is what marks
			// a fresh insert here.
			if ((this.uid != null) && (!this.newUser || this.justCreated)) {
				commitDependentEntities();
			}
		} catch (McfException e) {
			throw new PassMarkException(e);
		}
	}

	/**
	 * This call will reset the local state of the object to match the
	 * authoritative data-store. This is useful if changed must be thrown away.
	 * 
	 * @throws PassMarkException If any error occurs during rollback
	 */
	public void rollback() throws PassMarkException {
		// populate from persistent store entries, if available
		if (this.persistentUserValue != null) {
			// The stored row is reloaded, but the group and locale already on the object are kept,
			// as populateFromUserValue only flags those as changed.
			populateFromUserValue(persistentUserValue);
		}
	}

	public void delete() throws PassMarkException {
		this.delete(null);
	}

	/**
	 * This method deletes the user from the data store. If there is any lingering
	 * state in the object, it is deleted. This is the same as setting a user
	 * status to <i>UserStatus.DELETED</i> and then calling <i>commit(ucc)</i>.
	 * 
	 * @param ucc
	 *          the change context from a client application
	 * @throws PassMarkException if any error occurs during deletion
	 */
	public void delete(UserChangeContext ucc) throws PassMarkException {
		// The flags are set directly instead of through setStatus, so the DELETED side effects in
		// setStatus do not recurse. The order is status, then group cleared, then DELETE reset,
		// then commit.
		this.status = UserStatus.DELETED;
		this.userDeleted = true;
		this.changedStatus = true;
		this.changed = true;
		setGroupName(new GroupName(null));
		reset(UserResetMatrix.DELETE);
		commit(ucc);
	}

	/**
	 * This method resets the user elements to a state suitable for
	 * re-enrollment. This is the same as setting a user status to
	 * <i>UserStatus.UNVERIFIED</i> and then calling <i>commit(ucc)</i>.
	 * 
	 * @param ucc
	 *          the change context from a client application
	 * @throws PassMarkException if any error occurs during the reset
	 */
	public void resetUser(UserChangeContext ucc) throws PassMarkException {
		// Like delete(), this bypasses setStatus. The REENROLL reset therefore runs exactly once
		// before the commit.
		this.status = UserStatus.UNVERIFIED;
		this.userDeleted = false;
		this.changedStatus = true;
		this.changed = true;
		setGroupName(new GroupName(null));
		reset(UserResetMatrix.REENROLL);
		commit(ucc);
	}

	/**
	 * This method immediately inform whether any changes have occurred causing
	 * the user credentials to require storage back to the database.
	 * 
	 * @return true if changed, false otherwise
	 */
	public boolean isChanged() {
		// inspect the state of challenge and associated questions and answers
		if (this.challenge != null && this.challenge.isChanged()) {
			// inform the local object that changes have occurred
			this.changed = true;
			if (this.challenge.isQuestionAndAnaswerChanged()) {
				this.changedAnswer = true;
				this.changedQuestion = true;
			}
		}
		// A new user counts as changed only when doCommit is set, whatever the other flags say. A
		// stored user counts as changed only when the changed flag is set. Calling this also pulls
		// pending question and answer changes into the flags as a side effect.
		return (this.newUser && this.doCommit) || (!this.newUser && changed);
	}

	/**
	 * This method informs whether this user has ever been committed to
	 * persistence storage.
	 * 
	 * @return true for a new user, false otherwise
	 */
	public boolean isNew() {
		return this.newUser;
	}

	/**
	 * Returns a clone of this user object.
	 * 
	 * @return the cloned user
	 */
	public PassMarkUser deepCopy() throws PassMarkException {
		try {
			// Object.clone copies fields shallowly. The copy shares the challenge, bindings map,
			// contact cache and history with this user.
			PassMarkUser clonedUser = (PassMarkUser) clone();
			return clonedUser;
		} catch (CloneNotSupportedException e) {
			logger.error("error cloning user object");
			throw new PassMarkException("error cloning user object");
		}
	}

	/**
	 * Use to change all dirty flags.
	 * 
	 */
	public void resetChanged() {
		// A new user was just updated or an update to a current user was
		// successful
		this.newUser = false;
		this.changed = false;
		this.changedLocale = false;
		this.changedHistory = false;
		this.changedQuestion = false;
		this.changedAnswer = false;
		this.changedStatus = false;
		this.changedUserName = false;
		this.changedGroup = false;
		this.changedContacts = false;
		this.userDeleted = false;
		this.changedUserPreferenceToOptIn = false;
		this.changedUserPreferenceToOptOut = false;
		this.resetOpenSession = false;

		if (challenge != null) {
			this.challenge.cleareDirtyFlags();
		}
	}

	/**
	 * Retrieve the list of questions objects for this user
	 * 
	 * <p>
	 * The question and answer state does not maintain a relationship between the
	 * questions and answers. If any question information needs to be preserved,
	 * it should be put into the Challenge text.
	 * 
	 * @return List of question strings
	 */
	public List getQuestions() {
		return this.challenge.getQuestions();
	}

	/**
	 * Retrieve the list of answer strings for this user
	 * 
	 * <p>
	 * The question and answer state does not maintain a relationship between the
	 * questions and answers. If any question information needs to be preserved,
	 * it should be put into the Challenge text.
	 * 
	 * @return List of answer strings
	 */
	public List getAnswers() {
		return this.challenge.getAnswers();
	}

	/**
	 * Set the full list of questions for a user.
	 * 
	 * <p>
	 * The question and answer state does not maintain a relationship between the
	 * questions and answers. If any question information needs to be preserved,
	 * it should be put into the Challenge text.
	 * 
	 * @param newQuestions
	 *          List of question strings
	 */
	public void setQuestions(List newQuestions) throws PassMarkException {
		this.challenge.setQuestions(newQuestions);
		this.changed = true;
		this.changedQuestion = true;
	}

	/**
	 * Set the full list of answers for a user. The answer strings have a
	 * one-to-one relationship with the entries in the question list.
	 * 
	 * @param newAnswers
	 *          List of answer strings
	 * 
	 * @throws PassMarkException If the number of answers does not match the number of questions.
	 */
	public void setAnswers(List newAnswers) throws PassMarkException {
		// A null or empty list is ignored and the answers stay as they were. Clearing the answers
		// needs reset() or setChallenge.
		if ((newAnswers != null) && !newAnswers.isEmpty()) {
			this.challenge.setAnswers(newAnswers);
			
			if (!this.challenge.validateLength()) {
				throw new PassMarkException("Number of answers don't match number of questions.");
			}
			this.changed = true;
			this.changedAnswer = true;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Supplied answers list is empty.");
			}
		}
	}

	public void setBinding(String deviceID, PassMarkBindingForensics binding) {
		assert (bindings != null);

		if (Utils.isNull(deviceID)) {
			logger.warn("passed deviceId is null.");
			return;
		}

		if (binding == null) {
			logger.warn("passed binding is null.");
			return;
		}

		bindings.put(deviceID, binding);
	}

	public PassMarkBindingForensics getBinding(String deviceID) {
		assert (bindings != null);

		if (Utils.isNull(deviceID)) {
			return null;
		}

		PassMarkBindingForensics binding = (PassMarkBindingForensics) bindings.get(deviceID);

		return binding;
	}

	/**
	 * This method randomizes the order of the questions.
	 */
	public void shuffleQuestions() throws PassMarkException {

		this.challenge.shuffle();
		this.changed = true;

	}

	/**
	 * This method rotates the order of the questions.
	 * 
	 * @param rotateTimes The number of questions to advance.
	 */
	synchronized public void rotateQuestions(int rotateTimes) throws PassMarkException {

		this.challenge.rotate(rotateTimes);
		this.changed = true;
	}

	/*
	 * Sort the questions in an ascending order by name
	 */
	synchronized public void sortQuestions() throws PassMarkException {
		this.challenge.sort();
		this.changed = true;
	}

	/**
	 * Retrieve the specific question string for the slot indicated by the index
	 * 
	 * <p>
	 * The question and answer state does not maintain a relationship between the
	 * questions and answers. If any question information needs to be preserved,
	 * it should be put into the Challenge text.
	 * 
	 * @return The question string
	 */
	public PassMarkQuestion getQuestion(int index) {
		return this.challenge.getQuestion(index);
	}

	/**
	 * Retrieve the specific answer string for the slot indicated by the index
	 * 
	 * <p>
	 * The question and answer state does not maintain a relationship between the
	 * questions and answers. If any question information needs to be preserved,
	 * it should be put into the Challenge text.
	 * 
	 * @return The answer string
	 */
	public String getAnswer(int index) {
		return this.challenge.getAnswer(index);
	}

	/**
	 * @see com.taldania.internalapi.InternalUser#clearQuestionFailureCounts()
	 */
	public void clearQuestionFailureCounts() throws PassMarkException {
		// The user is only marked changed when there were failures to clear.
		int priorFailures = this.challenge.getFailureCountTotal();
		this.challenge.clearFailureCounts();
		if (priorFailures > 0) {
			this.changed = true;
		}
	}

	/**
	 * @see com.taldania.internalapi.InternalUser#getQuestionFailureCount(String)
	 */
	public int getQuestionFailureCount(String questionID) {
		return this.challenge.getFailureCount(questionID);
	}

	/**
	 * @see com.taldania.internalapi.InternalUser#getQuestionFailureCountTotal()
	 */
	public int getQuestionFailureCountTotal() {
		return this.challenge.getFailureCountTotal();
	}

	/**
	 * @see com.taldania.internalapi.InternalUser#setQuestionFailureCount(String,
	 *      int)
	 */
	public void setQuestionFailureCount(String questionID, int failures) throws PassMarkException {
		this.challenge.setFailureCount(questionID, failures);
		this.changed = true;
	}

	/**
	 * The getter for Challenge profile
	 * 
	 * @return A UserChallenge object
	 */
	public UserChallenge getChallenge() {
		return this.challenge;
	}

	/**
	 * The setter for Challege information.
	 * 
	 * @param newChallenge
	 */
	public void setChallenge(UserChallenge newChallenge) {
		this.challenge = newChallenge;
		this.changedAnswer = true;
		this.changedQuestion = true;
		this.challenge.setUserOrg(this.getUserKey().getOrgName().toString());
	}

	/**
	 * Use this method to add a specific UserPreference to the existing
	 * UserPreference.
	 * 
	 * @param newUserPref
	 */
	public void changeUserPreferences(UserPreference newUserPref) {
		if (newUserPref == null) {
			return;
		}
		this.userPreference.mergeUserPreferences(newUserPref);
		changed = true;
		// getMilter() must not be null after the merge, or equals throws. "N" records an opt-out,
		// "P" an opt-in, and other values leave both flags as they were.
		if (this.userPreference.getMilter().equals("N")) {
			changedUserPreferenceToOptOut = true;
			changedUserPreferenceToOptIn = false;
		}
		if (this.userPreference.getMilter().equals("P")) {
			changedUserPreferenceToOptOut = false;
			changedUserPreferenceToOptIn = true;
		}
	}

	/**
	 * Use this method to set the UserPreference.
	 * 
	 * @param userPref
	 */
	public void setUserPreference(UserPreference userPref) {
		if (userPref == null) {
			return;
		}
		// The cast requires a UserPreferenceImpl; any other UserPreference implementation throws
		// ClassCastException.
		userPreference = (UserPreferenceImpl) userPref;
		String milter = userPreference.getMilter();
		if (Utils.isNull(milter)) {
			return;
		}
		if (milter.equals("N")) {
			changedUserPreferenceToOptOut = true;
			changedUserPreferenceToOptIn = false;
			changed = true;
		}

		if (milter.equals("P")) {
			changedUserPreferenceToOptOut = false;
			changedUserPreferenceToOptIn = true;
			changed = true;
		}
	}

	/**
	 * The getter for UserPreferences
	 * 
	 * @return A UserPreference object
	 */
	public UserPreference getUserPreference() {
		return this.userPreference;
	}

	public void setUserType(UserType userT) {
		this.userType = userT;
		// Any type other than PERSISTENT, including null, makes the user non-persistent, so
		// commit() writes nothing for it.
		this.persistent = (this.userType == UserType.PERSISTENT) ? true : false;
	}

	public UserType getUserType() {
		return this.userType;
	}

	/**
	 * This method localizes this user object. It sets the Challenges into the
	 * passed locale and also sets the users passed locale as the new locale.
	 */
	public void localize(Locale userLocale) throws PassMarkException {
		try {
			this.locale = userLocale;
			// The current challenge is serialized before it is replaced, so its questions and
			// answers carry over to the challenge built for the new locale.
			String defaultLocaleQuestionsString = this.challenge.toQuestionString();
			String defaultLocaleAnswersStirng = this.challenge.toAnswerString();

			if (this.isQuestionAcspDefined()) {
				UserChallenge localedChallenge = new UserChallenge(this.getConfigLookup(), this.locale,
						this.userKey, this.groupName);
				localedChallenge.setQuestionsFromString(defaultLocaleQuestionsString);
				localedChallenge.setAnswersFromString(defaultLocaleAnswersStirng);
				localedChallenge.setUserOrg(this.getUserKey().getOrgName().toString());
				this.challenge = localedChallenge;
				if (!this.challenge.validateLength()) {
					throw new PassMarkException("Number of answers don't match number of questions.");
				}
			}
		} catch (Exception e) {
			// Every failure, including the count mismatch, is rethrown as PassMarkConfigException
			// with only the message kept.
			throw new PassMarkConfigException(e.getMessage());
		}
	}

	/**
	 * Returns any change history for the user as a List of UserChangeHistory
	 * objects. An empty list is returned if there is no change history. A
	 * PassMarkException is thrown back to the caller if there was an error getting
	 * this information.
	 * 
	 * @return a List of UserChangeHistory objects.
	 * @throws PassMarkException If there is an error in the retrieval of data.
	 */
	public List getChangeHistory() throws PassMarkException {
		// The history list is cached after the first load. logChange clears it after each write so
		// that the next call reloads it.
		if (this.changeHistoryList != null) {
			return this.changeHistoryList; // already loaded
		}

		UserChangeHistoryDAO dao = sys.uchDAO;
		if (dao == null) {
			String msg = "No UserChangeHistory DAO in PassMarkSystem object!";
			logger.error(msg);
			throw new PassMarkException(msg);
		}

		List historyList = null;
		try {
			historyList = dao.get(this.userKey);
			if (historyList == null) {
				logger
						.warn("UserChangeHistoryDAO is return a null list - convert it to an empty list");
				historyList = new ArrayList();
			}
			this.changeHistoryList = historyList;
			return this.changeHistoryList;
		} catch (Exception e) {
			String msg = "UserChangeHistory DB lookup failed: " + e.getMessage();
			logger.error(msg, e);
			throw new PassMarkException(msg, e);
		}
	}

	/**
	 * Reset the user to a state required by transitions in user lifecycle. All
	 * actions necessary are listed in <b>UserResetMatrix</b> object. The matrix
	 * object cannot be manipulated, but can be used to suggest a reset.
	 * 
	 * @param userResetMatrix
	 *          A UserResetMatrix object that indicates the reset intent
	 * @throws PassMarkException
	 */
	public void reset(UserResetMatrix userResetMatrix) throws PassMarkException {
		if (userResetMatrix == null) {
			throw new PassMarkException("passed userResetMatrix is null");
		}

		// prefer a configured matrix with the same name
		UserResetMatrix matrix = (UserResetMatrix) getConfigLookup().lookupObject(userResetMatrix.getName(),
				null);
		// if not be able to find UserResetMatrix, simply use the passed one
		if (matrix == null) {
			matrix = userResetMatrix;
		}

		if (matrix.isClearChallenges()) {
			if (this.challenge != null) {
				this.challenge.setAnswers(new ArrayList());
				this.challenge.setQuestions(new ArrayList());
			} else {
				setChallenge(new UserChallenge());
				this.challenge.setUserOrg(this.getUserKey().getOrgName().toString());
			}

			logger.info("Cleared Challenge questions/answers/history for user");
		}

		if (matrix.isUnbindDevices()) {
			unbindAllDevices();
			logger.info("Unbind all devices for user");
		}

		if (matrix.isDeleteNotifications()) {
			PassMarkNotificationManager notificationMgr = sys.getNotificationManager();
			if (notificationMgr != null) {
				PassMarkNotification notification = notificationMgr.findNotification(this);
				if (notification != null) {
					notification.cancel();
				}

				logger.info("Deleted all pending notifications for user");
			}
		}

		if (matrix.isClearHistory()) {
      // replace the history with a new, empty one
      clearHistory();
      logger.info("Clear usre history");
		}

		// Clearing ACSPs takes precedence over clearing ACSP failures; the two options never both
		// run. Contacts are only removed as part of clearing ACSPs, and only for a stored user
		// with an initialized credential manager.
		if (matrix.isClearAcsps()) {
			try {
				if (userCredentialManager.isInitialized() && !this.newUser) {
          userCredentialManager.deleteAllAcspAccounts();
          logger.debug("matrix.isClearContacts()="+matrix.isClearContacts());
          if (matrix.isClearContacts()) {
            // get all contacts
            PassMarkContact[] contacts = findContacts(null, true, false);
            for (int contactInd = 0; contactInd < contacts.length; contactInd++) {
              PassMarkContact contact = contacts[contactInd];
              logger.info("delete contacts - " + contact.getLabel());
              removeContact(contact);
            }
          }
        }
      } catch (McfException e) {
				logger.error("Failed to Clear usre ACSPs: " + e, e);
      }
			logger.info("Clear usre ACSPs");
		} else if (matrix.isClearAcspFailures()) {
			try {
				if (userCredentialManager.isInitialized()) {
					userCredentialManager.clearAcspFailures();
				}
      } catch (McfException e) {
				logger.error("Failed to Clear usre ACSPs: " + e, e);
      }
			logger.info("Clear user's ACSPs");
		}
		if (matrix.isClearPreferences()) {
			setUserPreference(new UserPreferenceImpl());
			logger.info("Clear user preferences");
		}
	}

	public void setBindingCount(int bindingCount) {
		this.bindingsCount = bindingCount;
	}

	private void logChange(UserChangeContext context) {

		// see what changed on this object
		StringBuffer changeType = new StringBuffer();
		boolean ignoreModifies = false;

		// A new user logs ENROLL_START, plus ENROLL_COMPLETED when it is already VERIFIED.
		// ignoreModifies keeps the initial questions from also counting as an M change.
		if (this.newUser) {
			changeType.append("C");
			if (this.status.equals(UserStatus.VERIFIED)) {
			  AuditLogger.log("ENROLL_START", null);
			  AuditLogger.log("ENROLL_COMPLETED", null);
			} else {
			  AuditLogger.log("ENROLL_START", null);
			}
			ignoreModifies = true;
		}

		if (this.changedUserPreferenceToOptIn || this.changedUserPreferenceToOptOut) {
			// Z is placed before an existing Z or X instead of appended. For example, "CX" with an
			// opt-in becomes "CZX".
			int optInChangeIndex = changeType.indexOf("Z");
			int optoutChangeIndex = changeType.indexOf("X");

			if (this.changedUserPreferenceToOptIn) {
				if (optInChangeIndex != -1) {
					changeType.insert(optInChangeIndex, "Z");
				} else if (optoutChangeIndex != -1) {
					changeType.insert(optoutChangeIndex, "Z");
				} else {
					changeType.append("Z");
				}

				Map details = null;
				if (this.userPreference != null) {
					details = new HashMap();
					details.put("USER_PREFERENCE", this.userPreference.toStringValue());
				}
				AuditLogger.log("USER_PREFERNCE_MODIFIED_OPTIN", details);
			}
			if (this.changedUserPreferenceToOptOut) {
				if (optoutChangeIndex != -1) {
					changeType.insert(optoutChangeIndex, "X");
				} else if (optoutChangeIndex != -1) {
					changeType.insert(optoutChangeIndex, "X");
				} else {
					changeType.append("X");
				}

				Map details = null;
				if (this.userPreference != null) {
					details = new HashMap();
					details.put("USER_PREFERENCE", this.userPreference.toStringValue());
				}
				AuditLogger.log("USER_PREFERNCE_MODIFIED_OPTOUT", details);
			}
		}

		if (this.userDeleted) {
		  AuditLogger.log("USER_DELETED", null);
		}

		if (this.changedUserName) {
			changeType.append("U");
			AuditLogger.log("USER_NAME_CHANGED", null);
		}

		if (this.changedGroup) {
			changeType.append("G");
			AuditLogger.log("USER_GROUP_CHANGED", null);
		}

		if (this.changedContacts) {
			changeType.append("T");
			AuditLogger.log("USER_CONTACTS_CHANGED", null);
		}

		if (this.changedStatus) {
			// Each status maps to one letter: 1 N, 2 V, 3 L, 4 R, 5 D. Other values add no letter.
			switch (this.status.getSwitchValue()) {
			case 1: // NOT_ENROLLED
				changeType.append("N");
				break;
			case 2: // VERIFIED
				changeType.append("V");
				if (!this.newUser) {
				  AuditLogger.log("ENROLL_COMPLETED", null);
				}
				break;
			case 3: // LOCK_OUT
				changeType.append("L");
				AuditLogger.log("LOCKING_OUT_USER_ID", null);
				break;
			case 4: // UNLOCKED
				changeType.append("R");
				AuditLogger.log("USER_ID_UNLOCKED", null);
				break;
			case 5: // DELETED
				changeType.append("D");
				AuditLogger.log("USER_DELETED", null);
				break;
			default:
				break;
			}
		}

		if (!ignoreModifies && (this.changedQuestion || this.changedAnswer)) {
			changeType.append("M");

			if (this.changedQuestion) {
				changeType.append("Q");
			}

			if (this.changedAnswer) {
				changeType.append("A");
			}
			if (this.changedAnswer || this.changedQuestion) {
			  AuditLogger.log("USER_CONFIRMED_CHL_MAINT", null);
			}
		}
		if (this.resetOpenSession) {
			changeType.append("S");
			AuditLogger.log("RESET_OPEN_SESSIONS", null);
		}
		if (this.changedLocale) {
			changeType.append("B");
			AuditLogger.log("CHANGED_LOCALE", null);
		}

		// A change-history row is only written when at least one letter was added.
		if (changeType.length() > 0) {
			logChange(changeType.toString(), null, context);
		}
	}

	/**
	 * Log the change of the user history.
	 * 
	 * @param changeType
	 *          The type of change
	 * @param changeData
	 *          Data related to the change.
	 * @param context
	 *          Any context related to the change
	 */
	private void logChange(String changeType, String changeData, UserChangeContext context) {
		UserChangeHistory uch = new UserChangeHistory();
		// uid must parse as an integer. The device id from the context must be numeric too, or
		// parseInt throws out of commit.
		uch.setUserId(Integer.parseInt(this.uid));
		uch.setChangeType(changeType);

		if (context != null) {
			// add additional context if available
			String agentId = context.getAgentID();
			String deviceId = context.getDeviceID();

			StringBuffer desc = new StringBuffer();
			if (Utils.isNotNull(agentId)) {
				desc.append(agentId);
			}
			desc.append(" - ");
			if (Utils.isNotNull(changeData)) {
				desc.append(changeData);
			}
			uch.setChangeDescription(desc.toString());

			if (Utils.isNotNull(deviceId)) {
				uch.setDeviceId(Integer.parseInt(deviceId));
			}
		}

		try {
			// A failure to write the history is logged only, so the user commit still succeeds.
			sys.uchDAO.add(uch);
			changeHistoryList = null; // force refresh on next getChangeHistory
		} catch (Exception e) {
			logger.error("UserChangeHistory logging failed", e);
			// do not re-throw, as we do not want to stop the commit.
		}
	}

	/**
	 * This method commits the cached bindings and the user's ACSP accounts
	 * 
	 * @throws McfException
	 */
	private void commitDependentEntities() throws McfException {

		// Start by committing any unbound/need-to-bind bindings to DB
		Iterator iter = bindings.keySet().iterator();
		while (iter.hasNext()) {
			String deviceId = (String) iter.next();
			PassMarkBindingForensics binding = getBinding(deviceId);
			if (binding != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("commitDependentEntities(): writing remaining binding to DB: "
							+ this.userKey.toString() + "|" + deviceId);
				}
				// Every cached binding is stamped with the current uid and written. This includes
				// unbound and cached-only entries, such as those from bindingExists.
				binding.setUserId(Integer.valueOf(uid));
				binding.commit();
			}
		}

		if ((this.userCredentialManager != null) && this.userCredentialManager.isInitialized()) {
		  // ACSP accounts are something like QuestionAcspAccount, PasswordAcspAccount that are part
		  // of the UserCredentialManager
		  if (logger.isDebugEnabled()) {
        logger.debug("commitDependentEntities(): associating the user with ACSP");
      }
			userCredentialManager.commit();
		}
	}

	/*
	 * This method populates the userValue with all the data in the user
	 */
	private UserValue buildUserValue() {
		try {
		  if(logger.isDebugEnabled()){
        logger.debug("Start method buildUserValue()");
		  }
    // NOTENROLLED is never stored. It is turned into UNVERIFIED on the object itself, not only in
    // the value built here.
    if (status != null && status.equals(UserStatus.NOTENROLLED)) {
      status = UserStatus.UNVERIFIED;
      if(logger.isDebugEnabled()){
        logger.debug("buildUserValue(): changing status from NOTENROLLED to UNVERIFIED");
      }
    }

		// Null fields are written as empty strings. Email and phone are always written empty.
		String pwVal = (pwdHash != null) ? pwdHash : "";
		String emailVal = "";
		String phoneVal = "";
		String phraseVal = (phrase != null) ? phrase : "";
		String questionVal = challenge.toQuestionString();
		String answerVal = challenge.toAnswerString();
		String verifiedVal = (status != null) ? status.getShortName() : "";

		String bindHintVal = (bindingsHint != null) ? bindingsHint : "";
		int bindCountVal = (bindingsCount != 0) ? bindingsCount : 0;

		String mobilityScoreVal = (mobilityScore != null) ? mobilityScore : "";
		String riskScoreVal = (riskScore != null) ? riskScore : "";
		String localeVal = (locale != null) ? locale.toString() : "";
		String userTypeVal = (userType != null) ? userType.toSymbol() : "";
    ClassFreeConfigs userValidationConfigs = new ClassFreeConfigs("userValidationConfigs", null);
    int userInfo1Length = userValidationConfigs.getInt("userInfo1Length", 4000);

		String info1Val = "";
		if (history != null) {
			info1Val = history.toSerializedString(userInfo1Length);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Writing encoded user history value of " + info1Val);
		}

		String info2Val = "";
		if (this.userPreference != null) {
			info2Val = this.userPreference.toStringValue();
		} else {
			info2Val = "";
		}
		UserValue userValue = new UserValue();
		userValue.setUserKey(this.userKey);
		userValue.setGroupName(this.groupName);
		
		userValue.setPassword(pwVal);
		userValue.setEmail(emailVal);
		userValue.setPhone(phoneVal);
		userValue.setQuestion(questionVal);
		userValue.setAnswer(answerVal);
		userValue.setVerified(verifiedVal);
		userValue.setBindingsHint(bindHintVal);
		userValue.setBindingsCount(bindCountVal);
		userValue.setMobilityScore(mobilityScoreVal);
		userValue.setRiskScore(riskScoreVal);
		userValue.setLocale(localeVal);
		userValue.setInfo1(info1Val);
		userValue.setInfo2(info2Val);
		userValue.setUserType(userTypeVal);

    // Too-long fields are blanked in place and the value is still returned, so a commit can
    // quietly store empty text. An over-long question or answer blanks both of them.
    boolean valid = validateUserValue(userValue);
    if (!valid) {
      logger.warn("user value to be inserted into db is not valid; inserting the modified version of it.");
    }

    if(logger.isDebugEnabled()){
      logger.debug("End method buildUserValue()");
    }
     return userValue;
     
		} catch(Throwable e) {
			logger.error("Failed to build userValue: "+e,e);
			// A null return makes commit() fail with "Failed to build userValue."
			return null;
		}
	}
	
	//make sure users db table is not broken by a illegal value inserted via UserValue...
	private boolean validateUserValue (UserValue userValue)
	{
		try {
		// be extra careful
		boolean valid = true;
    ClassFreeConfigs userValidationConfigs = new ClassFreeConfigs("userValidationConfigs", null);
    int passwordLength = userValidationConfigs
        .getInt("passwordLength", 50);
    int questionLength = userValidationConfigs.getInt("questionLength", 100);
    int answerLength = userValidationConfigs.getInt("answerLength", 1024);
    int bindingsHintLength = userValidationConfigs.getInt("bindingsHintLength",
        512);
    int mobilityScoreLength = userValidationConfigs.getInt("mobilityScoreLength",
        128);
    int riskScoreLength = userValidationConfigs.getInt("riskScoreLength",
        128);
    int userInfo1Length = userValidationConfigs.getInt("userInfo1Length",
        4000);
    int userInfo2Length = userValidationConfigs.getInt("userInfo2Length",
        512);
    int localeLength = userValidationConfigs.getInt("localeLength", 32);

		if(Utils.isNotNull(userValue.getPassword()) && userValue.getPassword().length() > passwordLength)
		{
			logger.error("user value validation failed since password should be "+passwordLength+" but is "+userValue.getPassword().length());
			userValue.setPassword("");
			valid = false;
		}
		if(Utils.isNotNull(userValue.getQuestion()) && userValue.getQuestion().length() > questionLength)
		{
			logger.error("user value validation failed since Question should be "+questionLength+" but is "+userValue.getQuestion().length()+" with the value being: "+userValue.getQuestion());
			userValue.setQuestion("");
			userValue.setAnswer("");
			valid = false;
		}
		if(Utils.isNotNull(userValue.getAnswer()) && userValue.getAnswer().length() > answerLength)
		{
			logger.error("user value validation failed since Answer should be "+answerLength+" but is "+userValue.getAnswer().length());
			userValue.setQuestion("");
			userValue.setAnswer("");
			valid = false;
		}
		if(Utils.isNotNull(userValue.getBindingsHint()) && userValue.getBindingsHint().length() > bindingsHintLength)
		{
			logger.error("user value validation failed since BindingsHint should be "+bindingsHintLength+" but is "+userValue.getBindingsHint().length()+" with the value being: "+userValue.getBindingsHint());
			userValue.setBindingsHint("");
			valid = false;
		}
		if(Utils.isNotNull(userValue.getMobilityScore()) && userValue.getMobilityScore().length() > mobilityScoreLength)
		{
			logger.error("user value validation failed since MobilityScore should be "+mobilityScoreLength+" but is "+userValue.getMobilityScore().length()+" with the value being: "+userValue.getMobilityScore());
			userValue.setMobilityScore("");
			valid = false;
		}
		if(Utils.isNotNull(userValue.getRiskScore()) && userValue.getRiskScore().length() > riskScoreLength)
		{
			logger.error("user value validation failed since RiskScore should be "+riskScoreLength+" but is "+userValue.getRiskScore().length()+" with the value being: "+userValue.getRiskScore());
			userValue.setRiskScore("");
			valid = false;
		}
		if(Utils.isNotNull(userValue.getInfo1()) && userValue.getInfo1().length() > userInfo1Length)
		{
			logger.error("user value validation failed since UserInfo1 should be "+userInfo1Length+" but is "+userValue.getInfo1().length()+" with the value being: "+userValue.getInfo1());
			userValue.setInfo1("");
			valid = false;
		}
		if(Utils.isNotNull(userValue.getInfo2()) && userValue.getInfo2().length() > userInfo2Length)
		{
			logger.error("user value validation failed since UserInfo2 should be "+userInfo2Length+" but is "+userValue.getInfo2().length()+" with the value being: "+userValue.getInfo2());
			userValue.setInfo2("");
			valid = false;
		}
		if(Utils.isNotNull(userValue.getLocale()) && userValue.getLocale().length() > localeLength)
		{
			logger.error("user value validation failed since Locale should be "+localeLength+" but is "+userValue.getLocale().length()+" with the value being: "+userValue.getLocale());
			userValue.setLocale("");
			valid = false;
		}
		return valid;
		} catch(Throwable e) {
			logger.error("Failed to validate userValue: "+e,e);
			return false;
		}
	}

	@Override
	public RsaBinding getBinding(PassMarkDevice device) throws PassMarkException {
		// An unknown device causes every binding to be fetched from the device ACSP into the map.
		// The device is then looked for in the result, and null means it was not found.
		if (!bindings.containsKey(device.getDeviceID())) {
			DeviceData[] devices = initBindings();
			for (int i = 0; devices != null && i < devices.length; i++) {
				DeviceData dd = devices[i];
				RsaBinding binding = dd.retrieveBinding();
				if (device.getDeviceID().equals(binding.getDeviceID())) {
					return binding;
				}
			}
			return null;
		}
		return (RsaBinding) bindings.get(device.getDeviceID());
	}

	private DeviceData[] initBindings() throws PassMarkException {
		String transactionId = null;
		try {
			DeviceActionTypeList actions = new DeviceActionTypeList();
			actions.add(DeviceActionType.BROWSE_DEVICES);
			DeviceManagementRequestPayload request = new DeviceManagementRequestPayload();
			request.setActionTypeList(actions);
			CredentialManagementResponsePayload cmrp = userCredentialManager.manage(
					request, transactionId, AcspType.DEVICE, AcspProvisioningStatus.ACTIVE, null);
			DeviceManagementResponsePayload response = (DeviceManagementResponsePayload) cmrp;
			DeviceData[] devices = response.getDeviceData();
			if (devices != null) {
				for (int i = 0; i < devices.length; i++) {
					DeviceData dd = devices[i];
					RsaBinding b = dd.retrieveBinding();
					// Fetched bindings replace cached entries with the same device id, including
					// bindings not yet committed.
					bindings.put(b.getDeviceID(), b);
				}

			}
			return devices;
		} catch (McfException e) {
			throw new PassMarkException(e);
		}
	}

	@Override
	public List getBindings() throws PassMarkException {
		List ans = new ArrayList();
		DeviceData[] devices = initBindings();
		if (devices != null) {
			for (int i = 0; i < devices.length; i++) {
				DeviceData dd = devices[i];
				ans.add(dd.retrieveBinding());
			}
		}
		return ans;
	}

	@Override
	public List getBindings(String label) throws PassMarkException {
		DeviceData[] devices = initBindings();
		List ans = new ArrayList();
		// A null device array from the ACSP gives an empty list, as in getBindings(). A null label
		// throws here.
		for (int i = 0; devices != null && i < devices.length; i++) {
			DeviceData dd = devices[i];
			if (label.equals(dd.getLookupLabel())) {
				ans.add(dd.retrieveBinding());
			}
		}
		return ans;
	}

	private void updateAcspAccountId() throws PassMarkException {
		try {
			McfDAO mcfDao = (McfDAO) DAOFactory.getDAO("Mcf");
			mcfDao.renameAcspUserAccount(userKey);
      if (userCredentialManager.isInitialized()) {
        userCredentialManager.refreshCache();
      }
    } catch (Exception ex) {
			logger.error("Could not update ASCP account id");
			throw new PassMarkException("Could not update ASCP account id", ex);
		}
	}

  /**
   * Resetting User Sessions
   * 
   * This will break all the user active sessions and set to 0.
   * This is a destructive action 
   * 
   */
	public void resetOpenSessions(UserChangeContext ucc) throws PassMarkException {
		try {
			//Get All User active sessions
			McfDAO mcfDao = (McfDAO) DAOFactory.getDAO("Mcf");
			List<Integer> userAcsp = mcfDao.getAllAcspIdByUserId(userKey);

			// Break user active sessions
			SessionAcspHibernateDaoImpl sessionAcspHibernateDaoImpl = (SessionAcspHibernateDaoImpl) DAOFactory
					.getDAO("SessionAcsp");

			for (Integer acspId : userAcsp) {
				// Each ACSP's try count is set to 0 to end its open sessions. The user is then
				// marked changed so that the next commit logs an "S" change.
				sessionAcspHibernateDaoImpl.updateTryCountByAcsp(acspId, 0);
			}

      UserDAO userDao = (UserDAO) DAOFactory.getDAO("Users");
      userDao.updateResetSession(userKey);

      this.changed = true;
      this.resetOpenSession = true;

    } catch (Exception e) {
      throw new PassMarkException(e);
    }
  }

  @Override
  public Date getResetOpenSessionDate() {
    return resetOpenSessionDate;
  }

  @Override
  public void setResetOpenSessionDate(Date resetOpenSessionDate) {
    this.resetOpenSessionDate = resetOpenSessionDate;
  }
}
