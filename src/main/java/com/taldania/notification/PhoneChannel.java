/*
 * Places notifications as phone calls by posting form parameters to a voice servlet at
 * voiceRequestUrl, then turns the servlet's numeric reply into the notification's status and
 * reason. queueNotification wraps each notification in a VoiceTask and submits it to a thread pool
 * whose size setPorts controls; the caller gets a VoiceFuture that can cancel it. On a pool
 * thread, call builds the parameters with getBindings, posts them with triggerCall, reads a
 * Status= code with getResponse and hands it to setStatusCode. The config service behind getPorts
 * and getChannelBindings is created on the first queueNotification, so those reads depend on that
 * call having happened.
 */
package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkNotification;
import com.taldania.config.ConfigUtils;
import com.taldania.dao.api.NotificationValue;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

public class PhoneChannel extends BasicChannel {
	/**
	 * Created by initializeConfigService on the first queueNotification; getPorts and the
	 * FROM_NAME fallback in getChannelBindings read it.
	 */
	private MCFConfigService configService;

	/**
	 * Handle returned from queueNotification. Because cancel uses cancel(false), a call already
	 * running is not interrupted; only a task still waiting in the queue is stopped.
	 */
	private class VoiceFuture implements Channel.WorkEntry {
		private Future future;

		public VoiceFuture(Future future) {
			logger.debug("Creating notification request " + this);
			this.future = future;
		}

		public void cancel() {
			logger.debug("Cancelling notification request " + this);
			future.cancel(false);
		}
	}

	/**
	 * Runs one phone call on a pool thread. call returns null, so the outcome reaches the caller
	 * only through the notification's status.
	 */
	protected class VoiceTask implements Callable {
		private PassMarkNotification note;
		private String url;
		private Future future;

		public VoiceTask(PassMarkNotification note, String url) {
			this.note = note;
			this.url = url;
		}

		/**
		 * Builds an 8-slot array in a fixed order, and call skips the slots left null. A ping
		 * fills only slots 0 to 2. Otherwise slot 6 stays null when ORG_KEY is absent or its
		 * qualified name cannot be found.
		 */
		private NameValuePair[] getBindings() {
			Map msgBindings = note.getBindings(getChannelBindings());
			NameValuePair[] httpBindings = new NameValuePair[8];
			// Null when the message type has no entry in messageMap.
			httpBindings[0] = new NameValuePair(FIELD_APPLICATION,
					(String) messageMap.get(note.getMessageType()));
			httpBindings[1] = new NameValuePair(FIELD_TRANSACTION, note.getKey());
			// A health-check ping (a "PING" binding) sends only application, transaction and ping.
			if (null != msgBindings.get("PING")) {
				httpBindings[2] = new NameValuePair(FIELD_PING, (String) msgBindings
						.get("PING"));
			} else {
				httpBindings[2] = new NameValuePair(FIELD_SESSION, (String) msgBindings
						.get("SESSION"));
				httpBindings[3] = new NameValuePair(FIELD_USER, (String) msgBindings
						.get("TO_NAME"));
				httpBindings[4] = new NameValuePair(FIELD_PASSWORD, (String) msgBindings
						.get("TOKEN"));
				httpBindings[5] = new NameValuePair(FIELD_PHONE, url);
				String orgKey = (String) msgBindings.get("ORG_KEY");
				String fullyQualifiedOrg = null;
				if (Utils.isNotNull(orgKey)) {
					try {
						fullyQualifiedOrg = ConfigUtils.getOrgsQualifiedName((String) msgBindings
								.get("ORG_KEY"));
						httpBindings[6] = new NameValuePair(FIELD_ORG, fullyQualifiedOrg);

					} catch (PassMarkException e) {
						logger.error("Unable to get a fully qualified org name for " + orgKey
								+ " for OOB Phone call. Will use default");
					}

				}
				httpBindings[7] = new NameValuePair(FIELD_LOCALE, note.getLocale().toString());
			}
			return httpBindings;
		}

		/**
		 * Logs and returns false on a non-200 reply or on any exception. The HttpException catch
		 * must stay ahead of the IOException one because it is a subclass of it.
		 */
		protected boolean triggerCall(HttpClient client, PostMethod method) {
			boolean result = true;
			try {
				int statusCode = client.executeMethod(method);

				if (statusCode != HttpStatus.SC_OK) {
					logger.error("Got unexpected response code " + statusCode
							+ " back from Vocent server");
					result = false;
				}
			} catch (HttpException e) {
				logger.error(
						"Encountered HTTP protocol failure while contacting Phone Out Of Band servlet.  Most likely data has gotten corrupted en route from one machine to the other.",
						e);
				result = false;
			} catch (IOException e) {
				logger.error("Failed to contact Phone Out Of Band server at " + voiceRequestUrl
						+ ".  Is it running?", e);
				result = false;
			} catch (Exception e) {
				logger.error("An error occurred while contacting PhoneOOB server at "
						+ voiceRequestUrl, e);
				result = false;
			}
			return result;
		}

		/**
		 * Takes the code from the first |-separated field, which must begin with Status=. Example:
		 * a body of Status=17|x gives 17. Status=abc, or a body without that prefix, gives
		 * VC_RES_ERROR (15). A failure to read the body gives VC_RES_TIMEOUT (45).
		 */
		protected int getResponse(PostMethod method) {

			String response = null;
			int status = VC_RES_ERROR;
			try {
				response = method.getResponseBodyAsString();
			} catch (Exception e) {
				logger.error("Phone OOB Servlet timed out!");
				return VC_RES_TIMEOUT;
			}

			if (null == response) {
				logger.error("Got null response back from Phone Channel");
				return status;
			}
			String[] fields = response.split("\\|");
			if (null == fields) {
				logger.error("Got unexpected format back from Phone Channel");
				return status;
			}
			if (fields[0].startsWith("Status=")) {
				try {
					status = Integer.parseInt(fields[0].substring(7));
				} catch (Exception e) {
					logger.error("Unable to parse response string properly " + response);
				}
			}
			return status;
		}

		/**
		 * Order matters: the status goes to CREATED, the parameters and headers are set, the post
		 * runs, and the response code then decides the final status.
		 */
		public Object call() throws Exception {
			HttpClient client;
			boolean success = false;
			note.setStatus(PassMarkNotification.Status.CREATED);

			// Instantiate the httpClient and set the timeout
			client = new HttpClient();
			// The socket timeout of 360000 ms bounds each wait for data from the servlet. The
			// connection attempt is bounded separately at 60000 ms.
			client.setTimeout(PhoneChannel.DEFAULT_TIMEOUT_SOCKET);
			client.setConnectionTimeout(PhoneChannel.DEFAULT_TIMEOUT_CONNECTION);

			PostMethod method = new PostMethod(voiceRequestUrl);
			// the slots left empty (a ping, an org that did not resolve) are not sent
			NameValuePair[] bindings = getBindings();
			for (int i = 0; i < bindings.length; i++) {
				if (bindings[i] != null) {
					method.addParameter(bindings[i]);
				}
			}

			// Add headers to disable caching.
			method.addRequestHeader("Cache-Control", "no-store");
			method.addRequestHeader("Cache-Control", "no-cache");
			method.addRequestHeader("Cache-Control", "max-age=0");
			method.addRequestHeader("Pragma", "no-cache");
			method.addRequestHeader("Expires", "0");

			success = triggerCall(client, method);
			if (!success) {
				// If it was a POST transport failure, set the state to system
				// error
				note.setStatus(PassMarkNotification.Status.SYSTEM_ERROR);
			}

			// This runs even after a failed post, so setStatusCode replaces the SYSTEM_ERROR set
			// above with the status mapped from getResponse's result.
			int phoneStatus = getResponse(method);
			logger.debug("Phone Channel response:" + phoneStatus);
			setStatusCode(phoneStatus);
			return null;
		}

		/**
		 * Maps a servlet code to a status and reason. Any code not listed, for example 7, becomes
		 * SYSTEM_ERROR with CONFIG_ERROR.
		 */
		protected void setStatusCode(int status) throws PassMarkException {
			switch (status) {
			case VC_RES_YES:
				note.setStatus(PassMarkNotification.Status.TRANSMITTED);
				break;
			case VC_RES_HANGUP:
				note.setStatusAndReason(PassMarkNotification.Status.UNREACHABLE,
						PassMarkNotification.ReasonCode.HANGUP);
				break;
			case VC_RES_NO:
				note.setStatus(PassMarkNotification.Status.DENIED);
				break;
			case VC_RES_CONFUSED:
				note.setStatusAndReason(PassMarkNotification.Status.UNREACHABLE,
						PassMarkNotification.ReasonCode.NOT_SPEAKING_CLEARLY);
				break;
			case VC_RES_OPERATOR:
				note.setStatusAndReason(PassMarkNotification.Status.CANCELLED,
						PassMarkNotification.ReasonCode.OPERATOR_REQUEST);
				break;
			// Code 15 is also what getResponse returns when it cannot read a code, and
			// VC_PING_UNHAPPY has the same value, so an unhappy ping lands here too.
			case VC_RES_ERROR:
			case VC_PROV_ERROR:
				case VC_RES_UNREACHABLE:
				note.setStatusAndReason(PassMarkNotification.Status.SYSTEM_ERROR,
						PassMarkNotification.ReasonCode.UNKNOWN);
				break;
			case VC_NO_PORTS:
				note.setStatusAndReason(PassMarkNotification.Status.SYSTEM_ERROR,
						PassMarkNotification.ReasonCode.NO_AVAILABLE_PORTS);
				break;
			case VC_RES_TIMEOUT:
				note.setStatusAndReason(PassMarkNotification.Status.UNREACHABLE,
						PassMarkNotification.ReasonCode.TIMEOUT);
				break;
			case VC_LINE_BUSY:
				note.setStatusAndReason(PassMarkNotification.Status.UNREACHABLE,
						PassMarkNotification.ReasonCode.PHONE_BUSY);
				break;
			case VC_NO_ANSWER:
				note.setStatusAndReason(PassMarkNotification.Status.UNREACHABLE,
						PassMarkNotification.ReasonCode.PHONE_NO_ANSWER);
				break;
			case VC_PING_HAPPY:
				note.setStatusAndReason(PassMarkNotification.Status.PINGED,
						PassMarkNotification.ReasonCode.NONE);
				break;
			case VC_VERIFIED:
				note.setStatusAndReason(PassMarkNotification.Status.CHALLENGE_SUCCESS,
						PassMarkNotification.ReasonCode.NONE);
				break;
			case VC_VERIFICATION_FAILED:
				note.setStatusAndReason(PassMarkNotification.Status.CHALLENGE_FAILED,
						PassMarkNotification.ReasonCode.NONE);
				break;
			default:
				note.setStatusAndReason(PassMarkNotification.Status.SYSTEM_ERROR,
						PassMarkNotification.ReasonCode.CONFIG_ERROR);
				break;
			}
		}

	}

	/**
	 * Fixed score of 90 returned by getRisk; nothing in this class changes it.
	 */
	private static final RSAScore DEFAULT_RISK = new RSAScore(90);
	/**
	 * Idle time in milliseconds before a pool thread above the core size ends.
	 */
	private static final long KEEPALIVE_TIME = 15000L;
	private static final int DEFAULT_TIMEOUT_SOCKET = 360000;

	private static final int DEFAULT_TIMEOUT_CONNECTION = 60000;

	// Parameters into the Voice OOB servlet
	private static final String FIELD_APPLICATION = "application";

	private static final String FIELD_TRANSACTION = "transaction";
	private static final String FIELD_SESSION = "sessionID";
	private static final String FIELD_ORG = "org";
	private static final String FIELD_USER = "user";
	private static final String FIELD_PASSWORD = "password";
	private static final String FIELD_PHONE = "phone";
	private static final String FIELD_LOCALE = "locale";
	private static final String FIELD_PING = "ping";
	// Response codes of the servlet
	private static final int VC_RES_YES = 0;
	private static final int VC_RES_NO = 1;
	private static final int VC_RES_OPERATOR = 2;
	private static final int VC_RES_HANGUP = 3;
	private static final int VC_NO_PORTS = -3;
	private static final int VC_RES_CONFUSED = 4;
	private static final int VC_RES_ERROR = 15;
	private static final int VC_RES_UNREACHABLE = 39;
	private static final int VC_RES_TIMEOUT = 45;
	private static final int VC_LINE_BUSY = 50;
	private static final int VC_NO_ANSWER = 51;
	private static final int VC_PROV_ERROR = 46;
	private static final int VC_PING_HAPPY = 17;
	/**
	 * Same value as VC_RES_ERROR, so setStatusCode handles it in that case.
	 */
	private static final int VC_PING_UNHAPPY = 15;
	private static final int VC_VERIFIED = 100;
	private static final int VC_VERIFICATION_FAILED = 101;
	private static final Logger logger = Logger.getLogger(PhoneChannel.class);

	private RSAScore risk = DEFAULT_RISK;
	/**
	 * Maps a message type to the application value sent with each call. Its keys also decide
	 * isMessageHandler.
	 */
	private Map messageMap = new HashMap();
	private String name;
	private Map channelBindings;
	private String voiceRequestUrl;

	/**
	 * The zero-port check in queueNotification uses getPorts, which reads the config service
	 * rather than this field.
	 */
	private int ports = 0;
	private ChannelManager manager;
	private ThreadPoolExecutor pool;
	/**
	 * With an unbounded queue the pool does not grow past its core size. The core size set by
	 * setPorts is therefore how many calls run at once, and further tasks wait here.
	 */
	private BlockingQueue workQueue = new LinkedBlockingQueue();

	public PhoneChannel() {
		channelBindings = new HashMap();
		// Starts with no core threads and a maximum of one; setPorts resizes it.
		pool = new ThreadPoolExecutor(0, 1, KEEPALIVE_TIME, TimeUnit.MILLISECONDS, workQueue);
	}

	public PassMarkChannelType getType() {
		return PassMarkChannelType.PHONE;
	}

	public boolean isInline() {
		return true;
	}

	/**
	 * Tells whether the channel is a polling-based channel.
	 * 
	 * @return true if so, false otherwise
	 */
	public boolean isPollingChannel() {
		return false;
	}

	/**
	 * Returns a fixed auth status, as this channel is not polled.
	 * 
	 * @param note
	 *            notification used for polling auth status
	 * @return [authStatusEnum, userResponded]
	 * @throws PassMarkException
	 */

	public int[] getAuthStatus(PassMarkNotification note) throws PassMarkException {
		// Returns the same pair for every note; the argument is not read.
		int[] statusAndReason = new int[2];

		statusAndReason[0] = 5;
		statusAndReason[1] = 0;
		return statusAndReason;
	}

	public RSAScore getRisk() {
		return risk;
	}

	public void setMessageMap(Map templates) {
		// Copies the map, so later changes to the caller's map do not reach this channel.
		messageMap = new HashMap(templates);
	}

	public Map getMessageMap() {
		return messageMap;
	}

	public boolean isMessageHandler(String messageType, Locale locale) {
		// The locale is ignored; only the message type is checked.
		return messageMap.containsKey(messageType);
	}

	public WorkEntry queueNotification(PassMarkNotification note, String url, String transid,
			NotificationValue value) throws PassMarkException {
		// On first use this creates the config service that getPorts needs just below.
		if (!initialized) {
			initializeConfigService();
		}
		// Zero ports from the config service rejects the request before any task is queued.
		if (0 == getPorts()) {
			logger.error("Attempted to queue notification on zero-port VoiceXmlChannel.");
			throw new PassMarkException(
					"No ports available - is the VoiceXmlChannel bean missing a ports property?");
		}

		logger.debug("Submitting notification " + note + " to VoiceXmlChannel");

		try {
			VoiceTask task = new VoiceTask(note, url);
			// The task is queued, not run here; the caller gets a VoiceFuture wrapping the pool's
			// future.
			return new VoiceFuture(pool.submit(task));
		} catch (RejectedExecutionException e) {
			throw new PassMarkException("Failed to add notification to work queue!?");
		}

	}

	public int getPorts() {
		return this.configService.getPorts();
	}

	/**
	 * The maximum is set before the core size so that growing the pool never leaves the core above
	 * the maximum. A value below 1 makes setMaximumPoolSize throw IllegalArgumentException.
	 */
	synchronized public void setPorts(int ports) {
		logger.debug("Setting VoiceXmlChannel port count to " + ports);
		this.ports = ports;
		pool.setMaximumPoolSize(ports);
		pool.setCorePoolSize(ports);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVoiceRequestUrl() {
		return voiceRequestUrl;
	}

	public void setVoiceRequestUrl(String voiceRequestUrl) {
		this.voiceRequestUrl = voiceRequestUrl;
	}

	/**
	 * When FROM_NAME is missing, it is fetched from the config service and stored in this same
	 * map. The lookup then happens once per map, and the map passed to setChannelBindings is
	 * itself changed.
	 */
	public Map getChannelBindings() {
		// Fill in FROM_NAME from the config service when it is not set yet
		String fromName = (String) channelBindings.get("FROM_NAME");
		if (Utils.isNull(fromName)) {
			fromName = this.configService.getFromName();
			channelBindings.put("FROM_NAME", fromName);
		}
		return channelBindings;
	}

	public void setChannelBindings(Map channelBindings) {
		this.channelBindings = channelBindings;
	}

	public void setManager(ChannelManager manager) {
		this.manager = manager;
	}

	/**
	 * Guards the one-time creation of configService in queueNotification.
	 */
	private boolean initialized = false;

	private void initializeConfigService() {
		this.configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
		initialized = true;
	}
}
