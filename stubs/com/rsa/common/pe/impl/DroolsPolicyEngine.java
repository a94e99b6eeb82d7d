/*
 * Stand-in for the policy engine module's Drools engine (another product's module, which cannot
 * be had). It hands on to drools-compiler 7: DRL text is compiled into a knowledge base, and
 * each run gets a stateless session whose fired rules are recorded in the DroolsResult
 * inserted with the facts.
 */
package com.rsa.common.pe.impl;

import com.rsa.common.pe.PolicyEngineException;
import com.rsa.common.pe.datatypes.DroolsResult;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.apache.log4j.Logger;
import org.drools.core.impl.InternalKnowledgeBase;
import org.drools.core.impl.KnowledgeBaseFactory;
import org.kie.api.event.rule.AfterMatchFiredEvent;
import org.kie.api.event.rule.DefaultAgendaEventListener;
import org.kie.api.io.ResourceType;
import org.kie.api.runtime.ClassObjectFilter;
import org.kie.api.runtime.StatelessKieSession;
import org.kie.internal.builder.KnowledgeBuilder;
import org.kie.internal.builder.KnowledgeBuilderFactory;
import org.kie.internal.io.ResourceFactory;

/**
 * Compiles DRL and allocates sessions.
 */
public final class DroolsPolicyEngine {

    private static final Logger logger = Logger.getLogger(DroolsPolicyEngine.class);

    private DroolsPolicyEngine() {
    }

    /**
     * Compiles all the readers' DRL into one knowledge base. The readers are read to the end
     * and closed.
     *
     * @throws PolicyEngineException when any of the rules does not compile
     */
    public static InternalKnowledgeBase compile(List<Reader> readers) throws PolicyEngineException {
        KnowledgeBuilder builder = KnowledgeBuilderFactory.newKnowledgeBuilder();
        try {
            for (Reader reader : readers) {
                builder.add(ResourceFactory.newReaderResource(reader), ResourceType.DRL);
            }
        } catch (RuntimeException e) {
            throw new PolicyEngineException("Unable to read the rules", e);
        } finally {
            for (Reader reader : readers) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.warn("Unable to close a rules reader", e);
                }
            }
        }
        if (builder.hasErrors()) {
            throw new PolicyEngineException("The rules do not compile: " + builder.getErrors());
        }
        InternalKnowledgeBase knowledgeBase = KnowledgeBaseFactory.newKnowledgeBase();
        knowledgeBase.addPackages(builder.getKnowledgePackages());
        return knowledgeBase;
    }

    /**
     * A new stateless session over the knowledge base. Each rule that fires is added to every
     * DroolsResult among the executed facts.
     *
     * @throws IllegalStateException when no knowledge base has been compiled
     */
    public static StatelessKieSession allocate(InternalKnowledgeBase knowledgeBase) {
        if (knowledgeBase == null) {
            throw new IllegalStateException("No rules have been compiled");
        }
        StatelessKieSession session = knowledgeBase.newStatelessKieSession();
        session.addEventListener(new DefaultAgendaEventListener() {
            @Override
            public void afterMatchFired(AfterMatchFiredEvent event) {
                String ruleName = event.getMatch().getRule().getName();
                for (Object result : event.getKieRuntime().getObjects(new ClassObjectFilter(DroolsResult.class))) {
                    ((DroolsResult) result).getFiredProductionRules().add(ruleName);
                }
            }
        });
        return session;
    }
}
