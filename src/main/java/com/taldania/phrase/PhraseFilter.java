package com.taldania.phrase;

/**
 * Interface used by the backend to apply a specific filter to the phrase presented to users.
 *
 */
public interface PhraseFilter {

	/**
	 * Response code on the checkPhrase method
	 */
	static final int OK = 0;
	/**
	 * Response code on the checkPhrase method
	 */
	static final int BAD_CHARS = 1;
	/**
	 * Response code on the checkPhrase method
	 */
	static final int BLACKLIST = 2;

	/**
	 * This method checks for any errors on the input string
	 * @param phrase - phrase to check
	 * @param strict - filter with strict rules = true, loose rules = false
	 * @return possible errors - bad chars, blacklist, etc.
	 */
	public int checkPhrase(String phrase, boolean strict);
}
