package com.taldania.forensic.deviceprintBN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.example.Engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The device-print model tools from their main methods, and the model of the shipped config
 * tree scoring two prints through ModelLoader as the analyzers fetch it.
 */
public class DeviceprintModelTest {

    /**
     * IE and MAC are the two user agents the bucket file names; Opera, the third, falls in no
     * bucket.
     */
    private static final String IE = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)";
    private static final String MAC = "Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) Safari/416.13";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    /** Runs a main method and returns what it printed. */
    private static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes sure everything main prints reaches the buffer. System.out is restored
        // even when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static String print(String date, int device, String uas) {
        // Fields are joined by '^'. For device 8 this gives
        // "<date>^g8^dev8^<uas>^32|1280|1024^sw1^en-us^plug2^oakland^isp3" (8 % 7 = 1, 8 % 3 = 2,
        // 8 % 5 = 3).
        return date + "^g" + device + "^dev" + device + "^" + uas + "^32|1280|1024^sw" + device % 7
                + "^en-us^plug" + device % 3 + "^oakland^isp" + device % 5;
    }

    /**
     * ModelBuilder turns a session log (two prints of each device; it wants at least 33000
     * devices) and a user-agent bucket file into ARFF rows and a model; Simulator scores the same
     * log with that model.
     */
    @Test
    public void modelBuilderWritesTheModelSimulatorScoresWith() throws Exception {
        final File log = dir.newFile("sessions.log");
        PrintWriter w = new PrintWriter(new FileWriter(log));
        // 33001 devices clear ModelBuilder's minimum of 33000. d % 3 assigns IE, MAC and Opera in
        // turn.
        for (int d = 0; d < 33001; d++) {
            String uas = (d % 3 == 0) ? IE : (d % 3 == 1) ? MAC : "Opera/9.0";
            // A device's two prints differ only by the date.
            w.println(print("2006-03-01 06:00:00", d, uas));
            w.println(print("2006-03-02 06:00:00", d, uas));
        }
        w.close();
        final File buckets = dir.newFile("uas.buckets");
        // Each bucket lies between "BEGIN Uas CLUSTER <name>" and "END Uas CLUSTER", with one user
        // agent per line.
        Files.write(buckets.toPath(), ("BEGIN Uas CLUSTER ie\n" + IE + "\nEND Uas CLUSTER\n"
                + "BEGIN Uas CLUSTER mac\n" + MAC + "\nEND Uas CLUSTER\n").getBytes("UTF-8"));
        final File arff = new File(dir.getRoot(), "out.arff");
        final File model = new File(dir.getRoot(), "model.xml");

        run(new Runnable() {
            public void run() {
                try {
                    ModelBuilder.main(new String[] {"-a", arff.getPath(), "-u", buckets.getPath(),
                            log.getPath(), model.getPath()});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        List<String> rows = Files.readAllLines(arff.toPath());
        // Either order of the ie and mac buckets is accepted.
        assertTrue(rows.contains("@ATTRIBUTE uas {m:ie,n:ie,m:mac,n:mac,m:o,n:o,m:u,n:u}")
                || rows.contains("@ATTRIBUTE uas {m:mac,n:mac,m:ie,n:ie,m:o,n:o,m:u,n:u}"));
        // the same trials pair a device's two identical prints; Opera is in no bucket
        assertTrue(rows.contains("m:ie,m,m,m,m,m,m,S"));
        assertTrue(rows.contains("m:o,m,m,m,m,m,m,S"));
        String xml = new String(Files.readAllBytes(model.toPath()), "UTF-8");
        assertTrue(xml.contains("<Bin Name=\"mac\">"));
        assertTrue(xml.contains("<Evidence Id=\"IpISP\" Type=\"MatchMismatchUnknown\">"));

        String dm = run(new Runnable() {
            public void run() {
                try {
                    SimpleDM.main(new String[] {model.getPath()});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertTrue(dm, dm.contains("Uas\nsame\n"));

        String simulated = run(new Runnable() {
            public void run() {
                try {
                    Simulator.main(new String[] {model.getPath(), log.getPath()});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // There is one true trial per device: 33001.
        assertTrue(simulated, simulated.contains("True trial count:33001"));
        // a device's identical prints score near 0: none is challenged from the threshold 0.1 on
        assertTrue(simulated, simulated.contains("\n0.1 0.0(0/33001)\n"));
    }

    /** The score file: "<n> <decided class> <score> <true class>" per line. */
    @Test
    public void wekaScoreHistogramFoldsSameClassScores() throws Exception {
        final File scores = dir.newFile("scores.txt");
        // Same-class scores fold to 1 - score (1 - 0.9 = 0.1, 1 - 0.3 = 0.7). The D line and the
        // blank line add none, so the totals are out of 2.
        Files.write(scores.toPath(), "1 S 0.9 S\n2 D 0.8 D\n\n3 S 0.3 S\n".getBytes("UTF-8"));
        String printed = run(new Runnable() {
            public void run() {
                try {
                    WekaScoreHistogram.main(new String[] {scores.getPath()});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // the same-class scores become 0.1 and 0.7: one of two is above 0.5
        assertTrue(printed, printed.contains("\n0.0 1.0 (2/2)\n"));
        assertTrue(printed, printed.contains(" 0.5 (1/2)\n"));
        assertTrue(printed, printed.contains(" 0.0 (0/2)\n"));
    }

    /** fpModelLoader of the shipped tree reads deviceprint.model from the config space. */
    @Test
    public void shippedModelScoresPrintsThroughTheModelLoader() throws Exception {
        // Engine.start loads the shipped tree the lookup reads; the AfterClass method stops it.
        Engine.start();
        ModelLoader loader = (ModelLoader) PassMarkSystemFactory.getInstance().getConfigLookupManager()
                .getConfigLookup().lookupObject("fpModelLoader", null);
        DeviceprintRiskAnalyzer analyzer = loader.getDeviceprintRiskAnalyzer("devicePrint");
        String print = print("2006-03-01 06:00:00", 1, IE);
        // The same device a day later must score below 0.1; another device on another browser must
        // score above 0.9.
        double same = analyzer.computeRisk(print, print("2006-03-02 06:00:00", 1, IE));
        double other = analyzer.computeRisk(print, print("2006-03-02 06:00:00", 2, MAC));
        assertTrue(same + " < " + other, same >= 0 && same < 0.1 && other > 0.9 && other <= 1);
        // A string that isn't a print scores exactly -1.
        assertEquals(-1, analyzer.computeRisk(print, "not^a^print"), 0);
    }
}
