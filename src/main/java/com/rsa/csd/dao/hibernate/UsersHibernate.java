/*
 * Stores and reads user records, converting between UserValue objects and Users entities. Values
 * are encrypted through UserValueWrapper before getUser builds an entity, and getUserValue builds
 * a value from an entity and decrypts it on the way out. Users are found either by numeric id or
 * by a UserKey of user name plus org, which getUserByKey resolves. DAOs for orgs, groups,
 * bindings, desktops and Mcf metadata are fetched from DAOFactory by name when needed. The update
 * methods stamp the last-modified time before saving, and the channel-specific fact update shares
 * the acspValue field between two helper calls.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceValue;
import com.taldania.dao.api.UserDAO;
import com.taldania.dao.api.UserValue;
import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.api.ChannelIndicatorType;
import com.rsa.csd.api.Encryptable;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.dao.api.value.AcspValue;
import com.rsa.csd.dao.hibernate.domain.Bindings;
import com.rsa.csd.dao.hibernate.domain.Groups;
import com.rsa.csd.dao.hibernate.domain.Orgs;
import com.rsa.csd.dao.hibernate.domain.Users;
import com.rsa.csd.wrapper.AcspValueWrapper;
import com.rsa.csd.wrapper.UserValueWrapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class UsersHibernate extends GenericDaoHibernate<Users, Integer> implements UserDAO {
	static protected Logger logger = Logger.getLogger(UsersHibernate.class);
	
	/**
	 * This field holds state between calls. getTrxSigningInfo1 sets it and getTrxSigningInfo reads
	 * it, so both calls are made while holding this instance's lock.
	 */
	protected AcspValueWrapper acspValue = null;       

	public UsersHibernate() {
		super(Users.class);
	}

	/**
	 * Encrypts the value and builds an entity, which fails with RsaException for an unknown org or
	 * group. It then stamps creation and last-modified with the same current time, starts the
	 * binding count at 0 and saves. The generated id is written back into the encrypted value that
	 * is returned.
	 */
	public UserValue add(UserValue userValue) throws Exception {
		UserValueWrapper userValueWrapper = new UserValueWrapper(userValue);
		Encryptable encryptedUserValue = userValueWrapper.encrypt();
		if(encryptedUserValue == null){
			logger.info("Encrypt user value return null, it will fail on the next assert");
		}
		userValue = (UserValue) encryptedUserValue.getValue();
		Users user = getUser(userValue);
		Calendar now = Calendar.getInstance();
		user.setCreated(now.getTime());
		user.setLastmodified(now.getTime());
		user.setBindingCount(0);
		userValue.setUID(((Users) (save(user))).getId().toString());
		return userValue;
	}

	public UserValueWrapper get(UserKey userKey) throws Exception {
		// Returns null when no user matches the key, because getUserValue maps a null entity to
		// null.
		return getUserValue(getUserByKey(userKey));
	}

	/**
	 * user is null when the id is unknown, yet the binding lookup still runs with the given
	 * userId. isBound is true only if BindingsHibernate finds a binding for this device and user.
	 */
	public UserAndBinding getUserAndBinding(Integer userId, String deviceID) throws Exception {
		UserAndBinding userAndBinding = new UserAndBinding();
		UserValue user = null;
		UserValueWrapper userValueWrapper = null;
		Users currentUser = (Users) get(userId);

		if (currentUser != null) {
			userValueWrapper = getUserValue(currentUser);
		}
		user = (userValueWrapper != null ? (UserValue) userValueWrapper.getValue() : null);
		userAndBinding.user = user;
		userAndBinding.deviceID = deviceID;
		userAndBinding.isBound = false;

		BindingsHibernate bindingsHibernate = (BindingsHibernate) DAOFactory.getDAO("Bindings");
		Bindings binding = bindingsHibernate.getBindingByKey(deviceID, userId);
		if (binding != null) {
			userAndBinding.isBound = true;
		}
		return userAndBinding;
	}

	public UserAndDeviceBindings getUserAndDeviceBindings(String userId, String deviceId, int bindingsLimit) throws Exception {

		UserAndDeviceBindings userAndDeviceBindings = new UserAndDeviceBindings();

		// Set user to null in case we have to return now due to missing parameter
		userAndDeviceBindings.user = null;

		// A non-numeric userId makes Integer.valueOf throw NumberFormatException, while a null one
		// leaves the user unset.
		Users currentUser = (userId == null ? null : (Users) get(Integer.valueOf(userId)));

		// Set UserValue if we have a user to return
		if (currentUser != null) {
			UserValueWrapper userWrapper = getUserValue(currentUser);
			userAndDeviceBindings.user =  userWrapper;
		}

		userAndDeviceBindings.deviceBindings = new ArrayList();

		// Get DAOs
		DesktopsHibernate desktopHibernate = (DesktopsHibernate) DAOFactory.getDAO("Desktops");
		BindingsHibernate bindingsHibernate = (BindingsHibernate) DAOFactory.getDAO("Bindings");


		// Handle request for a specific desktop
		if (!StringUtils.isEmpty(deviceId)) {

			// Get DeviceValue for this device

			DeviceValue deviceValue = desktopHibernate.get(deviceId);

			// If the device doesn't exist, fall through to the user's bindings
			if (deviceValue != null) {

				// We have a DeviceValue, we can add the device to deviceBindings collection
				// regardless of whether we have a user or not for this request
				DeviceBindingValue deviceBindingValue = new DeviceBindingValue();
				deviceBindingValue.device = deviceValue;

				// If the user exists, try and get the binding for this device
				if (userAndDeviceBindings.user != null) {
					// The binding stays null if this user has no binding for the device.
					deviceBindingValue.binding = bindingsHibernate.getUserBinding(deviceId, currentUser.getId());
				}

				userAndDeviceBindings.deviceBindings.add(deviceBindingValue);

				// Return, specific device request processing is done
				return userAndDeviceBindings;
			}
		}

		// Handle request for all of a user's devices
		if (userAndDeviceBindings.user != null) {

			// At most bindingsLimit bindings are requested. With no user and no matching device,
			// the list stays empty.
			List<DeviceBindingValue> deviceBindingValues = bindingsHibernate.getAllBindingByUser(currentUser.getId(), bindingsLimit);
			for (DeviceBindingValue deviceBindingValue : deviceBindingValues) {
				userAndDeviceBindings.deviceBindings.add(deviceBindingValue);
			}
		}

		return userAndDeviceBindings;
	}

	public boolean updateUser(UserValue userValue) throws Exception {
		// Looks up the user by UID, so the value must carry the numeric UID of an existing user;
		// the user key is not used here.
		Users currentUser = (Users) get(Integer.valueOf(userValue.getUID()));
		if (currentUser == null)
			throw new Exception("Unable to update user fact. User ID \"" + userValue.getUID() + "\" not found in DB");
		UserValueWrapper userValueWrapper = new UserValueWrapper(userValue);
		// The incoming value is encrypted before conversion, in the same order add uses, and
		// getUser checks the org and group again.
		Users newUser = getUser((UserValue) userValueWrapper.encrypt().getValue());
		currentUser.update(newUser);
		Calendar currentTimestamp = Calendar.getInstance();
		currentUser.setLastmodified(currentTimestamp.getTime());
		save(currentUser);

		return true;

	}

	public boolean updateUserFacts(UserValue userValue) throws Exception {
		// The WEB channel update runs first and saves once. The user is then reloaded by key and
		// saved again with info1 and a fresh last-modified time.
		updateUserFacts(userValue, ChannelIndicatorType.WEB.value);
		Users currentUser = (Users) getUserByKey(userValue.getUserKey());
		currentUser.setUsersInfo1(userValue.getInfo1());
		Calendar currentTimestamp = Calendar.getInstance();
		currentUser.setLastmodified(currentTimestamp.getTime());
		save(currentUser);
		return true;
	}

	public boolean updateUserFacts(UserValue userValue, String deviceType) throws Exception {
		// The user is found by UID, and deviceType selects which last-accessed column gets the
		// current time. An unrecognised type updates none of those columns but still saves info1
		// and last-modified.
		Users currentUser = (Users) get(Integer.valueOf(userValue.getUID()));
		if (currentUser == null)
			throw new Exception("Unable to update user fact. User " + userValue.getUserKey() + " not found in DB");
		currentUser.setUsersInfo1(userValue.getInfo1());
		Calendar now = Calendar.getInstance();
		if (ChannelIndicatorType.MOBILE.value.equals(deviceType)) {
			currentUser.setLastAccessedMobile(now.getTime());
			// The transaction-signing timestamp gets the same time as the channel column whenever
			// TRXSIGN metadata is found for the user.
			synchronized (this) {
			if(getTrxSigningInfo1(currentUser))
				currentUser.setLastAccessedTrxSign(now.getTime());
			if(getTrxSigningInfo(currentUser))
				currentUser.setLastAccessedTrxSign(now.getTime());
			}
		}
		else if (ChannelIndicatorType.IVR.value.equals(deviceType)) {
			currentUser.setLastAccessedIvr(now.getTime());
		}
		else if (ChannelIndicatorType.ATM.value.equals(deviceType)) {
			currentUser.setLastAccessedAtm(now.getTime());
		}
		else if (ChannelIndicatorType.WEB.value.equals(deviceType)) {
			currentUser.setLastAccessedWeb(now.getTime());
			// Same transaction-signing check as in the mobile branch.
			synchronized (this) {
			if(getTrxSigningInfo1(currentUser))
				currentUser.setLastAccessedTrxSign(now.getTime());
			if(getTrxSigningInfo(currentUser))
				currentUser.setLastAccessedTrxSign(now.getTime());
			}

		}
		currentUser.setLastmodified(now.getTime());
		save(currentUser);
		return true;
	}
	/**
	 * Replaces the shared acspValue on every call, so a result from an earlier user is not read by
	 * the next check. Returns true whenever the lookup yields a wrapper.
	 */
	private boolean getTrxSigningInfo1(Users user){
		boolean trxSignFlag = false;
		acspValue = getUserAcspMetaData(user, "TRXSIGN", false);
		if(acspValue!=null){
			trxSignFlag = true;
		}
		return trxSignFlag;
	}
	private boolean getTrxSigningInfo(Users user){
		AcspValue acsp;
		boolean trxSignFlag = false;
		if(acspValue != null){
			acsp = (AcspValue) acspValue.getValue();
			// Signals activity when the counts differ from "0-0" or a last try count is recorded.
			// For example, counts "0-0" with no try count gives false, while counts "2-1" gives
			// true. getCounts must not return null.
			if(!acsp.getCounts().equals("0-0")||acsp.getLastUpdatedTryCount()!=null)
				trxSignFlag = true;
		}
		return trxSignFlag;
	}
	
	/**
	 * Asks the "Mcf" DAO for the user's metadata of the named type, with encryption false. If that
	 * throws EncryptionException, the error is only logged and the empty wrapper created above is
	 * returned instead of null.
	 */
	private AcspValueWrapper getUserAcspMetaData(Users users, String acsp,boolean encryption) {
		AcspValueWrapper acspValueWrapper = new AcspValueWrapper();
		McfHibernate acspHibernate = (McfHibernate) DAOFactory.getDAO("Mcf");
		try {
			acspValueWrapper = acspHibernate.getUserAcspMetaDataValue(users,acsp,false);
		} catch (EncryptionException e) {
			logger.info("error orrcured in fetching the data");
		}
		return acspValueWrapper;
	}
	public void updateUserStatus(String id, String status) throws Exception {
		// The id must parse as an integer and name an existing user.
		Users user = (Users) get(Integer.valueOf(id));
		user.setStatus(status);
		Calendar currentTimestamp = Calendar.getInstance();
		user.setLastmodified(currentTimestamp.getTime());
		save(user);
	}
	
	Users getUserByKey(UserKey userKey) throws Exception {

		if (userKey != null) {
			DetachedCriteria crit = DetachedCriteria.forClass(Users.class);
			// The org name must be non-null here. An org name with no Orgs row falls back to
			// matching users that have no org at all.
			Orgs orgs= getOrg(userKey.getOrgName().toString());
			if(orgs != null){
				crit.add(Restrictions.naturalId().set("username", userKey.getUserName().toString()))
				.add(Restrictions.naturalId().set("org", orgs));
			}else{
				crit.add(Restrictions.naturalId().set("username", userKey.getUserName().toString()))
				.add(Restrictions.isNull("org"));
			}
			// If several rows match, the first one is returned.
			List<Users> users = super.findByCriteria(crit);

			if ((users != null) && (!users.isEmpty())) {
				return users.get(0);
			}
		} else {
			return null;
		}
		return null;
	}

	private Orgs getOrg(String orgName){
		OrgsHibernate org = (OrgsHibernate)DAOFactory.getDAO("Orgs");
			return org.getOrg(orgName);
	}
	private Groups getGroup(String groupName){
		GroupsHibernate group = (GroupsHibernate)DAOFactory.getDAO("Groups");
			return group.getGroup(groupName);
	}
	private Groups getGroup(String groupName,String orgName){
		// Without an org name, the group is looked up by name alone.
		if(orgName == null)
			return getGroup(groupName);
		GroupsHibernate group = (GroupsHibernate)DAOFactory.getDAO("Groups");
			return group.getGroupByOrgName(groupName,orgName);
	}
	
	private Users getUser(UserValue userValue)  throws RsaException {
		if (userValue == null)
			return null;
		Users user = new Users();
		// Validation comes first, so an unknown org or group aborts with RsaException before any
		// field is copied.
		verifyGroupAndOrg(userValue,user);
		user.setAnswer(userValue.getAnswer());
		user.setBindingCount(userValue.getBindingsCount());
		user.setBindingsHint(userValue.getBindingsHint());
		user.setEmail(userValue.getEmail());
		// An empty UID leaves the id unset, as for a user not yet saved.
		if (!StringUtils.isEmpty(userValue.getUID())) {
			user.setId(Integer.valueOf(userValue.getUID()));
		}
		user.setLocale(userValue.getLocale());
		user.setMobilityScore(userValue.getMobilityScore());
		user.setPassword(userValue.getPassword());
		user.setPhone(userValue.getPhone());
		user.setQuestion(userValue.getQuestion());
		// The value's verified field goes into the entity's status column, and getUserValue reads
		// it back the same way.
		user.setStatus(userValue.getVerified());
		user.setRiskScore(userValue.getRiskScore());
		user.setUsersInfo1(userValue.getInfo1());
		user.setUsersInfo2(userValue.getInfo2());
		user.setUsername(userValue.getUserKey().getUserName().toString());
		user.setUsertype(userValue.getUserType());
		user.setResetOpenSessions(userValue.getResetOpenSessions());
		user.setCreated(userValue.getCreated());
		return user;
	}

	UserValueWrapper getUserValue(Users user) throws EncryptionException {
		if (user == null) {
			return null;
		}
		UserValueWrapper userValueWrapper = new UserValueWrapper();
		UserValue userValue = new UserValue();
		userValue.setAnswer(user.getAnswer());
		// A user without an org gets a key with a null org name.
		userValue.setUserKey(new UserKey(new UserName(user.getUsername()),(user.getOrg() == null? null:(new OrgName(user.getOrg().getOrgName())))));
		userValue.setBindingsCount(user.getBindingCount());
		userValue.setBindingsHint(user.getBindingsHint());
		userValue.setEmail(user.getEmail());
		userValue.setUID(user.getId().toString());
		userValue.setLocale(user.getLocale());
		userValue.setMobilityScore(user.getMobilityScore());
		userValue.setPassword(user.getPassword());
		userValue.setPhone(user.getPhone());
		userValue.setQuestion(user.getQuestion());
		userValue.setVerified(user.getStatus());
		userValue.setRiskScore(user.getRiskScore());
		userValue.setInfo1(user.getUsersInfo1());
		userValue.setInfo2(user.getUsersInfo2());
		userValue.setUserType(user.getUsertype());
		userValue.setCreated(user.getCreated());
		if(user.getGroup() != null)
			userValue.setGroupName(new GroupName(user.getGroup().getGroupName()));
		userValue.setResetOpenSessions(user.getResetOpenSessions());
		userValueWrapper.setValue(userValue);
		// The value is built from the stored fields and decrypted only at the end, the reverse of
		// the encrypt-then-convert order used when writing. The entity's id must be non-null for
		// toString above.
		return (UserValueWrapper) userValueWrapper.decrypt();
	}
	
	/**
	 * Used by the change-history DAO. Returns null for a null key or when no user matches.
	 */
	public Integer getUserIdByKey(UserKey userKey) throws Exception{
		if(userKey == null){
			return null;
		}
		Users user = getUserByKey(userKey);
		if( user != null){
			return user.getId();
		}
		return null;
	}
	
	public void updateResetSession(UserKey userKey) throws Exception {
		Users user = getUserByKey(userKey);
		if( user != null){
			// Stamps the current GMT time, and an unknown key changes nothing.
			user.setResetOpenSessions( new Timestamp(DateTimeUtils.getCurrentTimeAsGMT().getTime()));
			save(user);
		}		
	}
	
	private void verifyGroupAndOrg(UserValue userValue,Users user) throws RsaException{
		// The user key must carry a non-null org name, and an empty one means the user belongs to
		// no org.
		String orgName = userValue.getUserKey().getOrgName().toString();
		if(!(StringUtils.isEmpty(orgName))){
			Orgs orgs = getOrg(orgName);
			if(orgs == null){
				throw new RsaException("OrgName "+ orgName+" does not exist.");
			}else{
				user.setOrg(orgs);
			}
		}
		
		final String groupName = (userValue.getGroupName() == null ? "" : userValue.getGroupName().toString());
		if(!(StringUtils.isEmpty(groupName))){
			// With an org, the group is looked up within it. The next check also rejects a group
			// whose org name differs, for example group G of org B requested for org A.
			Groups group = getGroup(groupName,(StringUtils.isEmpty(orgName) ? null : orgName));
			if(group == null){
				throw new RsaException("GroupName "+groupName+" does not exist.");
			}else if(!StringUtils.isEmpty(orgName) && !(group.getOrg().getOrgName().equals(orgName.toString()))){
				throw new RsaException("GroupName: "+groupName+ " does not exist");
			}else{
				user.setGroup(group);
			}
		}
	}

	public Date getSessionReset(int userId) {
		Users user = (Users) get(Integer.valueOf(userId));
		// Returns null when the id matches no user.
		return (user != null)?  user.getResetOpenSessions():null; 
	}
	
	
	public List<Users> getUserByWildCardStr(String userStr,String orgName) throws Exception {
		logger.debug("..Going to fetch data on the basis of wildCardStr for "+userStr+" and org "+ orgName);
		if (userStr != null) {
			DetachedCriteria crit = DetachedCriteria.forClass(Users.class);
			// An org name with no match restricts the search to users without an org.
			Orgs orgs= getOrg(orgName);
			// '*' becomes the SQL LIKE wildcard '%', so "jo*n" matches "john" and "joan". Other
			// characters, including '%' and '_', keep their LIKE meaning.
			String newUsrStr = userStr.replace("*", "%");
			if(orgs != null){
				crit.add(Restrictions.like("username", newUsrStr))
				.add(Restrictions.naturalId().set("org", orgs));
			}else{
				logger.debug("Going to fetch with Org as null");
				crit.add(Restrictions.like("username", newUsrStr))
				.add(Restrictions.isNull("org"));
			}
			org.hibernate.Criteria criteria =  crit.getExecutableCriteria(currentSession());
			// The executable criteria is the detached criteria's own, so findByCriteria below
			// runs it with this limit.
			criteria.setMaxResults(100);
			List<Users> users = super.findByCriteria(crit);
			return users;
		} else {
			return null;
		}
	}
	
	
}
