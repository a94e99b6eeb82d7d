/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the outcome code of a
 * plug-in call. Its names are what the host compares and maps ("SUCCESS", "FAIL", "PENDING").
 */
package com.rsa.acsp;

/**
 * Outcome of a plug-in call.
 */
public enum CallStatusCode {
    /** The call did what was asked. */
    SUCCESS,
    /** The call ran and the credential was refused. */
    FAIL,
    /** The outcome is not known yet; ask again. */
    PENDING,
    /** The call could not be carried out. */
    ERROR,
    /** The plug-in does not offer this call. */
    UNSUPPORTED
}
