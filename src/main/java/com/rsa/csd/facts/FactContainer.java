/*
 * Keeps each fact in a concurrent sorted map under its full dotted path. A read walks from this
 * container down its chain of base containers and returns the first hit. getOverlay registers a
 * child container whose base is this one. commitOverlays copies an overlay's facts, its own nested
 * overlays first, into this map, and rollbackOverlays closes and empties them. exists, getChildren
 * and toString read a merged copy built by view(), and every name handed out comes from nameOf,
 * which falls back to a made-up definition when none is registered.
 */
package com.rsa.csd.facts;

import com.rsa.csd.api.facts.AbstractFactory;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.FactName;
import com.rsa.csd.api.facts.InitializationException;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.api.facts.PrimitiveFactContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The fact tree: every fact is stored under its dotted path, so a path can hold a value and
 * have facts below it at the same time.
 * <p>
 * An overlay is a FactContainer on top of this one: reads look in the overlay first and then in
 * the facts below it, writes stay in the overlay. The maps are concurrent because analyzers that
 * run asynchronously read through their own overlays while the transaction writes.
 */
public class FactContainer implements PrimitiveFactContainer {

    private static final Logger logger = Logger.getLogger(FactContainer.class);

    /**
     * Static, so the warning about missing definitions is logged at most once per JVM, on the
     * first InitializationException met.
     */
    private static boolean missingNamesLogged = false;

    /**
     * The value stored by {@link #add(String, Object)}.
     */
    private static class Value implements PrimitiveFact {
        private final Object value;

        Value(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }

        public String toString() {
            return String.valueOf(value);
        }
    }

    private static class Tuple implements Fact.FactTuple {
        private final FactName name;
        private final Object value;

        Tuple(FactName name, Object value) {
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
     * One entry per path; "a.b" and "a.b.c" are separate entries, so a path can hold a value and
     * have facts below it.
     */
    private final Map<String, PrimitiveFact> facts = new ConcurrentSkipListMap<String, PrimitiveFact>();

    /**
     * Null for a root container; for an overlay, the container its reads fall through to.
     */
    private final FactContainer base;

    /**
     * Copy-on-write, so commitOverlays and rollbackOverlays iterate over a snapshot while
     * getOverlay may add to the list.
     */
    private final List<FactContainer> overlays = new CopyOnWriteArrayList<FactContainer>();

    /**
     * Set only by the parent's rollbackOverlays; after that, add and setFact refuse writes.
     * Volatile so writer threads see it.
     */
    private volatile boolean closed = false;

    public FactContainer() {
        this(null);
    }

    private FactContainer(FactContainer base) {
        this.base = base;
    }

    public void add(String path, Object value) throws PathException, AccessException {
        checkPath(path);
        checkOpen(path);
        facts.put(path, new Value(value));
    }

    /**
     * Rethrows the checked path and access errors as unchecked ones. A null fact is stored as a
     * Value holding null, so the path still counts as present for containsFact.
     */
    public void setFact(String path, PrimitiveFact fact) {
        try {
            checkPath(path);
            checkOpen(path);
        } catch (PathException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (AccessException e) {
            throw new IllegalStateException(e.getMessage());
        }
        facts.put(path, fact != null ? fact : new Value(null));
    }

    public PrimitiveFact getFact(String path) {
        return path == null ? null : lookup(path);
    }

    /**
     * With create set, a missing path gets a null-valued fact in this container and that fact is
     * returned. The result is never null then.
     */
    public PrimitiveFact getFactIfExist(String path, boolean create) throws PathException, AccessException {
        checkPath(path);
        PrimitiveFact fact = lookup(path);
        if (fact == null && create) {
            add(path, null);
            fact = lookup(path);
        }
        return fact;
    }

    public Object getValue(String path) throws PathException, NotFoundException {
        checkPath(path);
        PrimitiveFact fact = lookup(path);
        if (fact == null) {
            throw new NotFoundException("No fact at " + path);
        }
        return fact.getValue();
    }

    public boolean containsFact(String path) {
        return path != null && lookup(path) != null;
    }

    /**
     * depth counts levels below path. With path "a" and depth 1, "a.b" matches but "a.b.c" needs
     * depth 2. The keys are sorted, so every key under "a." follows the tailMap start, and the
     * scan stops at the first key without that prefix.
     */
    public boolean exists(String path, int depth) {
        if (containsFact(path)) {
            return true;
        }
        if (path == null || depth <= 0) {
            return false;
        }
        String prefix = path + ".";
        for (String key : view().tailMap(prefix).keySet()) {
            if (!key.startsWith(prefix)) {
                break;
            }
            if (key.substring(prefix.length()).split("\\.").length <= depth) {
                return true;
            }
        }
        return false;
    }

    public Iterator getChildren(String consumer, int filter) {
        List<Fact.FactTuple> tuples = new ArrayList<Fact.FactTuple>();
        // Every fact in the merged view is offered, at all depths and not only direct children.
        // The list is filled at once, so writes made later do not show in the iterator.
        for (Map.Entry<String, PrimitiveFact> entry : view().entrySet()) {
            Object value = entry.getValue().getValue();
            FactName name = nameOf(entry.getKey(), value);
            if (AbstractFactory.accepts(name, consumer, filter)) {
                tuples.add(new Tuple(name, value));
            }
        }
        return Collections.unmodifiableList(tuples).iterator();
    }

    public Fact getOverlay() {
        FactContainer overlay = new FactContainer(this);
        overlays.add(overlay);
        return overlay;
    }

    /**
     * Nested overlays commit first, so their facts reach the overlay before it is copied here.
     * remove(key, value) drops an entry only if it is unchanged, so a value rewritten after the
     * put stays in the overlay for the next commit. Overlays stay registered and open after a
     * commit.
     */
    public void commitOverlays() {
        for (FactContainer overlay : overlays) {
            overlay.commitOverlays();
            for (Map.Entry<String, PrimitiveFact> entry : overlay.facts.entrySet()) {
                facts.put(entry.getKey(), entry.getValue());
                overlay.facts.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * An overlay is closed before it is cleared, so a write that arrives afterwards fails instead
     * of landing in a discarded map.
     */
    public void rollbackOverlays() {
        for (FactContainer overlay : overlays) {
            overlay.rollbackOverlays();
            overlay.closed = true;
            overlay.facts.clear();
        }
        overlays.clear();
    }

    /**
     * @return one "path=value" line per fact, in path order
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, PrimitiveFact> entry : view().entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }

    /**
     * The definition of a fact name, or, for a name with no definition, one that logs the fact
     * under its full name, is visible to every consumer and takes its type from the value.
     */
    static FactName nameOf(String path, Object value) {
        try {
            return AbstractFactory.getFactName(path);
        } catch (NotFoundException e) {
            // not defined: described below
        } catch (InitializationException e) {
            if (!missingNamesLogged) {
                missingNamesLogged = true;
                logger.warn("Fact names are logged in full: " + e.getMessage());
            }
        }
        // A null value is typed "String", a Date or subclass "Date", and anything else by its
        // simple class name, e.g. an Integer gives "Integer".
        String type = value == null ? "String"
                : value instanceof Date ? "Date" : value.getClass().getSimpleName();
        return new FactName(path, path, type, Collections.<String>emptySet());
    }

    private static void checkPath(String path) throws PathException {
        // Rejects empty segments: ".a", "a." and "a..b" fail, while "a" and "a.b" pass.
        if (path == null || path.length() == 0 || path.startsWith(".") || path.endsWith(".")
                || path.indexOf("..") >= 0) {
            throw new PathException("Malformed fact path: " + path);
        }
    }

    private void checkOpen(String path) throws AccessException {
        if (closed) {
            throw new AccessException("Cannot write " + path + ": the overlay was rolled back");
        }
    }

    private PrimitiveFact lookup(String path) {
        // The nearest container wins, so an overlay's value shadows the same path below it.
        for (FactContainer f = this; f != null; f = f.base) {
            PrimitiveFact fact = f.facts.get(path);
            if (fact != null) {
                return fact;
            }
        }
        return null;
    }

    /**
     * @return every fact seen from this container, the overlay's own ones over those below it
     */
    private SortedMap<String, PrimitiveFact> view() {
        // Each call builds a fresh TreeMap, so callers can iterate it while writes continue. The
        // base's facts go in first, and the overlay's putAll then replaces any entry with the same
        // path.
        if (base == null) {
            return new TreeMap<String, PrimitiveFact>(facts);
        }
        SortedMap<String, PrimitiveFact> view = base.view();
        view.putAll(facts);
        return view;
    }
}
