package com.taldania.forensic.drools;

/**
 * Holds the text of an internal error in the PolicyDecision engine.
 */
public class InternalError {

    /**
     * Same simple name as java.lang.InternalError; inside this package the name resolves to this
     * class.
     */
    private String text;

    /**
     * Creates an internal error with the given text.
     *
     * @param text the String data.
     */
    public InternalError(String text) {
        this.text = text;
    }

    /**
     * Returns the error text.
     *
     * @return the String data.
     */
    public String getText() {
        return text;
    }

}
