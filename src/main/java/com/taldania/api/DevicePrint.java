package com.taldania.api;

import com.taldania.utils.Utils;
import com.rsa.csd.api.CollectionStatus;
import com.rsa.csd.api.PassMarkDeviceRequest;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The <code>DevicePrint</code> holds the collection of device attributes
 * (device fingerprint) sent by the client.
 */
public class DevicePrint
{
    /**
     * Enumeration of devprint attributes
     */
    public static final class Type
    {
        /**
         * Each constant is the only instance with its name, so equals works by identity; toString
         * gives the key the value is stored under in the attribute map.
         */
        public static final Type BROWSER = new Type("BROWSER"); // User Agent
        public static final Type DISPLAY = new Type("DISPLAY"); // Screen
        public static final Type SOFTWARE = new Type("SOFTWARE"); // Browser Plugins
        public static final Type TIMEZONE = new Type("TIMEZONE");
        public static final Type LANGUAGE = new Type("LANGUAGE");
        public static final Type LANGUAGE_USER = new Type("LANGUAGE_USER");
        public static final Type LANGUAGE_SYSTEM = new Type("LANGUAGE_SYSTEM");
        public static final Type LANGUAGE_BROWSER = new Type("LANGUAGE_BROWSER");
        public static final Type ACCEPT_LANGUAGE = new Type("ACCEPT_LANGUAGE"); // Header: Accept-Language
        public static final Type JAVA = new Type("JAVA");
        public static final Type COOKIE = new Type("COOKIE");
        public static final Type SUPPRESSED = new Type("SUPPRESSED");
        public static final Type OS = new Type("OS");
        public static final Type BROWSER_TYPE = new Type("BROWSER_TYPE");
        public static final Type BROWSER_MAJOR_VERSION = new Type("BROWSER_MAJOR_VERSION");
        public static final Type INTERNAL_TIMEOUT = new Type("INTERNAL_TIMEOUT");
        public static final Type EXTERNAL_TIMEOUT = new Type("EXTERNAL_TIMEOUT");

        private String stringVal;

        private Type(String strType)
        {
            stringVal = strType;
        }

        /**
         * Leaves stringVal null, so toString on such an instance would return null.
         */
        private Type()
        {
        }

        public String toString()
        {
            return stringVal;
        }
    }

    /**
     * Create a newly initialized DevicePrint.
     *
     * @param devConfigService
     *            The Configuration Service for device
     *            prints.
     */
    public DevicePrint(ApplicationConfigService devConfigService)
    {
        configService = devConfigService;
    }

    public DevicePrint()
    {
    }

    /**
     * Create a newly initialized DevicePrint from a device request.
     *
     * @param deviceRequest
     *            The request holding the device print values.
     */
    public DevicePrint(PassMarkDeviceRequest deviceRequest)
    {
        // This check runs only when assertions are enabled; otherwise a null request fails with a
        // NullPointerException on the next line.
        assert (deviceRequest != null);

        // When the packed pm_fp value is present, it alone supplies the print, and the separate
        // pm_fp* fields are not read.
        String stringRep = deviceRequest.get("pm_fp");
        if (Utils.isNotNull(stringRep))
        {
            // if the DevicePrint exists, start with the parsed values
            fromString(stringRep);

            // get the Accept-Language header value
            String httpAcceptLang = deviceRequest.get("http-accept-lang");
            // This comes after fromString, so the header value replaces any ACCEPT_LANGUAGE taken
            // from the language pairs.
            if (Utils.isNotNull(httpAcceptLang))
                set(Type.ACCEPT_LANGUAGE, httpAcceptLang);
            // No setSuppressed call is needed here, because fromString already made it.
            return;
        }

        set(Type.BROWSER, deviceRequest.get("pm_fpua"));
        set(Type.DISPLAY, deviceRequest.get("pm_fpsc"));
        set(Type.SOFTWARE, deviceRequest.get("pm_fpsw"));
        set(Type.TIMEZONE, deviceRequest.get("pm_fptz"));
        set(Type.LANGUAGE, deviceRequest.get("pm_fpln"));
        set(Type.JAVA, deviceRequest.get("pm_fpjv"));
        set(Type.COOKIE, deviceRequest.get("pm_fpco"));
        // This must come after the sets above, since SUPPRESSED depends on BROWSER, DISPLAY and
        // SOFTWARE.
        setSuppressed();
    }

    /**
     * Create a newly initialized DevicePrint from a String representation.
     *
     * @param stringRep
     *            The string representation previously created by
     *            the {@link #toString toString} method.
     */
    public DevicePrint(String stringRep)
    {
        fromString(stringRep);
    }

    /**
     * Decodes the string representation and set the device print attributes
     *
     * @param stringRep
     *            String representation
     */
    public void fromString(String stringRep)
    {
        try
        {
            // decode
            try
            {
                // If decoding fails, parsing goes on with the undecoded string.
                stringRep = URLDecoder.decode(stringRep, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                logger.error("Error decrypting DevicePrint: " + e);
            }

            // This replaces the whole map, so values set before this call are dropped. Keys are
            // still the raw source names (pm_fpua ...) until setByKey moves them under the type
            // names.
            attrMap = Utils.decode(stringRep, true);

            // set Web Form fingerprint values
            setByKey(Type.BROWSER, "pm_fpua");
            // An entry already stored under the type's own name (for example BROWSER) wins, and
            // the pm_* key is left in place.
            setByKey(Type.COOKIE, "pm_fpco");
            setByKey(Type.JAVA, "pm_fpjv");
            setByKey(Type.SOFTWARE, "pm_fpsw");

            // set DevicePrint extended mode values
            setByKey(Type.OS, "pm_os");
            setByKey(Type.BROWSER_TYPE, "pm_br");
            setByKey(Type.BROWSER_MAJOR_VERSION, "pm_brmjv");

            // set JavaScript collected values
            setByKey(Type.DISPLAY, "pm_fpsc");
            // Setting LANGUAGE also parses it into the LANGUAGE_* and ACCEPT_LANGUAGE entries.
            setByKey(Type.LANGUAGE, "pm_fpln");
            setByKey(Type.TIMEZONE, "pm_fptz");

            // set collection status result
            detectAndSetJsCollectionStatus();

            // set timeouts
            setByKey(Type.EXTERNAL_TIMEOUT, "pm_expt");
            // The status check above sees every map value, including pm_* keys not moved yet.
            // SUPPRESSED is set only after the check, so its "true"/"false" text never counts
            // toward Partial.
            setByKey(Type.INTERNAL_TIMEOUT, "pm_inpt");

            // Any exception, even one raised halfway through, leaves the map partly filled and
            // marks the status ParsingFailed.
            setSuppressed();
        }
        catch (Exception e)
        {
            // mark JS collection status as having failed to parse
            jsCollectionStatus = CollectionStatus.ParsingFailed;
        }
    }

    /**
     * Sets an attribute if it has not already been set by the caller. Removes
     * the attribute from the original source map.
     *
     * @param type
     *            Attribute type
     * @param key
     *            Key for the attribute in the original source map
     * @return true if the attribute was already set; false otherwise
     */
    private boolean setByKey(Type type, String key)
    {
        // A null or missing typed value counts as unset. Callers ignore the return value.
        if (Utils.isNull(get(type)))
        {
            set(type, attrMap.get(key));
            // Removing the key keeps toString from writing the same value twice, under both the
            // source key and the type key.
            attrMap.remove(key);
            return false;
        }
        return true;
    }

    /**
     * Create an encoded String Representation of this class.
     *
     * @return A string representing this class.
     */
    public String toString()
    {
        // The output includes every map entry, including pm_* keys that setByKey never moved.
        return Utils.encode(attrMap, true);
    }

    /**
     * Set an attribute of this class.
     *
     * @param printType
     *            The type of fingerprint to set.
     * @param value
     *            The value of the attribute to set.
     */
    public void set(Type printType, String value)
    {
        if (printType == null)
        {
            return;
        }
        // A null value is stored as a null mapping, not removed.
        attrMap.put(printType.toString(), value);

        if (printType.equals(Type.LANGUAGE))
        {
            parseLanguage(value);
        }
    }

    /**
     * Get the device SDK attribute for the specified fingerprint type.
     *
     * @param printType
     *            The type of fingerprint to return.
     */
    public String get(Type printType)
    {
        // Unlike set, a null type throws a NullPointerException here.
        return attrMap.get(printType.toString());
    }

    /**
     * Set the SUPPRESSED value. A value of true is set if browser, display and
     * software values are all missing.
     */
    private void setSuppressed()
    {
        // A SUPPRESSED value already present, for example one decoded from the string, is kept.
        if (Utils.isNotNull(get(Type.SUPPRESSED)))
            return;

        // if the Device Print Collection setting is disabled, SUPPRESSED is false
        boolean devicePrintCollectionEnabled = true;
        // This may create the config service through the factory on first use.
        devicePrintCollectionEnabled = getConfigService().getDevicePrintCollectionEnabled();

        if (!devicePrintCollectionEnabled)
        {
            set(Type.SUPPRESSED, "false");
        }
        else
        {
            boolean valuesAreNull = false;
            // The value is true only when all three are missing; any one present makes it false.
            if (Utils.isNull(get(Type.BROWSER)) && Utils.isNull(get(Type.DISPLAY))
                    && Utils.isNull(get(Type.SOFTWARE)))
            {
                valuesAreNull = true;
            }
            set(Type.SUPPRESSED, valuesAreNull ? "true" : "false");
        }
    }

    /**
     * Parses the language value in the device print. The language attribute
     * contains a delimited list of language key/value pairs. This method is
     * invoked whenever the language type is set.
     *
     * The format is: <br>
     * <code>lang=xx_XX|userlang=xx_XX|syslang=xx_XX|http-accept-lang=xx_XX,yy_YY,..</code>
     * <br>
     * lang = browser language <br>
     * userlang = user language <br>
     * syslang = system language <br>
     * http-accept-lang = http accept languages
     *
     * @param devicePrintLanguage
     *            A delimited list of language key/value pairs
     */
    private void parseLanguage(String devicePrintLanguage)
    {
        if (Utils.isNull(devicePrintLanguage))
            return;

        // The "|" is in a character class because split takes a regular expression.
        String[] devicePrintLanguageArray = devicePrintLanguage.split("[|]");
        if (devicePrintLanguageArray.length > 4)
        {
            logger.warn("Fingerprint.language has more elements than expected; not adding any of them.");
            return;
        }

        for (int i = 0; i < devicePrintLanguageArray.length; i++)
        {
            // this will be a key=value pair. test it
            String pairValuesString = devicePrintLanguageArray[i];
            // Empty elements come from adjacent delimiters, as in "lang=en||syslang=fr".
            if (Utils.isNull(pairValuesString))
            {
                logger.warn("Fingerprint.language pair is null at position: " + i);
                continue;
            }
            else
            {
                // "lang=" splits to one element, because split drops trailing empty strings, so it
                // is skipped. "lang=a=b" keeps only "a".
                String[] pairValues = pairValuesString.split("[=]");
                if (pairValues.length < 2)
                {
                    if (logger.isDebugEnabled())
                        logger.debug("This fingerprint.language pair has no usable value: " + pairValuesString);
                    continue;
                }
                // here, pairValues index 0 is key; index 1 is value
                String key = pairValues[0];
                if (Utils.isNull(key))
                {
                    logger.warn("The key in this fingerprint.language pair is null: " + pairValuesString);
                    continue;
                }
                else
                {
                    if (key.equals("lang"))
                    {
                        String value = pairValues[1]; // could be xx_XX
                        set(Type.LANGUAGE_BROWSER, value);
                    }
                    else if (key.equals("userlang"))
                    {
                        String value = pairValues[1]; // could be xx_XX
                        set(Type.LANGUAGE_USER, value);
                    }
                    else if (key.equals("syslang"))
                    {
                        String value = pairValues[1]; // could be xx_XX
                        set(Type.LANGUAGE_SYSTEM, value);
                    }
                    else if (key.equals("http-accept-lang"))
                    {
                        String value = pairValues[1]; // could be xx_XX
                        set(Type.ACCEPT_LANGUAGE, value);
                    }
                    else
                    {
                        logger.warn("The key in this fingerprint.language pair is not a valid attribute: "
                                + pairValuesString);
                        continue;
                    }
                }
            }
        }
    }

    // member variables

    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * This stays NotRun unless fromString runs.
     */
    private CollectionStatus jsCollectionStatus = CollectionStatus.NotRun;

    protected static Logger logger = Logger.getLogger(DevicePrint.class);

    private ApplicationConfigService configService = null;

    /**
     * Gets the Configuration Service for device prints.
     *
     * @return the device cfg service being used by this device print
     */
    public ApplicationConfigService getConfigService()
    {
        // The service is created on first call and reused afterwards.
        if (configService == null)
        {
            configService = (ApplicationConfigService) GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
        }
        return configService;
    }

    /**
     * Sets the Configuration Service for device prints.
     *
     * @param devCfgSrvc
     *            the device cfg service to set
     */
    public void setConfigService(ApplicationConfigService devCfgSrvc)
    {
        configService = devCfgSrvc;
    }

    /**
     * Gets the JavaScript collection result for this device print.
     *
     * @return the JavaScript collection result for this device print
     */
    public CollectionStatus getJsCollectionStatus()
    {
        return this.jsCollectionStatus;
    }

    /**
     * Detects the JavaScript collection status.
     */
    private void detectAndSetJsCollectionStatus()
    {
        // ParsingFailed stays set; later calls never overwrite it.
        if (jsCollectionStatus == CollectionStatus.ParsingFailed)
            return;

        // Fail is the result when the map holds no non-empty value at all.
        jsCollectionStatus = CollectionStatus.Fail;
        boolean isDisplayPrintPresent = StringUtils.isNotEmpty(get(Type.DISPLAY));
        boolean isLanguagePrintPresent = StringUtils.isNotEmpty(get(Type.LANGUAGE));
        boolean isTimezonePrintPresent = StringUtils.isNotEmpty(get(Type.TIMEZONE));

        // Success needs all three JavaScript values to be non-empty; an empty string counts as
        // missing.
        if (isDisplayPrintPresent && isLanguagePrintPresent && isTimezonePrintPresent)
        {
            jsCollectionStatus = CollectionStatus.Success;
            return;
        }

        // Partial means some value is non-empty, in any entry including leftover pm_* keys, but
        // the three values above are not all present.
        Collection<String> values = attrMap.values();
        for (String value : values)
        {
            if (StringUtils.isNotEmpty(value))
            {
                jsCollectionStatus = CollectionStatus.Partial;
                break;
            }
        }
    }
}
