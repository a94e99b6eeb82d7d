/*
 * Produces passive sessions, each with its own analyzer created from a configured class name.
 * Spring sets the engine, the properties and the analyzer class name, then calls
 * afterPropertiesSet, which accepts only a ForensicEnginePassive. Each newSession call builds a
 * fresh session and a fresh analyzer, then binds the configured engine.
 */
package com.taldania.forensic;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * ForensicPassiveSessionFactory
 *
 * Creates ForensicPassiveSession instances with an analyzer attached.
 *
 */
public class ForensicPassiveSessionFactory
	extends ForensicSessionFactory
	implements InitializingBean {

	private static Logger logger = Logger.getLogger(ForensicPassiveSessionFactory.class);

	private String analyzerClassName = null;
	private Class analyzerClass = null;
    protected Map properties;

	public ForensicPassiveSessionFactory() {
		// Sets the session class the base factory would otherwise need to be told through
		// setClass.
		super.setClass(ForensicPassiveSession.class);
	}

	public void setProperties(Map properties) {
		this.properties = properties;
	}

	/*
	setup the session with the engine
	*/
	public void afterPropertiesSet() throws Exception {
		// An engine of the wrong type is only logged; the factory stays usable and keeps that
		// engine.
		if (engine instanceof ForensicEnginePassive == false) {
			logger.error("ForensicPassiveSessionFactory was given incorrect engine!");
			return;
		}

		ForensicEnginePassive authEngine = (ForensicEnginePassive) engine;
		//no additional setup required here

	}

	/**
	 * Create a new Session.
	 *
	 * @return ForensicSession
	 *
	 */
	public ForensicSession newSession() {
		if (properties != null && properties.size() > 0) {
			Iterator it = properties.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				properties.get(key);
			}
		}
		// The base class's newSession(ForensicEngine) is private, so this override of the public
		// method is what routes calls to the protected version below.
		return newSession(engine);
	}

	/**
	 * Create a new Session.
	 * @param engine
	 *
	 */
	protected ForensicSession newSession(ForensicEngine engine) {
		ForensicPassiveSession forensic = null;

		try {
			// Both the session and the analyzer are created by reflection, so each class needs a
			// public no-argument constructor.
			forensic = (ForensicPassiveSession) sessionClass.newInstance();
			forensic.setAnalyzer((ForensicAnalyzer) analyzerClass.newInstance());
		} catch (Exception e) {
			logger.error(
				"ForensicPassiveSessionFactory caught exception instantiating class "
					+ sessionClass.getName()
					+ ": "
					+ e.getMessage(),
				e);
		}
		forensic.init( engine );
		return forensic;
	}

	/**
	 * @return the analyzerClass
	 */
	public Class getAnalyzerClass() {
		return analyzerClass;
	}

	/**
	 * @param name fully qualified analyzer class name
	 */
	public void setAnalyzerClassName(String name) {
		// The name must not be null. A class that cannot be found is logged, and analyzerClass
		// keeps its earlier value.
		analyzerClassName = name.trim();
		try {
			analyzerClass = Class.forName(analyzerClassName);
			logger.debug("analyzerClass set to  "+ analyzerClassName);

		} catch (Exception e) {
			logger.error(
				"Couldn't find analyzerClass with name of " + analyzerClassName,
				e);

		}

	}



}
