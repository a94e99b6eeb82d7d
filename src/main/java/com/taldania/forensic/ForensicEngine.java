package com.taldania.forensic;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base class for forensic analysis engines used by Forensics
 */
public class ForensicEngine {

	protected static Logger logger = Logger.getLogger(ForensicEngine.class);
	protected List inspectors;

	// By default asynchronous services are enabled
	protected boolean asyncDisabled = false;

	public boolean isAsyncDisabled() {
		return asyncDisabled;
	}

	public void setAsyncDisabled(boolean asyncDisabled) {
		this.asyncDisabled = asyncDisabled;
	}
}
