package com.rsa.csd.api.facts;

import com.rsa.csd.facts.FactNameRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The registry of fact name definitions. The definitions are loaded once, on first use, from
 * {@link FactNameRegistry#RESOURCE} on the class path.
 */
public abstract class AbstractFactory {

    /**
     * One registry is shared by every caller. It is created lazily and only inside the
     * synchronized getFactory.
     */
    private static AbstractFactory factory;

    /**
     * @return the definition of the name, or null when there is none
     */
    protected abstract FactName findFactName(String name);

    /**
     * @return every definition, in name order
     */
    protected abstract Collection<FactName> getFactNames();

    /**
     * Synchronized so that concurrent first calls build a single registry. If the constructor
     * throws, factory stays null and the next call tries again.
     */
    private static synchronized AbstractFactory getFactory() throws InitializationException {
        if (factory == null) {
            factory = new FactNameRegistry();
        }
        return factory;
    }

    /**
     * @return the definition of the fact name
     * @throws InitializationException when the definitions cannot be loaded
     * @throws NotFoundException when the name has no definition
     */
    public static FactName getFactName(String name) throws InitializationException, NotFoundException {
        // Null is turned into NotFoundException, so callers never receive a null definition.
        FactName factName = getFactory().findFactName(name);
        if (factName == null) {
            throw new NotFoundException("No definition for fact " + name);
        }
        return factName;
    }

    /**
     * Lists the defined fact names that pass the filter for the consumer, with the flags of
     * {@link Fact#getChildren(String, int)} (0 lists every name).
     *
     * @return an Iterator of {@link FactName}
     * @throws InitializationException when the definitions cannot be loaded
     */
    public static Iterator queryFactNames(String consumer, int filter) throws InitializationException {
        // The matches are copied into a new list. The returned iterator keeps the registry's name
        // order and cannot change the registry.
        List<FactName> result = new ArrayList<FactName>();
        for (FactName name : getFactory().getFactNames()) {
            if (accepts(name, consumer, filter)) {
                result.add(name);
            }
        }
        return result.iterator();
    }

    /**
     * Filter flags: 1 keeps names visible to the consumer, 2 names the consumer needs, 8 names of
     * primitive values.
     */
    public static boolean accepts(FactName name, String consumer, int filter) {
        // Flags combine as AND. Needed implies visible, so filter 3 keeps the same names as 2.
        // Bits other than 1, 2 and 8 have no effect.
        if ((filter & 1) != 0 && !name.isVisible(consumer)) {
            return false;
        }
        if ((filter & 2) != 0 && !name.isNecessary(consumer)) {
            return false;
        }
        // Primitive here means a Property type listed in FactName.Property, Date included.
        if ((filter & 8) != 0 && !name.getProperty().isPrimitive()) {
            return false;
        }
        return true;
    }
}
