package com.rsa.csd.api.forensic.facts.calculator;

import java.util.Map;

/**
 * The distance between two cached values: two locations (GeoIpData, in km) or two numbers (such
 * as time zones). With a tolerance key the result is instead the flag "farther apart than the
 * tolerance".
 */
public abstract class DistancePredictor extends AbstractPredictor {

    private final String fromKey;
    private final String toKey;
    private final String toleranceKey;

    protected DistancePredictor(String fromKey, String toKey) {
        this(NUMERIC, fromKey, toKey, null);
    }

    protected DistancePredictor(String fromKey, String toKey, String toleranceKey) {
        this(BOOLEAN, fromKey, toKey, toleranceKey);
    }

    /**
     * The overload sets the type: NUMERIC without a tolerance key, BOOLEAN with one.
     */
    private DistancePredictor(String type, String fromKey, String toKey, String toleranceKey) {
        super(type);
        this.fromKey = fromKey;
        this.toKey = toKey;
        this.toleranceKey = toleranceKey;
    }

    /**
     * A null distance passes through in both modes; with a tolerance, a missing tolerance gives
     * the default.
     */
    protected Object compute(Map internalMap) {
        Double distance = distance(internalMap.get(fromKey), internalMap.get(toKey));
        if (distance == null || toleranceKey == null) {
            return distance;
        }
        Double tolerance = number(internalMap.get(toleranceKey));
        // Strictly greater: 50 km against a 50 km tolerance is false.
        return tolerance == null ? null : Boolean.valueOf(distance.doubleValue() > tolerance.doubleValue());
    }
}
