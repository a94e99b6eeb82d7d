package com.rsa.csd.api.forensic.facts.calculator;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.facts.ScreenSettingsHashFact;
import com.rsa.csd.api.facts.UserAgentHashFact;

import java.util.Date;
import java.util.Map;

/**
 * Current versus history: true when the current value differs from the one the history gives
 * (numbers by value, texts ignoring case). The user agent and screen histories hold the hash code
 * of their history fact, 0 when there is none; for them the current value is hashed the same way.
 */
public abstract class HistoryPredictor extends AbstractPredictor {

    /** How the current value is brought to the form the history holds. */
    protected enum Hash {
        NONE, USER_AGENT, SCREEN;

        Object of(Object current) {
            // Null stays null, so a missing current value gives the default.
            if (this == NONE || current == null) {
                return current;
            }
            String text = current.toString();
            Date never = new Date(0);
            // Only the text varies; flag, date and score are fixed so equal texts build equal
            // facts.
            Object fact = this == USER_AGENT
                    ? new UserAgentHashFact(text, true, never, RSAScore.MIN_SCORE)
                    : new ScreenSettingsHashFact(text, true, never, RSAScore.MIN_SCORE);
            return new Integer(fact.hashCode());
        }
    }

    private static final Integer NO_HASH = new Integer(0);

    private final String currentKey;
    private final String historyKey;
    private final Hash hash;

    protected HistoryPredictor(String currentKey, String historyKey, Hash hash) {
        super(BOOLEAN);
        this.currentKey = currentKey;
        this.historyKey = historyKey;
        this.hash = hash;
    }

    protected Object compute(Map internalMap) {
        Object current = hash.of(internalMap.get(currentKey));
        Object history = internalMap.get(historyKey);
        // A history of Integer 0 counts as none for every hash kind.
        if (current == null || history == null || NO_HASH.equals(history)) {
            return null;
        }
        boolean same;
        // Two numbers compare by value, so 5 and 5.0 match; a number against text compares text,
        // where 5.0 reads "5.0" and does not match "5".
        if (current instanceof Number && history instanceof Number) {
            same = ((Number) current).doubleValue() == ((Number) history).doubleValue();
        } else {
            same = current.toString().equalsIgnoreCase(history.toString());
        }
        return Boolean.valueOf(!same);
    }
}
