package com.rsa.csd.api.forensic.facts.calculator;

import com.taldania.forensic.InternalFacts;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The number of spyware names of the spyware list found in the user agent string (a substring
 * test ignoring case, as the header analyzer makes it).
 */
public class SpywareRisk extends AbstractPredictor {

    public SpywareRisk() {
        super(NUMERIC);
    }

    protected Object compute(Map internalMap) {
        Object uas = internalMap.get(InternalFacts.CACHE_FACT_BROWSER_UAS);
        List names = list(internalMap, InternalFacts.CONFIG_SPYWARE_LIST);
        // No user agent or no configured list gives null; an empty list gives 0.
        if (uas == null || names == null) {
            return null;
        }
        // Both sides are lower-cased, so the match ignores case.
        String agent = uas.toString().toLowerCase();
        int found = 0;
        for (Iterator it = names.iterator(); it.hasNext();) {
            Object spy = it.next();
            // Null names are skipped; a name counts once however often it appears, but a name
            // listed twice counts twice.
            if (spy != null && agent.indexOf(spy.toString().toLowerCase()) != -1) {
                found++;
            }
        }
        return new Double(found);
    }
}
