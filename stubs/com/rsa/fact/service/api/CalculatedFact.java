/*
 * Stand-in for the fact-metadata service's CalculatedFact (another product's module, which
 * cannot be had): a fact computed by a predictor, before or after the risk analysis. Running it
 * follows the analyzers' own predictor runs: name, default, max, predict, then the value goes
 * into the facts under the fact's name.
 */
package com.rsa.fact.service.api;

import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.forensic.FactCalculator;
import com.rsa.csd.api.forensic.FactCalculatorValue;
import com.rsa.csd.api.forensic.ForensicRiskMap;
import com.rsa.csd.api.forensic.facts.calculator.BooleanPredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.DoublePredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.IntegerPredictorValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A fact with the predictor that computes it.
 */
public class CalculatedFact extends com.rsa.fact.service.api.Fact {

    /**
     * When the fact is computed.
     */
    public enum EntryPoint {
        preRiskAnalysis,
        postRiskAnalysis
    }

    /**
     * Key under which a post-analysis predictor finds the event's facts in its internal map.
     */
    public static final String FACTS_KEY = "facts";

    private EntryPoint entryPoint;
    private FactCalculator factCalculator;

    public EntryPoint getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(EntryPoint entryPoint) {
        this.entryPoint = entryPoint;
    }

    public FactCalculator getFactCalculator() {
        return factCalculator;
    }

    public void setFactCalculator(FactCalculator factCalculator) {
        this.factCalculator = factCalculator;
    }

    /**
     * Runs the predictor over the analyzer's internal map, with its default and max from the
     * analyzer's DefaultMap and MaxMap (none: no default, max -1), and adds its value to
     * outFacts.
     */
    public FactCalculatorValue execPredictor(FactCalculator calculator, String name, Event pendingEvent,
            Map internalMap, ForensicRiskMap defaultMap, ForensicRiskMap maxMap, Fact outFacts) throws Exception {
        String def = defaultMap == null ? null : (String) defaultMap.getRiskMap().get(name);
        String max = maxMap == null ? null : (String) maxMap.getRiskMap().get(name);
        return run(calculator, name, def, max == null ? -1 : Double.parseDouble(max), internalMap, outFacts);
    }

    /**
     * Runs the predictor after the risk analysis, over a map holding the event's facts under
     * FACTS_KEY, and adds its value to the facts.
     */
    public FactCalculatorValue execPredictor(FactCalculator calculator, String name, Fact facts) throws Exception {
        Map<String, Object> internalMap = new HashMap<String, Object>();
        internalMap.put(FACTS_KEY, facts);
        return run(calculator, name, null, -1, internalMap, facts);
    }

    private static FactCalculatorValue run(FactCalculator calculator, String name, String def, double max,
            Map internalMap, Fact outFacts) throws Exception {
        calculator.setName(name);
        calculator.setDefaultValue(def);
        calculator.setMax(max);
        calculator.predict(internalMap);
        FactCalculatorValue value = calculator.getValue();
        if (value instanceof BooleanPredictorValue) {
            outFacts.add(name, Boolean.valueOf(((BooleanPredictorValue) value).getValue()));
        } else if (value instanceof DoublePredictorValue) {
            outFacts.add(name, Double.valueOf(((DoublePredictorValue) value).getValue()));
        } else if (value instanceof IntegerPredictorValue) {
            outFacts.add(name, Integer.valueOf(((IntegerPredictorValue) value).getValue()));
        }
        return value;
    }
}
