package com.rsa.csd.mcf.acsp;

import com.rsa.csd.mcf.McfException;

/**
 * The Class AcspException.
 */
public class AcspException extends McfException
{
	
	/**
	 * serialVersionUID
	 */
	
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new acsp exception.
	 *
	 * @param msg the msg
	 */
	public AcspException(String msg)
	{
		// All constructors delegate to McfException, so callers catching McfException also catch
		// this type.
		super(msg);
	}

	/**
	 * Instantiates a new acsp exception.
	 *
	 * @param msg the msg
	 * @param cause Throwable cause
	 */
	public AcspException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	/**
	 * Instantiates a new acsp exception.
	 *
	 * @param cause the cause
	 */
	public AcspException(Throwable cause)
	{
		super(cause);
	}
}
