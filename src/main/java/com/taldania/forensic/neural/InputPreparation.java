package com.taldania.forensic.neural;

import java.util.List;

/**
 * An interface for determining the inputs to a neural network from a list of outcomes from ForensicAnalyzer's.
 *
 */
public interface InputPreparation {
    /**
     * Returns one value per entry of inputs, in the same order, taken from the analyzer or
     * predictor outcomes.
     */
    double[] prepareInputs(List outcomes, String[] inputs);
}
