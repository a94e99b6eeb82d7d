/*
 * Hibernate DAO for ACSP user accounts, each linking a user to a named ACSP record with status,
 * counts, dates and string and binary data. Reads select accounts by user, resolved from a UserKey
 * or a numeric id through the DAO registered as "Users", copy each entity into an AcspValue with
 * fillAcspValue and return it wrapped in AcspValueWrapper after decrypt. Writes go the other way:
 * encryptValue on the wrapper, then fillAcspUserAccount copies the value into a new or loaded
 * entity, which is saved.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.Utils;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.dao.api.McfDAO;
import com.rsa.csd.dao.api.value.AcspValue;
import com.rsa.csd.dao.hibernate.domain.AcspUserAccount;
import com.rsa.csd.dao.hibernate.domain.Users;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.wrapper.AcspValueWrapper;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class McfHibernate extends GenericDaoHibernate<AcspUserAccount, Integer> implements McfDAO {

    public McfHibernate() {
        super(AcspUserAccount.class);
    }

    /**
     * Resolves the key through the DAO registered as "Users"; the Integer overload below loads a
     * user by primary key instead.
     */
    private Users getUser(UserKey userKey) throws Exception {
    	UsersHibernate usersHibernate = (UsersHibernate)DAOFactory.getDAO("Users");
    	return usersHibernate.getUserByKey(userKey);
    }
    
    @SuppressWarnings("unchecked")
    public List<AcspUserAccount> getAcspRecords() throws Exception {
    	// Returns raw entities, neither converted nor decrypted.
    	List<AcspUserAccount> all = getAllEntries();

    	return all;
    }
    
    private Users getUser(Integer userId) throws Exception {
    	UsersHibernate usersHibernate = (UsersHibernate)DAOFactory.getDAO("Users");
    	return (Users)usersHibernate.get(userId);
    }

    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#getAcspMetaDataList(boolean)
	 */
    @Override
	@SuppressWarnings("unchecked")
    public List<AcspValueWrapper> getAcspMetaDataList(boolean encryptionEnabled) throws Exception {
    	// Passing a null key makes fillAcspValue derive each key from the account's own user; a
    	// null list from the base query gives an empty list.
    	List<AcspUserAccount> all = getAllEntries();
    	List<AcspValueWrapper> ret = null;
    	if (all != null) {
    		ret = new ArrayList<AcspValueWrapper>(all.size());
    		for (AcspUserAccount acspUserAccount : all) {
    			AcspValue val = new AcspValue();
    			fillAcspValue(val, acspUserAccount, null);
    			ret.add((AcspValueWrapper)new AcspValueWrapper(val, encryptionEnabled).decrypt());
    		}
    		return ret;
    	}
    	return new ArrayList<AcspValueWrapper>(0);
    	
    }
    
    /**
     * When no key is given, builds one from the account user's name and org name, with a null
     * OrgName when the user has no org. The account id stored in the value is the key's string
     * form.
     */
    private void fillAcspValue(AcspValue acspValue, AcspUserAccount acspUserAccount, UserKey userkey) {
    	acspValue.setAcspID(acspUserAccount.getAcspId());
    	acspValue.setAcspName(acspUserAccount.getAcspName());
		Users user = acspUserAccount.getUser();
		if (userkey == null) {
			userkey = new UserKey(new UserName(user.getUsername()),
					(user.getOrg() != null) ? new OrgName(user.getOrg()
							.getOrgName()) : null);
		}
		acspValue.setUserKey(userkey);
		if (user != null) {
			acspValue.setUserId(user.getId());
		}
		acspValue.setAcspAccountId(userkey.toString());
		acspValue.setStatus(acspUserAccount.getStatus());
		acspValue.setCounts(acspUserAccount.getCounts());
		acspValue.setCreated(acspUserAccount.getCreateDate());
		acspValue.setLastStatusChangeDate(acspUserAccount.getLastUpdateDate());
		acspValue.setStringData(acspUserAccount.getStringData());
		acspValue.setBinaryData(acspUserAccount.getBinaryData());
		acspValue.setLastUpdatedTryCount(acspUserAccount.getLastUpdatedTryCount());
    }

    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#getUserAcspMetaDataList(com.rsa.csd.api.UserKey, boolean)
	 */
    @Override
	public List<AcspValueWrapper> getUserAcspMetaDataList(UserKey userKey, boolean encryptionEnabled)
            throws Exception {
    	Users user = getUser(userKey);
        return getUserAcspMetaDataList(user,encryptionEnabled);
    }
    
    /**
     * Same as the UserKey and uid overloads, for a caller that already holds the Users entity.
     */
    @SuppressWarnings("unchecked")
	public List<AcspValueWrapper> getUserAcspList(Users user, boolean encryptionEnabled)
            throws Exception {
        return getUserAcspMetaDataList(user,encryptionEnabled);
    }

    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#getUserAcspMetaDataList(java.lang.String, boolean)
	 */
    @Override
	public List<AcspValueWrapper> getUserAcspMetaDataList(String uid, boolean encryptionEnabled)
            throws Exception {
    	// A null uid returns null rather than an empty list; a non-numeric uid makes
    	// Integer.valueOf throw NumberFormatException.
    	if (Utils.isNull(uid)) {
    		return null;
    	}
    	Users user = getUser(Integer.valueOf(uid));
        return getUserAcspMetaDataList(user,encryptionEnabled);
    }

    @SuppressWarnings("unchecked")
	private List<AcspValueWrapper> getUserAcspMetaDataList(Users user, boolean encryptionEnabled) throws EncryptionException {
        // Returns every account of the user. The key uses an empty org name when the user has no
        // org, whereas fillAcspValue's own default uses a null OrgName.
        DetachedCriteria crit = DetachedCriteria.forClass(AcspUserAccount.class);
        crit.add(Restrictions.eq("user", user));
        List<AcspUserAccount> accounts = findByCriteria(crit);
        List<AcspValueWrapper> ret = null;
        if (accounts != null) {
        	ret = new ArrayList<AcspValueWrapper>(accounts.size());
        	for (AcspUserAccount acsp : accounts) {
        		AcspValue val = new AcspValue();
        		fillAcspValue(val, acsp, new UserKey(new UserName(user.getUsername()),new OrgName(user.getOrg() == null?"":user.getOrg().
        				getOrgName())));
        		ret.add((AcspValueWrapper)new AcspValueWrapper(val, encryptionEnabled).decrypt());
        	}
        	return ret;
        }
        return new ArrayList<AcspValueWrapper>(0);
        
    }

    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#getUserAcspMetaData(com.rsa.csd.api.UserKey, com.rsa.csd.mcf.acsp.AcspType, boolean)
	 */
    @Override
	public AcspValueWrapper getUserAcspMetaData(UserKey userKey, AcspType acspType, boolean encryptionEnabled)
            throws Exception {
    	// Resolves the key to a user, then delegates to the private lookup by user and type.
    	Users user = getUser(userKey);
        return getUserAcspMetaData(user,acspType, encryptionEnabled);
    }

    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#getUserAcspMetaData(java.lang.String, com.rsa.csd.mcf.acsp.AcspType, boolean)
	 */
    @Override
	public AcspValueWrapper getUserAcspMetaData(String uid, AcspType acspType, boolean encryptionEnabled)
            throws Exception {
    	// A null uid returns null; a non-numeric uid throws NumberFormatException.
    	if (Utils.isNull(uid)) {
    		return null;
    	}
    	Users user = getUser(Integer.valueOf(uid));
        return getUserAcspMetaData(user,acspType, encryptionEnabled);
    }

    @SuppressWarnings("unchecked")
	private AcspValueWrapper getUserAcspMetaData(Users user, AcspType acspType,
            boolean encryptionEnabled) throws EncryptionException
    {
        // Filters on user and on the type's string form as acspName; exactly one match is needed,
        // and zero or several matches return null.
        DetachedCriteria crit = DetachedCriteria.forClass(AcspUserAccount.class);
        crit.add(Restrictions.eq("user", user));
        crit.add(Restrictions.eq("acspName", acspType == null ? null : acspType.toString()));
        List<AcspUserAccount> accounts = findByCriteria(crit);
        if (accounts != null && accounts.size() == 1) {
        	AcspUserAccount account = accounts.get(0);
        	AcspValue val = new AcspValue();
    		fillAcspValue(val, account, new UserKey(new UserName(user.getUsername()),new OrgName(user.getOrg() == null?"":user.getOrg().
    				getOrgName())));
        	return (AcspValueWrapper)new AcspValueWrapper(val, encryptionEnabled).decrypt();
        }
        
        return null;
    }

    /**
     * Same lookup as the private getUserAcspMetaData, but takes the ACSP name as a string instead
     * of an AcspType.
     */
    @SuppressWarnings("unchecked")
	public AcspValueWrapper getUserAcspMetaDataValue(Users user, String acspType,
            boolean encryptionEnabled) throws EncryptionException
    {
        DetachedCriteria crit = DetachedCriteria.forClass(AcspUserAccount.class);
        crit.add(Restrictions.eq("user", user));
        crit.add(Restrictions.eq("acspName", acspType == null ? null : acspType.toString()));
        List<AcspUserAccount> accounts = findByCriteria(crit);
        if (accounts != null && accounts.size() == 1) {
        	AcspUserAccount account = accounts.get(0);
        	AcspValue val = new AcspValue();
    		fillAcspValue(val, account, new UserKey(new UserName(user.getUsername()),new OrgName(user.getOrg() == null?"":user.getOrg().
    				getOrgName())));
        	return (AcspValueWrapper)new AcspValueWrapper(val, encryptionEnabled).decrypt();
        }
        
        return null;
    }

    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#addUserAcspMetaData(com.rsa.csd.wrapper.AcspValueWrapper)
	 */
    @Override
	public int addUserAcspMetaData(AcspValueWrapper acspValueWrapper)
            throws Exception {
        // Encrypts first, so stored fields hold the encrypted form; the user comes from the
        // value's userId, and the id returned is read from the entity that save returns.
        AcspUserAccount account = new AcspUserAccount();
        AcspValue val = acspValueWrapper.encryptValue();
        Users user = getUser(val.getUserId());
        fillAcspUserAccount(account, val, user);
        return ((AcspUserAccount)save(account)).getAcspId();
    }

	/**
	 * Copies every persisted field except the id, so the same routine serves both insert and
	 * update.
	 */
	private void fillAcspUserAccount(AcspUserAccount account, AcspValue val,
			Users user) {
		account.setAcspName(val.getAcspName());
        account.setBinaryData(val.getBinaryData());
        account.setCounts(val.getCounts());
        account.setCreateDate(val.getCreated());
        account.setLastUpdateDate(val.getLastStatusChangeDate());
        account.setStatus(val.getStatus());
        account.setStringData(val.getStringData());
        account.setUser(user);
        account.setLastUpdatedTryCount(val.getLastUpdatedTryCount());
	}

    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#updateUserAcspMetaData(com.rsa.csd.wrapper.AcspValueWrapper)
	 */
    @Override
	public void updateUserAcspMetaData(AcspValueWrapper acspValueWrapper)
            throws Exception {
        // Encrypts, then loads the existing record by its ACSP id and throws if it is missing. The
        // record keeps its current user, so any userId in the value is ignored.
        AcspValue val = acspValueWrapper.encryptValue();
        AcspUserAccount accountToUpdate = (AcspUserAccount)get(val.getAcspID());
        if (accountToUpdate == null) {
        	throw new Exception("Unable to find ACSPUserAccount (ID: "+val.getAcspID()+") to update");
        }
        
        fillAcspUserAccount(accountToUpdate, val, accountToUpdate.getUser());
        save(accountToUpdate);
    }
    
    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#deleteAllAcsps(com.rsa.csd.api.UserKey)
	 */
    @SuppressWarnings("unchecked")
	@Override
	public void deleteAllAcsps(UserKey userKey) throws Exception {
        // Loads every account of the user, then removes them all in a single removeAll call.
        Users user = getUser(userKey);
        DetachedCriteria crit = DetachedCriteria.forClass(AcspUserAccount.class);
        crit.add(Restrictions.eq("user", user));
        List<AcspUserAccount> accountsToDelete = findByCriteria(crit);
        removeAll(accountsToDelete);
    }

	/* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#renameAcspUserAccount(com.rsa.csd.api.UserKey)
	 */
    @Override
	public void renameAcspUserAccount(UserKey userKey) throws Exception {
    }

	/* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#updateChallengeTryCount(int, java.lang.String)
	 */
    @Override
	public void updateChallengeTryCount(int acspId, String count) throws Exception
    {
        // Only the counts field changes; the string is stored as given. A missing id throws before
        // anything is saved.
        AcspUserAccount accountToUpdate = (AcspUserAccount)get(acspId);
        if (accountToUpdate == null) {
        	throw new Exception("Unable to find ACSPUserAccount (ID: "+acspId+") to update count");
        }
        accountToUpdate.setCounts(count);
        save(accountToUpdate);
    }

    /* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#getCountByAcspId(int)
	 */
    @Override
	public String getCountByAcspId(int acspId) throws Exception {
        // Returns null when no record has this id.
        AcspUserAccount account = (AcspUserAccount)get(acspId);
        return (account != null)?account.getCounts():null;
    }

	/* (non-Javadoc)
	 * @see com.rsa.csd.dao.api.McfDAO#getAllAcspIdByUserId(com.rsa.csd.api.UserKey)
	 */
    @SuppressWarnings("unchecked")
	@Override
	public List<Integer> getAllAcspIdByUserId(UserKey userKey)
			throws Exception {
        // Returns null when the base query returns null; otherwise one id per account, in query
        // order.
        Users user = getUser(userKey);
    	DetachedCriteria crit = DetachedCriteria.forClass(AcspUserAccount.class);
    	crit.add(Restrictions.eq("user", user));
    	List<AcspUserAccount> accounts = findByCriteria(crit);
    	if (accounts == null) {
    		return null;
    	}
    	
    	List<Integer> acspIds = new ArrayList<Integer>(accounts.size());
    	for (AcspUserAccount account : accounts) {
			acspIds.add(new Integer(account.getAcspId()));
		}
    	
    	
		return acspIds;
	}

	@Override
	public AcspUserAccount getById(int acspId) {
        // Returns the raw entity, neither converted nor decrypted; null when no record has this
        // id.
        return (AcspUserAccount)get(acspId);
	}


}
