package com.taldania.validator;

import com.taldania.utils.Utils;
import com.rsa.csd.utils.IpUtils;

import org.apache.log4j.Logger;

/**
 * A filter to remove leading zero's from an IP address
 */
public class RemoveLeadingZeroFilter implements StringFilter {
	
	static Logger logger = Logger.getLogger(RemoveLeadingZeroFilter.class);
    
    
    public RemoveLeadingZeroFilter() {
    }

    
    /**
     * Removes leading zeros from an IP address
     * <p>
     * @see StringFilter#applyFilter(java.lang.String)
     */
    public String applyFilter(String original) {
        // Stays null when IpUtils rejects the input, so the input is returned as it came in.
        byte[] b = null;
        
        try {
        	b = IpUtils.toBytes(original);
        }
        catch(IllegalArgumentException iae) {
        	// Logged and swallowed, so a value that is not an address passes through unchanged.
        	logger.error(original + " is not an IP address");
        }
        
        if(b != null) {
        	return IpUtils.toString(b);
        }
            
        return original;
    }

    /**
     * Will ignore input pattern and default to applyFilter
     */
    public String applyFilter(String original, String pattern) {
        // Null input skips IpUtils and is returned as null.
        if (Utils.isNotNull(original)) {
            return applyFilter(original);
        } else {
            return original;
        }
    }
    
    /**
     * Always true, without parsing the input, even when it has no leading zeros.
     */
    public boolean willAlter(String original) {
        return true;
    }
    
    
}
