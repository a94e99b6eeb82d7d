package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;
import com.rsa.csd.api.forensic.FactCalculator;
import com.rsa.csd.api.forensic.FactCalculatorValue;
import com.rsa.csd.api.forensic.ForensicRiskMap;
import com.rsa.csd.api.forensic.facts.DoubleFact;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.utils.IpUtils;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of the predictors. A predictor reads its inputs from the internal map that a risk analyzer
 * fills (the {@link InternalFacts} keys and the configured lists and maps) and leaves one value of
 * its type in {@link #getValue()}: a Boolean, Double or Integer predictor value under its name.
 * <p>
 * The subclasses state their inputs and compute the result in {@link #compute(Map)}; when an input
 * is missing the result is the configured default, parsed by the predictor's type. Numeric results
 * (and defaults) above the configured max are clamped to it; a max of -1 means none is set.
 */
public abstract class AbstractPredictor implements FactCalculator {

    private static Logger logger = Logger.getLogger(AbstractPredictor.class);

    /** The value types, as the forensic log names them. */
    public static final String BOOLEAN = "bool";
    public static final String NUMERIC = "num";
    public static final String INTEGER = "int";

    /** The key of a risk map's entry for everything the map does not name. */
    protected static final String FALLBACK = "XX";

    protected String name;
    protected FactCalculatorValue value;
    protected String defaultValue;
    /**
     * -1 means no max. setResult clamps only when the max is above 0, so a max of 0 or below never
     * clamps.
     */
    protected double max = -1;
    /**
     * Fixed at construction. Any type other than BOOLEAN or INTEGER yields a double value.
     */
    protected final String type;

    protected AbstractPredictor(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMax() {
        return max;
    }

    public FactCalculatorValue getValue() {
        return value;
    }

    /**
     * Computes the value, or takes the default when an input is missing; returns the same map.
     */
    public Map predict(Map internalMap) {
        Object result = compute(internalMap);
        if (result == null) {
            resetDefault();
            // Logged after resetDefault, so the message shows the default that was taken.
            logNullFactMsg(logger);
        } else {
            setResult(result);
        }
        // Returns the given map, not a copy.
        return internalMap;
    }

    /**
     * The result (a Boolean or a Number), or null when an input is missing.
     */
    protected abstract Object compute(Map internalMap);

    /**
     * Sets the value from the configured default: "true" for a boolean predictor, a number for the
     * others. A missing or unreadable default gives false or 0.
     */
    protected void resetDefault() {
        if (BOOLEAN.equals(type)) {
            // Boolean.valueOf is true only for "true" in any case; null or other text gives false.
            setResult(Boolean.valueOf(defaultValue));
        } else {
            // Example: "0.5" gives 0.5, and a max of 0.3 then makes it 0.3.
            Double number = number(defaultValue);
            if (number == null) {
                logger.warn("no usable default for predictor " + name + ": " + defaultValue);
                // Falls back to 0 rather than leaving the value null, so getValue always has a
                // result after predict.
                number = new Double(0);
            }
            setResult(number);
        }
    }

    /**
     * Stores a result as the value of this predictor's type, clamping numbers to the max.
     */
    private void setResult(Object result) {
        if (BOOLEAN.equals(type)) {
            // A boolean predictor's compute must return a Boolean; anything else throws
            // ClassCastException here.
            value = new BooleanPredictorValue(name, ((Boolean) result).booleanValue());
            return;
        }
        double number = ((Number) result).doubleValue();
        // Clamps only from above, with no lower bound. Example: a max of 10 turns 12.7 into 10 and
        // leaves -5 as it is.
        if (max > 0 && number > max) {
            number = max;
        }
        if (INTEGER.equals(type)) {
            // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
            value = new IntegerPredictorValue(name, (int) number);
        } else {
            value = new DoublePredictorValue(name, number);
        }
    }

    protected void logNullFactMsg(Logger log) {
        // The guard avoids building the message, and calling toString on the value, when debug is
        // off.
        if (log.isDebugEnabled()) {
            log.debug("input missing for predictor " + name + ", default used: " + value);
        }
    }

    protected static boolean nullValue(Map internalMap, String key) {
        // An absent key and a key mapped to null both count as missing.
        return internalMap.get(key) == null;
    }

    /**
     * A flag read from a Boolean, from a number or a numeric text (1 is true) or from the text
     * "true"; null for null.
     */
    protected static Boolean bool(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        Double number = number(v);
        // Example: 1, "1" and "1.0" are true; 2, "0" and "yes" are false; " TRUE " is true.
        return Boolean.valueOf(number != null ? number.doubleValue() == 1 : "true".equalsIgnoreCase(v.toString().trim()));
    }

    /**
     * A number read from a Number, a DoubleFact or a numeric text; null for anything else.
     */
    protected static Double number(Object v) {
        if (v instanceof Number) {
            return new Double(((Number) v).doubleValue());
        }
        if (v instanceof DoubleFact) {
            return new Double(((DoubleFact) v).getValue());
        }
        if (v instanceof String) {
            try {
                // Surrounding spaces are allowed, and Double.valueOf also accepts "NaN" and
                // "Infinity".
                return Double.valueOf(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The distance between two locations in km, or between two numbers; null when either is
     * missing or has no position.
     */
    protected static Double distance(Object from, Object to) {
        double d;
        if (from instanceof GeoIpData && to instanceof GeoIpData) {
            d = ((GeoIpData) from).getDistance((GeoIpData) to);
        } else if (from instanceof Number && to instanceof Number) {
            // Example: 3 and 7.5 give 4.5. A GeoIpData paired with a Number gives null.
            d = Math.abs(((Number) from).doubleValue() - ((Number) to).doubleValue());
        } else {
            return null;
        }
        // A NaN distance, as from a location without a position, becomes null so callers take the
        // default.
        return Double.isNaN(d) ? null : new Double(d);
    }

    /**
     * The map configured under the key: a plain map, or the map of a ForensicRiskMap.
     */
    protected static Map table(Map internalMap, String key) {
        Object v = internalMap.get(key);
        if (v instanceof ForensicRiskMap) {
            return ((ForensicRiskMap) v).getRiskMap();
        }
        // Anything else under the key, a list included, gives null.
        return v instanceof Map ? (Map) v : null;
    }

    protected static List list(Map internalMap, String key) {
        Object v = internalMap.get(key);
        // Anything else under the key, a map included, gives null.
        return v instanceof List ? (List) v : null;
    }

    /**
     * True when a list or map entry names the item: the same text ignoring case or, for an IP
     * address, an address or range ("first-last", "address/prefix") that holds it.
     */
    protected static boolean entryMatches(Object entry, String item) {
        if (entry == null) {
            return false;
        }
        // Only the entry is trimmed; the item is compared as given.
        String text = entry.toString().trim();
        if (text.equalsIgnoreCase(item)) {
            return true;
        }
        // Range parsing runs only when the item is an address and the entry an address or range,
        // so other text never reaches it.
        if (!IpUtils.isIpAddr(item) || !(IpUtils.isIpAddr(text) || IpUtils.isIpRange(text))) {
            return false;
        }
        BigInteger[] range = IpUtils.toBigIntRange(text);
        return IpUtils.between(range[0], range[1], IpUtils.toBigInteger(item));
    }
}
