/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the base of every
 * Authentication response a plug-in returns, carrying the call status.
 */
package com.rsa.acsp;

import java.io.Serializable;

/**
 * Base of the Authentication responses.
 */
public class AcspAuthenticationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private CallStatus status;

    public CallStatus getStatus() {
        return status;
    }

    public void setStatus(CallStatus status) {
        this.status = status;
    }
}
