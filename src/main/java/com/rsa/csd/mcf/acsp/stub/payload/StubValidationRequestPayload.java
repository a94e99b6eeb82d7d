/*
 * Empty implementation of CredentialValidationRequestPayload that adds no fields or methods.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.csd.mcf.payload.CredentialValidationRequestPayload;

public class StubValidationRequestPayload implements CredentialValidationRequestPayload {

}
