/*
 * Runs, after risk analysis, the predictor of each calculated fact whose entry point is post-risk
 * analysis against the incoming fact context, and hands that same context back. The fact service
 * must be set through setFactService before analyze is called, because analyze reads the fact list
 * from it on every call. The last context passed in is kept in a field. The other Analyzer methods
 * do nothing or return null or false.
 */
package com.rsa.csd.forensic;

import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.forensic.FactCalculator;
import com.rsa.fact.service.api.CalculatedFact;
import com.rsa.fact.service.api.FactService;

import java.util.List;

import org.apache.log4j.Logger;

public class PostRiskAnalyzer implements Analyzer {

    private static Logger logger = Logger.getLogger(PostRiskAnalyzer.class);

    private FactService factService = null;

    protected Fact incomingFacts = null;

    /**
     * @return the factService
     */
    public FactService getFactService() {
        return factService;
    }

    /**
     * @param factService the factService to set
     */
    public void setFactService(FactService factService) {
        this.factService = factService;
    }

    /**
     * Executes the predictors of all calculated facts whose entry point is post risk analysis.
     * @param incomingFacts A fact context holding information about the incoming audit message.
     * @return the incomingFacts fact map.
     */
    public Object analyze(Fact incomingFacts) {
        // A null context is returned unchanged, so no predictor runs and the stored context keeps
        // its previous value.
        if (incomingFacts == null) {
            logger.debug("incoming facts of PostRiskAnalyzer is null");
            return incomingFacts;
        }
        // The field is overwritten on every call with a non-null context.
        this.incomingFacts = incomingFacts;

        List<? extends com.rsa.fact.service.api.Fact> allFacts = factService.getFacts();
        try {
            for (com.rsa.fact.service.api.Fact factWrapper : allFacts) {
                if (factWrapper instanceof CalculatedFact) {
                     // Calculated facts with any other entry point, and facts that are not
                     // CalculatedFact, are skipped.
                     if (((CalculatedFact)factWrapper).getEntryPoint() == CalculatedFact.EntryPoint.postRiskAnalysis){
                         FactCalculator calculator = ((CalculatedFact) factWrapper).getFactCalculator();
                         ((CalculatedFact) factWrapper).execPredictor(calculator, factWrapper.getName(), incomingFacts);
                     }
                }
            }
        } catch (Exception e) {
            // The first exception from any predictor ends the loop, so the facts after it are not
            // run; the context is still returned to the caller.
            logger.error("Error occurred in loading configuration for Analyzer",e);
            return incomingFacts;
        }
        return incomingFacts;
    }

    public void systemInit() {
    }

    public Object update(Fact incomingFacts, Object risk_state) {
        return null;
    }

    public void commit(Fact incomingFacts, Object risk_state) {
    }

    public Object notify(NotifyInfo nfi) {
        return null;
    }

    public boolean isAsyncEnabled() {
        // The setter below ignores its argument, so this always reports false.
        return false;
    }

    public void setAsyncEnabled(boolean enabled) {

    }

    public boolean isWaitForPriors() {
        return false;
    }

    public void setWaitForPriors(boolean wait_override) {
    }


}
