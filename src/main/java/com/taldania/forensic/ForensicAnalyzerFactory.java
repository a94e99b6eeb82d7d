package com.taldania.forensic;

import com.rsa.csd.api.events.Event;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A factory class for instantiating <code>ForensicAnalyzer</code> instances. 
 * This class takes as its input an Event object.
 * It generates as output a new ForensicAnalyzer object, which can be used
 * for phased processing of the Fact objects for the given event.
 */
public class ForensicAnalyzerFactory
{
    /**
     * All state is static, so every instance of this factory shares one mapping and one default
     * class.
     */
    private static Logger logger = Logger.getLogger(ForensicAnalyzerFactory.class);

    private static Map eventMap = null;
    private static String defaultClassName = null;
    private static Class defaultClass = null;

    /**
     * Creates a new analyzer for the event's type from the class named in eventMap, or from the
     * default class. Returns null, after logging, on null input or on any failure, including a
     * mapping that has not been set yet.
     */
    public static ForensicAnalyzer getAnalyzer(Event event) {
        if (event == null) {
            logger.error("Invalid request, null Event object");
            return (null);
        }

        Event.EventType eventType = event.getEventType();
        ForensicAnalyzer analyzer = null;
        try {
            String className = (String) eventMap.get(eventType.toString());
            if (className != null)
                analyzer = (ForensicAnalyzer) Class.forName(className.trim()).newInstance();
            else
                analyzer = (ForensicAnalyzer) defaultClass.newInstance();
        } catch (Exception e) {
            logger.error("Unable to create analyzer object of type, "
                    + eventType.toString(), e);
        }

        if (analyzer == null)
            logger.error("No ForensicAnalyzer available for EventType "
                    + eventType.toString());
        return (analyzer);
    }

    /**
     * A null name throws NullPointerException. If the class is not found, the error is logged and
     * the previous defaultClass is kept.
     */
    public void setDefaultClassName(String name) {
        defaultClassName = name.trim();
        try {
            defaultClass = (Class) Class.forName(defaultClassName);
            logger.debug("defaultClass set to  " + defaultClassName);
        } catch (Exception e) {
            logger.error("Couldn't find Analyzer Class with name of "
                    + defaultClassName, e);
        }
    }

    /**
     * This instance setter writes the shared static map.
     */
    public void setEventMapping(Map eventMapping) {
        ForensicAnalyzerFactory.eventMap = eventMapping;
        
    }
}
