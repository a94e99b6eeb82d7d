/*
 * Stand-in for the policy engine module's request context (another product's module, which
 * cannot be had): what a policy run knows of the request besides the facts. The rules can
 * match on it.
 */
package com.rsa.common.pe.datatypes;

/**
 * The request a policy runs for.
 */
public class RequestContext {

    private final String eventType;
    private final String clientDefinedEventType;
    private final boolean idMasking;
    private final boolean listIdMasking;
    private final String orgName;

    public RequestContext(String eventType, String clientDefinedEventType, boolean idMasking, boolean listIdMasking,
            String orgName) {
        this.eventType = eventType;
        this.clientDefinedEventType = clientDefinedEventType;
        this.idMasking = idMasking;
        this.listIdMasking = listIdMasking;
        this.orgName = orgName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getClientDefinedEventType() {
        return clientDefinedEventType;
    }

    public boolean isIdMasking() {
        return idMasking;
    }

    public boolean isListIdMasking() {
        return listIdMasking;
    }

    public String getOrgName() {
        return orgName;
    }
}
