/*
 * Runs tasks on one static PMThreadPool, which is set through an instance setter. Until the pool
 * is set, executeTask logs an error and drops the task, and shutdownNow returns null.
 */
package com.taldania.utils;

import java.util.List;

import org.apache.log4j.Logger;

public class ConcurrencyUtils {

	private static Logger logger = Logger.getLogger(ConcurrencyUtils.class);
	private static PMThreadPool pmThreadPool = null;
	
	public static void executeTask(Runnable r) {
		if( pmThreadPool != null) {
			pmThreadPool.execute(r);
		}else {
			logger.error("pmThreadPool is not initialized");
		}
	}
	
	public static List shutdownNow() {
		if ( pmThreadPool == null ) {
			return null;
		}
		return pmThreadPool.shutdownNow();
	}
	public PMThreadPool getPmThreadPool() {
		return pmThreadPool;
	}

	public void setPmThreadPool(PMThreadPool pmThreadPool) {
		ConcurrencyUtils.pmThreadPool = pmThreadPool;
	}

	
}
