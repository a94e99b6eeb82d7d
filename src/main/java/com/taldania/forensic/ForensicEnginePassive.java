/*
 * Spring-managed engine base that keeps its ApplicationContext and one ForensicAnalyzer, both
 * injected through setters. afterPropertiesSet does no checks, so the analyzer may stay null.
 */
package com.taldania.forensic;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Base class for passive forensic analysis engines.
 */
public class ForensicEnginePassive extends ForensicEngine implements ApplicationContextAware,InitializingBean {

    /**
     * Kept for subclasses; this class itself never reads it.
     */
    protected ApplicationContext appCtx;

    private ForensicAnalyzer analyzer = null;

    public void setApplicationContext(ApplicationContext appCtx) throws BeansException {
        this.appCtx = appCtx;
    }

    public void afterPropertiesSet() throws Exception {
    }

    public ForensicAnalyzer getAnalyzer() {
        return (analyzer);
    }

    public void setAnalyzer(ForensicAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

}
