/*
 * Stand-in for the fact-metadata service's interface (another product's module, which cannot be
 * had): the facts the analyzers run predictors for.
 */
package com.rsa.fact.service.api;

import java.util.List;
import java.util.Map;

/**
 * Describes the facts of the product and of the client.
 */
public interface FactService {

    /**
     * @return every described fact
     */
    List<Fact> getFacts();

    /**
     * @return the predefined (not client-defined) facts by name
     */
    Map<String, Fact> getPredefinedFacts();
}
