/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the factory a plug-in
 * ships; the host loads it by class name and asks it for the plug-in and for empty responses.
 */
package com.rsa.acsp;

/**
 * A plug-in's factory; needs a public no-arg constructor. The core responses are empty
 * responses of the plug-in's own types, which the host fills with a status of its own.
 */
public abstract class AcspFactory {

    /**
     * Creates the plug-in that serves one host session.
     */
    public abstract Acsp createAcsp(AcspContext acspContext, RequestContext requestContext);

    public AcspChallengeResponse getCoreAcspChallengeResponse() {
        return new AcspChallengeResponse();
    }

    public AcspAuthenticationResponse getCoreAcspAuthenticationResponse() {
        return new AcspAuthenticationResponse();
    }

    public AcspAuthStatusResponse getCoreAcspAuthStatusResponse() {
        return new AcspAuthStatusResponse();
    }

    public AcspManagementResponse getCoreAcspManagementResponse() {
        return new AcspManagementResponse();
    }
}
