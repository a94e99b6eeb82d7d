/*
 * Reads the definitions resource once, in the constructor, and turns each entry into a FactName
 * kept in a sorted map. findFactName and getFactNames answer the base factory's lookups from that
 * map. A missing or unreadable resource throws InitializationException, so no registry exists
 * without its definitions.
 */
package com.rsa.csd.facts;

import com.rsa.csd.api.facts.AbstractFactory;
import com.rsa.csd.api.facts.FactName;
import com.rsa.csd.api.facts.InitializationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Fact name definitions read from the class path resource {@link #RESOURCE}, a properties file
 * with one line per fact: <code>name = CODE[;Type[;consumer,consumer...]]</code>. The type
 * defaults to String; with no consumers every consumer may see the fact.
 */
public class FactNameRegistry extends AbstractFactory {

    public static final String RESOURCE = "com/rsa/csd/facts/factnames.properties";

    /**
     * Keyed by full fact name, so getFactNames yields the definitions in name order.
     */
    private final Map<String, FactName> names = new TreeMap<String, FactName>();

    public FactNameRegistry() throws InitializationException {
        Properties props = new Properties();
        InputStream in = FactNameRegistry.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new InitializationException("Fact name definitions not found: " + RESOURCE);
        }
        try {
            // The inner finally closes the stream even when load fails. An IOException from either
            // the load or the close becomes an InitializationException.
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new InitializationException("Unable to read fact name definitions " + RESOURCE, e);
        }
        for (String name : props.stringPropertyNames()) {
            // The limit of -1 keeps empty trailing fields. "CODE;;web, ivr" gives a blank type,
            // read as String, and the consumers {web, ivr}; "CODE" alone gives String and no
            // consumers.
            String[] parts = props.getProperty(name).split(";", -1);
            String type = parts.length > 1 && parts[1].trim().length() > 0 ? parts[1].trim() : "String";
            Set<String> consumers = new LinkedHashSet<String>();
            if (parts.length > 2) {
                for (String consumer : parts[2].split(",")) {
                    if (consumer.trim().length() > 0) {
                        consumers.add(consumer.trim());
                    }
                }
            }
            names.put(name, new FactName(name, parts[0].trim(), type, consumers));
        }
    }

    protected FactName findFactName(String name) {
        return names.get(name);
    }

    protected Collection<FactName> getFactNames() {
        // TreeMap.values() is a view backed by the map, not a copy.
        return names.values();
    }
}
