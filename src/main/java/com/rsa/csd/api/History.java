package com.rsa.csd.api;

import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.taldania.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The access history of a user or a device: for each history fact name, the values seen and how
 * often and when each was seen. Histories are made and read back by {@link HistoryFactory}.
 */
public class History {

    /** Key of the format version in the serialized form; the entries are keyed 0, 1, 2... */
    static final String VERSION_KEY = "V";

    /**
     * A LinkedHashMap keeps names in insertion order, so serialization and trimming see entries in
     * the order they were first added.
     */
    private final Map<String, List<HistoryFact>> facts = new LinkedHashMap<String, List<HistoryFact>>();

    private final int version;

    private final boolean refreshHistory;

    History(HistoryFact[] initialFacts, int version, boolean refreshHistory) {
        this.version = version;
        this.refreshHistory = refreshHistory;
        for (HistoryFact fact : initialFacts) {
            add(fact);
        }
    }

    /**
     * Adds the history facts of the set (other facts are skipped): a value already in the history
     * counts one more access, a new value becomes a new entry.
     */
    public void add(ForensicFactSet factSet) {
        for (Object item : factSet.getFacts()) {
            // getFacts may hold map entries or bare facts; for an entry, its value is taken.
            Object fact = item instanceof Map.Entry ? ((Map.Entry) item).getValue() : item;
            // Unknown facts, like those getFirst returns for a name with no entry, are skipped so
            // they never become entries.
            if (fact instanceof HistoryFact && !((HistoryFact) fact).isUnknown()) {
                add((HistoryFact) fact);
            }
        }
    }

    private void add(HistoryFact fact) {
        List<HistoryFact> entries = facts.get(fact.getName());
        if (entries == null) {
            entries = new ArrayList<HistoryFact>();
            facts.put(fact.getName(), entries);
        }
        // HistoryFact.equals decides what counts as the same value. A match merges the access into
        // the stored entry, so each value keeps a single entry.
        int index = entries.indexOf(fact);
        if (index >= 0) {
            entries.get(index).addAccess(fact);
        } else {
            entries.add(fact);
        }
    }

    /**
     * @return an Iterator over every entry of the name, empty when there is none
     */
    public Iterator getAll(String factName) {
        List<HistoryFact> entries = facts.get(factName);
        // Iterates a copy, so the history may change during iteration, and remove() on the
        // iterator throws UnsupportedOperationException.
        return entries == null ? Collections.emptyList().iterator()
                : Collections.unmodifiableList(new ArrayList<HistoryFact>(entries)).iterator();
    }

    /**
     * @return the entry first seen, or an unknown fact when the name has no entry
     */
    public HistoryFact getFirst(String factName) {
        HistoryFact first = null;
        for (HistoryFact fact : entries(factName)) {
            // Strict comparison: when first accesses are equal, the entry added earlier stays.
            if (first == null || fact.getFirstAccess().before(first.getFirstAccess())) {
                first = fact;
            }
        }
        return first != null ? first : HistoryFact.unknown(factName);
    }

    /**
     * @return the entry last seen, or an unknown fact when the name has no entry
     */
    public HistoryFact getLast(String factName) {
        HistoryFact last = null;
        for (HistoryFact fact : entries(factName)) {
            // Not-before comparison: when last accesses are equal, the entry added later wins,
            // unlike getFirst.
            if (last == null || !fact.getLastAccess().before(last.getLastAccess())) {
                last = fact;
            }
        }
        return last != null ? last : HistoryFact.unknown(factName);
    }

    /**
     * @return the entry seen most often (of two, the one seen last), or an unknown fact when the
     *         name has no entry
     */
    public HistoryFact getNorm(String factName) {
        HistoryFact norm = null;
        for (HistoryFact fact : entries(factName)) {
            // Equal counts go to the entry last accessed latest; if that is also equal, the entry
            // added later wins.
            if (norm == null || fact.getCount() > norm.getCount()
                    || (fact.getCount() == norm.getCount() && !fact.getLastAccess().before(norm.getLastAccess()))) {
                norm = fact;
            }
        }
        return norm != null ? norm : HistoryFact.unknown(factName);
    }

    /**
     * @return whether the history was read in a format version other than the factory's, so that
     *         it should be replaced by a new one
     */
    public boolean isRefreshHistory() {
        return refreshHistory;
    }

    /**
     * Serializes the history into at most maxChars characters. Entries are left out until it
     * fits: first those seen least often (of two, the one last seen longest ago), keeping each
     * name's first entry; then, if need be, the first entries last seen longest ago.
     */
    public String toSerializedString(int maxChars) {
        List<HistoryFact> kept = new ArrayList<HistoryFact>();
        for (List<HistoryFact> entries : facts.values()) {
            kept.addAll(entries);
        }
        String serialized = serialize(kept);
        // Removes one entry per pass and serializes again. Once every entry is gone, the
        // version-only string is returned even if it is still longer than maxChars.
        while (serialized.length() > maxChars && !kept.isEmpty()) {
            kept.remove(leastUseful(kept));
            serialized = serialize(kept);
        }
        return serialized;
    }

    private List<HistoryFact> entries(String factName) {
        List<HistoryFact> entries = facts.get(factName);
        return entries != null ? entries : Collections.<HistoryFact>emptyList();
    }

    private String serialize(List<HistoryFact> entries) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // The version is always written, so HistoryFactory can recognise a history and tell
        // whether it is stale.
        map.put(VERSION_KEY, Integer.toString(version));
        int i = 0;
        for (HistoryFact fact : entries) {
            // Keys run 0 to n-1 with no gaps, as HistoryFactory requires.
            map.put(Integer.toString(i++), fact.toSerializedString());
        }
        return Utils.encode(map, true);
    }

    private static HistoryFact leastUseful(List<HistoryFact> entries) {
        HistoryFact candidate = null;
        for (HistoryFact fact : entries) {
            // Example: name A has a1 (seen first, count 1) and a2 (count 5), and name B has b1
            // (count 3). a1 and b1 are each the first of their name, so a2 goes first despite its
            // count.
            if (!isFirstOfName(fact, entries) && (candidate == null || fact.getCount() < candidate.getCount()
                    || (fact.getCount() == candidate.getCount() && fact.getLastAccess().before(candidate.getLastAccess())))) {
                candidate = fact;
            }
        }
        // Only first-of-name entries remain, so drop the one whose last access is oldest.
        if (candidate == null) {
            for (HistoryFact fact : entries) {
                if (candidate == null || fact.getLastAccess().before(candidate.getLastAccess())) {
                    candidate = fact;
                }
            }
        }
        return candidate;
    }

    private static boolean isFirstOfName(HistoryFact fact, List<HistoryFact> entries) {
        for (HistoryFact other : entries) {
            if (other != fact && other.getName().equals(fact.getName())
                    && other.getFirstAccess().before(fact.getFirstAccess())) {
                return false;
            }
        }
        return true;
    }
}
