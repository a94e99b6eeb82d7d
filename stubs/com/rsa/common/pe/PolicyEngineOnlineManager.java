/*
 * Stand-in for the external policy manager's online engine (another product's module, which
 * cannot be had). Each organisation's policy is a DRL resource; it is compiled through
 * DroolsPolicyEngine and run over the event's facts. A rule's policy data is its metadata:
 *   @action("DENY")                     outcome action (an ActionCode name; none: "NONE")
 *   @authMethods("OOBEMAIL,OOBPHONE")   authentication methods the rule requires
 *   @customFacts("amountBand")          client-defined facts returned with the result
 *   @caseOutcome("ON_FAILURE")          cases to create, one per listed ActionOutcome
 *   @test(true)                         a test rule: recorded, but does not decide
 * and its salience ranks it among the fired production rules. The rules see the FactWrapper
 * and the datatypes.RequestContext as facts.
 */
package com.rsa.common.pe;

import com.rsa.aabo.policymanager.dto.ContextDTO;
import com.rsa.aabo.policymanager.dto.CreateCaseForActionDTO;
import com.rsa.aabo.policymanager.dto.RuleActionsDTO;
import com.rsa.aabo.policymanager.dto.RuleDetailedDTO;
import com.rsa.common.pe.datatypes.FactWrapper;
import com.rsa.common.pe.datatypes.PolicyRunResult;
import com.rsa.common.pe.datatypes.RequestContext;
import com.rsa.common.pe.impl.DroolsPolicyEngine;
import com.rsa.common.pe.statistics.StatisticsService;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.drools.core.impl.InternalKnowledgeBase;
import org.drools.core.spi.Activation;
import org.kie.api.definition.rule.Rule;
import org.kie.api.event.rule.AfterMatchFiredEvent;
import org.kie.api.event.rule.DefaultAgendaEventListener;
import org.kie.api.runtime.StatelessKieSession;
import org.springframework.core.io.Resource;

/**
 * Runs organisations' policies; the Spring bean "policyEngineManager".
 */
public class PolicyEngineOnlineManager {

    private static final Logger logger = Logger.getLogger(PolicyEngineOnlineManager.class);

    private Map<String, Resource> policies = new HashMap<String, Resource>();
    private StatisticsService statisticsService;

    private final Map<String, InternalKnowledgeBase> knowledgeBases = new ConcurrentHashMap<String, InternalKnowledgeBase>();
    private final Map<String, Long> loadedVersions = new ConcurrentHashMap<String, Long>();

    /**
     * @param policies organisation name to the DRL resource of its policy
     */
    public void setPolicies(Map<String, Resource> policies) {
        this.policies = policies;
    }

    public void setStatisticsService(StatisticsService statisticsService) {
        this.statisticsService = statisticsService;
    }

    /**
     * Drops every compiled policy and compiles them all again.
     */
    public synchronized void reset() throws PolicyEngineException {
        knowledgeBases.clear();
        loadedVersions.clear();
        for (String org : policies.keySet()) {
            load(org);
        }
    }

    /**
     * Compiles again the policies whose resources changed since they were compiled.
     *
     * @return whether any policy was compiled
     */
    public synchronized boolean refresh() throws PolicyEngineException {
        boolean refreshed = false;
        for (String org : policies.keySet()) {
            Long loaded = loadedVersions.get(org);
            if (loaded == null || loaded.longValue() != version(policies.get(org))) {
                load(org);
                refreshed = true;
            }
        }
        return refreshed;
    }

    /**
     * Runs the policy of the context's organisation.
     */
    public PolicyRunResult executePolicy(ContextDTO context, FactWrapper facts, RequestContext requestContext) {
        List<String> orgs = context.getOrgName() == null ? Collections.<String>emptyList()
                : Collections.singletonList(context.getOrgName());
        PolicyRunResult result = run(orgs, facts, requestContext);
        storeStats(context, facts, result);
        return result;
    }

    /**
     * Runs the policies of the organisations in the order given (an organisation's parents
     * first); a null list runs none.
     */
    public PolicyRunResult executePolicy(List orgs, FactWrapper facts, RequestContext requestContext) {
        List<String> orgNames = new ArrayList<String>();
        if (orgs != null) {
            for (Object org : orgs) {
                orgNames.add(String.valueOf(org));
            }
        }
        PolicyRunResult result = run(orgNames, facts, requestContext);
        storeStats(new ContextDTO(requestContext.getOrgName()), facts, result);
        return result;
    }

    private void storeStats(ContextDTO context, FactWrapper facts, PolicyRunResult result) {
        if (statisticsService != null) {
            statisticsService.storeStats(context, facts, result);
        }
    }

    private PolicyRunResult run(List<String> orgs, FactWrapper facts, RequestContext requestContext) {
        final PolicyRunResult result = new PolicyRunResult();
        for (String org : orgs) {
            InternalKnowledgeBase knowledgeBase = knowledgeBase(org);
            if (knowledgeBase == null) {
                continue;
            }
            StatelessKieSession session = DroolsPolicyEngine.allocate(knowledgeBase);
            session.addEventListener(new DefaultAgendaEventListener() {
                @Override
                public void afterMatchFired(AfterMatchFiredEvent event) {
                    Rule rule = event.getMatch().getRule();
                    RuleDetailedDTO fired = new RuleDetailedDTO(rule.getName(),
                            ((Activation) event.getMatch()).getSalience(), actions(rule.getMetaData()));
                    if (Boolean.valueOf(String.valueOf(rule.getMetaData().get("test"))).booleanValue()) {
                        result.getFiredTestRules().add(fired);
                    } else {
                        result.getFiredProductionRules().add(fired);
                    }
                }
            });
            session.execute(Arrays.asList(facts, requestContext));
        }
        return result;
    }

    private InternalKnowledgeBase knowledgeBase(String org) {
        InternalKnowledgeBase knowledgeBase = knowledgeBases.get(org);
        if (knowledgeBase == null && policies.containsKey(org)) {
            synchronized (this) {
                try {
                    knowledgeBase = knowledgeBases.containsKey(org) ? knowledgeBases.get(org) : load(org);
                } catch (PolicyEngineException e) {
                    throw new IllegalStateException("The policy of " + org + " cannot be loaded", e);
                }
            }
        }
        return knowledgeBase;
    }

    private InternalKnowledgeBase load(String org) throws PolicyEngineException {
        Resource resource = policies.get(org);
        long version = version(resource);
        Reader reader;
        try {
            reader = new InputStreamReader(resource.getInputStream(), "UTF-8");
        } catch (IOException e) {
            throw new PolicyEngineException("Unable to read the policy of " + org + " from " + resource, e);
        }
        InternalKnowledgeBase knowledgeBase = DroolsPolicyEngine.compile(Collections.singletonList(reader));
        knowledgeBases.put(org, knowledgeBase);
        loadedVersions.put(org, Long.valueOf(version));
        logger.info("Loaded the policy of " + org + " from " + resource);
        return knowledgeBase;
    }

    private static long version(Resource resource) {
        try {
            return resource.lastModified();
        } catch (IOException e) {
            return -1;
        }
    }

    private static RuleActionsDTO actions(Map<String, Object> metaData) {
        Object action = metaData.get("action");
        List<CreateCaseForActionDTO> caseCreations = new ArrayList<CreateCaseForActionDTO>();
        for (String outcome : list(metaData.get("caseOutcome"))) {
            caseCreations.add(new CreateCaseForActionDTO(Action.ActionOutcome.valueOf(outcome)));
        }
        return new RuleActionsDTO(action == null ? "NONE" : action.toString(), list(metaData.get("authMethods")),
                list(metaData.get("customFacts")), caseCreations);
    }

    private static List<String> list(Object commaSeparated) {
        List<String> values = new ArrayList<String>();
        if (commaSeparated != null) {
            for (String value : commaSeparated.toString().split(",")) {
                if (value.trim().length() > 0) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }
}
