package com.rsa.csd.pe;

import com.taldania.utils.AppContext;
import com.rsa.common.pe.PolicyEngineOnlineManager;
import com.rsa.csd.cache.CacheWrapper;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.BackOfficeConfigService;
import com.rsa.csd.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Runs forever on one thread. It resets the policy engine once a day after the cleanup hour and
 * refreshes it on every other pass.
 */
public class PolicyEngineOnlineUpdater implements Runnable {

	/** The Constant NAME. */
	public static final String NAME = "PolicyEngineOnlineUpdater";

	/** The logger. */
	private Logger logger = Logger.getLogger(this.getClass());

	/** The online manager. */
	private PolicyEngineOnlineManager policyEngineOnlineManager;

	/** The config service. */
	private BackOfficeConfigService configService;

	/** The last reset date. */
	private Date lastResetDate;

	/** The Constant customEventTypeCacheName. */
	private static final String customEventTypeCacheName = "customEventTypeCacheWrapper";

	/** The custom event type cache wrapper. */
	private CacheWrapper<?, ?> customEventTypeCacheWrapper;

	/** The Constant customFactCacheName. */
	private static final String customFactCacheName = "factMetaDataCacheWrapper";

	/** The custom fact cache wrapper. */
	private CacheWrapper<?, ?> customFactCacheWrapper;
	
	/**
	 * Instantiates a new policy engine online updater.
	 * 
	 * @param policyEngineOnlineManager
	 *            the policyEngineOnlineManager
	 */
	public PolicyEngineOnlineUpdater(PolicyEngineOnlineManager policyEngineOnlineManager) {
		this.policyEngineOnlineManager = policyEngineOnlineManager;
		this.configService = GenConfigServiceFactory.createSVCHandler(BackOfficeConfigService.class);
		// Treats today as already reset, so the first daily reset happens no earlier than
		// tomorrow.
		lastResetDate = DateUtils.dateWithoutTime(new Date());

		this.customEventTypeCacheWrapper = (CacheWrapper<?, ?>) AppContext.getRequiredBean(customEventTypeCacheName, CacheWrapper.class);
		this.customFactCacheWrapper = (CacheWrapper<?, ?>) AppContext.getRequiredBean(customFactCacheName, CacheWrapper.class);
	}
	
	/**
	 * Repeatedly resets or refreshes the policy engine, flushing the custom
	 * event type and fact caches when something changed, then sleeps for the
	 * configured refresh rate (60 seconds if the refresh failed).
	 * 
	 * @see Runnable#run()
	 */
	@Override
	public void run() {
		// Names the thread that runs the updater (not the one that built it, e.g. the host's).
		Thread.currentThread().setName(NAME);
		while (true) {
			// Used as the sleep time when the pass throws before the configured rate is read.
			long refreshRateMills = 60000;
			try {
				boolean refreshDone = false;
				Date resetDate = getResetDate();
				if(resetDate != null) {
					policyEngineOnlineManager.reset();
					refreshDone = true;
					// Recorded only after reset() returns, so a failed reset is tried again on the
					// next pass.
					lastResetDate = resetDate;
				} else {
					refreshDone = policyEngineOnlineManager.refresh();
				}
				//flush the custom event types and fact cache
				if (refreshDone) {
					customEventTypeCacheWrapper.removeAll();
					customFactCacheWrapper.removeAll();
				}
				refreshRateMills = configService.getRefreshRateMillis();
			} catch (Exception e) {
				logger.error("The refresh failed: ", e);
			} finally {
				try {
					Thread.sleep(refreshRateMills);
				} catch (InterruptedException e) {
					logger.error("Sleep thread interrupted: ", e);
					// Sets the interrupt flag again and leaves the loop, which is the only way
					// this thread stops.
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e) {
					logger.error("Exception in sleep thread: ", e);
				}
			}
		}
	}
	
	/**
	 * Returns today's date if the daily reset is due, i.e. no reset happened
	 * yet today and the configured cleanup hour has passed.
	 * 
	 * @return today's date if a reset is due, otherwise null
	 */
	private Date getResetDate() {

		Calendar currentCalendar = Calendar.getInstance();
		int currentHourOfDay = currentCalendar.get(Calendar.HOUR_OF_DAY);

		Date currentDate = DateUtils.dateWithoutTime(currentCalendar.getTime());
		// check to see if we havn't already reset this day
		if (currentDate.getTime() > lastResetDate.getTime()) {
			// if the reset hour has elapsed mark as dirty
			int resetHourOfDay = configService.getPolicyCacheCleanupHourOfDay();
			// Strictly less, so with hour 2 the reset first fires during hour 3, not at 2:00.
			if (resetHourOfDay < currentHourOfDay) {
				return currentDate;
			}
		}

		return null;
	}
}
