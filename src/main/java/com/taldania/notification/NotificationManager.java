package com.taldania.notification;

import com.taldania.api.PassMarkContact;
import com.taldania.api.PassMarkNotification;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.NotificationDAO;
import com.taldania.internalapi.InternalNotificationManager;
import com.taldania.internalapi.InternalUser;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.mcf.acsp.oob.IOOBAdditionalInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * This class is (typically) the sole instance of an
 * InternalNotificationManager.
 */
public class NotificationManager implements InternalNotificationManager {

    /**
     * Log4J logger
     */
    private static Logger logger = Logger.getLogger(NotificationManager.class);

    /**
     * Singleton timer used for managing notification timeout and making sure the
     * database is regularly cleaned up
     */
    private SingletonTimer timer;

    /**
     * Amount of time to wait between cleanups on the notifications database
     */
    private long cleanupPeriod;

    /** Number of errors to count before waiting a full day between cleanup attempts */
    private int cleanupErrorLimit;

    /**
     * Where the Notification/Transaction information is stored
     */
    private NotificationDAO notificationDAO;

    /**
     * The system-wide random identifier source
     */
    private Random random;

    private ConfigLookupManager configMgr = null;

    /**
     * An in-memory cache of Notification objects for those notifications that
     * expire in the same JVM
     */
    private Map noteCache = null;

    /**
     * Timer task to expire notifications in timely fashion.
     * 
     * @see TimerTask
     */
    private class Expiration extends TimerTask {
        /**
         * Used as a handle on the notification we're trying to expire
         */
        private Notification note;

        /**
         * Constructor
         * 
         * @param note the notification to expire
         */
        public Expiration (Notification note) {
            this.note = note;
        }

        /**
         * Apply the expiration function
         */
        public void run () {
            // Expire the notification unless it has already reached a final state
            PassMarkNotification.Status status = note.getStatus();
            // A notification already in a final state is left untouched and only its cache entry
            // is reaped.
            if (!status.isFinal()) {
                // Cancel runs before the status change, so pending delivery work stops before
                // EXPIRED is recorded.
                note.cancel();
                try {
                    note.setStatus(PassMarkNotification.Status.EXPIRED);
                    // The status may have become final between the time we checked it
                    // and the time we attempted to set it.
                }
                catch (PassMarkException quashed) {
                }
            }

            // remove cache entry

            if (null != noteCache) {
                try {
                    // The cache is keyed by the user UID, not the notification key, so at most one
                    // notification per user is held. getUID may throw when the user id is not yet
                    // known, which is why the removal sits inside the try.
                    Integer key = new Integer(note.getUID());
                    // remove only if the cached entry is still this notification;
                    // a newer notification for the same key may have replaced it
                    synchronized (noteCache) {
                        Notification otherNote = (Notification) noteCache.get(key);
                        // Compared by identity, so a later notify for the same user that replaced
                        // this entry is not evicted by an earlier notification's expiry.
                        if (note == otherNote) {
                            noteCache.remove(key);
                        }
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("Removing notification " + note.getKey()
                                + " from cache");
                    }
                }
                catch (PassMarkException e) {
                    logger.warn(
                            "Ignoring database exception while reaping notification cache",
                            e);
                }
            }
        }
    }

    /** Scheduled TimerTask to periodically cleanup the notification table */
    private class Cleanup extends TimerTask {
        private int errorCount = 0;

        /** Constructor */
        public Cleanup (int errorCount) {
            this.errorCount = errorCount;
        }

        /** Perform the database cleanup operation */
        public void run () {
            // Each run schedules exactly one successor, so there is never more than one pending
            // Cleanup chain per start call. Only PassMarkException is caught, so any other
            // exception ends the chain for good.
            try {
                // Try to cleanup the notification storage
                notificationDAO.cleanUp();
                // If all went well, schedule the next cleanup task
                timer.schedule(new Cleanup(0), cleanupPeriod);
            }
            catch (PassMarkException e) {
                // If we've tried too many times to cleanup the notification
                // store, wait a full day to
                // try it again
                if (errorCount > cleanupErrorLimit) {
                    // Once errorCount exceeds cleanupErrorLimit, every further retry waits
                    // 86,400,000 ms (one day) instead of cleanupPeriod. With the default limit of
                    // 3 the first four failures retry hourly and the fifth onward daily. The count
                    // keeps growing until a cleanup succeeds and restarts at Cleanup(0).
                    timer.schedule(new Cleanup(errorCount + 1), 24 * 3600 * 1000);
                }
                else {
                    // Otherwise try again in a reasonable interval
                    timer.schedule(new Cleanup(errorCount + 1), cleanupPeriod);
                }
            }
        }
    }

    /**
     * Basic Constructor
     */
    public NotificationManager () {
        this.timer = SingletonTimer.getInstance();

        // Initialize the random identifier source
        this.random = new SecureRandom();

        // Default to an hour here
        this.cleanupPeriod = 3600000L;

        // Default to three failed attempts before stop trying and waiting a day
        this.cleanupErrorLimit = 3;

        this.noteCache = new HashMap();

        // The Database access object
        this.notificationDAO = (NotificationDAO) DAOFactory.getDAO("Notification");
    }

    /**
     * Start a periodic timer task to cleanup expired records from the
     * notification database
     */
    public void startNotificationCleanUpTimerTask () {
        // The first database cleanup will be started 10 minutes after startup.
        // After that, one is
        // always scheduled to occur after the previous has completed
        timer.schedule(new Cleanup(0), 600000L);
    }

    /** Stop the timer if the object is no longer referenced */
    public void finalize () {
        logger.info("finalize invoked...");
        // Cancels the shared SingletonTimer, which stops tasks for every user of that timer.
        // notify recovers through reInitializeIfCancelled.
        timer.cancel();
    }

    /**
     * Determine which, if any, channels known by the ChannelManager are capable
     * of delivering the notification type to the given contact
     * 
     * @param contact one of this user's contacts
     * @param messageType a notification message type
     * @param locale the desired locale (e.g. for multi-lingual messages)
     * @return the first identified (available) channel
     * @throws PassMarkException
     */
    private Channel queryChannel (PassMarkContact contact, String messageType,
            Locale locale) throws PassMarkException {
        // If I don't already have a config manager, get one from the security
        // context
        if (null == configMgr) {
            // Lazily fetched on first use and then reused for every tenant. Only the lookup below
            // is per user.
            configMgr = PassMarkSystemFactory.getInstance().getConfigLookupManager();
        }

        // Use the config manager to load a multi-tenant set of channel
        // definitions
        // and locate an appropriate target
        ChannelManager channelMgr = (ChannelManager) configMgr.getConfigLookup(
                contact.getUser()).lookupObject("channelManager", locale, null);

        // Channel type value 128 bypasses the message-type lookup and always yields an external
        // channel, even when no configured channel handles messageType.
        if (contact.getChannelType().getValue() == 128) {
            return (channelMgr.createExternalChannel());

        }
        return channelMgr.queryChannel(contact, messageType, locale);
    }

    /**
     * Find all the usable contacts for the given user, given the message type
     * they must receive.
     */
    public PassMarkContact[] findUsableContacts (InternalUser user,
            String messageType, Locale locale) throws PassMarkException {
        // Start by fetching all contacts of this user
        PassMarkContact[] contacts = user.findContacts(null, true, false);
        // A contact is kept only if some channel accepts it; an empty array is returned, never
        // null, when none do.
        ArrayList workable = new ArrayList();

        for (int contactInd = 0; contactInd < contacts.length; ++contactInd) {
            PassMarkContact contact = contacts[contactInd];
            if (null != queryChannel(contact, messageType, locale)) {
                // Can send the message type we're looking for via this channel
                // so include it
                // in the result set
                workable.add(contact);
            }
        }

        return (PassMarkContact[]) workable.toArray(new PassMarkContact[workable
                .size()]);
    }

    /**
     * Public entry point for creating notifications that are not bound to a
     * contact or channel. The base transaction ID is passed to allow for
     * queries later on
     * 
     * @param messageBindings a text-key -> text-value map
     * @param locale - the user's Locale setting
     * @param duration - expiration time (duration in milliseconds)
     * @param transid Globally unique transaction identifier
     * @param user the user about whom this notification was created
     */
    public PassMarkNotification notify (Map messageBindings, Locale locale,
            int duration, String transid, PassMarkUser user)
            throws PassMarkException {

        // Every notification gets a fresh random key from issueKey, independent of transid.
        Notification note = new Notification(notificationDAO, issueKey(),
                messageBindings, locale, duration, transid, user);

        // save notification in cache (if user-id is availalble
        synchronized (noteCache) {
            try {
                // A new notification for the same user silently replaces any earlier cached one.
                noteCache.put(new Integer(note.getUID()), note);
            }
            catch (PassMarkException e) {
                logger.warn("Unable to add notification to the in-memory cache because "
                        + e.getMessage()
                        + " most likely using session mode and user id is not yet known");
            }
        }

        // schedule the Expiration task if we haven't already resolved the
        // notification
        if (!note.getStatus().isFinal()) {
            Expiration expirationTask = new Expiration(note);
            try {
                // A negative duration makes Timer.schedule throw IllegalArgumentException, which
                // is not caught here. An IllegalStateException from a cancelled timer triggers one
                // re-init and a single retry, after which failures propagate.
                timer.schedule(expirationTask, duration);
            }
            catch (IllegalStateException e) {
                logger.info("Timer state was illegal: " + e.getMessage()
                        + " Attempting to reInit timer");
                // Replaces this manager's timer reference, so later cleanup and expiration tasks
                // use the new timer too.
                timer = SingletonTimer.reInitializeIfCancelled();
                timer.schedule(expirationTask, duration);
            }
        }

        // Returned even when caching failed. Such a note can then only be found through storage,
        // not the cache.
        return note;
    }

    /**
     * Public entry point for creating notifications where the notification
     * channel and target contact is specified
     * 
     * @param contact the contact object to use for notification
     * @param messageType the notification message type
     * @param messageBindings a text-key -> text-value map
     * @param locale - the user's Locale setting
     * @param duration - expiration time (duration in milliseconds)
     * @param transid Globally unique transaction identifier
     */
    public PassMarkNotification notify (PassMarkContact contact, String messageType,
            Map messageBindings, Locale locale, int duration,
            String transid, IOOBAdditionalInfo additionalInfo)
            throws PassMarkException {

        if (null == contact) {
            throw new PassMarkException("Specified contact NOT unusable for " + messageType
                    + " notifications.");
        }

        // A persistent contact is added to the user record
        if (contact.isPersistent()) {
            // Only users that implement InternalUser get the persistent contact recorded; for
            // other users the notification still proceeds.
            PassMarkUser user = contact.getUser();
            if (user instanceof InternalUser) {
                ((InternalUser)user).addContact(contact);
            }
        }

        // Whether contact is from the user record or was transient,
        // be sure the channel used for sending it is available
        Channel channel = queryChannel(contact, messageType, locale);
        if (null == channel) {
            throw new PassMarkException("Specified channel type "
                    + contact.getChannelType() + " unusable for " + messageType
                    + " notifications.");
        }

        // Built only after the channel check, so no key is issued and nothing is stored for an
        // unusable channel.
        Notification note = new Notification(notificationDAO, issueKey(), contact,
                channel, messageType, messageBindings, locale, duration,
                transid, additionalInfo);

        // save notification in cache (if user-id is availalble
        synchronized (noteCache) {
            try {
                noteCache.put(new Integer(note.getUID()), note);
            }
            catch (PassMarkException e) {
                logger.warn("Unable to add notification to the in-memory cache because "
                        + e.getMessage()
                        + " most likely using session mode and user id is not yet known");
            }
        }
        // schedule the Expiration task if we haven't already resolved the
        // notification
        if (!note.getStatus().isFinal()) {
            Expiration expirationTask = new Expiration(note);
            try {
                timer.schedule(expirationTask, duration);
            }
            catch (IllegalStateException e) {
                logger.info("Timer state was illegal: " + e.getMessage()
                        + " Attempting to reInit timer");
                timer = SingletonTimer.reInitializeIfCancelled();
                timer.schedule(expirationTask, duration);
            }
        }

        return note;
    }

    /**
     * Public entry point for creating notifications where the notification
     * channel and target contact is specified
     * 
     * @param contact the contact object to use for notification
     * @param messageType the notification message type
     * @param messageBindings a text-key -> text-value map
     * @param locale - the user's Locale setting
     * @param duration - expiration time (duration in milliseconds)
     */
    public PassMarkNotification notify (PassMarkContact contact, String messageType,
            Map messageBindings, Locale locale, int duration)
            throws PassMarkException {
        // Delegates with a null transid and null additional info.
        return (notify(contact, messageType, messageBindings, locale, duration, null,
                null));
    }

    /**
     * Public entry point for creating any notification. The contact, channel,
     * and message type are specified.
     * 
     * @param user the user to whom to the notification is destined
     * @param contactLabel the label of the contact to which the notification
     *            should be sent
     * @param messageType the notification message type
     * @param messageBindings a text-key -> text-value map
     * @param locale - the user's Locale setting
     * @param duration - expiration time (duration in milliseconds)
     */
    public PassMarkNotification notify (InternalUser user, String contactLabel, String messageType,
            Map messageBindings, Locale locale, int duration)
            throws PassMarkException {

        PassMarkContact[] contacts = user.findContacts(null, true, false);
        for (int contactInd = 0; contactInd < contacts.length; ++contactInd) {
            PassMarkContact contact = contacts[contactInd];
            // The label match ignores case and the first matching contact wins. A null label on
            // any contact scanned before the match throws NullPointerException.
            if (contact.getLabel().equalsIgnoreCase(contactLabel)) {
                Channel channel = queryChannel(contact, messageType, locale);
                if (null == channel) {
                    throw new PassMarkException("Specified channel type "
                            + contact.getChannelType() + " unusable for " + messageType
                            + " notifications.");
                }

                Notification note = new Notification(notificationDAO, issueKey(), contact,
                        channel, messageType, messageBindings, locale, duration);

                // save notification in cache
                synchronized (noteCache) {
                    try {
                        noteCache.put(new Integer(note.getUID()), note);
                    }
                    catch (Exception e) {
                        logger.warn("Unable to add notification to in-memory cache "
                                + e.getMessage()
                                + " most likely using session mode and user id is not yet available");
                    }
                }

                // schedule the expiration task if we haven't already resolved the
                // notification
                if (!note.getStatus().isFinal()) {
                    // Unlike the other notify variants, there is no timer re-init here. An
                    // IllegalStateException from a cancelled timer propagates after the note is
                    // already created and cached.
                    timer.schedule(new Expiration(note), duration);
                }

                return note;
            }
        }

        // Reached when no contact label matches, including when the user has no contacts.
        throw new PassMarkException("Specified unusable contact " + contactLabel
                + " for " + messageType + " notifications.");
    }

    /**
     * Public entry point for finding a notification give its unique key
     * 
     * @param key the unique key of the notification to lookup
     * @see PassMarkNotification#getKey
     */
    public PassMarkNotification findNotification (String key) throws PassMarkException {

        // The constructor loads by key; a null message type is treated as "not found".
        PassMarkNotification note = new Notification(notificationDAO, key);
        if (null == note.getMessageType()) {
            return (null);
        }

        return (note);
    }

    /**
     * Public entry point for finding the notification of a PassMarkUser, taken
     * from the in-memory cache if present, otherwise from storage.
     * 
     * @param user the PassMarkUser for which to retrieve the notification
     */
    public PassMarkNotification findNotification (PassMarkUser user)
            throws PassMarkException {
        PassMarkNotification note = null;
        String id_str = null;

        if (user instanceof InternalUser) {

            id_str = ((InternalUser) user).getUID();
            if (id_str != null) {
                // Throws NumberFormatException if the UID string is not numeric.
                int userId = Integer.parseInt(((InternalUser)user).getUID());

                // Check if notification exists in memcache
                // if it does, return it, else lookup the db using
                // userID and userKey

                note = (PassMarkNotification) noteCache.get(new Integer(userId));
            }
            else {
                logger.debug("Attempting to lookup notifications for user without valid id "
                        + user.getUserKey());
            }
        }

        if (note != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("retrieving notification object from cach: "
                        + note.getKey());
            }
        }
        else {
            // Also reached for non-InternalUser users and users without a UID, which never use the
            // cache.
            note = new Notification(notificationDAO, user);
            // Make sure we got something executable
            if (null == note.getMessageType()) {
                return (null);
            }
        }

        return (note);
    }

    /**
     * Public entry point for finding a notification given only its base
     * transaction ID. If more than one notification has this base transaction
     * ID, the first one found is returned; <em>findNotificationArray</em>
     * returns all of them.
     * 
     * @param transid the base transaction ID used to create the notification
     */
    public PassMarkNotification findNotificationByTransactionID (String transid)
            throws PassMarkException {
        PassMarkNotification note = null;

        PassMarkNotification notes[] = findNotificationArray(transid);
        if (notes != null && notes.length > 0) {
            note = notes[0];
        }

        return (note);
    }

    public PassMarkNotification findNotificationByTransactionID (String transid,
            PassMarkUser user) throws PassMarkException {
        PassMarkNotification note = null;

        // Set up phone channel here

        Channel chan;

        try {
            // The channel is resolved before any notification is searched, so a config failure
            // throws even when no notification exists for transid.
            chan = (Channel) PassMarkSystemFactory.getInstance()
                    .getConfigLookupManager().getConfigLookup(user)
                    .lookupObject("phoneChannel", user.getLocale(), null);
        }
        catch (PassMarkException e) {
            logger.error("Unable to find phoneChannel from configs for user :"
                    + user.getUserName());
            throw (new PassMarkException(
                    "Unable to find phoneChannel from configs for user:"
                            + user.getUserName()));
        }

        PassMarkNotification notes[] = findNotificationArray(transid);
        if (notes != null && notes.length > 0) {
            note = notes[0];
            // set phone channel here.

            if (chan != null) {
                // Only the first notification found gets the phone channel. If none match, null is
                // returned and a null channel is not treated as an error.
                note.setChannel(chan);
            }
            else {
                logger.error("No channel available - is this intentional?");
                throw (new PassMarkException("NO PHONE CHANNEL AVAILABLE "));
            }

        }

        return (note);
    }

    /**
     * Public entry point for enumerating all (active) notifications given their
     * shared base transaction ID
     * 
     * @param transid the base transaction ID used to create these notifications
     */
    public PassMarkNotification[] findNotificationArray (String transid)
            throws PassMarkException {
        return (Notification.getNotificationsByTransaction(notificationDAO, transid));
    }

    /**
     * Generate a random key for the next notification or transaction
     */
    private String issueKey () {
        // 64 random bits in hex without padding, so a key is 1 to 16 characters, e.g. 0x00ff
        // becomes "ff".
        return (Long.toHexString(random.nextLong()));
    }

    /**
     * How long to wait between runs of the clean up the database cleanup code.
     * This is the delay between such tasks.
     */
    public long getCleanupPeriod () {
        return cleanupPeriod;
    }

    /**
     * Set up the time between attempting to remove expired notifications if all
     * is going well
     */
    public void setCleanupPeriod (long cleanupFrequency) {
        this.cleanupPeriod = cleanupFrequency;
    }

    /**
     * Number of failed attempts to cleanup expired notifications before
     * further attempts are only made once a day
     */
    public int getCleanupErrorLimit () {
        return cleanupErrorLimit;
    }

    /**
     * Set the number of errors to allow before attempts at cleaning up the
     * notifications repository are only made once a day.
     */
    public void setCleanupErrorLimit (int cleanupErrorLimit) {
        this.cleanupErrorLimit = cleanupErrorLimit;
    }

    /**
     * What object to use to for notification storage
     */
    public NotificationDAO getNotificationDAO () {
        return (notificationDAO);
    }

    /**
     * Where should notification information be stored
     */
    public void setNotificationDAO (NotificationDAO notificationDAO) {
        this.notificationDAO = notificationDAO;
    }

    /**
     * Obtain the timer used by this Manager to support notification and
     * transaction expiration and database cleanup
     */
    public Timer getTimer () {
        return (timer);
    }
}
