package com.rsa.csd.config.interfaces;

import com.rsa.csd.config.IGenConfigContextAware;

import java.util.Set;

/**
 * Settings of the risk engine and the risk analyzers. The engine values are mapped onto the
 * engine's own configuration by AARiskEngineConfigHelper.
 */
public interface REConfigService extends IGenConfigContextAware {

    /** @return country code of the bank's region */
    String getBankRegionCountryCode();

    /** @return iframe names that mark a page as attacked */
    Set<String> getBlacklistIframes();

    /** @return JavaScript function names that mark a page as attacked */
    Set<String> getBlacklistFunctionNames();

    /** @return input field names that mark a page as attacked */
    Set<String> getBlacklistInputFields();

    /** @return risk score from which a trojan attack is reported */
    int getTrojanAttackMinRiskScore();

    /** @return cache type of the risk engine */
    String getCacheType();

    /** @return whether the event tables are partitioned */
    boolean getUsingDatabasePartitions();

    /** @return number of entries in the engine's cache */
    int getCacheCapacity();

    /** @return seconds between two refreshes of the offline cache */
    int getOfflineCacheRefreshIntervalInSeconds();

    /** @return seconds between two refreshes of the static data cache */
    int getStaticDataCacheRefreshIntervalInSeconds();

    /** @return whether old engine profiles are migrated */
    boolean getMigrateCre21Profile();

    /** @return whether the Bayesian calculation groups users */
    boolean getBayesianGroupingEnabled();

    /** @return days of events the Bayesian calculation looks at */
    int getBayesianCalculationDays();

    /** @return rows deleted per round by the clean-up task */
    int getMaxRowsForDeleteInterval();

    /** @return rows deleted per round from the event log */
    int getMaxRowsToDeleteFromEventLog();

    /** @return threads of the offline tasks */
    int getOfflineTasksThreadPoolSize();

    /** @return Bayesian sample of user hashes (the engine takes ten times this) */
    int getUserHashBayesianSample();

    /** @return normalization sample of user hashes (the engine takes ten times this) */
    int getUserHashNormalizationSample();

    /** @return whether the clean-up task runs */
    boolean getCleanupTaskEnabled();

    /** @return days ahead for which partitions are created */
    int getCleanupTaskDaysInAdvanceForPartitions();

    /** @return percent of a table sampled for statistics */
    int getGatherTableStatPercent();

    /** @return rows per insert batch of the offline tasks */
    int getOfflineTasksInsertBatchSize();

    /** @return whether the normalization time frame follows the data */
    boolean getNormalizationDynamicTimeframeEnabled();

    /** @return events per partition key from which scores are normalized again */
    int getNormalizationPerEventCalculationsControl();

    /** @return score from which scores are normalized again */
    int getNormalizationScoreCalculationControl();

    /** @return days event data is kept */
    int getEventDataRetentionDays();

    /** @return whether HTML injection detection is on */
    boolean getHtmlInjectionActive();

    /** @return whether man versus machine detection is on */
    boolean getManVSMachineActive();

    /** @return whether proxy detection is on */
    boolean getProxyDetectionActive();

    /** @return whether the mobile WAP channel is scored */
    boolean getMobileWAPActive();

    /** @return whether the first mobile application mode is scored */
    boolean getMobileAPP1Active();

    /** @return whether the second mobile application mode is scored */
    boolean getMobileAPP2Active();

    /** @return whether mobile geo-location is scored */
    boolean getMobileGeoLocationActive();
}
