/*
 * Empty implementation of CredentialAuthStatusRequestPayload that adds no fields or methods.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;

public class StubAuthStatusRequestPayload implements CredentialAuthStatusRequestPayload {

}
