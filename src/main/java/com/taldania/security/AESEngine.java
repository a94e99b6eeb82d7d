package com.taldania.security;

import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.utils.Base64;
import com.rsa.csd.utils.SHA1;
import com.rsa.jsafe.crypto.CryptoJ;
import com.rsa.jsafe.provider.JsafeJCE;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * An AES engine implementation.  It uses AES/CBC/PKCS5Padding for encryption, or AES/ECB/PKCS5Padding in backward compatible mode.
 */
public class AESEngine extends CryptEngine
{
    /**
     * The algorithm name.
     */
    protected final static String ALGORITHM = "AES";
    
    /**
     * Secure random algorithm of the PRNG (Pseudo-Random Number Generator)
     */
    public static final String SECURE_RANDOM_ALGORITHM = "FIPS186PRNG";
    
    /**
     * Security provider name for Jsafe JCE
     */
    public static final String PROVIDER_JSAFE_JCE = "JsafeJCE";
    
    /**
     * The Cipher name for backward compatible mode.
     */
    protected final static String BC_CIPHERNAME= "AES/ECB/PKCS5Padding"; 

    /**
     * The Cipher name.
     */
    protected final static String CIPHERNAME= "AES/CBC/PKCS5Padding"; 

    /**
     * Number of bits to use for the key size.
     * */
    private static final int DEFAULT_KEYSIZE=128;
    
    /**
     * Key bit size to use. Defaults to DEFAULT_KEYSIZE.
     */
    private static int keySize = DEFAULT_KEYSIZE;
    
	/**
	 * Logger for this class
	 */
	private static Logger logger = Logger.getLogger(AESEngine.class);

	/**
	 * gets the algorithm name
	 * @return the algorithm name. 
	 */
	@Override
	public String getAlgorithmName()
	{
		return ALGORITHM;
	}

	/**
	 * gets the cipher name.
	 * 
	 * @param bcMode true for the backward compatible (ECB) cipher.
	 * @return cipher name formatted in method accepted by cipher consumers.
	 */
	@Override
	public String getCipherName(boolean bcMode) 
	{
	    // This flag must agree with usesIV and createKeyFromSeed. ECB needs no IV, while CBC does.
	    if (bcMode == true)
	    {
	        return BC_CIPHERNAME;
	    }
	    else
	    {
	        return CIPHERNAME;
	    }
	}

	/**
	 * Denotes if an AES flavored CryptoEngine utilizes an Initialization Vector (IV).
	 * <p>
	 * AES\CBC uses an IV so true is returned.  In ECB (backward compatible mode) ref BC_CIPHERNAME no IV is used so false is returned.
	 * @param bcMode true for backward compatible mode
	 * @return boolean  true if an IV is used
	 */
	@Override
	public boolean usesIV(boolean bcMode)
	{
	    if (bcMode == true)
	            return false;
	    else
	            return true; 
	}
	/**
	 * Creates an AES key from a seed string.
	 * <p>
	 * In backward compatible mode the key is generated with the configured security provider (or the default cipher provider),
	 * using a SecureRandom seeded with SHA1(seed).  Changing the cipher provider will likely give a different key.
	 * Otherwise the seed bytes are used as the key.
	 * @return Key the generated key, or null if the backward compatible key generation could not be set up.
	 * @param aseedString the string to seed the AES key
	 * @param backwardcomp true for backward compatible mode
	 */
	@Override
    public Key createKeyFromSeed(String aseedString, boolean backwardcomp) 
	{
	    // The two branches derive different keys from the same seed. Data encrypted under one
	    // mode's key can only be decrypted with a key made the same way.
	    if (backwardcomp == true)
	    {
	        Key aesKey=null;
	        // The digest string's bytes, not raw digest bytes, seed the generator, so the string
	        // form must not change or every derived key changes.
	        String seedDigest = SHA1.hash(aseedString);
	        
	        // seed a secure random using SHA1 hex digest string of the data we want for the key.
	        KeyGenerator sKeyGen = null;
	        SecureRandom sr = null;
	        // Any failure from here to the key generator lookup makes the method return null
	        // instead of throwing.
	        try
	        {

	            ApplicationConfigService appConfigService = (ApplicationConfigService) GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);

	            // "NA" is treated as no configured provider. A null from getSecurityProvider
	            // throws inside the try and so also yields null.
	            String cipherProviderName = appConfigService.getSecurityProvider().equals("NA") ? null :appConfigService.getSecurityProvider();

	            //if Config service didn't tell us anything, go ahead and use the default. 
	            if (cipherProviderName==null)
	                cipherProviderName = AESProviderUtil.DEFAULT_CIPHER_PROVIER_NAME;


	            // Get instance of strong PRNG
	            sr = SecureRandom.getInstance(AESProviderUtil.DEFAULT_SR_ALGORITHEM, AESProviderUtil.DEFAULT_SR_PROVIER_NAME);
	            // Seed the random number generator
	            sr.setSeed(seedDigest.getBytes());

	            // Get instance of key generator using AES
	            sKeyGen = KeyGenerator.getInstance(ALGORITHM, Security.getProvider(cipherProviderName));
	        }
	        catch(Exception ex)
	        {
	            return null;
	        }
	        // The generator is seeded before its first use, so the drawn key repeats for the same
	        // seed, provider and PRNG algorithm. This call is outside the try, so its exceptions
	        // propagate.
	        sKeyGen.init(keySize, sr);

	        aesKey = sKeyGen.generateKey();
	        return aesKey;

	    }
	    else
	        return generateKeyFromSeed(aseedString);
        
	}
	

    /**
     * Generates an AES key and returns the Base64 representation of the key.
     * @return a String that is the Base64 value of the byte[] of a generated AES key.
     */
	@Override
	public String generateKeyData() 
	{
		KeyGenerator kgen;
		byte[] raw=null;
		try
		{
			kgen = KeyGenerator.getInstance(ALGORITHM);
			// The size here is always 128 bits, independent of keySize.
			kgen.init(128);
			if (kgen !=null)
		    {
		        SecretKey skey = kgen.generateKey();
		        raw = skey.getEncoded();            
		    }
			return Base64.encodeByteArray(raw,1);
		} catch (NoSuchAlgorithmException e)
		{
			// Returns null when no installed provider offers AES.
			return null;
		}
	}

	@Override
	public String generateIVData() 
	{
		return null;
	}
	
	/**
	 * not implemented for this engine
	 */
	@Override
    public AlgorithmParameterSpec stringToAPS(String iv)
	{
	    return null;
	}
	
    /**
     * Generates an encryption key from the key spec data.
     * @param key  a byte[] representing the key
     * @return a Key. May be null if the key cannot be converted to a object of this AESEngine type.
     */
	@Override
	public Key bytesToKey(byte[] key) 
	{

        Key newkey=null;
        
        try
        {
            // The factory comes from the default provider order, not from JsafeJCE.
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("AES");
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            newkey = keyFactory.generateSecret(skeySpec);
        }
        catch(Exception ex)
        {
            // Any failure, including a null or empty key array rejected by SecretKeySpec, leaves
            // newkey null. The cause is not logged.
            logger.error("Couldn't generate AES key");
        }

        return newkey;
	}

	/**
	 * Converts an encryption key into an encoded binary form.
	 * @param key  a Key that is a base class of the a AES engine Key object
	 * @return a byte[] containing the key spec parameter.  May return null.  
	 */
	@Override
	public byte[] keyToBytes(Key key) 
	{
	    // Keys that are not SecretKey instances yield null.
	    if (key instanceof SecretKey)
        {
            return ((SecretKey)key).getEncoded();
        }
        return null;
	}
	
    /**
     * Checks to see if keyData is valid for AES keys.  Does not do any activity on key data.  Will return true.
     * @param keyData  a byte[] representing the key
     * @return returns true if the keyData is valid. 
     */
    @Override
    public boolean isValidKeyBytes(byte[] keyData)
    {
        // Always true, whatever the length or content.
        return true;
    }
    
    
    /**
     * Generate a symmetric AES key using a seed string.
     * @param seed a seed string from which the key is based upon.
     * @return Key - an encryption key based on the seed string passed in as a parameter.
     * @throws SecurityException if the key cannot be generated
     */
    private Key generateKeyFromSeed(String seed)
    {
        try
        {
            // The provider must be registered before it is requested by name below.
            checkJsafeJCE();
            
            // The seed's bytes in the platform default charset become the key directly, so their
            // length sets the key size. For example, a 16-byte seed gives a 128-bit key.
            return SecretKeyFactory.getInstance(CryptEngine.AES.toString(), AESEngine.PROVIDER_JSAFE_JCE).generateSecret(new SecretKeySpec(seed.getBytes(),CryptEngine.AES.toString()));
        }
        catch(Exception ex)
        {
            // Every failure, including a provider install failure, surfaces as SecurityException.
            // The original cause is dropped.
            throw new SecurityException("unable to generate key for seed");
        }
    }

    @Override
    protected Cipher getCipher(String cipherName, boolean isBC) throws Exception
    {
        // Backward-compatible ciphers use the superclass lookup. All others are pinned to
        // JsafeJCE.
        if (isBC == true)
            return super.getCipher(cipherName, isBC);   
        else
        {
            checkJsafeJCE();
            
            return Cipher.getInstance(cipherName,AESEngine.PROVIDER_JSAFE_JCE);
        }
    }
    
    /**
     * Get a SecureRandom object from the Jsafe JCE, seeded with the Jsafe seeder.
     *  
     * @return SecureRandom seeded from the Jsafe seeder
     * @throws Exception
     */
    public SecureRandom getSeededSecureRandom() throws Exception 
    {
        checkJsafeJCE();
        // Get instance of strong PRNG
        SecureRandom sr = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM, PROVIDER_JSAFE_JCE);

        // Seed the random number generator
        SecureRandom seeder = CryptoJ.getSeeder();
        // 20 bytes from the CryptoJ seeder are mixed into the new generator before it is returned.
        sr.setSeed(seeder.generateSeed(20));

        return sr;
    }
    
    @Override
    public byte[] createInitVector(String seed) throws Exception
    {
        SecureRandom sr = getSeededSecureRandom();
       
        // add the Base64 decoded seed to the random before drawing the 16 byte init vector
        sr.setSeed(com.rsa.csd.utils.Base64.base64ToByteArray(seed));
        // 16 bytes is the AES block size, which a CBC IV must match. Under the SecureRandom
        // contract the decoded seed supplements the existing seed, so the same seed string gives a
        // different IV on each call.
        byte[] initVect = new byte[16];
        sr.nextBytes(initVect);
 
        return initVect;
       
    }
    
    /**
     * Installs the Jsafe JCE provider at the last position if it is not installed yet.
     */
    protected void checkJsafeJCE() throws Exception
    {
        Provider p = null;
        
        // The Security provider list is JVM-wide, so this installs once for all users. Later calls
        // do nothing while the name is registered.
        if ( (Security.getProvider( AESEngine.PROVIDER_JSAFE_JCE) == null) )
        {
            p = new JsafeJCE(); 
            
                
            //install the provider after the last one
            Provider[] ps = Security.getProviders();
            
            // Positions are 1-based, so length+1 appends after the last provider. With 10
            // providers, 11 is requested and 11 is expected back.
            int position = ps.length+1;
            int rc = Security.insertProviderAt(p,position);
            
            if (rc!= position)
            {
                // A mismatch, including the -1 returned when the name is already registered, is
                // reported as a RuntimeException.
                throw new RuntimeException("Failed to insert provider at "+ position + " position.");
            }
            else
            {

                // Runs only after a successful install and logs every mapping of the new provider
                // at debug level.
                AESProviderUtil.dumpProvInfo(p);
                
            }
            
            
            
        }
    }
    

    
    /**
     * Removal is JVM-wide and affects every caller that looks the provider up by name.
     */
    protected void removeJsafeJCE()
    {
        if (Security.getProvider(AESEngine.PROVIDER_JSAFE_JCE)!=null)
        {
            Security.removeProvider(AESEngine.PROVIDER_JSAFE_JCE);
        }
    }
}
