/*
 * Holds a Spring-configured, named list of ForensicAnalyzerProperties entries, one per analyzer
 * class, which AnalyzerFactory uses as a default or per-event sequence. Once its properties are
 * set, afterPropertiesSet logs each entry.
 */
package com.taldania.forensic;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * A class for holding a list of <code>ForensicAnalyzer</code> instances.
 */

public class ForensicAnalyzerList implements InitializingBean {

    private static Logger logger = Logger.getLogger(ForensicAnalyzerList.class);

    private String name = null;
    /**
     * Elements are cast to ForensicAnalyzerProperties here and by AnalyzerFactory; null entries
     * are skipped in both places.
     */
    private List analyzerProperties = null;

    public String getName() {
        return (name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getAnalyzerProperties() {
        return (analyzerProperties);
    }

    public void setAnalyzerProperties(List analyzerProperties) {
        this.analyzerProperties = analyzerProperties;
    }

    /**
     * Runs after Spring injects the properties; logs each non-null entry's class name and async
     * flag at INFO and does no validation.
     */
    public void afterPropertiesSet() throws Exception {
        if (analyzerProperties != null) {
            for (int i = 0; i < analyzerProperties.size(); i++) {
                ForensicAnalyzerProperties props = 
                    (ForensicAnalyzerProperties) analyzerProperties.get(i);
                if (props != null) {
	                    logger.info("Sequence " + name + " " + props.getClassName() +
	                    		   " async= " + props.isRunAsync());
                }
            }
        }
    }

}
