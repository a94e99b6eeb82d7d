/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the base of every
 * Challenge response a plug-in returns, carrying the call status.
 */
package com.rsa.acsp;

import java.io.Serializable;

/**
 * Base of the Challenge responses.
 */
public class AcspChallengeResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private CallStatus status;

    public CallStatus getStatus() {
        return status;
    }

    public void setStatus(CallStatus status) {
        this.status = status;
    }
}
