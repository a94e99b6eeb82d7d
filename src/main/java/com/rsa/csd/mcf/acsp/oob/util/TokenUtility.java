/*
 * Builds random tokens of a requested length from a SecureRandom by drawing characters between
 * space and 'z' and keeping only those in the requested digit and letter classes. The TokenConfig
 * overload unpacks the config, the two-flag overload supplies a fresh SecureRandom, and every path
 * ends in random.
 */
package com.rsa.csd.mcf.acsp.oob.util;

import com.rsa.csd.mcf.acsp.oob.OOBTokenAcsp;

import java.security.SecureRandom;

import org.apache.log4j.Logger;

public class TokenUtility {
    protected static Logger logger = Logger.getLogger(OOBTokenAcsp.class);
    public static String generateRoamingToken(TokenConfig t){

        return generateRoamingToken(t.getTokenLength(),t.getTokenContainsNumbers(),t.getTokenContainsLetters());
    }

    public static String generateRoamingToken(int count, boolean numbersOnly, boolean lettersOnly) {
        final SecureRandom RANDOM = new SecureRandom();
        return generateRoamingToken(count, numbersOnly,lettersOnly,RANDOM);
    }

    public static String generateRoamingToken(int count, boolean numbersOnly, boolean lettersOnly, SecureRandom RANDOM) {
        String randomSequence = null;
        boolean letters=true;
        boolean numbers =true;
        // Exactly one flag set picks that class alone; both set or neither set fall through to the
        // else branch and allow letters and digits.
        if (numbersOnly && !lettersOnly){
            letters=false;
            numbers=true;
            logger.debug("Configuration set is Numbers Only in token : letters = " + letters + " numbers = " + numbers);
        }else if(lettersOnly && !numbersOnly) {
            letters=true;
            numbers=false;
            logger.debug("Configuration set is Letters Only in token : letters = " + letters + " numbers = " + numbers);
        }else{
            letters=true;
            numbers=true;
            logger.debug("Configuration set is Letters and Numbers in token : letters = " + letters + " numbers = " + numbers);
        }
        logger.debug("Random method called to generate token");
        randomSequence = random(count, 0, 0, letters, numbers,RANDOM);
        return randomSequence;
    }

    public static String random(int count, int start, int end, boolean letters, boolean numbers, SecureRandom random) {
        char[] chars = null;
        if (count == 0) {
            return "";
        } else if (count < 0) {
            throw new IllegalArgumentException("Requested random string length " + count + " is less than 0.");
        }
        // With start and end both zero, the draw range runs from ' ' (32) up to and including 'z'
        // (122), which is 91 values; only when both classes are off does it widen to the whole
        // non-negative int range.
        if ((start == 0) && (end == 0)) {
            end = 'z' + 1;
            start = ' ';
            if (letters == false && numbers == false) {
                start = 0;
                end = Integer.MAX_VALUE;
            }
        }

        StringBuffer buffer = new StringBuffer();
        int gap = end - start;

        while (count-- != 0) {
            char ch = 0;
            if (chars == null) {
                ch = (char) (random.nextInt(gap) + start);
            }
            if ((letters && numbers && Character.isLetterOrDigit(ch))
                    || (letters && Character.isLetter(ch))
                    || (numbers && Character.isDigit(ch))
                    || (!letters && !numbers)) {
                buffer.append(ch);
            } else {
                // A rejected character does not use up a slot, so the loop repeats until count
                // characters are kept; for digits only, 10 of the 91 values pass, so each
                // character takes about nine draws on average.
                count++;
            }
        }
        return buffer.toString();
    }

}
