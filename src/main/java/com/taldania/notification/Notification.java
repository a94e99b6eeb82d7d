/*
 * Represents one notification record: it builds a bindings map from a contact, channel and caller
 * values, stores it through the DAO and queues delivery on the channel, or it rebuilds an instance
 * from a stored record by key, user or transaction for later queries. The bindings map is encoded
 * with Utils.encode into the record parameter and decoded back, with TO_ADDRESS, MESSAGE_TYPE and
 * LOCALE carrying the address, type and locale between the two paths. Status writes pass through
 * logAndAuditStatus and then the DAO under the instance lock. Status reads come from the DAO or
 * from a polling channel and set the reason returned by getReasonCode.
 */
package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.api.PassMarkNotification;
import com.taldania.api.PassMarkNotificationManager;
import com.taldania.dao.api.NotificationDAO;
import com.taldania.dao.api.NotificationValue;
import com.taldania.internalapi.InternalUser;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.mcf.acsp.oob.IOOBAdditionalInfo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Notification implements PassMarkNotification {

    protected static final Logger logger = Logger.getLogger(Notification.class);

    /**
     * Sentinel meaning no numeric user id is known; getUID throws on it unless the transaction is
     * the reserved ping id.
     */
    protected static final int INVALID_USER = 0;

    protected Channel channel;
    protected String url;
    protected String messageType;
    protected Map<String,String> messageBindings;
    protected Locale locale;
    /**
     * Handle returned by channel.queueNotification; stays null for NO_OP requests and rebuilt
     * instances, so cancel then does nothing.
     */
    protected Channel.WorkEntry entry;
    /**
     * Absolute expiry in epoch milliseconds, taken as creation time plus the timeout, and stored
     * in the record as a Timestamp.
     */
    protected long expiration;
    /**
     * Record id in the DAO; every status read, write and delete is addressed by it.
     */
    protected String key;
    protected NotificationDAO dao;
    protected int userId;
    protected UserKey userKey;
    protected String transactionid;
    protected IOOBAdditionalInfo additionalInfo;
    protected RequestEntity requestEntity;
    protected PassMarkUser user;
    
    /**
     * Written as a side effect of getStatus and getPollStatus and returned by getReasonCode, so it
     * reflects only the latest status read.
     */
    protected PassMarkNotification.ReasonCode reason;


     /**
      * Used by convertNotificationValue, which fills the fields directly; the caller must set dao
      * afterwards.
      */
     protected Notification(){ 
     }
    
    public Notification(NotificationDAO dao, String key, PassMarkContact contact,
            Channel channel, String messageType, Map<String,String> messageBindings,
            Locale locale, int timeout, String transid,
            IOOBAdditionalInfo additionalInfo) throws PassMarkException {

        setValuesAndQueue(dao, key, contact, channel, messageType, messageBindings, locale, timeout, transid, additionalInfo);

    }

    /**
     * Stores a record with no channel or contact and never queues delivery, so url, channel and
     * locale stay unset. Example: timeout 300000 puts the expiry five minutes after now.
     */
    public Notification(NotificationDAO notificationDAO, String key2, Map<String, String> messages,
   		 Locale locale, int timeout, String transid, PassMarkUser user) throws PassMarkException {

   	 	this.dao = notificationDAO;
        this.key = key2;
        this.messageBindings = messages;
        this.expiration = ( new Date()).getTime() + timeout;

        // userId stays 0 unless the user is an InternalUser whose UID parses as an int; for
        // example UID "123" gives 123, while a null UID or "abc" leaves 0, and the parse error is
        // only logged at debug level.
        userId = INVALID_USER;
        if (user instanceof InternalUser) {
            try {
            	if (((InternalUser) user).getUID() != null)
            	{
            		userId = Integer.parseInt(((InternalUser) user).getUID());
            	}
            } catch (Exception ex) {
                logger.debug("User id set to 0 for " + user.getUserKey());
            }
        }
        // Passing true routes to createNotification, which first expires any earlier notification
        // with the same transaction id.
        updateNotification(messages, transid, true);
    }

    /**
     * Replaces the bindings and re-encodes the whole map into a fresh NotificationValue that
     * carries the current key, expiry and userId. cr selects between creating a new record and
     * updating the existing record with the same key.
     */
    public void updateNotification(Map<String, String> messages, String transid, boolean cr) throws PassMarkException {
    	messageBindings = messages;
	    NotificationValue notificationValue = new NotificationValue(key,
	            0, Utils.encode(messageBindings),
	            new java.sql.Timestamp(expiration), userId, null, transid);
	    if (cr){
	    	createNotification(transid, notificationValue);
	    }else{
	    	updateNotification(transid, notificationValue);
	    }
    }
    
    /**
     * Returns null, not an empty array, when nothing matches. Each result gets this DAO but no
     * channel, user or user key, so its getPollStatus returns EXPIRED until setChannel is called.
     */
    public static Notification []getNotificationsByTransaction(NotificationDAO dao, String id) throws PassMarkException {
    	NotificationValue []vals = dao.queryNotificationsByTransaction(id);
    	if (vals == null || vals.length == 0)
    	{
    		return null;
    	}
    	Notification[] retArray = new Notification[vals.length];
    	for (int i =0; i < vals.length; i++)
    	{
    		Notification n = convertNotificationValue(vals[i]);
    		n.dao = dao;
    		retArray[i] = n;
    	}
    	return retArray;
    }
    
    /**
     * Copies the stored fields and reads the address, message type and locale back from the
     * reserved binding keys written by setValuesAndQueue.
     */
    private static Notification convertNotificationValue(NotificationValue v) {
    	 Notification n = new Notification();
    	 n.expiration = v.getExpiration().getTime();
    	 n.key = v.getId();
    	try{
    		n.messageBindings = Utils.decode(v.getParameter());
    	}catch (Exception ex){
    		logger.error("PROBLEM WITH PARAMETERS " + v.getParameter() + " for " + n.key);
    	}
    	n.transactionid = v.getTransactionID();
    	n.userId = v.getUserID();
    	n.url = n.messageBindings.get("TO_ADDRESS");
        n.messageType = n.messageBindings.get("MESSAGE_TYPE");
        n.locale = null;
        Object locale = n.messageBindings.get("LOCALE");
        // The stored LOCALE string is passed whole to the one-argument Locale constructor; for
        // example "en" gives Locale("en").
        if (locale != null) {
            n.locale = new Locale((String) locale);
        }
    	 
		return n;
	}

	/**
	 * Same as the full constructor, but with no transaction id and no additional info.
	 */
	public Notification(NotificationDAO dao, String key, PassMarkContact contact,
            Channel channel, String messageType, Map<String,String> messageBindings,
            Locale locale, int timeout) throws PassMarkException {

        setValuesAndQueue(dao, key, contact, channel, messageType, messageBindings, locale, timeout, null, null);

    }

    /**
     * Fills the fields, adds the reserved bindings, stores the record and queues delivery. The
     * contact, its user, the user key and its org name must be non-null because they are
     * dereferenced; a null channel only causes the PassMarkException below.
     */
    protected void setValuesAndQueue(NotificationDAO dao, String key, PassMarkContact contact,
        Channel channel, String messageType, Map<String,String> messageBindings,
        Locale locale, int timeout, String transid, IOOBAdditionalInfo additionalInfo
        ) throws PassMarkException {

        PassMarkUser user = contact.getUser();
        
        // The default locale also ends up in the LOCALE binding, so a rebuilt instance reads back
        // English.
        if (locale == null) {
            locale = java.util.Locale.ENGLISH;
        }

        // Same parsing rule as the transaction-less constructor: any parse failure falls back to
        // 0.
        userId = INVALID_USER;
        if (user instanceof InternalUser) {
            try {
            	if (((InternalUser) user).getUID() != null)
            	{
            		userId = Integer.parseInt(((InternalUser) user).getUID());
            	}
            } catch (Exception ex) {
                logger.debug("User id set to 0 for " + user.getUserKey());
              userId = INVALID_USER;
            }
        }

        if (user.getUserKey() != null) {
            this.userKey = user.getUserKey();
        }
        

        this.user = user;
        this.dao = dao;
        this.key = key;
        this.channel = channel;
        this.url = contact.getAddress();
        this.messageType = messageType;
        // set a copy of the message bindings
        // (we add users name and LOCALE)
        this.messageBindings = new HashMap(messageBindings);
        this.locale = locale;
        // The timeout is in milliseconds, matching Date.getTime.
        this.expiration = ( new Date()).getTime() + timeout;

        this.reason = null;
        this.transactionid = transid;
        this.additionalInfo = additionalInfo;        
        
        // NOTIFICATION_ID is added before the channel check and overwrites any caller value with
        // the same key.
        this.messageBindings.put("NOTIFICATION_ID", key);
		if (channel != null && contact != null) {
			String channelType = null;
			// A channel with no type falls back to the contact's channel type; when both are null
			// the CHANNEL_TYPE binding holds null.
			if (channel.getType() == null) {
				logger.error("channel " + channel + " with key " + key
						+ " for user " + this.userKey + " in contact "
						+ contact.getChannelType() + " has a null channelType.");
				if (contact.getChannelType() != null) {
					channelType = contact.getChannelType().toString();
				}
			} else {
				channelType = channel.getType().toString();
			}

			// These puts come after the copy, so they override caller bindings with the same
			// names; the rebuilding constructors read TO_ADDRESS, MESSAGE_TYPE and LOCALE back
			// from here.
			this.messageBindings.put("CHANNEL_TYPE", channelType);
			this.messageBindings.put("MESSAGE_TYPE", messageType);
			this.messageBindings.put("TO_ADDRESS", this.url);
			this.messageBindings.put("LOCALE", locale.toString());

			// the user's name, for use in the notification
			this.messageBindings.put("TO_NAME", this.user.getUserName());

			String phrase = null;
			if (Utils.isNotNull(phrase)) {
				this.messageBindings.put("USER_PHRASE", phrase);
			}
			// ORG_KEY is set from the user key's org name whenever Utils.isNotNull accepts it.
			String orgname = user.getUserKey().getOrgName().toString();
			if (Utils.isNotNull(orgname)) {
				this.messageBindings.put("ORG_KEY", user.getUserKey().getOrgName().toString());
			}

			// The record parameter holds the full encoded bindings, including every reserved key
			// added above.
			NotificationValue notificationValue = new NotificationValue(this.key,
					0, Utils.encode(this.messageBindings),
					new java.sql.Timestamp(this.expiration), userId, null, transid);

			// The record is created through the channel, which receives this instance, and only
			// then queued. Any value, even an empty string, under NO_OP suppresses queuing, so
			// entry stays null.
			channel.createNotification(this,transid, notificationValue);
			if (this.messageBindings.get("NO_OP") == null)
			{
				this.entry = channel.queueNotification(this, this.url, transid, notificationValue);
			}
			else
			{
				logger.debug("No op request, just save in database. Do not initiate contact");
			}

		} else {
            logger.error("channel/contact with key " + key
				                    + " for user " + this.userKey + " in contact " + contact
				                    + " has is null." );
            throw new PassMarkException("channel is null, failed to create notification object.");
        }
    }
    
    
	/**
	 * Looks up the current notification for the transaction through the system notification
	 * manager and marks it EXPIRED through its own setStatus, which audits and writes its status,
	 * before the new record is inserted.
	 */
	@Override
	public void createNotification(String transid, NotificationValue notificationValue) throws PassMarkException {
		// First, expire previous notifications
		PassMarkNotificationManager mgr = PassMarkSystemFactory.getInstance().getNotificationManager();
		PassMarkNotification note = mgr.findNotificationByTransactionID(transid);
		if (note != null)
		{
    		logger.debug("expiring and deleting notification with txid " + transid);
    		note.setStatus(Status.EXPIRED);
		}
	    logger.debug("creating notification with txid " + transid + " and message bindings: " + notificationValue.getParameter());
	    dao.createNotification(notificationValue);
	}

    /**
     * Private overload used by the public updateNotification when cr is false; it writes the
     * record without expiring other notifications.
     */
    private void updateNotification(String transid, NotificationValue notificationValue) throws PassMarkException {
	    logger.debug("updating notification with txid " + transid + " and message bindings: " + notificationValue.getParameter());
	    dao.updateNotification(notificationValue);
	}

    
    
    
    // Constructor - build notification object from queued notification record
    // - used for query access to notification state
    public Notification(NotificationDAO dao, String key) throws PassMarkException {

        this.key = key;
        this.dao = dao;
        userId = INVALID_USER;

        // a missing or expired record leaves the object empty
        String parameters;
        // Any DAO failure is treated like a missing record: no exception escapes, and expiration
        // is 0.
        try {
            parameters = dao.getNotifyParameter(key);
        } catch (PassMarkException ex ) {
            logger.debug("Someone attempted to access an expired or nonexistent notification");
            this.channel = null;
            this.url = null;
            this.messageType = null;
            this.messageBindings = null;
            this.locale = null;
            this.expiration = 0;
            return;
        }

        // A decode failure becomes a PassMarkException that names the key. The channel stays null,
        // so status must be read with getStatus, which goes through the DAO.
        try {
            messageBindings = Utils.decode(parameters);
            this.channel = null;
            if (messageBindings != null) {
                url = messageBindings.get("TO_ADDRESS");
                messageType = messageBindings.get("MESSAGE_TYPE");
                Object locale = messageBindings.get("LOCALE");
                if (locale != null) {
                    this.locale = new Locale((String) locale);
                }
            }
        } catch (Exception ex) {
            throw new PassMarkException("Failed to parse bindings in notification record " + key);
        }
    }
    
    /**
     * A null user or one that is not an InternalUser throws. A null or non-numeric UID, or no
     * stored record, yields an empty object with a null key instead of an error. DAO errors are
     * swallowed and treated as no record.
     */
    public Notification(NotificationDAO dao, PassMarkUser user) throws PassMarkException {

    	String id_str = null;
    	
        NotificationValue  note = null;
        this.dao = dao;
        if (user == null || ! (user instanceof InternalUser)  )
        {
        	throw new PassMarkException("Invalid user" +  user);
        }
        id_str = ((InternalUser) user).getUID();
        if (id_str == null)
        {
        	logger.debug("Returning empty notification object since user id is invalid " + user.getUserKey());
        	setEmpty();
        	return;
        }
		try {
			this.userId = Integer.parseInt(id_str);
		} catch (NumberFormatException e) {
        	logger.debug("Returning empty notification object since user id is not a number " + user.getUserKey());
        	setEmpty();
			return;
		}
		if (user.getUserKey() != null) {
            this.userKey = user.getUserKey();
        }
		try {
			note =  dao.queryNotificationsByUser(this.userId);
        } catch (PassMarkException ex) {
        	// Ignore
        }
		if (null == note) {
            logger.debug("Someone attempted to access an expired or nonexistent notification");
        	setEmpty();
            return;
        }
        try {
        	// Only the single record returned by queryNotificationsByUser is loaded, and its id
        	// becomes this instance's key.
        	key = note.getId();
            messageBindings = Utils.decode(note.getParameter());
            this.channel = null;
            if (messageBindings != null) {
                url = messageBindings.get("TO_ADDRESS");
                messageType = messageBindings.get("MESSAGE_TYPE");
                Object locale = messageBindings.get("LOCALE");
                if (locale != null) {
                    this.locale = new Locale((String) locale);
                }
            }
            this.transactionid = note.getTransactionID();
        } catch (Exception ex) {
            throw new PassMarkException("Failed to parse bindings in notification record " + key);
        }
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public UserKey getUserKey() {
        return userKey;
    }

    /**
     * Merge order decides precedence: channel bindings first, then NOTIFICATION_ID, then the
     * stored bindings, which win. For example, channel TO_NAME "a" and stored TO_NAME "b" give
     * "b". messageBindings must be non-null.
     */
    @Override
    public Map<String,String> getBindings( Map<String,String> channelBindings ) {

        Map<String,String> combined;
        if(null != channelBindings) {
            combined = new HashMap(channelBindings);
        } else {
            combined = new HashMap();
        }
        combined.put("NOTIFICATION_ID", getKey() );

        combined.putAll(messageBindings);

        return combined;
    }

    @Override
    public IOOBAdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Returns the live map, so caller changes show up in later encoding and TEID lookups.
     */
    @Override
    public Map<String, String> returnMessageBindings() {
      return messageBindings;
    }

    /**
     * Writes an audit event for a status change with masked destination details. Only EMAIL and
     * PHONE channels get a masked address and type; other channels and a null channel keep the
     * UNDEFINED placeholders.
     */
    public void logAndAuditStatus(Status status, ReasonCode reason) 
    {
        if (status == null) 
        {
        	logger.error("passed status is null");
        	return;
        }
        String maskedUrl = "URL_UNDEFINED";
        String channelType = "CHANNEL_UNDEFINED";
        if (channel == null)
        {
        	if (logger.isDebugEnabled())
        		logger.debug("channel is null, will not be able to audit any status change");
        }
        else if (channel.getType() == PassMarkChannelType.EMAIL) 
        {
      		maskedUrl = Utils.maskEmailAddr(url);
      		if(channel.getType() != null) channelType = channel.getType().toString();
      	} else if (channel.getType() == PassMarkChannelType.PHONE)
      	{
      		maskedUrl = Utils.maskPhoneNumber(url);
      		if(channel.getType() != null) channelType = channel.getType().toString();
      	}
        Map<String,Object> detail = new HashMap<String,Object>();
        detail.put("OOB_CHANNEL_TYPE", channelType);
        detail.put("OOB_KEY", key);
        detail.put("OOB_MASKED_URL", maskedUrl);
        // Index 0 of the array from getAuthentifyBindings is always the TEID pair whenever the
        // array is non-null.
        NameValuePair[] nvpair = getAuthentifyBindings();
        if (nvpair != null)
        {
        	NameValuePair teid = nvpair[0];
	        if (teid != null)
	        {
	        	detail.put("OOB_TEID", teid.getValue());
	        }
        }
        // Codes 0 and 7 audit STARTED; 4, 6, 9 and 12 audit FAILED, with only the first three
        // adding OOB_STATUS; 10 and 11 audit SUCCESS; any other code writes no audit event.
        switch (status.getValue()) 
        {
        	case 0:
        	case 7:
                AuditLogger.log("OOB_NOTIFIED_STARTED", detail);
        		break;
        	case 9:
        	case 4:
        	case 6:
            {
	        	detail.put("OOB_STATUS", status);
                AuditLogger.log("OOB_NOTIFIED_FAILED", detail);
                break;
            }
        	case 10:
        		AuditLogger.log("OOB_NOTIFIED_SUCCESS", detail);
        		break;
        	case 11:
        		AuditLogger.log("OOB_NOTIFIED_SUCCESS", detail);
        		break;
        	case 12:
        		AuditLogger.log("OOB_NOTIFIED_FAILED", detail);
        		break;
        	default:
        		break;
        }
    }

    /**
     * The audit is written before the lock is taken. Status value 9 deletes the record instead of
     * storing it, so later getStatus calls fall into the DAO error path and return EXPIRED. Other
     * values are stored with no reason.
     */
    @Override
    public void setStatus(Status status) throws PassMarkException {
        logAndAuditStatus(status, ReasonCode.NONE);
        synchronized(this)
        {
            if (status.getValue() == 9)
            {
        	    dao.deleteNotification(key);
            } else {
                dao.setNotificationStatus(key, status.getValue());
            }
        }
    }

    /**
     * Same as setStatus, but the reason code is also stored for every value except 9, which
     * deletes the record.
     */
    @Override
    public void setStatusAndReason(Status status, ReasonCode reason)
			throws PassMarkException {
		logAndAuditStatus(status, reason);
		synchronized(this) {
			if (status.getValue() == 9) {
				dao.deleteNotification(key);
			} else {
				dao.setNotificationStatusAndReason(key, status.getValue(),
						reason.getValue());
			}
		}
	}

    /**
     * Later pairs with the same name win. TEID is kept whenever it is non-null, even when empty,
     * while REPLYTO must be non-empty. Only the in-memory bindings change; the record is rewritten
     * only when updateNotification re-encodes them.
     */
    @Override
    public void setAuthentifyBindings(NameValuePair[] authentifyBindings) 
			throws PassMarkException {
		String TEID = null;
		String ReplyTo = null;
		for (int i = 0; i < authentifyBindings.length; ++i) {
			if (authentifyBindings[i].getName().equals("TEID")) {
				TEID = authentifyBindings[i].getValue();
			}
			else if(authentifyBindings[i].getName().equals("REPLYTO")){
				ReplyTo = authentifyBindings[i].getValue();
			}
		}
		synchronized (this) {
			if (TEID != null) {
				messageBindings.put("TEID", TEID);
			}
			if(StringUtils.isNotEmpty(ReplyTo)){
				messageBindings.put("REPLYTO", ReplyTo);
			}
		}
	}
    
    /**
     * Returns a two-element TEID/REPLYTO array only when TEID is present and non-empty; the
     * REPLYTO pair may hold a null value. Otherwise it returns null.
     */
    @Override
    public NameValuePair[] getAuthentifyBindings() {
    	
    	Map<String,String> msgBindings = messageBindings;
    	NameValuePair[] authentifyBindings = new NameValuePair[2];
    	String teid = msgBindings.get("TEID");
    	String replyTo = msgBindings.get("REPLYTO");
    	if(teid != null && !teid.equals(""))
    	{
    		authentifyBindings[0] = new NameValuePair("TEID", teid);
			authentifyBindings[1] = new NameValuePair("REPLYTO", replyTo);
        	return authentifyBindings;
    	}
		return null;
    }
    
    /**
     * Cancels the queued work at most once; clearing entry makes repeat calls do nothing.
     */
    @Override
    public synchronized void cancel() {
        if (null != entry) {
            entry.cancel();
            entry = null;
        }
    }

    
    /**
     * Only a polling channel is asked. Index 0 of its result is the status and index 1 the reason.
     * A channel error gives SYSTEM_ERROR with UNKNOWN, and no channel or a non-polling channel
     * gives EXPIRED with NONE.
     */
    @Override
    public synchronized Status getPollStatus() {
        int statAndReason [] = new int[2]; 
        reason = ReasonCode.NONE;

        if(channel!=null && channel.isPollingChannel()){

            try {
                statAndReason = channel.getAuthStatus( this );
                reason = ReasonCode.fromValue(statAndReason[1]);
				return Status.fromValue(statAndReason[0]);
			} catch (PassMarkException e) {
				reason = ReasonCode.UNKNOWN;
				return Status.SYSTEM_ERROR;
			}
        }

        return Status.EXPIRED;
    }

    /**
     * Reads the stored status and reason by key. A DAO error, for example after status 9 has
     * deleted the record, reports EXPIRED with reason NONE.
     */
    @Override
    public synchronized Status getStatus() {
        try {
            int statAndReason [] = new int[2];

            statAndReason = dao.getNotifyStatusAndReason(key);
            reason = ReasonCode.fromValue(statAndReason[1]);

            return Status.fromValue(statAndReason[0]);

        } catch (PassMarkException e) {
        	reason = ReasonCode.NONE;
        	return Status.EXPIRED;
        }
    }

    /**
     * setValuesAndQueue leaves reason null until the first status read; with assertions enabled
     * the assert fails before the NONE fallback below can run.
     */
    @Override
    public ReasonCode getReasonCode() {
		assert(reason != null);
        // This should never happen!!
        if (reason == null)
        	reason = ReasonCode.NONE;
        return reason;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Throws while userId is still the 0 sentinel, unless the transaction id equals
     * RESERVED_TRANSACTION_ID; in that case 0 is returned.
     */
    public int getUID() throws PassMarkException
    {
    	boolean ping = false;
    	if (transactionid != null)
    	{
    		// special ping
    		ping = transactionid.equals("RESERVED_TRANSACTION_ID");
    	}
        
    	if (INVALID_USER == userId && !ping) 
    	{
            throw new PassMarkException("User ID not available");
        }

        return userId;
    }

    public String getTransactionID() {
        return transactionid;
    }
    
    /**
     * Leaves userId, userKey and transactionid untouched, so the user-based constructor keeps a
     * parsed userId even when no record was found.
     */
    private void setEmpty() {
        this.key = null;
        this.channel = null;
        this.url = null;
        this.messageType = null;
        this.messageBindings = null;
        this.locale = null;
        this.entry = null;
        this.expiration = 0;
	}

	public long getExpiration() {
		return expiration;
	}

	public NotificationDAO getDao() {
		return dao;
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * Rebuilt instances start with no channel; setting one here enables polling in getPollStatus
	 * and masked details in audits.
	 */
	@Override
	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	@Override
	public RequestEntity getRequestEntity() {
		return requestEntity;
	}

	@Override
	public void setRequestEntity(RequestEntity requestEntity) throws PassMarkException {
		this.requestEntity = requestEntity;
	}

	@Override
	public PassMarkUser getUser() {
		return user;
	}
}
