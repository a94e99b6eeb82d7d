/*
 * Creates and checks short codes tied to an email address. A code is a key's short name followed
 * by a truncated SHA-1 of the address plus that key's seed, all upper-cased. Creation picks the
 * key by campaign name, or uses the default key when the name is empty. Checking reads the key
 * name back from the code's first two characters, recomputes the code and compares.
 */
package com.taldania.email;

import com.taldania.dao.api.KeySeedValue;
import com.taldania.security.KeyMgr;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.utils.SHA1;

import org.apache.log4j.Logger;

public class MessageCode {
	
	// setup keyMgr reference statically
	private static KeyMgr keyMgr = PassMarkSystemFactory.getInstance().getKeyMgr();
	private static Logger logger = Logger.getLogger( MessageCode.class );
	
	public static String createMessageCode( String email, String shortCampaignName ) {
	   KeyMgr.InternalKeyData codeKeyData = null;
	   try {
        if( ! Utils.isNull( shortCampaignName ) )
        	codeKeyData = keyMgr.getInternalKeyData( shortCampaignName );
        else
            codeKeyData = keyMgr.getDefaultInternalKey();
	   } catch (Exception e) {
		   logger.error("MessageCode DAO called failed", e);
	   }
        
        // Reached both when the lookup threw and when it returned null; in either case no code is
        // produced.
        if (codeKeyData == null ) {
            logger.error("Got null code key for message code - campaignCode = "
                + shortCampaignName);
            return null;
        }
        
        String msgCode = createMsgCodeString( 
            codeKeyData.getKeySeedValue().getShortName(), 
            email, 
            codeKeyData.getKeySeedValue().getSeed() );
        
        return msgCode;
	}

	public static boolean checkMessageCode( String msgCode, String emailAddr ) {
	    if( Utils.isNull( msgCode ) || Utils.isNull( emailAddr ) )
	        return false;
	    
        // This relies on key short names being two characters long. A code shorter than two
        // characters makes substring throw.
        String shortName = msgCode.substring( 0, 2 );
        
        KeySeedValue codeKey = null;
        try {
              KeyMgr.InternalKeyData keyData = keyMgr.getInternalKeyData( shortName );
            // If the lookup returns null, this call throws; the catch then leaves codeKey null and
            // the check returns false.
            codeKey = keyData.getKeySeedValue();
		} catch (Exception e) {
			logger.error( "Msg Code getByShortName failed", e );
		}
        if( codeKey == null ) {
            logger.error( "Unknown msg-code-key short name: " + shortName );
            return false;
        }
        String testCode = createMsgCodeString( shortName, emailAddr, codeKey.getSeed() );
        
        // An exact, case-sensitive match against the freshly computed code.
        return testCode.equals( msgCode );
	}
	
	private static String createMsgCodeString( String shortName, String emailAddr, String seed )
	{
		final int SHA1_BYTES = 6;
		// The seed follows the address, so one address gives a different code under each key.
		String hashContent = emailAddr + seed;
		String hash = SHA1.SHA1Encoded( hashContent, 2, SHA1_BYTES );
		String mixedCase = shortName + hash;
		String uppercase = mixedCase.toUpperCase();
		
		return uppercase;
	}
}
