/*
 * Holds one name and its string value as a mutable pair; both stay null until set, and nothing
 * checks either.
 */
package com.rsa.csd.api.event.attribute;

/**
 * A value with a name.
 */
public class NamedValue {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
