/*
 * Holds the settings for generating a token: whether it may contain digits, whether it may contain
 * letters, and its length; the defaults give six-character tokens of digits only.
 */
package com.rsa.csd.mcf.acsp.oob.util;

public class TokenConfig {
    /**
     * TokenUtility treats both flags set, or neither set, as a mix of letters and digits.
     */
    private boolean tokenContainsNumbers = true;
    private boolean tokenContainsLetters = false;
    private int tokenLength = 6;

    public  boolean getTokenContainsNumbers(){
        return tokenContainsNumbers;
    }
    public boolean getTokenContainsLetters(){
        return tokenContainsLetters;

    }

    public int getTokenLength() {
        return tokenLength;
    }

    public void setTokenContainsNumbers(boolean tokenContainsNumbers) {
     this.tokenContainsNumbers = tokenContainsNumbers;
    }
    public void setTokenContainsLetters(boolean tokenContainsLetters) {
        this.tokenContainsLetters = tokenContainsLetters;
    }
    public void setTokenLength(int tokenLength) {
        this.tokenLength = tokenLength;
    }
}
