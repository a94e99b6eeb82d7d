/*
 * Places outbound confirmation phone calls through the Authentify HTTP XML service and turns the
 * replies into notification status and reason codes. queueNotification builds an XML challenge
 * from a template that accept loaded, filling in the phone number, token, session, language and
 * event-specific data items. It then submits a VoiceTask to a thread pool that setPorts sizes; the
 * task posts the request, parses the XML reply and writes the mapped status and reason through the
 * notification DAO. getAuthStatus later posts a poll carrying the TEID saved from a REPORT reply,
 * sends it to the saved reply-to address, and maps the answer the same way through a throwaway
 * VoiceTask. The templates, configService and the sslInitialized flag are shared state: accept
 * must load the templates before requests are built, and only initializeSSLProperties assigns
 * configService, which the queue, poll, event and accept paths keep re-running until SSL setup
 * succeeds.
 */
package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkNotification;
import com.taldania.config.ConfigUtils;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.dao.api.NotificationValue;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.mcf.acsp.oob.IOOBAdditionalInfo;
import com.rsa.csd.utils.ReflectionUtils;

import edu.emory.mathcs.backport.java.util.concurrent.BlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.Callable;
import edu.emory.mathcs.backport.java.util.concurrent.Future;
import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.RejectedExecutionException;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.authentify.xml.commonDataSchema.NamedDataResultDocument;
import net.authentify.xml.commonDataSchema.NamedDataResultType;
import net.authentify.xml.messageSchema.AuthentXMLDocument;
import net.authentify.xml.messageSchema.AuthentXMLType;
import net.authentify.xml.messageSchema.BodyType;
import net.authentify.xml.messageSchema.DataDocument;
import net.authentify.xml.messageSchema.HeaderType;
import net.authentify.xml.messageSchema.Report;
import net.authentify.xml.messageSchema.Request;
import net.authentify.xml.messageSchema.Result;
import net.authentify.xml.messageSchema.StatusDocument;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.util.ResourceUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Phone channel that places out-of-band confirmation calls through the
 * Authentify service and polls it for their status.
 */

public class AuthentifyPhoneChannel extends BasicChannel implements
		ApplicationListener<ApplicationEvent>, ConfigSpaceVisitable {

	private static final RSAScore DEFAULT_RISK = new RSAScore(90);
	/**
	 * Idle time in milliseconds (15 seconds) after which pool threads above the core size may end;
	 * it is passed to the executor with TimeUnit.MILLISECONDS.
	 */
	private static final long KEEPALIVE_TIME = 15000;
	/**
	 * Names of the HTTP form fields that getBindings pairs with values; in ping mode only the
	 * first three slots are filled.
	 */
	private static final String FIELD_APPLICATION = "application";
	private static final String FIELD_TRANSACTION = "transaction";
	private static final String FIELD_SESSION = "sessionID";
	private static final String FIELD_ORG = "org";
	private static final String FIELD_USER = "user";
	private static final String FIELD_PASSWORD = "password";
	private static final String FIELD_PHONE = "phone";
	private static final String FIELD_LOCALE = "locale";
	private static final String FIELD_PING = "ping";
	/**
	 * Keys of the five-entry reply array built by getResponse and getReturnValues: index 0 status
	 * code, 1 TEID, 2 REPLYTO, 3 REPORT, RESULT or ERROR, and 4 the call-forwarding flag.
	 */
	private static final String VC_STATUS = "vc_status";
	private static final String REPORTORRESULT = "reportOrResult";
	private static final String CALL_FORWARDING_DETECTED = "callForwardDetected";
	private static final Logger logger = Logger.getLogger(AuthentifyPhoneChannel.class);
	/**
	 * Appended to the lower-cased event type to name the mapping file, so event type Wire looks up
	 * wire-authentify-request.properties.
	 */
	private static final String EVENT_TYPE_PROPERTY_FILE_SUFFIX = "-authentify-request.properties";
	/**
	 * Property names read by reflection from the additional info. org, the two query formats and
	 * numberOfDigits are treated as settings rather than data, and are never emitted as dataItems.
	 */
	private static final String EVENT_TYPE_PROPERTY = "eventType";
	private static final String ACCOUNT_PROPERTY = "org";
	private static final String TO_ACCOUNT_PROPERTY = "toAccount";
	private static final String FROM_ACCOUNT_PROPERTY = "fromAccount";
	private static final String TO_ACCOUNT_FORMAT_PROPERTY = "toAccountQueryFormat";
	private static final String FROM_ACCOUNT_FORMAT_PROPERTY = "fromAccountQueryFormat";
	private static final String NUM_DIGITS_PROPERTY = "numberOfDigits";
	
	/**
	 * Local names of the elements that the DOM walks match in request and reply XML; LANGUAGE_TAG
	 * and USER_LANGUAGE_TAG hold the same text.
	 */
	private static final String LANGUAGE_TAG = "language";
	private static final String DATA_ITEM_TAG = "dataItem";
	private static final String NAMED_DATA_TAG = "namedData";
	private static final String CONFIRM_NUMBER_TAG = "confirmNumber";
	private static final String PHONE_NUMBER_TAG = "phoneNumber";
	private static final String NAMED_DATA_RESULT_TAG = "namedDataResult";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String USER_LANGUAGE_TAG = "language";
	
	/**
	 * Assigned only here and the field is private, so getRisk always returns the default score of
	 * 90.
	 */
	private RSAScore risk = DEFAULT_RISK;
	/**
	 * Maps a notification message type to the application value sent in the first form field.
	 * isMessageHandler accepts only types present here, and a PING key switches getBindings into
	 * ping mode.
	 */
	private Map messageMap = new HashMap();
	/**
	 * Passed to the notification's getBindings to resolve values such as SESSION, TOKEN, TO_NAME
	 * and ORG_KEY.
	 */
	private Map channelBindings = new HashMap();

	/**
	 * Port count that getPorts uses only while configService is null; setPorts also resizes the
	 * pool to it.
	 */
	private int ports = 0;

	private String name;
	private ChannelManager manager;
	private String requestResource;
	private String pollResource;
	/**
	 * Runs the VoiceTasks; the constructor creates it with core size 0 and maximum 1, and setPorts
	 * resizes it.
	 */
	private ThreadPoolExecutor pool;
	/**
	 * Unbounded queue, so a busy pool queues submitted tasks instead of rejecting them.
	 */
	private BlockingQueue workQueue = new LinkedBlockingQueue();
	/**
	 * Challenge and poll templates parsed by accept; the code always copies them before filling in
	 * values, so the shared documents stay unchanged between requests.
	 */
	private AuthentXMLDocument AUTHENTXMLCHALLENGEREQUESTDOC;
	private AuthentXMLDocument AUTHENTXMLPOLLREQUESTDOC;
	/**
	 * Copy options that give each copied document its own XmlBeans synchronization domain; used
	 * when copying templates for filling in.
	 */
	private static XmlOptions xo	= new XmlOptions().setCopyUseNewSynchronizationDomain(true);
	/**
	 * Assigned only by initializeSSLProperties and null until that runs, which is why getPorts and
	 * the error messages check it for null.
	 */
	private MCFConfigService configService;
    private AuthentifyPhoneChannelConfig authentifyConfigs;
	/**
	 * Becomes true only after a custom truststore has been applied. While it is false,
	 * queueNotification, getAuthStatus, triggerPoll, accept and onApplicationEvent call
	 * initializeSSLProperties again.
	 */
	private boolean sslInitialized = false;

	protected MCFConfigService mcfConfigService = null;

	/**
	 * WorkEntry that queueNotification hands back so the caller can cancel the pooled task.
	 */
	private class VoiceFuture implements WorkEntry {
		private Future future;

		public VoiceFuture(Future f) {
			logger.debug("Creating notification request " + this);
			future = f;
		}

		/**
		 * cancel(false) does not interrupt a task that is already running, so a call in progress
		 * still completes; only a queued task is kept from starting.
		 */
		public void cancel() {
			logger.debug("Cancelling notification request " + this);
			future.cancel(false);
		}
	}

	/**
	 * The pool starts with core size 0 and maximum 1 and keeps that size until setPorts matches it
	 * to the port count.
	 */
	public AuthentifyPhoneChannel() {
		pool = new ThreadPoolExecutor(0, 1, (long) KEEPALIVE_TIME,
				TimeUnit.MILLISECONDS, workQueue);
				
		mcfConfigService = (MCFConfigService) GenConfigServiceFactory
		.createSVCHandler(MCFConfigService.class);
	
	}

	/**
	 * Callable run on the pool for one outbound call; the poll path also builds one with the
	 * two-argument constructor just to reuse getResponse and setStatusCode.
	 */
	protected class VoiceTask implements Callable {
		private PassMarkNotification note;
		private String url;
		private String transId;
		private NotificationValue value;

		public VoiceTask(PassMarkNotification note, String url, String transId,
				NotificationValue value) {
			this.note = note;
			this.url = url;
			this.transId = transId;
			this.value = value;
		}

		/**
		 * Leaves transId and value null; the poll path uses this constructor and never runs
		 * call().
		 */
		public VoiceTask(PassMarkNotification note, String url) {
			this.note = note;
			this.url = url;
		}

		/**
		 * Builds an eight-slot form array: 0 application, 1 transaction key, then either 2 ping
		 * alone, or 2 session, 3 user, 4 password token, 5 phone, 6 org and 7 locale. Slots that
		 * are not filled stay null, and getChallengeRequestEntity reads slots 2, 4 and 5 by
		 * position, so the order must not change.
		 */
		private NameValuePair[] getBindings() {
			Map msgBindings = note.getBindings(channelBindings);
			NameValuePair[] httpBindings = new NameValuePair[8];
			httpBindings[0] = new NameValuePair(FIELD_APPLICATION,
					(String) messageMap.get(note.getMessageType()));
			httpBindings[1] = new NameValuePair(FIELD_TRANSACTION, note.getKey());

			// A PING entry in messageMap selects ping mode, which fills only the PING binding
			// after the first two slots.
			if (messageMap.get("PING") != null) {
				httpBindings[2] = new NameValuePair(FIELD_PING, (String) msgBindings
						.get("PING"));
			} else {
				httpBindings[2] = new NameValuePair(FIELD_SESSION,
						(String) msgBindings.get("SESSION"));
				httpBindings[3] = new NameValuePair(FIELD_USER,
						(String) msgBindings.get("TO_NAME"));
				httpBindings[4] = new NameValuePair(FIELD_PASSWORD,
						(String) msgBindings.get("TOKEN"));
				httpBindings[5] = new NameValuePair(FIELD_PHONE, url);
				String org = (String) msgBindings.get("ORG_KEY");
				String fullyQualifiedOrg = null;
				// Slot 6 is filled only when ORG_KEY is present and its qualified name resolves;
				// otherwise it stays null and the failure is logged.
				if (Utils.isNotNull(org)) {
					try {
						fullyQualifiedOrg = ConfigUtils
								.getOrgsQualifiedName((String) msgBindings
										.get("ORG_KEY"));
						httpBindings[6] = new NameValuePair(FIELD_ORG, fullyQualifiedOrg);
					} catch (PassMarkException e) {
						logger
								.error("Unable to get a fully qualified org name for "
										+ org + " for OOB Phone call. Will use default");
					}
				}
				httpBindings[7] = new NameValuePair(FIELD_LOCALE, note.getLocale()
						.toString());
			}
			return httpBindings;
		}

		/**
		 * Executes the POST and reports the outcome as a boolean: only HTTP 200 counts as success.
		 * Every Exception is caught, logged and raised as a NETWORK alarm, so callers only ever
		 * see false.
		 */
		protected boolean triggerCall(HttpClient httpcl, PostMethod method) {
			boolean result = true;
			try {
				int statusCode = httpcl.executeMethod(method);
				if (statusCode != HttpStatus.SC_OK) {
					String err = "Got unexpected response code " + statusCode
					+ " back from Authentify server";
					logger.error(err);
                    AlarmLogger.alarmEvent(AlarmLogger.NETWORK,
                    err);
					result = false;
				}
			} catch (HttpException e) {
				String err = "Encountered HTTP protocol failure while contacting Authentify server.  Most likely data has gotten corrupted en route from one machine to the other.:"
						+ e.getMessage();
				logger.error(err, e);
                AlarmLogger.alarmEvent(AlarmLogger.NETWORK, err);
				result = false;
			} catch (IOException e) {
				String err = "Failed to contact Authentify server at "
						+ (configService != null ? configService.getVoiceRequestUrl() : null)
						+ ".  Is it running? : " + e.getMessage();
				logger.error(err, e);
                AlarmLogger.alarmEvent(AlarmLogger.NETWORK, err);
				result = false;
			} catch (Exception e) {
				String err = "An error occurred while contacting Authentify server at "
                        + (configService != null ? configService.getVoiceRequestUrl() : null)
						+ " : " + e.getMessage();
				logger.error(err, e);
                AlarmLogger.alarmEvent(AlarmLogger.NETWORK, err);
				result = false;
			}
			return result;
		}

		/**
		 * Returns a five-entry array preset to status 15, an empty TEID, the configured request
		 * URL as reply-to, RESULT and an empty call-forwarding flag. If reading the body fails,
		 * the status becomes 45 and the array is returned at once. A null body returns the
		 * defaults unchanged, which setStatusCode maps to status 6 with reason 18. Unparseable XML
		 * throws PassMarkException.
		 */
		protected NameValuePair[] getResponse(PostMethod method)
				throws PassMarkException {
			NameValuePair[] responseBindings = new NameValuePair[5];
			String response = null;
			int status = 15;
			responseBindings[0] = new NameValuePair(VC_STATUS, Integer.toString(status));
			responseBindings[1] = new NameValuePair("TEID", "");
			responseBindings[2] = new NameValuePair("REPLYTO", configService.getVoiceRequestUrl());
			responseBindings[3] = new NameValuePair(REPORTORRESULT, "RESULT");
			responseBindings[4] = new NameValuePair(CALL_FORWARDING_DETECTED, "");
			try {
				response = method.getResponseBodyAsString();
			} catch (Exception e) {
				String err = "Phone OOB timed out! : " + e.getMessage();
				logger.error(err, e);
				AlarmLogger.alarmEvent(AlarmLogger.NETWORK, err);
				status = 45;
				responseBindings[0] = new NameValuePair(VC_STATUS, Integer
						.toString(status));
				return responseBindings;
			}

			if (null == response) {
				String err = "Got null response back for challenge request from Authentify Provider";
				logger.error(err);
				AlarmLogger.alarmEvent(AlarmLogger.SYSTEM, err);
				return responseBindings;
			}

			AuthentXMLDocument docOrig = null;
			AuthentXMLDocument docCopy = null;

			try {
				docOrig = AuthentXMLDocument.Factory.parse(response);
				docCopy = (AuthentXMLDocument) docOrig.copy();
				responseBindings = getReturnValues(docCopy);
				
			} catch (Exception e) {
				String err = "Error parsing Authentify response : "
						+ e.getMessage();
				logger.error(err, e);
				AlarmLogger.alarmEvent(AlarmLogger.PROTOCOL, err);
				throw new PassMarkException(err);
				
			}
			return responseBindings;
		}

		/**
		 * Fills the same five slots from the reply document and keeps each default when its
		 * element is missing. Slot 3 records whether the body holds a Report, a Result, or neither
		 * (ERROR). The status comes from the Report if there is one, else from the Result, and
		 * only a Result is searched for the callForwardDetected data item.
		 */
		private NameValuePair[] getReturnValues(XmlObject docCopy)
				throws XmlException, IOException {

			NameValuePair[] responseBindings = new NameValuePair[5];
			responseBindings[0] = new NameValuePair(VC_STATUS, Integer
					.toString(15));
			responseBindings[1] = new NameValuePair("TEID", "");
			responseBindings[2] = new NameValuePair("REPLYTO", configService.getVoiceRequestUrl());

			responseBindings[3] = new NameValuePair(REPORTORRESULT, "RESULT");
            responseBindings[4] = new NameValuePair(CALL_FORWARDING_DETECTED, "");
           
			AuthentXMLDocument doc = (AuthentXMLDocument) docCopy;
			AuthentXMLType auXML = doc.getAuthentXML();
			if (auXML != null) {
				BodyType body = auXML.getBody();
				HeaderType header = auXML.getHeader();
				if (body != null) {
					boolean isSetReport = body.isSetReport();
					logger.debug("isSetReport : " + isSetReport);
					boolean isSetResult = body.isSetResult();
					logger.debug("isSetResult : " + isSetResult);
					// Report wins when both are set, matching the order used to pick the status
					// below.
					if (isSetReport) {
						responseBindings[3] = new NameValuePair(REPORTORRESULT,
								"REPORT");
					} else if (isSetResult) {
						responseBindings[3] = new NameValuePair(REPORTORRESULT,
								"RESULT");
					} else {
						logger.error("Authentify Response maybe corrupt");
						responseBindings[3] = new NameValuePair(REPORTORRESULT, "ERROR");
					}

					Report report = body.getReport();
					Result result = body.getResult();

					StatusDocument.Status status = null;
					
					if (report != null) {
						status = report.getStatus();
					} else if (result != null) {
						status = result.getStatus();
						DataDocument.Data data = result.getData();
						if(data != null){
							Node dataDomNode = data.getDomNode();
							// Walks the Data children for namedDataResult elements and takes the
							// first callForwardDetected item in each; a later namedDataResult
							// holding the same item overwrites the earlier value.
							for (Node dataSubNode = dataDomNode.getFirstChild(); dataSubNode != null; dataSubNode = dataSubNode
							.getNextSibling()) {
								
								if (NAMED_DATA_RESULT_TAG.equals(dataSubNode.getLocalName())) {
									NamedDataResultDocument namedDataResultDocument = NamedDataResultDocument.Factory.parse(dataSubNode);
									if(namedDataResultDocument != null) {
										for(int i=0; i<namedDataResultDocument.getNamedDataResult().getDataItemArray().length; i++){
											NamedDataResultType.DataItem dataItem = namedDataResultDocument.getNamedDataResult().getDataItemArray()[i];
											if(StringUtils.equals(dataItem.getName(),CALL_FORWARDING_DETECTED)){
												responseBindings[4] = new NameValuePair(CALL_FORWARDING_DETECTED,dataItem.getStringValue());
												break;
											}
										}
									}
								}
							}
						}
					}
					// The status code text is stored as is; setStatusCode later parses it with
					// Integer.parseInt, so a non-numeric value fails there.
					if (status != null) {
						if (status.xgetStatusCode() != null) {
							String statusCode = status.xgetStatusCode()
							.getStringValue();
							responseBindings[0] = new NameValuePair(VC_STATUS,
									statusCode);
						} else {
							logger.error("status code is null");
						}
					}
					// TEID and reply-to are what getAuthStatus later reads from the notification's
					// message bindings to address the poll.
					if (header != null) {
						if (header.xgetTeid() != null) {
							String teid = header.xgetTeid().getStringValue();
							responseBindings[1] = new NameValuePair("TEID", teid);
						} else {
							logger.error("teid is null");
						}
						if (header.xgetReplyTo() != null) {
							String replyTo = header.xgetReplyTo().getStringValue();
							responseBindings[2] = new NameValuePair("REPLYTO", replyTo);
						}
					}

				}
			}return responseBindings;
		}

		/**
		 * Runs on a pool thread, and the note's own transaction ID decides the mode. Normally it
		 * posts the request entity prepared in queueNotification, parses the reply and stores the
		 * mapped status. For the reserved ID it posts without a body as a health-check ping and
		 * marks the note PINGED once HTTP 200 comes back. Any Throwable becomes a
		 * PassMarkException seen through the Future, and the connection is released in every case.
		 */
		public Object call() throws Exception {
			note.createNotification(transId, value);
			PostMethod method = new PostMethod(configService.getVoiceRequestUrl());

			try {
				// CREATED is set before sending; a failed post moves the note to SYSTEM_ERROR and
				// returns null without reading any reply.
				note.setStatus(PassMarkNotification.Status.CREATED);
				HttpClient httpclient = new HttpClient();
				setConnectionSettings(httpclient);

				boolean isHealthCheckDisabled = isDisableHealthCheck(note);
				boolean pingServer = false;
				if (isHealthCheckDisabled) {
					pingServer = false;
					// Reuses the entity stored on the note; in ping mode no entity is attached and
					// an empty POST goes to the configured URL.
					method.setRequestEntity(note.getRequestEntity());
				} else {
					pingServer = true;
				}
				if (!triggerCall(httpclient, method)) {
					note.setStatus(PassMarkNotification.Status.SYSTEM_ERROR);

					return null;
				}
				if (pingServer){
					note.setStatusAndReason(PassMarkNotification.Status.PINGED, PassMarkNotification.ReasonCode.NONE);
					return null;
				}
				NameValuePair[] phoneStatus = getResponse(method);
				logger.debug("Authentify Phone Channel response:" + phoneStatus);
				setStatusCode(phoneStatus);

			} catch (Throwable t) {
				String err = "Problem making phone call out " + t.getMessage();
				logger.error(err, t);
				throw new PassMarkException(err);
			} finally {
				method.releaseConnection();
			}
			return null;
		}
		
		/**
		 * Returns false only for the exact transaction ID RESERVED_TRANSACTION_ID, which marks a
		 * ping; every other ID, null included, means a real call.
		 */
		private boolean isDisableHealthCheck(PassMarkNotification note){
			String tranxId = ((Notification)note).getTransactionID();
			boolean disableCheck = true;
			if (tranxId != null && tranxId.equals("RESERVED_TRANSACTION_ID")){
				disableCheck = false;
			}
			
			return disableCheck;
		}

		/**
		 * Builds the XML challenge body from the form bindings and throws when the phone number or
		 * token is null or empty. With no locale, the default template is used and the language
		 * stays null. With a locale, an org account read from the additional info selects that
		 * org's own request resource; without an account the default template is used.
		 */
		public RequestEntity getChallengeRequestEntity() throws Exception {
			NameValuePair[] nvPair = getBindings();
			// Positions follow getBindings: 4 is the TOKEN, 5 the phone number and 2 the session
			// ID.
			String tokenId = nvPair[4].getValue();
			logger.debug("Confirmation Number : " + tokenId);
			String phoneNumber = nvPair[5].getValue();
			String sessionId = nvPair[2].getValue();
			if (phoneNumber == null || phoneNumber.equals("") || tokenId == null || tokenId.equals("")) {
				throw new PassMarkException("Phone Number or tokenId are empty or null");
			}

			XmlObject docCopy;
			String locality = null;
			Locale locale = null;
			Object account = null;
			if (note == null || (locale = note.getLocale()) == null) {
				docCopy = AUTHENTXMLCHALLENGEREQUESTDOC.copy();
			} else {
				locality = getQualifiedLanguageCode(locale);
				// ReflectionUtils reads the org property of the additional info; a null account
				// falls back to the default template.
				account = ReflectionUtils.getProperty(ACCOUNT_PROPERTY, note.getAdditionalInfo());
				if (account != null) {
			        // Looks up the request resource text in the org's config space and parses it
			        // into a separate document.
			        String reqResourceByOrg = PassMarkSystemFactory.getInstance().getConfigLookupManager()
			        		.getConfigLookup(new OrgName((String)account)).lookupStringedReader(getRequestResource(), null);
					AuthentXMLDocument document = getXMLDoc(reqResourceByOrg);
					docCopy = document.copy();
				} else {
					docCopy = AUTHENTXMLCHALLENGEREQUESTDOC.copy();
				}
			}

			InputStream is = getXMLRequestStream(docCopy, phoneNumber, tokenId, sessionId,
					locality, note.getAdditionalInfo(), locale,  account);
			
			RequestEntity entity = new InputStreamRequestEntity(is,
					"text/xml; charset=ISO-8859-1");
	        
			return entity;

		}
		/**
		 * Chooses the language code to send by passing the locale and the configured OOB phone
		 * language set to Utils.
		 */
		private String getQualifiedLanguageCode(Locale locale) {
			Set<String> configuredLanguages = configService.getOOBPhoneLanguageMap();
			return Utils.getQualifiedLanguageCodeFromLocal(locale,configuredLanguages);
			
		}

		/**
		 * Fills a fresh copy of the template. It sets the ASID and, when applicable, the account;
		 * replaces the text of phoneNumber, confirmNumber and language; and appends one dataItem
		 * per mapped property under namedData. Each of those three elements must already hold a
		 * text child in the template, because the value of its first child is overwritten.
		 */
		private InputStream getXMLRequestStream(XmlObject docCopy, String phoneNumber, String tokenId,
				String asid, String qualifiedLanguageCode, IOOBAdditionalInfo additionalInfo, Locale initialLocale, Object account) throws IOException, PassMarkException
		{
			Object eventType = null;
			if(additionalInfo != null){
				try{
					// Any failure reading eventType becomes a PassMarkException; a null additional
					// info leaves eventType null, so no mapping is loaded.
					eventType = ReflectionUtils.getProperty(EVENT_TYPE_PROPERTY, additionalInfo);
				}catch(Exception e){
					throw new PassMarkException("Event type missing");
				}
			}
			Properties mappingProperties = buildMappingProperties((String) eventType, initialLocale);
			AuthentXMLDocument doc = (AuthentXMLDocument) docCopy.copy(xo);
			AuthentXMLType auXML = doc.getAuthentXML();
			HeaderType header = auXML.getHeader();
			header.setAsid(asid);
			// The account header is set only when there is both additional info and an org, and
			// only if the region's config does not ask for a constant account; setRegionContext
			// switches configService to that org before the flag is read.
			if(additionalInfo !=null && account != null){
				boolean useConstantAccount = false;
				String accountName = (String) account;
				if (configService !=null){
					configService.setRegionContext(accountName);
					useConstantAccount = configService.getUseConstantAccountForAuthentify();
				}
				if (!useConstantAccount){
					header.setAccount(accountName);	
				}
				
			}
			BodyType body = auXML.getBody();
			Request requst = body.getRequest();
			DataDocument.Data data = requst.getData();
			Node dataDomNode = data.getDomNode();
			for (Node dataSubNode = dataDomNode.getFirstChild(); dataSubNode != null; dataSubNode = dataSubNode
					.getNextSibling()) {
				String local = (String) dataSubNode.getLocalName();
				if (local != null) {
					if (local.equals(PHONE_NUMBER_TAG)) {
						dataSubNode.getFirstChild().setNodeValue(phoneNumber);
					} else if (local.equals(CONFIRM_NUMBER_TAG)) {
						dataSubNode.getFirstChild().setNodeValue(tokenId);
					} else if (local.equals(LANGUAGE_TAG)) {
						dataSubNode.getFirstChild().setNodeValue(qualifiedLanguageCode);
					}else if("namedData".equals(local)){
						if(additionalInfo != null && mappingProperties != null){
							
							
							Iterator iterator = mappingProperties.keySet().iterator();
							while(iterator.hasNext()){
								String xmlTag = (String) iterator.next();
								String rsaProperty = mappingProperties.getProperty(xmlTag);
								if (rsaProperty != null && !ACCOUNT_PROPERTY.equals(rsaProperty) && !TO_ACCOUNT_FORMAT_PROPERTY.equals(rsaProperty) && !FROM_ACCOUNT_FORMAT_PROPERTY.equals(rsaProperty) && !NUM_DIGITS_PROPERTY.equals(rsaProperty)) {								
									Object value = ReflectionUtils.getProperty(rsaProperty, additionalInfo);
									if(value != null){
										if(TO_ACCOUNT_PROPERTY.equals(rsaProperty) || FROM_ACCOUNT_PROPERTY.equals(rsaProperty)){
											// Account numbers may be trimmed according to the
											// digit count and format settings held as dataItems in
											// the template's namedData element.
											value = adjustAccountNumber((String)value, rsaProperty, mappingProperties, dataSubNode) ;
										}
	
										// The new element is created in the namedData element's
										// namespace, with its name attribute set to the mapping
										// key.
										Node element = dataSubNode.getOwnerDocument().createElementNS(dataSubNode.getNamespaceURI(), DATA_ITEM_TAG);
										Node attribute = dataSubNode.getOwnerDocument().createAttribute(NAME_ATTRIBUTE);
										// Property values must be Strings; the cast fails for any
										// other type.
										Node text = dataSubNode.getOwnerDocument().createTextNode((String) value);
										element.getAttributes().setNamedItem(attribute);
										attribute.setNodeValue(xmlTag);
										element.appendChild(text);
	
										dataSubNode.appendChild(element);
									}				
								}
							}
						}
					}else if(local.equals(DATA_ITEM_TAG)){
						
					}
				}
			}
			
			InputStream is = getInputStream(doc);
			return is;
			
		}

		/**
		 * Reads numberOfDigits and the to and from query formats from the namedData element's
		 * existing dataItems, using the mapping to find each one's tag. It trims the value only
		 * when both a digit count and the format for this key were found. A non-numeric digit
		 * count throws NumberFormatException.
		 */
		private String adjustAccountNumber(String value, String key,
				Properties mappingProperties, Node dataSubNode) {
        int numOfDigits = -1;
        String toFormat = null;
        String fromFormat = null;
        Iterator iterator = mappingProperties.keySet().iterator();
        while(iterator.hasNext()){
        	String xmlTag = (String) iterator.next();
        	String rsaProperty = mappingProperties.getProperty(xmlTag);
        	if(NUM_DIGITS_PROPERTY.equals(rsaProperty)){
        		String nodeValue = getNodeValue(dataSubNode,xmlTag);
        		if(nodeValue != null){
        			numOfDigits = Integer.valueOf(nodeValue);
        		}
        	}
        	if(TO_ACCOUNT_FORMAT_PROPERTY.equals(rsaProperty)){
        		toFormat = getNodeValue(dataSubNode,xmlTag);
        	}
        	if(FROM_ACCOUNT_FORMAT_PROPERTY.equals(rsaProperty)){
        		fromFormat = getNodeValue(dataSubNode,xmlTag);
        	}
        	
        }
        if (numOfDigits != -1){
        	if(TO_ACCOUNT_PROPERTY.equals(key)){
        		if(toFormat != null){
        			value = calculateAccountNumber(value, numOfDigits, toFormat);
        		}
        	}else if(FROM_ACCOUNT_PROPERTY.equals(key)){
        		if(fromFormat != null){
        			value = calculateAccountNumber(value, numOfDigits, fromFormat);
        		}
        	}
        }
			return value;
		}

		/**
		 * Returns the text of the first child whose first attribute value equals xmlTag, or null
		 * if none matches. Only the first attribute and the first child node are examined, and
		 * dataItems appended earlier in the same pass are searched too.
		 */
		private String getNodeValue(Node dataSubNode, String xmlTag) {
			NodeList list = dataSubNode.getChildNodes();
			int len = list.getLength();
			for(int i=0; i<len; i++){
				Node childNode = list.item(i);
				NamedNodeMap nodeMap = childNode.getAttributes();
				NodeList nodeList = childNode.getChildNodes();
				if(nodeMap != null && nodeList != null && nodeMap.getLength()>0 && nodeList.getLength()>0){
					String nodeName = nodeMap.item(0).getNodeValue();
					String nodeValue = nodeList.item(0).getNodeValue();
					if(xmlTag.equals(nodeName)){
						return nodeValue;
					}
				}
					
			}
			return null;
		}

		/**
		 * FULL, or a value no longer than numOfDigits, returns the value whole; START keeps the
		 * leading digits and END the trailing ones. For 1234567890 with 4 digits, START gives 1234
		 * and END gives 7890; any other format returns the value unchanged.
		 */
		private String calculateAccountNumber(String value, int numOfDigits,
				String format) {
			int len = value.length();
			if("FULL".equals(format) || len <= numOfDigits){
				return value;
			}else if("START".equals(format)){
				return value.substring(0, numOfDigits);
			}else if("END".equals(format)){
				return value.substring(len-numOfDigits, len);
			}
			return value;
			
		}

		private String getFileNameForGivenEventType(String eventType) {
			if(eventType != null){
				StringBuffer stringBuilder = new StringBuffer(eventType.toLowerCase());
				stringBuilder.append(EVENT_TYPE_PROPERTY_FILE_SUFFIX);
				return stringBuilder.toString();
			}else{
				return null;
			}
			
		}

		/**
		 * Loads the mapping for the event type through the config lookup for the locale. It
		 * returns null when there is no event type, no file content, or the text fails to load,
		 * and the request then goes out without extra dataItems.
		 */
		private Properties buildMappingProperties( String eventType, Locale locale) throws PassMarkConfigException {
			if (eventType != null) {
				InputStream in = null;
				String fileNameForGivenEventType = getFileNameForGivenEventType(eventType);
				if (fileNameForGivenEventType != null) {

			        ConfigLookup configLookup = PassMarkSystemFactory.getInstance().getConfigLookupManager()
			        		.getConfigLookup();
			        String fileContent = configLookup.lookupStringedReader(fileNameForGivenEventType, locale, null);
			        if (fileContent != null) {
			        	try {
							in = new ByteArrayInputStream(fileContent.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
							logger.warn("No properties file found: " + fileNameForGivenEventType+", using generic script instead");
							return null;
						}
			        }
					if (in != null) {
						try {
							Properties properties = new Properties();
							properties.load(in);
							return properties;
						} catch (Exception e) {
							// unreadable mapping file: fall back to no mapping
						} finally {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
					}

				}
			}
			return null;
		}
		private InputStream getInputStream(XmlObject doc) throws IOException {
            InputStream is = doc.newInputStream();
            return is;
		}

		/**
		 * Maps the reply's status code to a notification status and reason, persists them through
		 * the DAO and returns the note. A REPORT reply first stores the whole binding array on the
		 * note, which is where getAuthStatus later finds TEID and REPLYTO.
		 */
		protected PassMarkNotification setStatusCode(NameValuePair[] phoneStatus) throws PassMarkException {			
			int status = Integer.parseInt(phoneStatus[0].getValue());
			String reportOrResult = (String) phoneStatus[3].getValue();
			if (reportOrResult.equals("REPORT")) {
				note.setAuthentifyBindings(phoneStatus);
			}
			Notification note2 = (Notification) note;
			// Starts from the note's current key, status, bindings, expiry, UID, transaction ID
			// and reason; only the status and reason are replaced below.
			NotificationValue notifyValue = new NotificationValue(note2.getKey(), note2
					.getStatus().getValue(), Utils.encode(note2
					.returnMessageBindings()), new Timestamp(note2
					.getExpiration()), note2.getUID(), null, note2
					.getTransactionID(), note2.getReasonCode().getValue());

			/**
			 * Map the Authentify status code to a notification status and reason code.
			 */
			switch (status) {

			// Codes that are not listed fall to the default, status 6 with reason 12. Most listed
			// codes keep their own number as the reason, and a few are renumbered; for example,
			// 3210 gives status 4 with reason 50, and 3320 gives status 12 with reason 3.
			case 0:
				notifyValue.setStatus(11);
				notifyValue.setReasonCode(0);
				break;

			// 45 is the status that getResponse sets when reading the reply body fails.
			case 45:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(45);
				break;
				
			case 7000:
				notifyValue.setStatus(0);
				notifyValue.setReasonCode(0);
				break;

			// 15 is also the default that getResponse and getReturnValues leave when the reply was
			// null or carried no status, so such replies land here.
			case 15:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(18);
				break;

			case 2120:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(2120);
				break;

			case 2140:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(2140);
				break;

			case 2510:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(2510);
				break;

			case 2520:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(2520);
				break;

			case 3101:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3101);
				break;

			case 3102:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3102);
				break;

			case 3103:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3103);
				break;

			case 3104:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3104);
				break;

			case 3110:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3110);
				break;

			case 3111:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3111);
				break;

			case 3120:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3120);
				break;

			case 3130:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3130);
				break;
				
			case 3150:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3150);
				break;

			case 3210:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(50);
				break;

			case 3220:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(3220);
				break;

			case 3230:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(51);
				break;

			case 3250:
				notifyValue.setStatus(4);
				notifyValue.setReasonCode(52);
				break;

			case 3320:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3);
				break;

			case 3325:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3325);
				break;

			case 3330:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3330);
				break;

			case 3340:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3340);
				break;

			case 3350:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3350);
				break;

			case 3360:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3360);
				break;

			case 3420:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3420);
				break;

			case 3450:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(0);
				break;
				
			case 3510:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3510);
				break;
				
			case 3520:
				notifyValue.setStatus(12);
				notifyValue.setReasonCode(3520);
				break;
				
			case 3610: 
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(3610);
				break;
			case 3612: 
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(3612);
				break;
			case 3614: 
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(3614);
				break;
			case 3620: 
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(3620);
				break;
			case 3622: 
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(3622);
				break;
			case 2142: 
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(2142);
				break;
			case 2530: 
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(2530);
				break;
			case 2540: 
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(2540);
				break;

			case 1010:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(1010);
				break;

			case 1020:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(1020);
				break;

			default:
				notifyValue.setStatus(6);
				notifyValue.setReasonCode(12);
				break;
			}

			// Status 7000 is persisted like the others but is not logged or audited.
			note2.getDao().updateNotification(notifyValue);
            if (7000 != status)
                note2.logAndAuditStatus(note2.getStatus(), note2.getReasonCode());
			return note2;
		}

	}

	public PassMarkChannelType getType() {
		return PassMarkChannelType.PHONE;
	}

	public boolean isInline() {
		return true;
	}

	/**
	 * This function indicates that the Channel is used for polling live responses.
	 */
	public boolean isPollingChannel() {
		return true;
	}

	public RSAScore getRisk() {
		return risk;
	}

	/**
	 * Copies the poll template, then copies it again with xo before writing the TEID, so the
	 * shared template stays unchanged.
	 */
	private RequestEntity getPollRequestEntity(String teid) throws Exception {
		XmlObject docCopy = AUTHENTXMLPOLLREQUESTDOC.copy();

		InputStream is = getXMLRequestStream(docCopy.copy(xo), teid);

		RequestEntity entity = new InputStreamRequestEntity(is,
				"text/xml; charset=ISO-8859-1");

		docCopy = null;

		return entity;

	}

	/**
	 * Writes the TEID into the header's existing Teid element, which the poll template must
	 * contain, then streams the document.
	 */
	private InputStream getXMLRequestStream(XmlObject docCopy, String teid) throws Exception {

		AuthentXMLDocument doc = (AuthentXMLDocument) docCopy;
		AuthentXMLType auXML = doc.getAuthentXML();
		HeaderType header = auXML.getHeader();
		header.xgetTeid().setStringValue(teid);
		InputStream is = doc.newInputStream();
		return is;

	}

	/**
	 * Polls the Authentify server for the current status of the given
	 * notification.
	 * 
	 * @param note
	 *            PassMarkNotification to be interrogated.
	 * @return the status and reason code of the notification
	 */

	public int[] getAuthStatus(PassMarkNotification note) throws PassMarkException {
		if(!sslInitialized){
			initializeSSLProperties();
		}
		// TEID and REPLYTO come from the bindings that setStatusCode stored when an earlier reply
		// was a REPORT; without them the TEID is null and the configured URL is used.
		Map noteBindings = note.returnMessageBindings();
		String teid = (String) noteBindings.get("TEID");
		String replyTo = (String) noteBindings.get("REPLYTO");

		HttpClient httpclient = new HttpClient();
		setConnectionSettings(httpclient);

		PostMethod method = null;
		// The reply-to address from the service comes first, then the configured request URL, and
		// with no config a PostMethod with no target.
		if (replyTo != null) {
			method = new PostMethod(replyTo);
		} else if (null != configService) {
			method = new PostMethod(configService.getVoiceRequestUrl());
		} else {
			method = new PostMethod();
		}

		RequestEntity pollEntity;
		try {
			pollEntity = getPollRequestEntity(teid);
		}catch (Exception ex){
			throw new PassMarkException(ex);
		}
		method.setRequestEntity(pollEntity);
		
		int statusAndReason[] = null; 
		// A failed poll marks the note SYSTEM_ERROR and returns status 6 with reason 0 without
		// going through the DAO.
		if (!triggerPoll(httpclient, method)) {
			note.setStatus(PassMarkNotification.Status.SYSTEM_ERROR);
			statusAndReason = new int[]{6, 0};
			return statusAndReason;
		}

		try {
			// The connection is released even when parsing the reply throws.
			statusAndReason = setStatusCode(method, note, configService.getVoiceRequestUrl());

		} finally {
			method.releaseConnection();
		}
		return statusAndReason;
	}

	/**
	 * Reads the poll response and updates the notification status and reason
	 * code accordingly.
	 * 
	 * @param method
	 *            the executed poll request.
	 * @param note
	 *            the polled notification.
	 * @return the status and reason code of the notification
	 * @throws PassMarkException 
	 */

	private int[] setStatusCode(PostMethod method, PassMarkNotification note, String url) throws PassMarkException {
		int statusAndReason[] = new int[2];
		String voiceRequestUrl = configService != null ? configService.getVoiceRequestUrl() : null;
		// A throwaway VoiceTask lets the poll reuse the reply parsing and status mapping of the
		// call path, including the DAO update.
		VoiceTask task = new VoiceTask(note, voiceRequestUrl);
		NameValuePair[] phoneStatus = task.getResponse(method);
		logger.debug("Authentify Phone Channel response:" + phoneStatus);
		PassMarkNotification noteReturned = task.setStatusCode(phoneStatus);
		task = null;
		statusAndReason[0] = noteReturned.getStatus().getValue();
		statusAndReason[1] = noteReturned.getReasonCode().getValue();
		//call forwarding detected: override status and reason code
		if(StringUtils.equals(phoneStatus[4].getValue(), "yes")){
			statusAndReason[0] = 12;
			statusAndReason[1] = 52;
		}
		
		return statusAndReason;
	}

	/**
	 * triggerPoll uses the preconfigured HttpClient to send the poll request
	 * to the Authentify server.
	 * 
	 * @return false if the request failed or was not answered with HTTP 200.
	 * @param c
	 *            preconfigured HttpClient
	 * @param m
	 *            poll request to execute
	 */

	protected boolean triggerPoll(HttpClient c, PostMethod m) {
		if(!sslInitialized){
			initializeSSLProperties();
		}
		
		// Same handling as triggerCall: every Exception turns into false plus a NETWORK alarm.
		boolean result = true;
		try {
			int statusCode = c.executeMethod(m);
			if (statusCode != HttpStatus.SC_OK) {
				String err = "Got unexpected response code " + statusCode
				+ " back from Authentify server";
				logger.error(err);
				AlarmLogger.alarmEvent(AlarmLogger.NETWORK, err);
				result = false;
			}
		} catch (HttpException e) {
			String err = "Encountered HTTP protocol failure while contacting Authentify server.  Most likely data has gotten corrupted en route from one machine to the other. :"
					+ e.getMessage();
			logger.error(err, e);
			AlarmLogger.alarmEvent(AlarmLogger.NETWORK, err);
			result = false;
		} catch (IOException e) {
			String err = "Failed to contact Authentify server at "
					+ (configService != null ? configService.getVoiceRequestUrl() : null)
					+ ".  Is it running? : " + e.getMessage();
			logger.error(err, e);
			AlarmLogger.alarmEvent(AlarmLogger.NETWORK, err);
			result = false;
		} catch (Exception e) {
			String err = "An error occurred while contacting PhoneOOB server at "
                    + (configService != null ? configService.getVoiceRequestUrl() : null)
					+ " : " + e.getMessage();
			logger.error(err, e);
			AlarmLogger.alarmEvent(AlarmLogger.NETWORK, err);
			result = false;
		}
		return result;
	}

	/**
	 * Copies the given map, so later changes by the caller do not reach this channel;
	 * getMessageMap returns the live copy.
	 */
	public void setMessageMap(Map templates) {
		messageMap = new HashMap(templates);
	}

	public Map getMessageMap() {
		return messageMap;
	}

	public boolean isMessageHandler(String messageType, Locale locale) {
		// The locale is ignored; only whether the message type is present in messageMap decides.
		return messageMap.containsKey(messageType);
	}

    /**
     * Prepares and submits one call. It fails fast with PassMarkException when getPorts returns 0.
     * Any exception while building the request, such as a missing phone number or token, is
     * rethrown as PassMarkException, and a rejected submit gets its own message.
     */
    public Channel.WorkEntry queueNotification(
		PassMarkNotification note, String url, String transid, NotificationValue value)
			throws PassMarkException {
		if(!sslInitialized){
			initializeSSLProperties();
		}
		if (0 == getPorts()) {
			logger
			.error("Attempted to queue notification on zero-port VoiceXmlChannel.");
			throw new PassMarkException(
					"No ports available - is the VoiceXmlChannel bean missing a ports property?");
		}
		logger.debug("Submitting notification " + note + " to VoiceXmlChannel");
		try {
			VoiceTask task = new VoiceTask(note, url, transid, value);
			// The request entity is built on the caller's thread so that template or input errors
			// surface here as PassMarkException, not inside the pool. A health-check ping sends none.
			if (task.isDisableHealthCheck(note)) {
				note.setRequestEntity(task.getChallengeRequestEntity());
			}
			// The pool runs call() later; the returned wrapper only allows cancelling it.
			return new VoiceFuture(pool.submit(task));
		} catch (RejectedExecutionException e) {
			throw new PassMarkException(
					"Failed to add notification to work queue!?");
		} catch (Exception e) {
			throw new PassMarkException(e);
		}
	}

	public int getPorts() {
		// The port count from configService wins once configService has been loaded; before that,
		// the value given to setPorts is used.
		if (configService != null) {
			return configService.getPorts().intValue();
		} else {
			return ports;
		}
	}

	/**
	 * Sets both the core and the maximum pool size to the port count, so that with the unbounded
	 * queue up to that many calls run at once and the rest wait.
	 */
	public synchronized void setPorts(int ports) {
		logger.debug("Setting AuthentifyChannel port count to " + ports);
		this.ports = ports;
		pool.setMaximumPoolSize(ports);
		pool.setCorePoolSize(ports);
	}

	public Map getChannelBindings() {
		// Returns the live map; setChannelBindings stores the caller's map without copying it.
		return channelBindings;
	}

	public void setChannelBindings(Map channelBindings) {
		this.channelBindings = channelBindings;
	}


	public void setManager(ChannelManager manager) {
		this.manager = manager;
	}

	/**
	 * Get the channel's name.
	 * 
	 * @return the name of this channel
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the channel's name.
	 * 
	 * @param name
	 *            name of this channel.
	 */
	public void setName(String name) {
		this.name = name;
	}

    /**
     * Implements the ConfigSpaceVisitable interface
     */
    public void accept(ConfigLookup configLookup)
    {
		//retry the SSL initialization if it has not succeeded yet.
		if(!sslInitialized){
			initializeSSLProperties();
		}
        // Loads the challenge and poll template text from this config space and parses it into the
        // shared templates. A lookup exception leaves both strings null, so the earlier templates
        // stay in place, while a parse failure sets that template to null. The poll template is
        // loaded only when the request template text was found.
        String reqResource = null;
        String pollingResource = null;

        try {
            reqResource = configLookup.lookupStringedReader(
                getRequestResource(), null);
            pollingResource = configLookup.lookupStringedReader(
                getPollResource(), null);
        } catch (PassMarkConfigException e) {
        	String err = "Failed to load authentify request/poll resource @"
						+ ((ConfigSpace) configLookup).getSpaceName() + " :"
						+ e.getMessage();
				logger.error(err, e);
                AlarmLogger.alarmEvent(AlarmLogger.CONFIG, err);
            e.printStackTrace();
        }

        if (null != reqResource)
        {
            AUTHENTXMLCHALLENGEREQUESTDOC = getXMLDoc(reqResource);
			if (AUTHENTXMLCHALLENGEREQUESTDOC == null) {
				String err = "getXMLDoc returned NULL for authentify resource "
						+ reqResource + "@"
						+ ((ConfigSpace) configLookup).getSpaceName();
				logger.error(err);
                AlarmLogger.alarmEvent(AlarmLogger.CONFIG, err);
            }

            if (null != pollingResource)
            {
				AUTHENTXMLPOLLREQUESTDOC = getXMLDoc(pollingResource);
				if (AUTHENTXMLPOLLREQUESTDOC == null) {
					String err = "getXMLDoc returned NULL for authentify resource"
						+ pollingResource
						+ "@"
						+ ((ConfigSpace) configLookup).getSpaceName();
					logger.error(err);
                    AlarmLogger.alarmEvent(AlarmLogger.CONFIG, err);
                }
            }
            else
            {
                String err = "Authentify resource " + getPollResource() + "@"
                        + ((ConfigSpace) configLookup).getSpaceName()
                        + " is not found";
                logger.error(err);
                AlarmLogger.alarmEvent(AlarmLogger.CONFIG, err);
            }
        }
		
        else
        {
            String err = "Authentify resource " + getRequestResource() + "@"
                    + ((ConfigSpace) configLookup).getSpaceName()
                    + " is not found";
            logger.error(err);
            AlarmLogger.alarmEvent(AlarmLogger.CONFIG, err);
		}

    }
	
	/**
	 * Refreshes configService on every call. When a custom truststore is enabled and its resource
	 * resolves to a file, it sets the JVM-wide javax.net.ssl truststore path and password, which
	 * apply to every SSL connection in the JVM, and marks SSL as initialized. Any other outcome
	 * leaves the flag false, so the next caller repeats this.
	 */
	private void initializeSSLProperties(){		

		configService = (MCFConfigService)GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);

		String trustStoreResource = null;
		
		if(configService != null){
			if(configService.getRunWithCustomTrustStore()){
				trustStoreResource = configService.getTrustStoreResource();
				if(trustStoreResource != null
							&& !"".equals(configService.getTrustStoreResource())){
					try{
					logger.info("Configured to use a custom truststore: " + trustStoreResource);
					
					// Spring's ResourceUtils resolves classpath: and file locations to a File,
					// throwing when the resource cannot be found.
					File keyStoreFile = ResourceUtils.getFile(trustStoreResource);
					if(keyStoreFile == null){
						throw new Exception("KeyStore file can not be located at configs/CustomKeystore.cert");
					}
					System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getAbsolutePath());
					System.setProperty("javax.net.ssl.trustStorePassword", 
													configService.getTrustStorePassword());
					
				    sslInitialized = true;
					}catch(Exception ex){
						logger.error("Unable to initialize SSL using truststore :" + ex.getMessage());
						AlarmLogger.getLogger().error("Unable to initialize SSL using truststore : " + ex.getMessage());
					}
				}
			}
		}
	}

	@Deprecated
	private void initializeSSL() {
	}
	
	/**
	 * Applies the socket and connection timeouts and any proxy from configService; with no
	 * configService the client keeps its defaults.
	 */
	private void setConnectionSettings(HttpClient httpclient) {
		if (configService != null){
			httpclient.setTimeout(configService.getDefaultTimeOutSocket().intValue());
			httpclient.setConnectionTimeout(configService.getDefaultTimeOutConnection().intValue());
		String proxyUser = null;
		String proxyPassword = null;
		
			if (configService.getProxyURL()!=null && !"".equals(configService.getProxyURL())){
				// With proxy port 0 only the proxy host is set, and no credentials are added.
				if (configService.getProxyPort() == 0){
					ProxyHost proxyHost = new ProxyHost(configService.getProxyURL());
					httpclient.getHostConfiguration().setProxyHost(proxyHost);
					System.out.println("!!!!Proxy credentials not set due to no proxyPort!!!!");
				}else {
					String url;
					
					// Drops everything up to and including the first colon plus the next two
					// characters, so a value that starts with a scheme followed by :// keeps only
					// what comes after it.
					if (configService.getProxyURL().startsWith("http")){
						url = configService.getProxyURL().substring(configService.getProxyURL().indexOf(":")+3);
					}else {
						url = configService.getProxyURL();
					}
					
					httpclient.getHostConfiguration().setProxy(url, configService.getProxyPort());
					proxyUser = configService.getProxyUser();
					proxyPassword = configService.getProxyPassword();
					
					// Credentials are set only when both the user and the password are non-empty,
					// and they are scoped to the proxy host and port.
					if (proxyUser !=null && !"".equals(proxyUser) && proxyPassword != null &&  !"".equals(proxyPassword)){
						httpclient.getState().setProxyCredentials(
								new AuthScope(url, configService.getProxyPort()),
								new UsernamePasswordCredentials(proxyUser,
										proxyPassword));
						
					}
				}
			}
		}
	}

	/**
	 * Parses the given string as XML text (callers pass resource content, not a name) and returns
	 * null after a CONFIG alarm when parsing fails.
	 */
	private AuthentXMLDocument getXMLDoc(String resourceName) {

		AuthentXMLDocument xmlRequestDoc = null;
		try {
			xmlRequestDoc = AuthentXMLDocument.Factory.parse(resourceName);
		} catch (Exception e) {
			String err = "Unable to parse authentify resource :"
					+ resourceName + " by xmlbean : " + e.getMessage();
			logger.error(err, e);
            AlarmLogger.alarmEvent(AlarmLogger.CONFIG, err);
		}
		return xmlRequestDoc;
	}
    //visit the config spaces on each Spring application event
	public void onApplicationEvent(ApplicationEvent event)
    {
		if(!sslInitialized){
			initializeSSLProperties();
		}
        ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
        visitor.visit(this, event);
    }

    public String getRequestResource()
    {
        return requestResource;
    }

    public void setRequestResource(String requestResource)
    {
        this.requestResource = requestResource;
    }

    public String getPollResource()
    {
        return pollResource;
    }

    public void setPollResource(String pollResource)
    {
        this.pollResource = pollResource;
    }
    
    /** The stored configuration is not used anywhere in this class.
     * @param authentifyConfigs
     */
	@Deprecated
    public void setAuthentifyConfigs(AuthentifyPhoneChannelConfig authentifyConfigs)
    {
        this.authentifyConfigs = authentifyConfigs;
    }

	public void createNotification(PassMarkNotification note, String transId, NotificationValue value)
			throws PassMarkException {
	}
}
