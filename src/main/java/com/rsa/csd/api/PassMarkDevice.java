/*
 * Exposes a stored device's current request, binding count, token, user agent and creation
 * details. It checks the device's state against the fixed Status values through isStatus, and
 * commit can fail with PassMarkException.
 */
package com.rsa.csd.api;

import java.sql.Timestamp;

public interface PassMarkDevice extends RsaDeviceBase {

	public static final Status AGGREGATOR = new Status("A");
	public static final Status DISABLED = new Status("D");
	public static final Status ASYNC = new Status("S");
	public static final Status HEADER_MISMATCH = new Status("H");
	public static final Status KIOSK = new Status("K");
	public static final Status TOKEN_MISMATCH = new Status("T");
	public static final Status NEW_DEVICE = new Status("N");
	public static final Status UNREGISTERED = new Status("U");
	
	public PassMarkDeviceRequest getCurrentDeviceRequest();

    public int getBindingCount();

    public boolean isStatus(PassMarkDevice.Status pmds);

    public String getToken();

    public String getUserAgent();

    public Timestamp getCreateDate();

    public String getCreateIP();

    public String getCreatedBy();

    public void commit() throws PassMarkException;
    
    /**
     * Each Status wraps a one-letter label that toString returns. The constructor is
     * package-private, so only code in this package can create values beyond the eight constants.
     */
    public static final class Status {
    	
    	private String string = "" ;
    	
    	Status( String string) { this.string = string; }
    	public String toString() { return string ; } ;
    }
}
