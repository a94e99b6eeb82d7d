/*
 * Extends McfException rather than AcspException, so catch blocks written for AcspException do not
 * catch it; each constructor only forwards its arguments.
 */
package com.rsa.csd.mcf.acsp.oob.exceptions;

import com.rsa.csd.mcf.McfException;

public class OOBPayloadCreationException extends McfException {

	private static final long serialVersionUID = 1L;
	
		public OOBPayloadCreationException(String msg) {
			super(msg);
		}
		
		public OOBPayloadCreationException(String msg, Throwable cause) {
			super(msg, cause);
		}

		public OOBPayloadCreationException(Throwable cause) {
			super(cause);
		}

	}
