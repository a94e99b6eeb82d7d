/*
 * Stand-in for the fact-metadata service's FactCategory (another product's module, which cannot
 * be had): the kinds of fact the service describes.
 */
package com.rsa.fact.metadata;

/**
 * Kinds of fact: built into the product, defined by the client, or calculated by a predictor.
 */
public enum FactCategory {
    PREDEFINED,
    CUSTOM,
    CALCULATED
}
