package com.taldania.config.bean;

/**
 * The value of a config definition: a bean's XML text, or a resource's content (Base64 for binary
 * resources).
 */
public class ConfigValue {

    /**
     * the value
     */
    private String value;

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The value itself, so that a ConfigValue can be appended wherever its text is wanted.
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // May return null when no value has been set, so appending it then yields the text "null"
        // instead of failing.
        return this.value;
    }
}
