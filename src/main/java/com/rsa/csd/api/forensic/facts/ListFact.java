package com.rsa.csd.api.forensic.facts;

import java.util.List;

/**
 * A forensic fact holding a list, such as device match candidates or results.
 */
public class ListFact extends ObjectFact {

    public ListFact(String name, List value) {
        // Keeps the list given, not a copy.
        super(name, value);
    }

    public List getValue() {
        return (List) super.getValue();
    }
}
