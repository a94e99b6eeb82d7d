package com.taldania.forensic.neural;

import com.taldania.forensic.ForensicData;
import com.taldania.forensic.RiskAnalyzer;
import com.taldania.forensic.predictor.ModelOutput;
import com.rsa.csd.api.forensic.FactCalculator;
import com.rsa.csd.api.forensic.FactCalculatorValue;
import com.rsa.csd.api.forensic.facts.calculator.BooleanPredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.DoublePredictorValue;
import com.rsa.csd.api.forensic.facts.calculator.IntegerPredictorValue;
import com.rsa.csd.api.forensic.utility.ForensicUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A class to prepare inputs for the neural network from ForensicAnalyzer or Predictor outputs
 * 
 *
 */
public class NeuralInputPreparation implements InputPreparation {
    /**
     * Utility class for normalising and respresenting the inputs for the neural network from the FA/Predictor outputs
     *
     */
    public static class NeuralInput {

        /**
         * Constructor.
         *
         * @param test A ForensicData, ModelOutput or FactCalculator instance.
         */
        public NeuralInput(Object test) {
            // Only ForensicData, ModelOutput and FactCalculator are recognised. Any other object
            // leaves the name null and the value at unknown.
            if (test instanceof ForensicData) {
                ForensicData fd = (ForensicData) test;
                name = fd.getTestName();

                String fdValue = fd.getValue();
                if (fd.isBoolean()) {
                    // A boolean result maps to max for TRUE and min for FALSE. Any other value
                    // maps to unknown.
                    if (fdValue == RiskAnalyzer.TRUE) {
                        value = max;
                    } else if (fdValue == RiskAnalyzer.FALSE) {
                        value = min;
                    } else {
                        value = unknown;
                    }
                }

                // This is a separate if rather than an else. A result flagged as both boolean and
                // numeric ends with the squashed numeric value. A value that is not a number makes
                // Double.parseDouble throw NumberFormatException.
                if (fd.isCategorical() || fd.isNumeric()) {
                    value = ForensicUtils.squash(Double.parseDouble(fdValue), fd.getMaxRisk(), min, max);
                }
            } else if (test instanceof ModelOutput) {
                ModelOutput mo = (ModelOutput) test;
                name = mo.getName();
                // Model outputs are squashed into modelMin..max, which is 0..1 by default, rather
                // than min..max. The value must be a DoublePredictorValue or the cast throws
                // ClassCastException.
                value = ForensicUtils.squash(((DoublePredictorValue) mo.getValue()).getValue(), mo.getMax(), modelMin, max);
            } else if (test instanceof FactCalculator) {
                FactCalculator predictor = (FactCalculator) test;
                name = predictor.getName();

                FactCalculatorValue pval = predictor.getValue();
                if (pval instanceof DoublePredictorValue) {
                    double dValue = ((DoublePredictorValue) pval).getValue();
                    value = ForensicUtils.squash(dValue, predictor.getMax(), min, max);
                } else if ((Object) pval instanceof IntegerPredictorValue) {
                    int iValue = ((IntegerPredictorValue) (Object) pval).getValue();
                    // The int value widens to double and is squashed the same way as a double
                    // value.
                    value = ForensicUtils.squash(iValue, predictor.getMax(), min, max);
                } else if (pval instanceof BooleanPredictorValue) {
                    boolean bValue = ((BooleanPredictorValue) pval).getValue();
                    // True maps to max and false maps to min. Any value type not handled here
                    // leaves the value at unknown.
                    if (bValue) {
                        value = max;
                    } else {
                        value = min;
                    }
                }
            }
        }

        /**
         * Obtain the input value.
         *
         * @return The normalised input value.
         */
        public double getValue() {
            return value;
        }

        /**
         * Obtain the name of the input.
         *
         * @return The name.
         */
        public String getName() {
            return name;
        }

        private String name;
        /**
         * Starts at unknown, so an unrecognised input or value type still yields a neutral value.
         */
        private double value = unknown;
    }

    /**
     * Build a map of inputs stored under their names.
     *
     * @param inputList A list of input ForensicData or Predictors.
     * @return The map of normalised inputs.
     */
    public static Map getNeuralInputMap(List inputList) {
        // A null list gives an empty map. A later input with the same name replaces an earlier
        // one.
        Map map = new HashMap();

        if (inputList != null) {
            Iterator iter = inputList.iterator();

            while (iter.hasNext()) {
                Object inputObj = iter.next();
                NeuralInput input = new NeuralInput(inputObj);
                map.put(input.getName(), input);
            }
        }

        return map;
    }

    /**
     * Work through the list of expected inputs and build an array of normalised inputs from tests.
     *
     * @param inputMap The map of inputs collectd from all tests run so far.
     * @param itemList The list of expected inputs. This can be a subset of the inputs which have run.
     * @return An array of normalised inputs.
     */
    public double[] prepareInputs(Map inputMap, List itemList) {
        // The result has one slot per expected name, in itemList order. A name missing from
        // inputMap gets unknown and a warning.
        int numItems = itemList.size();

        double ret[] = new double[numItems];
        Iterator iter = itemList.iterator();

        int i = 0;
        while (iter.hasNext()) {
            String itemName = (String) iter.next();

            NeuralInput input = (NeuralInput) inputMap.get(itemName);

            double value = unknown;
            if (input == null) {
                logger.warn("No input value found for neural item " + itemName);
            } else {
                value = input.getValue();
            }
            ret[i++] = value;
        }

        return ret;
    }

    /**
     * Build a list of inputs to be passed to the neural network.
     *
     * @param outcomes A list of outcomes, which can be either ForensicData or Predictors.
     * @param itemList A list of expected inputs for the neural network.
     * @return An array of inputs which correspond to the expected inputs in the itemList.
     */
    @Override
    public double[] prepareInputs(List outcomes, String[] itemList) {
        // The result follows itemList order. An item with no matching outcome keeps the array
        // default of 0.0, which equals unknown only while unknown is 0.0.
        int numItems = itemList.length;

        double ret[] = new double[numItems];
        Object[] inputs = outcomes.toArray();
        int numInputs = inputs.length;

        for (int i = 0; i < numItems; i++) {
            // Get an item that is required for the neural network
            String item = itemList[i];

            // Loop through the analyser outcomes looking for a value
            boolean foundMatch = false;
            // The first outcome whose name matches is used. Later outcomes with the same name are
            // ignored.
            for (int j = 0; j < numInputs; j++) {
                Object orf = inputs[j];

                if (orf instanceof ForensicData) {
                    ForensicData fd = (ForensicData) orf;
                    String fdValue = fd.getValue();
                    if (fd.getTestName().equals(item)) {
                        foundMatch = true;

                        if (fd.isBoolean()) {
                            if (fdValue == RiskAnalyzer.TRUE) {
                                ret[i] = max;
                            } else if (fdValue == RiskAnalyzer.FALSE) {
                                ret[i] = min;
                            } else {
                                ret[i] = unknown;
                            }
                        }

                        if (fd.isCategorical() || fd.isNumeric()) {
                            ret[i] = ForensicUtils.squash(Double.parseDouble(fdValue), fd.getMaxRisk(), min, max);
                        }
                    }
                } else if (orf instanceof ModelOutput) {
                    ModelOutput mo = (ModelOutput) orf;
                    if (mo.getName().equals(item)) {
                        foundMatch = true;
                        ret[i] = ForensicUtils.squash(((DoublePredictorValue) mo.getValue()).getValue(), mo.getMax(), modelMin, max);
                    }
                } else if (orf instanceof FactCalculator) {
                    FactCalculator predictor = (FactCalculator) orf;
                    if (predictor.getName().equals(item)) {
                        foundMatch = true;
                        FactCalculatorValue pval = ((FactCalculator) orf).getValue();
                        if (pval instanceof DoublePredictorValue) {
                            double value = ((DoublePredictorValue) pval).getValue();
                            ret[i] = ForensicUtils.squash(value, ((FactCalculator) orf).getMax(), min, max);
                        } else if ((Object) pval instanceof IntegerPredictorValue) {
                            int value = ((IntegerPredictorValue) (Object) pval).getValue();
                            ret[i] = ForensicUtils.squash(value, ((FactCalculator) orf).getMax(), min, max);
                        } else if (pval instanceof BooleanPredictorValue) {
                            boolean value = ((BooleanPredictorValue) pval).getValue();
                            if (value) {
                                ret[i] = max;
                            } else {
                                ret[i] = min;
                            }
                        }
                    }
                }
                // Stop at the first match, so the earliest outcome for a name decides the value.
                if (foundMatch) {
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * By default, inputs fall in -1..1, model outputs in 0..1, and missing values are 0. These
     * fields are public and mutable, so changing them affects every later conversion.
     */
    public static double max = 1.0;
    public static double min = -1.0;
    public static double modelMin = 0.0;
    public static double unknown = 0.0;
    private static Logger logger = Logger.getLogger(NeuralInputPreparation.class);
}
