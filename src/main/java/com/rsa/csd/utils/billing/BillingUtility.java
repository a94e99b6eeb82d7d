/*
 * The contract for billers: the factory sets the standard properties and calls initialize, and the
 * task later calls execute.
 */
package com.rsa.csd.utils.billing;

import java.util.Map;

public interface BillingUtility {

	public void setStandardProperties(Map properties);
	
	public void initialize() throws Exception;
	
	public void execute() throws Exception;
}
