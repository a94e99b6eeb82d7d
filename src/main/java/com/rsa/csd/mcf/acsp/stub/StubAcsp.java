/*
 * Provides an acsp that answers every call with fixed results and ignores its arguments.
 * Authentication, challenge, status and management requests each return a new payload from the
 * stub payload classes. Status and availability are always positive, and the lifecycle methods
 * only set two flags that the matching getters report.
 */
package com.rsa.csd.mcf.acsp.stub;

import com.taldania.utils.DataType;
import com.rsa.csd.mcf.acsp.AbstractAcsp;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspFact;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.stub.payload.StubAuthResultPayload;
import com.rsa.csd.mcf.acsp.stub.payload.StubAuthStatusResponsePayload;
import com.rsa.csd.mcf.acsp.stub.payload.StubChallengePayload;
import com.rsa.csd.mcf.acsp.stub.payload.StubManagementResponsePayload;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;
import com.rsa.csd.mcf.payload.CredentialDataPayload;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;

import java.util.Locale;

public class StubAcsp extends AbstractAcsp {

    /**
     * Set by destroy and never cleared; no other method in this class reads it, so calls still
     * succeed after destroy.
     */
    private boolean destroyed;

    /**
     * Set by any of the three initialize overloads; the organisation, group, account and locale
     * arguments are not stored.
     */
    private boolean initialized;

    /**
     * Returns a new StubAuthResultPayload whether or not the acsp was initialized, without looking
     * at the credential data or the transaction id.
     */
    @Override
    public CredentialAuthResultPayload authenticate(CredentialDataPayload credentialDataPayload, String transactionId) throws AcspException {
        CredentialAuthResultPayload credentialAuthResultPayload = new StubAuthResultPayload();
        return credentialAuthResultPayload;
    }

    @Override
    public CredentialChallengePayload challenge(CredentialChallengeRequestPayload credentialChallengeRequestPayload, String transactionId) throws AcspException {
        StubChallengePayload stubChallengePayload = new StubChallengePayload();
        return stubChallengePayload;
    }

    @Override
    public void destroy() throws AcspException {
        this.destroyed = true;
    }

    @Override
    public AcspFactList getAcspFactList() throws AcspException {
        // Builds a one-entry list holding the string fact fact1 with value1; any exception raised
        // on the way is rethrown wrapped in AcspException.
        try {
            AcspFact fact1 = new AcspFact("fact1", "value1", DataType.STRING);

            AcspFactList acspFactList = new AcspFactList();

            acspFactList.add(fact1);

            return acspFactList;
        } catch (Exception e) {
            throw new AcspException(e);
        }
    }

    @Override
    public CredentialAuthStatusResponsePayload getAuthStatus(CredentialAuthStatusRequestPayload credentialAuthStatusRequestPayload, String transactionId) throws AcspException {
        CredentialAuthStatusResponsePayload credentialAuthStatusResponsePayload = new StubAuthStatusResponsePayload();
        return credentialAuthStatusResponsePayload;
    }

    /**
     * Reports ACTIVE even after destroy, since the destroyed flag is not consulted.
     */
    @Override
    public AcspStatus getStatus() throws AcspException {
        return AcspStatus.ACTIVE;
    }

    @Override
    public void initialize(String orgName, Locale locale) throws AcspException {
        this.initialized = true;
    }

    @Override
    public void initialize(String orgName, String groupName, String acspAccountId, Locale locale) throws AcspException {
        this.initialized = true;
    }

    /**
     * The Object argument is accepted but neither used nor cast.
     */
    @Override
    public void initialize(String orgName, String groupName, Object object, Locale locale) throws AcspException {
        this.initialized = true;
    }

    /**
     * Both availability checks return true unconditionally, so callers never see this acsp as
     * unavailable.
     */
    @Override
    public boolean isAvailableForAuth() throws AcspException {
        return true;
    }

    @Override
    public boolean isAvailableForManagement() throws AcspException {
        return true;
    }

    @Override
    public boolean isDestroyed() {
        return this.destroyed;
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Every management call gets a response carrying the same fixed account id, 123456.
     */
    @Override
    public CredentialManagementResponsePayload manage(CredentialManagementRequestPayload credentialManagementRequestPayload, String transactionId) throws AcspException {
        StubManagementResponsePayload stubManagementResponsePayload = new StubManagementResponsePayload();
        stubManagementResponsePayload.setAcspAccountId("123456");
        return stubManagementResponsePayload;
    }

}
