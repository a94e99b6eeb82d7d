package com.rsa.csd.security.impl;

import com.taldania.security.DeviceToken;
import com.taldania.security.InternalAppCrypt;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.security.DeviceTokenReader;
import com.rsa.csd.security.DeviceTokenWriter;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class for device token reader/writer implementations.
 *
 * @see DeviceTokenWriter, DeviceTokenReader.
 */
public abstract class DeviceTokenImplBase implements DeviceTokenReader, DeviceTokenWriter {

    /**
     * Each subclass constructor sets this. Headers are "PMV" plus the version number, e.g. "PMV3".
     */
    protected int VERSION_NUMBER;
    protected String VERSION_HEADER;

    // parameter types in the encrypted token
    protected final String HTTP_HEADERS_HASH = "UH";
    /**
     * These keys are used to read fields back out of decrypted tokens. Renaming one makes tokens
     * built with the old name lose that field.
     */
    protected final String CREATE_DATE = "CD";
    protected final String DEVICE_ID = "DI";
    protected final String DEVICE_GENERATION = "DG";

    protected Logger logger = Logger.getLogger(getClass());

    /**
     * Used to encrypt and decrypt the token.
     */
    protected InternalAppCrypt appCrypt;

    protected String token;
    protected String deviceID;

    /**
     * Set fields for the device token based on builder attributes.
     * @param Map containing parameter names and values used to generate the token.
     */
    public abstract void build(Map requestAttrs, String deviceID, int deviceGeneration, Map deviceInfo);

    /**
     * Parse fields from an encrypted token.
     * @param String containing the token.
     */
    public abstract void parse(String encodedToken);

    /**
     * Returns the version number of this token implementation.
     * @return int version number of this token implementation
     */
    public abstract int getVersionNumber();

    /**
     * The version is compared first. The key check runs only when the versions match, and it skips
     * the version header before asking appCrypt.
     */
    public boolean needsRegeneration() {
        DeviceToken dt = (DeviceToken) AppContext.getOptionalBean("deviceToken");
        if (getVersionNumber() != dt.getCurrentVersion()) {
            return true;
        } else if (!appCrypt.usesCurrentKey(token.substring(DeviceToken.VERSION_HEADER_LEN))) {
            return true;
        } else {
            return false;
        }
    }

    public RSAScore headerMatchScore(Map httpHeaders) {
        // Versions without a stored header hash always score a full match.
        return RSAScore.MAX_SCORE;
    }

    public DeviceTokenWriter regenerate(Map httpHeaders) {
        DeviceToken dt = (DeviceToken) AppContext.getOptionalBean("deviceToken");
        // Builds a token with the current version and key, keeping this token's device ID and
        // generation.
        return dt.createWriter(httpHeaders, getDeviceID(), getDeviceGeneration());
    }

    public String getToken() {
        return token;
    }

    public String getDeviceID() {
        return deviceID;
    }
    
    public String getTokenCreateTime() {
        // Returns null unless a version stores a creation time.
        return null;
    }
    public int getDeviceGeneration() {
        return 0;
    }
    
    public void setAppCrypt(InternalAppCrypt appCrypt) {
        this.appCrypt = appCrypt;
    }

    /**
     * A fresh instance of this implementation with the same appCrypt, for one build or parse.
     */
    public DeviceTokenImplBase newInstance() throws Exception {
        // Each subclass needs a no-argument constructor that this package can reach, or this
        // throws.
        DeviceTokenImplBase impl = getClass().newInstance();
        impl.setAppCrypt(appCrypt);
        return impl;
    }

}
