/*
 * Keeps a static registry of provider types keyed by their string value and answers per-type
 * settings from MCFConfigService. Six built-in constants register themselves when the class loads,
 * and instances made with the public constructor register through setStringVal unless their value
 * is already taken. setImplClass, setDefaultAcsp and setAuthLevel look the value up in the
 * registry and write both to the registered instance and to this one, so setStringVal must come
 * first or they throw AcspException. Auth level, session timeout and the fraud flag come from
 * configuration for certain types, then from overridable hooks, then from stored fields.
 */
package com.rsa.csd.mcf.acsp;

import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.mcf.acsp.generic.GenericAcspType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AcspType {

    /**
     * Static fields initialize in order, so this map must stay above the constants below, whose
     * constructor puts each one into it.
     */
    private static final Map stringAcspMap = new HashMap();
    protected String stringVal;
    private boolean tightlyCoupled = false;
    private boolean defaultAcsp = false;
    private int authLevel = -1;
    private String implClass;
    private static Object mutex = new Object();
    public static final AcspType DEVICE = new AcspType("DEVICE");
    public static final AcspType QUESTION = new AcspType("QUESTION");
    public static final AcspType OOB_PHONE = new AcspType("OOBPHONE");
    public static final AcspType OOB_EMAIL = new AcspType("OOBEMAIL");
    public static final AcspType OOB_BIO_VOICE = new AcspType("OOBBIOVOICE");
    public static final AcspType STUB = new AcspType("STUB");
    /**
     * -1 means unset; getSessionTimeOut replaces it with 600.
     */
    private int sessionTimeOut = -1;
    private boolean shouldCreAsFraud = true;

    public boolean isShouldCreAsFraud() {
        return shouldCreAsFraud;
    }

    public void setShouldCreAsFraud(boolean shouldCreAsFraud) {
        this.shouldCreAsFraud = shouldCreAsFraud;
    }

    public void setSessionTimeOut(int sessionTimeOut) {
        this.sessionTimeOut = sessionTimeOut;
    }

    public String toString() {
        return stringVal;
    }

    /**
     * Overloads rather than overrides Object.equals, so it applies only where the argument's
     * static type is AcspType; it matches on stringVal ignoring case and is false for a null
     * argument or one whose value is null.
     */
    public boolean equals(AcspType acspType) {
        boolean areEqual = false;

        if (acspType == null) {
            return areEqual;
        }
        String acspTypeString = acspType.getStringVal();
        if (Utils.isNotNull(acspTypeString) && acspTypeString.equalsIgnoreCase(this.stringVal)) {
            areEqual = true;
        }

        return areEqual;
    }

    /**
     * This method will compare the supplied payloadName against the list of
     * known AcspType String values, both in upper case. If one of the known
     * values occurs in payloadName then its AcspType is returned, otherwise
     * null is returned.
     * @param payloadName String value to search for in the list of known
     *                    AcspType String values.
     */
    public static AcspType fromPayloadName(String payloadName) {
        if (Utils.isNull(payloadName)) {
            return null;
        }

        payloadName = payloadName.toUpperCase(Locale.US);
        Set actionList = stringAcspMap.keySet();

        if (actionList != null && !actionList.isEmpty()) {
            AcspType at;
            Iterator it = actionList.iterator();
            String actionName = null;
            while (it != null && it.hasNext()) {
                actionName = (String) it.next();
                if (Utils.isNull(actionName)) {
                    continue;
                }
                // A substring test in the map's unspecified iteration order, so the first key
                // found anywhere in the name wins; e.g. "OobPhoneChallenge" becomes
                // "OOBPHONECHALLENGE", which contains "OOBPHONE" and yields OOB_PHONE.
                int index = payloadName.indexOf(actionName.toUpperCase(Locale.US));
                if (index != -1) {
                    at = (AcspType) stringAcspMap.get(actionName);
                    return at;
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Exact, case-sensitive lookup, unlike equals: fromString("device") is null.
     */
    public static AcspType fromString(String stringRep) {
        if (Utils.isNull(stringRep)) {
            return null;
        } else {
            return (AcspType) stringAcspMap.get(stringRep);
        }
    }

    /**
     * The class test is exact, so subclasses of GenericAcspType depend on the flag alone.
     */
    public boolean isTightlyCoupled() {
        return tightlyCoupled || GenericAcspType.class.equals(this.getClass());
    }

    /** A configured type whose provider runs in the user's session, as the built-in types' do (set after stringVal). */
    public void setTightlyCoupled(boolean tightlyCoupled) {
        this.tightlyCoupled = tightlyCoupled;
    }

    /**
     * Overwrites tightlyCoupled. A value already registered, such as "QUESTION", leaves the
     * registry unchanged and marks this instance tightly coupled, so lookups keep returning the
     * existing constant; a new value, such as "TRXSIGN", registers this instance and clears the
     * flag.
     */
    public void setStringVal(String stringVal) {
        this.stringVal = stringVal;

        AcspType knownAcsp = fromString(stringVal);
        if (knownAcsp != null) {
            tightlyCoupled = true;
        } else {
            tightlyCoupled = false;
            synchronized (mutex) {
                stringAcspMap.put(stringVal, this);
            }
        }
    }

    /**
     * Writes to the registered instance first; when the value belongs to a built-in constant, that
     * shared constant's impl class changes for every caller.
     */
    public void setImplClass(String implClass) throws AcspException {
        AcspType acspType = AcspType.fromString(stringVal);

        if (acspType == null) {
            AlarmLogger.alarmEvent(AlarmLogger.CONFIG,
                    "Failed to set implementation class of " + implClass + " because"
                    + " acspTypeString is not set yet. Check configs.");
            throw new AcspException("Failed to set impl class of " + implClass
                    + " because acspTypeString is not set yet. Check configs.");
        }

        acspType.assignImplClass(implClass);
        this.implClass = implClass;
    }

    public void assignAuthLevel(int authLevelInt) {
        this.authLevel = authLevelInt;
    }

    public void assignImplClass(String implClassName) {
        this.implClass = implClassName;
    }

    public String getImplClass() {
        return implClass;
    }

    /**
     * Leaves stringVal null and the instance unregistered until setStringVal is called.
     */
    public AcspType() {
        // Do nothing constructor
    }

    private AcspType(String stringVal) {
        this.stringVal = stringVal;
        this.tightlyCoupled = true;
        stringAcspMap.put(stringVal, this);
    }

    public String getStringVal() {
        return stringVal;
    }

    public boolean isDefaultAcsp() {
        return defaultAcsp;
    }

    /**
     * Same pattern as setImplClass: the registered instance's flag is set before this one's.
     */
    public void setDefaultAcsp(boolean defaultAcsp) throws AcspException {
        AcspType acspType = AcspType.fromString(stringVal);

        if (acspType == null) {
            AlarmLogger.alarmEvent(AlarmLogger.CONFIG,
                    "Failed to set implementation class of " + implClass + " because"
                    + " acspTypeString is not set yet. Check configs.");
            throw new AcspException("Failed to set defaultAcspFlag because acspTypeString"
                    + " is not set yet. Check configs.");
        }

        acspType.assignDefaultAcspFlag(defaultAcsp);
        this.defaultAcsp = defaultAcsp;
    }

    public void assignDefaultAcspFlag(boolean defaultAcspFlag) {
        this.defaultAcsp = defaultAcspFlag;
    }

    /**
     * Configuration comes first, and the hook runs only when that leaves -1, with its exceptions
     * swallowed. E.g. QUESTION with a configured level 2 returns 2 without the hook; STUB with
     * nothing set returns -1.
     */
    public int getAuthLevel(String orgName) {
        authLevel = getAuthLevel();

        if (authLevel == -1) {
            try {
                authLevel = getAuthLevelFromAdminConsole(orgName);
            } catch (Exception mfe) {
                // do nothing
            }
        }

        return authLevel;
    }

    /**
     * The base hook returns the field, which is still -1 when reached from getAuthLevel(String).
     */
    protected int getAuthLevelFromAdminConsole(String orgName) throws Exception {
        return authLevel;
    }

    /**
     * Only QUESTION, OOB_EMAIL, OOB_PHONE and the exact values "TRXSIGN" and "OTPMOBILEAPP" read
     * configuration. The result is stored in the field, so it replaces a level given to
     * setAuthLevel.
     */
    protected int getAuthLevel() {
        MCFConfigService configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
        if (configService != null) {
            if (this.equals(AcspType.QUESTION)) {
                authLevel = configService.getQuestionAuthLevel();
            } else if (this.equals(AcspType.OOB_EMAIL)) {
                authLevel = configService.getEmailAuthLevel();
            } else if (this.equals(AcspType.OOB_PHONE)) {
                authLevel = configService.getPhoneAuthLevel();
            } else if (getStringVal().equals("TRXSIGN")) {
                authLevel = configService.getTrxSignAuthLevelOnline();
            } else if (getStringVal().equals("OTPMOBILEAPP")) {
                authLevel = configService.getOtpMobileAppAuthLevel();
            }
        }
        return authLevel;
    }

    public void setAuthLevel(int authLevel) throws AcspException {
        AcspType acspType = AcspType.fromString(stringVal);

        if (acspType == null) {
            AlarmLogger.alarmEvent(AlarmLogger.CONFIG,
                    "Failed to set implementation class of " + implClass + " because"
                    + " acspTypeString is not set yet. Check configs.");
            throw new AcspException("Failed to set auth level of " + authLevel
                    + " because acspTypeString is not set yet. Check configs.");
        }

        acspType.assignAuthLevel(authLevel);
        this.authLevel = authLevel;
    }

    /**
     * The hook result replaces the field before the -1 check, and a hook that throws leaves the
     * field as it was. E.g. STUB with no setSessionTimeOut gets -1 from the hook and returns 600;
     * after setSessionTimeOut(120) it returns 120.
     */
    public int getSessionTimeOut(String regionContext) {
        MCFConfigService configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
        configService.setRegionContext(regionContext);
        try {
            sessionTimeOut = getSessionTimeOutFromAdminConsole(regionContext);
        } catch (Exception me) {
            // Do nothing
        }
        if (sessionTimeOut == -1) {
            sessionTimeOut = 600;
        }
        return sessionTimeOut;
    }

    /**
     * Configuration covers only QUESTION, OOB_EMAIL and OOB_PHONE; other types return the field
     * unchanged.
     */
    protected int getSessionTimeOutFromAdminConsole(String regionContext) throws Exception {
        MCFConfigService configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
        configService.setRegionContext(regionContext);
        if (this.equals(AcspType.QUESTION)) {
            sessionTimeOut = configService.getQuestionSessionTimeout();
        } else if (this.equals(AcspType.OOB_EMAIL)) {
            sessionTimeOut = configService.getEmailSessionTimeout();
        } else if (this.equals(AcspType.OOB_PHONE)) {
            sessionTimeOut = configService.getOobPhoneSessionTimeout();
        }
        return sessionTimeOut;
    }

    protected Boolean getShouldCreAsFraudFromAdminConsole(String regionContext) throws Exception {
        return shouldCreAsFraud;
    }

    /**
     * Those three types return their configured flag directly. Any other type asks the hook, and a
     * null result or an exception falls back to the field, which defaults to true.
     */
    public boolean getShouldCreAsFraud(String regionContext) {
        MCFConfigService configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
        configService.setRegionContext(regionContext);
        if (configService != null) {
            if (this.equals(AcspType.QUESTION)) {
                return configService.getQuestionShouldCreAsFraud();
            }
            if (this.equals(AcspType.OOB_EMAIL)) {
                return configService.getEmailShouldCreAsFraud();
            }
            if (this.equals(AcspType.OOB_PHONE)) {
                return configService.getOobPhoneShouldCreAsFraud();
            }
        }
        try {
            Boolean bool = getShouldCreAsFraudFromAdminConsole(regionContext);
            if (bool == null) {
                return shouldCreAsFraud;
            } else {
                return bool.booleanValue();
            }
        } catch (Exception ex) {
            return shouldCreAsFraud;
        }
    }
}
