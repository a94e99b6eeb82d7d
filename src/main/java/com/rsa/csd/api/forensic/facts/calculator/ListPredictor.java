package com.rsa.csd.api.forensic.facts.calculator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * List membership: true when the item cached under one key is on the configured list under
 * another (see {@link AbstractPredictor#entryMatches}: same text ignoring case, or an IP address
 * within a listed range). A missing item or list, or an item equal to the "unknown" value given,
 * gives the default.
 */
public abstract class ListPredictor extends AbstractPredictor {

    /** The ISP id cached when the source IP's ISP is not known. */
    protected static final Integer UNKNOWN_ISP = new Integer(0);

    private String itemKey;
    private String listKey;
    private Object unknown;

    /**
     * For list predictors that look the item up themselves.
     */
    public ListPredictor(String type) {
        super(type);
    }

    protected ListPredictor(String itemKey, String listKey) {
        this(itemKey, listKey, null);
    }

    protected ListPredictor(String itemKey, String listKey, Object unknown) {
        super(BOOLEAN);
        this.itemKey = itemKey;
        this.listKey = listKey;
        this.unknown = unknown;
    }

    protected Object compute(Map internalMap) {
        Object item = internalMap.get(itemKey);
        List entries = list(internalMap, listKey);
        // An unknown of null never equals the item, so only predictors given one skip a value. An
        // empty list gives false, not the default.
        if (item == null || item.equals(unknown) || entries == null) {
            return null;
        }
        for (Iterator it = entries.iterator(); it.hasNext();) {
            // Items are matched by their text, so an Integer ISP id can match a listed "42".
            if (entryMatches(it.next(), item.toString())) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }
}
