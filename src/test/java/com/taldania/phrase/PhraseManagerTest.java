package com.taldania.phrase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.config.lookup.ConfigLookup;
import com.taldania.phrase.simple.SimpleVocabulary;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.example.Engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Phrases from the simple vocabulary, and the check bitmask of the simple filter; then the
 * system's phrases and profanity check with the PhraseManager of the shipped config tree (word
 * lists PMRoot/phrase_*.txt).
 */
public class PhraseManagerTest {

    @BeforeClass
    public static void start() {
        // Each test class starts its own engine; the system tests below read the shipped config
        // tree through it.
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    @Test
    public void createsOneWordPerFormatLetterAndMockPhrasesFromTheId() {
        PhraseManager manager = new PhraseManager();
        manager.setPhraseVocabulary(new SimpleVocabulary());

        assertEquals(3, manager.createPhrase("AVP").split(" ").length);
        // Same id, same words: a mock phrase depends only on the format and the id, so it can be
        // asserted exactly.
        assertEquals("Lavender Chair", manager.createMockPhrase("AN", new Integer(7)));
        // Adding 30 * 53 gives the same phrase as 7, so the id wraps at the product of the simple
        // vocabulary's list sizes. Changing either list size breaks this line.
        assertEquals("Lavender Chair", manager.createMockPhrase("AN", new Integer(7 + 30 * 53)));
    }

    @Test
    public void checkPhraseFlagsIllegalCharactersAndBlacklistedWordsApart() {
        PhraseManager manager = new PhraseManager();

        assertEquals(PhraseFilter.OK, manager.checkPhrase("Blue Door", false));
        assertEquals(PhraseFilter.BAD_CHARS, manager.checkPhrase("Blue <Door>", false));
        // Upper case and a plural still hit the blacklist, and there are no illegal characters, so
        // only BLACKLIST is set.
        assertEquals(PhraseFilter.BLACKLIST, manager.checkPhrase("Blue TITS", false));
        // The result is a bitmask: the parentheses set BAD_CHARS and "tit" sets BLACKLIST in the
        // same call.
        assertEquals(PhraseFilter.BAD_CHARS | PhraseFilter.BLACKLIST, manager.checkPhrase("Blue tit (bird)", false));
    }

    /** The system's phrases come from the word lists of the tree, in the configured format "AN". */
    @Test
    public void systemPhrasesComeFromTheTreeWordLists() throws Exception {
        RsaSystem system = PassMarkSystemFactory.getInstance();
        List adjectives = words("phrase_adjectives.txt");
        List nouns = words("phrase_nouns.txt");

        String[] phrase = system.getRandomPhrase().split(" ");
        assertEquals(2, phrase.length);
        assertTrue(adjectives.contains(phrase[0]));
        assertTrue(nouns.contains(phrase[1]));

        ConfigLookup root = system.getConfigLookupManager().getConfigLookup();
        // With the format "PVN" the second word is taken from the verb list.
        assertTrue(words("phrase_verbs.txt").contains(system.getRandomPhrase(root, "PVN", null).split(" ")[1]));
        // a format given for one call does not become the configured one
        assertEquals(2, system.getRandomPhrase().split(" ").length);

        PhraseManager manager = (PhraseManager) root.lookupObject("PhraseManager", null);
        // A null format falls back to the configured "AN". 3 + nouns * adjectives wraps to index 3
        // in each list, so the lists' order matters.
        assertEquals(adjectives.get(3) + " " + nouns.get(3), manager.createMockPhrase(null, new Integer(3 + nouns.size() * adjectives.size())));
    }

    /** Profanities of phrase_profanities.txt: whole words (and plurals) loosely, any substring strictly. */
    @Test
    public void systemFindsProfanitiesOfTheTreeList() {
        RsaSystem system = PassMarkSystemFactory.getInstance();

        assertTrue(system.containsProfanity("calm damn river"));
        assertTrue(system.containsProfanity("hells bells"));
        // Loosely, a profanity must stand as a whole word; "damnation" only contains one.
        assertFalse(system.containsProfanity("damnation"));
        // The last argument asks for the strict check, which matches any substring.
        assertTrue(system.containsProfanity("damnation", null, null, true));
        // illegal characters as well do not hide the profanity
        assertTrue(system.containsProfanity("damn 'river'"));
    }

    /**
     * The lists are read in file order and blank lines are skipped, so get(3) is the fourth
     * non-blank word. A missing resource fails with a NullPointerException from the reader.
     */
    private static List words(String resource) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                PhraseManagerTest.class.getClassLoader().getResourceAsStream("PMRoot/" + resource), "UTF-8"));
        List words = new ArrayList();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().length() > 0) {
                words.add(line.trim());
            }
        }
        in.close();
        return words;
    }
}
