/*
 * Builds fresh Analyzer instances for an event type from configured analyzer lists. accept reads a
 * default ForensicAnalyzerList and a map from event-type string to list out of the config lookup.
 * getAnalyzers picks the mapped list, or the default, and buildAnalyzerList instantiates each
 * entry by class name through reflection. Each getAnalyzers call creates new objects, so analyzers
 * are not shared between calls.
 */
package com.taldania.forensic;

import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.forensic.GenericRiskAnalyzer;
import com.rsa.csd.forensic.PostRiskAnalyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * A factory class for instantiating <code>Analyzer</code> instances that run in 
 * PassMark forensic processing.  This class determines what 
 * list should be instantiated for a given event.
 */
public class AnalyzerFactory implements ApplicationListener, ConfigSpaceVisitable
{
    private static final Logger logger = Logger.getLogger(AnalyzerFactory.class);

    /**
     * Keys are EventType.toString() values and values are ForensicAnalyzerList objects; accept
     * replaces the whole map and may leave it null, in which case every event uses the default
     * list.
     */
    private Map eventMap = null;
    /**
     * Fallback list for event types with no mapping; accept overwrites it only with a non-null
     * value.
     */
    private ForensicAnalyzerList defaultAnalyzers = null;

    public List getAnalyzers(EventType eventType) {
        if (eventType == null) {
            logger.error("Invalid request, null Event object");
            return (null);
        }

        List analyzers = null;
        try {
        	ForensicAnalyzerList sequence
                = eventMap == null ? null : (ForensicAnalyzerList) eventMap.get(eventType.toString());
            // A mapped list whose properties are null yields null from buildAnalyzerList and does
            // not fall back to the default list.
            if (sequence != null) {
                analyzers = buildAnalyzerList(sequence);
            } else {
                analyzers = buildAnalyzerList(defaultAnalyzers);
            }
        } catch (Exception e) {
            logger.error("Unable to create analyzer object of type, " 
            	+ eventType.toString(), e);
        }

        if (analyzers == null)
            logger.error("No ForensicAnalyzers available for EventType " 
            	+ eventType.toString());
        
        return (analyzers);
    }

    /**
     * Returns null when the list has no properties. Otherwise it returns one new analyzer per
     * non-null entry that could be instantiated; entries that fail are logged and left out, so the
     * result may be shorter than the configuration or empty.
     */
    private List buildAnalyzerList(ForensicAnalyzerList sequence) {
    	ArrayList analyzers = null;
    	List analyzerProperties = sequence.getAnalyzerProperties();
        if (analyzerProperties != null) {
        	analyzers = new ArrayList(analyzerProperties.size());
            for (int i = 0; i < analyzerProperties.size(); i++) {
            	ForensicAnalyzerProperties props = (ForensicAnalyzerProperties) 
                    analyzerProperties.get(i);
                if (props != null) {
                    try {
                        if (logger.isDebugEnabled())
                            logger.debug("Creating instance of "  + props.getClassName());
                        // The named class must implement Analyzer and have an accessible
                        // no-argument constructor; otherwise the exception is caught below and
                        // only this entry is skipped.
                        Analyzer newAnalyser = (Analyzer) Class.forName(props.getClassName()).newInstance();
                        // The two type checks are independent, so a class of both kinds receives
                        // the configured fact service twice.
                        if (newAnalyser instanceof GenericRiskAnalyzer) {
                        	((GenericRiskAnalyzer) newAnalyser).setFactService(props.getFactService());
                        }
                        if (newAnalyser instanceof PostRiskAnalyzer) {
                        	((PostRiskAnalyzer) newAnalyser).setFactService(props.getFactService());
                        }
                        // Copies the per-entry async and wait-for-priors flags from configuration
                        // onto the new instance.
                        newAnalyser.setAsyncEnabled(props.isRunAsync());
                        newAnalyser.setWaitForPriors(props.isWaitForPriors());
                        analyzers.add(newAnalyser);
                    } catch (Exception e) {
                        logger.error("Could not create Analyzer Class with name of " 
                                + props.getClassName(), e);
                    }
                }
            }
        }
        return (analyzers);
    }

    public void accept(ConfigLookup configLookup) {
        try {
            ClassFreeConfigs analyzerFactoryConfigs =
                    new ClassFreeConfigs("analyzerFactoryConfigs",
                            configLookup,
                            null);
            // Both values come from the "analyzerFactoryConfigs" config space under the keys
            // "defaultList" and "eventMapping".
            ForensicAnalyzerList defaultForensicAnalyzerList = 
                (ForensicAnalyzerList) analyzerFactoryConfigs.getObject("defaultList", null);
            if (defaultForensicAnalyzerList != null) {
                defaultAnalyzers = defaultForensicAnalyzerList;
            }

            // Unlike the default list, the event map is replaced even when the lookup returns
            // null.
            eventMap = (Map) analyzerFactoryConfigs.getObject("eventMapping", null);
        } catch (Throwable e) {
            logger.error("Failed to accept the new configlookup because: " + e,
                    e);
        }
    }
    /**
     * Creates a new ConfigSpaceVisitorImpl for each Spring event and hands it this factory and the
     * event.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
        visitor.visit(this, event);
    }
}
