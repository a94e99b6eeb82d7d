package com.rsa.csd.api.geoip;

import com.taldania.forensic.geoip.GeoIpTranslation;

/**
 * Gives the system's GeoIP provider: a {@link GeoIpTranslation}, which hands look-ups to the
 * provider implementation and private address list configured on any GeoIpTranslation bean (they
 * are shared). It can be read before the configuration is loaded.
 */
public class GeoIpProviderFactory {

    /**
     * Created once with the class, so every caller shares this instance and getInstance never
     * returns null or needs locking.
     */
    private static final GeoIpProvider instance = new GeoIpTranslation();

    public static GeoIpProvider getInstance() {
        return instance;
    }
}
