package com.taldania.phrase;

/**
 * Interface that must be implemented by any custom vocabulary provider to be used with the random phrase system.
 *
 */
public interface PhraseVocabulary {

	/**
	 * Gets a random word based on the given word type identifier.
	 * @param wordType char containing the required type of word.
	 * @return the chosen word.
	 */
	public String getRandomWord(char wordType);

	/**
	 * Gets a word for mock purposes based on the given word type identifier and nonce.
	 * @param wordType char containing the required type of word.
	 * @param nonce value used to pick the word.
	 * @return the chosen word.
	 */
	public String getMockWord(char wordType, Integer nonce);
}
