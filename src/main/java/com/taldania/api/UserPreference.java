package com.taldania.api;

import com.rsa.csd.api.PassMarkException;

/**
 * This interface contains the different implementation of the user preference.
 */
public interface UserPreference {
	
	 /**
     * Current milter setting
     */
	public static final String MILTER = "O";

	 /**
     * Milter setting. Supports phrase only
     */	
	public static final String MILTER_PHRASE_ENABLED="P";
	
	 /**
     * Milter setting, Supports image only
     */		
	public static final String MILTER_IMAGE_ENABLED = "I";

	 /**
     * Milter setting, disabled for user
     */		
	public static final String MILTER_DISABLED = "N";
	
	/**
	 * Expected to return one of the constants above.
	 */
	public String getMilter();
	
	/**
	 * Sets the milter setting.
	 * @param milter
	 */
	public void setMilter(String milter) throws PassMarkException;
	

}
