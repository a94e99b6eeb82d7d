/*
 * Runs submitted tasks on a cached thread pool that is kept in a static field, so every instance
 * shares it.
 */
package com.taldania.utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Custom Threadpool allowing the various daemon tasks to use
 * 
 *
 */
public class PMThreadPool {

	private static ExecutorService execpool = null;
	
	public PMThreadPool()
	{
		// Each new instance replaces the shared pool, so execute and shutdownNow on any instance
		// act on the newest pool.
		execpool = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
	}
	
	public void execute(Runnable r)
	{
		execpool.execute(r);
	}
	
	public List shutdownNow()
	{
		return execpool.shutdownNow();
	}
}
