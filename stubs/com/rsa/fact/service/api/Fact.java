/*
 * Stand-in for the fact-metadata service's Fact (another product's module, which cannot be
 * had): the description of one fact, known by its name.
 */
package com.rsa.fact.service.api;

/**
 * A described fact (a bean, defined in the Spring context of the fact service).
 */
public class Fact {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
