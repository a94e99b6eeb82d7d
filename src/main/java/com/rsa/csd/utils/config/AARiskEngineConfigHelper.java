package com.rsa.csd.utils.config;

import com.rsa.csd.config.interfaces.REConfigService;
import com.rsa.risk.config.operational.CreConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for translating AA's OP config into the Risk Engine's configuration
 * POJO
 */
public class AARiskEngineConfigHelper {
	
	/**
	 * The string values below are the feature names handed to the Risk Engine. Changing one
	 * changes which engine feature gets switched on.
	 */
	private static final String HTML_INJECTION_FEATURE = "domChanges"; //$NON-NLS-1$
	private static final String MAN_VS_MACHINE_FEATURE = "automationDetection"; //$NON-NLS-1$
	private static final String PROXY_ATTACK_FEATURE = "proxyDetection"; //$NON-NLS-1$
	private static final String MOBILE_WAP_FEATURE = "mobileWAP"; //$NON-NLS-1$
	private static final String MOBILE_MODE_0_FEATURE = "mobileApp1"; //$NON-NLS-1$
	private static final String MOBILE_MODE_1_FEATURE = "mobileApp2"; //$NON-NLS-1$
	private static final String MOBILE_MODE_2_FEATURE = "geolocation"; //$NON-NLS-1$
	
	/**
	 * Create a Risk Engine Object configuration based an AA Config Interface 
	 * that supplies the online values that need to be mapped across 
	 * to the RE Config object.
	 * 
	 * @param reConfigService AA Config object
	 * @return RE Config Object
	 */
	public static CreConfig getOnlineConfiguration( REConfigService reConfigService) {

		CreConfig config = new CreConfig();

		// fromString maps the configured cache type text onto the engine's enum. Unrecognised text
		// behaves however that enum defines it.
		config.setCacheType(CreConfig.CacheTypeEnum.fromString(reConfigService.getCacheType()));
		config.setUsingDatabasePartitions(reConfigService.getUsingDatabasePartitions());
		
		config.setCacheCapacity(reConfigService.getCacheCapacity());
		config.setOfflineCacheRefreshIntervalInSeconds(reConfigService.getOfflineCacheRefreshIntervalInSeconds());
		config.setStaticDataCacheRefreshIntervalInSeconds(reConfigService.getStaticDataCacheRefreshIntervalInSeconds());
		
		config.setMigrateCre21Profile(reConfigService.getMigrateCre21Profile());
		config.setBayesianGroupingEnabled(reConfigService.getBayesianGroupingEnabled());
		config.setBayesianTimeframeInDays(reConfigService.getBayesianCalculationDays());
		
		config.setFeatureSet(getFeatureSetFromConfiguration(reConfigService));

		return config;
	}

	/**
	 * Create a Risk Engine Object configuration based an AA Config Interface 
	 * that supplies the offline values that need to be mapped across 
	 * to the RE Config object.
	 * 
	 * @param reConfigService AA Config object
	 * @return RE Config Object
	 */
	public static CreConfig getOfflineConfiguration(REConfigService reConfigService) {

		CreConfig config = new CreConfig();

		// BayesianTask
		config.setBayesianTimeframeInDays(reConfigService.getBayesianCalculationDays());
		
		// EventDataCleanupTask
		config.setCleanupTaskDeleteBatchSize(reConfigService.getMaxRowsForDeleteInterval());
		config.setCleanupTaskDeleteBatchSizeForLogTable(reConfigService.getMaxRowsToDeleteFromEventLog());
		
		// Offline event processor and tasks
		config.setOfflineTasksNumberOfThreads(reConfigService.getOfflineTasksThreadPoolSize());

		// BayesianTask
		config.setBayesianTaskSampleSize(reConfigService.getUserHashBayesianSample()*10);
		
		// NormalizationTask for Risk Scores
		config.setNormalizationTaskSampleSize(reConfigService.getUserHashNormalizationSample()*10);

		config.setCacheType(CreConfig.CacheTypeEnum.fromString(reConfigService.getCacheType()));
		
		config.setUsingDatabasePartitions(reConfigService.getUsingDatabasePartitions());
		
		config.setCleanupTaskEnabled(reConfigService.getCleanupTaskEnabled());
		config.setCleanupTaskDaysInAdvanceForPartitions(reConfigService.getCleanupTaskDaysInAdvanceForPartitions());
		
		config.setCacheCapacity(reConfigService.getCacheCapacity());
		
		config.setGatherTableStatPercent(reConfigService.getGatherTableStatPercent());
		config.setOfflineTasksInsertBatchSize(reConfigService.getOfflineTasksInsertBatchSize());
		
		config.setNormalizationDynamicTimeframeEnabled(reConfigService.getNormalizationDynamicTimeframeEnabled());
		config.setBayesianGroupingEnabled(reConfigService.getBayesianGroupingEnabled());
		config.setNormalizationMinimumEventsPerPartitionKeyToRecalculate(reConfigService.getNormalizationPerEventCalculationsControl());
		config.setNormalizationMinimumScoreToRecalculate(reConfigService.getNormalizationScoreCalculationControl());
		
		config.setCleanupTaskEventsRetentionInDays(reConfigService.getEventDataRetentionDays());
		config.setFeatureSet(getFeatureSetFromConfiguration(reConfigService));
		
		return config;
	}	
	
	/**
	 * Builds the set of enabled feature names. The set is empty when every flag is false, and the
	 * order of entries is undefined.
	 */
	private static Set<String> getFeatureSetFromConfiguration(REConfigService config){
		Set<String> featureSet = new HashSet<String>();
		
		setFeature(featureSet,config.getHtmlInjectionActive(), HTML_INJECTION_FEATURE);
		
		setFeature(featureSet,config.getManVSMachineActive(),MAN_VS_MACHINE_FEATURE);
		
		setFeature(featureSet,config.getProxyDetectionActive(),PROXY_ATTACK_FEATURE);
		
		setFeature(featureSet,config.getMobileWAPActive(),MOBILE_WAP_FEATURE);
		
		setFeature(featureSet,config.getMobileAPP1Active(),MOBILE_MODE_0_FEATURE);
		
		setFeature(featureSet,config.getMobileAPP2Active(),MOBILE_MODE_1_FEATURE);
		
		setFeature(featureSet,config.getMobileGeoLocationActive(),MOBILE_MODE_2_FEATURE);
		
		return featureSet;
	}
	
	private static void setFeature(Set<String> featureSet, boolean decision, String value){
		if(decision){
			featureSet.add(value);
		}
	}
}
