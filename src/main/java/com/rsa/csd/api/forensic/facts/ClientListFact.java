package com.rsa.csd.api.forensic.facts;

import com.rsa.csd.api.ClientFact;
import com.rsa.csd.api.forensic.ForensicWriter;

import java.io.IOException;
import java.util.List;

/**
 * A client fact holding a list of values, such as the user values of a policy extension.
 */
public class ClientListFact implements ClientFact {

    private String name;
    private Object value;

    public ClientListFact(String name, List values) {
        this.name = name;
        // Keeps the list given, not a copy, so later changes to it show in the fact.
        this.value = values;
    }

    public String getName() {
        return name;
    }

    public boolean hasValue() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Any object may be set, but write lists items only for a List.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Writes the fact as one group holding each value of the list.
     */
    public void write(ForensicWriter writer) throws IOException {
        writer.beginFact(name);
        writer.beginGroup();
        // A null or non-list value still writes one empty group, so every written fact has exactly
        // one group.
        if (value instanceof List) {
            for (Object item : (List) value) {
                // String.valueOf writes a null item as the text "null".
                writer.writeValue(String.valueOf(item));
            }
        }
        writer.endGroup();
        writer.endFact();
    }
}
