package com.taldania.api;

import com.rsa.csd.api.RSAScore;

/**
 * Describes the result of the RiskEngine evaluation of event data.
 */
public interface PassMarkRiskResult
{
	/**
	 * Get the risk score
	 */
	RSAScore getScore();
	
	/**
	 * Get the numeric risk score
	 */
	int getScoreInt();

	/**
	 * Set the numeric risk score
	 */
	void setScoreInt(int score);
}
