package com.taldania.phrase.simple;

import com.taldania.phrase.PhraseFilter;
import com.taldania.validator.ScriptCharFilter;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A trivial example of a PhraseFilter.  Checks the phrase for illegal characters and blocks blacklisted words as defined in blacklistBase.
 * <p>
 * The word blacklist is built by adding each base term together with its plural (an "s" appended to the end), just to break off the most obvious bypass.
 */
public class SimplePhraseFilter implements PhraseFilter
{
    /**
     * Will return any result from the ScriptCharFilter that picks up disallowed characters and run all whitespace separated words against the blacklist.
     * 
     * @return a bitmask of any illegal character errors (result & 1) and any blacklist errors (result &2) or 0 if no errors
     * @param phrase a string to check for appropriateness
     * @param bypassBlacklist not used by this filter
     */
    public int checkPhrase(String phrase, boolean bypassBlacklist)
    {
        int status = 0;
        // Both checks always run, so the bits are independent and a phrase with an illegal
        // character and a blacklisted word returns 3.
        if (ScriptCharFilter.containsIllegalChar(phrase) == true)
            status |= 1;

        if (containsBlacklist(phrase, bypassBlacklist) == true)
            status |= 2;

        return status;
    }

    /**
     * A simple helper method for searching for blacklisted words.
     * 
     * @return true if phrase contains a blacklisted term (case insensitive).
     * @param phrase a string to check for appropriateness
     * @param bypassBlacklist not used by this filter
     */
    private static boolean containsBlacklist(String phrase, boolean bypassBlacklist)
    {
        // StringTokenizer splits only on space, tab, newline, carriage return and form feed, so
        // punctuation stays attached to its word and the whole token is compared.
        StringTokenizer tokenizer = new StringTokenizer(phrase);
        while (tokenizer.hasMoreTokens())
            if (blacklist.contains(tokenizer.nextToken().toLowerCase()) == true)
                return true;

        return false;
    }

    /**
     * A simple helper method for initializing the blacklist dataset from our blacklistBase base words.
     */
    private static void initBlacklist()
    {
        for (int i = 0; i < blacklistBase.length; i++)
        {
            String word = blacklistBase[i].toLowerCase();
            blacklist.add(word);
            // The plural is only the base word plus "s", so "tit" also blocks "tits".
            blacklist.add(word + "s");
        }
    }

    /**
     * {@link Set} of blacklisted terms (built from blacklistBase)
     */
    private static Set blacklist = new HashSet();
    
    /**
     * {@link String}[] of blacklisted terms
     */
    private static String[] blacklistBase =
    { "shit", "piss", "fuck", "cunt", "cocksucker", "motherfucker", "tit" };

    /**
     * Static initializers run in textual order, so blacklist and blacklistBase are already
     * assigned here. Moving this block above those fields would make initBlacklist read null.
     */
    static
    {
        initBlacklist();
    }

}
