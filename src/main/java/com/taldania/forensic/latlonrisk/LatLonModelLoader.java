package com.taldania.forensic.latlonrisk;

import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.forensic.latlonrisk.LatLonModel;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Caches one model per name, all read from the same model file; a config reload rebuilds the
 * cache.
 * <p>
 * The model file (the config-space resource named by modelFileName) is text holding both models,
 * each line starting with the model's type, "source" or "cookie" ('#' lines are comments):
 * <pre>
 * source cell 1            cell size in degrees (1 when absent)
 * source default 0.2       risk of a cell not listed (0 when absent)
 * source 37 -123 0.05      risk of the cell holding latitude 37, longitude -123
 * </pre>
 * See {@link LatLonModel}.
 */
public class LatLonModelLoader implements ApplicationListener, ConfigSpaceVisitable {

    private static Logger logger = Logger.getLogger(LatLonModelLoader.class);

    private Map<String, LatLonModel> models = new HashMap<String, LatLonModel>();

    private String modelFileName;

    public String getModelFileName() {
        return modelFileName;
    }

    public void setModelFileName(String modelFileName) {
        this.modelFileName = modelFileName;
    }

    /**
     * Builds and caches a missing model on first request; if parsing fails it logs and returns
     * null, and the next call tries again.
     */
    public LatLonModel getModel(ConfigLookup configLookup, String modelName) throws PassMarkException {
        if (Utils.isNull(modelName)) {
            logger.error("passed latlon modelName is empty");
            throw new PassMarkException("passed latlon modelName is empty");
        }

        LatLonModel model = models.get(modelName);
        // Cached models are returned without touching configuration.
        if (model != null) return model;

        Reader modelReader = configLookup.lookupReader(modelFileName, null);
        if (modelReader == null) {
            logger.error("latlon Model resource missing from configuration");
            throw new PassMarkException("latlon resource missing from configuration");
        }

        try {
            model = new LatLonModel(modelReader, modelName);
            this.models.put(modelName, model);
            // The reader is closed only on success; after a parse error it stays open.
            modelReader.close();

        } catch (Exception e) {
            logger.error("Error on latlon Model file", e);
        }

        return model;
    }

    /**
     * Failures are raised as alarms instead of thrown, so one bad type does not stop the other
     * from loading.
     */
    private void loadModelFile(ConfigLookup configLookup, String type) {
        try {
            Reader modelReader = configLookup.lookupReader(modelFileName, null);

            if (modelReader == null) {
                logger.error("latlon Model resource missing from configuration");
                throw new PassMarkException("latlon Model resource missing from configuration");
            }
            LatLonModel model = new LatLonModel(modelReader, type);
            models.put(type, model);
            modelReader.close();
        } catch (Exception ex) {
            AlarmLogger.alarmEvent(AlarmLogger.CONFIG,
                                   "Failed to load latlon model: " + ex.getMessage());
        }
    }

    public void accept(ConfigLookup configLookup) {
        try {
            // Clearing first means a failed load leaves that type absent, to be retried lazily by
            // getModel.
            models.clear();
            loadModelFile(configLookup, LatLonModel.COOKIE_TYPE);
            loadModelFile(configLookup, LatLonModel.SOURCE_TYPE);
        } catch (Exception e) {
            AlarmLogger.alarmEvent(AlarmLogger.CONFIG,
                                   "Failed to refresh latlon model: " + e.getMessage());
        }
    }

    public void onApplicationEvent(ApplicationEvent event) {
        ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
        // The visitor decides whether the event calls accept.
        visitor.visit(this, event);
    }
}
