package com.rsa.csd.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public enum BrowserEventReportStatus {
    
    /**
     * The collectors ran and the event json payload(message)
     * was parsed successfully.
     */
    Success(0),
    /**
     * There were no collectors run.
     */
    FailNotRun(1), 
    /**
     * The event reporter service timed out.
     */
    FailTimeOut(2), 
    
    /**
     * The event reporter service returned an error.
     */
    FailReturnError(3), 
    /**
     * Parsing json payload(message) is failed.
     */
    ParsingFailed(4);
    
    /** Logger. */
    protected static Logger logger = Logger.getLogger(BrowserEventReportStatus.class);

    /**
     * numeric code of the constant.
     */
    private Integer code;
    
    /**
     * lookup simply letting you access the constants by an integer.
     */
    private static final Map<Integer, BrowserEventReportStatus> lookup = 
        new HashMap<Integer, BrowserEventReportStatus>();
    
    static {
        // Codes must be unique: a duplicate would make the later constant replace the earlier one
        // here.
        for(BrowserEventReportStatus s : EnumSet.allOf(BrowserEventReportStatus.class)){
            lookup.put(s.getCode(), s);
        }
    }
    /**
     * Creates the constant with its numeric code.
     * @param code identifier.
     */
    BrowserEventReportStatus(Integer code) {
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
        // The lookup map is filled once, so after a setCode call get() still finds the constant by
        // its old code, and the change holds for the whole JVM.
        this.code = code;
    }

    /**
     * Returns the constant for the given code, or null if there is none.
     * @param code int.
     * @return report status.
     */
    public static BrowserEventReportStatus get(Integer code) { 
        // An unknown or null code gives null after an error log, never an exception.
        BrowserEventReportStatus status = lookup.get(code);
        if (status == null) {
            logger.error("invalid BrowserEventReport status code: " + code);
        }
        return status;
    }
}
