/*
 * Stand-in for the fact-metadata service's MetaDataFactList (another product's module, which
 * cannot be had): the product's predefined facts by name. FactServiceImpl registers its
 * predefined facts here.
 */
package com.rsa.fact.service.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The predefined facts.
 */
public final class MetaDataFactList {

    /** Predefined facts by name, in the order they were registered. */
    public static final Map<String, Fact> facts = Collections.synchronizedMap(new LinkedHashMap<String, Fact>());

    private MetaDataFactList() {
    }
}
