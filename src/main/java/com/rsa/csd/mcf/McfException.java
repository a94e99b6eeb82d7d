/*
 * Exception that AcspFactory throws; each constructor passes its message, its cause or both to
 * RsaException.
 */
package com.rsa.csd.mcf;

import com.rsa.csd.api.RsaException;

public class McfException extends RsaException {	
	private static final long serialVersionUID = 1L;

	public McfException(String msg){
		super(msg);
	}
		
	public McfException(String msg, Throwable cause){
		super(msg,cause);
	}
		
	public McfException(Throwable cause){
		super(cause);
	}	
}
