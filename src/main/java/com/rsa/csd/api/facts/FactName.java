package com.rsa.csd.api.facts;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The definition of one fact name: its dotted name, the short code it is logged under, the kind
 * of value it holds and the consumers (such as "logging.event") that use it.
 */
public class FactName {

    /**
     * The kind of value a fact holds, by type name ("String", "Integer", "Date", ...).
     */
    public static class Property {

        /**
         * Looked up by exact, case-sensitive type name. "string" or "int" is not primitive, and
         * getValueClass returns null for it.
         */
        private static final Map<String, Class> PRIMITIVES = new HashMap<String, Class>();
        static {
            PRIMITIVES.put("String", String.class);
            PRIMITIVES.put("Integer", Integer.class);
            PRIMITIVES.put("Long", Long.class);
            PRIMITIVES.put("Short", Short.class);
            PRIMITIVES.put("Float", Float.class);
            PRIMITIVES.put("Double", Double.class);
            PRIMITIVES.put("Boolean", Boolean.class);
            // Date counts as primitive, so filter flag 8 keeps date facts.
            PRIMITIVES.put("Date", Date.class);
        }

        private final String type;

        public Property(String type) {
            this.type = type;
        }

        /**
         * @return whether the value is a single string, number, boolean or date
         */
        public boolean isPrimitive() {
            return PRIMITIVES.containsKey(type);
        }

        /**
         * @return the class of a primitive value, or null for any other kind of value
         */
        public Class getValueClass() {
            return PRIMITIVES.get(type);
        }
    }

    private final String name;
    private final String code;
    private final Property property;
    private final Set<String> consumers;

    /**
     * @param consumers the consumers that need the fact; empty when every consumer may see it
     */
    public FactName(String name, String code, String type, Set<String> consumers) {
        this.name = name;
        this.code = code;
        // Any type name is accepted. An unknown name just makes the property non-primitive.
        this.property = new Property(type);
        // The set is wrapped, not copied, so later changes to the caller's set show through. A
        // null set throws NullPointerException.
        this.consumers = Collections.unmodifiableSet(consumers);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the short key the fact is logged under
     */
    public String getCode() {
        return code;
    }

    public Property getProperty() {
        return property;
    }

    /**
     * @return whether the consumer may see the fact: it is named, or no consumer is named
     */
    public boolean isVisible(String consumer) {
        // With consumers {"logging.event"}, the fact is visible only to "logging.event". With an
        // empty set it is visible to every consumer.
        return consumers.isEmpty() || consumers.contains(consumer);
    }

    /**
     * @return whether the definition names the consumer as one that needs the fact
     */
    public boolean isNecessary(String consumer) {
        // Unlike isVisible, an empty set makes the fact needed by no consumer.
        return consumers.contains(consumer);
    }

    public String toString() {
        return name;
    }
}
