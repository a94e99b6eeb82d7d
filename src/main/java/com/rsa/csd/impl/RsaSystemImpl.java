/*
 * Entry point that delegates session creation to the session manager and finds a cached
 * transaction through the session that owns it. It also serves config resources through a lookup
 * manager and maps users matching a wildcard to their latest change-history entry.
 * setConfigManager must be called before the config methods will work, because it also builds the
 * lookup manager they read from. When config is not loaded, getConfigManager throws while the
 * resource methods return false or null.
 */
package com.rsa.csd.impl;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.configmanager.ConfigLookupManagerImpl;
import com.taldania.config.configmanager.ConfigManager;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.UserChangeHistory;
import com.taldania.impl.PassMarkSystemImpl;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.api.UserType;
import com.rsa.csd.dao.hibernate.UserChangeHistoryHibernate;
import com.rsa.csd.dao.hibernate.UsersHibernate;
import com.rsa.csd.dao.hibernate.domain.Users;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class RsaSystemImpl extends PassMarkSystemImpl implements RsaSystem {

    /**
     * Throws if the session manager has not been set up, instead of returning null.
     */
    public RsaSession createSession(UserKey userKey, UserType userType, DeviceRequest deviceRequest, GroupName groupName, Locale locale) throws PassMarkException {
        if (sessionMgr == null)  throw new PassMarkException("sessionMgr is not initialized.");
        return sessionMgr.createSession(userKey, userType, deviceRequest, groupName, locale);
    }

    /**
     * Returns null, with an error logged, whenever the id is null, no cached session owns it, or
     * that session's current transaction has a different id.
     */
    public RsaTransaction getCachedTransactionById(String transactionId) {
        if (Utils.isNull(transactionId)) {
            logger.error("Passed transaction id is null.");
            return null;
        }
        if (Utils.isNull(transactionId)) {
            logger.error("Passed transaction id is null.");
            return null;
        }
        // Only sessions already in memory are searched, so a transaction whose session is stored
        // but not cached is not found.
        boolean fromCache = true;
        RsaSession pmSession = sessionMgr.getSessionByTransactionId(transactionId, fromCache);
        if (pmSession == null) {
            logger.error("Passed transaction id is not valid: " + transactionId);
            return null;
        }
        RsaTransaction rsaTransaction = pmSession.getTransactionById(transactionId);
        if (rsaTransaction == null) {
            logger.error("Passed transaction id is not valid: " + transactionId);
            return null;
        }
        return rsaTransaction;
    }

    /**
     * Reports false when config is not loaded, so a missing config looks the same as a missing
     * resource.
     */
    public boolean getResourceExistence(String uri) throws PassMarkConfigException
    {
        if (configLookupManager == null) {
            logger.error("Config context not loaded; configLookupManager is null.");
            AlarmLogger.alarmEvent("Config context not loaded.", AlarmLogger.CONFIG);
            return false;
        }
        return configLookupManager.getConfigLookup().getResourceExistence(uri);
    }


    public ConfigManager getConfigManager()throws PassMarkConfigException {
        if (configManager == null) {
            logger.error("Config context not loaded.");
            AlarmLogger.alarmEvent("Config context not loaded.", AlarmLogger.CONFIG);
            throw new PassMarkConfigException("Config context not loaded.");
        }
        return this.configManager;
    }

    /**
     * Returns null both when config is not loaded and when the lookup throws; the exception is
     * logged, not thrown.
     */
    public String getResourceFullPath(String uri) throws PassMarkConfigException {
        if (configLookupManager == null) {
            logger.error("Config context not loaded; configLookupManager is null.");
            AlarmLogger.alarmEvent("Config context not loaded.", AlarmLogger.CONFIG);
            return null;
        }
        String fullPath = null;
        try {
            fullPath = configLookupManager.getConfigLookup().getResourceFullPath(uri);
        } catch(Exception e) {
            logger.error("No resource file found: " + uri, e);
        }

        return fullPath;
    }

    /**
     * A null manager is rejected and leaves the current state unchanged. Otherwise each call
     * replaces the lookup manager with a new one bound to the given config.
     */
    public void setConfigManager(ConfigManager configManager) throws PassMarkConfigException {
        if (configManager == null) {
            logger.error("Config context not loaded: passed configManager is null.");
            AlarmLogger.alarmEvent("Config context not loaded.", AlarmLogger.CONFIG);
            throw new PassMarkConfigException("Config context not loaded: passed configManager is null.");
        }
        this.configManager = configManager;
        configLookupManager = new ConfigLookupManagerImpl();
        configLookupManager.setConfigManager(this.configManager);

    }

    private static Logger logger = Logger.getLogger(RsaSystemImpl.class);

    /**
     * Maps each matching user to its newest change-history entry, assumed last in the list. A user
     * with no history is left out, and any other error returns null instead of a partial map. A
     * null orgName builds keys without an org.
     */
    public HashMap<Users, UserChangeHistory> getUsersListByWildCardStr(String usrLookupStr,String orgName) {
        logger.debug("Going to fetch userlist with following :" + usrLookupStr + " orgName :" + orgName);
        UsersHibernate usersHibernate = (UsersHibernate) DAOFactory.getDAO("Users");
        UserChangeHistoryHibernate usersChangeHistoryHibernate = (UserChangeHistoryHibernate) DAOFactory.getDAO("UserChangeHistory");
        // A raw HashMap is returned as the typed map; its keys are the Users rows returned by the
        // DAO.
        HashMap map = new HashMap();
        try {
            List<Users> userList = usersHibernate.getUserByWildCardStr(usrLookupStr, orgName);
            Iterator iterator = userList.iterator();

            while (iterator.hasNext()) {
                Users users = (Users) iterator.next();
                UserKey userKey = null;
                // The org name goes into the history key only when one was given, to match how the
                // users were looked up.
                if (Utils.isNull(orgName)) {
                    userKey = new UserKey(new UserName(users.getUsername()));
                } else {
                    userKey = new UserKey(new UserName(users.getUsername()), new OrgName(orgName));
                }
                // Makes one history query per matching user.
                List<UserChangeHistory> uchValues = usersChangeHistoryHibernate.get(userKey);
                if (uchValues == null || uchValues.isEmpty()) {
                    continue;
                }
                // Takes the last element: a user with three entries gets the one at index 2.
                map.put(users, uchValues.get(uchValues.size() - 1));
            }
            return map;
        } catch (Exception e) {
            logger.error("Error occure while doing the fetch is " + e.getMessage());
            return null;
        }
    }

}
