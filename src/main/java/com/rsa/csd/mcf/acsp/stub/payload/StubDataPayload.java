/*
 * Empty implementation of CredentialDataPayload that adds no fields or methods.
 */
package com.rsa.csd.mcf.acsp.stub.payload;

import com.rsa.csd.mcf.payload.CredentialDataPayload;

public class StubDataPayload implements CredentialDataPayload{

}
