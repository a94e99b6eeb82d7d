/*
 * Extends AcspManagementRequest with an opcode, an Action, a public key, an entropy value and an
 * indicies string, all plain fields stored without checks.
 */
package com.rsa.csd.trx;

import com.rsa.acsp.AcspManagementRequest;

public class TrxSignManagementRequest extends AcspManagementRequest {
	private String opcode;
	/**
	 * Any Action instance is accepted here; the shared ADD, UPDATE, DELETE and GET constants are
	 * not required.
	 */
	private Action action;
	private String publicKey;
	private String entropy;
	private String indicies;

	public String getOpcode() {
		return opcode;
	}
	public void setOpcode(String value) {
		this.opcode = value;
	}
	public Action getAction() {
		return action;
	}
	public void setAction(Action value) {
		this.action = value;
	}
	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String value) {
		this.publicKey = value;
	}
	public String getEntropy() {
		return entropy;
	}
	public void setEntropy(String value) {
		this.entropy = value;
	}
	public String getIndicies() {
		return indicies;
	}
	public void setIndicies(String value) {
		this.indicies = value;
	}
}
