/*
 * Empty root interface that the request, response and validation payload interfaces extend.
 */
package com.rsa.csd.mcf.payload;

public interface CredentialPayload  {	
}
