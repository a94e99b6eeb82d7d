package com.rsa.csd.api.forensic.model;

/**
 * A scoring model: maps an input vector to one output value.
 */
public interface Model {

    /**
     * Implementations may hold working state; a NeuralNet serves one thread at a time.
     */
    public double callModel(double[] inputs);
}
