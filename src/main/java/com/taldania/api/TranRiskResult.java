/*
 * Holds a transaction risk score as an RSAScore plus four double risk components, each with a
 * plain getter and setter; the score starts as RSAScore.NO_SCORE and is replaced by a new RSAScore
 * on each set.
 */
package com.taldania.api;

import com.rsa.csd.api.RSAScore;

public class TranRiskResult implements PassMarkRiskResult {

	private RSAScore score = RSAScore.NO_SCORE;
	private double destinationRisk = 0;
	private double amountRisk     = 0;
	private double emailRisk      = 0;
	private double phoneRisk      = 0;

	public TranRiskResult() {}

	public void setScoreInt(int score){
		this.score = new RSAScore(score);
	}

	public int getScoreInt(){
		// Falls back to the NO_SCORE value so callers comparing ints never dereference null.
		if ( this.score == null )
			return RSAScore.NO_SCORE.getScore();

		return this.score.getScore();
	}

	public RSAScore getScore() { return this.score; }

	/**
	 * The double is cast to int, which truncates toward zero: 72.9 becomes 72 and -3.5 becomes -3.
	 */
	public void setScore(double score) { this.score = new RSAScore((int) score); }

	public double getAmountRisk()      			   { return amountRisk;  }
	public void setAmountRisk(double amountRisk)   { this.amountRisk = amountRisk; }
	public double getDestinationRisk()             { return destinationRisk; }
	public void setDestinationRisk(double destinationRisk) { this.destinationRisk = destinationRisk;}
	public double getEmailRisk()                   { return emailRisk; }
	public void   setEmailRisk(double emailRisk)   { this.emailRisk = emailRisk; }
	public double getPhoneRisk()                   { return phoneRisk; }
	public void   setPhoneRisk(double phoneRisk)   { this.phoneRisk = phoneRisk; }
}
