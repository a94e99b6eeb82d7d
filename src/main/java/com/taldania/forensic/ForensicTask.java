/*
 * Base for runnable work tied to one session, which subclasses supply through run.
 */
package com.taldania.forensic;

import com.rsa.csd.api.forensic.ForensicFactSet;

/*
 * ForensicTask
 * Wraps tasks for analyzing a factSet
 *
 */

public abstract class ForensicTask implements Runnable {
	
	protected ForensicSession session;
	
	public ForensicTask( ForensicSession session ) {
		this.session = session;
	}
	
	public ForensicFactSet getSession() {	
		return session;
	}
}
