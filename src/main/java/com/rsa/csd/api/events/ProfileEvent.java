/*
 * Defines the event types for profile changes, carried by Event instances built with one of them.
 */
package com.rsa.csd.api.events;

/**
 * A change to the user's profile.
 */
public class ProfileEvent extends Event {

    /**
     * EventType's constructor is package-private, so outside code can reach these types only
     * through constants like these.
     */
    public static final EventType ENROLL = new EventType("ENROLL");
    public static final EventType CHANGE_PASSWORD = new EventType("CHANGE_PASSWORD");
    public static final EventType CHANGE_CHALLENGE = new EventType("CHANGE_CHALLENGE");
    public static final EventType CHANGE_PASSMARK = new EventType("CHANGE_PASSMARK");
    public static final EventType CHANGE_CONTACT = new EventType("CHANGE_CONTACT");
    public static final EventType ADD_PAYEE_INTERNAL = new EventType("ADD_PAYEE_INTERNAL");
    public static final EventType ADD_PAYEE_EXTERNAL = new EventType("ADD_PAYEE_EXTERNAL");

    /**
     * Any EventType is accepted, including one declared by another event class.
     */
    public ProfileEvent(EventType eventType) {
        super(eventType);
    }
}
