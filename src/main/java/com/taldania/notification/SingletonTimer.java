package com.taldania.notification;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Singleton class which allows to create only one instance of Timer.
 * 
 */
class SingletonTimer extends Timer {
    private static Logger logger = Logger.getLogger(SingletonTimer.class);

    private static SingletonTimer instance;
    private boolean isCancelled = false;



    /**
     * Private constructor: a daemon timer, so that it does not keep a program's JVM alive.
     * 
     * @param timerName
     *            the timer's thread name
     */
    private SingletonTimer(String timerName) {
        super(timerName, true);
    }

    /**
     * Returns instance of SingletonTimer, creating it on first use.
     * 
     * @return SingletonTimer instance
     */
    public static synchronized SingletonTimer getInstance() {
    	
        if (instance == null) {
            instance = new SingletonTimer("SingletonTimer");
        }
    	logger.info("*** returning : " + instance);
        return instance;
    }
    
    
    /**
     * Returns the existing timer unless a schedule call found it cancelled, and in that case
     * replaces it. Callers must have called getInstance first, or this throws.
     */
    public static synchronized SingletonTimer reInitializeIfCancelled() {
    	
        if (instance == null) {
        	throw new IllegalStateException("No timer instance is available"); 
        }
    	
        if(!instance.isCancelled){
        	return instance;
        }
     
       	instance = new SingletonTimer("SingletonTimer");
       	
       	return instance;
    }


    /**
     * Schedules the task, remembering if the timer turned out to be cancelled.
     * 
     * @param task
     *            the task
     * @param delay
     *            the delay in milliseconds
     */
    @Override
    public void schedule(TimerTask task, long delay) {
    	logger.debug("Scheduling " + task + " with delay of " + delay);
    	try {
    		super.schedule(task, delay);
    	} catch (IllegalStateException e) {
    		// Mark the timer as cancelled so reInitializeIfCancelled() creates a new one
    		isCancelled = true;
    		throw e;
    	}
    }
   

}
