package com.taldania.api;

import com.taldania.PassMarkQuestion;
import com.rsa.csd.api.RSAScore;

import java.io.Serializable;

/**
 * A response comparison method used to compare user entered responses with
 * stored responses.
 * 
 */
public interface PassMarkChallengeComparator extends Serializable
{
	
    /**
     * Compares the stored response with the response entered by the user.
     * 
     * @param question
     *            The challenge question to compare
     * @param trueResponse
     *            The stored response
     * @param userResponse
     *            The response from the user
     * @return A RSAScore based on the comparison of the two strings
     * @see com.rsa.csd.api.RSAScore
     */
    public RSAScore compare(PassMarkQuestion question, String trueResponse, String userResponse);

}
