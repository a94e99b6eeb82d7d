package com.taldania.config.bean;

import java.util.Map;

/**
 * Holds the raw parameter map of a bean that is looked up by name; the map is stored as given, not
 * copied.
 */
public class ClassFreeBean {

    /**
	 * parameters of this class free bean.
	 */
	private Map parameters;

	/**
	 * @return Returns the configurations.
	 */
	public Map getParameters() {
		return this.parameters;
	}
	/**
	 * @param configurations The configurations to set.
	 */
	public void setParameters(Map configurations) {
		this.parameters = configurations;
	}
}
