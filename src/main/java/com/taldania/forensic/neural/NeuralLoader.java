package com.taldania.forensic.neural;

import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.forensic.neural.NeuralNet;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * This class loads the Neural network(s). A network is read from the config
 * space on its first request and cached in memory. Each request returns a
 * duplicate of the cached Neural Network, or throws a PassMarkException and
 * logs a failure if the network cannot be found or loaded.
 * <p>
 * Each network is the config-space resource named by the net's name: text giving the layer
 * sizes from inputs to outputs, then one line per unit of each later layer with its bias and one
 * weight per unit of the layer before ('#' lines are comments):
 * <pre>
 * layers 3 2 1
 * 0.1 0.5 -0.3 0.2
 * -0.4 0.0 0.8 1.1
 * -0.2 1.5 -0.7
 * </pre>
 * The units are logistic; see {@link NeuralNet}.
 *
 *
 */
public class NeuralLoader implements ApplicationListener, ConfigSpaceVisitable {

    private static Logger logger = Logger.getLogger(NeuralLoader.class);

    /**
     * A cache from modelName to the parsed NeuralNet. It is replaced as a whole when the config
     * space changes.
     */
    private Map models = new HashMap();

    /**
     * Set the map of models.
     *
     * @param models A map of modelName / NeuralNet pairs
     */
    public void setModels(Map models) {
        this.models = models;
    }

    /**
     * Get the current map of models.
     *
     * @return The map of models.
     */
    public Map getModels() {
        return models;
    }

    /**
     * This is the API exposed for accessing the various Neural networks. The
     * function takes in a String modelName representing a neural network
     * resource in the config space.
     *
     * @param configLookup Config space lookup class.
     * @param modelName The name of the neural model
     * @return A NeuralNet object, duplicated so it is ready to use.
     * @throws PassMarkException Thrown if the model name is empty or cannot be
     * located in the config space.
     */
    public NeuralNet getNeuralNet(ConfigLookup configLookup, String modelName) throws PassMarkException {
        // If the model name is empty then we will throw an exception
        if (Utils.isNull(modelName)) {
            logger.error("passed neural modelName is empty");
            throw new PassMarkException("passed neural modelName is empty");
        }

        // A null map supplied through setModels is replaced here, so the cache lookups below
        // cannot fail on it.
        if (models == null) {
            models = new HashMap();
        }

        NeuralNet neuralNetwork = null;

        // If the model is already cached, return a duplicate of it
        if (models.get(modelName) != null) {
            // Callers always receive a duplicate, so the cached instance is never handed out
            // directly.
            return ((NeuralNet) models.get(modelName)).duplicate();
        }

        // We dont have an existing model with the modelName passed
        // we now load it from the config space.
        Reader neuralModelReader = configLookup.lookupReader(modelName, null);

        // If the reader is null..throw an exception
        if (neuralModelReader == null) {
            // A null reader means the resource is absent from the config space. Nothing is cached,
            // so a later request looks it up again.
            logger.error("neuralModel resource missing from configuration");
            throw new PassMarkException("neuralModel resource missing from configuration");
        }

        // We have a reference to a reader which is the stream form of
        // the neuralModel.. we now try loading it and seeing if everything works fine
        try {
            // Any parse failure is wrapped in a PassMarkException and nothing is cached, so the
            // next request retries the load.
            neuralNetwork = new NeuralNet(neuralModelReader);
        } catch (Exception e) {

            // If we reached here..it means we are trying to load an invalid model
            throw new PassMarkException(e);
        }

        // The model was loaded into memory,
        // store it into our "models" hashmap for other requests
        models.put(modelName, neuralNetwork);
        // The first caller also gets a duplicate, which keeps the cached original unused.
        return ((NeuralNet) models.get(modelName)).duplicate();
    }

    /**
     * Reset the map of models at config-space changes.
     *
     * @param configLookup Config space lookup implementation.
     */
    @Override
    public void accept(ConfigLookup configLookup) {
        // Drops every cached network, so each one is reloaded from the config space on its next
        // request.
        models = new HashMap();
    }

    /**
     * Handle a Spring context event.
     *
     * @param event The Spring Applicaiton event.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        // The visitor decides from the event whether accept is called.
        ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
        visitor.visit(this, event);
    }

}
