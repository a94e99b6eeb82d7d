package com.rsa.csd.api;

import com.rsa.csd.api.forensic.facts.HistoryFact;
import com.taldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes access histories and reads them back from their serialized form (the config object
 * "historyFactory"). Its version is written into every history; a history read in another
 * version asks to be refreshed ({@link History#isRefreshHistory()}), so raising the version
 * discards the stored histories.
 */
public class HistoryFactory {

    private int version = 1;

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return a history holding the given facts
     */
    public History newHistory(HistoryFact[] facts) {
        return new History(facts, version, false);
    }

    /**
     * @return the history serialized in the string, or null for a null or empty string
     * @throws PassMarkException if the string does not hold a readable history
     */
    public History fromString(String serialized) throws PassMarkException {
        if (Utils.isNull(serialized)) {
            return null;
        }
        Map<String, String> map;
        try {
            map = Utils.decode(serialized, true);
        } catch (Exception e) {
            throw new PassMarkException("Unreadable history: " + serialized, e);
        }
        String storedVersion = map.get(History.VERSION_KEY);
        if (storedVersion == null) {
            throw new PassMarkException("Not a history: " + serialized);
        }
        List<HistoryFact> facts = new ArrayList<HistoryFact>();
        // Reads 0, 1, 2 and so on up to the first missing index.
        for (int i = 0; map.containsKey(Integer.toString(i)); i++) {
            facts.add(HistoryFact.fromSerializedString(map.get(Integer.toString(i))));
        }
        // Every key besides V must be a consecutive index. Example: keys V, 0, 1, 3 read two facts
        // against three expected, and the string is rejected.
        if (facts.size() != map.size() - 1) {
            throw new PassMarkException("Unreadable history: " + serialized);
        }
        // Rebuilt under the factory's current version, so the next serialization writes that
        // version even when the stored one differed.
        return new History(facts.toArray(new HistoryFact[facts.size()]), version,
                !storedVersion.equals(Integer.toString(version)));
    }
}
