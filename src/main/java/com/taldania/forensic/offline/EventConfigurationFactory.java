package com.taldania.forensic.offline;

import com.taldania.forensic.ForensicAnalyzerList;
import com.taldania.forensic.ForensicAnalyzerProperties;
import com.rsa.csd.api.event.EventType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A class to support mapping event types to a list of forensic analyzers
 * for offline and simulation processing.
 *
 */
public class EventConfigurationFactory {

    /**
     * Log4J Logger
     */
    private static Logger logger = Logger.getLogger(EventConfigurationFactory.class);
    /**
     * These fields are static, so calling a setter on any instance replaces the mapping for the
     * whole class.
     */
    private static Map eventMap = null;
    private static List defaultAnalyzers = null;
    private static List eventTypes = null;

    /**
     * Obtain the List of ForensicAnalyzer's that have been configured to process
     * the specified {@link EventType}. If there is no entry for the EventType,
     * the default list of ForensicAnalyzers will be returned.
     * @param eventType The specified EventType.
     * @return The List of ForensicAnalyzer's to process the EventType.
     */

    public static List getAnalyzers(EventType eventType) {

        if (eventType == null) {
            logger.error("Invalid request, null Event object");
            return null;
        }

        List analyzers = null;

        try {
            // The lookup key is eventType.toString(). If no mapping has been set, the resulting
            // NullPointerException is caught below and null is returned.
            ForensicAnalyzerList sequence = (ForensicAnalyzerList) eventMap.get(eventType.toString());

            if (sequence != null) {
                analyzers = buildAnalyzerList(sequence);
            } else {
                // This returns the shared default list itself, so changes made by a caller affect
                // every later request.
                analyzers = defaultAnalyzers;
            }
        } catch (Exception e) {
            logger.error("Unable to create analyzer class list for event type, " + eventType.toString(), e);
        }

        if (analyzers == null) {
            logger.error("No ForensicAnalyzers available for EventType " + eventType.toString());
        }

        return analyzers;
    }

    /**
     * Set the default List of ForensicAnalyzer's, used for event types that
     * have no specific mapping.
     *
     * @param list The default analyzer sequence.
     */
    public void setDefaultList(ForensicAnalyzerList list) {
        defaultAnalyzers = buildAnalyzerList(list);

        if (defaultAnalyzers == null) {
            logger.error("No default ForensicAnalyzers configured");
        }
    }

    /**
     * Build a list of strings representing the configured ForensicAnalyzer's
     * found within the {@link ForensicAnalyzerProperties} instances.
     * This list will be in the same order as the configured sequence.
     * @param sequence A property bean wrapper class
     * @return A List of String's, one per ForensicAnalyzer.
     */
    public static List buildAnalyzerList(ForensicAnalyzerList sequence) {

        ArrayList analyzers = null;
        List analyzerProperties = sequence.getAnalyzerProperties();

        // Null properties give a null result. Null entries are skipped, so the result may be
        // shorter than the configured sequence.
        if (analyzerProperties != null) {
            analyzers = new ArrayList(analyzerProperties.size());

            // Build the list of analyzer class names
            for (int i = 0; i < analyzerProperties.size(); i++) {
                ForensicAnalyzerProperties obj = (ForensicAnalyzerProperties) analyzerProperties.get(i);

                if (obj != null) {
                    analyzers.add(obj.getClassName());
                }
            }
        }

        return analyzers;
    }

    /**
     * Get a List of EventTypes available to the EventConfigurationFactory.
     *
     * @return The complete list of EventTypes.
     */
    public static List getEventTypes() {
        // The list is built once on the first call and then cached. A later setEventMapping does
        // not refresh it.
        if (eventTypes != null) {
            return eventTypes;
        }

        eventTypes = new ArrayList(30);

        Iterator iter = eventMap.entrySet().iterator();
        while (iter.hasNext()) {

            Map.Entry entry = (Map.Entry) iter.next();
            String type = (String) entry.getKey();
            eventTypes.add(type);
        }

        return eventTypes;
    }

    /**
     * Set an internal map of EventTypes and their associated ForensicAnalyzer sequences.
     *
     * @param eventMapping The map of EventTypes and their ForensicAnalyzer sequences.
     */
    public void setEventMapping(Map eventMapping) {
        eventMap = eventMapping;
    }
}
