/*
 * Sends an out-of-band authentication request and fetches its response, both as untyped objects.
 */
package com.rsa.csd.api;

public interface OOBAuthenticationProvider {

	public Object sendRequest(Object oobRequestObject) throws Exception;

	public Object getResponse(Object requestObject);

}
