/*
 * Provides a device credential provider bound to one cached session and its user. A four-argument
 * initialize looks the session up by id, and only the Object-taking overload also stores the
 * DeviceAcspValue snapshot that authentication needs. authenticate turns the request payload into
 * a key-value device request, then recovers, reuses or creates the device record. It binds that
 * record to the user, appends risk facts to acspFactList and fills deviceResult. manage later
 * reads the same pmSession, deviceImpl, actionCode and deviceResult to unbind all, update or
 * browse bindings, and the static helpers and parsers do the payload-to-request conversion for
 * every instance.
 */
package com.rsa.csd.mcf.acsp.device;

import com.taldania.api.PassMarkSessionExtension;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.dao.api.BindingDAO;
import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceValue;
import com.taldania.dao.api.UserDAO;
import com.taldania.dao.api.UserValue;
import com.taldania.impl.DeviceFactory;
import com.taldania.impl.PassMarkBindingImpl;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.impl.PassMarkSystemImpl;
import com.taldania.internalapi.PassMarkBindingForensics;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.DataType;
import com.taldania.utils.Stopwatch;
import com.taldania.utils.Utils;
import com.taldania.validator.Validator;
import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.api.DomElements;
import com.rsa.csd.api.GeoLocationParserValue;
import com.rsa.csd.api.JsEvents;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.event.attribute.device.GeoLocation;
import com.rsa.csd.api.event.attribute.device.MobileDevice;
import com.rsa.csd.api.event.attribute.device.PhoneData;
import com.rsa.csd.api.event.attribute.user.ClientGenCookie;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.DeviceConfigService;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.impl.RsaUserImpl;
import com.rsa.csd.impl.parser.MobileSDKJSONParser;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.acsp.AbstractAcsp;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspFact;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider;
import com.rsa.csd.mcf.acsp.device.payload.BindingType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceActionType;
import com.rsa.csd.mcf.acsp.device.payload.DeviceActionTypeList;
import com.rsa.csd.mcf.acsp.device.payload.DeviceData;
import com.rsa.csd.mcf.acsp.device.payload.DeviceManagementRequestPayload;
import com.rsa.csd.mcf.acsp.device.payload.DeviceManagementResponsePayload;
import com.rsa.csd.mcf.acsp.device.payload.DeviceRequest;
import com.rsa.csd.mcf.acsp.device.payload.DeviceResult;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;
import com.rsa.csd.mcf.payload.CredentialDataPayload;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;
import com.rsa.csd.mcf.payload.unsupported.UnsupportedAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.unsupported.UnsupportedChallengePayload;
import com.rsa.csd.utils.MDCLogUtils;
import com.rsa.csd.utils.ParserProvider;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Instance fields hold the state of the one session the provider was initialized with, and the
 * calls below read and rewrite them in turn. The parser fields and pmSystemImpl are static, so
 * every instance in the VM shares them.
 */
public class DeviceAcsp extends AbstractAcsp implements
        AuthCredentialServiceProvider {

    private static Logger logger = Logger.getLogger(DeviceAcsp.class);

    /**
     * Static and reassigned by every successful or partial four-argument initialize on any
     * instance. In this class it is read only inside initialize, to fetch the cached session.
     */
    private static PassMarkSystemImpl pmSystemImpl;
    /**
     * Set by initialize from the system's session cache. getUser reads the user from it,
     * handleAuthentication publishes the current device on it, and isChallengeRequest reads and
     * may clear its extension.
     */
    private RsaSession pmSession;

    /**
     * Injected through setActionCode and read only by manage. DENY refuses UPDATE_DEVICE and
     * CHALLENGE makes the binding temporary. A null code takes neither branch, because the checks
     * call equals on the constant.
     */
    private ActionCode actionCode;
    // The deviceAcspValue holds object that do not change in the pmSession
    private DeviceAcspValue deviceAcspValue;
    /**
     * Null until handleAuthentication builds it from the request. manage, destroy and
     * populateCurrentDeviceData test it for null, and a later authenticate with a payload replaces
     * it with a new object.
     */
    private PassMarkDeviceImpl deviceImpl;

    // Will be filled with appropriate facts later
    private AcspFactList acspFactList = new AcspFactList();

    /**
     * Set true only by the two four-argument initialize overloads once the session and user checks
     * pass, and cleared by destroy. Most public methods and doDeviceRecovery refuse to work while
     * it is false.
     */
    private boolean initialized;

    /**
     * Set by destroy and cleared by a successful initialize. Within this class only isDestroyed
     * reads it.
     */
    private boolean destroyed;

    /**
     * Becomes true only after the first authenticate whose handleAuthentication returned normally.
     * From then on a null payload regenerates the result instead of being rejected, and a non-null
     * payload reruns identification.
     */
    private boolean deviceContextEstablished;

    /**
     * Set when doDeviceRecovery matched a stored device and never reset. populateDeviceResult then
     * reports recoveryMatches for a hard-bound device instead of a cookie or flash match.
     */
    private boolean recovered;

    /**
     * One result object per authenticate call. authenticate creates it, handleAuthentication and
     * populateDeviceResult mutate it, and updateDeviceResult edits it in place after a manage
     * update.
     */
    private DeviceResult deviceResult;

    /**
     * Static parser injected by setDomElementsParser and used by the static request conversion. It
     * is null until that setter runs, and parse is then called on it directly whenever a payload
     * carries DOM element data.
     */
    private static ParserProvider domElementsParser;

    /**
     * Pairs a device with its binding.
     */
    public static class DeviceBindingPair {
        /**
         * Device half of a pair returned by PassMarkBindingImpl label lookups. manage and
         * CheckBindingPresence treat a null pair, or a pair with either half null, as no match.
         */
        private PassMarkDevice device;
        private PassMarkBindingForensics binding;

        /**
         * @return the binding
         */
        public PassMarkBindingForensics getBinding() {
            return binding;
        }

        /**
         * @param binding
         *            the binding to set
         */
        public void setBinding(PassMarkBindingForensics binding) {
            this.binding = binding;
        }

        /**
         * @return the device
         */
        public PassMarkDevice getDevice() {
            return device;
        }

        /**
         * @param device
         *            the device to set
         */
        public void setDevice(PassMarkDevice device) {
            this.device = device;
        }
    }

    /**
     * Shared by every instance like domElementsParser and set through its own setter.
     * getDeviceRequestFromPayload calls parse on it whenever a payload has a geolocation string
     * and no mobile geolocation.
     */
    private static ParserProvider geoLocationParser;
    /**
     * Shared static parser for the JS events string. It must be injected before converting a
     * payload that carries JS events, because the converter calls parse on it without a null
     * check.
     */
    private static ParserProvider jsEventsParser;

    /**
     * Snapshot handed to the Object-taking initialize. It holds the user, either the one stored
     * device and binding matching the requested device or the user's whole binding list for
     * recovery, and the session id used to find the cached session.
     */
    public static class DeviceAcspValue {
        /**
         * Builds the snapshot from the user-and-bindings lookup. It keeps a single device and
         * binding only when exactly one binding exists and its device id equals the requested
         * deviceId. In every other non-empty case it keeps the whole list, so handleAuthentication
         * attempts recovery.
         */
        public DeviceAcspValue(
                UserDAO.UserAndDeviceBindings userAndDeviceBindings,
                String sessionId, String deviceId) {
            if (logger.isDebugEnabled()) {
                logger.debug("Start method DeviceAcspValue() for session: " + sessionId + " and device: " + deviceId);
            }
            // Stays null when the first binding has no device. The equality test below then fails,
            // so the list branch is taken.
            String deviceIdFromDb = null;
            if (userAndDeviceBindings != null) {
                if (userAndDeviceBindings.user != null) {
                    this.setUser((UserValue) userAndDeviceBindings.user.getValue());
                }
                if (userAndDeviceBindings.deviceBindings != null
                        && !userAndDeviceBindings.deviceBindings.isEmpty()) {
                    // Only the first entry is inspected. When there are several bindings it is
                    // read, but the size test below still sends control to the list branch.
                    UserDAO.DeviceBindingValue deviceBinding = (UserDAO.DeviceBindingValue) (userAndDeviceBindings.deviceBindings.get(0));
                    if (deviceBinding.device != null) {
                        deviceIdFromDb = deviceBinding.device.getDeviceID();
                    }
                    // see if the device requested is bound with this user.
                    if ((userAndDeviceBindings.deviceBindings.size() == 1 && Utils.isNotNull(deviceId))
                            && (deviceId.equals(deviceIdFromDb))) {
                        if (logger.isDebugEnabled())
                            logger.debug("DeviceAcspValue(): The user is bound to device with id: " + deviceIdFromDb);
                        // Example: one binding for device D and requested id D stores D's binding
                        // and device and leaves the list null. Requested id E, or two bindings,
                        // stores the list and leaves deviceValue and bindingValue null.
                        this.bindingValue = deviceBinding.binding;
                        this.deviceValue = deviceBinding.device;
                    } else {
                        this.setDeviceBindingsList(userAndDeviceBindings.deviceBindings);
                    }
                }
            }
            // Recorded even when the lookup found nothing, because initialize rejects a snapshot
            // without a session id.
            this.rsaSessionId = sessionId;
            if (logger.isDebugEnabled()) {
                logger.debug("End method DeviceAcspValue()");
            }
        }

        /**
         * Builds the snapshot from a stored full session record. A null record leaves device,
         * binding and user null but still keeps the session id, and no binding list is set.
         */
        public DeviceAcspValue(SessionDAO.FullSessionValue fullSessionValue,
                String sessionId) {
            if (fullSessionValue != null) {
                this.setDeviceValue(fullSessionValue.deviceValue);
                this.setBindingValue(fullSessionValue.bindingValue);
                this.setUser(fullSessionValue.userValue);
            }
            this.rsaSessionId = sessionId;
        }

        /**
         * @return the BindingValue
         */
        public BindingValue getBindingValue() {
            return bindingValue;
        }

        /**
         * @param bindingValue
         *            the bindingValue to set
         */
        public void setBindingValue(BindingValue bindingValue) {
            this.bindingValue = bindingValue;
        }

        /**
         * @return the deviceBindings
         */
        public List getDeviceBindingsList() {
            return deviceBindingsList;
        }

        /**
         * @param deviceBindingsList
         *            the deviceBindings to set
         */
        public void setDeviceBindingsList(List deviceBindingsList) {
            this.deviceBindingsList = deviceBindingsList;
        }

        /**
         * @return the deviceValue
         */
        public DeviceValue getDeviceValue() {
            return deviceValue;
        }

        /**
         * @param deviceValue
         *            the deviceValue to set
         */
        public void setDeviceValue(DeviceValue deviceValue) {
            this.deviceValue = deviceValue;
        }

        /**
         * @return the rsaSessionId
         */
        public String getRsaSessionId() {
            return rsaSessionId;
        }

        /**
         * @param rsaSessionId
         *            the rsaSessionId to set
         */
        public void setRsaSessionId(String rsaSessionId) {
            this.rsaSessionId = rsaSessionId;
        }

        /**
         * @return the user
         */
        public UserValue getUser() {
            return user;
        }

        /**
         * @param user
         *            the user to set
         */
        public void setUser(UserValue user) {
            this.user = user;
        }

        /**
         * Set together with bindingValue when the requested device is the user's single bound
         * device. handleAuthentication then loads it with populateFromDeviceValue and runs the
         * risk checks.
         */
        private DeviceValue deviceValue;
        private BindingValue bindingValue;
        /**
         * Raw UserDAO.DeviceBindingValue entries. handleAuthentication uses them as recovery
         * candidates only when deviceValue and bindingValue are both null.
         */
        private List deviceBindingsList;
        private String rsaSessionId;
        private UserValue user;
    }

    /**
     * Use this method to get the user bound to the session instead of directly
     * from the pm session
     * 
     * @return the user
     */
    private RsaUserImpl getUser() {
        // Rereads the session's user on every call, so a user replaced on the session is seen at
        // once. The cast requires an RsaUserImpl, and a null user stays null through the cast.
        return (RsaUserImpl) pmSession.getRsaUser();
    }

    /**
     * Starts a fresh result defaulting to FAIL, MAX_SCORE risk and ERROR status, then either
     * reuses the established device context or performs the first identification, which needs a
     * payload. Every failure, including the AcspExceptions raised here, is caught, logged and
     * rethrown as a new AcspException built from the caught exception's cause.
     */
    @Override
    public CredentialAuthResultPayload authenticate(
            CredentialDataPayload credentialDataPayload, String transactionId)
            throws AcspException {
        if (logger.isDebugEnabled()) {
            logger.debug("Start method authenticate()");
        }
        // This status object is the one placed in the fresh result. The precondition branches set
        // descriptions on it, and the catch block below then overwrites them with the exception
        // text.
        CallStatus callStatus = new CallStatus(CallStatusCode.ERROR,
                StatusDescription.NONE);
        // MAX_SCORE is the pessimistic starting risk. populateDeviceResult later replaces it with
        // the device's own score, or with MIN_SCORE when the device has none.
        int risk = RSAScore.MAX_SCORE.getScore();
        AuthenticationResult authenticationResult = new AuthenticationResult(
                AuthStatusCode.FAIL, risk);

        // A new result replaces the previous one on every call. acspFactList, however, is never
        // cleared in this class, so facts from earlier calls stay in it.
        deviceResult = new DeviceResult();
        deviceResult.setAuthenticationResult(authenticationResult);
        deviceResult.setCallStatus(callStatus);
        try {
            // Checked before any session access, since pmSession and deviceAcspValue are only set
            // by initialize.
            if (!isInitialized()) {
                logger.debug("On Authentication -"
                        + " DeviceAcsp is not yet initialized");
                callStatus.setStatusDescription(StatusDescription.SYSTEM_ERROR);
                throw new AcspException("DeviceAcsp " + "is not initialized yet.");
            }

            // handle second and beyond authentication call within the session
            if (deviceContextEstablished) {
                // a null payload asks for the latest credential
                // authentication result
                if (credentialDataPayload == null) {
                    // Regenerating the result rather than returning the old object picks up
                    // binding type, label or risk changes a manage call may have made since the
                    // first authentication.
                    logger.debug("authenticated called again with a null payload, returning last reponse.");
                    // Regenerate the response, it may have changed the risk factor
                    deviceResult = populateDeviceResult(null);
                    return deviceResult;
                } else {
                    // A repeat call with a payload reruns the full identification. The tilde label
                    // rewrite below is skipped on this path.
                    handleAuthentication(credentialDataPayload);
                    return deviceResult;
                }
            }

            // Before any context exists a null payload is an invalid request, because there is no
            // device to report on.
            if (credentialDataPayload == null) {
                logger.error("On Authentication - "
                        + "Passed credentialDataPayload is null and device context is not established.");
                callStatus.setStatusDescription(StatusDescription.INVALID_REQUEST);
                throw new AcspException("Passed " + "credentialDataPayload is null.");
            }
            //This will be the first time a credential auth is done
            handleAuthentication(credentialDataPayload);
            // Set only after identification returned normally. A failure leaves later calls on
            // this first-time path.
            deviceContextEstablished = true;
            // The device data was filled by populateCurrentDeviceData through
            // populateDeviceResult, which copies the raw binding label.
            String label = deviceResult.getDeviceData().getLookupLabel();
            ClassFreeConfigs deviceManagementLabel = new ClassFreeConfigs(
                    "deviceManagementLabel", getUser().getLocale());
            String defaultLabel = deviceManagementLabel.getString(
                    "defaultLabel", "No Label");
            // (char) 126 is '~', the same prefix getBindingDetails replaces. Example: a stored
            // label "~abc" is shown as the localized defaultLabel, or as "No Label" when the
            // deviceManagementLabel bundle has no entry.
            if (Utils.isNotNull(label)
                    && label.startsWith(String.valueOf((char) 126))) {
                deviceResult.getDeviceData().setLookupLabel(defaultLabel);
            }

        } catch (Throwable e) {
            // Catching Throwable makes the deliberate AcspExceptions above, runtime errors and
            // errors all follow this path, with the status rewritten to ERROR and the exception
            // text.
            logger.error("Failed to perform authenticate, because: " + e, e);
            callStatus.setStatusCode(CallStatusCode.ERROR);
            callStatus.setStatusDescription(new StatusDescription(
                    "Failed to perform authenticate, " + "because: " + e));
            logger.error("update error-500 in status header response");
            throw new AcspException(e.getCause());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("End method authenticate()");
        }
        return deviceResult;
    }

    @Override
    public CredentialChallengePayload challenge(
            CredentialChallengeRequestPayload credentialChallengeRequestPayload,
            String transactionId) throws AcspException {
        // Challenges are not offered by this provider. An unsupported payload is returned instead
        // of an exception, whatever the request.
        UnsupportedChallengePayload deviceChallengePayload = new UnsupportedChallengePayload();
        return deviceChallengePayload;
    }

    /**
     * Commits the current device only when initialized and a device exists, then marks the
     * instance uninitialized and destroyed even if initialize never ran. A failing commit is
     * wrapped in AcspException before the flags change, so they keep their old values.
     */
    @Override
    public void destroy() throws AcspException {
        try {
            if (!isInitialized()) {
                logger.info("Destroyed called on a not-initialized acsp.");
            } else if (deviceImpl != null) {
                logger.info("Destroyed called on deviceAcsp: "
                        + deviceImpl.getDeviceID());
                deviceImpl.commit();
            }
            initialized = false;
            destroyed = true;
        } catch (Throwable e) {
            throw new AcspException(e);
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller holding it sees facts added by later
     * authenticate calls. An uninitialized instance throws.
     */
    @Override
    public AcspFactList getAcspFactList() throws AcspException {
        try {
            if (!isInitialized()) {
                throw new McfException("This DeviceAcsp is not initialized "
                        + "yet.");
            }
            return acspFactList;
        } catch (Throwable e) {
            throw new AcspException(e);
        }
    }

    @Override
    public CredentialAuthStatusResponsePayload getAuthStatus(
            CredentialAuthStatusRequestPayload credentialAuthStatusRequestPayload,
            String transactionId) throws AcspException {
        // Auth status queries are not supported, so an unsupported payload is returned for any
        // request.
        UnsupportedAuthStatusResponsePayload deviceAuthStatusResponsePayload = new UnsupportedAuthStatusResponsePayload();
        return deviceAuthStatusResponsePayload;
    }

    /**
     * Status queries always fail with an AcspException.
     */
    @Override
    public AcspStatus getStatus() throws AcspException {
        throw new AcspException("Failed to perform getStatus, because not "
                + "supported.");
    }

    /**
     * Always fails, because this provider cannot work without a session id.
     */
    @Override
    public void initialize(String orgName, Locale locale) throws AcspException {
        try {
            throw new AcspException("This version of initialize is not "
                    + "supported.");
        } catch (Throwable e) {
            throw new AcspException(e);
        }
    }

    /**
     * Treats acspAccountId as the session id and requires a cached session that has a user. This
     * overload never sets deviceAcspValue, so a later authenticate throws in handleAuthentication
     * unless the Object overload ran on this instance before.
     */
    @Override
    public void initialize(String orgName, String groupName,
            String acspAccountId, Locale locale) throws AcspException {
        try {
            String sessionId = acspAccountId;
            if (Utils.isNull(sessionId)) {
                throw new AcspException("SessionId passed as acspAccountId "
                        + "cannot be null.");
            }
            // Overwrites the shared static reference each time, on behalf of all instances.
            pmSystemImpl = (PassMarkSystemImpl) PassMarkSystemFactory
                    .getInstance();
            // Only sessions already in the system's cache are found, so an unknown id fails
            // initialization rather than creating a session.
            pmSession = pmSystemImpl.getCachedSessionById(sessionId);
            if (pmSession == null) {
                throw new AcspException("DeviceAcsp cannot operate outside the"
                        + " context of the PassMarkSession: "
                        + "failed to get a pmSession for id: " + sessionId);
            }
            if (getUser() == null) {
                throw new AcspException("DeviceAcsp cannot operate without a "
                        + "user: pmSession of id: " + sessionId
                        + " does not have a user.");
            }
            // These assertions hold after the checks above
            assert pmSession != null;
            assert getUser() != null;

            // Re-initializing after destroy is allowed, and it clears the destroyed flag.
            initialized = true;
            destroyed = false;
        } catch (Throwable e) {
            throw new AcspException(e);
        }
    }

    /**
     * Expects a DeviceAcspValue carrying the session id and the device snapshot. The value is
     * stored before the session and user checks, so it remains set on the instance even when those
     * checks then fail.
     */
    @Override
    public void initialize(String orgName, String groupName, Object object,
            Locale locale) throws AcspException {
        try {
            // Null gets its own message first. The later test also rejects any object that is not
            // a DeviceAcspValue and includes its toString in the message.
            if (object == null) {
                throw new AcspException("DeviceAcsp cannot operate outside the"
                        + " context of the PassMarkSession: "
                        + "passed object is null.");
            } else if (object == null || !(object instanceof DeviceAcspValue)) {
                throw new AcspException("Passed object is not of a recognized "
                        + "type: " + object.toString());
            }
            deviceAcspValue = (DeviceAcspValue) object;
            String sessionId = deviceAcspValue.getRsaSessionId();

            if (Utils.isNull(sessionId)) {
                throw new AcspException("SessionId in deviceAcspValue cannot"
                        + " be null.");
            }
            pmSystemImpl = (PassMarkSystemImpl) PassMarkSystemFactory
                    .getInstance();
            pmSession = pmSystemImpl.getCachedSessionById(sessionId);
            if (pmSession == null) {
                throw new AcspException("DeviceAcsp cannot operate outside the"
                        + " context of the PassMarkSession: "
                        + "failed to get a pmSession for id: " + sessionId);
            }
            if (getUser() == null) {
                throw new AcspException("DeviceAcsp cannot operate without a "
                        + "user: pmSession of id: " + sessionId
                        + " does not have a user.");
            }
            // These assertions hold after the checks above
            assert pmSession != null;
            assert getUser() != null;
            assert deviceAcspValue != null;

            initialized = true;
            destroyed = false;
        } catch (Throwable e) {
            throw new AcspException(e);
        }
    }

    /**
     * Returns true whenever initialized, without looking at the device, the user or bindings.
     */
    @Override
    public boolean isAvailableForAuth() throws AcspException {
        try {
            if (!isInitialized()) {
                throw new McfException("This DeviceAcsp is not initialized "
                        + "yet.");
            }
            return true;
        } catch (Throwable e) {
            throw new AcspException(e);
        }
    }

    /**
     * Returns true whenever initialized. manage applies its own device and user checks separately.
     */
    @Override
    public boolean isAvailableForManagement() throws AcspException {
        try {
            if (!isInitialized()) {
                throw new McfException("This DeviceAcsp is not initialized "
                        + "yet.");
            }
            return true;
        } catch (Throwable e) {
            throw new AcspException(e);
        }
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Applies one requested device action. Preconditions are checked in this order: current device
     * neither aggregator nor disabled, user persistent and enrolled, instance initialized, payload
     * present and castable, action list present with one entry. Then UNBIND_ALL_DEVICES,
     * UPDATE_DEVICE and BROWSE_DEVICES are each tested. Failures never escape: the catch returns
     * the payload with ERROR and the exception text. A normal finish goes through
     * populateDeviceManagementResponsePayload.
     */
    @Override
    public CredentialManagementResponsePayload manage(
            CredentialManagementRequestPayload credentialManagementRequestPayload,
            String transactionId) throws AcspException {
        if (logger.isDebugEnabled()) {
            logger.debug("Start method manage()");
        }
        boolean isBindingPresence = false;
        CallStatus callStatus = new CallStatus(CallStatusCode.ERROR,
                StatusDescription.NONE);
        DeviceManagementResponsePayload deviceManagementResponsePayload = new DeviceManagementResponsePayload();
        deviceManagementResponsePayload.setCallStatus(callStatus);
        // Names the device being managed: the current device by default, or the labeled device
        // found in UPDATE_DEVICE. anyDeviceId is passed to the final response population and stays
        // null when no device has been identified.
        String anyDeviceId = null;
        PassMarkDevice anyDevice = null;
        try {
            // Manage operations are not allowed from an aggregator or a
            // disabled device
            if (deviceImpl != null) {
                // The message mentions aggregators only, but a device marked DISABLED, set when
                // the request disabled device credentials, is refused the same way.
                if (deviceImpl.isStatus(PassMarkDevice.AGGREGATOR)
                        || deviceImpl.isStatus(PassMarkDevice.DISABLED)) {
                    callStatus
                            .setStatusDescription(StatusDescription.INVALID_REQUEST);
                    throw new AcspException("Manage operations are "
                            + "not allowed from an aggregator.");
                }
            }
            // A null user skips both user checks.
            RsaUserImpl rsaUser = getUser();
            if (rsaUser != null) {
                if (!rsaUser.isPersistent()) {
                    callStatus
                            .setStatusDescription(StatusDescription.INVALID_REQUEST);
                    throw new AcspException("Manage operations are "
                            + "not allowed for non-persistent users.");
                }
                // A new user passes only when isDoCommit is true. Example: a new user with
                // isDoCommit false is refused, while an existing user passes either way.
                if (!rsaUser.isDoCommit() && rsaUser.isNew()) {
                    callStatus
                            .setStatusDescription(StatusDescription.INVALID_REQUEST);
                    throw new AcspException("Manage operations are "
                            + "not allowed for not-enrolled users.");
                }
            }

            DeviceManagementRequestPayload deviceManagementRequestPayload = null;

            if (!isInitialized()) {
                callStatus.setStatusDescription(StatusDescription.SYSTEM_ERROR);
                throw new AcspException("DeviceAcsp " + "is not initialized yet.");
            }
            if (credentialManagementRequestPayload == null) {
                callStatus
                        .setStatusDescription(StatusDescription.INVALID_REQUEST);
                throw new AcspException("Passed "
                        + "credentialManagementRequestPayload " + "is null.");
            }
            // A payload of another credential type fails the cast here. The exception is wrapped,
            // and the outer catch then rewrites the status.
            try {
                deviceManagementRequestPayload = (DeviceManagementRequestPayload) credentialManagementRequestPayload;
            } catch (Throwable e) {
                callStatus.setStatusDescription(StatusDescription.SYSTEM_ERROR);
                throw new AcspException(e);
            }
            DeviceActionTypeList actionTypeList = deviceManagementRequestPayload
                    .getActionTypeList();
            if (actionTypeList == null) {
                logger.debug("ActionTypeList in DeviceManagementRequestPayload"
                        + " is null, please specify the Device Action Type");
                throw new AcspException("ActionTypeList in "
                        + "DeviceManagementRequestPayload is null, "
                        + "please specify the Device Action Type.");
            }

            // Requests listing more than one action are refused. With one action, only the
            // matching block below does any work.
            if (actionTypeList.size() > 1) {
                // only one action type is supported per request
                throw new AcspException(
                        "Device Acsp can only handle one action " + "at a time");
            }

            DeviceData deviceData = deviceManagementRequestPayload
                    .getDeviceData();
            // It's possible that this is null: user might try to manage
            // but they're not authenicated
            if (deviceImpl != null) {
                anyDeviceId = deviceImpl.getDeviceID();
                anyDevice = deviceImpl;
            }

            // An empty action list ends with SUCCESS and NO_ACTION_SPECIFIED, without touching
            // bindings or populating the response from the user's result.
            if (actionTypeList == null || actionTypeList.checkEmpty()) {
                callStatus.setStatusCode(CallStatusCode.SUCCESS);
                callStatus.setStatusDescription(StatusDescription.NO_ACTION_SPECIFIED);
                return deviceManagementResponsePayload;
            }

            if (actionTypeList.exist(DeviceActionType.UNBIND_ALL_DEVICES)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("manage(): Found UNBIND_ALL_DEVICES action type");
                }
                // A null current type stands for any type. updateAllDeviceBindings removes every
                // binding of the user whatever these arguments are, and only warns when they
                // differ from this pair.
                BindingType currentBindingType = null; /* From ANY */
                BindingType newBindingType = BindingType.NONE; /* To NONE */
                updateAllDeviceBindings(currentBindingType, newBindingType);
            }
            if (actionTypeList.exist(DeviceActionType.UPDATE_DEVICE)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("manage(): Found UPDATE_DEVICE action type");
                }
                // UPDATE_DEVICE needs device data. Without it an ERROR response with
                // MISSING_DEVICE_DATA is returned at once, skipping the final population step.
                if (deviceData == null) {
                    logger.error("manage(): When UPDATE_DEVICE is specified, "
                            + "device data must be populated.");
                    callStatus.setStatusCode(CallStatusCode.ERROR);
                    callStatus.setStatusDescription(StatusDescription.INVALID_REQUEST_MISSING_DEVICE_DATA);
                    return deviceManagementResponsePayload;
                }
                //Check Label duplicate binding
                if ((deviceData.getNewLabel() != null && deviceData.getNewLabel().length() != 0)
                        && (deviceImpl != null && deviceImpl.getDeviceID() != null)) {
                    // Runs only when a non-empty new label is given and a current device with an
                    // id exists. Example: label "Home" already on device B while the current
                    // device is A returns COMMON_LABEL, whereas "Home" on A itself only logs a
                    // warning and continues.
                    isBindingPresence = CheckBindingPresence(
                            deviceData.getNewLabel(), deviceImpl.getDeviceID());
                    if (isBindingPresence) {
                        String msg1 = "The label:"
                                + deviceData.getNewLabel()
                                + " is already assigned for this User."
                                + "Same Label couldn't be used for another binding. ";
                        logger.error(msg1);
                        callStatus.setStatusCode(CallStatusCode.ERROR);
                        callStatus.setStatusDescription(StatusDescription.INVALID_REQUEST_COMMON_LABEL);
                        return deviceManagementResponsePayload;
                    }
                }
                // DENY returns an ERROR response before any binding is created or changed.
                if (ActionCode.DENY.equals(actionCode)) {
                    /*
                     * return an error status. Do not create a "bad" binding
                     */
                    String msg = "Action is deny, no binding is performed";
                    logger.error("Action is deny, no binding is performed");
                    callStatus.setStatusCode(CallStatusCode.ERROR);
                    callStatus.setStatusDescription(new StatusDescription(
                            "Action is deny, no binding is performed"));
                    return deviceManagementResponsePayload;

                }
                // A CHALLENGE action code, or the session extension flag checked by
                // isChallengeRequest, makes the binding temporary. Because of the ||,
                // isChallengeRequest and its possible clearing of the extension run only when the
                // code is not CHALLENGE.
                if (ActionCode.CHALLENGE.equals(actionCode)
                        || isChallengeRequest()) {
                    /*
                     * Bind temporarily until the challenge is authenticated
                     */
                    if (deviceImpl == null) {
                        throw new AcspException("Unsupported operation: "
                                + DeviceActionType.UPDATE_DEVICE
                                + " for current device when one is not "
                                + "specified.");
                    }
                    String msg = "Action is challenge, the binding is temporary until authentication";
                    logger.info("Action is challenge, the binding is temporary until authentication");
                    // Reuses the user's cached binding for the current device if there is one.
                    // Otherwise a new binding is built with true as its second argument, where the
                    // non-temporary paths pass false.
                    PassMarkBindingForensics tmpBinding = getUser().getBinding(
                            deviceImpl.getDeviceID());
                    if (tmpBinding == null) {
                        tmpBinding = new PassMarkBindingImpl(
                                deviceImpl.getDeviceID(), true, getUser()
                                        .getUID());
                    }
                    tmpBinding.setUserKey(getUser().getUserKey());
                    // The UID is converted with Integer.valueOf, so a non-numeric id throws
                    // NumberFormatException into the outer catch.
                    if (getUser().getUID() != null)
                        tmpBinding.setUserId(Integer.valueOf(getUser().getUID()));
                    tmpBinding.setTemporary(true);
                    tmpBinding.setBindingType(deviceData.getBindingType());
                    tmpBinding.setLabel(deviceData.getNewLabel());
                    // Binds before returning SUCCESS. Label validation, the NONE-with-label check,
                    // the binding count copy and the final response population all belong to the
                    // non-temporary path and are skipped here.
                    getUser().bindDevice(tmpBinding, anyDevice);

                    callStatus.setStatusCode(CallStatusCode.SUCCESS);
                    callStatus
                            .setStatusDescription(new StatusDescription(
                                    "Action is challenge, the binding is temporary until authentication"));

                    // clear the binding on the user's current device data
                    DeviceResult deviceResult = getUser().getDeviceResult();
                    // Detaches the binding from the device data of the user's cached result. The
                    // local deviceResult here is the user's result and shadows the field of the
                    // same name.
                    if (deviceResult != null) {
                        DeviceData data = deviceResult.getDeviceData();
                        if (data != null) {
                            data.assignBinding(null);
                        }
                    }

                    return deviceManagementResponsePayload;
                }

                BindingType bindingType = deviceData.getBindingType();
                String deviceTokenFSO = deviceData.getDeviceTokenFSO();
                String deviceTokenCookie = deviceData.getDeviceTokenCookie();
                String lookupLabel = deviceData.getLookupLabel();
                String newLabel = deviceData.getNewLabel();
                // Looking up a device by cookie or flash token is refused: either token in the
                // device data fails the request before any binding is read.
                if (Utils.isNotNull(deviceTokenFSO)
                        || Utils.isNotNull(deviceTokenCookie)) {
                    throw new AcspException(
                            "Unsupported operation: "
                                    + DeviceActionType.UPDATE_DEVICE
                                    + " cannot lookup device based on "
                                    + "Cookie or Flash Token.");
                }
                PassMarkBindingForensics binding = null;
                // With a lookup label the target can be any of the user's devices. Without one the
                // current device is used, and a new non-temporary binding is created and cached
                // when the user has none for it.
                if (Utils.isNotNull(lookupLabel)) {
                    // Lookup binding based on the device label
                    if (logger.isDebugEnabled()) {
                        logger.debug("manage(): Get binding by label");
                    }
                    DeviceBindingPair deviceBindingPair = PassMarkBindingImpl
                            .lookupBindingByLabel(lookupLabel, getUser()
                                    .getUID());
                    if (deviceBindingPair == null
                            || deviceBindingPair.getBinding() == null
                            || deviceBindingPair.getDevice() == null) {
                        throw new AcspException("Unable to find binding "
                                + "with this label: " + lookupLabel);
                    }
                    binding = deviceBindingPair.getBinding();
                    anyDevice = deviceBindingPair.getDevice();
                    // From here anyDevice and anyDeviceId refer to the labeled device, so the
                    // final response describes it rather than the current device.
                    anyDeviceId = binding.getDeviceID();
                    // Add the binding into is local cache if it was retrieved
                    // from the database.
                    getUser().setBinding(anyDeviceId, binding);
                } else {
                    // Use the current device's binding
                    if (deviceImpl == null) {
                        throw new AcspException("Unsupported operation: "
                                + DeviceActionType.UPDATE_DEVICE
                                + " for current device when one is not "
                                + "specified.");
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("manage(): Get binding by device id");
                    }
                    // This path needs a current device, so a manage call made before any
                    // authenticate fails above unless a lookup label is given.
                    anyDeviceId = deviceImpl.getDeviceID();
                    binding = getUser().getBinding(anyDeviceId);
                    if (binding == null) {
                        // If we are tying to update a configuration for a
                        // device that was never bound with this user
                        binding = new PassMarkBindingImpl(
                                deviceImpl.getDeviceID(), false, getUser()
                                        .getUID());
                        binding.setUserKey(getUser().getUserKey());
                        getUser().setBinding(binding.getDeviceID(), binding);
                    }
                }
                // A null binding type in the request leaves the binding's existing type unchanged.
                if (bindingType != null) {
                    binding.setBindingType(bindingType);
                    if (logger.isDebugEnabled()) {
                        logger.debug("manage(): Set binding type to: "
                                + bindingType);
                    }
                }
                // NONE together with a new label is refused. Example: type NONE with label "Work"
                // fails, while NONE alone or HARD_BIND with "Work" proceeds.
                if (BindingType.NONE.equals(bindingType)
                        && Utils.isNotNull(newLabel)) {
                    throw new AcspException(
                            "Unsupported operation: "
                                    + DeviceActionType.UPDATE_DEVICE
                                    + " cannot update device: "
                                    + binding.getDeviceID()
                                    + " with label: "
                                    + newLabel
                                    + " when changing BindingType to: "
                                    + BindingType.NONE.toString());
                }
                if (Utils.isNotNull(newLabel)) {
                    // The label is checked against the "validate.deviceData" rules in the user's
                    // locale. Any returned error fails the request, with the error list in the
                    // message.
                    Map validationForm = new HashMap();
                    validationForm.put("newLabel", newLabel);
                    List errorList = Validator.validate(
                            "validate.deviceData", validationForm,
                            null, getUser().getLocale());
                    if (errorList != null && !errorList.isEmpty()) {
                        String msg = "manage(): Validation for "
                                + "newLabel failed: " + errorList;
                        logger.error(msg);
                        throw new AcspException(msg);
                    }
                    binding.setBindingLabel(newLabel);
                    if (logger.isDebugEnabled()) {
                        logger.debug("manage(): Set binding label to: "
                                + newLabel);
                    }
                }
                // The user key and numeric user id are set on the binding before bindDevice, as on
                // the temporary path.
                binding.setUserKey(getUser().getUserKey());
                if (Utils.isNotNull(getUser().getUID()))
                    binding.setUserId(Integer.valueOf(getUser().getUID()));
                getUser().bindDevice(binding, anyDevice);
                if (anyDevice != null) {
                    // When another device was chosen by label, the current device takes over that
                    // device's binding count. When it is the current device itself, the count is
                    // copied onto itself.
                    if (deviceImpl != null) {
                        // Pass the device's binding count to the current
                        // device
                        deviceImpl.setBindingCount(anyDevice.getBindingCount());
                    }
                }

                // getBindingDetails applies the default-label rules, so the label returned to the
                // caller may be the default label instead of newLabel.
                DeviceData outputDeviceData = getBindingDetails(binding);
                if (deviceData == null) {
                    throw new AcspException(
                            "Failed to get the deviceData information from binding.");
                }
                //Updated the output with changes requested.
                DeviceData[] updatedLabelArray = new DeviceData[1];
                updatedLabelArray[0] = outputDeviceData;
                deviceManagementResponsePayload.setDeviceData(updatedLabelArray);
                // updateDeviceResult edits this instance's deviceResult in place, giving it the
                // new type and label, SUCCESS status and MAX_SCORE risk. That same object is then
                // stored as the user's result.
                DeviceResult updatedDeviceResult = updateDeviceResult(updatedLabelArray[0]);
                getUser().setDeviceResult(updatedDeviceResult);
            }
            if (actionTypeList.exist(DeviceActionType.BROWSE_DEVICES)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("manage(): Found BROWSE_DEVICES action type");
                }
                // Browse settings are read under the region context built from the user key and
                // group name: whether unlabeled devices are listed, and how many bindings to
                // fetch.
                DeviceConfigService configService = (DeviceConfigService) GenConfigServiceFactory
                        .createSVCHandler(DeviceConfigService.class);
                configService.setRegionContext(Utils.getRegionContext(
                        getUser().getUserKey(), getUser().getGroupName()));
                // determine if device nicknames that were never set should be displayed
                boolean showNulls = configService.getBrowseNullDevices();
                int limit = configService.getBindingsReturnLimit();
                // Bindings are read through BindingDAO by numeric user id, up to limit entries,
                // rather than from the user's binding cache.
                List bindingList = retrieveAllBindings(limit);
                if (!bindingList.isEmpty() || bindingList != null) {
                    ArrayList deviceDataList = new ArrayList();
                    Iterator it = bindingList.iterator();
                    while (it.hasNext()) {
                        UserDAO.DeviceBindingValue deviceBindingValue = (UserDAO.DeviceBindingValue) it
                                .next();
                        // Null entries are skipped so that one gap does not end the listing.
                        if (deviceBindingValue == null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("encountered a null "
                                        + "deviceBindingValue, moving to "
                                        + "the next one");
                            }
                            continue;
                        }
                        // Each stored value is wrapped in a binding object so getBindingDetails
                        // can apply the same label rules used for updates.
                        PassMarkBindingForensics binding = new PassMarkBindingImpl(
                                getUser().getUserKey(),
                                deviceBindingValue.binding,
                                deviceBindingValue.device,
                                getUser().getUID());
                        binding.setUserId(Integer.valueOf(getUser().getUID()));
                        DeviceData browsedDeviceData = getBindingDetails(binding);
                        // do not display devices that were never labeled,
                        // unless configured to show them
                        if (showNulls) {
                            // Example: with showNulls false, a binding without a label gets no
                            // lookup label from getBindingDetails and is left out. With showNulls
                            // true it is listed under the default label.
                            deviceDataList.add(browsedDeviceData);
                        } else {
                            if (browsedDeviceData.getLookupLabel() != null) {
                                deviceDataList.add(browsedDeviceData);
                            }
                        }
                    }
                    // Copies into a typed array for the response, keeping the DAO's order.
                    DeviceData[] deviceBindingArray = new DeviceData[deviceDataList
                            .size()];
                    for (int i = 0; i < deviceDataList.size(); i++) {
                        deviceBindingArray[i] = (DeviceData) deviceDataList
                                .get(i);
                    }
                    callStatus.setStatusCode(CallStatusCode.SUCCESS);
                    deviceManagementResponsePayload
                            .setDeviceData(deviceBindingArray);
                }
            }

        } catch (Throwable e) {
            // All failures end here, including the precondition errors above. The specific
            // descriptions set earlier are replaced by ERROR and the exception text, and the
            // payload is returned instead of an exception being thrown.
            logger.error("Failed to perform manage, because: " + e, e);
            callStatus.setStatusCode(CallStatusCode.ERROR);
            callStatus.setStatusDescription(new StatusDescription(
                    "Failed to perform manage, because: " + e));
            return deviceManagementResponsePayload;

        }
        // Reached only when no branch returned early. The SUCCESS code set here can still be
        // replaced by the temporary-binding status in the next step.
        callStatus.setStatusCode(CallStatusCode.SUCCESS);
        if (logger.isDebugEnabled()) {
            logger.debug("End method manage()");
        }
        // The response gets the account id, and the user's cached result is aligned with the
        // binding for anyDeviceId. A null anyDeviceId means no binding is found, so only the
        // account id and the cached result's device data are prepared.
        return populateDeviceManagementResponsePayload(deviceManagementResponsePayload,
                anyDeviceId);
    }

    /**
     * Returns true only when the label already belongs to one of this user's bindings on a device
     * other than DeviceId, or on a device with no id. A match on DeviceId itself logs a warning
     * and returns false, and so does a user without a UID.
     */
    private boolean CheckBindingPresence(String newLabel, String DeviceId)
            throws AcspException {
        if (getUser() != null && getUser().getUID() != null) {
            DeviceBindingPair deviceBindingPair = PassMarkBindingImpl
                    .checkBindingPresenceByLabel(newLabel,
                            getUser().getUID());
            if (deviceBindingPair != null
                    && deviceBindingPair.getBinding() != null
                    && deviceBindingPair.getDevice() != null) {
                if (deviceBindingPair.getDevice().getDeviceID() == null
                        || !deviceBindingPair.getDevice().getDeviceID()
                                .equals(DeviceId)) {
                    return true;
                }
                logger.warn("The Label:" + newLabel
                        + " is already bind with this device.");
            }
        }
        return false;
    }

    //Updated deviceResult object each time user performs manage()
    private DeviceResult updateDeviceResult(DeviceData updatedDevice) {
        // Copies the new binding type and label into the existing result's device data and resets
        // it to SUCCESS status with MAX_SCORE risk. If authenticate never ran, the field is null,
        // an error is logged and null is returned.
        BindingType updatedBindingType = updatedDevice.getBindingType();
        String updatedLookupLabel = updatedDevice.getLookupLabel();
        if (deviceResult != null) {
            CallStatus callStatus = new CallStatus(CallStatusCode.SUCCESS,
                    StatusDescription.NONE);
            int risk = RSAScore.MAX_SCORE.getScore();
            AuthenticationResult authenticationResult = new AuthenticationResult(
                    AuthStatusCode.SUCCESS, risk);
            DeviceData oldDeviceData = deviceResult.getDeviceData();
            oldDeviceData.setBindingType(updatedBindingType);
            oldDeviceData.setLookupLabel(updatedLookupLabel);
            deviceResult.setAuthenticationResult(authenticationResult);
            deviceResult.setDeviceData(oldDeviceData);
            deviceResult.setCallStatus(callStatus);
        } else {
            logger.error("Failed to perform updateUserDeviceResult");
        }
        return deviceResult;
    }

    /**
     * Builds a DeviceData view of one binding: the binding itself, its type and a display label.
     * The configuration and label bundle are reread on each call, a null binding gives null, and
     * any failure is wrapped in AcspException.
     */
    private DeviceData getBindingDetails(PassMarkBindingForensics binding)
            throws AcspException {
        try {
            if (binding == null) {
                return null;
            }
            DeviceConfigService configService = (DeviceConfigService) GenConfigServiceFactory
                    .createSVCHandler(DeviceConfigService.class);
            configService.setRegionContext(Utils.getRegionContext(getUser()
                    .getUserKey(), getUser().getGroupName()));
            // determine if device nicknames that were never set should be
            // displayed
            boolean showNulls = configService.getBrowseNullDevices();
            ClassFreeConfigs deviceManagementLabel = new ClassFreeConfigs(
                    "deviceManagementLabel", getUser().getLocale());
            // Falls back to "No Label" when the bundle has no defaultLabel entry for the user's
            // locale.
            String defaultLabel = deviceManagementLabel.getString(
                    "defaultLabel", "No Label");

            DeviceData deviceData = new DeviceData();
            deviceData.assignBinding(binding);

            String label = binding.getBindingLabel();
            BindingType bindingType = binding.getBindingType();

            // Label rules, in order: null with showNulls gives the default label; a label starting
            // with '~' gives the default label; any other non-null label is used as is; null
            // without showNulls leaves the lookup label unset.
            if (Utils.isNull(label) && showNulls) {
                deviceData.setLookupLabel(defaultLabel);
            } else if (Utils.isNotNull(label) && label.startsWith("~")) {
                deviceData.setLookupLabel(defaultLabel);
            } else if (Utils.isNotNull(label)) {
                deviceData.setLookupLabel(label);
            } else if (Utils.isNull(label) && !showNulls) {
                // Do nothing about null (empty label)
            }
            deviceData.setBindingType(bindingType);
            return deviceData;
        } catch (Throwable e) {
            throw new AcspException(e);
        }
    }

    /**
     * Identifies the request's device and binds it to the user. The payload becomes a device
     * request and a device object, and status flags are applied. Aggregators stop early. Otherwise
     * the device is recovered from candidates, reused from the stored value, or marked new, and a
     * reused device must pass the risk, token and detail checks. A new record is generated when
     * needed, a binding is cached on the user, the device is set on the session, and deviceResult
     * is filled. Each decision adds a fact to acspFactList.
     */
    private void handleAuthentication(
            CredentialDataPayload credentialDataPayload) throws RsaException,
            PassMarkException {
        if (logger.isDebugEnabled()) {
            logger.debug("Start method handleAuthentication()");
        }
        DeviceRequest deviceDataPayload = null;
        // authenticate always sets deviceResult before calling this method, so the default built
        // here matters only if that order changes.
        if (deviceResult == null) {
            CallStatus callStatus = new CallStatus(CallStatusCode.ERROR,
                    StatusDescription.NONE);
            int risk = RSAScore.MAX_SCORE.getScore();
            AuthenticationResult authenticationResult = new AuthenticationResult(
                    AuthStatusCode.FAIL, risk);
            deviceResult = new DeviceResult();
            deviceResult.setAuthenticationResult(authenticationResult);
            deviceResult.setCallStatus(callStatus);
        }
        // The failure branches below record SYSTEM_ERROR in this status before throwing.
        CallStatus callStatus = deviceResult.getCallStatus();
        if (pmSession == null) {
            logger.debug("On Authentication - DeviceAcsp"
                    + " cannot operate outside of a PMSession.");
            callStatus.setStatusDescription(StatusDescription.SYSTEM_ERROR);
            throw new AcspException("DeviceAcsp "
                    + "cannot operate outside of a PMSession.");
        }
        // deviceAcspValue comes only from the Object-taking initialize. Without it there is no
        // stored device, binding or candidate list to decide from.
        if (deviceAcspValue == null) {
            logger.debug("On Authentication - DeviceAcsp"
                    + " cannot operate outside of a PMSession: "
                    + "DeviceAcspValue is null.");
            callStatus.setStatusDescription(StatusDescription.SYSTEM_ERROR);
            throw new AcspException("DeviceAcsp "
                    + "cannot operate outside of a PMSession: "
                    + "DeviceAcspValue is null.");
        }
        try {
            logger.debug("On Authentication - Retrieving DeviceDataPayload");
            // Any credential payload that is not a DeviceRequest fails here with SYSTEM_ERROR.
            deviceDataPayload = (DeviceRequest) credentialDataPayload;
        } catch (Throwable e) {
            logger.error("On Authentication - Wrong payload type passed");
            callStatus.setStatusDescription(StatusDescription.SYSTEM_ERROR);
            throw new AcspException(e);
        }


        DeviceConfigService configService = (DeviceConfigService) GenConfigServiceFactory
                .createSVCHandler(DeviceConfigService.class);
        // The region context here is the org name from the user key, not the key-and-group context
        // used by manage and getBindingDetails.
        configService.setRegionContext(getUser().getUserKey()
                .getOrgName().toString());
        PassMarkDeviceRequest pmDeviceRequest = getDeviceRequestFromPayload(deviceDataPayload);
        // The identifier params travel through the request map as text under
        // DEVICE_IDENTIFIER_PARAMS and are parsed back here. When this yields null, recovery reads
        // the separate simId, phoneNumber, hardwareId and otherId entries instead.
        DeviceIdentifierParams deviceIdentifierParams = DeviceIdentifierParams
                .getDeviceIdentifierParamsfrmStr(pmDeviceRequest
                        .get("DEVICE_IDENTIFIER_PARAMS"));
        boolean genNewDevice = false;
        boolean doDeviceRiskChecks = false; // do we need to check device's risk
                                            // factors
        String deviceId = null;

        // The device object is built from the request data alone. Whether it matches a stored
        // device is decided further down.
        deviceImpl = DeviceFactory.create(
                deviceDataPayload.getChannelIndicatorType(), pmDeviceRequest);

        // Set the current user id on the device record
        String userIdString = getUser().getUID();
        if (Utils.isNotNull(userIdString)) {
            // The user id text must be numeric, or the Integer constructor throws.
            int userId = new Integer(userIdString).intValue();
            deviceImpl.setCurrentUserId(userId);
        }

        if (deviceDataPayload.isDisableCookieCreation()) {
            if (logger.isDebugEnabled())
                logger.debug("There is no need to create/rotate a new cookie"
                        + " since DisableCookieCreation "
                        + "flag is set to true for this request. Typical for "
                        + "Async analyze calls");
            // Requests with DisableCookieCreation mark the device ASYNC. This method does nothing
            // else with the flag.
            deviceImpl.addStatus(PassMarkDevice.ASYNC);
        }
        if (deviceDataPayload.retrieveDisableDeviceCredential()) {
            logger.debug("handleAuthentication(): There is no need to"
                    + " perform device authentication"
                    + " since DisableDeviceCredentialFlag is set to true for "
                    + "this request.");
            // A DISABLED device is never given a new record below, and manage refuses to operate
            // from it.
            deviceImpl.addStatus(PassMarkDevice.DISABLED);
        }
        // Aggregators add only the device.aggregator=true fact and fill the result. Recovery, the
        // binding and pmSession.setDevice are all skipped on this path.
        if (isAggregators()) {
            logger.debug("handleAuthentication(): This is an "
                    + "aggregator: " + deviceImpl);
            AcspFact aggregatorFact = new AcspFact("device.aggregator",
                    Boolean.TRUE, DataType.BOOLEAN);
            aggregatorFact.setRiskFactName("device.aggregator");
            acspFactList.add(aggregatorFact);

            populateDeviceResult(deviceDataPayload);
            if (logger.isDebugEnabled()) {
                logger.debug("End method handleAuthentication()");
            }
            return;
        }
        // Non-aggregators always start with aggregator=false and tokenHeaderMismatch=false. The
        // mismatch fact object is kept so the token check below can change it in place.
        AcspFact aggregatorFact = new AcspFact("device.aggregator",
                Boolean.FALSE, DataType.BOOLEAN);
        aggregatorFact.setRiskFactName("device.aggregator");
        acspFactList.add(aggregatorFact);
        AcspFact headerMismatchFact = new AcspFact("device.tokenHeaderMismatch",
                Boolean.valueOf(false), DataType.BOOLEAN);
        headerMismatchFact.setRiskFactName("device.tokenHeaderMismatch");
        acspFactList.add(headerMismatchFact);

        // The snapshot supplies either one stored device with its binding, or a list of candidate
        // bindings for recovery.
        DeviceValue deviceValue = deviceAcspValue.getDeviceValue();
        BindingValue bindingValue = deviceAcspValue.getBindingValue();
        List deviceBindingsList = deviceAcspValue.getDeviceBindingsList();
        boolean deviceRecoveryEnabled = false;
        boolean otherDeviceParamVerifyEnabled = false;

        configService.setRegionContext(getUser().getUserKey()
                .getOrgName().toString());
        // When enabled, a device whose token matched must also match on its other identifiers
        // before it is reused.
        otherDeviceParamVerifyEnabled = configService
                .getEnableOtherDeviceParamVerification();

        // Recovery is enabled or not based on the SIM id, phone number, hardware id, other id,
        // channel, browser string and configuration. The same inputs come from the parsed params
        // or straight from the request map.
        if (deviceIdentifierParams != null) {
            deviceRecoveryEnabled = PassMarkDeviceImpl
                    .isDeviceRecoveryEnabled(deviceIdentifierParams.getSim_id(),
                            deviceIdentifierParams.getPhone_no(),
                            deviceIdentifierParams.getHardware_id(),
                            deviceIdentifierParams.getOther_id(),
                            deviceDataPayload.getChannelIndicatorType(),
                            pmDeviceRequest
                                    .get("browserString"),
                            configService);
        } else {
            deviceRecoveryEnabled = PassMarkDeviceImpl
                    .isDeviceRecoveryEnabled(
                            pmDeviceRequest
                                    .get("simId"),
                            pmDeviceRequest
                                    .get("phoneNumber"),
                            pmDeviceRequest
                                    .get("hardwareId"),
                            pmDeviceRequest
                                    .get("otherId"),
                            deviceDataPayload.getChannelIndicatorType(),
                            pmDeviceRequest
                                    .get("browserString"),
                            configService);
        }
        // Recovery runs only when enabled, no single stored device was found and candidates exist.
        // Example: a user bound to devices A and B arrives with a token for neither; if recovery
        // matches B, B's binding is reused and the confidence and generation become facts.
        if (deviceRecoveryEnabled && deviceValue == null && bindingValue == null
                && deviceBindingsList != null && !deviceBindingsList.isEmpty()) {
            logger.debug("handleAuthentication(): "
                    + "Attempting device recovery for device " + deviceImpl);

            bindingValue = doDeviceRecovery(deviceBindingsList,
                    deviceIdentifierParams);

            // A failed recovery adds recoveryMatches=false and forces a new device record.
            if (bindingValue == null) {
                logger.debug("handleAuthentication(): Device Recovery Failed"
                        + " for device " + deviceImpl + ", Generating new "
                        + "device");
                // Device Recovery Failed. Create new device.
                AcspFact recoveredFact = new AcspFact(
                        "device.source.recoveryMatches",
                        Boolean.valueOf(false), DataType.BOOLEAN);
                recoveredFact.setRiskFactName("device.source.recoveryMatches");
                acspFactList.add(recoveredFact);
                genNewDevice = true;
            } else {
                logger.debug("handleAuthentication(): Device Recovery"
                        + " Passed for device " + deviceImpl + "; adding acsp "
                        + "facts");
                // Confidence and generation are read after doDeviceRecovery has called recoverFrom
                // on deviceImpl.
                AcspFact recoveryConfidenceFact = new AcspFact(
                        "device.source.recoveryConfidence", new Float(
                                deviceImpl.getRecoveryConfidence()),
                        DataType.FLOAT);
                recoveryConfidenceFact
                        .setRiskFactName("device.source.recoveryConfidence");
                acspFactList.add(recoveryConfidenceFact);

                AcspFact recoveryGenerationFact = new AcspFact(
                        "device.source.recoveryGeneration",
                        Integer.valueOf(deviceImpl.getRecoveryGeneration()),
                        DataType.INTEGER);
                recoveryGenerationFact
                        .setRiskFactName("device.source.recoveryGeneration");
                acspFactList.add(recoveryGenerationFact);
                // populateDeviceResult reads this flag to report how a hard-bound device was
                // matched.
                recovered = true;
            }
        } else if (deviceValue != null) {
            logger.debug("handleAuthentication(): Device Exists: "
                    + deviceImpl);
            // Only a reused stored device goes through the risk checks below. Recovered and new
            // devices skip them.
            deviceImpl.populateFromDeviceValue(deviceValue);
            doDeviceRiskChecks = true;
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("handleAuthentication(): Set genNewDevice "
                        + "to true.");
            }
            genNewDevice = true;

        }

        deviceId = deviceImpl.getDeviceID();

        // Each check can reject the reused device. A stored MAX_SCORE marks it high-risk, an
        // invalid token raises it to MAX_SCORE, and a token match whose other details disagree
        // does the same. Every rejection unbinds it from the user, drops the binding, commits the
        // device and forces a new record.
        if (doDeviceRiskChecks && !genNewDevice) {
            RSAScore deviceRiskScore = deviceImpl.getRiskScore();
            if (RSAScore.MAX_SCORE.equals(deviceRiskScore)) {
                AcspFact highRiskFact = new AcspFact("device.highRisk", null,
                        DataType.NONE);
                highRiskFact.setRiskFactName("device.highRisk");
                acspFactList.add(highRiskFact);

                // The old binding is removed and bindingValue cleared, so the new record below
                // starts without that binding.
                getUser().unbindDevice(deviceImpl);
                bindingValue = null;
                deviceImpl.commit();

                AuditLogger.log("DEVICE_HIGH_RISK", null);

                logger.warn("handleAuthentication(): Device " + deviceId
                        + " was previously marked as high-risk, "
                        + "moving to a new device record");

                genNewDevice = true;
            }

            // The token check runs only when the request carried a token.
            if (!genNewDevice && (deviceImpl.getRequestToken() != null)) {
                boolean doDeviceTokenTheftCheck = configService
                        .getDoDeviceTokenTheftCheck();
                if (logger.isDebugEnabled()) {
                    logger.debug("handleAuthentication(): doDeviceTokenTheftCheck "
                            + "= " + doDeviceTokenTheftCheck);
                }
                // The configured theft-check flag is passed to the device's own validity check.
                if (!deviceImpl.verifyTokenValidity(doDeviceTokenTheftCheck)) {
                    // Changes the fact object already in acspFactList, so no second mismatch fact
                    // is added.
                    headerMismatchFact.setValue(true);
                    AuditLogger.log("DEVICE_TOKEN_HEADER_MISMATCH", null);

                    logger.warn("Got invalid token for device " + deviceId
                            + ";  setting its risk score to MAX_SCORE");

                    getUser().unbindDevice(deviceImpl);
                    bindingValue = null;
                    deviceImpl.setRiskScore(RSAScore.MAX_SCORE);
                    deviceImpl.commit();

                    genNewDevice = true; // generate new device record

                } else { //the tokens are valid
                    // confirm, with other device details, that the device is
                    // the same as the token's
                    if (otherDeviceParamVerifyEnabled) {
                        // The current device is its only candidate, so this call confirms or
                        // rejects it. A null result means its details did not match.
                        List candidateDeviceList = new ArrayList();
                        candidateDeviceList.add(deviceImpl);
                        PassMarkDeviceImpl recoveredDevice = deviceImpl
                                .verifyDeviceDetails(deviceImpl,
                                        candidateDeviceList,
                                        getUser(),
                                        deviceIdentifierParams);
                        logger.debug("recoveredDevice:" + recoveredDevice);
                        if (recoveredDevice == null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Device mismatch though token was "
                                        + "matched,  setting its risk score to "
                                        + "MAX_SCORE");
                            }
                            getUser().unbindDevice(deviceImpl);
                            bindingValue = null;
                            deviceImpl.setRiskScore(RSAScore.MAX_SCORE);
                            deviceImpl.commit();
                            genNewDevice = true; // generate new device record
                        }
                    }
                }
            }
        }

        // A DISABLED device never gets a new record, even when recovery failed or the stored
        // device was rejected.
        if (genNewDevice
                && !(deviceImpl.isStatus(PassMarkDevice.DISABLED))) {
            // Create a new deviceImpl in case the deviceImpl is null.
            if (deviceImpl == null) {
                deviceImpl = DeviceFactory
                        .create(
                                deviceDataPayload.getChannelIndicatorType(),
                                pmDeviceRequest);
            }
            // After generateNewDeviceRecord the device has a new id and creation date. The date is
            // reported as the device.created fact.
            deviceImpl
                    .generateNewDeviceRecord(getUser(), getUser().getUserKey());

            // add the device.created fact with the device's creation date
            AcspFact deviceCreatedFact = new AcspFact("device.created",
                    deviceImpl.getCreateDate(), DataType.STRING);
            deviceCreatedFact.setRiskFactName("device.created");
            acspFactList.add(deviceCreatedFact);
        }

        // Read again because recovery or a new record may have changed the id.
        deviceId = deviceImpl.getDeviceID();
        if (logger.isDebugEnabled()) {
            logger.debug("handleAuthentication(): new device id is "
                    + deviceId);
        }

        // Create a binding for the device and attach it to the user.
        PassMarkBindingForensics binding = null;
        // A recovered or stored binding value is wrapped with the device object. Otherwise a new
        // non-temporary binding is built for the device id with no user id.
        if (bindingValue != null) {
            binding = new PassMarkBindingImpl(null, bindingValue, deviceImpl,
                    null);
        } else {
            binding = new PassMarkBindingImpl(deviceId, false, null);
        }
        if (getUser() != null) {
            binding.setUserKey(getUser().getUserKey());
            if (Utils.isNotNull(getUser().getUID()))
                binding.setUserId(Integer.valueOf(getUser().getUID()));
            // The binding is cached on the user under the final device id, which is where
            // isHardBound and populateCurrentDeviceData look it up.
            getUser().setBinding(deviceId, binding);
        } else {
            logger.debug("Failed to create a binding for user since user "
                    + "is null.");
        }

        // The device is published on the session before the result is filled. The result's success
        // then depends on the binding just cached being HARD_BIND.
        pmSession.setDevice(deviceImpl);
        populateDeviceResult(deviceDataPayload);
        if (logger.isDebugEnabled()) {
            logger.debug("End method handleAuthentication()");
        }
    }

    /**
     * Tries to recover the current device from the user's bound devices.
     * 
     * @param deviceBindingsList
     * @param deviceIdentifierParams
     * @return the recovered device's binding, or null
     * @throws RsaException
     * @throws PassMarkException
     */

    private BindingValue doDeviceRecovery(List deviceBindingsList,
            DeviceIdentifierParams deviceIdentifierParams) throws RsaException,
            PassMarkException {
        if (logger.isDebugEnabled())
            logger.debug("Start method doDeviceRecovery()");
        if (!isInitialized()) {
            throw new McfException("This DeviceAcsp is not initialized yet.");
        }

        UserDAO.DeviceBindingValue currDeviceBinding = null;
        PassMarkDeviceImpl recoveredDevice = null;
        BindingValue bindingValue = null;

        if (deviceBindingsList != null && !deviceBindingsList.isEmpty()) {

            if (logger.isDebugEnabled()) {
                logger.debug("doDeviceRecovery(): Preparing the list of "
                        + "candidates for recovery");
            }
            // Candidates are the devices of the user's bindings, minus those already at MAX_SCORE
            // risk.
            List candidateDeviceList = new ArrayList(deviceBindingsList.size());
            Iterator iter = deviceBindingsList.iterator();
            while (iter.hasNext()) {

                currDeviceBinding = (UserDAO.DeviceBindingValue) iter.next();

                // A device object is created from each stored device value so it can be compared
                // with the current request.
                PassMarkDeviceImpl tmpDeviceImpl = DeviceFactory
                        .create(currDeviceBinding.device);
                // don't add 'max score' since it won't get identified anyway
                if (!RSAScore.MAX_SCORE.equals(tmpDeviceImpl.getRiskScore())) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("doDeviceRecovery(): Adding a candidate "
                                + "for recovery");
                    }
                    candidateDeviceList.add(tmpDeviceImpl);
                }
            }

            Stopwatch stopwatch = new Stopwatch("pmSystem.recoverDevice "
                    + "Execution");
            stopwatch.start();
            // DeviceRecoveryHelper returns the best matching candidate for the current device, or
            // null. The elapsed time is logged at debug level.
            recoveredDevice = DeviceRecoveryHelper.recoverDevice(
                    deviceImpl, candidateDeviceList, getUser(),
                    deviceIdentifierParams);
            stopwatch.stop();
            if (logger.isDebugEnabled())
                logger.debug(stopwatch.toString());

            if (recoveredDevice != null) {
                // The current device takes over the recovered device's identity. The original
                // binding list is then searched for that device's binding.
                deviceImpl.recoverFrom(recoveredDevice);

                String deviceId = recoveredDevice.getDeviceID();

                // Find the recovered device's binding from the global list
                iter = deviceBindingsList.iterator();
                while (iter.hasNext()) {
                    UserDAO.DeviceBindingValue dbv = (UserDAO.DeviceBindingValue) iter.next();
                    // The first binding whose device id equals the recovered id is returned.
                    if (deviceId.equals(dbv.binding.getDeviceID())) {
                        bindingValue = dbv.binding;
                        break;
                    }
                }
                assert bindingValue != null;

                // The recovered id is put into the logging context before the audit entry, so the
                // entry can carry it.
                MDCLogUtils.setLogContext("deviceidtag", deviceId);
                AuditLogger.log("DEVICE_ID_RECOVERED", null);

                return bindingValue;
            } else {

                // Couldn't recover
                if (logger.isDebugEnabled())
                    logger.debug("doDeviceRecovery(): Couldn't recover device "
                            + "- create new one");
                if (logger.isDebugEnabled())
                    logger.debug("End method doDeviceRecovery()");
                return null;
            }
        } else {
            if (logger.isDebugEnabled())
                logger.debug("doDeviceRecovery(): There is no "
                        + "candidate to attempt device recovery.");
            if (logger.isDebugEnabled())
                logger.debug("End method doDeviceRecovery()");
            return null;
        }
    }

    /**
     * Removes all of the user's bindings, whatever types are passed; non-default arguments only
     * cause warnings. Database removal runs only for users that are persistent and not new, but
     * the binding count is set to zero for every user. A missing DAO or any other failure becomes
     * an AcspException.
     */
    private void updateAllDeviceBindings(BindingType currentBindingType,
            BindingType newBindingType) throws AcspException {
        assert (isInitialized());
        assert (getUser() != null);

        try {
            // only unbinding all devices is supported
            if (currentBindingType != null) {
                logger.warn("updateAllDeviceBindings does not support anything but unbind all devices in 6.0. This call will remove all bindings.");
            }
            if (newBindingType == null
                    || !newBindingType.equals(BindingType.NONE)) {
                logger.warn("updateAllDeviceBindings does not support anything but unbind all devices in 6.0. This call will remove all bindings.");
            }
            BindingDAO bindingDao = (BindingDAO) DAOFactory.getDAO("Bindings");
            if (bindingDao == null) {
                throw new AcspException("Failed to retreive bindingDAO.");
            }
            if ((getUser().isPersistent())
                    && (!getUser().isNew())) {
                bindingDao.removeUserBindings(getUser().getUserKey());
            }
            getUser().setBindingCount(0);
        } catch (Throwable e) {
            throw new AcspException("Unable to delete all bindings", e);
        }
    }

    /**
     * Requires initialize and a device already built by handleAuthentication, and reports the
     * device's AGGREGATOR status.
     */
    private boolean isAggregators() throws McfException {

        if (!isInitialized()) {
            throw new McfException("This DeviceAcsp is not initialized yet.");
        }
        boolean isAggregator = deviceImpl.isStatus(PassMarkDevice.AGGREGATOR);

        if (logger.isDebugEnabled()) {
            logger.debug("isAggregators(): isAggregators = " + isAggregator);
        }
        return isAggregator;
    }

    /**
     * Rebuilds the result's status and authentication fields. It starts with FAIL, MAX_SCORE and
     * SUCCESS call status, and turns to SUCCESS when the device is hard-bound to the user or is an
     * aggregator. Risk is the device's score, or MIN_SCORE when it has none, and device data comes
     * from populateCurrentDeviceData. Facts are appended on every call, so a repeat authenticate
     * adds another device.source.bound.
     */
    private DeviceResult populateDeviceResult(DeviceRequest deviceRequest)
            throws McfException {
        if (logger.isDebugEnabled()) {
            logger.debug("Start method populateDeviceResult()");
        }
        assert (initialized == true);
        assert (getUser() != null);
        assert (deviceImpl != null);

        AuthenticationResult authenticationResult = new AuthenticationResult(
                AuthStatusCode.FAIL, RSAScore.MAX_SCORE.getScore());
        CallStatus callStatus = new CallStatus(CallStatusCode.SUCCESS,
                StatusDescription.NONE);
        deviceResult.setAuthenticationResult(authenticationResult);
        deviceResult.setCallStatus(callStatus);

        if (deviceImpl != null && getUser() != null) {

            // Hard-bound means the user's cached binding for this device has type HARD_BIND. Any
            // other type, or no binding, counts as unbound.
            if (isHardBound(deviceImpl.getDeviceID())) {
                AcspFact deviceBoundFact = new AcspFact("device.source.bound",
                        new Boolean(true), DataType.BOOLEAN);
                deviceBoundFact.setRiskFactName("device.source.bound");
                acspFactList.add(deviceBoundFact);

                // Add the fact telling how the device was matched
                if (recovered) {
                    AcspFact recoveredFact = new AcspFact(
                            "device.source.recoveryMatches",
                            new Boolean(true), DataType.BOOLEAN);
                    recoveredFact
                            .setRiskFactName("device.source.recoveryMatches");
                    acspFactList.add(recoveredFact);
                } else {
                    // Cookie outranks flash: with both tokens in the request only cookieMatches is
                    // added. With a null request, as on a repeat authenticate, neither is added.
                    if (deviceRequest != null
                            && Utils.isNotNull(deviceRequest
                                    .getDeviceTokenCookie())) {
                        AcspFact recoveredFact = new AcspFact(
                                "device.source.cookieMatches",
                                Boolean.valueOf(true), DataType.BOOLEAN);
                        recoveredFact
                                .setRiskFactName("device.source.cookieMatches");
                        acspFactList.add(recoveredFact);
                    } else if (deviceRequest != null
                            && Utils.isNotNull(deviceRequest
                                    .getDeviceTokenFSO())) {
                        AcspFact recoveredFact = new AcspFact(
                                "device.source.flashMatches",
                                Boolean.valueOf(true), DataType.BOOLEAN);
                        recoveredFact
                                .setRiskFactName("device.source.flashMatches");
                        acspFactList.add(recoveredFact);
                    }
                }
                authenticationResult.setAuthStatusCode(AuthStatusCode.SUCCESS);
            } else {
                // Device was either AGGREGATOR or not yet bound
                if (deviceImpl.isStatus(PassMarkDevice.AGGREGATOR)) {
                    authenticationResult
                            .setAuthStatusCode(AuthStatusCode.SUCCESS);
                } else {
                    AcspFact deviceBoundFact = new AcspFact(
                            "device.source.bound", Boolean.valueOf(false),
                            DataType.BOOLEAN);
                    deviceBoundFact.setRiskFactName("device.source.bound");
                    acspFactList.add(deviceBoundFact);
                    authenticationResult.setAuthStatusCode(AuthStatusCode.FAIL);
                }
            }
            // The result's risk follows the device. Example: a device with no stored score reports
            // MIN_SCORE even when authentication failed.
            RSAScore risk = deviceImpl.getRiskScore();
            if (risk == null) {
                risk = RSAScore.MIN_SCORE;
            }
            // the result's risk is the device's risk score
            authenticationResult.setRisk(risk.getScore());

            // populate DeviceData
            DeviceData deviceData = populateCurrentDeviceData();
            deviceResult.setDeviceData(deviceData);

            if (logger.isDebugEnabled()) {
                logger.debug("End method populateDeviceResult()");
            }
            return deviceResult;
        } else {
            authenticationResult.setAuthStatusCode(AuthStatusCode.FAIL);
            authenticationResult.setRisk(RSAScore.MAX_SCORE.getScore());
            callStatus.setStatusCode(CallStatusCode.ERROR);
            callStatus.setStatusDescription(StatusDescription.SYSTEM_ERROR);
            return deviceResult;
        }
    }

    /**
     * Returns false when there is no cached binding for the id or its type is null. Only HARD_BIND
     * returns true.
     */
    private boolean isHardBound(String deviceId) {
        PassMarkBindingForensics binding = getUser().getBinding(deviceId);
        if (binding == null) {
            return false;
        }
        BindingType bindingType = binding.getBindingType();
        if (bindingType == null) {
            return false;
        }
        if (bindingType.equals(BindingType.HARD_BIND)) {
            return true;
        }
        return false;
    }

    /**
     * Finishes a manage response. It sets the account id from the user key, makes sure the user
     * has a cached DeviceResult with device data, and then aligns that result with the binding
     * cached for deviceId. A null user key throws.
     */
    private CredentialManagementResponsePayload populateDeviceManagementResponsePayload(
            DeviceManagementResponsePayload deviceManagementResponsePayload,
            String deviceId) throws AcspException {
        assert (getUser() != null);
        if (deviceManagementResponsePayload == null) {
            CallStatus callStatus = new CallStatus(CallStatusCode.ERROR,
                    StatusDescription.NONE);
            deviceManagementResponsePayload = new DeviceManagementResponsePayload();
            deviceManagementResponsePayload.setCallStatus(callStatus);
        }
        UserKey userKey = getUser().getUserKey();
        if (userKey == null) {
            throw new AcspException("Failed to populate "
                    + "DeviceManagementResponsePayload because userkey is null.");
        }
        deviceManagementResponsePayload.setAcspAccountId(userKey.toString());
        DeviceResult userDeviceResult = getUser().getDeviceResult();
        // A user without a cached result gets a new, otherwise empty one, and its device data is
        // then filled from the current device.
        if (userDeviceResult == null) { // Create a new object
            userDeviceResult = new DeviceResult();
            getUser().setDeviceResult(userDeviceResult);
        }
        DeviceData userDeviceData = userDeviceResult.getDeviceData();
        if (userDeviceData == null) {
            userDeviceData = populateCurrentDeviceData();
            userDeviceResult.setDeviceData(userDeviceData);
        }

        PassMarkBindingForensics binding = getUser().getBinding(deviceId);
        if (binding != null) {
            if (binding.isTemporary()) {
                // Replaces the status object, so for a temporary binding this message overrides
                // the SUCCESS set by manage.
                deviceManagementResponsePayload.setCallStatus(new CallStatus(
                        CallStatusCode.SUCCESS, new StatusDescription(
                                "Action is challenge, "
                                        + "the binding is temporary "
                                        + "until authentication")));
            }
            DeviceData tempDeviceData = getBindingDetails(binding);
            // Only HARD_BIND changes the cached result, marking it SUCCESS with MIN_SCORE risk.
            // Other types leave its status and risk as they were.
            if (BindingType.HARD_BIND.equals(tempDeviceData.getBindingType())) {
                userDeviceData.setBindingType(BindingType.HARD_BIND);
                userDeviceResult.setAuthenticationResult(new AuthenticationResult(
                        AuthStatusCode.SUCCESS, RSAScore.MIN_SCORE.getScore()));
            }

            String tempLookupLabel = tempDeviceData.getLookupLabel();
            // Only a non-null display label, possibly the default label, is copied to the cached
            // data.
            if (Utils.isNotNull(tempLookupLabel)) {
                if (userDeviceData != null) {
                    userDeviceData.setLookupLabel(tempLookupLabel);
                }
            }
        }
        return deviceManagementResponsePayload;
    }

    /**
     * Describes the current device from the user's cached binding, or from a fresh unsaved binding
     * when none is cached. The same token goes into both the cookie and FSO fields. The lookup
     * label is then set to the raw binding label, replacing any default label from
     * getBindingDetails. Returns null before any device is identified.
     */
    private DeviceData populateCurrentDeviceData() throws AcspException {
        if (deviceImpl != null) {
            PassMarkBindingForensics binding = getUser().getBinding(
                    deviceImpl.getDeviceID());

            if (binding == null) {
                binding = new PassMarkBindingImpl(deviceImpl.getDeviceID(),
                        false, getUser().getUID());
            }
            DeviceData deviceData = getBindingDetails(binding);
            deviceData.setBindingType(binding.getBindingType());
            // Add device tokens
            String deviceToken = deviceImpl.getToken();
            deviceData.setDeviceTokenCookie(deviceToken);
            deviceData.setDeviceTokenFSO(deviceToken);
            deviceData.setLookupLabel(binding.getBindingLabel());
            return deviceData;
        }
        return null;
    }

    /**
     * Builds the device from a payload the same way handleAuthentication does and returns its id.
     * It returns null for a null payload or for an aggregator or disabled device. No user, binding
     * or recovery is involved, so the id may differ from the one authentication finally uses.
     */
    public static String getDeviceIdFromRequest(DeviceRequest deviceDataPayload) {
        if (deviceDataPayload == null) {
            return null;
        }
        PassMarkDeviceRequest pmDeviceRequest = getDeviceRequestFromPayload(deviceDataPayload);
        PassMarkDeviceImpl deviceImpl = DeviceFactory
                .create(deviceDataPayload.getChannelIndicatorType(),
                        pmDeviceRequest);
        String deviceId = null;
        if ((!(deviceImpl
                .isStatus(PassMarkDevice.AGGREGATOR)))
                && (!(deviceImpl
                        .isStatus(PassMarkDevice.DISABLED)))) {
            deviceId = deviceImpl.getDeviceID();
        }
        return deviceId;
    }

    /**
     * Flattens a DeviceRequest into the string-keyed device request that DeviceFactory reads.
     * Header, token and address fields are put directly, including nulls. Identifier objects,
     * geolocation, DOM elements, JS events and the page id are added through helpers that skip
     * null values. A null payload gives null.
     */
    public static PassMarkDeviceRequest getDeviceRequestFromPayload(
            DeviceRequest deviceRequestPayload) {
        if (deviceRequestPayload == null) {
            return null;
        }
        // Create a new device request and populate the attributes
        PassMarkDeviceRequest passMarkDeviceRequest = new PassMarkDeviceRequest();

        String cookieToken = deviceRequestPayload.getDeviceTokenCookie();

        passMarkDeviceRequest.put("browserString",
                deviceRequestPayload.getUserAgent());
        passMarkDeviceRequest.put("cookieToken",
                cookieToken);
        passMarkDeviceRequest.put("pm_fp",
                deviceRequestPayload.getDevicePrint());
        passMarkDeviceRequest.put("fsoToken",
                deviceRequestPayload.getDeviceTokenFSO());
        passMarkDeviceRequest.put("http-accept",
                deviceRequestPayload.getHttpAccept());
        passMarkDeviceRequest.put("http-accept-lang",
                deviceRequestPayload.getHttpAcceptLanguage());
        passMarkDeviceRequest.put("http-accept-chars",
                deviceRequestPayload.getHttpAcceptChars());
        passMarkDeviceRequest.put("http-accept-encoding",
                deviceRequestPayload.getHttpAcceptEncoding());
        passMarkDeviceRequest.put("http-referer",
                deviceRequestPayload.getHttpReferrer());
        passMarkDeviceRequest.put("ipAddress",
                deviceRequestPayload.getIpAddress());
        passMarkDeviceRequest.put("timestamp",
                deviceRequestPayload.retrieveTimestamp());
        // Stored as the text "true" or "false".
        passMarkDeviceRequest.put(
                "disableCredential", Boolean.valueOf(
                        deviceRequestPayload.retrieveDisableDeviceCredential())
                        .toString());
        passMarkDeviceRequest.put("channelIndicatorType",
                deviceRequestPayload.getChannelIndicatorType());

        //Populating device identifier params (if available)
        DeviceIdentifierParams deviceIdentifierParams = DeviceIdentifierParams
                .getDeviceIdentifierParamsFromRequestPayload(deviceRequestPayload);
        // The params are stored as their toString text, which handleAuthentication parses back
        // with getDeviceIdentifierParamsfrmStr, so the two formats must stay in step.
        if (deviceIdentifierParams != null) {
            passMarkDeviceRequest
                    .put("DEVICE_IDENTIFIER_PARAMS",
                            deviceIdentifierParams.toString());
        }

        boolean geoLocationExistInMobile = false;
        // Iterate over DeviceIdentifier array
        if (deviceRequestPayload.getDeviceIdentifier() != null) {
            for (int i = 0; i < deviceRequestPayload.getDeviceIdentifier().length; i++) {
                // Entries are dispatched by runtime type, and other types are ignored. A later
                // entry of the same kind overwrites keys written by an earlier one.
                if (deviceRequestPayload.getDeviceIdentifier()[i] instanceof MobileDevice) {

                    // NOTE: mobile device data can come either as a type MobileDevice
                    // or as JSON in getMobileSdkData(), which is parsed
                    // accordingly (see below)
                    MobileDevice mobileDevice = (MobileDevice) deviceRequestPayload
                            .getDeviceIdentifier()[i];

                    // SDK JSON, when present, is parsed into a MobileDevice that replaces the
                    // original for the rest of this entry.
                    if (mobileDevice != null && Utils.isNotNull(mobileDevice.getMobileSdkData())) {
                        // This data is in JSON format
                        ParserProvider parser = new MobileSDKJSONParser(mobileDevice);
                        mobileDevice = (MobileDevice) parser.parse(mobileDevice.getMobileSdkData());
                    }

                    // Remembered so that a JavaScript geolocation string is ignored when mobile
                    // data already supplied one.
                    if (mobileDevice.getGeoLocation() != null) {
                        geoLocationExistInMobile = true;
                    }

                    populateDeviceRequest(passMarkDeviceRequest, mobileDevice);

                } else if (deviceRequestPayload.getDeviceIdentifier()[i] instanceof ClientGenCookie) {
                    passMarkDeviceRequest
                            .put("clientGenCookie",
                                    ((ClientGenCookie) deviceRequestPayload
                                            .getDeviceIdentifier()[i])
                                            .getClientGenCookie());
                } else if (deviceRequestPayload.getDeviceIdentifier()[i] instanceof PhoneData) {
                    passMarkDeviceRequest
                        .put("areaCode",
                             ((PhoneData) deviceRequestPayload
                              .getDeviceIdentifier()[i]).getAreaCode());
			
                    passMarkDeviceRequest
                        .put("countryCode",
                             ((PhoneData) deviceRequestPayload
                              .getDeviceIdentifier()[i]).getCountryCode());
			
                    // A phone number equal to the literal 02:00:00:00:00:00, ignoring case, is
                    // stored as null under phoneNumber rather than as its value.
                    if (((PhoneData) deviceRequestPayload
                         .getDeviceIdentifier()[i]).getPhoneNo() != null &&			      
                        ((PhoneData) deviceRequestPayload
                         .getDeviceIdentifier()[i]).getPhoneNo().equalsIgnoreCase("02:00:00:00:00:00")) {
                        passMarkDeviceRequest
                            .put("phoneNumber", null);
                        logger.debug("Got 02:00:00:00:00:00 in phone no , setting it to null ");
                    } else {
                        passMarkDeviceRequest
                            .put("phoneNumber",
                                 ((PhoneData) deviceRequestPayload
                                  .getDeviceIdentifier()[i]).getPhoneNo());
                    }
			    
                    passMarkDeviceRequest
                        .put("extension",
                             ((PhoneData) deviceRequestPayload
                              .getDeviceIdentifier()[i])
                             .getExtension());
                }
            }
        }
        // Handle JavaScript Geolocation data.
        // Only handle it when mobile geolocation data doesn't exist.
        if (!geoLocationExistInMobile
                && Utils.isNotNull(deviceRequestPayload.getGeoLocation())) {
            // The injected parser is used directly, so it must have been set before a payload with
            // a geolocation string arrives.
            ParserProvider parser = getGeoLocationParser();
            GeoLocationParserValue geoValue = (GeoLocationParserValue) parser
                    .parse(deviceRequestPayload.getGeoLocation());
            populateDeviceRequest(passMarkDeviceRequest, geoValue);
        }

        if (Utils.isNotNull(deviceRequestPayload.getDomElements())) {
            ParserProvider parser = getDomElementsParser();
            DomElements domElements = (DomElements) parser
                    .parse(deviceRequestPayload.getDomElements());
            populateDeviceRequest(passMarkDeviceRequest, domElements);
        }

        if (Utils.isNotNull(deviceRequestPayload.getJsEvents())) {

            ParserProvider parser = getJsEventsParser();
            JsEvents jsEvents = (JsEvents) parser.parse(deviceRequestPayload
                    .getJsEvents());
            populateDeviceRequest(passMarkDeviceRequest, jsEvents);
        }
        // Pass the page id along
        populateDeviceRequest(passMarkDeviceRequest,
                deviceRequestPayload.getPageId(),
                "pageId");

        return passMarkDeviceRequest;
    }

    private static void populateDeviceRequest(PassMarkDeviceRequest pmDeviceRequest,
            JsEvents jsEvent) {

        // Copies the collection status, the automation flag as Boolean text, and the report
        // status. A null event adds nothing.
        if (jsEvent != null) {
            populateDeviceRequest(pmDeviceRequest, jsEvent.getStatus(),
                    "manVsMachineCollectionStatus");
            populateDeviceRequest(pmDeviceRequest, Boolean.valueOf(jsEvent
                    .getAutomated()),
                    "jsEventIsAutomated");
            populateDeviceRequest(pmDeviceRequest,
                    jsEvent.getBrowserEventReportStatus(),
                    "browserEventReportStatus");
        }
    }

    public static ParserProvider getDomElementsParser() {
        return domElementsParser;
    }

    public static ParserProvider getGeoLocationParser() {
        return geoLocationParser;
    }

    public static ParserProvider getJsEventsParser() {
        return jsEventsParser;
    }

    public static void populateDeviceRequest(PassMarkDeviceRequest pmDeviceRequest,
            DomElements domElements) {
        if (domElements != null) {

            // Array fields are joined with commas, and inputs, iframes and function names each get
            // a count key; scripts get none. Example: inputs {"a","b"} give domElementsInputs
            // "a,b" and domElementsInputsCount "2".
            populateDeviceRequest(pmDeviceRequest, domElements.getInputs(),
                    "domElementsInputs");

            if (domElements.getInputs() != null) {
                populateDeviceRequest(pmDeviceRequest,
                        Integer.valueOf(domElements.getInputs().length),
                        "domElementsInputsCount");
            }

            populateDeviceRequest(pmDeviceRequest, domElements.getIFrames(),
                    "domElementsIFRames");

            if (domElements.getIFrames() != null) {
                populateDeviceRequest(pmDeviceRequest,
                        Integer.valueOf(domElements.getIFrames().length),
                        "domElementsIFRamesCount");
            }

            populateDeviceRequest(pmDeviceRequest,
                    domElements.getFunctionNames(),
                    "domElementsFunctionNames");

            if (domElements.getFunctionNames() != null) {
                populateDeviceRequest(pmDeviceRequest,
                        Integer.valueOf(domElements.getFunctionNames().length),
                        "domElementsFunctionCount");
            }

            populateDeviceRequest(pmDeviceRequest, domElements.getScripts(),
                    "domElementsScripts");

            // The collection status is dereferenced for its code, so it has to be present whenever
            // DOM element data is.
            populateDeviceRequest(pmDeviceRequest, domElements
                    .getCollectionStatus().getCode(),
                    "domElements");
            
            populateDeviceRequest(pmDeviceRequest, domElements
                    .getExcludedCount(),
                    "domElementsExcludedCount");
		
            populateDeviceRequest(pmDeviceRequest, domElements
                    .getExcludedSize(),
                    "domElementsExcludedSize");
		
            populateDeviceRequest(pmDeviceRequest, domElements
                    .getTruncated(),
                    "domElementsTruncated");

        }
    }

    public static void populateDeviceRequest(PassMarkDeviceRequest pmDeviceRequest,
            MobileDevice mobileDevice) {
        // simId, otherId, hardwareId and the phone number are left out when equal to
        // 02:00:00:00:00:00 ignoring case. Passing a null literal selects the String[] overload,
        // which adds nothing. The phone number goes under devicePhoneId, not the phoneNumber key
        // filled from PhoneData.
        if (mobileDevice != null) {
            if (mobileDevice.getSimId() != null
                    && mobileDevice.getSimId().equalsIgnoreCase(
                            "02:00:00:00:00:00")) {
                logger.debug("Got 02:00:00:00:00:00 in simId , setting it to null ");
                populateDeviceRequest(pmDeviceRequest, null,
                        "simId");
            } else
                populateDeviceRequest(pmDeviceRequest, mobileDevice.getSimId(),
                        "simId");
            populateDeviceRequest(pmDeviceRequest, mobileDevice.getTimezone(),
                    "pm_fptz");
            if (mobileDevice.getOtherId() != null
                    && mobileDevice.getOtherId().equalsIgnoreCase(
                            "02:00:00:00:00:00")) {
                logger.debug("Got 02:00:00:00:00:00 in OtherId , setting it to null ");
                populateDeviceRequest(pmDeviceRequest, null,
                        "otherId");
            } else
                populateDeviceRequest(pmDeviceRequest, mobileDevice.getOtherId(),
                        "otherId");

            if (mobileDevice.getHardwareId() != null
                    && mobileDevice.getHardwareId().equalsIgnoreCase(
                            "02:00:00:00:00:00")) {
                logger.debug("Got 02:00:00:00:00:00 in HardwareId , setting it to null ");
                populateDeviceRequest(pmDeviceRequest, null,
                        "hardwareId");
            } else
                populateDeviceRequest(pmDeviceRequest,
                        mobileDevice.getHardwareId(),
                        "hardwareId");

            populateDeviceRequest(pmDeviceRequest,
                    mobileDevice.getWiFiMacAddress(),
                    "wiFiMacAddress");
            populateDeviceRequest(pmDeviceRequest,
                    mobileDevice.getWapClientID(),
                    "wapClientID");
            populateDeviceRequest(pmDeviceRequest,
                    mobileDevice.getVendorClientID(),
                    "vendorClientID");
            populateDeviceRequest(pmDeviceRequest, mobileDevice.getOsId(),
                    "osId");
            populateDeviceRequest(pmDeviceRequest,
                    mobileDevice.getRsaApplicationkey(),
                    "rsaApplicationkey");
            populateDeviceRequest(pmDeviceRequest,
                    mobileDevice.getVendorClientID(),
                    "vendorClientID");
            populateDeviceRequest(pmDeviceRequest,
                    mobileDevice.getCompromised(),
                    "compromised");
            populateDeviceRequest(pmDeviceRequest, mobileDevice.getEmulator(),
                    "emulator");
            if (mobileDevice.getPhoneNumber() != null
                    && mobileDevice.getPhoneNumber().equalsIgnoreCase(
                            "02:00:00:00:00:00")) {
                logger.debug("Got 02:00:00:00:00:00 in Phone No , setting it to null ");
                populateDeviceRequest(pmDeviceRequest, null,
                        "devicePhoneId");
            }

            else
                populateDeviceRequest(pmDeviceRequest,
                        mobileDevice.getPhoneNumber(),
                        "devicePhoneId");

            // Mobile geolocation is added through the GeoLocation overload. This is why
            // getDeviceRequestFromPayload skips the JavaScript geolocation when it is present.
            if (mobileDevice.getGeoLocation() != null) {
                populateDeviceRequest(pmDeviceRequest,
                        mobileDevice.getGeoLocation());
            }
        }
    }

    /**
     * Populate the common set of geolocation fields in the device request.
     * 
     * @param pmDeviceRequest
     * @param geoLocation
     */
    public static void populateDeviceRequest(PassMarkDeviceRequest pmDeviceRequest,
            GeoLocation geoLocation) {
        if (geoLocation != null) {
            if (geoLocation.getLatitude() != null) {
                populateDeviceRequest(pmDeviceRequest,
                        geoLocation.getLatitude(),
                        "geoLocationLatitude");
            }
            if (geoLocation.getLongitude() != null) {
                populateDeviceRequest(pmDeviceRequest,
                        geoLocation.getLongitude(),
                        "geoLocationLongitude");
            }
            // Accuracy is rounded half up with Math.round and stored as a whole number. Example:
            // 12.5 becomes 13 and 12.4 becomes 12.
            if (geoLocation.getHorizontalAccuracy() != null) {
                // Round to a whole Long value
                populateDeviceRequest(pmDeviceRequest,
                        Long.valueOf(Math.round(geoLocation
                                .getHorizontalAccuracy().doubleValue())),
                        "geoLocationHorizontalAccuracy");
            }
            if (geoLocation.getTimestamp() != null) {
                populateDeviceRequest(pmDeviceRequest,
                        geoLocation.getTimestamp(),
                        "geoLocationTimestamp");
            }
            if (geoLocation.getStatusCode() != null) {
                populateDeviceRequest(pmDeviceRequest,
                        geoLocation.getStatusCode(),
                        "geoLocationStatusCode");
            }
        }
    }

    /**
     * Populate the common set of geolocation fields in the device request.
     * 
     * @param pmDeviceRequest
     * @param geoValue
     */
    protected static void populateDeviceRequest(PassMarkDeviceRequest pmDeviceRequest,
            GeoLocationParserValue geoValue) {
        // Unlike the GeoLocation overload, accuracy is copied unrounded. Null fields are skipped
        // by the Object helper.
        if (geoValue != null) {
            populateDeviceRequest(pmDeviceRequest, geoValue.getLatitude(),
                    "geoLocationLatitude");
            populateDeviceRequest(pmDeviceRequest, geoValue.getLongitude(),
                    "geoLocationLongitude");
            populateDeviceRequest(pmDeviceRequest,
                    geoValue.getHorizontalAccuracy(),
                    "geoLocationHorizontalAccuracy");
            populateDeviceRequest(pmDeviceRequest, geoValue.getStatusCode(),
                    "geoLocationStatusCode");
            populateDeviceRequest(pmDeviceRequest, geoValue.getTimeStamp(),
                    "geoLocationTimestamp");
        }
    }

    /**
     * Only populate the device request if the attribute exists
     * 
     * @param passMarkDeviceRequest
     * @param value
     * @param attrName
     */
    public static void populateDeviceRequest(PassMarkDeviceRequest passMarkDeviceRequest,
            String[] value, String attrName) {
        // Example: {"x","y"} is stored as "x,y". A null array adds nothing, so a value set earlier
        // under the same key stays.
        if (value != null) {
            passMarkDeviceRequest.put(attrName,
                    Utils.join(Arrays.asList(value), ","));
        }
    }

    /**
     * Only populate the device request if the attribute exists
     * 
     * @param passMarkDeviceRequest
     * @param value
     * @param attrName
     */
    public static void populateDeviceRequest(PassMarkDeviceRequest passMarkDeviceRequest,
            Object value, String attrName) {
        // Non-array values are stored by toString, so numbers and Booleans become their text form.
        // Null values are skipped.
        if (value != null) {
            passMarkDeviceRequest.put(attrName, value.toString());
        }
    }

    /**
     * @param limit
     *            the maximum number of bindings to return
     */
    private List retrieveAllBindings(int limit) throws Exception {
        // Reads up to limit bindings for the user's numeric id through BindingDAO. A user without
        // a UID or a missing DAO throws AcspException, and a non-numeric UID throws
        // NumberFormatException from parseInt.
        if (logger.isDebugEnabled()) {
            logger.debug("Start method retrieveAllBindings()");
        }
        assert (getUser() != null);
        if (getUser() == null) {
            throw new AcspException("User object is not populated yet.");
        }

        BindingDAO bindingDao = (BindingDAO) DAOFactory.getDAO("Bindings");
        if (bindingDao == null) {
            throw new AcspException("Failed to retrieve bindingDAO.");
        }

        if (getUser().getUID() != null) {
            int userId = Integer.parseInt(getUser().getUID());
            List allBindings = bindingDao.getAllBindingByUser(userId, limit);
            if (logger.isDebugEnabled()) {
                logger.debug("End method retrieveAllBindings()");
            }
            return allBindings;
        } else {
            throw new AcspException("Cannot find this user by user id");
        }
    }

    public String getStatusReason() {
        // Returns a fixed value that depends on no field or argument.
        String reason = "";
        return reason;
    }

    @Override
    public void setActionCode(ActionCode actionCode) {
        // Read only by manage, where DENY and CHALLENGE change how UPDATE_DEVICE behaves.
        this.actionCode = actionCode;
    }

    @Override
    public ActionCode getActionCode() {
        return actionCode;
    }

    @Override
    public boolean isCountFailureManaged() {
        // Returns false unconditionally.
        return false;
    }

    /**
     * Inject the geolocation parser
     * 
     * @param geoLocationParser
     */
    public void setGeoLocationParser(ParserProvider geoLocationParser) {
        // Stored statically: a single geolocation parser is used per VM
        DeviceAcsp.geoLocationParser = geoLocationParser;
    }

    public void setDomElementsParser(ParserProvider domElementsParser) {
        // Stored statically: a single dom elements parser is used per VM
        DeviceAcsp.domElementsParser = domElementsParser;
    }

    public void setJsEventsParser(ParserProvider jsEventsParser) {
        // Like the other parser setters, this instance method writes a static field, so the last
        // call on any instance sets the parser for all of them.
        DeviceAcsp.jsEventsParser = jsEventsParser;

    }

    /**
     * Returns true when the session extension has TEMP_BIND equal to "true", ignoring case. When
     * INIT_NULL is also "true", the whole extension is removed from the session as a side effect,
     * so the next call returns false. Both parameters are cast to String, and the extension to
     * PassMarkSessionExtension.
     */
    private boolean isChallengeRequest() {
        boolean temp_bind_for_challange = false;
        if (pmSession.getExtension() != null) {
            PassMarkSessionExtension pmse = (PassMarkSessionExtension) pmSession
                    .getExtension();
            String val = null, delval = null;
            if (pmse.getParameter("TEMP_BIND") != null) {
                val = (String) pmse.getParameter("TEMP_BIND");
                if (val.equalsIgnoreCase("true")) {
                    temp_bind_for_challange = true;
                    if (pmse.getParameter("INIT_NULL") != null) {
                        delval = (String) pmse.getParameter("INIT_NULL");
                        if (delval.equalsIgnoreCase("true")) {
                            pmSession.setExtension(null);
                        }
                    }
                }
            }
        }
        return temp_bind_for_challange;
    }

}
