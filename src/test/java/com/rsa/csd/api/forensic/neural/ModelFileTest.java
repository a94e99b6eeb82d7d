/*
 * Builds the fusion net and the lat/lon model from in-memory file text and checks what they
 * compute.
 */
package com.rsa.csd.api.forensic.neural;

import static org.junit.Assert.assertEquals;

import com.rsa.csd.api.forensic.latlonrisk.LatLonModel;
import com.rsa.csd.api.forensic.latlonrisk.LatLonRiskAnalyzer;

import java.io.StringReader;

import org.junit.Test;

/**
 * The fusion net and the lat/lon model, read from their files and evaluated.
 */
public class ModelFileTest {

    @Test
    public void netReadFromItsFileComputesTheForwardPass() throws Exception {
        // The expected values fit a bias followed by one weight per input on each unit line, with
        // logistic units: inputs 1,1 give hidden outputs 0.881 and 0.119, and the output is
        // sigmoid(0.762) = 0.6817.
        NeuralNet net = new NeuralNet(new StringReader(
                "# 2 inputs, 2 hidden units, 1 output\n"
                + "layers 2 2 1\n"
                + "0 1 1\n"
                + "0 -1 -1\n"
                + "0 1 -1\n"));
        assertEquals(0.5, net.callModel(new double[] {0, 0}), 1e-9);
        assertEquals(0.6817, net.duplicate().callModel(new double[] {1, 1}), 1e-4);
    }

    @Test(expected = java.io.IOException.class)
    public void netFileWithAShortUnitLineIsRefused() throws Exception {
        new NeuralNet(new StringReader("layers 2 1\n0 1\n"));
    }

    @Test
    public void latLonModelTakesItsOwnTypeFromTheSharedFile() throws Exception {
        String file = "source cell 10\n"
                + "source default 0.3\n"
                + "source 30 -130 0.05\n"
                + "cookie 51 0 0.9\n";
        // Cell 10 puts 37.5,-122 in the 30,-130 cell (0.05) and 51.5,0.1 in no cell, so it gets
        // the default 0.3. The cookie model reads only the cookie line and, having no default,
        // returns 0 outside its one entry.
        LatLonModel source = new LatLonModel(new StringReader(file), LatLonModel.SOURCE_TYPE);
        LatLonRiskAnalyzer analyzer = new LatLonRiskAnalyzer(source, "device.ip.current.value", "predictor.sourceLatLongRisk");
        assertEquals(0.05, analyzer.getRisk(37.5, -122), 0);
        assertEquals(0.3, analyzer.getRisk(51.5, 0.1), 0);
        LatLonModel cookie = new LatLonModel(new StringReader(file), LatLonModel.COOKIE_TYPE);
        assertEquals(0.9, cookie.getRisk(51.5, 0.1), 0);
        assertEquals(0, cookie.getRisk(37.5, -122), 0);
    }
}
