package com.taldania.forensic.deviceprintBN;

import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Model loader which is responsible for creating DeviceprintRiskAnalyzer
 * instances.
 *
 */
public class ModelLoader implements ApplicationListener, ConfigSpaceVisitable {

    protected static Logger logger = Logger.getLogger(ModelLoader.class);
    /**
     * Mapping from model ids to model URIs
     */
    protected Map modelUris;
    /**
     * Not read or written by any code in this class.
     */
    protected HashMap models = new HashMap();
    /**
     * Cached deviceprint analyzer, replaced whenever a ConfigLookup is accepted.
     */
    protected DeviceprintRiskAnalyzer fpAnalyzer = null;
    protected MobileRiskAnalyzer mobileAnalyzer = null;

    /**
     * A mapping from modelId to modelUri
     */
    public void setModels(Map modelUris) {
        this.modelUris = modelUris;
    }

    /**
     * Update analyzer given model URI and configLookup
     *
     */
    private void updateAnalyzer(String name, ConfigLookup configLookup) {
        fpAnalyzer = new DeviceprintRiskAnalyzer(name, configLookup);
    }

    /**
     * Visitor pattern used to update the analyzer given configLookup
     */
    @Override
    public void accept(ConfigLookup configLookup) {
        String modelName = null;
        if (modelUris != null) {
            modelName = (String) modelUris.get("devicePrint");
        }
        updateAnalyzer(modelName, configLookup);
    }

    /**
     * Get deviceprint analyzer.
     */
    public DeviceprintRiskAnalyzer getDeviceprintRiskAnalyzer(String modelUri) {
        return getDeviceprintRiskAnalyzer(modelUri, null);
    }

    /**
     * Get deviceprint analyzer. Should have been initialized already by
     * accepting ConfigLookup
     */
    public DeviceprintRiskAnalyzer getDeviceprintRiskAnalyzer(String modelUri, ConfigLookup configLookup) {
        if (fpAnalyzer != null) {
            return fpAnalyzer;
        }
        try {
            // Throws a NullPointerException, which is caught and logged, when setModels was never
            // called.
            updateAnalyzer((String) modelUris.get("devicePrint"), configLookup);
        } catch (Exception e) {
            logger.error("DeviceprintRiskAnalyzer can not be created with current model.", e);
        }
        return fpAnalyzer;
    }

    public MobileRiskAnalyzer getMobileRiskAnalyzer() {
        if (mobileAnalyzer == null) {
            mobileAnalyzer = new MobileRiskAnalyzer();
        }
        return mobileAnalyzer;
    }

    /**
     * Hands application events to a config space visitor, which may update
     * the analyzer through accept.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
        visitor.visit(this, event);
    }
}
