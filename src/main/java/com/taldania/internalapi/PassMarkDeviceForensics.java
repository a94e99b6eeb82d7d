package com.taldania.internalapi;

import com.taldania.api.DevicePrint;
import com.rsa.csd.api.History;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.geoip.GeoIpData;

import java.net.InetAddress;
import java.util.Date;

/**
 * An device that goes along with the forensics UI.  It is common between the
 * UI and internal API (which is why it's in internalapi).
 *
 * <p>It is a mistake to implement this interface anywhere but the internal
 * API, as it just won't work elsewhere.
 */
public interface PassMarkDeviceForensics
    extends PassMarkDevice {
    /**
     * Processing states a device moves through. Each State is its own instance and its constructor
     * is package-private, so code compares states by reference, as DeviceMigrator does with !=.
     */
    State UNREGISTERED = new State("UNREGISTERED");
    State MIGRATED = new State("MIGRATED");
    State REQUEST_PROCESSED = new State("REQUEST_PROCESSED");
    State POPULATED_FROM_DB = new State("POPULATED_FROM_DB");
    State HISTORY_PROCESSED = new State("HISTORY_PROCESSED");
    State HISTORYFIED = new State("HISTORYFIED");
    State PERSISTED = new State("PERSISTED");

    /**
     * An application of a device print.  Could be a successful identification
     * or an unsuccessful one.  Either way, it must be recorded and reported
     * in the history.
     *
     */
    interface DeviceHistory {
    }

    /**
     * Pulled from the access history.
     */
    public History getAccessHistory();

    /**
     * Pulled from the access history.
     */
    public float getRecoveryConfidence();

    /**
     * Pulled from the access history.
     */
    public int getRecoveryGeneration();

    /**
     * Returns the entire history of the device, as seen by this particular
     *  domain.  Generation 0 is the creation generation.
     *
     * @throws IllegalStateException if device
     * hasn't been recognized.
     */
    public DeviceHistory getHistory();

    /**
     * Overrides PassMarkDevice.getCreatedBy().
     *
     */
    public String getCreatedBy();

    /**
     * Returns the data that was received from the incoming request (at the
     * time of creation `only). This only exists if the device is running the
     * identify/persist template and has just been created. This is the
     * same data that would be usually stored on the device object as the
     * created data. If the device is updated, or if it is associated with
     * an existing object from the database, this information is not available.
     */
    public RequestFacts getFirstFacts();

    /**
     * Returns the data that was received from the incoming request.  If this
     * device was created on this transaction, the two objects are equal.  If
     * an existing device from the database, the last data received from an
     * incoming request.
     *
     * <p>See also <tt>getCurrentFacts()</tt>
     */
    public RequestFacts getLastFacts();

    /**
     * Returns the requet facts that are available on the object since it last
     * hit the database.  If the object was just created, it is the
     * same object that is returned from <tt>getFirstFacts()</tt>.
     *
     * <p>Note that identification may not occur, for various reasons
     * (missing setter on the object, the identification service was
     * unavailable).  In this case, this object will return null and
     * <tt>getDevicePrint()</tt> may return non-null.
     *
     * <p>WARNING WARNING WARNING WARNING:  This can be true of a first fact
     * and new facts on existing device printed devices, in the case that
     * the identification engine is not available (it's offline, it's not
     * feasible to access it, etc).
     *
     * <p>The ramifications of this are that the if the identification engine
     * is not available, other code in the logic tree (specifically the
     * history profile) will reject authentication on the basis that "the
     * device is not able to be identified".
     */
    public RequestFacts getCurrentFacts();

    /**
     * Returns the processing state of this device.
     */
    public State getState();

    /**
     * Returns how long ago (in millis) the device was created.  This is
     * the age in relation to the <tt>authenticationTime</tt> that was
     * passed in when the decide() call was made..
     */
    public long getAge();

    /**
     * Facts taken from one incoming request: request headers, network details and mobile
     * identifiers.
     */
    interface RequestFacts {
        public Date getTimestamp();

        public DevicePrint getDevicePrint();

        public String getHeaderUserAgent();

        public String getHeaderAcceptLanguage();

        public String getHeaderAccept();


            /**
             * Returns an InetAddress-formatted representation of the IP
             * address.  This is often needed to convert from IPv4 to IPv6
             * formatted representation.
             */
        public InetAddress getIpAddress();

        /**
         * The stored representation of the IP address as a string.  This
         * therefore may appear different from the result of a getHostAddress()
         * call in InetAddress depending on if the structure is IPv4 or IPv6
         * formatted.  This is differentiated from getIpAddress() and there is
         * the same convenience in the event that the storage method of ip
         * addresses changes that is needed for other get methods in this
         * class.
         */
        public String getStringedIpAddress();

        /**
         * Geographic data for the request's IP address.
         */
        public GeoIpData getGeoIpData();

        /**
         * Unlike the other facts, the user id and user name can be set after the facts are
         * created.
         */
        public int getUserId();

        public void setUserId(int uid);

        public String getUserName();

        public void setUserName(String un);

        public String getSimId();

        public String getOtherId();

        public String getHardwareId();

        public String getPhoneNumber();

        public String getChannelIndicatorType();

        public String getTimezone();

    }
        
    /**
     * Type-safe state marker; equality is by identity and toString returns the name.
     */
    public static final class State {
        private String string;
        State(String string) {
            this.string = string;
        }
        public String toString() {
            return string;
        }
    }
}

/*
 * vim: set sw=4 sta et:
 */
