package com.taldania.config.bean;

import com.taldania.config.PassMarkConfigException;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Walks the definitions of one config space once; the list is read when the navigator is
 * constructed.
 */
public class ConfigDefinitionNavigator {
    
	/**
	 * constructs a navigator over the config definitions of the passed config space.
	 * 
	 * @param configSpace configSpace
	 */
	public ConfigDefinitionNavigator(ConfigSpace configSpace) throws PassMarkConfigException {
		if (configSpace == null) {
			logger.error("passed configSpace is null.");
			throw new PassMarkConfigException("passed configSpace is null.");
		}
		
		List configDefList = configSpace.getConfigTreeList();
		if (configDefList == null) {
			logger.error("passed configDefList is null.");
			throw new PassMarkConfigException("passed configDefList is null.");			
		}
		
		this.iterator = configDefList.iterator();
		// Guards against a list implementation that returns a null iterator.
		if (this.iterator == null) {
			logger.error("passed configDefList has a null iterator for its list.");
			throw new PassMarkConfigException("passed configDefList has a null iterator for its list.");			
		}
	}
	
	/**
	 * @return true if there is a next object, else false
	 * @throws PassMarkConfigException  
	 */
	public boolean hasNext() throws PassMarkConfigException {
		if (this.iterator == null) {
			logger.error("passed configSpaceTree has a null iterator for its list.");
			throw new PassMarkConfigException("passed configSpaceTree has a null iterator for its list.");			
		}
		return this.iterator.hasNext();
	}
	
	/**
	 * @return the next configDefinition object
     * @throws PassMarkConfigException  
	 */
	public ConfigDefinition next() throws PassMarkConfigException {
		if (this.iterator == null) {
			logger.error("passed configSpaceTree has a null iterator for its list.");
			throw new PassMarkConfigException("passed configSpaceTree has a null iterator for its list.");			
		}
		ConfigDefinition configDefinition = null;		
		try {
			// Any failure here, including a non-ConfigDefinition element or the end of the list,
			// is logged and returns null instead of throwing, so callers must check for null.
			configDefinition = (ConfigDefinition) this.iterator.next();
		}
		catch (Exception e) {
			logger.error("configDefList has an invalid node: " + e.getMessage());
			if(logger.isDebugEnabled()) {
				logger.debug("exception: " + e.getMessage(), e);
			}
		}
		return configDefinition;
	}
	
	/**
	 * iterator for configTreeList of the passed <code>configSpace</code>
	 */
	private Iterator iterator;
	
	/**
	 * log4j logger for this class
	 */
	private static Logger logger = Logger.getLogger(ConfigDefinitionNavigator.class);			
}
