package com.taldania.forensic.offline;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>A list of action codes used in report generation.</p>
 * <p>The codes are stored on a HashMap by their name.</p>
 *
 */

public class ActionCodeHelper {


    private final static Map actionCodeMap = new HashMap();
    public static int INVALID_CODE = -1;

    static {
        // Codes follow insertion order from 1, so ALLOW=1, BLOCK=2 and so on up to
        // STOP_AND_REVIEW=13. Inserting or reordering an entry renumbers every later code.
        int code = 1;

        actionCodeMap.put("ALLOW", new Integer(code++));
        actionCodeMap.put("BLOCK", new Integer(code++));
        actionCodeMap.put("CHALLENGE", new Integer(code++));
        actionCodeMap.put("COLLECT", new Integer(code++));
        actionCodeMap.put("DELAY_AND_REVIEW", new Integer(code++));
        actionCodeMap.put("DENY", new Integer(code++));
        actionCodeMap.put("ELEVATE_SECURITY", new Integer(code++));
        actionCodeMap.put("LOCKED", new Integer(code++));
        actionCodeMap.put("NONE", new Integer(code++));
        actionCodeMap.put("REDIRECT_CHALLENGE", new Integer(code++));
        actionCodeMap.put("REDIRECT_COLLECT", new Integer(code++));
        actionCodeMap.put("REVIEW", new Integer(code++));
        actionCodeMap.put("STOP_AND_REVIEW", new Integer(code++));
    }

    private ActionCodeHelper() {
    }


    /**
     * <p>Takes in a String representing the action code and returns the integer
     * value associated with the action code. This is used in report generation.
     * The Action Code must be in SCREAMING_SNAKE_CASE, i.e. SOME_CODE</p>
     *
     * @param code A String representation of the action code sought
     * @return The associated integer index with the action code if it exists, otherwise INVALID_CODE
     */
    public static int getSwitchValue(String code) {

        // The lookup is case-sensitive. A null or unknown code returns INVALID_CODE, which is -1.
        Integer val = (Integer)actionCodeMap.get(code);
        if (val != null) {
            return val;
        }

        return INVALID_CODE;
    }
}
