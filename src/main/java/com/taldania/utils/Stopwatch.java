package com.taldania.utils;

import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;

import org.apache.log4j.Logger;

/**
 * A simple class that can be used to time durations in Java code.
 *
 */
public final class Stopwatch {

    /**
     * Ctor.
     * @param info information
     */
    public Stopwatch(String info) {
        mInfo = info;
        ApplicationConfigService configService = (ApplicationConfigService)GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
        // The threshold is read from the config service on each construction.
        maximumComponentExecutionElapsedTime = configService.getMaximumComponentExecutionElapsedTime();
    }
    public Stopwatch(String info, int maximumComponentExecutionElapsedTime) {
        mInfo = info;
        this.maximumComponentExecutionElapsedTime = maximumComponentExecutionElapsedTime;
    }
    
    public void start() {

        //
        // Ensure 'start' is not called twice on the same stopwatch in a row.
        //
        if (fIsRunning)
        {
            final String message = "Must stop before calling start again.";
            throw new IllegalStateException(message);
        }

        //
        // Create new stopwatch.
        //
        fStart = System.currentTimeMillis();
        fStop = 0;
        fIsRunning = true;
        fHasBeenUsedOnce = true;
    }

    public void stop() {

        //
        // Ensure 'stop' is not called on a stopwatch that is not running.
        //
        if (!fIsRunning)
        {
            final String message = "Cannot stop if not currently running.";
            throw new IllegalStateException(message);
        }

        //
        // Stop the stopwatch.
        //
        fStop = System.currentTimeMillis();
        fIsRunning = false;
        long elapsedTime = fStop - fStart;
        
        // A warning is logged, and result is set, only when the run exceeds the threshold.
        // Otherwise result keeps the text from an earlier slow run.
        if (elapsedTime > maximumComponentExecutionElapsedTime) {
            result = new StringBuffer();
            if (mInfo != null){
                result.append("Elapsed time for ");
                result.append(mInfo);
                result.append(":  ");
            }
            result.append(elapsedTime);
            result.append(" ms");
            logger.warn(result.toString());
        }
    }

    @Override
    public String toString() {

        //
        // Ensure 'toString' is not called on a stopwatch that is running.
        //
        validateIsReadable();

        //
        // Print formatted results.
        //
        if (null == result) {
            // An empty string means no run on this instance has exceeded the threshold.
            return "";
        }
        return result.toString();
    }

    public long toValue() {

        //
        // Ensure 'toValue' is not called on a stopwatch that is running.
        //
        validateIsReadable();

        //
        // Return value
        //
        return fStop - fStart;
    }

    private void validateIsReadable()
    {
        //
        // Ensure the stopwatch is not running.
        //
        if (fIsRunning)
        {
            final String message =
                "Cannot read a stopwatch which is still running.";
            throw new IllegalStateException(message);
        }

        //
        // Ensure the stopwatch has been started before.
        //
        if (!fHasBeenUsedOnce)
        {
            final String message =
                "Cannot read a stopwatch which has never been started.";
            throw new IllegalStateException(message);
        }
    }


    // Members
    private String mInfo = null;
    private long fStart;
    private long fStop;
    private boolean fIsRunning;
    private boolean fHasBeenUsedOnce;
    /**
     * Public and not final, so any code may change it.
     */
    public static int DEFAULT_MAX_RESPONSE_TIME = 300;
    private static int DEFAULT_MAX_EXECUTION_ELAPSED_TIME = 100;
    private int maximumComponentExecutionElapsedTime = DEFAULT_MAX_EXECUTION_ELAPSED_TIME;

    /** Used for generating log events */
    private static final Logger logger =
            Logger.getLogger( Stopwatch.class );
    private StringBuffer result;
}
