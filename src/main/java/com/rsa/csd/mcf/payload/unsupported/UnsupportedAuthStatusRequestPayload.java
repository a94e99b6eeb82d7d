/*
 * Empty implementation that satisfies CredentialAuthStatusRequestPayload and carries no data.
 */
package com.rsa.csd.mcf.payload.unsupported;

import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;

public class UnsupportedAuthStatusRequestPayload implements CredentialAuthStatusRequestPayload {

}
