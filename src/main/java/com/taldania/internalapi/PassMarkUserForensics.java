package com.taldania.internalapi;

import com.rsa.csd.api.RSAScore;

import java.sql.Date;
import java.util.List;

/**
 * A user that goes along with the forensics UI. It is common between the
 * UI and internal API (which is why it's in internalapi).
 *
 * <p>It is a mistake to implement this interface anywhere but the internal
 * API, as it just won't work elsewhere.
 */
public interface PassMarkUserForensics {

    /**
     *
     * Returns a history profile which represents the set of information
     * learnt about a property type, as well as rules for judging whether
     * a given value falls within or outset of that profile.
     */
    public HistoryProfile getHistoryProfile(ValueType type);

    /**
     * Returns an array of the value types for which history profiles
     * are available
     */
    public ValueType[] getHistoryTypes();

    /**
     * Returns a list of all DeviceBindings for a user (forensced).
     */
    public List getAllDeviceBindings();

    /**
     * Interface to a history profile. It consists of a set of named
     * buckets. The profile itself follows these rules:
     *
     * <p><ul>
     *    <li> For every value in its domain, there exists an associated
     *         bucket, indicating the properties which have been seen in
     *         relation to that value.
     *         <li> A property has its key exclusively, even if this means
     *         that it is in violation of the velocity conditions for another
     *         key within which it would otherwise have fallen.
     * </ul><p>
     */
    public interface HistoryProfile {
        /**
         * The keys that can be passed to getBucket.
         */
        public HistoryProfileKey[] getKeys();
        public HistoryProfileBucket getBucket(HistoryProfileKey key);
    }

    /**
     * An interface representing a history profile key. Key properties can
     * be retrieved with the KeyInfo interface.
     */
    public interface HistoryProfileKey {
    }

    /**
     * An interface to a history profile bucket. This is a part of the profile
     * which contains rows of data to be presented on the admin UI. They fall
     * into two categories:
     *
     * <p><ul>
     *       <li> Those which are common to all History Profile keys,
     *            and are obtained with the methods of this interface.
     *       <li> Those which are specific to individual keys, and which need
     *            to be obtained unwrapping a Bucket to KeyInfo using the
     *            factory methods on each individual HistoryProfileType.
     * </ul>
     */
    public interface HistoryProfileBucket {
        public Date getFirstDate();
        public Date getLastDate();
        public Object getFirstValue();
        public Object getLastValue();
        public int getTotal();
        /**
         * Interval definitions that go with the counts from getVelocity; idx indexes into this
         * array.
         */
        public int[] getVelocityIntervals();
        public int getVelocity(int idx);
        /**
         * Score for how well a value fits this bucket.
         */
        public RSAScore scoreValueFitToBucket();
    }

    /**
     * An interface to a history profile type. It is used to disambiguate
     * the VelocityInterval descriptions for different property types.
     */
    public interface ValueType {
    }
}

/*
 * vim: set sw=4 sta et:
 */
