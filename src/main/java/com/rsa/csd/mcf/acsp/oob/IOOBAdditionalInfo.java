package com.rsa.csd.mcf.acsp.oob;

import com.taldania.api.IAdditionalInfo;

/**
 * Use this interface if your ACSP needs additional informations passed to the
 * transaction risk assessment from an AdditionalInfoFactory
 *
 * @see IAdditionalInfo
 */
public interface IOOBAdditionalInfo extends IAdditionalInfo {
	/**
	 * Returns are all strings, so amount, currency and exponent reach the risk assessment unparsed
	 * and the caller must interpret them together.
	 */
	public String getOrg();

	/**
	 * Return the Denomination
	 */
	public String getCurrency();

	/**
	 * Return the Amount
	 */
	public String getAmount();

	/**
	 * Return the Denomination Factor
	 */
	public String getExponent();

	public String getEventType();

	public String getFromAccount();

	public String getToAccount();
}
