package com.taldania.security;

import com.rsa.jsafe.provider.JsafeJCE;

import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is a helper utility for installing a JSafeJCE provider into the Java Cryptography framework using the Java Security class static access.
 * It also picks default provider names based on the JDK vendor and allows providers to be removed and restored.
 * 
 */
public class AESProviderUtil
{
    /**
     * Logger for this class
     */
    private final static Logger logger = Logger.getLogger(AESProviderUtil.class);

    /**
     * Whether or not the JSE JDK is an IBM one
     */
    public static boolean jdkVendorIsIbm = false;
    /**
     * Whether or not the JSE JDK is SUN. Will be true for either "sun" or "oracle" entries
     */
    public static boolean jdkVendorIsSun = false;
    /**
     * Whether or not the JSE JDK is a HP
     */
    public static boolean jdkVendorIsHp = false;
    /**
     * Whether or not the JSE JDK is a BEA
     */
    public static boolean jdkVendorIsBea = false;

    /**
     * The security provider name for the RSA JCE provider.
     */
    public static final String RSA_JCE_PROVIDER_NAME = "JsafeJCE";

    /**
     * The security provider name for the SUN (SUN, known as SUN JCA) provider.
     */
    public static final String SUN_JCA_PROVIDER_NAME = "SUN";

    /**
     * The security provider name for the SUNJCE (aka SUN JCE) provider.
     */
    public static final String SUN_JCE_PROVIDER_NAME = "SunJCE";

    /**
     * The security provider name for the IBM JCE provider.
     */
    public static final String IBM_JCE_PROVIDER_NAME = "IBMJCE";

    /**
     * The security provider name for the SunPKCS11 provider.
     */
    public static final String SUN_PKCS11_PROVIDER_NAME = "SunPKCS11";

    /**
     * The cipher provider name to be used. this is based off of what JDK vendor it is pre-configured and set statically. Set in the static block.
     * */
    public static String DEFAULT_CIPHER_PROVIER_NAME = SUN_JCE_PROVIDER_NAME;

    /**
     * The secure random provider name to be used. this is based off of what JDK vendor it is pre-configured and set statically. Set in the static block.
     * */
    public static String DEFAULT_SR_PROVIER_NAME = SUN_JCA_PROVIDER_NAME;

    /**
     * The secure random algorithm to be used. this is based off of what JDK vendor it is pre-configured and set statically. Set in the static block.
     * */
    public static String DEFAULT_SR_ALGORITHEM = "SHA1PRNG";

    /**
     * The providers originally installed on this JRE. The order they're stored here is the order in which they were acquired with
     * Security.getProviders(). This can be used to restore the installed providers to their original configuration (after a few have
     * potentially been removed).
     */
    public static final Provider[] INSTALLED_PROVIDERS;

    /**
     * Order matters. A "sun" or "oracle" prefix is checked first, then substrings, so any vendor
     * string containing "bea" counts as BEA unless an earlier test matched.
     */
    static
    {
        // If java.vendor were absent, toLowerCase would throw and class initialization would fail.
        String jdkVendor = System.getProperty("java.vendor");
        jdkVendor = jdkVendor.toLowerCase();

        if (jdkVendor.startsWith("sun") || jdkVendor.startsWith("oracle"))
        {
            jdkVendorIsSun = true;
        }
        else if (jdkVendor.indexOf("ibm")!= -1 )
        {
            jdkVendorIsIbm = true;
            
            //use IBMJCE as both the cipher provider name and the SR provider name 
                DEFAULT_CIPHER_PROVIER_NAME = IBM_JCE_PROVIDER_NAME;
                DEFAULT_SR_PROVIER_NAME = IBM_JCE_PROVIDER_NAME;
                // The IBM branch changes provider and algorithm together, because
                // SecureRandom.getInstance needs that pair to exist. HP and BEA keep the Sun
                // defaults.
                DEFAULT_SR_ALGORITHEM = "IBMSecureRandom";
        }
        else if (jdkVendor.indexOf("hewlett")!= -1)
        {
            jdkVendorIsHp = true;
        }
        else if (jdkVendor.indexOf("bea")!= -1)
        {
            jdkVendorIsBea = true;
        }        
        else if (Security.getProvider(SUN_JCE_PROVIDER_NAME) != null)
        {
            jdkVendorIsSun = true; // other OpenJDK builds (java.vendor e.g. "Debian") carry the Sun providers
        }
        else
        {
            // Throwing from a static initializer fails class initialization. Every later use of
            // this class then gets NoClassDefFoundError.
            throw new Error("Unable to determine JDK vendor.");
        }
        
        // The snapshot is taken when this class first initializes. A provider inserted before
        // that, for example by AESEngine.checkJsafeJCE, which references this class only after
        // inserting, counts as originally installed.
        INSTALLED_PROVIDERS = Security.getProviders();
    }

    /**
     * This constructor is to prevent instantiation of this class.
     */
    private AESProviderUtil()
    {
        //never called.
    }

    /**
     * Returns the current Java JCE security providers in order of precedence.
     * 
     * @return Returns a String dump of the providers in order from first to last, with name, version, class name and info of each.
     */
    public static String getProviders()
    {
        String retVal = "Current providers:  \n";
        Provider[] currentProviders = Security.getProviders();

        for (int index = 0; index < currentProviders.length; index++)
        {
            // Listed positions are 1-based, matching Security precedence numbering.
            retVal += Integer.toString(index + 1) + ":  " + currentProviders[index].getName() + ", " + currentProviders[index].getVersion() + "\n" + "    "
                    + currentProviders[index].getClass().getName() + "\n" + "    " + currentProviders[index].getInfo() + "\n";

        }

        return retVal;

    }

    /**
     * Debugs out to the logger the current Java JCE security providers in order of precedence.
     */
    public static void dumpProviders()
    {
        // The full string is built even when debug logging is disabled.
        logger.debug(getProviders());
    }

    /**
     * Returns the Java JCE security provider information for the specified provider.
     * 
     * @param prov the provider to dump out information for.
     * @param algorithm a prefix used as a filter for entry keys, or null for all entries
     * @return returns the provider info string.
     * @throws Exception throws on problems.
     */
    public static String getProvInfo(Provider prov, String algorithm) throws Exception
    {
        String retVal = "Provider: " + prov.toString() + "\n";

        retVal += "Provider mappings:\n";
        Set providerKeys = prov.keySet();
        Iterator iter = providerKeys.iterator();

        while (iter.hasNext())
        {
            String key = (String) iter.next();
            // indexOf == 0 is a case-sensitive prefix test, so "Cipher." matches "Cipher.AES". A
            // null filter keeps every entry.
            if (algorithm == null || key.indexOf(algorithm) == 0)
            {
                String val = prov.getProperty(key);
                retVal += "key: " + key + " = " + val + "\n";
            }
        }

        return retVal;

    }

    /**
     * Debugs out the provider information.
     * 
     * @param prov The provider to dump information for.
     * @throws Exception
     */
    public static void dumpProvInfo(Provider prov) throws Exception
    {
        logger.debug(getProvInfo(prov, null));
    }

    /**
     * Debugs out the provider information.
     * 
     * @param prov The provider to dump information for.
     * @param algorithm a prefix used as a filter for entry keys
     * @throws Exception
     */
    public static void dumpProvInfo(Provider prov, String algorithm) throws Exception
    {
        logger.debug(getProvInfo(prov, algorithm));
    }

    /**
     * Restores the JVM's JCE provider installation to the state found when this class was loaded. It removes all installed providers and then adds back the
     * ones that were installed at that time.
     */
    public static void restoreTheInstalledProviders() throws Exception
    {
        // getProviders returns a new array, so removing providers while looping over it does not
        // disturb the loop.
        Provider[] currentProviders = Security.getProviders();

        // remove all...
        for (int index = 0; index < currentProviders.length; index++)
        {
            Security.removeProvider(currentProviders[index].getName());
        }

        // ...and then add them all back
        for (int index = 0; index < AESProviderUtil.INSTALLED_PROVIDERS.length; index++)
        {
            // addProvider appends, so the original order returns. Providers installed after the
            // snapshot stay removed.
            Security.addProvider(AESProviderUtil.INSTALLED_PROVIDERS[index]);
        }
    }

    /**
     * Returns the position an installed provider was found when Security.getProviders was first called by this class. This number is the number with 1 representing
     * the highest precedence.
     * 
     * @param name the name of the provider (e.g. "JsafeJCE")
     * @return the original position of a given provider, or -1 if it was not installed.
     */
    public static int getInstalledProviderPosition(String name)
    {

        for (int i = 0; i < AESProviderUtil.INSTALLED_PROVIDERS.length; i++)
        {
            if (AESProviderUtil.INSTALLED_PROVIDERS[i].getName().equals(name))
            {
                // Converts the 0-based index to the 1-based precedence used by Security.
                return i + 1;
            }
        }

        return -1;
    }

    /**
     * Returns the position that the RSA-JCE provider was found during the first Security.getProviders() call by this class.
     * 
     * @return the original position of the RSA-JCE provider, or -1 if it was not installed. This number is the number with 1 representing the
     * highest precedence.
     */
    public static int getInstalledRsaJceProviderPosition()
    {
        return getInstalledProviderPosition(RSA_JCE_PROVIDER_NAME);
    }

    /**
     * Returns the current position of the RSA-JCE provider.
     * 
     * @return the current position of the RSA-JCE provider, or -1 if not installed. This number is the number with 1 representing the highest precedence.
     */
    public static int getCurrentRsaJceProviderPosition()
    {
        if (Security.getProvider(RSA_JCE_PROVIDER_NAME) == null)
        {
            return -1;
        }

        Provider[] providers = Security.getProviders();

        for (int i = 0; i < providers.length; i++)
        {
            if (providers[i].getName().equals(RSA_JCE_PROVIDER_NAME))
            {
                return i + 1;
            }
        }

        // Reached only if the provider was removed between the lookup and the listing.
        return -1;
    }

    /**
     * Gets whether the RSA-JCE provider was found during the first Security.getProviders() call by this class.
     * 
     * @return true if RSA-JCE was installed at that time.
     */
    public static boolean rsaJceProviderWasInstalled()
    {
        return getInstalledRsaJceProviderPosition() != -1;
    }

    /**
     * Removes the RSA-JCE provider.
     */
    public static void removeRsaJceProvider()
    {
        Security.removeProvider(RSA_JCE_PROVIDER_NAME);
    }

    /**
     * Removes the Sun JCE provider.
     */
    public static void removeSunJceProvider()
    {
        Security.removeProvider(SUN_JCE_PROVIDER_NAME);
    }

    /**
     * Removes the IBM provider, unless the JDK vendor is IBM.
     */
    public static void removeIbmJceProvider()
    {
        // On an IBM JDK, IBMJCE is left installed.
        if (jdkVendorIsIbm == false)
        Security.removeProvider(IBM_JCE_PROVIDER_NAME);
    }

    /**
     * Inserts the RSA-JCE provider at the position indicated. The position is indexed with 1 indicating the highest precedence. If the RSA-JCE is already in the position
     * indicated do nothing.
     * 
     * @param desiredPosition
     * @return the position the provider was inserted in, as returned by Security.insertProviderAt, or desiredPosition if already there.
     */
    public static int insertRsaJceProviderAt(int desiredPosition)
    {
        // If the provider is installed at a different position, insertProviderAt does not move it
        // and returns -1.
        if (getCurrentRsaJceProviderPosition() != desiredPosition)
        {
            // A position beyond the current count places the provider at the end, and the actual
            // position is returned.
            return Security.insertProviderAt(new JsafeJCE(), desiredPosition);
        }

        return desiredPosition;
    }

    /**
     * Adds the RSA-JCE provider to the end of the list of installed providers.
     */
    public static void addRsaJceProvider()
    {
        // If the name is already registered, nothing is added, and the -1 result is ignored.
        Security.addProvider(new JsafeJCE());
    }

    /**
     * Inserts a new Sun JCE provider at position 2.
     */
    public static void addSunJceProvider()
    {
        try
        {
            // Loaded by name, so a JDK lacking this class fails here at run time as an Error.
            Class sunJCEClass = Class.forName("com.sun.crypto.provider.SunJCE");
            Provider sunJCEProvider = (Provider) sunJCEClass.newInstance();

            // Position 2 shifts the current second provider and all after it down by one. If
            // SunJCE is already installed, nothing changes.
            Security.insertProviderAt(sunJCEProvider, 2);

        }
        catch (ClassNotFoundException cnf)
        {
            // Only the message is kept, and the checked cause becomes an unchecked Error.
            throw new Error(cnf.getMessage());
        }
        catch (IllegalAccessException iae)
        {
            throw new Error(iae.getMessage());
        }
        catch (InstantiationException instantiationExc)
        {
            throw new Error(instantiationExc.getMessage());
        }
    }

    /**
     * Inserts a new IBM JCE provider at position 1.
     */
    public static void addIBMJceProvider()
    {
        try
        {
            Class ibmJCEClass = Class.forName("com.ibm.crypto.provider.IBMJCE");
            Provider ibmJCEProvider = (Provider) ibmJCEClass.newInstance();

            // Position 1 gives IBMJCE the highest precedence.
            Security.insertProviderAt(ibmJCEProvider, 1);

        }
        catch (ClassNotFoundException cnf)
        {
            cnf.printStackTrace();
            throw new Error(cnf.getMessage());
        }
        catch (IllegalAccessException iae)
        {
            iae.printStackTrace();
            throw new Error(iae.getMessage());
        }
        catch (InstantiationException instantiationExc)
        {
            instantiationExc.printStackTrace();
            throw new Error(instantiationExc.getMessage());
        }
    }

    /**
     * Inserts the default JCE provider for the JDK vendor.
     */
    public static void addDefaultJceProvider()
    {
        // When only the BEA flag is set, neither branch runs and nothing is added.
        if (jdkVendorIsIbm == true)
        {
            addIBMJceProvider();            
        }
        else if (jdkVendorIsSun == true || jdkVendorIsHp == true)
        {
            addSunJceProvider();            
        }
    }
    
    
    /**
     * Removes the default JCE Provider.  Pretty much just a wrapper for removeIbmJceProvider or removeSunJceProvider
     */
    public static void removeDefaultJceProvider()
    {
        // When only the BEA flag is set, nothing is removed.
        if (jdkVendorIsIbm == true)
        {
            removeIbmJceProvider();            
        }
        else if (jdkVendorIsSun == true || jdkVendorIsHp == true)
        {
            removeSunJceProvider();            
        }
    }

}
