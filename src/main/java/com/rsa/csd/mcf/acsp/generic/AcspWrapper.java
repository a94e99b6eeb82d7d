package com.rsa.csd.mcf.acsp.generic;

import com.taldania.api.PassMarkNotificationManager;
import com.taldania.api.UserStatus;
import com.taldania.notification.Notification;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.acsp.Acsp;
import com.rsa.acsp.AcspAuthStatusResponse;
import com.rsa.acsp.AcspAuthenticationResponse;
import com.rsa.acsp.AcspChallengeRequest;
import com.rsa.acsp.AcspChallengeResponse;
import com.rsa.acsp.AcspContext;
import com.rsa.acsp.AcspFactory;
import com.rsa.acsp.AcspGenDto;
import com.rsa.acsp.AcspManagementResponse;
import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.RequestContext;
import com.rsa.acsp.RequestContextImpl;
import com.rsa.acsp.StatusDescription;
import com.rsa.acsp.UserImpl;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.dao.hibernate.NotificationDoesNotExistException;
import com.rsa.csd.mcf.acsp.AbstractAcsp;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.generic.data.AcspAuthStatusRequestData;
import com.rsa.csd.mcf.acsp.generic.data.AcspAuthStatusResponseData;
import com.rsa.csd.mcf.acsp.generic.data.AcspAuthenticationRequestData;
import com.rsa.csd.mcf.acsp.generic.data.AcspAuthenticationResponseData;
import com.rsa.csd.mcf.acsp.generic.data.AcspChallengeRequestData;
import com.rsa.csd.mcf.acsp.generic.data.AcspChallengeResponseData;
import com.rsa.csd.mcf.acsp.generic.data.AcspManagementRequestData;
import com.rsa.csd.mcf.acsp.generic.data.AcspManagementResponseData;
import com.rsa.csd.mcf.billing.MCFBillingManager;
import com.rsa.csd.mcf.billing.api.IMCFBillingManager;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;
import com.rsa.csd.mcf.payload.CredentialDataPayload;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;
import com.rsa.csd.mcf.payload.CredentialRequestPayload;
import com.thoughtworks.xstream.XStream;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.dozer.DozerBeanMapper;

public class AcspWrapper extends AbstractAcsp
{


    private static Logger logger = Logger.getLogger(AcspWrapper.class);    
    
    private boolean initializedFlag;
    private boolean destroyedFlag;
    protected PassMarkUser user;
    protected String sessionId;
    private AcspFactList facts;
    private AcspFactory acspFactory; // Acsp factory to be activated
    private AcspStatus status;  // indicate the ACSP status
    private Acsp acsp; // Acsp itself to be activated
    private RequestContextImpl requestContext; // RequestContext to be passed around
    protected PassMarkNotificationManager mgr; // Notification manager to be used
    private ThreadPoolExecutor threadPool;//ThreadPool for selecting idle threads in async mode
    
    private PassMarkSession session;

    private boolean storeTransaction = true;
    private static final int NUMBER_OF_PORTS = 10;
    /**
     * Idle keep-alive for pool threads, in milliseconds.
     */
    private static final long KEEPALIVE_TIME = 15000;
    /**
     * Default notification timeout in milliseconds, so 600000 ms is 10 minutes. The log messages
     * in challenge say "60 Secs", which does not match this value.
     */
    private static final int timeout = 600000;
    
    private String eventType;
    
    public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

    /**
     * When it is true, challenge skips the ACSP for this user and answers PENDING.
     */
    public boolean userLock = false;

    /**
     * Constructor.
     */
    public AcspWrapper()
    {
        // Initialize the thread pool used for async challenges
        threadPool = new ThreadPoolExecutor (0, 1, KEEPALIVE_TIME, TimeUnit.MILLISECONDS, 
                new LinkedBlockingQueue ());
        // The pool is built with core 0 and max 1, then raised to 10 and 10. Maximum is raised
        // before core, because core may never exceed maximum. With an unbounded
        // LinkedBlockingQueue, only core threads ever run, so at most 10 async challenges run at
        // once and the rest wait in the queue.
        threadPool.setMaximumPoolSize (NUMBER_OF_PORTS);
        threadPool.setCorePoolSize (NUMBER_OF_PORTS);
        // Core threads that stay idle for KEEPALIVE_TIME (15000 ms) are allowed to end, so an idle
        // wrapper holds no threads.
        threadPool.allowCoreThreadTimeOut (true);
    }

    /**
     * Indicate if the ACSP has been initialized.
     */
    public boolean isInitialized()
    {
        return initializedFlag;
    }

    /**
     * Indicate if the ACSP has been destroyed.
     */
    public boolean isDestroyed()
    {
        return destroyedFlag;
    }

    /**
     * Get the status for this ACSP.
     */
    public AcspStatus getStatus() throws AcspException
    {
        return status;
    }

    /**
     * Destroy this acsp
     */
    public void destroy () throws AcspException
    {
        // The flags are cleared before the ACSP is destroyed, so a failing destroy still leaves
        // the wrapper marked destroyed.
        destroyedFlag = true;
        initializedFlag = false;
        if (acsp != null) {
            try  {
            	logger.debug("Activating destroy functionality for ACSP = " + this.acspType.getStringVal ());
                acsp.destroy ();
                
            } catch (Exception ex)
            {
                throw new AcspException ("Failure in activating ACSP destroy functionality", ex);                
            }
        }
    }

    /**
     * Signals what fact retrieval mechanism this instance is based on
     *
     * @return The fact implementation mechanism
     */
    public AcspFactList getAcspFactList() throws AcspException
    {
        return facts;
    }

    /**
     * Always reports availability.
     */
    public boolean isAvailableForManagement () throws AcspException
    {
        return true;
    }

    /**
     * Always reports availability.
     */
    public boolean isAvailableForAuth () throws AcspException
    {
        return true;
    }
       
    public boolean isUserLock() {
		return userLock;
	}

	public void setUserLock(boolean userLock) {
		this.userLock = userLock;
	}

    /**
     * Initialize an ACSP.  This method is intended for ACSPs that don't have the concept of subscribers.
     */
    public void initialize(String orgName, Locale locale) throws AcspException
    {
    	logger.debug ("Initializing for (" + orgName + "," + locale + ")");

    	initialize ();
    	
    	if (acsp != null) {
    		// The user is only set if an earlier initialize(orgName, groupName, sessionId, locale)
    		// call left one on this instance.
    		if (user != null) {
    			requestContext.setUser (new UserImpl(user.getUserName(), orgName, null));
    		}
    		requestContext.setLocale (locale);
    	}
    }
  
    /**
     * Initialize the acsp based on organization.
     * The user of the cached session is mapped to the request context using
     * UserImpl and PassMarkUser classes.
     * 
     * @param orgName  the organizations name.
     * @param groupName the group name.
     * @param sessionId the id of the cached session.
     * @param locale the locale for the acsp
     * @throws AcspException thrown if an error occurs during initialization.
     */
    public void initialize(String orgName, String groupName, String sessionId, Locale locale) throws AcspException
    {
    	logger.debug ("Initializing (" + orgName + "," + groupName + "," + sessionId + "," + locale + ")");
    	
    	this.sessionId = sessionId;
        try {
        	// The session must already be cached. A null session or a null user is rejected before
        	// any ACSP setup.
        	this.session = PassMarkSystemFactory.getInstance ().getCachedSessionById (sessionId);
        	if (session == null) {
        		logger.error ("Initialize called with invalid session id " + sessionId);
        		throw new AcspException ("Cannot initialize acsp with null session " + sessionId);
        	}
        	
			this.user = session.getUser ();
			if (user == null) {
				logger.error ("Cannot initialize with null user!");
				throw new AcspException ("Cannot initialize acsp with null user " + sessionId);
			}
			
			// initialize the ACSP
	        initialize ();
	    	
	    	// initialize() has already set the user with a null group. Here it is replaced so that
	    	// the group name and session id are included.
	    	if (acsp != null) {
	    		requestContext.setUser (new UserImpl(user.getUserName(), orgName, groupName));
	    		
	    		requestContext.setSessionId (sessionId);
	    		requestContext.setLocale (locale);
	    	}

        } catch (PassMarkException ex) {
            logger.error ("Problem during initialization of sessioin " + sessionId + " " + ex.getMessage());
        	throw new AcspException ("Passmark exception thrown during initialization " + sessionId +
        			"-" + ex.getMessage());
        }
    }

    /**
     * Note.  This method is not supported in AcspWrapper.  Use {@link #initialize(String, String, String, Locale)}
     */
    public void initialize(String orgName, String groupName, Object subscriberData, Locale locale)
            throws AcspException
    {
    	throw new AcspException ("Unsupported initialize method");
    }

    /**
     * Common initialization based on ACSP type.
     */
    private void initialize() throws AcspException
    {
        // The flags and status are set before the factory is loaded. If a later step throws,
        // isInitialized still reports true.
        destroyedFlag = false;
        initializedFlag = true;
        status = AcspStatus.ACTIVE;
        facts = new AcspFactList ();

        logger.debug ("Retrieving acsp implementation");

    	if (acspType instanceof GenericAcspType) { // only the generic type is supported

        	GenericAcspType genericAcspType = (GenericAcspType) getAcspType ();
            AcspContext acspContext = new AcspContext ();
            acspContext.setAlarmLogger(AlarmLogger.getLogger());            
            requestContext = new RequestContextImpl();

            OrgName orgName = null;
            String regionContext = null;

        	// note user initialization is done in an earlier state
            if (user != null) {
            	orgName = user.getUserKey().getOrgName();
            	requestContext.setUser (new UserImpl(user.getUserName(), 
            			(orgName != null ? orgName.toString() : null), 
            					null));
                regionContext = Utils.getRegionContext (user.getUserKey(), user.getGroupName());
            }

            // Create the acsp factory based on the specified implementation.
            String implFactory = genericAcspType.getImplFactory();
            
            try {
            	// The factory class is loaded by name from configuration and must have a public
            	// no-arg constructor.
            	Class acspFactoryClass = Class.forName (implFactory);
            	acspFactory = (AcspFactory) acspFactoryClass.newInstance ();
            } catch (Exception ex) {
            	 throw new AcspException ("Unable to initialize acsp factory: " + implFactory, ex);
            }
            

            // Create the Acsp instance that all ACSP calls are delegated to
            acsp = acspFactory.createAcsp(acspContext, requestContext);
    		
    		if (acsp != null) {
                try  {
                    // pass the extended configuration for the user's region to the acsp
                    acspContext.setConfiguration (genericAcspType.getExtendedConfigurationMap (regionContext));

                    logger.debug ("Activating initialize functionality for ACSP = " + this.acspType.getStringVal ());
                    acsp.initialize();
                } catch (Exception ex)
                {
                    throw new AcspException ("Failure in activating ACSP initialization functionality", ex);                
                }   		
            }
            
            // retrieve the notification manager used to track notifications.
            try {
            	logger.debug ("Retrieving notification manager");
            	mgr = PassMarkSystemFactory.getInstance().getNotificationManager (); 
            } catch (PassMarkException ex) {
                logger.error ("Unable to retrieve notification manager " + ex.getMessage());
            	throw new AcspException ("Unable to get notification manager for GenericACSP");
            }
            
    	} else {
    		throw new AcspException ("Acsp type is not of the GenericAcspType kind");
    	}
    }

    /**
     * Authenticate against the ACSP using the notification created by the challenge.
     */
    public CredentialAuthResultPayload authenticate(CredentialDataPayload request, 
        String transactionId) throws AcspException
    {
    	logger.debug ("Starting authentication process for " + transactionId);

        validateInput (request, AcspAuthenticationRequestData.class);
        Notification note;
        
        // Retrieve notification.  We should get the same one that was started for the challenge.
        try {
        	
        	logger.debug ("Looking up notification for " + transactionId);
        	note = (Notification) mgr.findNotificationByTransactionID (transactionId);
        } catch (PassMarkException ex) {
            String errorMsg = "Error finding notification for " + user.getUserName();
        	logger.error (errorMsg, ex);
        	return buildAuthenticationErrorResponse (errorMsg);
        }
        
        // A missing notification means it expired or never existed. This returns an error payload
        // instead of throwing.
        if (note != null) {
			// we have a valid notification and some initial state object.
			AcspAuthenticationRequestData genericRequest = (AcspAuthenticationRequestData)request;

			// initialize the request context with the notification/challenge data
			requestContext.setTransactionId (transactionId);
	    	// The session data saved during challenge is reloaded, so the ACSP sees the state it
	    	// left behind.
	    	requestContext.setSessionData (new RequestContextImpl.PropertyMapImpl(note.returnMessageBindings ()));

	        initializeRequestContextWithAcspUserData ();			

	        // call the authenticate method of the ACSP.
	        AcspAuthenticationResponse acspResponse;
	        try  {
	        	logger.debug ("Activating authenticate functionality for ACSP = " + this.acspType.getStringVal ());
	        	acspResponse = acsp.authenticate (genericRequest.getPayload());
	        } catch (Exception ex)
	        {
	            throw new AcspException ("Failure in activating ACSP authentication functionality", ex);                
	        }
	        
			if (acspResponse != null) {
				// update the notification record with new request context parameters
				try {
					// The notification is persisted with the raw session data here, not the
					// filtered data, so any "EXCLUDED" keys present are stored too.
					note.updateNotification (requestContext.sessionData ().getStringData (), // map
							transactionId, // current transaction id
							false); // don't update times

					// update request context with stored parameters
					extractAcspMetadataFromRequestContext ();
				} catch (PassMarkException ex) {
					throw new AcspException ("Exception while trying to persist request context");
				}
				
				// retrieve the status from the response and bind
				AcspAuthenticationResponseData response = new AcspAuthenticationResponseData ();
				response.setPayload (acspResponse); 
				response.setAcspAccountId(this.user.getUserKey().toString());
				CallStatus status = acspResponse.getStatus ();
				if (status != null) {
					response.setStatus(status);
				} else {
					throw new AcspException ("No status returned by ACSP");						
				}
				return response;
			} else {
				throw new AcspException ("No response returned by ACSP");
			}
        } else {
            String errorMsg = "Notification for " + user.getUserName() + " not found or expired";
        	logger.error (errorMsg);            
        	return buildAuthenticationErrorResponse (errorMsg);
        }
    }

    /**
     * Retrieve the authentication status from the ACSP using the notification created by the challenge.
     */
    public CredentialAuthStatusResponsePayload getAuthStatus(CredentialAuthStatusRequestPayload request, 
        String transactionId) throws AcspException
    {
    	logger.debug ("Starting getAuthStatus process for " + transactionId);

        validateInput (request, AcspAuthStatusRequestData.class);
        Notification note;
        
        // Retrieve notification.  We should get the same one that was started for the challenge.
        try {
        	logger.debug ("Looking up notification for " + transactionId);
        	note = (Notification) mgr.findNotificationByTransactionID (transactionId);
        } catch (PassMarkException ex) {
            String errorMsg = "Error finding notification for " + user.getUserName();
        	logger.error (errorMsg, ex);
        	return buildAuthStatusErrorResponse (errorMsg);
        }
        
        if (note != null) {
			// we have a valid notification and some initial state object.
			AcspAuthStatusRequestData genericRequest = (AcspAuthStatusRequestData)request;

			// initialize the request context with the notification/challenge data
			requestContext.setTransactionId (transactionId);
	    	requestContext.setSessionData (new RequestContextImpl.PropertyMapImpl(note.returnMessageBindings ()));
	    	
	        initializeRequestContextWithAcspUserData ();			

	        // call the getAuthStatus method of the ACSP.
	        AcspAuthStatusResponse acspResponse;
	        try  {
	        	logger.debug ("Activating getAuthStatus functionality for ACSP = " + this.acspType.getStringVal ());
	        	acspResponse = acsp.getAuthStatus (genericRequest.getPayload());
	        } catch (Exception ex)
	        {
	            throw new AcspException ("Failure in activating ACSP get auth status functionality", ex);                
	        }
	        
			if (acspResponse != null) {
				// update the notification record with new request context parameters
				try {
					note.updateNotification (requestContext.sessionData ().getStringData (), // map
																transactionId, // current transaction id
																false); // don't update times

					// update request context with stored parameters
					extractAcspMetadataFromRequestContext ();
				} catch (PassMarkException ex) {				
					throw new AcspException ("Exception while trying to persist request context");
				}
				
				// retrieve the status from the response and bind
				AcspAuthStatusResponseData response = new AcspAuthStatusResponseData ();
				response.setPayload (acspResponse);
				
				response.setAcspAccountId(this.user.getUserKey().toString());
				
				CallStatus status = acspResponse.getStatus ();
				if (status != null) {
					response.setStatus(status);
				} else {
					throw new AcspException ("No status returned by ACSP");						
				}
				return response;
			} else {
				throw new AcspException ("No response returned by ACSP");
			}
        } else {
            String errorMsg = "Notification for " + user.getUserName() + " not found or expired";
        	logger.error (errorMsg);
        	return buildAuthStatusErrorResponse (errorMsg);
        }
    }
    
    /**
     * Manage an ACSP.
     */
    public CredentialManagementResponsePayload manage(CredentialManagementRequestPayload request, 
        String transactionId) throws AcspException
    {
    	logger.debug ("Starting manage process for : " + transactionId);

    	validateInput (request, AcspManagementRequestData.class);
    	
        // manage does not use a notification. Its state travels only through acspMetadata.
        AcspManagementRequestData genericRequest = (AcspManagementRequestData) request;
        
        // initialize the request context
        requestContext.setTransactionId (transactionId);

        initializeRequestContextWithAcspUserData ();			

        // call the manage method of the ACSP
        AcspManagementResponse acspResponse;
        try  {
        	logger.debug ("Activating manage functionality for ACSP = " + this.acspType.getStringVal ());
        	acspResponse = acsp.manage (genericRequest.getPayload());
        } catch (Exception ex) {
            throw new AcspException ("Failure in activating ACSP manage functionality", ex);                
        }
        
        if (acspResponse != null) {
			// update request context with stored parameters
			extractAcspMetadataFromRequestContext ();
			// retrieve the status from the response and bind
			AcspManagementResponseData response = new AcspManagementResponseData ();
			response.setPayload (acspResponse);

			response.setAcspAccountId(this.user.getUserKey().toString());
			
			CallStatus status = acspResponse.getStatus ();
			if (status != null) {
				response.setStatus(status);
			} else {
				throw new AcspException ("No status returned by ACSP");						
			}

            return response;
		} else {
			throw new AcspException ("No response returned by ACSP");
		}
    }
    
    
    /**
     * Challenge the ACSP 
     */
    public CredentialChallengePayload challenge (CredentialChallengeRequestPayload request, String correlationId) throws AcspException
    {
    	logger.debug ("Starting challenge process for " + correlationId);

        String transactionId = correlationId;
        
    	validateInput (request, AcspChallengeRequestData.class);
    	
        AcspChallengeRequestData genericRequest = (AcspChallengeRequestData) request;
        
        // initialize the request context with the notification/challenge data
        requestContext.setTransactionId (transactionId);
        
        initializeRequestContextWithAcspUserData (); // Get data set during initialization method	
        
        AcspChallengeResponse genericResponse;
        AcspChallengeResponseData response = new AcspChallengeResponseData ();
        GenericAcspType genericAcspType = (GenericAcspType) getAcspType ();

        //Variable to hold final notification timeout in milliseconds
        int notification_timeout = timeout;

        //allow config option to override timeout value
        if(genericAcspType.getConfigurationMap() != null && genericAcspType.getConfigurationMap().containsKey("NotificationTimeout")){
        	// The configured value is in seconds. Anything below 2147483 is multiplied by 1000 and
        	// still fits in an int; for example, 300 becomes 300000 ms. From 2147483 up, the
        	// default is used, because the product would pass Integer.MAX_VALUE (2147483647). A
        	// value that does not parse keeps the default that was set before the try.
        	try{
        		   //convert seconds into milli seconds and create final notification timeout 
        		notification_timeout = Integer.parseInt((String)genericAcspType.getConfigurationMap().get("NotificationTimeout"));
        		//allow config values till 2147483 seconds or 24.8 days
        		if(notification_timeout < 2147483){
        		// Negative or zero values pass this check and are scaled as they are.
        		notification_timeout = notification_timeout * 1000;   		}
        		else{
        			logger.warn("Too Big Notification Timeout value is present in config file.Going to use default config timeout of 60 Secs");
        			notification_timeout = timeout;
        		}
        	}
        	catch(NumberFormatException nfe){
        		logger.warn("Non-Integer/ Too Big Notification Timeout value is present in config file.Going to use default config timeout of 60 Secs");
        	}
        	logger.debug("New Notification timeout is "+notification_timeout);
        }
        try {
        	//create notification at the Passmark level and store in a data store.  This will
        	//be shared across challenges and used to make the transition to the authentication process.
        	Notification note = (Notification) mgr.notify(requestContext.sessionData ().getStringData(), 
        			requestContext.getLocale (), 
        			notification_timeout,
        			transactionId,
        			user);
            
            //cache the mapped request parameters in the session data
        	GenericMapperRequest genericMapperRequest = genericAcspType.getRequestMapper();
        	if (genericMapperRequest != null){
        		List<String> mappingFileNames = genericMapperRequest.getDozerMappingFileNames();
        		DozerBeanMapper mapper = new DozerBeanMapper(Collections.unmodifiableList(mappingFileNames));
        	
        		AcspGenDto acspGenDto = genericMapperRequest.getDtoMapper();
        		mapper.map (session.getRequestRef ().getRequest (), acspGenDto);

        		// The mapped request DTO is kept as XStream XML under an "EXCLUDED" key. filter()
        		// strips it before the notification is updated, so it lives only in the in-memory
        		// request context.
        		requestContext.sessionData ().addStringValue("EXCLUDED_REQUESTMAPPER",new XStream().toXML(acspGenDto));
        	}
        	// The ACSP is called only when neither the userLock nor the user's LOCKOUT
        	// status applies. Otherwise a PENDING response is returned with no ACSP call, but the
        	// notification has already been created.
        	if(!userLock && !UserStatus.LOCKOUT.equals(user.getStatus())){        	
	        	if (genericAcspType.isSync()) {
	    	        // call the challenge method of the ACSP.
	        		AcspChallengeResponse acspResponse;
	        		try  {
	        			logger.debug ("Activating sync challenge functionality for ACSP = " + this.acspType.getStringVal ());
	        			// The event type is passed only for the OOBBIOMETRICS type, and only on
	        			// the sync path.
	        			if(acspType != null && "OOBBIOMETRICS".equals(acspType.getStringVal()))			
	    		  			acsp.setEventType(eventType);
	    				acspResponse = acsp.challenge (genericRequest.getPayload());
	        		} catch (Exception ex)
	        		{
	        			throw new AcspException ("Failure in activating ACSP challenge functionality", ex);                
	        		}
	        
	        		if (acspResponse != null) {
	        			// update the notification record with new request context parameters
	        			Map<String, String> stringData;
					    // Keys starting with "EXCLUDED" are dropped so transient data is not
					    // persisted in the notification.
					    stringData =  filter (requestContext.sessionData ().getStringData());
	        			
					    note.updateNotification (stringData, // map
	        					transactionId, // current transaction id
	        					false); // don't update times

	        			// update request context with stored parameters
	        			extractAcspMetadataFromRequestContext ();
	    			
	    			
	        			// retrieve the status from the response and bind
	        			response.setPayload (acspResponse);

	        			response.setAcspAccountId(this.user.getUserKey().toString());
	    			
	        			CallStatus status = acspResponse.getStatus ();
	        			if (status != null) {
	        				response.setStatus(status);
	        			} else {
	        				throw new AcspException ("No status returned by ACSP");						
	        			}

	        			return response;
	        		} else {
	        			throw new AcspException ("No response returned by ACSP");
	        		}
	        	} else {
	        		
	        		// Run the challenge asynchronously and answer with a pending status.
	    			threadPool.submit(new AcspAsyncTask(genericRequest.getPayload(), 
	    					note, 
	    					transactionId,
	    					session.getRequestRef ().getRequest()));
					
					// The caller gets a core response with PENDING straight away. The real ACSP
					// result is only written into the notification by AcspAsyncTask.
					genericResponse = acspFactory.getCoreAcspChallengeResponse();
					
					response.setPayload(genericResponse);
					
					response.setAcspAccountId(this.user.getUserKey().toString());
					
					response.setStatus(new CallStatus (CallStatusCode.PENDING, StatusDescription.NONE));
					return response;
	        	} 
        	}
        	else{
        		{
        			// The response payload is set to the core response fetched on this branch.
        			if(userLock){
        				genericResponse = acspFactory.getCoreAcspChallengeResponse();
        				response.setPayload(genericResponse);
        				response.setStatus(new CallStatus (CallStatusCode.PENDING, StatusDescription.NONE));
        			}
        			else if(UserStatus.LOCKOUT.equals(user.getStatus())){
        				genericResponse = acspFactory.getCoreAcspChallengeResponse();
        				response.setPayload(genericResponse);
						response.setStatus(new CallStatus (CallStatusCode.PENDING, StatusDescription.NONE));

        			}
						response.setAcspAccountId(this.user.getUserKey().toString());
					return response;
        		}
        	}
        } catch (PassMarkException ex)
        {
        	throw new AcspException ("Unable to create notification", ex);
        }
    }
    
    
    
    /**
     * Validates some global assumptions that must be met for all AcspRequestData classes.  More specific
     * checking must be done in the caller.
     * 
     * @param request request object to validate.
     */
    private void validateInput (CredentialRequestPayload request, Class<? extends CredentialRequestPayload> classToValidate) {
    	// These assert statements run only when the JVM has assertions enabled. Otherwise nothing
    	// is checked, and a wrong type fails at the cast in the caller.
    	assert initializedFlag;
    	assert acsp != null;
    	assert user != null;
    	
    	assert request != null;
    	assert classToValidate.isAssignableFrom (request.getClass ());
    }

    /**
     * Creates an authentication response with an error status code.
     * 
     * @param reason error description to include in call status code.
     * @return an authentication response with an error status code.
     */
    private CredentialAuthResultPayload buildAuthenticationErrorResponse (String reason) {
    	AcspAuthenticationResponse acspResponse = acspFactory.getCoreAcspAuthenticationResponse ();
    	AcspAuthenticationResponseData response = new AcspAuthenticationResponseData ();
    	response.setPayload (acspResponse);

		response.setAcspAccountId(this.user.getUserKey().toString());

		response.setStatus(new CallStatus (CallStatusCode.ERROR, new StatusDescription (reason)));
		
		return response;    	
    }

    /**
     * Constructs a management response with an error status code.
     * 
     * @param reason error description to include in call status code.
     * @return a management response with an error status code.
     */
    private CredentialManagementResponsePayload buildManagementErrorResponse (String reason) {
    	AcspManagementResponse acspResponse = acspFactory.getCoreAcspManagementResponse ();
    	AcspManagementResponseData response = new AcspManagementResponseData ();
    	response.setPayload (acspResponse);

		response.setAcspAccountId(this.user.getUserKey().toString());

		response.setStatus(new CallStatus (CallStatusCode.ERROR, new StatusDescription (reason)));
		
		return response;    	
    }

    /**
     * Creates an auth status response with an error status code.
     * 
     * @param reason error description to include in call status code.
     * @return an auth status response with an error status code.
     */
    private CredentialAuthStatusResponsePayload buildAuthStatusErrorResponse (String reason) {
    	AcspAuthStatusResponse acspResponse = acspFactory.getCoreAcspAuthStatusResponse ();
    	AcspAuthStatusResponseData response = new AcspAuthStatusResponseData ();
    	response.setPayload (acspResponse);

		response.setAcspAccountId(this.user.getUserKey().toString());

		response.setStatus(new CallStatus (CallStatusCode.ERROR, new StatusDescription (reason)));
		
		return response;    	
    }

    /**
     * Creates a challenge response with an error status code.
     * 
     * @param reason error description to include in call status code.
     * @return a challenge response with an error status code.
     */
    private CredentialChallengePayload buildChallengeErrorResponse (String reason) {
    	AcspChallengeResponse acspResponse = acspFactory.getCoreAcspChallengeResponse ();
    	AcspChallengeResponseData response = new AcspChallengeResponseData ();
    	response.setPayload (acspResponse);

		response.setAcspAccountId(this.user.getUserKey().toString());

		response.setStatus(new CallStatus (CallStatusCode.ERROR, new StatusDescription (reason)));
		
		return response;    	
    }

    /**
     * Initializes the request context.  Note: this method only copies the data to the requestcontext.  For
     * persistent updates use {@link #extractAcspMetadataFromRequestContext()}
     */
    private void initializeRequestContextWithAcspUserData () {
    	// The request context receives the persistent per-user ACSP data. Nothing happens if
    	// either the request context or acspMetadata is null.
    	if (requestContext != null && acspMetadata != null) {
    		requestContext.setAcspUserData (new RequestContextImpl.PropertyMapWithBinariesImpl(acspMetadata.getStringData (), acspMetadata.getBinaryData ()));
    	}
    }

    /**
     * Updates the AcspMetadata object with the data from the request context object.  It does no db interaction.
     */
    private void extractAcspMetadataFromRequestContext () {
        // The user data changed by the ACSP is copied back into acspMetadata in memory. Storing it
        // is left to the caller.
        if (requestContext != null && acspMetadata != null) {
        	RequestContext.PropertyMapWithBinaries acspUserData = requestContext.userData();
			acspMetadata.setStringData (acspUserData.getStringData());
			acspMetadata.setBinaryData (acspUserData.getBinaryData ());
        }    		
    }

    /**
     * Runs the ACSP challenge on the pool thread, then writes the resulting session data into the
     * notification created by challenge.
     */
    private class AcspAsyncTask implements Callable {
    	private AcspChallengeRequest request; // challenge request passed to the acsp
    	private Notification note; // used to correlate callback with original challenge
    	private String transactionId; // passed back to acsp, correlates with note
    	Object challengeRequest;
    	
    	public AcspAsyncTask(AcspChallengeRequest request,
    			Notification note,
    			String transactionId,
    			Object challengeRequest) { 
    		
    		this.request = request;
    		this.note = note;
    		this.transactionId = transactionId;
    		this.challengeRequest = challengeRequest;
    	}

    	/**
    	 * Calls the challenge of the acsp.
    	 * 
    	 * @see java.util.concurrent.Callable#call()
    	 */
    	public Object call() throws Exception {
    		logger.debug ("Activating ascp in async mode");

    		try  {
    			logger.debug ("Activating async challenge functionality for ACSP = " + acspType.getStringVal ());
    			AcspChallengeResponse response = acsp.challenge(request);
    			Map<String, String> stringData;
    			stringData =  filter (requestContext.sessionData ().getStringData());
    			// The notification row may not be visible yet when the task runs. The update is
    			// retried up to 10 times, waiting 200 ms each time, which is about 2 seconds in
    			// all.
    			int retryCount = 10;
    			
    			{
    				int i = 0;
    				for(; i<retryCount; i++) {
    					try {
    						// update the notification record with new request context parameters
    						note.updateNotification (stringData, // map
    								transactionId, // current transaction id
    								false); // don't update times
    						break;
    					} catch (NotificationDoesNotExistException ex) {
    						// note does not exist yet, wait and try again
    						synchronized (request) {
    							// wait() needs the monitor of the object it is called on, so the
    							// lock on request is taken only to sleep. Nothing calls notify on
    							// it, so each wait lasts the full 200 ms.
    							request.wait(200);
    						}
    					}
    				}
    				// The loop reaches retryCount only if every attempt threw
    				// NotificationDoesNotExistException. Other exceptions from the update escape
    				// right away and are wrapped below.
    				if (i == retryCount) {
    					logger.error("notification entry missing for notification id: " + note.getKey());
    					throw new AcspException ("notification entry missing for notification id: " + note.getKey());
    				}
    			}
    			// Billing is updated only after the notification update succeeds. It uses the
    			// status code of the ACSP response.
    			if(acspMetadata.isBillFlag()) {
    				IMCFBillingManager bm = new MCFBillingManager();
    				CallStatus callStatus = response.getStatus();
    				bm.updateBillingTransaction(transactionId, callStatus.getStatusCode() , "Status." + callStatus.getStatusCode(), callStatus.getStatusDescription());
    			}
    			return response;
    		} catch (Exception ex) {
    			logger.error ("Failure in async challenge for " + transactionId, ex);
    			throw new AcspException ("Failure in activating ACSP challenge functionality", ex);
    		}
    	}    		
    }
    
    /**
     * Removes session data whose keys start with "EXCLUDED" so that it is not persisted in the
     * notification record.
     * 
     * @param map map to remove non persistent fields from. 
     * @return   updated map.
     */
    private static Map<String, String> filter (Map<String, String> map) {
    	// nothing to filter
    	if (map == null || map.size() == 0) return map;
        
    	// The removals go to a copy while the original map is iterated, which avoids
    	// ConcurrentModificationException and leaves the caller's map unchanged. A null or empty
    	// map is returned as it is, not copied.
    	Map<String, String> updatedMap = new HashMap<String, String> (map);
    	String key = "";
    	
    	for (Iterator<String>  i = map.keySet().iterator(); i.hasNext(); ) {
    		if ((key = i.next()).startsWith ("EXCLUDED")) {
    			updatedMap.remove(key);
    		}
    	}
    	
    	return updatedMap;
    }
}
