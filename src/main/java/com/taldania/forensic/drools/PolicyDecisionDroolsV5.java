/*
 * Runs one policy decision through a stateless Kie session. The constructor sets the session's
 * "logger" global and creates an empty DroolsResult. executeRules passes the fact container and
 * that result together in a single execute call, and preProcessOutcome takes the fired production
 * rule names from the result.
 */
package com.taldania.forensic.drools;

import com.taldania.forensic.PolicyDecision;
import com.rsa.common.pe.datatypes.DroolsResult;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.facts.Fact;

import java.util.Arrays;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.kie.api.runtime.StatelessKieSession;

public class PolicyDecisionDroolsV5 extends AbstractPolicyDecisionDrools implements PolicyDecision {

    private static final String LOGGER = "logger";
    private Logger logger = Logger.getLogger(this.getClass());
    private StatelessKieSession session;
    private DroolsResult runResult;

    public PolicyDecisionDroolsV5(StatelessKieSession session) {
        this.session = session;
        init();
    }

    private void init() {
        session.setGlobal(LOGGER, logger);
        runResult = new DroolsResult();
    }

    @Override
    public void establishFacts(Fact fact_map) {
        // The facts are kept even when loading configuration fails; that error is only logged.
        this.factContainer = fact_map;
        try {
            loadConfigValues();
        }
        catch (PassMarkException pe) {
            logger.error("Policy Decision Configuration error: ", pe);
        }
    }

    @Override
    public void executeRules() {
        session.execute(new LinkedList<>(Arrays.asList(factContainer, runResult)));
    }

    @Override
    protected boolean preProcessOutcome() {
        firedRules = runResult.getFiredProductionRules();
        return true;
    }

    @Override
    protected void postProcessOutcome() {}
}
