/*
 * Writes a two-model decision file, sends GenericDecisionMaker2's own logger to a string at debug
 * level, runs main once and checks two of the probability lines it logs.
 */
package com.taldania.forensic.dm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GenericDecisionMaker2.main evaluates a decision model file for one model name and the
 * inputs given as name/value pairs; it reports the probabilities in its debug log.
 */
public class GenericDecisionMaker2Test {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void mainEvaluatesTheModelForTheInputs() throws Exception {
        File model = dir.newFile("decision.xml");
        // Genuine has a default prior variant (0.6) and one that applies when Channel equals
        // phone; Score is continuous with a Gaussian per model, and Channel is discrete with one
        // probability per item.
        Files.write(model.toPath(), ("<DecisionMakerModel>\n"
                + "  <DefineType Name=\"Channel\" Type=\"Discrete\"><Item Value=\"web\"/><Item Value=\"phone\"/></DefineType>\n"
                + "  <DefineType Name=\"Score\" Type=\"Continuous\"/>\n"
                + "  <Priors>\n"
                + "    <Model Name=\"Genuine\">\n"
                + "      <Variant><Prob P=\"0.6\"/></Variant>\n"
                + "      <Variant><Condition IdRef=\"Channel\" Operator=\"Equal\" Value=\"phone\"/><Prob P=\"0.8\"/></Variant>\n"
                + "    </Model>\n"
                + "    <Model Name=\"Impostor\"><Variant><Prob P=\"0.4\"/></Variant></Model>\n"
                + "  </Priors>\n"
                + "  <Evidence Id=\"Score\" Type=\"Score\">\n"
                + "    <Model Name=\"Genuine\"><Variant><PDF><Gaussian Mean=\"1\" Variance=\"1\"/></PDF></Variant></Model>\n"
                + "    <Model Name=\"Impostor\"><Variant><PDF><Gaussian Mean=\"-1\" Variance=\"1\"/></PDF></Variant></Model>\n"
                + "  </Evidence>\n"
                + "  <Evidence Id=\"Channel\" Type=\"Channel\">\n"
                + "    <Model Name=\"Genuine\"><Variant><PMF><Prob Value=\"web\" P=\"0.7\"/><Prob Value=\"phone\" P=\"0.3\"/></PMF></Variant></Model>\n"
                + "    <Model Name=\"Impostor\"><Variant><PMF><Prob Value=\"web\" P=\"0.5\"/><Prob Value=\"phone\" P=\"0.5\"/></PMF></Variant></Model>\n"
                + "  </Evidence>\n"
                + "</DecisionMakerModel>\n").getBytes("UTF-8"));

        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger(GenericDecisionMaker2.class);
        // The probabilities are logged at debug level, so without this the string would stay
        // empty; the %m%n layout ends each message with a newline, which the assertions match on.
        logger.setLevel(Level.DEBUG);
        WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
        logger.addAppender(appender);
        try {
            // After the file path and the model name, the arguments pair up as input name and
            // value: Score is 0.5 and Channel is phone.
            GenericDecisionMaker2.main(new String[] {model.getPath(), "Genuine", "Score", "0.5", "Channel", "phone"});
        } finally {
            // Removed in finally so that the string writer stops receiving this logger's output
            // even when main throws.
            logger.removeAppender(appender);
        }
        // the phone variant of the prior (0.8), N(0.5; 1, 1) = 0.352065 and P(phone) = 0.3
        assertTrue(log.toString(), log.toString().contains("Genuine has prior probability 0.8\n"));
        // The product is 0.8 × 0.352065 × 0.3 = 0.0844956, logged as 0.084496; the Impostor's
        // value is not divided out, so the logged figure is the product itself.
        assertTrue(log.toString(), log.toString().contains("Genuine has overall probability 0.084496\n"));
    }
}
