package com.rsa.csd.api.facts;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.forensic.facts.HistoryFact;

import java.util.Date;

/**
 * The user agent string of a browser. The history keeps only the hash code of the
 * text, so this fact's hash code is that of the text it was made from.
 */
public class UserAgentHashFact extends HistoryFact {

    /**
     * The first serialized field; it must stay distinct from the other history type codes.
     */
    public static final char TYPE_CODE = 'U';

    public UserAgentHashFact(String userAgent, boolean enrollment, Date timestamp, RSAScore risk) {
        // Only String.hashCode is kept, so two agents with the same hash merge into one entry. A
        // null text throws.
        this(userAgent.hashCode(), enrollment, timestamp, risk);
    }

    /**
     * @param hash the hash code of the text, as read back from a history
     */
    public UserAgentHashFact(int hash, boolean enrollment, Date timestamp, RSAScore risk) {
        super("unmapped.hist_user_agent_hash", Integer.valueOf(hash), enrollment, timestamp, risk);
    }

    public Integer getValue() {
        return (Integer) super.getValue();
    }

    protected char getTypeCode() {
        return TYPE_CODE;
    }
}
