package com.taldania.phrase;

import com.taldania.phrase.file.FileBasedVocabulary;
import com.taldania.phrase.simple.SimplePhraseFilter;
import com.taldania.phrase.simple.SimplePhraseGenerator;
import com.taldania.phrase.simple.SimpleVocabulary;
import com.taldania.utils.Utils;

/**
 * PhraseManager is responsible for managing phrase creation, which implies vocabulary management, and
 * the actual phrase generation.
 *
 */
public class PhraseManager {

	/**
	 * All four collaborators start null and are filled in lazily by the first call that needs
	 * them, so a setter called after that call replaces the default rather than being ignored.
	 */
	private PhraseVocabulary phraseVocabulary;
	private PhraseGenerator phraseGenerator;
	private PhraseFilter phraseFilter;
	private String format;

	/**
	 * createPhrase generates a phrase based on the configured format, and returns the result.
	 * @return	String containing the generated phrase.
	 */
	public String createPhrase() {
		return createPhrase(format);
	}

	/**
	 * Generates a phrase based on the specified format, and returns the result.
	 * @param formatInput The format to use in generating the phrase.
	 * @return	String containing the generated phrase.
	 */
	public String createPhrase(String formatInput) {
		if (phraseVocabulary == null) {
			// Random phrases default to SimpleVocabulary, while createMockPhrase defaults to
			// FileBasedVocabulary; whichever create method runs first fixes the vocabulary for
			// both.
			phraseVocabulary = new SimpleVocabulary();
		}

		if (phraseGenerator == null) {
			phraseGenerator = new SimplePhraseGenerator();
		}

		// A null or empty formatInput uses the stored format; a per-call format applies to this
		// call only.
		if (Utils.isNull(formatInput)) {
			if (Utils.isNull(format)) {
				// Only used when neither the caller nor setFormat supplied a format.
				format = "AN"; // default: adjective followed by noun
			}
			formatInput = format;
		}

		return phraseGenerator.getRandomPhrase(phraseVocabulary, formatInput);
	}

	/**
	 * Generates a mock phrase based on the specified format and mock id, and returns the result.
	 * @param formatInput The format to use in generating the phrase.
	 * @param mockId The value used to pick the words.
	 * @return	String containing the generated phrase.
	 */
	public String createMockPhrase(String formatInput, Integer mockId) {
		// This default is only chosen when no vocabulary exists yet; if createPhrase ran first,
		// mock phrases use its SimpleVocabulary.
		if (phraseVocabulary == null) {
			phraseVocabulary = new FileBasedVocabulary();
		}

		if (phraseGenerator == null) {
			phraseGenerator = new SimplePhraseGenerator();
		}

		if (Utils.isNull(formatInput)) {
			if (Utils.isNull(format)) {
				format = "AN"; // default: adjective followed by noun
			}
			formatInput = format;
		}

		// mockId is passed through unchecked, so a null here reaches the generator and vocabulary
		// as is.
		return phraseGenerator.getMockPhrase(phraseVocabulary, formatInput, mockId);
	}

	/**
	 * This method checks for any errors on the input string
	 * @param phrase - phrase to check
	 * @param strict - filter with strict rules = true, loose rules = false
	 * @return possible errors - bad chars, blacklist, etc.
	 */
	public int checkPhrase(String phrase, boolean strict) {
		// Without a configured filter, SimpleFilter rules apply, not the file-based profanity
		// list.
		if (phraseFilter == null) {
			phraseFilter = new SimplePhraseFilter();
		}
		return phraseFilter.checkPhrase(phrase, strict);
	}

	/**
	 * Retrieves the format assigned to this PhraseManager.
	 * The format is composed by one or more of these characters:
	 * <ul>
	 * <li>'A' = Adjective.</li>
	 * <li>'N' = Noun.</li>
	 * <li>'P' = Pronoun.</li>
	 * <li>'V' = Verb.</li>
	 * </ul>
	 * @return The phrase format.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * Allows changing the format assigned to this PhraseManager.
	 * For more information on format values refer to the getFormat method.
	 * @param format The phrase format.
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the phraseFilter
	 */
	public PhraseFilter getPhraseFilter() {
		return phraseFilter;
	}

	/**
	 * @param phraseFilter the phraseFilter to set
	 */
	public void setPhraseFilter(PhraseFilter phraseFilter) {
		this.phraseFilter = phraseFilter;
	}

	/**
	 * @return the phraseGenerator
	 */
	public PhraseGenerator getPhraseGenerator() {
		return phraseGenerator;
	}

	/**
	 * @param phraseGenerator the phraseGenerator to set
	 */
	public void setPhraseGenerator(PhraseGenerator phraseGenerator) {
		this.phraseGenerator = phraseGenerator;
	}

	/**
	 * @return the phraseVocabulary
	 */
	public PhraseVocabulary getPhraseVocabulary() {
		return phraseVocabulary;
	}

	/**
	 * @param phraseVocabulary the phraseVocabulary to set
	 */
	public void setPhraseVocabulary(PhraseVocabulary phraseVocabulary) {
		this.phraseVocabulary = phraseVocabulary;
	}

}
