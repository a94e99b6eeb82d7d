package com.taldania.config.bean;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.UserKey;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads typed parameters from a looked-up class free bean, falling back to the caller's default
 * when the bean, its map or the parameter is absent or malformed.
 */
public class ClassFreeConfigs {
    /**
     * parameters of the looked up class free bean
     */
    private Map parameters;

    /**
     * constructs the configs using the default config lookup.
     */
    public ClassFreeConfigs(String beanName, Locale locale) throws PassMarkConfigException {
        // Uses the system-wide default config lookup rather than one scoped to a user,
        // organization or group.
        PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
        ConfigLookup configLookup = pmSystem.getConfigLookupManager().getConfigLookup();
        init(beanName, configLookup, locale);
    }

    /**
     * constructs the configs using the config lookup of the passed user.
     */
    public ClassFreeConfigs(String beanName, PassMarkUser pmUser, Locale locale) throws PassMarkConfigException, PassMarkException {
        PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
        ConfigLookup configLookup = pmSystem.getConfigLookupManager().getConfigLookup(pmUser);
        init(beanName, configLookup, locale);
    }

    /**
     * constructs the configs using the config lookup of the passed organization.
     * 
     * @param beanName
     *            bean name
     * @param orgName
     *            organization name
     * @param locale
     *            locale that needs configs
     * @throws com.taldania.config.PassMarkConfigException
     *             when there is a business process failure
     * @throws com.rsa.csd.api.PassMarkException
     *             when the config lookup cannot be obtained
     */
    public ClassFreeConfigs(String beanName, OrgName orgName, Locale locale) throws PassMarkConfigException, PassMarkException {
        PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
        ConfigLookup configLookup = pmSystem.getConfigLookupManager().getConfigLookup(orgName);
        init(beanName, configLookup, locale);
    }

    /**
     * constructs the configs using the config lookup of the passed user key.
     */
    public ClassFreeConfigs(String beanName, UserKey userKey, Locale locale) throws PassMarkConfigException, PassMarkException {
        PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
        ConfigLookup configLookup = pmSystem.getConfigLookupManager().getConfigLookup(userKey);
        init(beanName, configLookup, locale);
    }

    /**
     * constructs the configs using the config lookup of the passed group key.
     */
    public ClassFreeConfigs(String beanName, GroupKey groupKey, Locale locale) throws PassMarkConfigException, PassMarkException {
        PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
        ConfigLookup configLookup = pmSystem.getConfigLookupManager().getConfigLookup(groupKey);
        init(beanName, configLookup, locale);
    }

    /**
     * constructs the configs using the passed config lookup.
     */
    public ClassFreeConfigs(String beanName, ConfigLookup configLookup, Locale locale) throws PassMarkConfigException {
        init(beanName, configLookup, locale);
    }

    /**
     * Looks up the class free bean and keeps its parameters.
     * 
     * @throws PassMarkConfigException
     *             when the bean name is empty or the config lookup is null
     */
    private void init(String beanName, ConfigLookup configLookup, Locale locale) throws PassMarkConfigException {
        // Validation comes before the lookup so a missing bean name or lookup fails loudly instead
        // of silently yielding defaults.
        if (Utils.isNull(beanName)) {
            logger.error("passed beanName is empty");
            throw new PassMarkConfigException("passed beanName is empty");
        }
        if (configLookup == null) {
            logger.error("passed configLookup is null");
            throw new PassMarkConfigException("passed configLookup is empty");
        }

        // A result that is not a ClassFreeBean throws ClassCastException here; it is not converted
        // into a config exception.
        ClassFreeBean classFreeBean = (ClassFreeBean) configLookup.lookupObject(beanName, locale, null);
        // A bean that is not defined is not an error: parameters stays null and every getter
        // returns its default.
        if (classFreeBean == null) {
            logger.info("This class free bean is not defined in configs: " + beanName);
            return;
        }

        this.parameters = classFreeBean.getParameters();
        // A bean with a null map is treated the same as a bean that is not defined.
        if (this.parameters == null) {
            logger.info("this class free bean is not defined in configs: " + beanName);
        }
    }

    /**
     * @param paramName
     *            parameter name
     * @param defaultValue
     *            default value
     * @return boolean value of the passed parameter name.
     */
    public boolean getBoolean(String paramName, boolean defaultValue) {
        if (this.parameters == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("this class free bean is not defined in configs; returning default value for: " + paramName);
            }
            return defaultValue;
        }
        // Values are expected to be Strings; a non-String value stored under this name throws
        // ClassCastException.
        String paramValue = (String) this.parameters.get(paramName);
        if (Utils.isNull(paramValue)) {
            return defaultValue;
        }
        // Only "true" or "false" in any letter case are accepted, so "yes" or "1" log an error and
        // return the default rather than false.
        if (!paramValue.equalsIgnoreCase("true") && !paramValue.equalsIgnoreCase("false")) {
            logger.error("invalid boolean value for " + paramName + " which is: " + paramValue);
            return defaultValue;
        }

        Boolean booleanValue = new Boolean(paramValue);
        return booleanValue;
    }

    /**
     * @param paramName
     *            parameter name
     * @param defaultValue
     *            default value
     * @return integer value of the passed parameter name.
     */
    public int getInt(String paramName, int defaultValue) {
        if (this.parameters == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("this class free bean is not defined in configs; returning default value for: " + paramName);
            }
            return defaultValue;
        }
        String paramValue = (String) this.parameters.get(paramName);
        if (Utils.isNull(paramValue)) {
            return defaultValue;
        }
        try {
            // Parsing is strict, so "12 " or "1.5" are rejected, logged and replaced by the
            // default.
            return Integer.parseInt(paramValue);
        } catch (NumberFormatException ne) {
            logger.error("invalid int value for " + paramName + " because: " + ne.getMessage());
            return defaultValue;
        }
    }

    /**
     * @param paramName
     *            parameter name
     * @param defaultValue
     *            default value
     * @return double value of the passed parameter name.
     */
    public double getDouble(String paramName, double defaultValue) {
        if (this.parameters == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("this class free bean is not defined in configs; returning default value for: " + paramName);
            }
            return defaultValue;
        }
        String paramValue = (String) this.parameters.get(paramName);
        if (Utils.isNull(paramValue)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(paramValue);
        } catch (NumberFormatException ne) {
            logger.error("invalid double value for " + paramName + " because: " + ne.getMessage());
            return defaultValue;
        }
    }

    /**
     * @param paramName
     *            parameter name
     * @param defaultValue
     *            default value
     * @return float value of the passed parameter name.
     */
    public float getFloat(String paramName, float defaultValue) {
        if (this.parameters == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("this class free bean is not defined in configs; returning default value for: " + paramName);
            }
            return defaultValue;
        }
        String paramValue = (String) this.parameters.get(paramName);
        if (Utils.isNull(paramValue)) {
            return defaultValue;
        }
        Float floatValue = null;
        try {
            // Any exception from parsing, not only NumberFormatException, falls back to the
            // default.
            floatValue = new Float(paramValue);
        } catch (Exception e) {
            logger.error("invalid float value for " + paramName + " because: " + e.getMessage());
            return defaultValue;
        }
        // The constructor never returns null, so this branch cannot return.
        if (floatValue == null) {
            return defaultValue;
        }
        return floatValue.floatValue();
    }

    /**
     * @param paramName
     *            parameter name
     * @param defaultValue
     *            default value
     * @return String value of the passed parameter name.
     */
    public String getString(String paramName, String defaultValue) {
        if (this.parameters == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("this class free bean is not defined in configs; returning default value for: " + paramName);
            }
            return defaultValue;
        }
        String paramValue = (String) this.parameters.get(paramName);
        // Unlike the numeric getters, an empty string is returned as it is; only a missing value
        // falls back to the default.
        if (paramValue == null) {
            return defaultValue;
        }
        return paramValue;
    }

    /**
     * @param paramName
     *            parameter name
     * @param defaultValue
     *            default value
     * @return Object value of the passed parameter name.
     */
    public Object getObject(String paramName, String defaultValue) {
        if (this.parameters == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("this class free bean is not defined in configs; returning default value for: " + paramName);
            }
            return defaultValue;
        }
        // The value is returned uncast, so non-String entries can be read here.
        Object paramValue = this.parameters.get(paramName);
        if (paramValue == null) {
            return defaultValue;
        }
        return paramValue;
    }

    /**
     * 
     * @return parameter names as a string array
     */
    public String[] getParameterNames() {
        if (this.parameters == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("this class free bean is not defined in configs; returning no parameter names");
            }
            // Returns null rather than an empty array when the bean is undefined, so callers must
            // check for null.
            return null;
        }
        Set keySet = this.parameters.keySet();
        if (keySet == null) {
            return null;
        }
        // The array is presized so toArray fills it in place; it throws ArrayStoreException if any
        // key is not a String.
        String[] keyArray = new String[keySet.size()];
        return (String[]) keySet.toArray(keyArray);
    }

    /**
     * log4j logger for this class
     */
    private static Logger logger = Logger.getLogger(ClassFreeConfigs.class);
}
