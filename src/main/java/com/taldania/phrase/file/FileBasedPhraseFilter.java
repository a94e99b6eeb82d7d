package com.taldania.phrase.file;

import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.phrase.PhraseFilter;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.taldania.validator.ScriptCharFilter;
import com.rsa.csd.api.PassMarkException;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * FileBasedPhraseFilter implements a phrase filter that relies on a given file to determine what profane words
 * the server will reject in phrases created by the user.
 * 
 *
 */
public class FileBasedPhraseFilter implements PhraseFilter, ApplicationListener, ConfigSpaceVisitable {

	HashSet<String> profanities = new HashSet<String>();
	String directoryPath;
	String profanitiesPath = "phrase_profanities.txt";

	private static Logger logger = Logger.getLogger(FileBasedPhraseFilter.class);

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
	 * Retrieves the path to the file configured to load profanities from.
	 * @return the profanitiesPath
	 */
	public String getProfanitiesPath() {
		return profanitiesPath;
	}

	/**
	 * Indicates the path to the file configured to load profanities from.
	 * The property is defined at the Spring xml configuration file.
	 * 
	 * @param profanitiesPath The file path to load profanities from.
	 */
	public void setProfanitiesPath(String profanitiesPath) {
		this.profanitiesPath = profanitiesPath;
	}

	/**
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	public int checkPhrase(String phrase, boolean strict) {

		// The result is a bit set, not a single code: a phrase with both problems returns
		// BAD_CHARS | BLACKLIST = 3, so callers must test bits rather than compare against one
		// constant.
		int status = 0;

		if (ScriptCharFilter.containsIllegalChar(phrase)) {
			status |= BAD_CHARS;
		}

		if (checkProfanity(phrase, strict)) {
			status |= BLACKLIST;
		}

		return status;
	}

	/**
	 * This function makes sure that the phrase doesn't include any profanity.
	 * 
	 * @param phrase the phrase string
	 * @param strict whether to use strict or loose filtering mechanisms
	 * @return true if phrase contains blacklist words 
	 */
	public boolean checkProfanity(String phrase, boolean strict) {

		if (logger.isDebugEnabled()) {
			logger.debug("checkProfanity for: "+phrase+", strict mode is: "+strict);
		}
		
		if (phrase == null) {
			return false;
		}

		// Lower-casing here matches the load step, which also lower-cases every list entry;
		// matching depends on both sides being in the same case.
		phrase = phrase.toLowerCase().trim();
		
		if (phrase.length() == 0) {
			return false;
		}

		// simple check for single-word phrases
		if (profanities.contains(phrase)) {
			return true;
		}
		
		Iterator<String> iter = profanities.iterator();
		while (iter.hasNext()) {
			String str = iter.next();
			Pattern p;
			// Each entry is inserted into the regex unescaped, so list entries are read as regex
			// syntax, not literal text.
			if (strict) {
				// strict mode - match the profanity anywhere in the phrase
				p = Pattern.compile("\\W*"+str+"[^a-z]*");
			} else {
				// loose mode - match only if the profanity is a whole word
				p = Pattern.compile("(^|\\s)"+str+"(\\s|$)");
			}
			Matcher m = p.matcher(phrase);
			if (m.find()) return true;			
		}
		
		// last resort - tokenize and check each word
		StringTokenizer st = new StringTokenizer(phrase);
		while (st.hasMoreTokens()) {
			if (profanities.contains(st.nextToken())) return true;
		}
		
		return false;
	}

	/**
	 * Loads the profanity list from the configuration.
	 */
	@Override
	public void accept(ConfigLookup configLookup) {
		try {

			// The field has a default, so this only fails if configuration explicitly sets it null
			// or empty.
			if (Utils.isNull(profanitiesPath)) {
				logger.error("profanitiesPath missing from configuration");
				throw new PassMarkException("profanitiesPath missing from configuration");
			}

			Reader profanitiesReader = configLookup.lookupReader(profanitiesPath, null, null);
			if (profanitiesReader == null) {
				AlarmLogger.alarmEvent(AlarmLogger.CONFIG, "Failed to load profanities: " + profanitiesPath);
				throw new PassMarkException("failed to load profanities resource: " + profanitiesPath);
			}

			BufferedReader r = new BufferedReader(profanitiesReader);

			String line;
			// The set is built separately and swapped in at the end, so a failed reload leaves the
			// previous list in use.
			HashSet profanitiesSet = new HashSet();
			while ((line = r.readLine()) != null) {
				line = line.toLowerCase().trim();
				if (line.length() > 0) {
					profanitiesSet.add(line);
					// Every entry is also stored with an "s" appended, e.g. "cat" adds "cats", so
					// both forms are caught by exact and pattern checks.
					profanitiesSet.add(line + 's'); // simple logic to catch plural forms
				}
			}
			r.close();

			// If we read the words without errors, reassign the profanity set
			this.profanities = profanitiesSet;

		} catch (Exception e) {
			// Any failure, including the missing-path and missing-resource cases above, surfaces
			// as IllegalArgumentException with the cause only in the message text.
			throw new IllegalArgumentException("Failed to load file configurations: " + e);
		}
	}

	/**
	 * Triggers the visit method when the injector signals the object.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
		visitor.visit(this, event);
	}

}
