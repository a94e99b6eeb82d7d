/*
 * A PassMarkRiskResult that keeps no state: getScore returns null, getScoreInt returns 0, and
 * setScoreInt discards its argument.
 */
package com.taldania.api;

import com.rsa.csd.api.RSAScore;

public class PostCRERiskResult implements PassMarkRiskResult {

	public RSAScore getScore() {

		return null;
	}

	public int getScoreInt() {

		return 0;
	}

	public void setScoreInt(int score) {

	}

}
