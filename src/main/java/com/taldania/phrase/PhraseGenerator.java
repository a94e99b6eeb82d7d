package com.taldania.phrase;

/**
 * Interface to implement to create a custom phrase generator
 */
public interface PhraseGenerator {

	/**
	 * Returns a random phrase using the given format and the words provided by the vocabulary.
	 * All definitions of this method should be thread safe.
	 * @param vocabulary contains the available vocabulary from which the implementation will use to generate the phrase.
	 * @param format string mask which the implementation will use as guide for the random phrase generation.
	 * @return phrase based on the given format and vocabulary.
	 */
	public String getRandomPhrase(PhraseVocabulary vocabulary, String format);

	/**
	 * Returns a phrase for mock purposes using the given format and the words provided by the vocabulary.
	 * All definitions of this method should be thread safe.
	 * @param vocabulary contains the available vocabulary from which the implementation will use to generate the phrase.
	 * @param format string mask which the implementation will use as guide for the random phrase generation.
	 * @param nonce nonce value used to generate the phrase
	 * @return phrase based on the given format, vocabulary, and nonce.
	 */
	public String getMockPhrase(PhraseVocabulary vocabulary, String format, Integer nonce);

}
