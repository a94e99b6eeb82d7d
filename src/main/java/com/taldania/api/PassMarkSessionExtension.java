package com.taldania.api;

import com.rsa.csd.api.PassMarkSession;

/**
 * Lets extra state and behavior be attached to a PassMarkSession, with cleanup before the session
 * ends.
 */
public interface PassMarkSessionExtension
{
	/**
	 * PassMarkSession is about to terminate.
	 */
	void terminating(PassMarkSession session);

	/**
	 * Set the value of a named parameter.
	 */        
	void setParameter(Object paramName, Object paramValue);
	
	/**
	 * Get the value of a previously set named parameter.
	 */
	Object getParameter(Object paramName);

}
