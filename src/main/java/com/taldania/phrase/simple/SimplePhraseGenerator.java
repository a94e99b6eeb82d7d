package com.taldania.phrase.simple;

import com.taldania.phrase.PhraseGenerator;
import com.taldania.phrase.PhraseVocabulary;

/**
 * This class is a simple implementation of a phrase generator.  It keeps no state and will
 * work with plug-in vocabulary modules to create main phrases or enrollment mock phrases.
 */
public class SimplePhraseGenerator implements PhraseGenerator
{
    /**
     * Generates a random phrase based on the given formatting string and randomly chosen words from the specified vocabulary.
     * 
     * @param vocabulary an implementation of the PhraseVocabulary interface.  Must be thread safe.
     * @param phraseFormat a string determining what type of words should appear in the phrase.  Phrase length is the length
     * of this string.  The following codes are supported:
     * N =&gt; used for noun phrase
     * V =&gt; for verbs
     * A =&gt; for adjectives
     * P =&gt; for generic pronouns (her, his, their, the)
     * 
     * @throws IllegalArgumentException on unknown word type
     * @return valid phrase string
     */
    public String getRandomPhrase(PhraseVocabulary vocabulary, String phraseFormat)
    {
        // One word per format character, so an empty format yields an empty string.
        StringBuffer phrase = new StringBuffer();
        for (int i = 0; i < phraseFormat.length(); i++)
        {
            // The separator goes only between words, so the result has no leading or trailing
            // space.
            if (phrase.length() > 0)
                phrase.append(" ");
            // Codes are uppercased, so "nva" behaves like "NVA". An unrecognised code is passed to
            // the vocabulary, which decides whether to throw.
            phrase.append(vocabulary.getRandomWord(Character.toUpperCase(phraseFormat.charAt(i))));
        }

        return phrase.toString();
    }

    /**
     * Generates a deterministic phrase based on the given formatting string and seed id chosen words from the specified vocabulary.
     * 
     * @param vocabulary an implementation of the PhraseVocabulary interface.  Must be thread safe.
     * @param phraseFormat a string determining what type of words should appear in the phrase.  Phrase length is the length
     * of this string.  The following codes are supported:
     * N =&gt; used for noun phrase
     * V =&gt; for verbs
     * A =&gt; for adjectives
     * P =&gt; for generic pronouns (her, his, their, the)
     * @param seed an int that is used in determining the selected words.
     * @throws IllegalArgumentException on unknown word type
     * @return valid phrase string
     */
    public String getMockPhrase(PhraseVocabulary vocabulary, String phraseFormat, Integer seed)
    {
        // The same vocabulary, format and seed always produce the same phrase.
        StringBuffer phrase = new StringBuffer();
        for (int i = 0; i < phraseFormat.length(); i++)
        {
            if (phrase.length() > 0)
                phrase.append(" ");
            // Every position uses the same seed. With SimpleVocabulary, seed 5 and format "NN"
            // give the same noun twice.
            phrase.append(vocabulary.getMockWord(Character.toUpperCase(phraseFormat.charAt(i)), seed));
        }

        return phrase.toString();
    }
}
