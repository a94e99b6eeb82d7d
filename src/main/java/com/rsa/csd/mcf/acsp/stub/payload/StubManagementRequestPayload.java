/*
 * Empty implementation of CredentialManagementRequestPayload that adds no fields or methods.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;

public class StubManagementRequestPayload implements CredentialManagementRequestPayload {

}
