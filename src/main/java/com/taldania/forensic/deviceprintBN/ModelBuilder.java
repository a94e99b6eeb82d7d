/*
 * Builds training rows and a probability model for judging whether two device fingerprints come
 * from the same device. Call init first: it loads the component buckets into the shared bucket
 * map, registers them with ObsVector and opens the ARFF output. Then call Load to read the log
 * into the device map. GenerateSameIDObs pairs neighbouring prints of sampled devices, and
 * GenerateDiffIDObs pairs prints of different random devices; each ObsVector built this way writes
 * one ARFF row and also adds counts to ObsVector's static component models. writeModelXML and
 * outputModel serialize those counts, so they must run after both generators.
 */
package com.taldania.forensic.deviceprintBN;

import com.taldania.forensic.utility.GetOpt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * Computes fingerprint probabilities to be used in a Bayes Net for determining
 * the likelihood of a fingerprint being the same as a previously seen
 * fingerprint.
 *
 */
public class ModelBuilder {

    /**
     * Sampling caps: five pairs per device for each class, 33000 same-device pairs overall, and
     * 10000 self-device draws for different-device pairs.
     */
    private final int maxSameTrialsForASingleDevice = 5;
    private final int maxDiffTrialsForASingleDevice = 5;
    private final int maxSameTrials = 33000;
    private final int maxDiffTrials = 10000;
    private DeviceIDMap m_deviceIDMap = new DeviceIDMap();
    /**
     * Static, so every ModelBuilder instance shares the buckets that init loads; a name with no
     * bucket file is stored with a null value.
     */
    private static HashMap m_bucketsMap = new HashMap();
    /**
     * Stays null when no ARFF path is given; the generators still build vectors, and so still
     * train the models, but write no rows.
     */
    private BufferedWriter m_writer = null;

    private void writeArffHeader() throws Exception {
        MachinePrint mp = new MachinePrint(m_bucketsMap);
        String header = mp.getArffHeader();
        m_writer.write(header);
    }

    /**
     * With an empty map the ARFF header is still written, but ObsVector.init is never called, so
     * no component models get registered.
     */
    public void init(HashMap bucketNameFiles, String outArff) throws Exception {

        if (bucketNameFiles.size() == 0) {
            if (outArff != null) {
                m_writer = new BufferedWriter(new FileWriter(outArff));
                writeArffHeader();
            }
            return;
        }

        // Every key is registered, including one with a null file, so ObsVector.init creates a
        // model for each name passed in.
        Iterator it = bucketNameFiles.keySet().iterator();
        String name;
        String fileName;
        while (it.hasNext()) {
            name = (String) it.next();
            fileName = (String) bucketNameFiles.get(name);
            if (fileName != null) {
                Buckets b = new Buckets();
                b.Load(fileName, name);
                m_bucketsMap.put(name, b);
            } else {
                m_bucketsMap.put(name, null);
            }
        }

        // initialize static ObsVector
        ObsVector.init(m_bucketsMap);


        // init output arff files
        if (outArff != null) {
            m_writer = new BufferedWriter(new FileWriter(outArff));
            writeArffHeader();
        }
    }

    /**
     * Must follow init, because the device map is set up with the bucket map that init filled;
     * initRandom runs only after the log is loaded.
     */
    public void Load(String filename) throws Exception {
        m_deviceIDMap.init(m_bucketsMap);
        m_deviceIDMap.Load(filename);

        m_deviceIDMap.initRandom();

    }

    public void Print() {
        m_deviceIDMap.printValues();

    }

    public void close() throws Exception {
        if (m_writer != null) {
            m_writer.close();
        }
    }

    /**
     * Chooses positions in a device's ordered print set to pair with their predecessor; position 0
     * has no predecessor and is never chosen. Range 4 gives [1, 2, 3]; range 10 gives five
     * distinct random positions from 1 to 9. Range 0 or 1 gives null, which the caller never reads
     * because its loop ends after the first print.
     */
    private ArrayList pickRandom(int range) {
        if (range <= 1) {
            return null;
        }

        ArrayList indeces = new ArrayList();

        // This branch runs only when more than five positions exist, so the loop always finds five
        // distinct ones; the size check comes before the add, so exactly five are returned.
        if (range - 1 > maxSameTrialsForASingleDevice) {

            Random rand = new Random();
            while (true) {
                int idx = rand.nextInt(range);

                if (idx == 0) {
                    continue;
                }

                if (indeces.contains(new Integer(idx))) {
                    continue;
                }

                if (indeces.size() >= maxSameTrialsForASingleDevice) {
                    return indeces;
                }

                indeces.add(new Integer(idx));
            }
        } else {
            for (int i = 1; i < range; i++) {
                indeces.add(new Integer(i));
            }
            return indeces;
        }
    }

    // Randomly sampled same-device trials
    private void GenerateSameIDObs() throws Exception {

        // A map size below 33000 prints a message and throws a plain Exception, which ends the run
        // from main.
        if (m_deviceIDMap.size() < maxSameTrials) {
            System.out.println("Not enough data to support " + maxSameTrials + " same trials");
            throw new Exception();
        }

        // Chance of keeping each device, sized to visit about maxSameTrials devices: 66000 devices
        // give 0.5, and fewer keys than maxSameTrials give a value above 1, which keeps every
        // device.
        double threshold = (1.0 * maxSameTrials) / (1.0 * m_deviceIDMap.keySet().size());
        Random m_randomizer = new Random(1 + (new GregorianCalendar()).getTimeInMillis());

        // create same obs
        Iterator deviceIt = m_deviceIDMap.keySet().iterator();
        int count = 0;
        while (deviceIt.hasNext()) {
            String device = (String) deviceIt.next();

            if (m_randomizer.nextDouble() > threshold) {
                continue;
            }

            TreeSet allMPSet = m_deviceIDMap.getTreeSet(device);



            Iterator printIt = allMPSet.iterator();
            // Positions follow the TreeSet's iteration order, so each chosen print is paired with
            // the print just before it in that order.
            ArrayList indeces = pickRandom(allMPSet.size());

            MachinePrint fLast = null;
            MachinePrint fCurr;
            int idx = -1;
            boolean firstTime = true;
            while (printIt.hasNext()) {
                idx = idx + 1;
                fCurr = (MachinePrint) printIt.next();
                if (firstTime) {
                    fLast = fCurr;
                    firstTime = false;
                    continue;
                }

                // fLast moves on even at positions that are not chosen, so each pair is two
                // neighbouring prints; with positions [2, 5], print 2 is paired with print 1 and
                // print 5 with print 4.
                if (!indeces.contains(new Integer(idx))) {
                    fLast = fCurr;
                    continue;
                }

                // we are OK to write out this matched trial
                ObsVector obsVec = new ObsVector(Constants.same, fCurr, fLast);

                // The constructor has already added this pair's counts to the static models; the
                // writer only decides whether the row is saved as well.
                if (m_writer != null) {
                    m_writer.write(obsVec.toString() + "\n");
                }

                fLast = fCurr;
                count++;
            }

            // The total is checked only after a whole device, so the final count can exceed
            // maxSameTrials by up to five.
            if (count > maxSameTrials) {
                break;
            }

        }
        System.out.println("SameMP trial count:" + count);
    }

    // randomly selected all different machineprints
    private void GenerateDiffIDObs() throws Exception {
        // Draws of a self device: half the map size below 10000, otherwise 10000. A size of 4000
        // gives 2000 draws and at most 2000 × 5 = 10000 rows.
        int numDevices = (m_deviceIDMap.size() < maxDiffTrials) ? (m_deviceIDMap.size() / 2) : maxDiffTrials;
        int numAttempts = maxDiffTrialsForASingleDevice;
        int count = 0;
        String selfDevice;
        String foreignDevice;
        MachinePrint selfMP;
        MachinePrint foreignMP;

        TreeSet seenSelfDeviceSet = new TreeSet();
        TreeSet seenGUIDSet = new TreeSet();

        int numD = numDevices;

        // A draw that hits a device already used still uses up a draw, so fewer distinct devices
        // than numDevices may take part.
        while (numD-- > 0) {
            selfDevice = m_deviceIDMap.getRandomDeviceID();

            if (seenSelfDeviceSet.contains(selfDevice)) {
                continue;
            }
            seenSelfDeviceSet.add(selfDevice);

            // One print stands for the self device in all of its pairs, and its GUID is seeded
            // into the seen set so that no pair reuses it.
            selfMP = m_deviceIDMap.getRandomMachinePrint(selfDevice);
            seenGUIDSet.clear();
            seenGUIDSet.add(selfMP.m_guid);

            int numA = maxDiffTrialsForASingleDevice;

            // Up to five attempts per self device; an attempt that draws a GUID already seen is
            // skipped, not retried.
            while (numA-- > 0) {
                foreignDevice = m_deviceIDMap.getDiffRandomDiviceID(selfDevice);
                foreignMP = m_deviceIDMap.getRandomMachinePrint(foreignDevice);
                if (seenGUIDSet.contains(foreignMP.m_guid)) {
                    continue;
                }

                seenGUIDSet.add(foreignMP.m_guid);
                ObsVector obsVec = new ObsVector(Constants.diff, selfMP, foreignMP);
                if (m_writer != null) {
                    m_writer.write(obsVec.toString() + "\n");
                }
                count++;
            }
        }
        System.out.println("diffMP trial count:" + count);
    }

    public static Document createDomDocument() {
        try {
            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document doc = builder.newDocument();
            return doc;

        } catch (ParserConfigurationException e) {
            System.out.println("ERROR creating a DOM document");
            return null;
        }
    }

    /**
     * Builds the Match/Mismatch/Unknown definition type, equal 0.5 priors for DiffMachine and
     * SameMachine, the model names, and then one Evidence element per component from the counts
     * the generators added.
     */
    private Document outputModelDOM() {

        Document doc = createDomDocument();

        Element root = doc.createElement("DecisionMakerModel");
        root.setAttribute("Version", "2");
        doc.appendChild(root);
        Element deftype = doc.createElement("DefinitionType");
        deftype.setAttribute("Name", "MatchMismatchUnknown");
        deftype.setAttribute("Type", "Discrete");
        root.appendChild(deftype);
        Element match = doc.createElement("Item");
        match.setAttribute("Value", "Match");
        deftype.appendChild(match);
        Element mismatch = doc.createElement("Item");
        mismatch.setAttribute("Value", "Mismatch");
        deftype.appendChild(mismatch);
        Element unknown = doc.createElement("Item");
        unknown.setAttribute("Value", "Unknown");
        deftype.appendChild(unknown);

        Element prior = doc.createElement("Priors");
        root.appendChild(prior);

        Element diffModel = doc.createElement("Model");
        diffModel.setAttribute("Name", "DiffMachine");
        prior.appendChild(diffModel);


        Element variant = doc.createElement("Variant");
        diffModel.appendChild(variant);
        Element prob = doc.createElement("Prob");
        prob.setAttribute("P", "0.5");
        variant.appendChild(prob);

        Element sameModel = doc.createElement("Model");
        sameModel.setAttribute("Name", "SameMachine");
        prior.appendChild(sameModel);

        Element variant1 = doc.createElement("Variant");
        sameModel.appendChild(variant1);
        Element prob1 = doc.createElement("Prob");
        prob1.setAttribute("P", "0.5");
        variant1.appendChild(prob1);

        Element defineModel = doc.createElement("DefineModelNames");

        Element item1 = doc.createElement("Item");
        item1.setAttribute("Value", "DiffMachine");
        defineModel.appendChild(item1);

        Element item2 = doc.createElement("Item");
        item2.setAttribute("Value", "SameMachine");
        defineModel.appendChild(item2);

        root.appendChild(defineModel);

        // With null prints the constructor returns before comparing anything, so this vector adds
        // no counts and only serves to reach the static models.
        ObsVector obsVec = new ObsVector(Constants.same, null, null);
        obsVec.toModelDOM(root, doc);

        return doc;
    }

    /**
     * On any failure while writing, prints a message and throws a new Exception that has no
     * message.
     */
    public void writeModelXML(String outXmlFile) throws Exception {
        Document doc = outputModelDOM();

        try {
            // Use a Transformer for output
            javax.xml.transform.Source source = new DOMSource(doc);
            File file = new File(outXmlFile);
            javax.xml.transform.Result result = new StreamResult(file);
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.INDENT, "yes");
            xformer.transform(source, result);
        } catch (Exception e) {
            System.out.println("ERROR writeModelXML");
            throw new Exception();
        }
    }

    public void outputModel() {
        String result = "";


        ObsVector obsVec = new ObsVector(Constants.same, null, null);
        result += obsVec.toModelString();

        System.out.println(result);
    }

    public void DebugPrint() {
        Iterator deviceIt = m_deviceIDMap.keySet().iterator();
        String device;
        TreeSet val;
        while (deviceIt.hasNext()) {
            device = (String) deviceIt.next();
            val = m_deviceIDMap.getTreeSet(device);
            if (val.size() > 46) {
                System.out.println("Device: " + device + " Size: " + val.size());
                m_deviceIDMap.printValue(device);
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        GetOpt go = new GetOpt(args, "a:u:f:s:l:b:c:i:");
        int ch = -1;
        String uasBucketName = null;
        String softwareFingerPrintBucketName = null;
        String screenBucketName = null;
        String languageBucketName = null;
        String browserPluginBucketName = null;
        String ipCityBucketName = null;
        String ipISPBucketName = null;
        String outArffFile = null;

        String logFileName;
        String outFileName;

        // All eight options take an argument; any other option prints an error and exits with
        // status 1.
        while ((ch = go.getopt()) != -1) {

            if ((char) ch == 'a') {
                outArffFile = go.optArgGet();
            } else if ((char) ch == 'u') {
                uasBucketName = go.optArgGet();
            } else if ((char) ch == 'f') {
                softwareFingerPrintBucketName = go.optArgGet();
            } else if ((char) ch == 's') {
                screenBucketName = go.optArgGet();
            } else if ((char) ch == 'l') {
                languageBucketName = go.optArgGet();
            } else if ((char) ch == 'b') {
                browserPluginBucketName = go.optArgGet();
            } else if ((char) ch == 'c') {
                ipCityBucketName = go.optArgGet();
            } else if ((char) ch == 'i') {
                ipISPBucketName = go.optArgGet();
            } else {
                System.out.println("Error: invalid option");
                System.exit(1);
            }
        }


        // Two positional arguments must follow the options: the log file to load and the XML model
        // file to write.
        int argIndex = go.optIndexGet();
        logFileName = args[argIndex++];
        outFileName = args[argIndex++];

        // All seven component names are put in the map, with null for any option not given, so
        // init registers every component.
        HashMap bucketFileMap = new HashMap();
        bucketFileMap.put(Constants.modelUas, uasBucketName);
        bucketFileMap.put(Constants.modelSoftwareFingerPrint, softwareFingerPrintBucketName);
        bucketFileMap.put(Constants.modelScreen, screenBucketName);
        bucketFileMap.put(Constants.modelLanguage, languageBucketName);
        bucketFileMap.put(Constants.modelBrowserPlugin, browserPluginBucketName);
        bucketFileMap.put(Constants.modelIpGeoCity, ipCityBucketName);
        bucketFileMap.put(Constants.modelIpISP, ipISPBucketName);


        ModelBuilder builder = new ModelBuilder();
        builder.init(bucketFileMap, outArffFile);
        builder.Load(logFileName);

        builder.GenerateSameIDObs();
        builder.GenerateDiffIDObs();
        builder.writeModelXML(outFileName);
        builder.outputModel();
        builder.close();

    }
}
