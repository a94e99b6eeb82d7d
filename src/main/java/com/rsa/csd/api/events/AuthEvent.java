package com.rsa.csd.api.events;

/**
 * An authentication event: a sign-in, or the answer to a challenge.
 */
public class AuthEvent extends Event {

    /**
     * Types are matched by identity. A second EventType("SESSION_SIGNIN") would not match this
     * one, and only this package can build one.
     */
    public static final EventType SESSION_SIGNIN = new EventType("SESSION_SIGNIN");
    public static final EventType AUTH_CHALLENGE = new EventType("AUTH_CHALLENGE");

    /** Whether the challenge was answered correctly (Boolean). */
    public static final EventAttribute SUCCESS = new EventAttribute("SUCCESS", Boolean.class);

    /**
     * Any EventType is accepted, including those declared on other event classes.
     */
    public AuthEvent(EventType eventType) {
        super(eventType);
    }
}
