package com.taldania.config.configmanager;

import com.taldania.config.ConfigUtils;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.admin.ConfigTool;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.context.ConfigSpaceLoadedEvent;
import com.taldania.config.context.ConfigSpaceRefreshedEvent;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.UserKey;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Resolves org, group, user and PassMarkUser keys to config space paths and looks them up in the
 * injected ConfigManager. The org-based lookups go through the ConfigUtils qualified-name cache,
 * which is cleared when a ConfigSpaceRefreshedEvent arrives.
 */
public class ConfigLookupManagerImpl implements ConfigLookupManager, ApplicationListener {

    /**
     * Get the ConfigSpace associated with the current thread
     *
     * @return ConfigSpace object associated with the current thread
     * @throws PassMarkConfigException - if no ConfigLookup is bound to the current thread
     */
    public ConfigLookup getCurrentThreadConfigLookup() throws PassMarkConfigException {
        // The manager returns null when nothing is bound, so that case is turned into an exception
        // here and callers never get null.
        ConfigLookup configLookup = configManager.getCurrentThreadConfigLookup();

        if (configLookup == null){
            logger.error("configLookup is null; getConfigLookup failed.");
            throw new PassMarkConfigException("configLookup is null; getConfigLookup failed.");
        }
        return configLookup;
    }

    /**
     * Gets the root ConfigSpace.
     *
     * @return the root ConfigSpace of the config manager
     */
    public ConfigLookup getConfigLookup() throws PassMarkConfigException {
        // This goes straight to the manager, without the read lock and without a null check on
        // configManager.
        return configManager.getRootConfigSpace();
    }

    /**
     * Gets the ConfigSpace associated with a given OrgName.
     *
     * @param orgName passed orgName to request configSpace by
     * @return ConfigSpace object associated with the passed orgName, the root ConfigLookup if
     *         orgName is null, or null if no configManager is set
     * @throws PassMarkConfigException - if no configSpace for orgName can be derived
     */
    public ConfigLookup getConfigLookup(OrgName orgName) throws PassMarkException {
        String configSpaceName;

        if (orgName == null) {
            if (logger.isDebugEnabled())
                logger.debug("passed orgName is null; returning the root ConfigLookup");
            return getConfigLookup();
        }

        // The org name is passed through ConfigUtils.getOrgsQualifiedName. For example, "Org1"
        // becomes "PMRoot/<qualified org>" if the root space is named "PMRoot".
        configSpaceName = getFullyQualifiedName(orgName.toString(), null, null);

        return getConfigLookupHierarchically(configSpaceName);
    }

    /**
     * Gets the ConfigSpace associated with a given GroupKey, using the org name as is
     * without resolving its qualified name.
     *
     * @param groupKey passed GroupKey to request configSpace by
     * @return ConfigSpace object associated with the passed groupKey, the root ConfigLookup if
     *         groupKey is null, or null if no configManager is set
     * @throws PassMarkException - if no configSpace for groupKey can be derived
     */
    public ConfigLookup getConfigLookupFileSysOnly(GroupKey groupKey) throws PassMarkException {
        String groupName = null;
        String orgName = null;
        String configSpaceName;

        if (groupKey == null) {
            if (logger.isDebugEnabled())
                logger.debug("passed groupKey is null; returning the root ConfigLookup");

            return getConfigLookup();
        }

        if (groupKey.getGroupName() != null) {
            groupName = groupKey.getGroupName().toString();
        }

        if (groupKey.getOrgName() != null) {
            orgName = groupKey.getOrgName().toString();
        }

        // Unlike getConfigLookup(GroupKey), the org name is not resolved through ConfigUtils.
        // "Org1" with group "G2" becomes "PMRoot/Org1/G2".
        configSpaceName = getFullyQualifiedConfigSpace(orgName, groupName);

        return getConfigLookupHierarchically(configSpaceName);
    }

    /**
     * Gets the ConfigSpace associated with a given GroupKey.
     *
     * @param groupKey passed GroupKey to request configSpace by
     * @return ConfigSpace object associated with the passed groupKey, the root ConfigLookup if
     *         groupKey is null, or null if no configManager is set
     * @throws PassMarkException - if no configSpace for groupKey can be derived
     */
    public ConfigLookup getConfigLookup(GroupKey groupKey) throws PassMarkException {
        String groupName = null;
        String orgName = null;
        String configSpaceName;

        if (groupKey == null) {
            if (logger.isDebugEnabled())
                logger.debug("passed groupKey is null; returning the root ConfigLookup");

            return getConfigLookup();
        }

        if (groupKey.getGroupName() != null) {
            groupName = groupKey.getGroupName().toString();
        }

        if (groupKey.getOrgName() != null) {
            orgName = groupKey.getOrgName().toString();
        }

        configSpaceName = getFullyQualifiedName(orgName, groupName, null);

        return getConfigLookupHierarchically(configSpaceName);
    }

    /**
     * Gets the ConfigLookup associated with a given UserKey.
     *
     * @param userKey passed UserKey to request configSpace by
     * @return ConfigLookup object associated with the passed userKey, the root ConfigLookup if
     *         userKey is null, or null if no configManager is set
     * @throws PassMarkException - if no configSpace for userKey can be derived
     */
    public ConfigLookup getConfigLookup(UserKey userKey) throws PassMarkException {
        String userName = null;
        String orgName = null;
        String configSpaceName;

        if (userKey == null) {
            if (logger.isDebugEnabled())
                logger.debug("passed userKey is null; returning the root ConfigLookup");

            return getConfigLookup();
        }

        if (userKey.getUserName() != null) {
            userName = userKey.getUserName().toString();
        }

        if (userKey.getOrgName() != null) {
            orgName = userKey.getOrgName().toString();
        }

        // The user name is passed but never used, so a UserKey resolves to the same space as its
        // org alone.
        configSpaceName = getFullyQualifiedName(orgName, null, userName);

        return getConfigLookupHierarchically(configSpaceName);
    }

    /**
     * Gets the ConfigSpace associated with a given PassMarkUser.
     *
     * @param pmUser passed PassMarkUser to request configSpace by
     * @return ConfigLookup object associated with the passed pmUser, the root ConfigLookup if
     *         pmUser is null, or null if no configManager is set
     * @throws PassMarkException - if no configSpace for pmUser can be derived
     */
    public ConfigLookup getConfigLookup(PassMarkUser pmUser) throws PassMarkException {
        String userName = null;
        String groupName = null;
        String orgName = null;
        String configSpaceName;

        if (pmUser == null) {
            if (logger.isDebugEnabled())
                logger.debug("passed pmUser is null; returning the root ConfigLookup");

            return getConfigLookup();
        }

        // A null user key or null parts of it leave orgName or userName as null, so only the parts
        // present add path segments.
        if (pmUser.getUserKey() != null) {
            if (pmUser.getUserKey().getUserName() != null) {
                userName = pmUser.getUserKey().getUserName().toString();
            }

            if (pmUser.getUserKey().getOrgName() != null) {
                orgName = pmUser.getUserKey().getOrgName().toString();
            }
        }

        if (pmUser.getGroupName() != null) {
            groupName = pmUser.getGroupName().toString();
        }

        // The space is picked by org and group only. userName is ignored because includeUsername
        // is false.
        configSpaceName = getFullyQualifiedName(orgName, groupName, userName);

        return getConfigLookupHierarchically(configSpaceName);
    }

    /**
     * Returns the configManager.
     *
     * @return the configManager.
     */
    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Sets the configManager.
     */
    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Gets the ConfigSpace associated with the passed config space Name like "PMRoot", "PMRoot/Org1"
     * or "PMRoot/Org1/Group2"; this implementation throws exception if no configSpace found
     * with that name.
     *
     * @param configSpaceName passed configSpaceName to request configSpace by
     * @return ConfigLookup object associated with the passed configName or null if
     *         no configManager is set
     * @throws PassMarkConfigException - if no configSpace found with that name
     */
    private ConfigLookup getConfigLookupHierarchically(String configSpaceName) throws PassMarkConfigException {
        // Every exit path must release the read lock. Any new return or throw has to unlock first,
        // or writers on ConfigTool.READ_WRITE_LOCK will block forever.
        ConfigLookup configLookup;

        // Blocks while a writer holds the lock.
        ConfigTool.READ_WRITE_LOCK.readLock().lock();

        // A missing manager returns null instead of throwing, and callers of the public lookups
        // can see that null.
        if (configManager == null) {
            logger.error("configManager is not set; failed to get ConfigLookup");
            ConfigTool.READ_WRITE_LOCK.readLock().unlock();
            return null;
        }

        // An unlock is not in a finally block, so an exception thrown here would leave the read
        // lock held.
        configLookup = configManager.getConfigLookup(configSpaceName);

        // A missing space counts as a configuration error: it raises a CONFIG alarm as well as the
        // exception.
        if (configLookup == null) {
            logger.error("no configLookup with this name: " + configSpaceName);
            // configuration error - inform
            AlarmLogger.alarmEvent("No configLookup with this name: " + configSpaceName, AlarmLogger.CONFIG);

            ConfigTool.READ_WRITE_LOCK.readLock().unlock();
            throw new PassMarkConfigException("no configLookup with this name: " + configSpaceName);
        }

        ConfigTool.READ_WRITE_LOCK.readLock().unlock();
        return configLookup;
    }

    /**
     * Gets the fully qualified name based on the passed parameters.  This does not currently handle
     * username stuff.
     *
     * @param orgName   passed orgName to use to construct the fully qualified name
     * @param groupName passed groupName value to use to construct the fully qualified name
     * @param userName  passed userName value to use to construct the fully qualified name
     * @return a fully qualified name for the passed values
     */
    private String getFullyQualifiedName(String orgName, String groupName, String userName) throws
        PassMarkException {
        String qualifiedSpaceName;
        ConfigSpace currentRoot;
        // While this stays false, the user segment below is never appended, so user-specific
        // spaces are never resolved.
        boolean includeUsername = false; // usernames are not part of the space name

        //if the orgname value is the string "dummy", use the root configspace instead
        if ((Utils.isNotNull(orgName)) && (orgName.equals("dummy"))) {
            orgName = null;
        }

        qualifiedSpaceName = null;

        // This dereferences configManager with no null check. Callers reach here before
        // getConfigLookupHierarchically checks for null, so an unset manager fails here.
        currentRoot = configManager.getRootConfigSpace();
        if (currentRoot == null) {
            logger.warn("there is no root config space.");
            // With no root loaded, the name is built from "PMRoot" so that the later lookup
            // reports a clear not-found error.
            qualifiedSpaceName = "PMRoot";
        } else {
            qualifiedSpaceName = currentRoot.getSpaceName();
        }

        if (Utils.isNotNull(orgName)) {
            // The result may come from a cache that onApplicationEvent clears when a config space
            // is refreshed.
            String orgsQualifiedName = ConfigUtils.getOrgsQualifiedName(orgName);
            assert (orgsQualifiedName != null);
            if (Utils.isNotNull(qualifiedSpaceName)) {
                qualifiedSpaceName = qualifiedSpaceName + '/' + orgsQualifiedName;
            } else {
                qualifiedSpaceName = orgsQualifiedName;
            }
        }

        if (Utils.isNotNull(groupName)) {
            if (Utils.isNotNull(qualifiedSpaceName)) {
                qualifiedSpaceName = qualifiedSpaceName + '/' + groupName;
            } else {
                qualifiedSpaceName = groupName;
            }
        }

        if (includeUsername && Utils.isNotNull(userName)) {
            if (Utils.isNotNull(qualifiedSpaceName)) {
                qualifiedSpaceName = qualifiedSpaceName + '/' + userName;
            } else {
                qualifiedSpaceName = userName;
            }
        }

        // This guard only fires if the root space name is null or empty and no org or group was
        // given.
        if (Utils.isNull(qualifiedSpaceName)) {
            logger.error("generated fully qualified space name is empty.");
            throw new PassMarkException("generated fully qualified space name is empty.");
        }

        return qualifiedSpaceName;
    }

    /**
     * Gets the fully qualified name based on the passed org and group names.  Unlike
     * getFullyQualifiedName, the org name is used as is, without resolving its qualified name.
     *
     * @param orgName   passed orgName to use to construct the fully qualified name
     * @param groupName passed groupName value to use to construct the fully qualified name
     * @return a fully qualified name for the passed values
     */
    private String getFullyQualifiedConfigSpace(String orgName, String groupName) throws
        PassMarkException {
        String qualifiedSpaceName;
        ConfigSpace currentRoot;

        //if the orgname value is the string "dummy", use the root configspace instead
        if ((Utils.isNotNull(orgName)) && (orgName.equals("dummy"))) {
            orgName = null;
        }

        qualifiedSpaceName = null;

        currentRoot = configManager.getRootConfigSpace();
        if (currentRoot == null) {
            logger.warn("there is no root config space.");
            qualifiedSpaceName = "PMRoot";
        } else {
            qualifiedSpaceName = currentRoot.getSpaceName();
        }

        if (Utils.isNotNull(orgName)) {
            // The org name is used verbatim; this is the only difference from
            // getFullyQualifiedName apart from ignoring the user.
            String orgsQualifiedName = orgName;
            assert (orgsQualifiedName != null);
            if (Utils.isNotNull(qualifiedSpaceName)) {
                qualifiedSpaceName = qualifiedSpaceName + '/' + orgsQualifiedName;
            } else {
                qualifiedSpaceName = orgsQualifiedName;
            }
        }

        if (Utils.isNotNull(groupName)) {
            if (Utils.isNotNull(qualifiedSpaceName)) {
                qualifiedSpaceName = qualifiedSpaceName + '/' + groupName;
            } else {
                qualifiedSpaceName = groupName;
            }
        }

        if (Utils.isNull(qualifiedSpaceName)) {
            logger.error("generated fully qualified space name is empty.");
            throw new PassMarkException("generated fully qualified space name is empty.");
        }

        return qualifiedSpaceName;
    }

    /**
     * The configManager used for lookups.
     */
    private ConfigManager configManager;

    /**
     * The logger object for this class.
     */
    private static Logger logger = Logger.getLogger(ConfigLookupManagerImpl.class);

    /**
     * Handle some application events.
     *
     * @param event
     */
    public void onApplicationEvent(ApplicationEvent event) {
        // After a refresh, cached org-qualified names may point to spaces that no longer exist, so
        // the cache is dropped.
        if (event instanceof ConfigSpaceRefreshedEvent) {
            if (ConfigUtils.getOrgsQualifiedNameCache() != null) {
                ConfigUtils.clearOrgsQualifiedNameCache();
            }
        }
        
        // context refresh and close events are expected and ignored
        else if (event instanceof ContextRefreshedEvent || event instanceof ContextClosedEvent) {
            return;
        }
        else if (event instanceof ConfigSpaceLoadedEvent) {
            // expected; nothing to do
        }
        
        else {
            // Other events are only logged, never rejected, so adding event types does not break
            // this listener.
            logger.warn("received an unexpected application event: " + event);
        }
    }
}
