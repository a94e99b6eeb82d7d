/*
 * Stand-in for the policy engine module's exception (another product's module, which cannot be
 * had): rules that cannot be read or compiled.
 */
package com.rsa.common.pe;

/**
 * A policy could not be loaded or compiled.
 */
public class PolicyEngineException extends Exception {

    private static final long serialVersionUID = 1L;

    public PolicyEngineException(String message) {
        super(message);
    }

    public PolicyEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
