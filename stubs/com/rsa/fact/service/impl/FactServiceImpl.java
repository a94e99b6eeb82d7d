/*
 * Stand-in for the fact-metadata service (another product's module, which cannot be had): the
 * Spring bean "factService", holding the facts its context defines. Its predefined facts are
 * registered in MetaDataFactList.
 */
package com.rsa.fact.service.impl;

import com.rsa.fact.service.api.CustomFact;
import com.rsa.fact.service.api.Fact;
import com.rsa.fact.service.api.FactService;
import com.rsa.fact.service.api.MetaDataFactList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fact service over a configured list of facts.
 */
public class FactServiceImpl implements FactService {

    private List<Fact> facts = new ArrayList<Fact>();

    /**
     * @param facts the described facts: Fact, CustomFact and CalculatedFact beans
     */
    public void setFacts(List<Fact> facts) {
        this.facts = new ArrayList<Fact>(facts);
        for (Fact fact : facts) {
            if (!(fact instanceof CustomFact)) {
                MetaDataFactList.facts.put(fact.getName(), fact);
            }
        }
    }

    public List<Fact> getFacts() {
        return facts;
    }

    public Map<String, Fact> getPredefinedFacts() {
        Map<String, Fact> predefined = new LinkedHashMap<String, Fact>();
        for (Fact fact : facts) {
            if (!(fact instanceof CustomFact)) {
                predefined.put(fact.getName(), fact);
            }
        }
        return predefined;
    }

    /**
     * @return the client-defined fact of that name, or null
     */
    public CustomFact getCustomFactByName(String name) {
        for (Fact fact : facts) {
            if (fact instanceof CustomFact && fact.getName() != null && fact.getName().equals(name)) {
                return (CustomFact) fact;
            }
        }
        return null;
    }
}
