/*
 * Declares the contract a credential service provider implements, with no behavior of its own.
 * Three initialize overloads take an organization and locale, optionally with a user name plus
 * either a context object or a session id; isInitialized, destroy and isDestroyed cover that
 * lifecycle. Authentication runs through challenge, authenticate and getAuthStatus, and credential
 * management through manage, each taking a region context and exchanging request and response
 * payloads, with isAvailableForAuth and isAvailableForManagement reporting on each side. Type,
 * metadata, action code and additional info are get/set pairs, and many calls signal failure with
 * AcspException.
 */
package com.rsa.csd.mcf.acsp;

import com.taldania.api.IAdditionalInfo;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;
import com.rsa.csd.mcf.payload.CredentialDataPayload;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

import java.util.Locale;

public interface AuthCredentialServiceProvider {
    void initialize(String orgName, Locale locale) throws AcspException;

    void initialize(String orgName, String userName, Object context, Locale locale) throws AcspException;

    void initialize(String orgName, String userName, String sessionId, Locale locale) throws AcspException;

    boolean isAvailableForAuth() throws AcspException;

    CredentialChallengePayload challenge(CredentialChallengeRequestPayload request, String regionContext) throws AcspException;

    CredentialAuthResultPayload authenticate(CredentialDataPayload credentialData, String regionContext) throws AcspException;

    CredentialAuthStatusResponsePayload getAuthStatus(CredentialAuthStatusRequestPayload request, String regionContext) throws AcspException;

    boolean isAvailableForManagement() throws AcspException;

    CredentialManagementResponsePayload manage(CredentialManagementRequestPayload request, String regionContext) throws AcspException;

    AcspFactList getAcspFactList() throws AcspException;

    boolean isInitialized();

    void destroy() throws AcspException;

    boolean isDestroyed();

    AcspStatus getStatus() throws AcspException;

    void setAcspType(AcspType acspType);

    AcspType getAcspType();

    void setAcspMetadata(AcspMetaData acspMetaData);

    AcspMetaData getAcspMetadata();

    void setActionCode(ActionCode actionCode);

    ActionCode getActionCode();

    IAdditionalInfo getAdditionalInfo();

    void setAdditionalInfo(IAdditionalInfo additionalInfo);

    boolean isCountFailureManaged();

    boolean isEnrollmentRequired();
}
