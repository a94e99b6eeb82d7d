/*
 * Stand-in for the closed risk engine's operational configuration (another product's module,
 * which cannot be had): the settings the host maps from its REConfigService. The plain engine
 * stand-in (CRiskEngine) uses the cache capacity and the time frame; the other
 * settings are the real engine's own and are only held.
 */
package com.rsa.risk.config.operational;

import java.util.HashSet;
import java.util.Set;

/**
 * Risk engine configuration.
 */
public class CreConfig {

    /**
     * Where the engine caches its profiles.
     */
    public enum CacheTypeEnum {
        LOCAL,
        DISTRIBUTED;

        /**
         * @return the cache type of that name, ignoring case; LOCAL for no name or an unknown one
         */
        public static CacheTypeEnum fromString(String name) {
            for (CacheTypeEnum type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return LOCAL;
        }
    }

    private CacheTypeEnum cacheType = CacheTypeEnum.LOCAL;
    private boolean usingDatabasePartitions;
    private int cacheCapacity = 10000;
    private int offlineCacheRefreshIntervalInSeconds;
    private int staticDataCacheRefreshIntervalInSeconds;
    private boolean migrateCre21Profile;
    private boolean bayesianGroupingEnabled;
    private int bayesianTimeframeInDays = 90;
    private int cleanupTaskDeleteBatchSize;
    private int cleanupTaskDeleteBatchSizeForLogTable;
    private int offlineTasksNumberOfThreads;
    private int bayesianTaskSampleSize;
    private int normalizationTaskSampleSize;
    private boolean cleanupTaskEnabled;
    private int cleanupTaskDaysInAdvanceForPartitions;
    private int gatherTableStatPercent;
    private int offlineTasksInsertBatchSize;
    private boolean normalizationDynamicTimeframeEnabled;
    private int normalizationMinimumEventsPerPartitionKeyToRecalculate;
    private int normalizationMinimumScoreToRecalculate;
    private int cleanupTaskEventsRetentionInDays;
    private Set<String> featureSet = new HashSet<String>();

    public void setCacheType(CacheTypeEnum cacheType) {
        this.cacheType = cacheType;
    }

    public void setUsingDatabasePartitions(boolean usingDatabasePartitions) {
        this.usingDatabasePartitions = usingDatabasePartitions;
    }

    public void setCacheCapacity(int cacheCapacity) {
        this.cacheCapacity = cacheCapacity;
    }

    public int getCacheCapacity() {
        return cacheCapacity;
    }

    public void setOfflineCacheRefreshIntervalInSeconds(int offlineCacheRefreshIntervalInSeconds) {
        this.offlineCacheRefreshIntervalInSeconds = offlineCacheRefreshIntervalInSeconds;
    }

    public void setStaticDataCacheRefreshIntervalInSeconds(int staticDataCacheRefreshIntervalInSeconds) {
        this.staticDataCacheRefreshIntervalInSeconds = staticDataCacheRefreshIntervalInSeconds;
    }

    public void setMigrateCre21Profile(boolean migrateCre21Profile) {
        this.migrateCre21Profile = migrateCre21Profile;
    }

    public void setBayesianGroupingEnabled(boolean bayesianGroupingEnabled) {
        this.bayesianGroupingEnabled = bayesianGroupingEnabled;
    }

    public void setBayesianTimeframeInDays(int bayesianTimeframeInDays) {
        this.bayesianTimeframeInDays = bayesianTimeframeInDays;
    }

    public int getBayesianTimeframeInDays() {
        return bayesianTimeframeInDays;
    }

    public void setCleanupTaskDeleteBatchSize(int cleanupTaskDeleteBatchSize) {
        this.cleanupTaskDeleteBatchSize = cleanupTaskDeleteBatchSize;
    }

    public void setCleanupTaskDeleteBatchSizeForLogTable(int cleanupTaskDeleteBatchSizeForLogTable) {
        this.cleanupTaskDeleteBatchSizeForLogTable = cleanupTaskDeleteBatchSizeForLogTable;
    }

    public void setOfflineTasksNumberOfThreads(int offlineTasksNumberOfThreads) {
        this.offlineTasksNumberOfThreads = offlineTasksNumberOfThreads;
    }

    public void setBayesianTaskSampleSize(int bayesianTaskSampleSize) {
        this.bayesianTaskSampleSize = bayesianTaskSampleSize;
    }

    public void setNormalizationTaskSampleSize(int normalizationTaskSampleSize) {
        this.normalizationTaskSampleSize = normalizationTaskSampleSize;
    }

    public void setCleanupTaskEnabled(boolean cleanupTaskEnabled) {
        this.cleanupTaskEnabled = cleanupTaskEnabled;
    }

    public void setCleanupTaskDaysInAdvanceForPartitions(int cleanupTaskDaysInAdvanceForPartitions) {
        this.cleanupTaskDaysInAdvanceForPartitions = cleanupTaskDaysInAdvanceForPartitions;
    }

    public void setGatherTableStatPercent(int gatherTableStatPercent) {
        this.gatherTableStatPercent = gatherTableStatPercent;
    }

    public void setOfflineTasksInsertBatchSize(int offlineTasksInsertBatchSize) {
        this.offlineTasksInsertBatchSize = offlineTasksInsertBatchSize;
    }

    public void setNormalizationDynamicTimeframeEnabled(boolean normalizationDynamicTimeframeEnabled) {
        this.normalizationDynamicTimeframeEnabled = normalizationDynamicTimeframeEnabled;
    }

    public void setNormalizationMinimumEventsPerPartitionKeyToRecalculate(int normalizationMinimumEventsPerPartitionKeyToRecalculate) {
        this.normalizationMinimumEventsPerPartitionKeyToRecalculate = normalizationMinimumEventsPerPartitionKeyToRecalculate;
    }

    public void setNormalizationMinimumScoreToRecalculate(int normalizationMinimumScoreToRecalculate) {
        this.normalizationMinimumScoreToRecalculate = normalizationMinimumScoreToRecalculate;
    }

    public void setCleanupTaskEventsRetentionInDays(int cleanupTaskEventsRetentionInDays) {
        this.cleanupTaskEventsRetentionInDays = cleanupTaskEventsRetentionInDays;
    }

    public void setFeatureSet(Set<String> featureSet) {
        this.featureSet = featureSet;
    }
}
