/*
 * Defines two stateless constants, INACTIVE and ACTIVE, told apart only by object identity.
 */
package com.rsa.csd.impl;

public class TransactionStatus {
	
	public static final TransactionStatus INACTIVE = new TransactionStatus();
	public static final TransactionStatus ACTIVE = new TransactionStatus();
	
}
