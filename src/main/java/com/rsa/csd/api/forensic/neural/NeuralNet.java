package com.rsa.csd.api.forensic.neural;

import com.rsa.csd.api.forensic.model.Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * A feed-forward neural network with logistic units, read from a text file.
 * <p>
 * The file: lines starting with '#' and blank lines are skipped. The first line gives the layer
 * sizes, from the inputs to the outputs:
 * <pre>
 * layers 3 2 1
 * </pre>
 * Then one line per unit of each layer after the inputs, layer by layer: the unit's bias followed
 * by one weight per unit of the layer before.
 * <pre>
 * # hidden layer: 2 units of bias and 3 weights
 * 0.1  0.5 -0.3  0.2
 * -0.4 0.0  0.8  1.1
 * # output layer: 1 unit of bias and 2 weights
 * -0.2 1.5 -0.7
 * </pre>
 * A unit's output is 1 / (1 + e^-(bias + sum of weight * input)); {@link #callModel} returns the
 * first output unit's value, between 0 and 1.
 * <p>
 * A net holds the outputs of its layers while it runs, so one net serves one thread at a time;
 * {@link #duplicate()} gives another that shares the weights.
 */
public class NeuralNet implements Model {

    private static final String LAYERS = "layers";

    /** weights[l][j]: bias and weights of unit j of layer l + 1. */
    private final double[][][] weights;
    /**
     * outputs[l] holds the values of layer l + 1 and is overwritten by every call.
     */
    private final double[][] outputs;

    public NeuralNet(Reader in) throws Exception {
        this(read(in));
    }

    /**
     * The weights are shared, not copied; each net gets its own outputs.
     */
    private NeuralNet(double[][][] weights) {
        this.weights = weights;
        outputs = new double[weights.length][];
        for (int l = 0; l < weights.length; l++) {
            outputs[l] = new double[weights[l].length];
        }
    }

    /**
     * Another net with the same weights and its own working space.
     */
    public NeuralNet duplicate() {
        return new NeuralNet(weights);
    }

    public double callModel(double[] inputs) {
        // weights[0][0] is the first unit after the inputs: a bias plus one weight per input.
        if (inputs.length != weights[0][0].length - 1) {
            throw new IllegalArgumentException("the net takes " + (weights[0][0].length - 1)
                    + " inputs, not " + inputs.length);
        }
        // layer points at the inputs first, then at each layer's outputs in turn.
        double[] layer = inputs;
        for (int l = 0; l < weights.length; l++) {
            for (int j = 0; j < weights[l].length; j++) {
                double[] unit = weights[l][j];
                double sum = unit[0];
                for (int i = 0; i < layer.length; i++) {
                    sum += unit[i + 1] * layer[i];
                }
                // Example: a sum of 0 gives 0.5; large negative sums approach 0, large positive
                // ones 1.
                outputs[l][j] = 1.0 / (1.0 + Math.exp(-sum));
            }
            layer = outputs[l];
        }
        // Only the first unit of the last layer is returned; the other outputs are dropped.
        return layer[0];
    }

    private static double[][][] read(Reader in) throws IOException {
        BufferedReader lines = new BufferedReader(in);
        int[] sizes = null;
        List units = new ArrayList();
        int number = 0;
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            number++;
            String[] fields = line.trim().split("\\s+");
            // Comment and blank lines are skipped before the layers line as well.
            if (line.trim().length() == 0 || fields[0].startsWith("#")) {
                continue;
            }
            if (sizes == null) {
                // The layers line must come first and name at least two sizes, the inputs and the
                // outputs.
                if (!LAYERS.equals(fields[0]) || fields.length < 3) {
                    throw new IOException("line " + number + ": expected \"layers\" and two or more sizes");
                }
                sizes = new int[fields.length - 1];
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = Integer.parseInt(fields[i + 1]);
                }
                continue;
            }
            // Unit lines are kept as read; their lengths are checked only once all units are in.
            double[] unit = new double[fields.length];
            for (int i = 0; i < fields.length; i++) {
                unit[i] = Double.parseDouble(fields[i]);
            }
            units.add(unit);
        }
        if (sizes == null) {
            throw new IOException("no \"layers\" line");
        }
        double[][][] weights = new double[sizes.length - 1][][];
        int next = 0;
        for (int l = 0; l < weights.length; l++) {
            weights[l] = new double[sizes[l + 1]][];
            for (int j = 0; j < weights[l].length; j++) {
                // Units of layer l + 1 need sizes[l] + 1 values: with "layers 3 2 1", the hidden
                // units take 4 and the output unit 3.
                if (next == units.size() || ((double[]) units.get(next)).length != sizes[l] + 1) {
                    throw new IOException("unit " + (j + 1) + " of layer " + (l + 1)
                            + " needs a bias and " + sizes[l] + " weights");
                }
                weights[l][j] = (double[]) units.get(next++);
            }
        }
        // Extra unit lines are an error too, so the file must match the sizes exactly.
        if (next != units.size()) {
            throw new IOException((units.size() - next) + " unit lines more than the layers take");
        }
        return weights;
    }
}
