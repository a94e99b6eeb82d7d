/*
 * Keeps one Bloom filter per EFN entity type, built from every element of one database version,
 * and uses it to decide whether a lookup needs a database query. run is a background loop: for
 * each type it reads the latest local metadata (update time and version), rebuilds that type's
 * filter when the database time is newer than the last loaded one, then marks the provider ready
 * and sleeps the configured interval. Lookups query the DAO at the version recorded for the type,
 * or at the database's latest version before the first load. The two concurrent maps are shared by
 * the loader thread and lookup callers, while the DAO and config are created lazily.
 */
package com.taldania.forensic.efn;

import com.taldania.config.PassMarkConfigException;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.EfnDAO;
import com.taldania.dao.api.EfnDataValue;
import com.taldania.dao.api.EfnMetaDataValue;
import com.taldania.efn.EfnProvider;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.common.api.IBloomFilter;
import com.rsa.csd.utils.BloomFilter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class EfnProviderImpl implements EfnProvider
{
    private static final int MILLIS_PER_MINUTE = 60 * 1000;
    /**
     * Age limit behind the stale-data alarm in getDbLastSuccessUpdateTimeAndVersion, 604,800,000
     * ms.
     */
    private static final long MILLIS_PER_7_DAYS = 7L * 24 * 60 * 60 * 1000;

    private static final String DB_VERSION = "DB_VERSION";
    private static final String DB_UPDATE_TIME = "DB_UPDATE_TIME";

    /**
     * The refresh pass walks these in declaration order, and each name's toString is the entity
     * type key for both maps and for the DAO calls.
     */
    public enum EFN_ENTITIES
    {
        ip, payee, swift_payee, iban_payee, device
    }

    private static Logger logger = Logger.getLogger(EfnProviderImpl.class);

    private final Object cacheLock = new Object(); // private mutex
    private EfnConfig efnConfig = null;
    private EfnDAO efnDAO = null;
    /**
     * Set to true by makeProviderReady after the first complete pass and never set back to false.
     */
    private boolean cacheLoaded = false;
    /**
     * Shared by all entity types, so once either the no-data or the stale alarm fires, neither
     * alarm is raised again for any type by this instance.
     */
    private boolean loggedDataWarning = false; // avoid repeated alarms
    /**
     * Filled only by a successful loadNewCache, so a type missing here has never been loaded.
     */
    private Map<String, Integer> currentVersionMap = new ConcurrentHashMap<>();

    /**
     * Filter keys are the data type followed directly by the data value, with no separator.
     */
    private ConcurrentHashMap<String, IBloomFilter<String>> bloomFiltersMap = new ConcurrentHashMap<>();

    public EfnProviderImpl()
    {
    }

    @Override
    public boolean isProviderReady()
    {
        return cacheLoaded;
    }

    public int getCurrentVersion(String type) throws PassMarkException
    {
        // The fallback reads metadata on every call until the type is loaded, and that read can
        // raise the data alarms.
        Integer version = currentVersionMap.get(type);
        // Before the first load of the type, the last version the database holds.
        return version != null ? version : ((Integer) getDbLastSuccessUpdateTimeAndVersion(type).get(DB_VERSION)).intValue();
    }

    @Override
    public EfnDataValue getEfnElement(String efnDataType, String efnDataValue)
    {
        // Null for a type whose load returned no elements or failed; a ready provider then returns
        // null for that type without querying the database.
        IBloomFilter<String> activeBloomFilter = bloomFiltersMap.get(efnDataType);

        EfnDataValue efnElement = null;

        if (logger.isInfoEnabled())
        {
            logger.info("Searching cache for " + efnDataType + ": " + efnDataValue);
        }

        // Until the first pass completes, every lookup goes to the database whatever the filter
        // says.
        if (!isProviderReady())  // always ask the db when not initialized
        {
            logger.info("EFN cache provider not ready loading form DB ... ");

            efnElement =  getEfnElementFromDB(efnDataType, efnDataValue);
        }

        // Bloom Filter lookup for fast short-circuit 'Unknown'
        if (activeBloomFilter != null && activeBloomFilter.contains(efnDataType + efnDataValue))
        {
            efnElement =  getEfnElementFromDB(efnDataType, efnDataValue);
        }

        return efnElement;
    }

    private EfnDataValue getEfnElementFromDB(String efnDataType, String efnDataValue)
    {
        EfnDataValue efnElement = null;

        try
        {
            // Any failure here, including the metadata read inside getCurrentVersion, is caught
            // below, so the caller sees null just as for a miss.
            EfnDataValue elem = getEfnDAO().getEfnDataValue(efnDataType, efnDataValue, getCurrentVersion(efnDataType));

            if (elem != null)
            {
                efnElement = elem;

                if (logger.isInfoEnabled())
                {
                    logger.info("Cache hit, EFN score=" + efnElement.getRiskScore());
                }
            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Cache miss");
                }
            }
        }
        catch (Exception ex)
        {
            String error = "EFN cache search failed:" + ex.getMessage();
            logger.error(error, ex);
            // Raised as a system alarm on each failed lookup, unlike the one-time data alarms.
            AlarmLogger.alarmEvent(AlarmLogger.SYSTEM, error);
        }

        return efnElement;
    }

    /***
     * Loads new bloom filter from current values in EFN database
     *
     * @throws IOException
     */
    public void loadNewCache(String entityType, int version) throws IOException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("Loading EFN cache...");
        }
        List<EfnDataValue> efnElemntList = null;

        try
        {
            efnDAO = getEfnDAO();
            efnElemntList = efnDAO.getAllEfnElements(entityType, version);
        }
        catch (Exception e)
        {
            logger.error("Error getting EFN element list for type " + entityType, e);
            // Rethrown so run skips recording the new update time and retries this type on the
            // next pass.
            throw new IOException("Error getting EFN element list for type " + entityType, e); // Abort cache load, leave current version active
        }
        if (efnElemntList == null || efnElemntList.size() == 0)
        {
            logger.debug("DAO returned empty EFN element list for type " + entityType);
            // Returns normally, so run still records the database update time and does not retry
            // this type until that time advances, while the old filter and version, if any, stay
            // in place.
            return; // Abort cache load, leave current version active
        }

        // Generate inactive bloom filter

        List<String> efnDataTypeAndValue = new LinkedList<>();
        for (EfnDataValue efnDataValue : efnElemntList)
        {
            efnDataTypeAndValue.add(efnDataValue.getDataType() + efnDataValue.getDataValue());
        }

        // Sized from the number of returned elements, so each version gets a filter fitted to its
        // own row count.
        IBloomFilter<String> inactiveBloomFilter = (IBloomFilter<String>) new BloomFilter(32.0, efnElemntList.size(), 13);
        inactiveBloomFilter.addAll(efnDataTypeAndValue);

        if (logger.isDebugEnabled())
        {
            logger.debug("Database entries retrieved: " + efnElemntList.size());
        }

        // This loop only logs null, empty and expired elements; all of them were already added to
        // the filter above.
        for (int i = 0; i < efnElemntList.size(); i++)
        {
            EfnDataValue efnElement = efnElemntList.get(i);
            if (efnElement == null)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("DAO returned null EFN element");
                }
            }
            else
            {
                String dataType = efnElement.getDataType();
                String dataValue = efnElement.getDataValue();
                if (Utils.isNull(dataType) || Utils.isNull(dataValue))
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("DAO returned empty EFN element");
                    }
                }
                else
                {
                    Timestamp expiryDate = efnElement.getExpiryDate();
                    // A null expiry date counts as never expiring.
                    if (expiryDate != null && expiryDate.before(new Timestamp(System.currentTimeMillis())))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("DAO returned expired EFN element: " + efnElement.toString());
                        }
                    }
                }
            }
        }

        if (bloomFiltersMap.get(entityType) != null)
        {
            // Either branch swaps the whole filter in one map call, so concurrent lookups see
            // either the old filter or the new one, never a partly built one.
            bloomFiltersMap.replace(entityType, inactiveBloomFilter);
        }
        else
        {
            bloomFiltersMap.put(entityType, inactiveBloomFilter);
        }

        // Recorded after the filter is published; from here getEfnElementFromDB queries the DAO at
        // this version.
        currentVersionMap.put(entityType, new Integer(version));

        if (logger.isDebugEnabled())
        {
            logger.debug("Load new cache finished successfully, loaded " + efnElemntList.size() + " for entity " + entityType);
        }
    }

    private Map<String, Object> getDbLastSuccessUpdateTimeAndVersion(String entityType) throws PassMarkException
    {
        long dbUpdateTime = 0;
        int version = 0;

        efnDAO = getEfnDAO();

        // With no metadata, both values stay 0, which the no-data check below treats as an empty
        // database.
        EfnMetaDataValue efMeta = efnDAO.getLastLocalMetaData(entityType);

        if (efMeta != null)
        {
            dbUpdateTime = efMeta.getLocalUpdateDate().getTime();
            version = efMeta.getLocalVersion();
        }

        Map<String, Object> map = new HashMap<>();

        map.put(DB_UPDATE_TIME, new Long(dbUpdateTime));
        map.put(DB_VERSION, new Integer(version));

        if (logger.isDebugEnabled())
        {
            logger.debug("Last EFN database update time: " + timeStampToString(dbUpdateTime));
            logger.debug("Last EFN database version: " + version);
        }

        // A time of 0 also exceeds the 7-day limit, but setting the flag here stops the stale
        // alarm below from firing for the same call.
        if (!loggedDataWarning && dbUpdateTime <= 0) // Alarm, entity level
        {
            String error = "EFN database contains no data for entity " + entityType + "; make sure EFN Agent is up and running.";
            AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, error);
            logger.warn(error);
            loggedDataWarning = true;
        }

        if (!loggedDataWarning && ((System.currentTimeMillis() - dbUpdateTime) > MILLIS_PER_7_DAYS)) // Alarm, entity level
        {
            String error = "EFN database for entity " + entityType + " is more than 7 days out of date!";
            AlarmLogger.alarmEvent(AlarmLogger.SYSTEM, error);
            logger.warn(error);
            loggedDataWarning = true;
        }

        return map;
    }

    @Override
    public void run()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("EFN cache manager started");
        }

        // cache manager

        try
        {
            EfnConfig efnConfig = getEfnConfig();
            logger.info("Performing initial cache load...");

            Map<String, Long> cacheUpdateTimeMap = new HashMap<>();
            long dbUpdateTime = 0L;

            for (EFN_ENTITIES type : EFN_ENTITIES.values())
            {
                // Starting every type at 0 makes the first pass load any type whose database
                // update time is positive.
                cacheUpdateTimeMap.put(type.toString(), new Long(0)); // Instruct initial load
            }

            while (true)
            {
                try
                {
                    // Read from the same EfnConfig on each pass, so a setter call on it changes
                    // the sleep from the next pass on.
                    final int primaryint = efnConfig.getCacheUpdatePrimaryIntervalMin();

                    for (EFN_ENTITIES type : EFN_ENTITIES.values())
                    {

                        long cacheUpdateTime = ((Long) cacheUpdateTimeMap.get(type.toString())).longValue();

                        logger.debug("Last EFN cache update time for entity " + type.toString() + ": " + timeStampToString(cacheUpdateTime));

                        Map<String, Object> map = getDbLastSuccessUpdateTimeAndVersion(type.toString());

                        dbUpdateTime = ((Long) map.get(DB_UPDATE_TIME)).longValue();
                        int version = ((Integer) map.get(DB_VERSION)).intValue();

                        // For example, cached 0 and database time T > 0 triggers a load, while
                        // equal times skip it; a load that throws leaves the cached time unchanged
                        // for a retry.
                        if (dbUpdateTime > cacheUpdateTime) // Load if the DB was updated after the cached load
                        {
                            loadNewCache(type.toString(), version);
                            logger.debug("Last EFN cache update time changed from " + timeStampToString(cacheUpdateTime) + " to " + timeStampToString(dbUpdateTime));
                            cacheUpdateTimeMap.put(type.toString(), new Long(dbUpdateTime));
                        }
                    }
                    // Called after every pass over all types, even when some loads were skipped or
                    // found no data; a failed read throws out of the pass before this.
                    makeProviderReady();

                    logger.debug("Sleeping for primary interval: " + primaryint + " minutes");
                    // For example, 15 minutes gives 900,000 ms.
                    Thread.sleep(primaryint * MILLIS_PER_MINUTE);
                }
                catch (InterruptedException e1)
                {
                    logger.warn("EFN cache manager was interrupted");
                    // An interrupt during the normal sleep ends the loop and the thread.
                    break;
                }
                catch (Exception e)
                {
                    // Any other failure skips makeProviderReady for this pass, raises an alarm and
                    // sleeps before retrying.
                    final int updateEFNintrval = efnConfig.getCacheUpdatePrimaryIntervalMin();
                    String error = "EFN cache manager caught exception " + e.getMessage();
                    AlarmLogger.alarmEvent(AlarmLogger.SYSTEM, error);
                    logger.error(error, e);

                    logger.debug("Sleeping for primary interval: " + updateEFNintrval + " minutes");
                    Thread.sleep(updateEFNintrval * MILLIS_PER_MINUTE);
                }
            }
        }
        catch (Exception e)
        {
            // Reached when the config cannot be created or the sleep after an error is
            // interrupted; the manager then stops for good.
            String error = "EFN cache manager caught exception " + e.getMessage();
            AlarmLogger.alarmEvent(AlarmLogger.SYSTEM, error);
            logger.error(error, e);
        }
    }

    private EfnConfig getEfnConfig() throws PassMarkConfigException
    {
        if (efnConfig == null)
        {
            // Built without an org, so no region context is applied.
            efnConfig = new EfnConfig();
        }

        return efnConfig;
    }

    // returns a string formatted UNIX time
    private String timeStampToString(long ts)
    {
        Timestamp time = new Timestamp(ts);
        return time.toString();
    }

    private EfnDAO getEfnDAO() throws PassMarkConfigException
    {
        if (efnDAO == null)
        {
            // Cached after the first successful lookup; a null result is not cached and is looked
            // up again on the next call.
            efnDAO = (EfnDAO) DAOFactory.getDAO("Efn");
        }
        if (efnDAO == null)
        {
            throw new PassMarkConfigException("Failed to create efnDAO.");
        }
        return efnDAO;
    }

    private void makeProviderReady()
    {
        // Only the first call has any effect, because later calls find cacheLoaded already true.
        if (!cacheLoaded)
        {
            cacheLoaded = true;
            // for events waiting until EFN is loaded
            if (efnConfig != null && efnConfig.mustWaitLoadingFinish())
            {
                // notifyAll requires holding this instance's monitor, and it wakes threads waiting
                // on that same monitor.
                synchronized (this)
                {
                    notifyAll(); // Notify waiting threads
                }
            }
        }
    }
}
