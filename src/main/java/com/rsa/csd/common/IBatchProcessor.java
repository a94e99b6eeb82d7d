package com.rsa.csd.common;

/**
 * A batch job that a scheduler runs without arguments.
 */
public interface IBatchProcessor {

    /**
     * Any exception is passed on to the scheduler that runs the job.
     */
    void process() throws Exception;
}
