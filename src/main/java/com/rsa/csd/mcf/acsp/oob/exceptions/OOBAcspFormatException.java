/*
 * An AcspException subtype that adds no state; each of its three constructors passes the message,
 * the cause, or both unchanged to the matching superclass constructor.
 */
package com.rsa.csd.mcf.acsp.oob.exceptions;

import com.rsa.csd.mcf.acsp.AcspException;

public class OOBAcspFormatException extends AcspException {

	private static final long serialVersionUID = 1L;
	
	public OOBAcspFormatException(String msg) {
		super(msg);
	}
	
	public OOBAcspFormatException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public OOBAcspFormatException(Throwable cause) {
		super(cause);
	}

}
