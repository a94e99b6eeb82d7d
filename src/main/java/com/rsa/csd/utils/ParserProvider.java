package com.rsa.csd.utils;

/**
 * Parses one kind of client-supplied text (geolocation, DOM elements, JavaScript events, mobile
 * SDK data) into its object form.
 */
public interface ParserProvider {

    /**
     * The object parsed from the text; its type depends on the provider.
     */
    Object parse(String value);
}
