/*
 * Compares two machine prints component by component and, as it does so, trains the component
 * models that the XML model is built from. init must run first; it registers one ComponentModel
 * per name in a static map that all instances share. Each constructor call compares seven
 * components of the candidate against the current print's bucketed values, keeps one result string
 * per component, and adds a match, mismatch or unknown count to that component's model. toString
 * yields one row, while toModelDOM and toModelString serialize the shared models, whatever the
 * instance's own fields hold.
 */
package com.taldania.forensic.deviceprintBN;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ObsVector {

    private String m_uas;
    private String m_softwareFingerPrint;
    private String m_screen;
    private String m_language;
    private String m_browserPlugin;
    private String m_ipGeoCity;
    private String m_ipISP;
    private String m_class;
    /**
     * Static, so counts from every vector built accumulate here until the model is written.
     */
    private static HashMap m_componentModelMap = new HashMap();

    /**
     * Stores a new ComponentModel for each key, replacing any model already held under that name;
     * null Buckets values are passed as they are.
     */
    public static void init(HashMap bucketMaps) {
        Iterator it = bucketMaps.keySet().iterator();
        String compName;
        Buckets buckets;
        while (it.hasNext()) {
            compName = (String) it.next();

            buckets = (Buckets) bucketMaps.get(compName);

            ComponentModel componentModel = new ComponentModel(compName, buckets);
            m_componentModelMap.put(compName, componentModel);

        }

    }

    /**
     * Turns the result into a single count of one for match, mismatch or unknown, and any other
     * string adds nothing. model is the class value and variant the bucket, so counts are kept per
     * component, class and bucket.
     */
    private void update(String compName, String model, String variant, String match) {
        int numMatches = 0;
        int numMismatches = 0;
        int numUnknowns = 0;

        if (match.equals(Constants.match)) {
            numMatches++;
        }
        if (match.equals(Constants.mismatch)) {
            numMismatches++;
        }
        if (match.equals(Constants.unknown)) {
            numUnknowns++;
        }

        if (numMatches == 0 && numMismatches == 0 && numUnknowns == 0) {
            return;
        }

        ComponentModel componentModel = null;

        // The name must have been registered by init; otherwise only an error is printed.
        if (m_componentModelMap.containsKey(compName)) {
            componentModel = (ComponentModel) m_componentModelMap.get(compName);
        } else {
            System.out.println("Error: component model " + compName + " should have been initialized");
        }

        componentModel.update(compName, model, variant, numMatches, numMismatches, numUnknowns);
        m_componentModelMap.put(compName, componentModel);
    }

    /**
     * If the candidate has no applicable data, returns data_not_applicable and counts nothing.
     * Otherwise returns the compare result, with the separator and the bucket appended when
     * compare filled in a non-empty bucket.
     */
    private String compare(String componentName, Component candidate, Component current, String model) {

        String result = "";
        if (!candidate.isDataApplicable()) {
            result = Constants.data_not_applicable;
            return result;
        }

        // A one-element array lets candidate.compare return the bucket it chose alongside the
        // result.
        String[] bucket = new String[1];
        result = candidate.compare(current.getBucketedValue(), bucket);
        update(componentName, model, bucket[0], result);

        if (bucket[0].length() > 0) {
            result += (Constants.event_bucket_separator + bucket[0]);
        }

        return result;
    }

    /**
     * With a null print every field stays null and nothing is counted.
     */
    public ObsVector(String classV, MachinePrint mpCandidate, MachinePrint mpCurrent) {
        if (mpCandidate == null || mpCurrent == null) {
            return;
        }

        // The class value is passed as the model name, so same-device and different-device pairs
        // are counted apart.
        m_uas = compare(Constants.modelUas, mpCandidate.m_uas, mpCurrent.m_uas, classV);
        m_softwareFingerPrint = compare(Constants.modelSoftwareFingerPrint, mpCandidate.m_softwareFingerPrint, mpCurrent.m_softwareFingerPrint, classV);
        m_screen = compare(Constants.modelScreen, mpCandidate.m_screen, mpCurrent.m_screen, classV);
        m_language = compare(Constants.modelLanguage, mpCandidate.m_language, mpCurrent.m_language, classV);
        m_browserPlugin = compare(Constants.modelBrowserPlugin, mpCandidate.m_browserPlugin, mpCurrent.m_browserPlugin, classV);
        m_ipGeoCity = compare(Constants.modelIpGeoCity, mpCandidate.m_ipGeoCity, mpCurrent.m_ipGeoCity, classV);
        m_ipISP = compare(Constants.modelIpISP, mpCandidate.m_ipISP, mpCurrent.m_ipISP, classV);

        m_class = classV;
    }

    /**
     * Return the applicable comparison results keyed by component model name.
     *
     */
    public HashMap toHashMap() {
        // Leaves out components whose data was not applicable.
        HashMap outMap = new HashMap();
        if (!m_uas.equals(Constants.data_not_applicable)) {
            outMap.put(Constants.modelUas, m_uas);
        }
        if (!m_softwareFingerPrint.equals(Constants.data_not_applicable)) {
            outMap.put(Constants.modelSoftwareFingerPrint, m_softwareFingerPrint);
        }
        if (!m_screen.equals(Constants.data_not_applicable)) {
            outMap.put(Constants.modelScreen, m_screen);
        }
        if (!m_language.equals(Constants.data_not_applicable)) {
            outMap.put(Constants.modelLanguage, m_language);
        }
        if (!m_browserPlugin.equals(Constants.data_not_applicable)) {
            outMap.put(Constants.modelBrowserPlugin, m_browserPlugin);
        }
        if (!m_ipGeoCity.equals(Constants.data_not_applicable)) {
            outMap.put(Constants.modelIpGeoCity, m_ipGeoCity);
        }
        if (!m_ipISP.equals(Constants.data_not_applicable)) {
            outMap.put(Constants.modelIpISP, m_ipISP);
        }

        return outMap;
    }

    public void toModelDOM(Element root, Document doc) {
        Iterator it = m_componentModelMap.keySet().iterator();
        ComponentModel cModel;
        String compName;
        while (it.hasNext()) {
            compName = (String) it.next();
            cModel = (ComponentModel) m_componentModelMap.get(compName);
            Element evidence = doc.createElement("Evidence");
            evidence.setAttribute("Id", compName);
            evidence.setAttribute("Type", "MatchMismatchUnknown");
            cModel.toModelDOM(evidence, doc);
            root.appendChild(evidence);
        }
    }

    public String toModelString() {
        String result = "";
        Iterator it = m_componentModelMap.keySet().iterator();
        ComponentModel cModel;
        String compName;
        while (it.hasNext()) {
            compName = (String) it.next();
            cModel = (ComponentModel) m_componentModelMap.get(compName);
            result += compName + "\n";
            result += cModel.toModelString();
        }
        return result;
    }

    /**
     * Seven component results, then the class value, comma-separated in a fixed order.
     */
    @Override
    public String toString() {
        String result = "";
        String comma = ",";
        result += m_uas + comma;
        result += m_softwareFingerPrint + comma;
        result += m_screen + comma;
        result += m_language + comma;
        result += m_browserPlugin + comma;
        result += m_ipGeoCity + comma;
        result += m_ipISP + comma;
        result += m_class;
        return result;
    }
}
