/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the status of a plug-in
 * call, a code with its description.
 */
package com.rsa.acsp;

import java.io.Serializable;

/**
 * Code and description of a plug-in call's outcome. The get methods give the texts the host
 * bills and logs; the return methods give the objects.
 */
public class CallStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final CallStatus OK = new CallStatus(CallStatusCode.SUCCESS, StatusDescription.NONE);
    public static final CallStatus SYSTEM_ERROR = new CallStatus(CallStatusCode.ERROR, StatusDescription.SYSTEM_ERROR);
    public static final CallStatus INVALID_USER_REQUEST =
            new CallStatus(CallStatusCode.ERROR, StatusDescription.INVALID_REQUEST);

    private CallStatusCode statusCode;
    private StatusDescription statusDescription;

    public CallStatus() {
    }

    public CallStatus(CallStatusCode statusCode, StatusDescription statusDescription) {
        this.statusCode = statusCode;
        this.statusDescription = statusDescription;
    }

    public void setStatusCode(CallStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusDescription(StatusDescription statusDescription) {
        this.statusDescription = statusDescription;
    }

    /**
     * @return the code's name, e.g. "SUCCESS", or null when no code is set
     */
    public String getStatusCode() {
        return statusCode == null ? null : statusCode.name();
    }

    /**
     * @return the description's text, or null when none is set
     */
    public String getStatusDescription() {
        return statusDescription == null ? null : statusDescription.toString();
    }

    public CallStatusCode returnStatusCode() {
        return statusCode;
    }

    public StatusDescription returnStatusDescription() {
        return statusDescription;
    }

    @Override
    public String toString() {
        return getStatusCode() + ": " + getStatusDescription();
    }
}
