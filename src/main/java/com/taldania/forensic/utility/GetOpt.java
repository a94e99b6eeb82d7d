package com.taldania.forensic.utility;

/**
 * Command-line option parser in the manner of POSIX getopt. The option string lists the option
 * letters; a letter followed by ':' takes an argument, given either joined ("-afile") or as the
 * next word ("-a file"). Letters without arguments may be grouped ("-xv"). Parsing stops at the
 * first word that is not an option, at a lone "-", or after "--".
 */
public class GetOpt {
    private final String[] args;
    private final String optString;
    /** Index in args of the word being parsed. */
    private int optIndex = 0;
    /** Position of the next option letter within the current word; 0 when a new word starts. */
    private int charIndex = 0;
    private String optArg = null;

    public GetOpt(String[] args, String optString) {
        this.args = args;
        this.optString = optString;
    }

    /**
     * Returns the next option letter, '?' for an unknown letter or a missing argument, or -1 when
     * no options remain.
     */
    public int getopt() {
        // Cleared first, so optArgGet never returns the argument of an earlier option.
        optArg = null;
        if (charIndex == 0) {
            // Stops without consuming the word, so optIndexGet points at the first operand; a lone
            // "-" counts as an operand.
            if (optIndex >= args.length || !args[optIndex].startsWith("-")
                    || args[optIndex].length() == 1) {
                return -1;
            }
            // "--" itself is consumed, so optIndexGet points past it.
            if (args[optIndex].equals("--")) {
                optIndex++;
                return -1;
            }
            charIndex = 1;
        }
        String word = args[optIndex];
        char letter = word.charAt(charIndex++);
        int spec = optString.indexOf(letter);
        // ':' only marks options with arguments in optString, so it is never an option itself.
        if (letter == ':' || spec < 0) {
            System.err.println("Unknown option -" + letter);
            nextWordIfDone(word);
            return '?';
        }
        if (spec + 1 < optString.length() && optString.charAt(spec + 1) == ':') {
            if (charIndex < word.length()) {
                optArg = word.substring(charIndex);
            } else if (optIndex + 1 < args.length) {
                // The next word is taken as the argument even when it starts with '-'.
                optArg = args[++optIndex];
            } else {
                System.err.println("Option -" + letter + " requires an argument");
                // The word is consumed so the next call does not read the letter again.
                optIndex++;
                charIndex = 0;
                return '?';
            }
            optIndex++;
            charIndex = 0;
        } else {
            nextWordIfDone(word);
        }
        return letter;
    }

    /**
     * Returns the argument of the option last returned by getopt, or null.
     */
    public String optArgGet() {
        return optArg;
    }

    /**
     * Returns the index in args of the first word after the options.
     */
    public int optIndexGet() {
        return optIndex;
    }

    /**
     * Moves to the next word after the last letter of a group such as "-xv".
     */
    private void nextWordIfDone(String word) {
        if (charIndex >= word.length()) {
            optIndex++;
            charIndex = 0;
        }
    }
}
