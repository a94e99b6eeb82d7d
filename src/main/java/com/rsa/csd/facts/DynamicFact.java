package com.rsa.csd.facts;

import com.rsa.csd.api.facts.AbstractFactory;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.FactName;
import com.rsa.csd.api.facts.InitializationException;
import com.rsa.csd.api.facts.NotFoundException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.log4j.Logger;

/**
 * A named fact whose values are set by simple name and whose sub-facts hang in children. A value
 * <code>v</code> of a fact named <code>a.b</code> is the fact <code>a.b.v</code>; its definition,
 * if any, gives the type the value is converted to.
 */
public class DynamicFact {

    protected static final Logger logger = Logger.getLogger(DynamicFact.class);

    protected FactName factName;

    /**
     * Insertion order is kept, so iteration and toString list values in the order they were first
     * set. Setting a value again keeps its place.
     */
    protected Map<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * The key is used only by toString; the names of a child's tuples come from the child's own
     * factName.
     */
    protected Map<String, DynamicFact> children = new LinkedHashMap<String, DynamicFact>();

    /**
     * One value met while iterating.
     */
    protected static class DynamicFactTuple implements Fact.FactTuple {
        private final FactName name;
        private final Object value;

        public DynamicFactTuple(FactName name, Object value) {
            this.name = name;
            this.value = value;
        }

        public FactName getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * Yields the values of the fact that pass the filter, then those of its children. Subclasses
     * extend {@link #findNext(Fact)}, which must leave the next tuple in nextTuple (null at the
     * end); the constructor calls {@link #init()} and then finds the first tuple.
     */
    protected class FactIterator implements Iterator {

        protected final String consumer;
        protected final int filter;
        protected Fact.FactTuple nextTuple;

        private final Fact inputFact;
        private Iterator<Map.Entry<String, Object>> valueIter;
        private Iterator<DynamicFact> childIter;
        private Iterator childTuples;

        public FactIterator(String consumer, int filter, Fact inputFact) {
            this.consumer = consumer;
            this.filter = filter;
            this.inputFact = inputFact;
            init();
            // This runs from the constructor, before a subclass's own constructor body and field
            // initializers. An override of init or findNext must not rely on them.
            findNext(inputFact);
        }

        protected void init() {
        }

        protected void findNext(Fact inputFact) {
            nextTuple = null;
            // The iterators run over the live maps; changing values or children during iteration
            // makes a later findNext throw ConcurrentModificationException.
            if (valueIter == null) {
                valueIter = values.entrySet().iterator();
                childIter = children.values().iterator();
            }
            while (valueIter.hasNext()) {
                Map.Entry<String, Object> entry = valueIter.next();
                FactName name = FactContainer.nameOf(fullName(entry.getKey()), entry.getValue());
                if (AbstractFactory.accepts(name, consumer, filter)) {
                    nextTuple = new DynamicFactTuple(name, entry.getValue());
                    return;
                }
            }
            // Children with no accepted tuple are skipped, and nextTuple stays null once the last
            // child is used up. The walk is depth first, because each child yields its own values
            // before its children.
            while (childTuples == null || !childTuples.hasNext()) {
                if (!childIter.hasNext()) {
                    return;
                }
                childTuples = childIter.next().getChildren(consumer, filter, inputFact);
            }
            nextTuple = (Fact.FactTuple) childTuples.next();
        }

        public boolean hasNext() {
            return nextTuple != null;
        }

        public Object next() {
            if (nextTuple == null) {
                throw new NoSuchElementException();
            }
            Fact.FactTuple tuple = nextTuple;
            // The following tuple is found before this one is returned, so hasNext always answers
            // for the next call.
            findNext(inputFact);
            return tuple;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Names the fact. A fact that already holds values keeps its name, since they were named
     * after it.
     *
     * @throws AccessException if the fact holds values
     */
    public void setFactName(FactName name) throws AccessException {
        if (!values.isEmpty()) {
            // The message names the current name, which stays in place.
            throw new AccessException("Fact " + factName + " holds values and cannot be renamed");
        }
        this.factName = name;
    }

    public Object get(String name) {
        return values.get(name);
    }

    /**
     * Stores the value, converted to the type its fact definition gives.
     *
     * @throws ConversionException if the value cannot be converted
     */
    public void set(String name, Object value) throws ConversionException {
        Class type = null;
        try {
            // A missing definition, or no registry at all, leaves the value as given.
            type = AbstractFactory.getFactName(fullName(name)).getProperty().getValueClass();
        } catch (NotFoundException e) {
            // no definition: stored as given
        } catch (InitializationException e) {
            // no definitions: stored as given
        }
        // Null is stored as null. With a definition whose value class is Integer, the string "5"
        // is stored as the Integer 5.
        values.put(name, (type != null && value != null) ? ConvertUtils.convert(value, type) : value);
    }

    /**
     * @return an Iterator of {@link Fact.FactTuple}, with the filter flags of
     *         {@link Fact#getChildren(String, int)}
     */
    public Iterator getChildren(String consumer, int filter, Fact inputFact) {
        return new FactIterator(consumer, filter, inputFact);
    }

    /**
     * One "name=value" line per value and per value of the children, each starting with leader.
     */
    protected String toString(String leader) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            sb.append(leader).append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        for (Map.Entry<String, DynamicFact> child : children.entrySet()) {
            // Each level adds its key to the leader: value k of child x prints as x.k=value.
            sb.append(child.getValue().toString(leader + child.getKey() + "."));
        }
        return sb.toString();
    }

    public String toString() {
        return toString("");
    }

    private String fullName(String name) {
        // For a fact named a.b, the name v becomes a.b.v; an unnamed fact uses v itself.
        return factName == null ? name : factName.getName() + "." + name;
    }
}
