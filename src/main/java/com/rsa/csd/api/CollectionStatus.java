package com.rsa.csd.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public enum CollectionStatus {
    
    /**
     * The collectors ran and the event json payload(message)
     * was parsed successfully.
     */
    Success(0), 
    
    /**
     * The collection failed.
     */
    Fail(1), 
    
    /**
     * The collection succeeded only in part.
     */
    Partial(2), 
    
    /**
     * Parsing the json payload(message) failed.
     */
    ParsingFailed(3),

    /**
     * The collectors were not run.
     */
    NotRun(4);
   
    
    /** Logger. */
    protected static Logger logger = Logger.getLogger(CollectionStatus.class);

    /**
     * numeric code of the constant.
     */
    private Integer code;

    /**
     * lookup simply letting you access the constants by an integer.
     */
    private static final Map<Integer, CollectionStatus> lookup = 
        new HashMap<Integer, CollectionStatus>();
    
    static {
        // Unique codes are needed here, otherwise a later constant hides an earlier one in get().
        for(CollectionStatus s : EnumSet.allOf(CollectionStatus.class)){
            lookup.put(s.getCode(), s);
        }
    }
    /**
     * Creates the constant with its numeric code.
     * @param code identifier.
     */
    CollectionStatus(Integer code) {
        this.code = code;
    }

    /**
     * Gets the id of the constant.
     * @return the value
     */
    public Integer getCode() {
        return code;
    }
    

    /**
     * Sets the id of the constant.
     * @param code the value to set
     */
    public void setCode(Integer code) {
        // The lookup map keeps the old code, so get() does not follow a changed code.
        this.code = code;
    }

    /**
     * Returns the constant for the given code, or null if there is none.
     * @param code int.
     * @return collection status.
     */
    public static CollectionStatus get(Integer code) { 
        // Null or unknown code returns null and logs an error.
        CollectionStatus status = lookup.get(code);
        if (status == null) {
            logger.error("invalid collection status code: " + code);
        }
        return status;
    }

}
