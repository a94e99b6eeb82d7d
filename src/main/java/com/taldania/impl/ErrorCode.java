package com.taldania.impl;

/**
 * Result of persisting a session.
 */
public enum ErrorCode {

    /** The session was persisted. */
    OK,

    /** The user already has the most open sessions allowed, so this one was not persisted. */
    EXCEED_SESSION_LIMIT
}
