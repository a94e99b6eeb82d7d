package com.taldania.security;

import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.key.AESMasterCryptEngine;
import com.rsa.csd.key.AESMessageCryptEngine;

import org.apache.log4j.Logger;

/**
 * An Abstract class which holds information and functions that are common to the cryptoengines found in this package.
 */

public abstract class AppCrypt
{
	/**
	 * Logger for this class
	 */
	private static Logger logger = Logger.getLogger(AppCrypt.class);

	public abstract String encrypt(String plainText, String seed) throws Exception;
	
    public abstract String decrypt(String cipherText, String seed, DecryptChecker decCheck) throws Exception;
    
    public abstract String decrypt(String cipherText, String seed, DecryptChecker decCheck, boolean forBC) throws Exception;
    
    public abstract boolean usesCurrentKey(String plainText);
    
        
    /**
     * Synchronizes the keys.
     * @throws PassMarkException
     */
    public abstract void SyncKeys() throws PassMarkException;

	
	/**
	 * Holds a reference to the master key crypt engine.
	 */
	private CryptEngine masterCryptEngine;
	/**
     * Holds a reference to the application key crypt engine.
     */
    private CryptEngine appCryptEngine;
    
    //application crypt engine used in backward compatible (ECB) mode.
    private CryptEngine bcAppCryptEngine;
                
    /**
	 * Returns this instance's current master crypt engine.  If no object is present, a default object is provided.
	 */
	protected CryptEngine getMaster()
	{
		if (masterCryptEngine == null)
		{
			logger.error("MasterCryptEngine not configured"); 
			// After this default is created, hasMaster returns true even though setMaster was
			// never called.
			return masterCryptEngine = new AESMasterCryptEngine();
		}

		return masterCryptEngine;	
	}
	
	/**
	 * Denotes if this instance has already been configured with a Master CryptEngine.  
	 * @return true if the Master Crypt engine has been set.
	 */
	public boolean hasMaster()
	{
	    
	    return (masterCryptEngine == null ? false : true );
	}
	
	/**
	 * Sets this instance's master crypt engine.
	 * @param newMaster Master Crypt Engine to use.
	 */
	public void setMaster(CryptEngine newMaster)
	{
		// Passing null makes the next getMaster create a default again.
		this.masterCryptEngine = newMaster;
	}
	
    
    /**
     * Returns this instance's current Application crypt engine.  If no object is present, a default object is provided.
     * @param forBC whether or not to get the backward compatibility ECB crypt engine.
     */
    public CryptEngine getEngine(boolean forBC)
    {
        // setEngine and hasEngine touch only the non-BC slot, so the BC engine is always the
        // default created here.
        if (forBC == true)
        {
            if (bcAppCryptEngine == null)
            {
                if (logger.isDebugEnabled())
                    logger.debug("BC AppCryptEngine was not instantiated using configs. Instantiating the default BC AppCryptEngine: ");
                return bcAppCryptEngine = new AESMessageCryptEngine(forBC);
             }
            else
                return bcAppCryptEngine;    
        }
        else
        {
            if (appCryptEngine == null)
            {
                if (logger.isDebugEnabled())
                    logger.debug("AppCryptEngine was not instantiated using configs. Instantiating the default AppCryptEngine: ");
                return appCryptEngine = new AESMessageCryptEngine(forBC);
            
            }
        
            return appCryptEngine;  
        }
       
    }
    
    /**
     * Denotes if this instance has already been configured with an App CryptEngine.  
     * @return true if the App Crypt engine has been set.
     */
    public boolean hasEngine()
    {
        
        // Reflects only the non-BC engine. It also becomes true once getEngine(false) has created
        // the default.
        return (appCryptEngine == null ? false : true );
    }
    
    /**
     * Sets this instance's App crypt engine.
     * @param newEngine engine to use.
     */
    public void setEngine(CryptEngine newEngine)
    {
        this.appCryptEngine = newEngine;
    }
    
	
	 
}
