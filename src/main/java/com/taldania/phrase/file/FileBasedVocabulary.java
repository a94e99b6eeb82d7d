package com.taldania.phrase.file;

import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.phrase.PhraseVocabulary;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;

import java.io.BufferedReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * FileBasedVocabulary implements a vocabulary that relies on configuration resources to load the words.
 * Each resource holds words from a single specific word type:
 * <ul>
 * <li>phrase_nouns.txt - for nouns.</li>
 * <li>phrase_adjectives.txt - for adjectives.</li>
 * <li>phrase_verbs.txt - for verbs.</li>
 * <li>phrase_pronouns.txt - for pronouns.</li>
 * </ul>
 *
 */
public class FileBasedVocabulary implements PhraseVocabulary, ApplicationListener, ConfigSpaceVisitable {

	private static Logger logger = Logger.getLogger(FileBasedVocabulary.class);
	/**
	 * One shared SecureRandom serves every instance and thread.
	 */
	private static SecureRandom random = new SecureRandom();

	private String directoryPath;
	private String adjectivesPath = "phrase_adjectives.txt";
	private String nounsPath = "phrase_nouns.txt";
	private String pronounsPath = "phrase_pronouns.txt";
	private String verbsPath = "phrase_verbs.txt";

	/**
	 * These lists stay null until accept has loaded them; calling for a word before that throws
	 * NullPointerException.
	 */
	private ArrayList adjectives;
	private ArrayList nouns;
	private ArrayList pronouns;
	private ArrayList verbs;

	/**
	 * Retrieves the path to the file configured to load adjectives from.
	 * @return the adjectivesPath
	 */
	public String getAdjectivesPath() {
		return adjectivesPath;
	}

	/**
	 * Indicates the path to the file configured to load adjectives from.
	 * The property is defined at the Spring xml configuration file.
	 * 
	 * @param adjectivesPath The file path to load adjectives from.
	 */
	public void setAdjectivesPath(String adjectivesPath) {
		this.adjectivesPath = adjectivesPath;
	}

	/**
	 * Retrieves the configured directory path.
	 * @return the directoryPath
	 */
	public String getDirectoryPath() {
		return directoryPath;
	}

	/**
	 * Sets the directory path.
	 * The property is defined at the Spring xml configuration file.
	 * 
	 * @param vocabularyPath The directory path.
	 */
	public void setDirectoryPath(String vocabularyPath) {
		this.directoryPath = vocabularyPath;
	}

	/**
	 * Retrieves the path to the file configured to load nouns from.
	 * @return the nounsPath
	 */
	public String getNounsPath() {
		return nounsPath;
	}

	/**
	 * Indicates the path to the file configured to load nouns from.
	 * The property is defined at the Spring xml configuration file.
	 * 
	 * @param nounsPath The file path to load nouns from.
	 */
	public void setNounsPath(String nounsPath) {
		this.nounsPath = nounsPath;
	}

	/**
	 * Retrieves the path to the file configured to load pronouns from.
	 * @return the pronounsPath
	 */
	public String getPronounsPath() {
		return pronounsPath;
	}

	/**
	 * Indicates the path to the file configured to load pronouns from.
	 * The property is defined at the Spring xml configuration file.
	 * 
	 * @param pronounsPath The file path to load pronouns from.
	 */
	public void setPronounsPath(String pronounsPath) {
		this.pronounsPath = pronounsPath;
	}

	/**
	 * Retrieves the path to the file configured to load verbs from.
	 * @return the verbsPath
	 */
	public String getVerbsPath() {
		return verbsPath;
	}

	/**
	 * Indicates the path to the file configured to load verbs from.
	 * The property is defined at the Spring xml configuration file.
	 * 
	 * @param verbsPath The file path to load verbs from.
	 */
	public void setVerbsPath(String verbsPath) {
		this.verbsPath = verbsPath;
	}

	/**
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	public String getMockWord(char wordType, Integer nonce) {
		ArrayList wordSet = null;
		switch (wordType) {
		case 'A':
			wordSet = adjectives;
			break;
		case 'N':
			wordSet = nouns;
			break;
		case 'P':
			wordSet = pronouns;
			break;
		case 'V':
			wordSet = verbs;
			break;
		default:
			// Only 'A', 'N', 'P' and 'V' are accepted, and only in upper case.
			throw new IllegalArgumentException("Unknown word type");
		}
		// The same nonce always picks the same word, wrapping round the list: with 10 nouns, nonce
		// 23 picks index 3. A negative nonce gives a negative index and throws, a null nonce
		// throws on unboxing, and an empty list throws on division by zero.
		return (String)wordSet.get(nonce.intValue() % wordSet.size());
	}

	/**
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	public String getRandomWord(char wordType) {

		ArrayList wordSet = null;
		switch (wordType) {

		case 'A':
			wordSet = adjectives;
			break;
		case 'N':
			wordSet = nouns;
			break;
		case 'P':
			wordSet = pronouns;
			break;
		case 'V':
			wordSet = verbs;
			break;
		default:
			throw new IllegalArgumentException("Unknown word type");
		}
		// nextInt gives 0 to size - 1; an empty list makes nextInt throw, since its bound must be
		// positive.
		return (String)wordSet.get(random.nextInt(wordSet.size()));
	}

	private ArrayList loadFile(ConfigLookup configLookup, String path) throws Exception {

		// A null locale is passed to the lookup, so no locale-specific word list is requested.
		Locale locale = null;
		
		if (Utils.isNull(path)) {
			logger.error("path missing from configuration");
			throw new PassMarkException("path missing from configuration");
		}

		Reader reader = configLookup.lookupReader(path, locale, null);
		if (reader == null) {
			AlarmLogger.alarmEvent(AlarmLogger.CONFIG, "Failed to load vocabulary: " + path);
			throw new PassMarkException("failed to load vocabulary resource: " + path);
		}

		BufferedReader r = new BufferedReader(reader);
		ArrayList list = new ArrayList();
		String line;
		while ((line = r.readLine()) != null) {
			// Lines are only trimmed, not lower-cased, so words keep the case they have in the
			// resource; blank lines are skipped.
			line = line.trim();
			if (line.length() > 0) list.add(line);
		}
		r.close();

		return list;

	}

	/**
	 * Loads the word lists for every word type from the configuration.
	 */
	@Override
	public void accept(ConfigLookup configLookup) {
		// The lists are assigned one by one, so a failure part-way leaves the earlier types
		// reloaded and the later ones unchanged.
		try {

			if (Utils.isNull(adjectivesPath)) {
				logger.error("adjectivesPath missing from configuration");
				throw new PassMarkException("adjectivesPath missing from configuration");
			}

			adjectives = loadFile(configLookup, adjectivesPath);

			if (Utils.isNull(nounsPath)) {
				logger.error("nounsPath missing from configuration");
				throw new PassMarkException("nounsPath missing from configuration");
			}
			nouns = loadFile(configLookup, nounsPath);

			if (Utils.isNull(pronounsPath)) {
				logger.error("pronounsPath missing from configuration");
				throw new PassMarkException("pronounsPath missing from configuration");
			}
			pronouns = loadFile(configLookup, pronounsPath);

			if (Utils.isNull(verbsPath)) {
				logger.error("verbsPath missing from configuration");
				throw new PassMarkException("verbsPath missing from configuration");
			}
			verbs = loadFile(configLookup, verbsPath);

		} catch (Exception e) {
			// Every load failure is rethrown as IllegalArgumentException carrying only the cause's
			// text.
			throw new IllegalArgumentException("Failed to load file configurations: " + e);
		}
	}

	/**
	 * Triggers the visit method when the injector signals the object.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		// A new visitor is made per event; the visitor decides from the event whether accept is
		// called.
		ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
		visitor.visit(this, event);
	}
}
