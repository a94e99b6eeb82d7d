/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the text that goes with a
 * call status, with the descriptions the host and its plug-ins share.
 */
package com.rsa.acsp;

import java.io.Serializable;

/**
 * A call-status description; two descriptions are equal when their texts are.
 */
public class StatusDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final StatusDescription NONE = new StatusDescription("");
    public static final StatusDescription SYSTEM_ERROR = new StatusDescription("System error");
    public static final StatusDescription INVALID_REQUEST = new StatusDescription("Invalid request");
    public static final StatusDescription INVALID_REQUEST_COMMON_LABEL =
            new StatusDescription("Invalid request: the label is already used by an active binding");
    public static final StatusDescription INVALID_REQUEST_MISSING_DEVICE_DATA =
            new StatusDescription("Invalid request: device data is missing");
    public static final StatusDescription MISUSE_COLLECTION_FLOW =
            new StatusDescription("The collection flow was not followed");
    public static final StatusDescription NO_ACTION_SPECIFIED = new StatusDescription("No action specified");
    public static final StatusDescription SEE_CHANNEL_STATUS = new StatusDescription("See the channel status");
    public static final StatusDescription INVALID_CHALLENGE_CONTACT =
            new StatusDescription("Invalid challenge contact");

    private final String description;

    public StatusDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StatusDescription)) {
            return false;
        }
        String otherText = ((StatusDescription) other).description;
        return description == null ? otherText == null : description.equals(otherText);
    }

    @Override
    public int hashCode() {
        return description == null ? 0 : description.hashCode();
    }

    @Override
    public String toString() {
        return description;
    }
}
