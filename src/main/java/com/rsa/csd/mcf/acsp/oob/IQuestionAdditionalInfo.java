package com.rsa.csd.mcf.acsp.oob;

import com.taldania.api.IAdditionalInfo;

import java.util.List;

/**
 * Use this interface if your ACSP needs additional informations passed to the
 * transaction risk assessment from an AdditionalInfoFactory
 *
 * @see IAdditionalInfo
 */
public interface IQuestionAdditionalInfo extends IAdditionalInfo {
	/**
	 * Question identifiers passed along with the transaction for risk assessment.
	 */
	public List<String> getQuestionIds();
}
