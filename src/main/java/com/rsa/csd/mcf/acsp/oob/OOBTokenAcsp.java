package com.rsa.csd.mcf.acsp.oob;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.api.PassMarkNotification;
import com.taldania.api.PassMarkNotification.ReasonCode;
import com.taldania.api.PassMarkNotification.Status;
import com.taldania.api.PassMarkNotificationManager;
import com.taldania.api.UserStatus;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.impl.PassMarkSystemImpl;
import com.taldania.impl.PassMarkUserImpl;
import com.taldania.internalapi.InternalUser;
import com.taldania.utils.DataType;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.mcf.McfException;
import com.rsa.csd.mcf.acsp.AbstractAcsp;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspFact;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.oob.exceptions.OOBAcspFormatException;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionType;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionTypeList;
import com.rsa.csd.mcf.acsp.oob.payload.OOBContactInfoObject;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoResponsePayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBManagementRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBManagementResponsePayload;
import com.rsa.csd.mcf.acsp.oob.util.OOBAcspConfig;
import com.rsa.csd.mcf.acsp.oob.util.OOBFormatUtility;
import com.rsa.csd.mcf.acsp.oob.util.TokenConfig;
import com.rsa.csd.mcf.acsp.oob.util.TokenUtility;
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

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This Acsp is designed to contain the basic behaviors
 * for interaction with a user using an Out of Band Token
 * authentication mechanism.  That is, this acsp passes
 * a randomly generated token to be displayed to the user
 * to enter for authentication.
 * Generates a random token to pass for challenge when a customer requests authentication.  The actual
 * implementation of how the token made passes out of band to the user (i.e. SMS, or phone token)
 * is done by the derived classes.
 *
 */

public abstract class OOBTokenAcsp extends AbstractAcsp {

    public static final String DEFAULT_UNKNOWN_DATESTRING = "UNKNOWN";

    public static final long DEFAULT_CHALLENGE_TIME = 10 * 60 * 1000; //10 minutes
    public static final String DEFAULT_REFID = "0";

    public static final String NO_LABEL = "NONE";
    public static final String DEFAULT_CONTACT = "DEFAULT";
    public static final String DEFAULT_PING_USER_PHRASE = "PINGUSERPHRASE";
    public static final int DEFAULT_RISK_SCORE = 80;
    protected static Logger LOG = Logger.getLogger(OOBTokenAcsp.class);

    protected static Random rand = new Random(System.currentTimeMillis());

    /**the channels this class supports */
    protected PassMarkChannelType channelType;

    //stores the contacts set up for by the customer.
    protected Hashtable contactTable;

    //stores reference numbers for a contact - if customer loses reference number can look it up here.
    protected Hashtable refTable;

    //did the acsp get created and initialized? If not, certain calls it may not make calls.
    protected boolean initialized_flag;

    //is acsp destroyed?
    protected boolean destroyed_flag;

    //internal passmark user object. used for looking up/updating contacts, and sending notifications
    protected PassMarkUser user;

    //user's organization level config params
    protected ConfigLookup configs;

    //what is the device locality this acsp is being used for
    protected Locale locality;

    //context used for sending notifications
    protected PassMarkNotificationManager mgr;

    //used for sending notifications
    protected PassMarkNotification note;

    //configurations for out of band token design
    protected TokenConfig tokenConfig;

    //what risk score is associated with the assurance of this authentication mechanism
    protected int associatedRisk;

    //the session to which this acsp is associated with - used for initialization
    protected String sessionID;
    //this is a phantom user to associate health ping notifications with during getStatus
    protected PassMarkUser ping_user;

    protected AcspStatus status;

    //the name of the message type configured for the channel being used
    protected String messageType;

    //holds an acsp facts related to authentication using this acsp.
    protected AcspFactList facts;

    //how long to keep challenges live
    protected long challengeTime;

    //are ping checks disabled?
    protected boolean disablePings;

    // MCF config handler.
    protected MCFConfigService configService;
    protected boolean isConfigServiceInitialized=false;

    //check if return the acspId for unenrolled user
    private boolean isReturnACSPIdForUnenrolledUser;

    public boolean userLock = false;

    /**
     * This method retrieves contact information for the user and stores it in a hash so
     * we can quickly find the stored value.
     */

    protected void storeContacts() throws AcspException {
        assert(user != null);
        assert(channelType != null);
        if (user == null){
            LOG.error("Null user - cannot store contacts for null user");
            return;
        }
        try{
            LOG.debug("Storing contacts for " + user.getUserKey());
            PassMarkContact[] contacts = ((InternalUser) user).findContacts(channelType, true, false);

            //users may not have contacts yet - but they may make updates to them later - so store if we have
            //but if not that's ok too
            if (contacts == null || contacts.length == 0){
                LOG.info(user.getUserKey() +" has no contacts to store");
                return;
            }

            //store the contact
            for(int i = 0; i < contacts.length; i++){
                PassMarkContact c = contacts[i];
                LOG.debug("Storing contact " + i + " for " + user.getUserKey() + " " + c.getAddress());
                long r = rand.nextLong();
                c.setReferenceNumber("" + r);

                if (c.getLabel() == null){
                    LOG.warn("No label for " + c.getAddress() + " using " + NO_LABEL);
                    c.setLabel(NO_LABEL);
                }
                if (contactTable.containsKey(c.getLabel())){
                    LOG.warn("User " + user.getUserKey().getUserName() + " has more than one " +
                            "contact with label of " + c.getLabel());
                }

                //now store the contact information for quick lookups
                contactTable.put(c.getLabel(), c);
                refTable.put(c.getReferenceNumber(), c.getLabel());

                if (c.isDefault()){
                    LOG.debug(c.getAddress() + " is the default contact for " + user.getUserKey());
                    contactTable.put(DEFAULT_CONTACT, c);
                }
            }
            return;
        }catch(PassMarkException e){
            throw new AcspException("Unable to store contacts for " + user.getUserName() +
            " "+  e. getMessage());
        }
    }

    public void setStatus(AcspStatus s){ status = s;}
    /**
     * This method initializes the acsp so it can communicate with the user through the PassMark framework.
     * This method is used for operations that involve the user - authentication, challenges, management, etc.
     * @param org the org the user is in
     * @param grp the group the user is in
     * @param sessionid the session ID for this user.
     * @param locale how is the user connecting with us? this lets us (try to) figure out what phone they are using.
     * @throws AcspException
     */
    @Override
    public void initialize(String org, String grp, String sessionid,
            Locale locale) throws AcspException {
        LOG.debug("Initializing (" + org + "," + grp +"," + sessionid + "," + locale+")");
        
        if( !isConfigServiceInitialized ) {
			initializeConfigService();
		}
        
        this.locality = locale;
        OrgName orgName = new OrgName(org);
        GroupName groupName = new GroupName(grp);

        //set up the user account this acsp uses for health-checks so we can do those ping
        //notifications.
        //Also this must be called even if we are only getting management commands (remember init gets called for
        //management & auth commands)
        setPingUser(orgName, groupName, locale);

        //now, if we have an active session - add in the configuration information to operate on the user
        //and get those wonderful contacts and stuff.
        try{
            LOG.debug("Retrieving session for " + sessionid);

            PassMarkSession thisSession = PassMarkSystemFactory.getInstance().getCachedSessionById(sessionid);
            if (thisSession == null) {
                LOG.error("Initialize called with invalid session id " + sessionid);
                throw new AcspException("Cannot initialize acsp with null session " + sessionid);
            }

            user = thisSession.getUser();
            if (user == null){
                LOG.error("Cannot initialize with null user!");
                throw new AcspException("Cannot initialize acsp with null user " + sessionid);
            }
            sessionID = sessionid;

            //configuration is defaulted to organization level
            tokenConfig = (TokenConfig)PassMarkSystemFactory.getInstance().getConfigLookupManager().getConfigLookup(user)
                .lookupObject("tokenConfiguration", locality, null);
            if (tokenConfig == null){
                LOG.error("Cannot operate with no token configurations - check configs");
                throw new AcspException("Token Configuration is not found in configs for user with sessionid "+sessionid);
            }
           
          //obtain the region context of a user and set to configService
            String regionContext = Utils.getRegionContext(user.getUserKey(), user.getGroupName());
                      
            configService.setRegionContext( regionContext );

            tokenConfig.setTokenLength(configService.getOobTokenLength());


        }catch(PassMarkException e){
            LOG.error("Problem during initialization of sessioin " + sessionid + " " + e.getMessage());
            throw new AcspException("Passmark exception thrown during initialization " + sessionid
                    + "-"+e.getMessage());
        }

        //now lets get our acsp configuration information
        initialize();
        //get the contact information for the user
        storeContacts();

        //ok great - lets also do some quick health checks on the channel
        if (!disablePings){
            LOG.debug("Checking channel ping status ");
            status = checkChannel();
        }else{
            LOG.debug("Ping checks disabled - assume channel is active");
            status = AcspStatus.ACTIVE;
        }
    }

    /**
     * This initialization method is not supported.
     */
    @Override
    public void initialize(String org, String grp, Object o, Locale locale)
            throws AcspException {
        throw new AcspException("Unsupported initialize method");
    };


    /**
     * Set the PassMark user associated with this ACSP for the pings
     * - have to retrieve from passmark core.
     *
     */
    protected void setPingUser(OrgName orgName, GroupName groupName,
            Locale locale) throws AcspException {

        String username = "RESERVEDUSERNAME";
        UserName n = new UserName(username);
        UserKey key = new UserKey(n, orgName);
        try{
            LOG.debug("Retrieving ping user from locale information");
            //get the account associated with health check pings - need to dig into the system
            //impl because this api is not in the high-level interface for users to retrieve.
            ping_user = new PassMarkUserImpl((PassMarkSystemImpl)PassMarkSystemFactory.getInstance(), key, locale);
            ping_user.setPersistent(false);
            ping_user.setLocale(locale);
            // the pings go through the channel of the user's group
            ping_user.setGroupName(groupName);
            
        }
        catch(PassMarkException e){
            LOG.error("Problem creating ping user for " + username + " " + e.getMessage());
            throw new AcspException("Problem creating ping user for "+username + " " + e.getMessage());
        }

    }
    /**
     * This method is used by the MCF to initialize the acsp so it can check the channel health
     * using health pings.  Does not work for actions with customer such as authentication.
     */
    @Override
    public void initialize(String org, Locale locale) throws AcspException {
        LOG.debug("Initializing for (" + org + "," + locale + ")");
        
        if( !isConfigServiceInitialized ) {
			initializeConfigService();
		}
        
        this.locality = locale;

        OrgName orgName = new OrgName(org);
        GroupName groupName = null;
        setPingUser(orgName, groupName, locale);

        //now that user is initialized, we can proceed with initialization as we may need to find the users name
        initialize();

        //check the health of the channel.
        if (!disablePings){
            LOG.debug("Checking health of channel");
            status = checkChannel();
        }else{
            LOG.debug("Health checks disabled - assume channel is ACTIVE");
            status = AcspStatus.ACTIVE;
        }
    }

    /** sets the associated risk of our authentication mechanism
     *
     */
    protected void setAssociatedRisk(){
        associatedRisk = DEFAULT_RISK_SCORE;
    }

    /**
     * this method initializes some general information for the acsp.
     * Called by other initialization calls and not by themself.
     * @throws AcspException
     */
    protected void initialize() throws AcspException {
    	String timestampFormat = null;
        try{

            //set up the user we are going to check configurations for
            PassMarkUser protoUser = user;
            if (protoUser == null){
                LOG.debug("User is null - user ping user for health checks and config lookups");
                protoUser = this.ping_user;
            }

            //we grab the config lookup since we might need the user name of the person we are talking to
            //who is enrolling.
            configs = null;
            configs = PassMarkSystemFactory.getInstance().getConfigLookupManager().getConfigLookup(protoUser);
            if (configs == null){
                LOG.error("No config lookup available for acsp");
                throw new AcspException("No config lookup available for acsp!");

            }
            OOBAcspConfig acspconfigs = getAcspConfigs();
            if (acspconfigs == null){
                LOG.error("Configurations are not set properly - no acsp configs present");
                throw new AcspException("Unable to get Configs for Acsp");
            }

            //get the message type used to obtain contact information.
            messageType = acspconfigs.getMessageType();
           
            LOG.debug("Channel associated with message type = " +messageType);

            if (messageType == null){
                LOG.error("No message type available for initializing acsp - config error");
                throw new AcspException("No message type available for acsp");
            }

            // set the challenge transaction time to live  in millseconds
            int minutesToLive = configService.getOobChallengeLiveTime();
            if(minutesToLive <= 0){
                LOG.info("Using default challenge time : "+DEFAULT_CHALLENGE_TIME);
                challengeTime = DEFAULT_CHALLENGE_TIME;
            }else{
                challengeTime = ((long)minutesToLive) * 60L * 1000L;
                LOG.debug("Setting challenge transaction time to live = " + challengeTime);
            }
          
            //should we disable health check pings?
            disablePings = configService.getOobDisableHealthChecks();
            if (disablePings){
                LOG.info( "Health check pings have been disabled" );
            }

            // check if need to return the acspId for unenrolled user
            isReturnACSPIdForUnenrolledUser = configService.getReturnAcspIdForUnenrolledUser();

        }catch(PassMarkException e){
            LOG.error("Problem during ascp config initialization " + e.getMessage());
            throw new AcspException("Unable to get Configurations for Acsp " + e.getMessage());
        }catch(IllegalArgumentException ie){
        	LOG.error("Problem during acsp config initialization "+ie.getMessage());
        	throw new AcspException("CONFIG ERROR - Acsp timestamp format is not valid:"+timestampFormat);

        }

        try{
            //get the notification manager

            LOG.debug("Retrieving notification manager");
            mgr = PassMarkSystemFactory.getInstance().getNotificationManager();
        }
        catch(PassMarkException e){
            LOG.error("Unable to retrieve notification manager " + e.getMessage());
            throw new AcspException("Unable to get notification manager for OOBTokenACSP");
        }

        //lookup tables for the user's contacts and their reference numbers.
        contactTable = new Hashtable();
        refTable = new Hashtable();

        destroyed_flag = false;
        initialized_flag = true;

        setAssociatedRisk();

        //retrieving facts that are needed for risk scoring
        facts = new AcspFactList();


    }

    /**
     * This method is used by MCF and the backup/restore capability.  It marks the acsp as destroyed so
     * the shared instance cache for this acsp can be removed and the acsp removed from the mcf
     * heart beat service.
     */
    @Override
    public void destroy() throws AcspException {

        //since the acsp is destroyed, we no longer care about things like the contact
        //information we may have stored

        String userkey = null;
        if (this.user != null){
            userkey = ""+user.getUserKey();
        }
        LOG.debug("Destroying acsp for " + userkey);

        destroyed_flag = true;
        initialized_flag = false;
        //clear out the acsp facts. Only needed during authentication and it may not
        //happen so we should blow away the cached references. not needed
        //anymore anyways.
        facts = new AcspFactList();
    }

    /**
     * Tells user of acsp if destroy() has been called on it or not.
     *
     */
    @Override
    public boolean isDestroyed() {
        return destroyed_flag;
    }

    /**
     * Tells MCF checking the status of the acsp if the acsp has been properly initialized and is working properly.
     */
    @Override
    public boolean isInitialized() {
        return initialized_flag;
    }

    public boolean isUserLock() {
        return userLock;
    }

    public void setUserLock(boolean userLock) {
        this.userLock = userLock;
    }

    /**
     * Tells user of the acsp if management is supported here or not.  We always allow management to happen.
     */
    @Override
    public boolean isAvailableForManagement() throws AcspException {
        return true;
    }

    /**
     * Tells user of the acsp if authentication is supported here or not.  We always allow authentication to happen.
     */
    @Override
    public boolean isAvailableForAuth() throws AcspException {
        return true;
    }

    /**
     * Each ACSP needs to implement this method so that the acsp can make sure the channel is working properly.
     * @throws AcspException
     */
    public abstract AcspStatus checkChannel() throws AcspException;

    /**
     * This method handles management commands sent from the customer to the MCF and handles all the addition,
     * subtraction, and retrieval of contacts and their used channels (i.e. sms or voice).  All management
     * processing for a user is handled by this method.
     */
    @Override
    public CredentialManagementResponsePayload manage(

            CredentialManagementRequestPayload p, String transactionId)
    throws AcspException {

        assert(user != null);
        assert(initialized_flag);

        //this is the contact information returned back to caller as payload response object
        LOG.debug("Beginning manage method for " + transactionId);
        OOBManagementResponsePayload res = createManagementResponsePayload();

        //set the current call status and validate the payload request.
        CallStatus callStat = new CallStatus();
        StringBuffer invalidRequest = new StringBuffer();
        invalidRequest.append("INVALID REQUEST : ");
        List errors = OOBFormatUtility.validateOOBRequestPayload(p, configs);
        if (!errors.isEmpty()){
            LOG.error("Unable to validate management request payload for " + transactionId);
            callStat.setStatusCode(CallStatusCode.ERROR);
            invalidRequest.append(errors);
            callStat.setStatusDescription(new StatusDescription(invalidRequest.toString()));
            res.setCallStatus(callStat);
            setAcspAccountId(res, true);
            return res;
        }
        OOBManagementRequestPayload req = null;
        String uname = null;
        //Contact operations - the internal user will update the database/user cache with contact information
        //with the contact information and settings is represented by the "isActive" "isPersistent" "isDefault"
        //settings. we may get requests to do things like add or delete (set to non-active) or
        //update/add existing (set persistent) a contact or set the default contact.
        try{
            uname = user.getUserName();
            req = (OOBManagementRequestPayload)p;
        }catch (Exception e){
            LOG.error("Problem retrieving user and/or payload type problem for " + transactionId +" " + e.getMessage());
            throw new AcspException("Unable to properly type cast manage request for " +uname + " "+e.getMessage() );
        }
        if (req== null){
            LOG.error("Management Request was null for " + transactionId);
            throw new AcspException("Null request object for " + uname);
        }

        //if we don't have an action list from the user, default to a GET request
        OOBActionTypeList actionTypeList = req.getOobActionTypeList();
        if (actionTypeList == null || actionTypeList.checkEmpty()){
            LOG.info("No action list sent in management request - defaulting to OOB GET request "+transactionId);
            actionTypeList = new OOBActionTypeList();
            actionTypeList.add(OOBActionType.GET_OOB);
        }
        if (actionTypeList.size() > 1){
            throw new AcspException("OOBToken Acsp can only handle one action at a time");
        }
        if ((actionTypeList.exist(OOBActionType.DELETE_OOB) && (actionTypeList.exist(OOBActionType.ADD_OOB) || actionTypeList.exist(OOBActionType.UPDATE_OOB))) ) {
            LOG.error("Customer requested DELETE and ADD/UPDATE in same request - not valid");
            callStat.setStatusCode(CallStatusCode.ERROR);
            invalidRequest.append("Action Types DELETE with ADD/UPDATE is not allowed");
            callStat.setStatusDescription(new StatusDescription(invalidRequest.toString()));
            res.setCallStatus(callStat);
            return res;
        }
        boolean isGet = false;
        isEnrollmentRequired = true;
        try{
            if (actionTypeList.exist(OOBActionType.ADD_OOB)  || actionTypeList.exist(OOBActionType.UPDATE_OOB)){
                //choose whether to do add or update - we just do one set function here
                LOG.debug("Adding or updating contacts for " + user.getUserKey());
                updateContacts(req, false);
            }
            //now we must do something different for the delete case
            if (actionTypeList.exist(OOBActionType.DELETE_OOB)) {
                LOG.debug("Deleting contacts for " + user.getUserKey());
                updateContacts(req, true); 
            }
            //now retrieve all the new contacts
            if (actionTypeList.exist(OOBActionType.GET_OOB)){
            	isEnrollmentRequired=false;
                isGet = true;
            }
            LOG.debug("Retrieving contacts for user " +user.getUserKey());
            putContactsInPayload(res);
            res.setCallStatus(CallStatus.OK);

        } catch(OOBAcspFormatException formatException){
            LOG.error("Bad request format "+ transactionId+ " " + formatException.getMessage());
            callStat.setStatusCode(CallStatusCode.ERROR);
            invalidRequest.append("Bad request format "+ transactionId+ " " + formatException.getMessage());
            callStat.setStatusDescription(new StatusDescription(invalidRequest.toString()));
            res.setCallStatus(callStat);
            return res;
        } catch (PassMarkException e) {
            LOG.error("Error adding data to database " + transactionId);
            res.setCallStatus(CallStatus.SYSTEM_ERROR);
        }

        setAcspAccountId(res, isGet);
        return res;
    }

    /**
     * This method is called when we need to update the internal database with the users request to either add
     * or delete a contact.
     * @param p the customer payload request with contact objects to manipulate into the database
     * @param deleteFlag are we deleting or adding contacts?
     * @throws AcspException
     * @throws PassMarkException
     */
	protected void updateContacts(OOBManagementRequestPayload p, boolean deleteFlag) throws AcspException,
    												PassMarkException
    {
      	List list = null;
    	OOBContactInfoObject [] oobContactInfoArray = null;
    	 try{

    	    oobContactInfoArray = p.returnContactList();
            list = OOBContactInfoObject.asList(oobContactInfoArray);
    	 }catch(Exception e){
    	     LOG.error("Problem with update contacts payload "+ e.getMessage());
    	     throw new OOBAcspFormatException("Unable to retrieve list of contacts for update ");
    	 }


        if (oobContactInfoArray == null){
            LOG.info("Customer requested update of contacts but did not send any contacts to update");
            return;
        }
 		Iterator it = list.iterator();
 		InternalUser iu = (InternalUser)user;
 		PassMarkContact undefaulter = null;
 		PassMarkContact tempc = null;

        //we have to adjust for possible default changes too.
 		String currentDefault = null;
        if (contactTable.containsKey(DEFAULT_CONTACT)){
            currentDefault = ((PassMarkContact)contactTable.get(DEFAULT_CONTACT)).getLabel();
        }
 		while(it.hasNext()){
 			OOBContactInfoObject o = (OOBContactInfoObject)it.next();
 			if (o == null){
 				LOG.warn("Customer requested update of null info object");
 				continue;
 			}
 			LOG.debug("Converting " + o.getLabel()+" to passmark contact object");
 			PassMarkContact c = convertInfoObjToPMContact(o);

 			//assume all new contacts must be active and perisistent,
 			c.setActive(true);
 			c.setPersistent(true);

            if(contactTable.size() == 0){
 				//if no other contacts, set this as default.
 				c.setDefault(true);
 			}
 			tempc = (PassMarkContact)contactTable.get(c.getLabel());

 			if (tempc != null){
 				LOG.debug("Update reference number for " + o.getLabel());
 				String refNum = tempc.getReferenceNumber();
 				refTable.remove(refNum);
 			}

 			if (deleteFlag){
 				LOG.debug("Deleting " + o.getLabel());
 				contactTable.remove(c.getLabel());
 				if (c.isDefault()){
 					LOG.info("Removed default contact " + o.getLabel());
 					contactTable.remove(DEFAULT_CONTACT);
 				}
 			}
 			else{
 				LOG.debug("Updating contact " +o.getLabel());
 				long r = rand.nextLong();
 				c.setReferenceNumber("" + r);
 				contactTable.put(c.getLabel(), c);
 				refTable.put(c.getReferenceNumber(), c.getLabel());
 				undefaulter = null;


 				//if this contact becomes the default, unset the previous default.
				if (c.isDefault()){
	 				if (currentDefault!= null && !c.getLabel().equals(currentDefault)){
	 					undefaulter = (PassMarkContact)contactTable.get(DEFAULT_CONTACT);
	 					undefaulter.setDefault(false);
	 					contactTable.put(currentDefault, undefaulter);

	 					LOG.info("New default "+ c.getLabel() + " - need to unset previous default " + undefaulter.getLabel());
	 				}
	 				LOG.debug("Default contact is " + o.getLabel());
	 				currentDefault = c.getLabel();
	 				contactTable.put(DEFAULT_CONTACT, c);
	 			}
	 			else if (c.getLabel().equals(currentDefault)){
	 				//an update of the current default contact keeps it the default.
	 				c.setDefault(true);
	 			}
 			}

 			if(deleteFlag){
 				LOG.debug("Removing from database "+c.getLabel());
 				iu.removeContact(c);
 			}else{
 				LOG.debug("Updating database with "+c.getLabel());
 				iu.addContact(c);
                c.setLastChanged(new Timestamp((new Date()).getTime()));

 			}
 		}
 	}
  
    /**
     * this method is used to populate the return payload with the contacts associated with
     * the user's account.  Called during add, delete, and get requests.
     * @param p The payload object to set contact lists into
     * @throws AcspException
     */
    protected void putContactsInPayload(OOBManagementResponsePayload p) throws AcspException{
        LOG.debug("Now, storing contacts into return payload");

        //the contact tables only exist once the acsp is initialized.
        if (!initialized_flag){
            LOG.error("Cannot return contacts for uninitialized acsp");
            throw new AcspException("Cannot put contacts in payload while uninitialized");
        }

        Vector v = new Vector();

        Collection coll = refTable.values();
        if (coll == null){
            return;
        }
        Iterator it = coll.iterator();
        while(it.hasNext()){
            String label = (String)it.next();
            LOG.debug("Returning contact " +label);
            PassMarkContact c = (PassMarkContact)contactTable.get(label);
            LOG.debug("Converting " + label + " before return");
            OOBContactInfoObject cobj = convertPMContactToInfoObj(c);
            cobj.setReference(DEFAULT_REFID);

            v.add(cobj);
        }
        LOG.debug("Returning " +v.size() + " contacts ");

        OOBContactInfoObject[] oobContactInfoObject = new OOBContactInfoObject[v.size()];
        for (int i = 0;i < oobContactInfoObject.length; i++){
            oobContactInfoObject[i] = (OOBContactInfoObject)v.elementAt(i);
        }
        p.assignContactList(oobContactInfoObject);
    }

    /**
     * Takes as input a Passmark contact object and returns as output a contact object
     * suitable for returning to a caller to manipulate contacts.
     * @param c input value
     * @return output contact info object to do stuff with
     * @throws AcspException
     */
    protected abstract OOBContactInfoObject convertPMContactToInfoObj(
            PassMarkContact c) throws AcspException;
    /**
     * Constructs the correct acsp managment response payload for this acsp
     * @return
     */
    protected abstract OOBManagementResponsePayload createManagementResponsePayload();

    /**
     * Takes as input the info object contact information and creates a PassMark contact object for it.
     * @param o
     * @return
     * @throws AcspException
     */
    protected abstract PassMarkContact convertInfoObjToPMContact(OOBContactInfoObject o) throws AcspException;
    /**
     * This method is used to validate a customer's response to an OOB challenge from this acsp.
     */
    @Override
    public CredentialAuthResultPayload authenticate(CredentialDataPayload request,
            String transactionId) throws AcspException {

        LOG.debug("Beginning authentication process for " + transactionId);

        OOBInfoResponsePayload res = new OOBInfoResponsePayload();

        AuthenticationResult authRes = new AuthenticationResult();
        res.setAuthenticationResult(authRes);
        authRes.setRisk(DEFAULT_RISK_SCORE );

        //set up our call status and check the request
        StringBuffer invalidRequest = new StringBuffer();
        invalidRequest.append("INVALID REQUEST : ");
        CallStatus callStat = new CallStatus();
        List errors = OOBFormatUtility.validateOOBRequestPayload(request, configs);
        if (!errors.isEmpty()){
            LOG.error("Unable to validate authentication request for " + transactionId);
            callStat.setStatusCode(CallStatusCode.ERROR);
            invalidRequest.append(errors);
            callStat.setStatusDescription(new StatusDescription(invalidRequest.toString()));
            res.setCallStatus(callStat);
            return res;
        }

        PassMarkNotification note = null;
        try{
            LOG.debug("Looking up notification for " + transactionId);
            //we sent the notification to lookup, if it has been found - we need to change the fields - basically to get the status
            //of challenge.
            note = mgr.findNotificationByTransactionID(transactionId);
        }catch(PassMarkException e){
            LOG.error("Error finding notification for " + user.getUserName() + " "+e.getMessage());
            res.setCallStatus(CallStatus.SYSTEM_ERROR);
            return res;
        }

        if (note == null){
            LOG.warn("Unable to find notification object for " + transactionId + " assuming it expired");
            res.setCallStatus(CallStatus.OK);
            
            authRes.setAuthStatusCode(AuthStatusCode.FAIL);
            res.setAuthenticationResult(authRes);
            res.setChannelStatus(Status.EXPIRED.toString());
            res.setReason(ReasonCode.NONE.toString());
            return res;
        }
        LOG.debug("Retrieving return bindings from notification");

        //we must get parameters so we have the correct token for comparison
        Map parameters = note.returnMessageBindings();
        String originalToken = ((String)parameters.get("TOKEN")).trim();

        //this is our collection flow token flag. if it is here, we can't authenticate using this to
        //validate.
        if (parameters.get("COLLECTION_FLOW") != null){
            LOG.error("Customer request problem: cannot call authenticate with collection flow");
            res.setCallStatus(new CallStatus(CallStatusCode.ERROR, StatusDescription.MISUSE_COLLECTION_FLOW));
            return res;
        }
        OOBInfoRequestPayload req = null;

        try{
            req = (OOBInfoRequestPayload)request;
        }
        catch(Exception e){
            LOG.error("Received invalid payload for authenticate in OOBTokenAcsp! " + e);
            res.setCallStatus(CallStatus.SYSTEM_ERROR);
            return res;
        }
        String custAnswer = req.getToken().trim();

        //now lets actually check what the customer entered
        AuthStatusCode finalStatus = null;
        Status s = null;
        if (Utils.isNull(custAnswer)){
            LOG.info("Customer did not enter any answer - authentication failure " +transactionId);
            finalStatus = AuthStatusCode.FAIL;
            s = Status.CHALLENGE_FAILED;
        }
        else{
            //ok, the customer has a possibly valid answer: compare it against the sent token.
            if (custAnswer.equals(originalToken)){
                LOG.info("Customer passed authentication for " + transactionId);
                finalStatus = AuthStatusCode.SUCCESS;
                s = Status.CHALLENGE_SUCCESS;
            }
            else{
                LOG.info("Customer failed authentication for " + transactionId);
                finalStatus = AuthStatusCode.FAIL;
                s = Status.CHALLENGE_FAILED;
            }
        }
        //now we set the status of the notification
        //now create set the status of authentication into the notification object.
        //CHALLENGE FAILED	notification has been successfully sent to customer but customer failed the authentication
        //CHALLENGE SUCCESS	customer successfully completes the challenge.
        //SYSTEM ERROR	Something went very wrong in sending the notification
        //NOT SUPPORTED	underlying infrastructure does not support this notification channel
        try{
        	LOG.debug("Setting status and reason into the note for " +transactionId);
            note.setStatusAndReason(s, ReasonCode.NONE);
            authRes.setAuthStatusCode(finalStatus);
        }catch(PassMarkException e){
            LOG.error("Unable to set status for  notification object for user: probably expired" + user.getUserName());
            //keep in mind this might be expired so really the customer is faulting here.
            s = Status.EXPIRED;

            //but lets set this right. if we can't store notification, then something
            //was off - we'd better fail the authentication.
            authRes.setAuthStatusCode(AuthStatusCode.FAIL);
        }

        res.setCallStatus(CallStatus.OK);

        res.setAuthenticationResult(authRes);
        res.setChannelStatus(s.toString());
        res.setReason(ReasonCode.NONE.toString());
        return res;
    }

    /**
     * This method creates the message map that is passed to the notification framework so the notification
     * framework can plug in values into formatted text messages. Format for message maps set in notification channel.
     * @param h the hash map to store these values into
     * @param request the actual request from the customer in case we need to check it to set these outputs.
     * @throws AcspException
     */
    protected abstract void setChannelSpecificMessageMap(Hashtable h, CredentialChallengeRequestPayload request) throws AcspException;
    /**
     * This method gets called when an enrolled user has requested authentication during a transaction.
     * A one time token is generated and sent to the user.
     */
    @Override
    public CredentialChallengePayload challenge(
            CredentialChallengeRequestPayload request, String transactionId)
    		throws AcspException
    {

        LOG.debug("Beginning challenge process for " + transactionId);
        //set up return payload and call status
        OOBInfoResponsePayload res = new OOBInfoResponsePayload();
        CallStatus callStat = new CallStatus();
        StringBuffer invalidRequest = new StringBuffer();
        invalidRequest.append("INVALID REQUEST : ");

        //validate the request from the customer
        List errors = OOBFormatUtility.validateOOBRequestPayload(request, configs);
        if (!errors.isEmpty()){
            LOG.error("Unable to validate customer challenge request for " + transactionId);

            callStat.setStatusCode(CallStatusCode.ERROR);
            invalidRequest.append(errors);
            callStat.setStatusDescription(new StatusDescription(invalidRequest.toString()));
            res.setCallStatus(callStat);
            return res;
        }

        //so customer has asked us to generate/send/whatever and OOB token to them.
        //create a token and a message map.
        PassMarkNotification.Status stat = null;
        Hashtable h = new Hashtable();
        boolean error = false;
        PassMarkContact c = null;

        try{
            LOG.debug("Setting channel specific message map for challenge for " + transactionId);
            setChannelSpecificMessageMap(h, request);
            h.put("TOKEN", TokenUtility.generateRoamingToken(tokenConfig));
            h.put("SESSION", this.sessionID);
        }catch(AcspException e){
            LOG.error("Unable to generate token and message map for challenge request " + e.getMessage());
            res.setCallStatus(CallStatus.SYSTEM_ERROR);
            error = true;
        }

        //now we need to send a notificaiton with the token to the user
        //first thing is get the contact. Got to get via the user
        try{
            PassMarkContact requested = getContactFromRequest(request);
            c = findRequestedContact(requested);
            LOG.info("Using contact " + c.getLabel() + " for challenge " + transactionId);

            String address = this.formatContactAddressForNotification(c.getAddress());
            LOG.debug("Converted address " + address);
            c.setAddress(address);

            //these contacts are found in memory, so we don't want to made persistent any further.
            c.setUser(user);
            c.setPersistent(false);
            c.setActive(true);
        }
        catch(OOBAcspFormatException formate){
            callStat.setStatusCode(CallStatusCode.ERROR);
            invalidRequest.append("Invalid format for contact " + formate.getMessage());
            callStat.setStatusDescription(new StatusDescription(invalidRequest.toString()));
            res.setCallStatus(callStat);
            return res;

        }
        catch(AcspException e){
            LOG.error("Unable to find contact info for notification. Either contact not sent or " +
            "label does not look up proper contact. " + e.getMessage());
            res.setCallStatus(new CallStatus(CallStatusCode.ERROR, StatusDescription.INVALID_CHALLENGE_CONTACT));
            error = true;

        }
        if (error){
            //if we have an error, return the response with the error status.
            return res;
        }
        try{
            //lets now send the notification to the client, unless the user is locked.
            if( userLock == false ) {
            if( UserStatus.LOCKOUT.equals( c.getUser().getStatus() ) == false ) {  
            	LOG.debug("Beginning notification challenge process " + transactionId);
            	note = mgr.notify(c, messageType, h, locality , convertLongNotificationToInt(challengeTime), transactionId, getOOBAdditionalInfo( request ));
            	stat = note.getStatus();
            	res.setReason(ReasonCode.NONE.toString());
            	res.setChannelStatus(Status.CREATED.toString());
            	}
            }
        }catch(PassMarkException e){
            LOG.error("Error during notification " + e.getMessage());
            if (Utils.isNotNull(e.getMessage())){
                res.setCallStatus(new CallStatus(CallStatusCode.ERROR, new StatusDescription(e.getMessage())));
            }
            else{
                res.setCallStatus(CallStatus.SYSTEM_ERROR);
            }
            return res;
        }
        if (stat == Status.NOT_SUPPORTED || stat == Status.SYSTEM_ERROR){
            LOG.info("Challenge notification returned either not supported or system error");
            res.setCallStatus(new CallStatus(CallStatusCode.ERROR,StatusDescription.SEE_CHANNEL_STATUS));
            res.setAuthenticationResult(null);
        }else{
            res.setCallStatus(CallStatus.OK);
            int risk = RSAScore.MIN_SCORE.getScore();
            res.setAuthenticationResult(new AuthenticationResult(AuthStatusCode.PENDING, risk));
        }

        if (h.get("COLLECTION_FLOW") != null || h.get("NO_OP")!= null){
            //if we see this token flag, the client will do its own work with the token to send it to the
            //user.  So set the token and let the client handle it.
            res.setToken((String)h.get("TOKEN"));
        }
        //Store our acsp fact:  last time of success by a user - for risk
        LOG.debug("Storing ACSP FACT: " +c.getLastChanged());

        storeAcspFact(c.getLastChanged());

        return res;
    }

    /**
     * Something like the phone number used for SMS, or the email address.
     * @return The acsp fact name.
     */
    protected abstract String getFactName();
    /**
     * This method stores an acspFact for this mechanism.  For an email or SMS acsp, what we
     * use is the fact that the last challenge time of a notification to this user was at time x.
     * @param t
     */
    private void storeAcspFact(Timestamp t){
        String datestring = DateTimeUtils.toSimpleDateString(t);

        //now here is the thing - what should we set it to when the person has never sent this before...
        //i e they are enrolled but have never used the channel...
        if (datestring ==  null){
            LOG.info("Adding acsp fact - unknown date string ");
            datestring = DEFAULT_UNKNOWN_DATESTRING;
        }
        LOG.debug("Creating acsp fact");
        AcspFact f = new AcspFact(getFactName(), datestring, DataType.STRING);
        try {
            facts.add(f);
        } catch (McfException e) {
            LOG.error("Unable to set "+channelType.toString()+" fact for " + user.getUserName());
        }
    }

    /**
     * Retrieves the message type used for notification channel. if it is ever set in editor - lets us know what
     * formats to use when talking to customers.
     * @return
     * @throws AcspException
     * @throws PassMarkException
     */
    protected String getMessageType() throws AcspException, PassMarkException{
        if (this.user == null){
            LOG.error("Unable to get message type for null user!");
            throw new AcspException("Cannot get message type for null user");
        }
        OOBAcspConfig configs = getAcspConfigs();

        if (configs == null){
            LOG.error("Config setup problem for " + this.user.getUserKey() + " null configs!");
            throw new AcspException("Cannot find message type for org " + user.getUserKey().getOrgName().toString());
        }
        String messageStr = configs.getMessageType();
        if (Utils.isNull(messageStr)){
            LOG.error("Config problem for " + this.user.getUserKey() + " messagetype invalid!");
            throw new AcspException("Message type for org " + user.getUserKey().getOrgName().toString() + " is NULL");
        }

        return messageStr;
    }

    protected abstract OOBAcspConfig getAcspConfigs() throws PassMarkException;

    protected abstract String formatContactAddressForNotification(String address)
    	throws AcspException;

    protected abstract PassMarkContact getContactFromRequest(CredentialChallengeRequestPayload p)
    	throws AcspException;
    /**
     * this takes as input the contact that the customer submitted and looks up the address to send
     * this to.
     *
     * @param c contact information we try to use for sending the message
     * @return pointer to c in case we found a reference number or label match, or if not set a new contact that points to the contact matching the default.
     * This is done by changing the address to be the same as default .. "the lowest common denominator" of good contacts.
     */
    protected PassMarkContact findRequestedContact(PassMarkContact c)
    									throws AcspException
    {
        LOG.debug("Finding requested contact for challenge");

        PassMarkContact lookedup = null;
        if (Utils.isNotNull(c.getAddress())){
            LOG.debug("Customer requested specific address - using it " + c.getAddress());
            return c;
        }

        if (Utils.isNotNull(c.getLabel())){
            lookedup = (PassMarkContact)contactTable.get(c.getLabel().toLowerCase());
            if (lookedup != null){
                LOG.debug("Customer requested valid label - using " + c.getLabel());
                //just copy the address as we could have one that is sorta whacky - like a phone number with periods
                //instead of dashes for US.
                c.setAddress(lookedup.getAddress());
                return c;
            }
        }
        if (Utils.isNotNull(c.getReferenceNumber())){
            String label = (String) refTable.get(c.getReferenceNumber());
            if (label != null){
                lookedup = (PassMarkContact)contactTable.get(label);
            }
            if (lookedup != null){
                LOG.debug("Customer requested valid reference id " + c.getReferenceNumber());
                c.setAddress(lookedup.getAddress());
                return c;
            }
        }

        //ok, just set it to default
        lookedup = (PassMarkContact)contactTable.get(DEFAULT_CONTACT);
        if (lookedup != null){
            LOG.debug("Defaultin to default contact");
            c.setAddress(lookedup.getAddress());
            return c;
        }

        LOG.error("Challenge request has no possible contacts");
        throw new AcspException("Unable to find contact to send challenge to");
    }

    @Override
    public AcspFactList getAcspFactList() throws AcspException {
        return facts;
    }

    /**
     * This command is used to obtain the status of a previous challenge call for a transaction.  This has
     * two main uses - to retrieve the PassMark defined status code of a notification, and to also
     * retrieve an OOB token from the caller for validation.
     */
    @Override
    public CredentialAuthStatusResponsePayload getAuthStatus(
            CredentialAuthStatusRequestPayload request, String transactionId)
            throws AcspException {

        LOG.debug("Beginning getAuthStatus request process for " + transactionId);
        OOBInfoResponsePayload res = new OOBInfoResponsePayload();

        List errors = OOBFormatUtility.validateOOBRequestPayload(request, configs);
        if (!errors.isEmpty()){
            LOG.error("Unable to validate auth status request for " + transactionId);
            res.setCallStatus(CallStatus.INVALID_USER_REQUEST);
            return res;
        }

        res.setCallStatus(CallStatus.OK);

        AuthenticationResult authRes = null;
        PassMarkNotification note;
        try{
            LOG.debug("Looking up notification for " + transactionId);
            //we sent the notification to lookup, if it has been found - we need to change the fields - basically to get the status
            //of challenge.
            note = mgr.findNotificationByTransactionID(transactionId);
        }catch(PassMarkException e){
            LOG.error("Error finding notification for " + user.getUserName() + " "+e.getMessage());
            res.setCallStatus(CallStatus.SYSTEM_ERROR);
            return res;
        }

        //if we can't find notification, it has expired or been put into non active state for other reasons
        if (note == null){
            LOG.info("Unable to find current notification for " + transactionId + " assuming it expired");
            res.setCallStatus(CallStatus.OK);
            authRes = new AuthenticationResult();
            authRes.setAuthStatusCode(AuthStatusCode.FAIL);
            res.setAuthenticationResult(authRes);
            res.setChannelStatus(Status.EXPIRED.toString());
            res.setReason(ReasonCode.NONE.toString());
            return res;
        }
        PassMarkNotification.Status stat = note.getStatus();
        LOG.info("Status of transaction " +transactionId + " : " + stat.toString());

        res.setChannelStatus(stat.toString());
        res.setReason(note.getReasonCode().toString());
        if (stat == PassMarkNotification.Status.CHALLENGE_SUCCESS){
            authRes = new AuthenticationResult(AuthStatusCode.SUCCESS, associatedRisk);
        }
        else if (stat == PassMarkNotification.Status.CHALLENGE_FAILED ||
                 stat == PassMarkNotification.Status.EXPIRED){
            //an expired challenge with no answer counts as a failure
            authRes = new AuthenticationResult(AuthStatusCode.FAIL, associatedRisk);
        }
        else if (stat == PassMarkNotification.Status.SYSTEM_ERROR){
            //in this case, we set authRes to be null
            LOG.debug("System error means no auth status -  cannot say if user failed or passed since infrastructure failed");
            authRes = null;
        }
        else{
            authRes = new AuthenticationResult(AuthStatusCode.PENDING, associatedRisk);
        }
        res.setAuthenticationResult(authRes);

        //now if we have any extra values stored in the message binding - we need to populate.
        //currently only a token for offline completion
        LOG.debug("Retrieving message bindings for " + transactionId);
        Map parameters = note.returnMessageBindings();
        if (parameters.get("COLLECTION_FLOW") != null){
            res.setToken((String)parameters.get("TOKEN"));
        }

        return res;
    }
    protected boolean isEnrollmentRequired = true;
    @Override
    public boolean isEnrollmentRequired(){
    	return isEnrollmentRequired;
    }

    protected void setAcspAccountId(OOBManagementResponsePayload response, boolean isGetOperation){
        assert(getAcspMetadata() != null);
        assert(user != null);
        if (!isReturnACSPIdForUnenrolledUser || getAcspMetadata().getAcspAccountId() != null || !isGetOperation ) {
            response.setAcspAccountId(user.getUserKey().toString());
        }

    }

    /**
     * This method is required for health ping checks. In SMS we just want to create a notification
     * to see if the system is working or not.
     * @throws AcspException
     */
    public abstract void initiatePing() throws AcspException;

    /**
     * Gets the status of the acsp as determined during initialization: the result of the channel
     * check, or active if health checks are disabled.
     */
    @Override
    public AcspStatus getStatus() throws AcspException {
        return status;
    }
    
    private void initializeConfigService() {
        this.configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler( MCFConfigService.class );
		isConfigServiceInitialized = true;
    }
    
    private int convertLongNotificationToInt( long notificationTimeout ){
    	if(( notificationTimeout < Integer.MAX_VALUE) && notificationTimeout > Integer.MIN_VALUE ) {
    		LOG.debug("Going to use "+notificationTimeout + " value for notificationTimeout.");
    		return (int) notificationTimeout;
    	}
    	LOG.debug("using default value of " + DEFAULT_CHALLENGE_TIME + " "+" for notificationTimeout as configured value is "
    			+ "not below permisible value of 2,147,483,647.");
    	return (int)DEFAULT_CHALLENGE_TIME;
    }
    
    protected IOOBAdditionalInfo getOOBAdditionalInfo( CredentialChallengeRequestPayload request ) {
        return null;
    }
}
