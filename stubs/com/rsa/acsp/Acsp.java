/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the interface a
 * credential plug-in implements; the host (AcspWrapper) drives it.
 */
package com.rsa.acsp;

/**
 * A credential plug-in. The host calls initialize once, then the credential calls, then destroy.
 */
public interface Acsp {

    void initialize() throws Exception;

    void destroy() throws Exception;

    /**
     * Tells the plug-in which event the next challenge is for.
     */
    void setEventType(String eventType);

    AcspChallengeResponse challenge(AcspChallengeRequest request) throws Exception;

    AcspAuthenticationResponse authenticate(AcspAuthenticationRequest request) throws Exception;

    AcspAuthStatusResponse getAuthStatus(AcspAuthStatusRequest request) throws Exception;

    AcspManagementResponse manage(AcspManagementRequest request) throws Exception;
}
