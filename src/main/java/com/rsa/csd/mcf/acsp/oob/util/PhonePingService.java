package com.rsa.csd.mcf.acsp.oob.util;

import com.taldania.api.PassMarkNotification;
import com.taldania.api.PassMarkNotificationManager;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.oob.OOBTokenAcsp;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A service for managing phone ping requests.
 * More than one acsp may want to know if an end user's phone is active or not.
 * This class keeps the phone state in memory on an on-demand basis.
 * When an acsp asks for the status of a phone, this class looks up the ping request in its internal memory
 * to see if the phone has already been pinged recently.  If so, that status is returned to the acsp.
 * If this phone status has not been requested, this service asks the acsp to initiate a ping.
 * The ping result arrives asynchronously; until then the returned status is PENDING.
 * When the ping comes back and the status is PINGED, this service updates all
 * acsp instances that are waiting for that status to 'active', otherwise to 'disabled'.
 */
public class PhonePingService {
    /**
     * All state is static and guarded by the class lock; getInstance() must run first so the table
     * and timer exist before any method touches them.
     */
    private static Logger LOG = Logger.getLogger(PhonePingService.class);
    private static Hashtable defaultInstance;
    private static volatile PhonePingService defaultService;
    private static int pendingPingCount;
    private static Timer pollTimer;

    /**
     * Default time in minutes a ping request is kept before it is marked as deleted and re-pinged on the next request.
     */
    public static long DEFAULT_PING_EXPIRATION = 30l;

    /**
     * Default time in minutes between polls for the status of pending pings.
     */
    public static long DEFAULT_POLLING_PERIOD = 2l;

    /**
     * How many poll periods pass before expired ping requests are cleaned up.
     */
    public static int DEFAULT_PERIODS_BEFORE_CLEAN = 30;


    /**
     * Private so only getInstance() builds it; construction resets the shared table and counter
     * and starts a timer whose first run is immediate.
     */
    private PhonePingService() {
        defaultInstance = new Hashtable();
        pendingPingCount = 0;
        pollTimer = new Timer("PhonePingService Timer");
        // Period is in milliseconds: with the default of 2 minutes, 2 * 60 * 1000 = 120000.
        pollTimer.scheduleAtFixedRate(new CheckNotificationsTask(), 0, DEFAULT_POLLING_PERIOD * 60l * 1000l);
    }

    /**
     * Reference for each ping request
     *
     */
    private class PingReference {
        private AcspStatus status;
        private Date pingTime;
        private boolean deleted;
        private Vector waitingAcsps; //acsps waiting for the result of this ping request; they are told the status once it is known.
        //entries are not checked for uniqueness, so an acsp that waits several times is told several times.


        protected PingReference() {
            status = AcspStatus.PENDING;
            pingTime = new Date();
            waitingAcsps = new Vector(3);
            deleted = false;
        }

        /**
         * Replaces the list rather than emptying it, so acsps already told of the result are
         * dropped and not told again.
         */
        protected void clearWaitingAcsps() {
            waitingAcsps = new Vector(3);
        }

        protected void addAcsp(OOBTokenAcsp acsp) {
            waitingAcsps.add(acsp);
        }


    }


    /**
     * This runs every N minutes to check the status of pending phone ping requests.
     */
    private class CheckNotificationsTask extends TimerTask {
        /**
         * One task instance lives for the life of the timer, so count and initiated persist
         * between runs.
         */
        private PassMarkNotificationManager mgr = null;
        private int count = 0;
        private boolean initiated = true;
        private long expirationTime = 0l;


        public CheckNotificationsTask() {
            // Minutes to milliseconds: the default of 30 minutes gives 30 * 60 * 1000 = 1800000.
            expirationTime = DEFAULT_PING_EXPIRATION * 60l * 1000l;
            try {
                mgr = PassMarkSystemFactory.getInstance().getNotificationManager();
            } catch (PassMarkException e) {
                // If the notification manager cannot be obtained, every later run disables all
                // references instead of polling.
                initiated = false;
            }

        }

        public void run() {
            // The counter advances on every run, including runs that skip polling because nothing
            // is pending.
            count++;
            if (!initiated) {
                //cannot use notice api - just disable all
                setAllDisabled();
            } else if (PhonePingService.getPendingCount() > 0) {


                //check for status to update here

                try {
                    PassMarkNotification[] notes = mgr.findNotificationArray("RESERVED_TRANSACTION_ID");
                    if (notes != null && notes.length > 0) {
                        //each notification carries the url it was pinged with in its message bindings.
                        adjustStatuses(notes);
                    }
                } catch (PassMarkException e) {
                    LOG.error("Phone Ping Service unable to lookup  notifications by transaction id!");
                }
            }

            // With the defaults, cleanup happens on every 31st run, about 62 minutes apart.
            if (count > DEFAULT_PERIODS_BEFORE_CLEAN) {
                deleteOldReferences(expirationTime);
                count = 0;
            }
        }


    }

    /**
     * Marks old references as deleted so they are re-pinged on the next request.
     *
     * @param expiration age in milliseconds after which ping requests are marked as deleted
     */
    public static void deleteOldReferences(long expiration) {
        getInstance();
        Date d = new Date();
        synchronized (PhonePingService.class) {
            Iterator it = defaultInstance.values().iterator();
            while (it.hasNext()) {
                PingReference ref = (PingReference) it.next();
                if (!ref.deleted && d.getTime() - ref.pingTime.getTime() > expiration) {
                    ref.deleted = true;

                    // The pending count drops once for a reference still PENDING when it is
                    // flagged.
                    if (ref.status == AcspStatus.PENDING) {
                        pendingPingCount--;
                    }
                }
            }
        }
    }


    /**
     * Resets the ping state.  Removes any waiting for ping cache.
     */
    public static void reset() {
        getInstance();
        synchronized (PhonePingService.class) {
            defaultInstance.clear();
            pendingPingCount = 0;
        }
    }

    /**
     * Callers must pass a non-null, non-empty array; assertions only enforce this when enabled.
     */
    public static void adjustStatuses(PassMarkNotification[] notes) {
        assert notes != null;
        assert notes.length > 0;

        //the message bindings map contains the original url that was used on
        //ping requests.

        for (int i = 0; i < notes.length; i++) {
            PassMarkNotification n = notes[i];
            Map params = n.returnMessageBindings();
            String url = (String) params.get("PING_URL");
            // Notifications with no PING_URL binding are ignored.
            if (Utils.isNotNull(url)) {
                PassMarkNotification.Status s = n.getStatus();
                // CREATED and UNSENT mean no answer yet, so the reference stays PENDING and is
                // checked again on the next poll.
                if (s == PassMarkNotification.Status.CREATED || s == PassMarkNotification.Status.UNSENT) {
                    //do nothing.
                } else {
                    //we have one whose status was received - update the cache
                    //so that acsp devices do not have to query for it each time.
                    setPingStatus(url, n.getStatus());
                }
            }
        }


    }


    /**
     * Returns the number of pending requests.
     *
     * @return number of pending requests for phone statuses.
     */

    public static int getPendingCount() {
        return pendingPingCount;
    }

    /**
     * Sets the result of a pending ping request and passes it on to all waiting acsps.
     * If the phone was not pinged, the status is set to disabled.
     *
     * @param url ping url
     * @param s   notification status; PINGED makes the status active, anything else disabled
     */
    public static void setPingStatus(String url, PassMarkNotification.Status s) {
        getInstance();
        synchronized (PhonePingService.class) {

            PingReference r = (PingReference) defaultInstance.get(url);
            // Results for urls this service never pinged (rows of another process or an earlier
            // run), or for references already resolved or flagged deleted, are ignored, so each
            // reference is resolved and counted once.
            if (r == null || r.status != AcspStatus.PENDING || r.deleted) {
                return; //nothing to do here.
            } else {
                if (s == PassMarkNotification.Status.PINGED) r.status = AcspStatus.ACTIVE;
                else r.status = AcspStatus.DISABLED;
                for (int j = 0; j < r.waitingAcsps.size(); j++) {
                    OOBTokenAcsp acsp = (OOBTokenAcsp) r.waitingAcsps.elementAt(j);
                    // Null entries in the waiting list are skipped.
                    if (acsp != null) {
                        acsp.setStatus(r.status);
                    }
                }
                r.clearWaitingAcsps();
                // The resolved reference stays cached, so later requests for this url get the
                // stored status until it ages out.
                pendingPingCount--;
                //keep this in the hashtable and delete it later
            }
        }
    }

    /**
     * Forces every reference to DISABLED, including resolved ones, and zeroes the pending count;
     * waiting acsps are not notified.
     */
    public static void setAllDisabled() {
        getInstance();
        synchronized (PhonePingService.class) {
            Iterator it = defaultInstance.values().iterator();
            while (it.hasNext()) {
                PingReference ref = (PingReference) it.next();
                ref.status = AcspStatus.DISABLED;
            }
            pendingPingCount = 0;
        }
    }

    private static PhonePingService getInstance() {
        // Double-checked creation under the class lock, so concurrent first callers share one
        // instance and one timer.
        if (defaultService == null) {
            synchronized (PhonePingService.class) {
                if (defaultService == null) {
                    defaultService = new PhonePingService();
                }
            }
        }
        return defaultService;
    }

    /**
     * The acsp asks for the status for a given url.
     * This method checks local memory for a pending or known status.
     * If the ping request is known and not deleted, its status is returned; a pending request
     * also records the acsp so it is told the result later.
     * Otherwise a new ping request is stored with the url as key, and the acsp is asked to initiate the ping.
     * The returned status is the one the acsp will then set itself to.
     *
     * @param url  url for the ping
     * @param acsp acsp instance requesting a ping.
     * @return active, disabled or pending
     */
    public static AcspStatus getPingStatus(String url, OOBTokenAcsp acsp) {
        PhonePingService service = getInstance();
        PingReference ref = null;
        boolean initiateFlag = false;

        synchronized (PhonePingService.class) {
            ref = (PingReference) defaultInstance.get(url);
            // A missing or deleted reference starts a new ping; the requesting acsp becomes its
            // first waiter.
            if (ref == null) {
                initiateFlag = true;
            } else if (ref.deleted) {
                initiateFlag = true;
            }

            if (initiateFlag) {
                ref = service.new PingReference();
                ref.addAcsp(acsp);

                defaultInstance.put(url, ref);
                pendingPingCount++;
            } else if (ref.status == AcspStatus.PENDING) {
                ref.addAcsp(acsp);
            }

        }

        // The ping starts outside the lock so a slow acsp does not hold up other callers.
        if (initiateFlag) {
            try {
                acsp.initiatePing();
            } catch (AcspException e) {
                LOG.error("Error initiating ping - disabling acsp " + e.getMessage());
                // The failed reference stays PENDING in the count and keeps the acsp waiting, but
                // its DISABLED status makes later poll results ignored.
                ref.status = AcspStatus.DISABLED;
            }
        }

        return ref.status;
    }


}
