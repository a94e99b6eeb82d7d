/*
 * Places outbound voice calls through a VoiceXML provider and keeps a table of pending calls keyed
 * by phone number. notify checks the request parameters, loads the dialogue and call-controller
 * templates, records an entry and runs call(). call() renders both templates to files under the
 * application path, then sends a GET to the provider. The singleton is also a TimerTask: run()
 * drops entries older than their expiration and calls again every entry whose status is still
 * below 1. The template fields and shared-file name are set just before call() and cleared after
 * it, so call() needs both templates loaded first.
 */
package com.taldania.phone;

import com.taldania.utils.AppContext;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

public class PhoneNotifyManager extends TimerTask {

    private static Logger logger = Logger.getLogger(PhoneNotifyManager.class);

	public static final String CALL_CONTROLL_SHARED_FILE_EXTENSION = ".xml";
	public static final String DIALOGUE_SHARED_FILE_EXTENSION = ".vxml";
	/**
	 * This is 300000 ms (five minutes); notify cuts any larger requested expiration down to it.
	 */
	static final long EXPIRATION_PERIOD_MAXIMUM = 5 * 60 * 1000; 
	static final String VML_TIMEOUT_DEFAULT = "60000";

	/**
	 * Guards the creation of both the singleton and the static template group.
	 */
	private static Object MUTEX = new Object();
	private static volatile PhoneNotifyManager _singleton = null;

	private String voiceXMLProviderURL;
	private String voiceXMLProviderKey;
	private long cpsTimeout;
	private long vxmlTimeout;
	/**
	 * Holds at most one entry per number, because notify replaces any earlier one. run() and the
	 * status accessors read this table.
	 */
	private Hashtable activeEntries = new Hashtable();

	/**
	 * Static, so it is built once by getTemplate and shared. Its root directory comes from the
	 * phoneTemplateDir of the instance that first builds it.
	 */
	private static StringTemplateGroup _templates;
	private String dialogueSharedFile;
	private String callControllerSharedFile;

	private String callControllerTemplateName;
	private String phoneTemplateDir;
	private StringTemplate dialogueXML;
	private StringTemplate callControllerXML;
	/**
	 * False when a setting is missing, which makes every notify return -2; a bad request fails
	 * only itself (notify works on a copy).
	 */
	private boolean ready = true;

	/**
	 * Double-checked lazy creation under MUTEX; _singleton is volatile. The constructor also
	 * schedules the instance on the shared timer, so it must run only once.
	 */
	public static PhoneNotifyManager getInstance() {

		if (_singleton == null) {
			synchronized (MUTEX) {
				if (_singleton == null) {
					_singleton = new PhoneNotifyManager();
				}
			}
		}
		return (_singleton);
	}

    private PhoneNotifyManager() {
        Locale locale=null;
        long TASK_PERIOD = 30000L;
        ApplicationConfigService configService = (ApplicationConfigService)GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
        // The configuration marks an unset value with the string "NA". It is turned into null here
        // so the checks below can flag it.
        voiceXMLProviderURL = configService.getVoiceXMLProviderURL().equals("NA") ? null :  configService.getVoiceXMLProviderURL();
        voiceXMLProviderKey = configService.getVoiceXMLProviderKey().equals("NA") ? null :  configService.getVoiceXMLProviderKey();
        vxmlTimeout = configService.getVxmlTimeout(); 
        phoneTemplateDir = configService.getPhoneTemplateDir().equals("NA") ? null : configService.getPhoneTemplateDir();
        callControllerTemplateName = configService.getCallControllerTemplateName().equals("NA") ? null : configService.getCallControllerTemplateName();
        TASK_PERIOD = configService.getTaskPeriod();

		if (voiceXMLProviderURL == null) {
			logger.error("voiceXMLProviderURL is null");
			ready = false;
		}

		if (voiceXMLProviderKey == null) {
			logger.error("voiceXMLProviderKey is null");
			ready = false;
		}

		if (phoneTemplateDir == null) {
			logger.error("phoneTemplateDir is null");
			ready = false;
		}
		
        if (callControllerTemplateName == null) {
            logger.error("callControllerTemplateName is null");
            ready = false;
        }
        callControllerSharedFile =  callControllerTemplateName + CALL_CONTROLL_SHARED_FILE_EXTENSION;
		// Scheduling happens even when ready is false. run() first fires at once (delay 0) and
		// then every TASK_PERIOD milliseconds read from configuration.
		AppContext.getTimer().schedule(this, 0 , TASK_PERIOD);

	}

	public synchronized int notify(Map params) {

		// Checking goes on after the first problem, so every missing item is logged before the
		// single -2 return.
		boolean ready = this.ready;
		String phoneNumber = (String) params.get("TO_ADDRESS");
		if (phoneNumber == null) {
			logger.error("no phone number passed in params");

			ready = false;
			phoneNumber = "";
		}

		// TEMPLATE_NAME and EXPIRATION_PERIOD are removed from the caller's map. What stays in it,
		// including TO_ADDRESS, becomes the entry's params and is applied as dialogue attributes.
		String dialogueTemplateName = (String) params.remove("TEMPLATE_NAME");
		if (dialogueTemplateName == null) {
			logger.error("no dialogueTemplateName passed in params");
			ready = false;
			dialogueTemplateName = "";
		}

		
		long expirationPeriod=0;
		String expiration = (String) params.remove("EXPIRATION_PERIOD");
		if (expiration == null) {
			logger.error("no expiration passed in params");
			ready = false;
			expiration = "";
		} else {
			try {
				// The value is in milliseconds. For example, "600000" is above the 300000 maximum
				// and is cut to 300000. A non-number fails the request. A negative value passes
				// through and makes the entry expire on the next tick.
				expirationPeriod =  new Long(expiration);
			} catch (NumberFormatException e) {
				logger.error("expiration passed is invalid: " + expiration + " exception: " + e.getMessage());
				ready = false;
				expirationPeriod=0;
			}
			if (expirationPeriod > EXPIRATION_PERIOD_MAXIMUM) {
				logger.warn("expiration period for this call (" + expirationPeriod + ") was greater that max, setting it to max.");
				expirationPeriod = EXPIRATION_PERIOD_MAXIMUM;
			}
		}
		

		// Shared instance fields: notify and run() are synchronized so calls do not overwrite each
		// other's template and file name.
		dialogueSharedFile = dialogueTemplateName + DIALOGUE_SHARED_FILE_EXTENSION;
		dialogueXML = getTemplate(dialogueTemplateName);
		if (dialogueXML == null) {
			logger.error("dialogue xml file is null");
			ready = false;
		}

		callControllerXML = getTemplate(callControllerTemplateName);
		if (callControllerXML == null) {
			logger.error("callControllerXML is null");
			ready = false;
		}

		if (ready == false) {
			logger.error("starting parameters not set correctly, check configuration files");
			return(-2);
		}

		PhoneNotifyEntry newEntry = new PhoneNotifyEntry(phoneNumber, params,dialogueTemplateName,expirationPeriod);

		// A repeat request for the same number drops the earlier entry, even if the new call then
		// fails.
		PhoneNotifyEntry oldEntry = (PhoneNotifyEntry) activeEntries.remove(newEntry.getPhoneNumber());
		if (oldEntry != null ) {
			logger.warn("duplicate call request for: " + newEntry.getPhoneNumber() + " removing the old one.");
		} 
		activeEntries.put(newEntry.getPhoneNumber(),newEntry);
	
		int result = call(newEntry);
		// On failure the entry is removed, so run() retries only calls whose first attempt worked.
		// A successful call stays pending with status 0.
		if ( result != 0) {
			logger.error("this call failed: " + newEntry.getPhoneNumber() + " we will not keep it in the list.");
			activeEntries.remove(newEntry.getPhoneNumber());
		}
		// Cleared so a later call() cannot render this request's templates; run() loads its own
		// for each entry.
		dialogueXML = callControllerXML = null;

		return(result);
	}


	/**
	 * Both files are written before the provider is contacted. The first failing step returns -2,
	 * and later steps are skipped.
	 */
	private int call(PhoneNotifyEntry entry) {

		boolean result;
		result = buildDialogueVoiceXMLFile(entry);
		if (!result) {
			logger.error("Failed to build playToken voice xml file");
			return(-2);
		}

		result = buildCallControllerVoiceXMLFile(entry);
		if (!result) {
			logger.error("Failed to build playToken voice xml file");
			return(-2);
		}

		int response = pingVoiceXMLServer(entry);

		// Only a 2xx HTTP status counts as success; any other, including -1 on a transport error,
		// fails the call.
		result = parseResult(response);
		if (!result) {
			logger.error("response received from voice xml server is an error");
			return(-2);
		}
		return(0);

	}

	private boolean buildDialogueVoiceXMLFile(PhoneNotifyEntry entry) {

		if (dialogueXML == null) {
			logger.error("dialogueXML template missing");
			return (false);
		}
		
		// Each param becomes a template attribute of the same name. Keys and values must be
		// Strings, or the casts throw ClassCastException. A null map leaves the template unfilled.
		Map params = entry.getParams();
		if (params != null) {
			Iterator i = params.keySet().iterator();
			while (i.hasNext()){
				String key = (String) i.next();
				dialogueXML.setAttribute(key,(String)params.get(key));
			}
		}
        
        FileOutputStream outputFileStream;
        PrintStream printStream;
        try {        	
            // Overwrites (append=false) the file named after the dialogue template, in the
            // directory from AppContext.getRealPath(""). Two entries with the same template name
            // write the same file, and the later write replaces the earlier one.
            outputFileStream = new FileOutputStream(AppContext.getRealPath("")+File.separator+dialogueSharedFile, false);
            printStream = new PrintStream(outputFileStream);
            printStream.println(dialogueXML.toString());
            printStream.close();
            outputFileStream.close();
        } catch (FileNotFoundException e) {
            logger.error("exception caught: " + e );
            e.printStackTrace();
            return(false);
        } catch (IOException e) {
            logger.error("exception caught: " + e );
            e.printStackTrace();
            return(false);
        }

        return(true);

	}

	private boolean buildCallControllerVoiceXMLFile(PhoneNotifyEntry entry) {

		if (callControllerXML == null) {
			logger.error("template (callController.st) missing");
			return (false);
		}
		
		// Only the number and the dialogue template name are set. The output goes to one file
		// named after the call-controller template, rewritten for every call.
		callControllerXML.setAttribute("TO_ADDRESS",entry.getPhoneNumber());
		callControllerXML.setAttribute("TEMPLATE_NAME",entry.getDialogueTemplateName());

        FileOutputStream outputFileStream;
        PrintStream printStream;
        try {
             
            outputFileStream = new FileOutputStream(AppContext.getRealPath("")+File.separator+callControllerSharedFile, false);
            printStream = new PrintStream(outputFileStream);
            printStream.println(callControllerXML.toString());
            printStream.close();
            outputFileStream.close();
        } catch (FileNotFoundException e) {
            logger.error("exception caught: " + e );
            e.printStackTrace();
            return(false);
        } catch (IOException e) {
            logger.error("exception caught: " + e );
            e.printStackTrace();
            return(false);
        }

        return(true);

	}

	private boolean parseResult(int response) {
		return (response >= 200 && response < 300);
	}

	private int pingVoiceXMLServer(PhoneNotifyEntry entry) {
		// A new client is made per request. The GET carries only the provider key as tokenid, not
		// entry data, and the headers ask that no cached response be served.
		HttpClient cps = new HttpClient();

		GetMethod method = new GetMethod(voiceXMLProviderURL);
		method.setQueryString("tokenid=" + voiceXMLProviderKey);

        method.addRequestHeader( "Cache-Control", "no-store" );
        method.addRequestHeader( "Cache-Control", "no-cache" );
        method.addRequestHeader( "Cache-Control", "max-age=0" );
        method.addRequestHeader( "Pragma", "no-cache" );
        method.addRequestHeader( "Expires", "0" );

		int statusCode=0;

		try {
            // execute the method
            statusCode = cps.executeMethod(method);
        } catch (HttpException e) {
            e.printStackTrace();
            statusCode=-1;
        } catch (IOException e) {
            e.printStackTrace();
            statusCode=-1;
        }
		return (statusCode);
	}

	// drops expired entries from activeEntries, then retries the calls
	// that are still pending.

	public synchronized void run() {

		// First pass: an entry whose age (now minus its creation timestamp) exceeds its expiration
		// is removed by its own number key. For example, an entry created at t with expiration
		// 120000 is removed by a tick at t+150000.
		Enumeration ee = activeEntries.elements();
		while(ee.hasMoreElements()){
			PhoneNotifyEntry entry = (PhoneNotifyEntry) ee.nextElement();
			if (entry != null) {
				if ((System.currentTimeMillis() - entry.getTimestamp()) > entry.getExpiration()) {
					entry = (PhoneNotifyEntry) activeEntries.remove(entry.getPhoneNumber());
				}
			}
		}

		Enumeration ee2 = activeEntries.elements();
		while(ee2.hasMoreElements()){
			PhoneNotifyEntry entry = (PhoneNotifyEntry) ee2.nextElement();
			// Entries stay pending and are called again on every tick until expiry or until
			// setEntryStatus sets 1 or more. Fresh templates are loaded for each retry.
			if ((entry != null) && (entry.getStatus() < 1)) {
				logger.debug("calling " + entry.getPhoneNumber() + " from the pending list");
				dialogueSharedFile = entry.getDialogueTemplateName() + DIALOGUE_SHARED_FILE_EXTENSION;
				dialogueXML = getTemplate(entry.getDialogueTemplateName());
				callControllerXML = getTemplate(callControllerTemplateName);
				// A failed retry leaves the entry in place, so it is tried again each tick until
				// it expires.
				call(entry);
				dialogueXML = callControllerXML = null;
			}
		}

	}

	/**
	 * Returns -1 for an unknown number, which also covers expired entries and failed first calls
	 * already removed. Otherwise it returns the status, which stays 0 until setEntryStatus changes
	 * it.
	 */
	public int getEntryStatus(String key) {
		PhoneNotifyEntry entry =  (PhoneNotifyEntry) activeEntries.get(key);
		if (entry != null)
			return (entry.getStatus());
		else {
			logger.error("entry not in the list: " + key);
			return (-1);
		}
	}

	/**
	 * Returns false when the number is not pending. A status of 1 or more stops run() from calling
	 * again, but the entry stays until it expires.
	 */
	public boolean setEntryStatus(String key, int status) {
		PhoneNotifyEntry entry = (PhoneNotifyEntry) activeEntries.get(key);
		if (entry != null) {
			entry.setStatus(status);
			return (true);
		} else {
			logger.error("entry not in the list: " + key);
			return (false);
		}
	}

	/**
	 * Returns the named template from the shared group. It returns null when the name is null,
	 * when the group is first built with no directory set, or when the template cannot be found.
	 */
	public StringTemplate getTemplate(String name) {

		if (name == null) {
			logger.error("given name is null");
			return(null);
		}
		if (_templates == null) {
			synchronized (MUTEX) {
				if (_templates == null) {
					_templates = new StringTemplateGroup("PhoneTemplates");
					if (phoneTemplateDir == null) {
						return(null);
					} 
					_templates.setRootDir(phoneTemplateDir);
				}
			}
		}
		if (_templates != null) {
			StringTemplate template = null;
			try {
				// getInstanceOf returns a fresh instance, so attributes set for one call do not
				// carry over to the next.
				template = _templates.getInstanceOf(name);
			} catch (IllegalArgumentException missing) {
				// StringTemplate throws for a missing template
			}
			if (template == null)
				logger.error("template \"" + name + "\" is missing");
			return (template);
		}
		logger.error("error initializing template group for the directory: " + phoneTemplateDir + " with the name of: " + name );
		return (null);
	}

}
