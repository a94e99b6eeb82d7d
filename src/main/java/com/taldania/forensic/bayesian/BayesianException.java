package com.taldania.forensic.bayesian;

/**
 * An exception to be thrown if Bayesian calculations are interrupted.
 * 
 *
 */
public class BayesianException extends Exception
{
    /**
     * Serialization version; change it only when the serialized form changes.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor with exception message.
     * @param message Message to describe the exception.
     */
    public BayesianException(String message)
    {
        // Carries only a message, for failures with no underlying cause.
        super(message);
    }   
    
    /**
     * Constructor with exception message and nested exception.
     * @param message Message to describe the exception.
     * @param throwable Nested throwable.
     */  
    public BayesianException(String message, Throwable throwable)
    {
        super(message, throwable);
    }   
}
