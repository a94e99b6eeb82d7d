package com.taldania.phrase.simple;

import com.taldania.phrase.PhraseVocabulary;

import java.security.SecureRandom;

/**
 * A simple vocabulary with lists of nouns, adjectives, verbs, and pronouns.
 * 
 * This class creates words using a SecureRandom engine and so is thread safe.
 */
public class SimpleVocabulary implements PhraseVocabulary
{
    /**
     * Will choose a word at random from the vocabulary.
     * 
     * @param wordType char code for word type.
     * N =&gt; for nouns
     * V =&gt; for verbs
     * A =&gt; for adjectives
     * P =&gt; for generic pronouns
     */
    public String getRandomWord(char wordType)
    {
        String[] wordSet = null;
        switch (wordType)
        {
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
        // nextInt(n) returns an index from 0 to n-1, so every entry of the chosen list can be
        // picked.
        return wordSet[SimpleVocabulary.random.nextInt(wordSet.length)];
    }

    /**
     * Will choose a deterministic word from the vocabulary, selected by the seed modulo the size of the word list.
     * 
     * @param wordType char code for word type.
     * N =&gt; for nouns
     * V =&gt; for verbs
     * A =&gt; for adjectives
     * P =&gt; for generic pronouns
     */
    public String getMockWord(char wordType, Integer seed)
    {
        String[] wordSet = null;
        switch (wordType)
        {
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
        // Java's remainder keeps the sign of the seed, so the seed must be non-negative or the
        // index falls outside the array. A null seed throws at intValue. For example, seed 10 with
        // the 9 verbs gives index 1, "Sits".
        return wordSet[seed.intValue() % wordSet.length];
    }

    /**
     * {@link SecureRandom} for use with getRandomWord
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * Mock words depend on each list's order and length. Adding, removing or reordering entries
     * changes the word every existing seed maps to.
     */
    static String[] adjectives =
    { "White", "Blue", "Green", "Red", "Brown", "Yellow", "Orange", "Lavender", "Purple", "Violet", "Large", "Big", "Small", "Thin", "Thick", "Heavy", "Light", "Tiny", "Round",
            "Long", "Clever", "Happy", "Cool", "Quick", "Bright", "Smart", "Stylish", "Modern", "Rectangular", "Clear" };

    /**
     * "Golf Ball" contains a space, so a phrase can have more space-separated tokens than format
     * characters.
     */
    static String[] nouns =
    { "Door", "Window", "Shade", "Blanket", "Pillow", "Sofa", "Couch", "Chair", "Cabinet", "Lamp", "Frame", "Picture", "Spoon", "Fork", "Dish", "Plate", "Knob", "TV", "Radio",
            "Table", "Nightstand", "Sky", "Mirror", "Drape", "Shore", "Beach", "Tree", "Flower", "Pedal", "Bottle", "Football", "Softball", "Golf Ball", "Soccerball",
            "Basketball", "Automobile", "Truck", "Book", "Bag", "Coat", "Jacket", "Shirt", "Computer", "Phone", "Flashlight", "Egg", "Carpet", "Desk", "Piano", "Guitar", "Violin",
            "Train", "Toothbrush" };

    static String[] pronouns =
    { "Her", "His", "Their", "My", "Your", "Our", "The" };

    static String[] verbs =
    { "Runs", "Sits", "Glows", "Radiates", "Shines", "Shimmers", "Dances", "Sings", "Walks" };
}
