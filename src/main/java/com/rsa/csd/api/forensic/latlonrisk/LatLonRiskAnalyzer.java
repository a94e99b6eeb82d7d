package com.rsa.csd.api.forensic.latlonrisk;

import org.apache.log4j.Logger;

/**
 * Rates locations of one kind (the facts under a prefix, such as the source IP's) by a lat/lon
 * model, for the risk named by its output.
 */
public class LatLonRiskAnalyzer {

    private static Logger logger = Logger.getLogger(LatLonRiskAnalyzer.class);

    private final LatLonModel model;
    private final String prefix;
    private final String out;

    /**
     * prefix and out are used only in the debug message; the risk depends on the model alone.
     */
    public LatLonRiskAnalyzer(LatLonModel model, String prefix, String out) {
        this.model = model;
        this.prefix = prefix;
        this.out = out;
    }

    /**
     * The model's risk of the location.
     */
    public double getRisk(double lat, double lon) {
        double risk = model.getRisk(lat, lon);
        // Checked first so the message is not built when debug is off.
        if (logger.isDebugEnabled()) {
            logger.debug(out + " of " + prefix + " at " + lat + "," + lon + ": " + risk);
        }
        return risk;
    }
}
