/*
 * Compiles all configured rule files into one knowledge base and gives every created decision its
 * own session from it. accept reads one Reader per mappings value through the config lookup, skips
 * files that cannot be read, and compiles the rest together. create ignores the policy type and
 * allocates a session from the current knowledge base.
 */
package com.taldania.forensic.drools;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.forensic.PolicyDecision;
import com.rsa.common.pe.PolicyEngineException;
import com.rsa.common.pe.impl.DroolsPolicyEngine;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.drools.core.impl.InternalKnowledgeBase;

public class PolicyDecisionFactoryDroolsV5 extends AbstractPolicyDecisionFactory {

    private InternalKnowledgeBase knowledgeBase;

    /**
     * Keys appear only in error messages; each value is the location passed to lookupReader.
     */
    private Map<String, String> mappings;

    @Override
    public void accept(ConfigLookup configLookup) {
        if (configLookup != null) {
            List<Reader> readers = new ArrayList<>();
            if (mappings != null) {
                Set<String> keys = mappings.keySet();
                Reader reader;
                for (String key : keys) {
                    reader = null;
                    try {
                        reader = configLookup.lookupReader(mappings.get(key), null);
                    } catch (PassMarkConfigException e) {
                        logger.error("Error reading rules file : " + key, e);
                    }
                    if (reader != null) {
                        readers.add(reader);
                    }
                }
            }
            // If compilation fails, knowledgeBase keeps its previous value, which is null before
            // the first success.
            synchronized (this) {
                try {
                    knowledgeBase = DroolsPolicyEngine.compile(readers);
                } catch (PolicyEngineException e) {
                    logger.error("Error compiling rule files", e);
                }
            }
        } else {
            logger.error("Failed to load the policy rules since configLookup is null");
        }
    }

    @Override
    public PolicyDecision create(String type) {
        return new PolicyDecisionDroolsV5(DroolsPolicyEngine.allocate(knowledgeBase));
    }

    public void setMappings(Map<String, String> mappings) {
        this.mappings = mappings;
    }

    public Map<String, String> getMappings() {
        return mappings;
    }

}
