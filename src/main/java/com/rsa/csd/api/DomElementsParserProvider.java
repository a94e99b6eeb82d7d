package com.rsa.csd.api;

import com.rsa.csd.utils.ParserProvider;

/**
 * A provider interface to be implemented, should always contains at least 
 * the abstract method parseDomElements().
 * 
 */
public interface DomElementsParserProvider extends ParserProvider {
    /**
     * A function that will parse a input string and return and instance of DomElements.
     *
     * @param domCollectString
     * @return DomElements object
     */
	public DomElements parseDomElements(String domCollectString);
}
