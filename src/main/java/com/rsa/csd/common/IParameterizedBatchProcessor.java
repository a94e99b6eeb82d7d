package com.rsa.csd.common;

/**
 * A batch job that a scheduler runs with arguments.
 */
public interface IParameterizedBatchProcessor {

    /**
     * The arguments come from the scheduler; each job decides their meaning.
     */
    void process(String[] params) throws Exception;
}
