/*
 * Keeps an ordered, flat list of ConfigSpace entries and runs each bulk operation (writing files,
 * loading application contexts, publishing refresh events, persisting) by walking that list with
 * the ConfigSpaceNavigator from getNavigator. Lookups match an entry by exact space name;
 * getConfigSpaceHierarchically tries a slash-separated name from most to least specific, then
 * falls back to the entry reporting isRoot. The methods handle a null entry differently: some skip
 * it, getConfigSpace returns null, and exist throws.
 */
package com.taldania.config.bean;

import com.taldania.config.PassMarkConfigException;
import com.taldania.utils.Utils;
import com.taldania.validator.ScriptCharFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigSpaceTree {

	private String configSpaceTreeName;

	/**
	 * Entries in insertion order; starts empty, but setConfigSpacesList can replace it with any
	 * list, including null, which most methods check for.
	 */
	private List configSpacesList;
	
	
	
	public ConfigSpaceTree () {
		super();
		
		configSpacesList = new ArrayList();
	}
	
	/**
	 * Delegates to each entry's toFile with the same arguments; an exception from one entry stops
	 * the loop and leaves later entries unwritten.
	 */
	public void toFile(String rootPath, 
			List groups, List advancedGroups,
			List configObjects) throws Exception {
		if (Utils.isNull(rootPath)) {
			logger.error("invalid path to save the configspaces files: " + rootPath);
			throw new PassMarkConfigException("invalid path to save the configspaces files: " + rootPath);
		}
		File root = new File (rootPath);
		if (root == null) {
			logger.error("invalid path to save the configspaces files: " + rootPath);
			throw new PassMarkConfigException("invalid path to save the configspaces files: " + rootPath);
		}
		ConfigSpaceNavigator navigator = getNavigator();
		ConfigSpace configSpace;
		while (navigator.hasNext()) {
			configSpace = (ConfigSpace) navigator.next();
			configSpace.toFile(rootPath, groups, advancedGroups, 
					configObjects);
		}
	}

	public ConfigSpaceNavigator getNavigator() throws PassMarkConfigException {
		
		ConfigSpaceNavigator navigator = new ConfigSpaceNavigator(this);
		
		return navigator;
	}
	
	/**
	 * An empty list first gets one entry named PMRoot; on a null list that add throws. Each entry
	 * gets the update flag before it loads, so the flag is set when loading runs. Null entries are
	 * logged and skipped.
	 */
	public void loadApplicationContexts(boolean forUpdate) throws PassMarkConfigException {
		if (configSpacesList == null || configSpacesList.isEmpty()) {
			logger.info("configSpaceTree has no node, creating the default root node to hold the beans in spring files");
			ConfigSpace rootConfigSpace = new ConfigSpace();
			rootConfigSpace.setSpaceName("PMRoot");
			addConfigSpace(rootConfigSpace);
		}

		ConfigSpaceNavigator navigator = getNavigator();
		ConfigSpace configSpace;
		while (navigator.hasNext()) {
			configSpace = (ConfigSpace) navigator.next();
			if (configSpace == null) {
				logger.error("this configSpace is null, failed to load its applicationContext");
			} else {
				configSpace.setForUpdate(forUpdate);
				configSpace.loadApplicationContext();				
			}
		}

	}

	
	/**
	 * A null list only logs, an empty list does nothing, and null entries are logged and skipped.
	 */
	public void publishConfigRefreshedEvent() throws PassMarkConfigException {
		if (configSpacesList == null) {
			logger.error("ConfigSpaceTree has no node; failed to publish event");
			return;
		}
		ConfigSpaceNavigator navigator = getNavigator();
		ConfigSpace configSpace;
		while (navigator.hasNext()) {
			configSpace = (ConfigSpace) navigator.next();
			if (configSpace == null) {
				logger.error("this configSpace is null, notification failed for it");
			} else {
				configSpace.publishConfigRefreshedEvent();				
			}
		}
		
	}
	
	/**
	 * Names are not checked, so duplicates can be added; name lookups then find only the first of
	 * them.
	 */
	public void addConfigSpace(ConfigSpace configSpace) throws PassMarkConfigException {
	
		if (configSpace == null) {
			logger.error("failed to add: passed configSpace is null");
			throw new PassMarkConfigException("failed to add: passed configSpace is null");
		}
		
		if (configSpacesList == null) {
			logger.error("configspacetree has not been initialized properly");
			throw new PassMarkConfigException("configspacetree has not been initialized properly");
		}
		
		configSpacesList.add(configSpace);
	}
	
	/**
	 * An entry with the same name is replaced in place; otherwise the new entry is appended. exist
	 * throws on a null list, so that case never reaches the add.
	 */
	public void updateConfigSpace(ConfigSpace newConfigSpace) throws PassMarkConfigException {
		if (newConfigSpace == null) {
			logger.error("failed to update: passed configSpace is null");
			throw new PassMarkConfigException("failed to update: passed configSpace is null");
		}
		
		if (!exist(newConfigSpace.getSpaceName())) {
			if (logger.isDebugEnabled()) {
				logger.debug("This configSpace does not exist, adding it: " + newConfigSpace.getSpaceName());
			}
			addConfigSpace(newConfigSpace);
			return;
		}
		
		if (configSpacesList == null) {
			logger.error("configspacetree has not been initialized properly");
			throw new PassMarkConfigException("configspacetree has not been initialized properly");
		}
		
		ConfigSpace oldConfigSpace = getConfigSpace(newConfigSpace.getSpaceName());
		
		assert(oldConfigSpace != null);
		
		// Keeps list position: with [PMRoot, app], updating app replaces index 1 and the order
		// stays the same.
		configSpacesList.set(configSpacesList.indexOf(oldConfigSpace), newConfigSpace);
	}
	
	/*hierarchically retrieve the config space associated with the given qualifiedSpaceName,
	 * strip off the lowest levels one by one until a name match found. If not found, it returns
	 * the root config space.
	 * */
	public ConfigSpace getConfigSpaceHierarchically(String qualifiedSpaceName) throws PassMarkConfigException {
		if (qualifiedSpaceName == null) {
			logger.error("passed qualifiedSpaceName is null");
			return null;
		}
		
		ConfigSpace configSpace = null;
		// Candidates run most specific first: app/web/login gives app/web/login, app/web, app,
		// each tried once. A name that is empty or made only of slashes gives no candidates and
		// goes straight to the root fallback.
		SpaceNameNavigator navigator = new SpaceNameNavigator(qualifiedSpaceName);
		while (navigator.hasUpperLevel()) {
			String configSpaceName = navigator.getCurrentSpaceNameString();
			
			// A candidate flagged by Utils.isNull ends the whole lookup with null instead of
			// moving to the parent.
			if (Utils.isNull(configSpaceName)) {
				logger.error("error parsing the qualifiedConfigSpace");
				return null;
			}
			
			configSpace = getConfigSpace(configSpaceName);
			
			if (configSpace == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("no configSpace associated with this name: " + configSpaceName + " trying its parent if one exist.");
				}
				navigator.moveUp();
			} else {
				if (configSpaceName.equals(configSpace.getSpaceName())) {
					return configSpace;
				}
				navigator.moveUp();
			}
		}

		// No candidate matched, so the result is whatever getRootConfigSpace finds, or null when
		// no entry reports isRoot.
		configSpace = getRootConfigSpace();
		if (configSpace == null) {
			logger.error("configSpacesList does not contain a configspace for the given space name hierarchy: " + qualifiedSpaceName);
			return null;
		}
		logger.debug("returning the root configSpace: " + configSpace.getSpaceName());
		return configSpace;
	}

	/**
	 * Exact-name linear scan with no hierarchical fallback; the first match wins. A null entry met
	 * before a match ends the search with null, so entries after it cannot be found.
	 */
	public ConfigSpace getConfigSpace(String configSpaceName) throws PassMarkConfigException {

		if (configSpaceName == null) {
			logger.error("passed qualifiedSpaceName is null");
			return null;
		}
		
		if (Utils.isNull(configSpaceName)) {
			logger.error("error parsing the qualifiedConfigSpace");
			return null;
		}
		
		ConfigSpace configSpace = null;
		ConfigSpaceNavigator navigator = getNavigator();
		while (navigator.hasNext()) {
			configSpace = (ConfigSpace)navigator.next();
			if (configSpace == null) {
				logger.error("returned configSpace is null, failed to getConfigSpace: " + configSpaceName);
				return null;
			}
			if (configSpaceName.equals(configSpace.getSpaceName())) {
				return configSpace;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("configSpacesList does not contain a configspace for the given space name hierarchy: " + configSpaceName);
		}
		return null;
	}

	/**
	 * The first non-null entry whose isRoot is true is returned. An empty or null list, no root
	 * entry, or any exception while walking (such as a failed cast) gives null instead of
	 * throwing.
	 */
	public ConfigSpace getRootConfigSpace() {
		if (configSpacesList == null || configSpacesList.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("configSpacesList has no node");
			}
			return null;
		}
		
		ConfigSpace rootConfigSpace = null;
		try {
			ConfigSpaceNavigator navigator = getNavigator();
			while (navigator != null && navigator.hasNext()) {
				rootConfigSpace = (ConfigSpace)navigator.next();
				if (rootConfigSpace != null) {
					if (rootConfigSpace.isRoot()) {
						return rootConfigSpace;
					}
				}
			}
		} catch (Exception e) {
			logger.error("exception casting root node to a configSpace object: " + e.getMessage(), e);
			return null;
		}
		
		return null;
	}
	
	/**
	 * Null entries are skipped with a warning; an exception from an entry's persist stops the
	 * remaining ones.
	 */
	public void persist() throws Exception {
		if (configSpacesList == null) {
			logger.warn("ConfigSpaceTree has no node; nothing to persist.");
			return;
		}
		ConfigSpaceNavigator navigator = getNavigator();
		ConfigSpace configSpace;
		while (navigator.hasNext()) {
			configSpace = (ConfigSpace) navigator.next();
			if (configSpace == null) {
				logger.warn("Encountered a null configSpace moving to next one.");
				continue;
			}
			configSpace.persist();
		}
		
	}
	
	/**
	 * Stops at the first exact match. A null name returns false, but a null list or a null entry
	 * met before a match throws.
	 */
	public boolean exist(String configSpaceName) throws PassMarkConfigException {
		if (configSpaceName == null) {
			logger.error("passed configSpaceName is null");
			return false;
		}
		
		if (configSpacesList == null) {
			logger.error("ConfigSpaceTree is not instantiated");
			throw new PassMarkConfigException("ConfigSpaceTree is not instantiated");
		}
		boolean exist = false;
		ConfigSpaceNavigator navigator = getNavigator();
		ConfigSpace configSpace;
		while (navigator.hasNext()) {			
			configSpace = (ConfigSpace) navigator.next();
			if (configSpace == null) {
				logger.error("this configSpace is null, notification failed for it");
				throw new PassMarkConfigException("this configSpace is null, notification failed for it");
			} else {
				if (configSpaceName.equals(configSpace.getSpaceName())) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}
	
	/**
	 * Returns the live list, so changes made through it change the tree.
	 */
	public List getConfigSpacesList() {
		return configSpacesList;
	}


	public void setConfigSpacesList(List configSpaceTree) {
		this.configSpacesList = configSpaceTree;
	}


	public String getConfigSpaceTreeName() {
		return configSpaceTreeName;
	}


	/**
	 * The name is stored only if neither ScriptCharFilter check flags it; otherwise the old name
	 * stays and an exception is thrown.
	 */
	public void setConfigSpaceTreeName(String configSpaceTreeName) throws PassMarkConfigException {
		if (ScriptCharFilter.containIllegalEscapeChars(configSpaceTreeName) || ScriptCharFilter.containIllegalScriptingChars(configSpaceTreeName)) {
			logger.error("invalid spaceName: " + configSpaceTreeName);
			throw new PassMarkConfigException("invalid spaceName: " + configSpaceTreeName);
		}
		this.configSpaceTreeName = configSpaceTreeName;
	}
	
	/**
	 * Gives e.g. "tree: PMRoot & app", adding the separator only when another entry follows. An
	 * exception from getNavigator is logged and the text built so far is returned.
	 */
	public String toString() {
		StringBuffer buffer  = new StringBuffer (configSpaceTreeName + ": ");
		ConfigSpaceNavigator navigator;
		try {
			navigator = getNavigator();
			while (navigator.hasNext()) {
				ConfigSpace configSpace = (ConfigSpace) navigator.next();
				buffer.append(configSpace.getSpaceName());
				if (navigator.hasNext()) {
					buffer.append(" & ");
				}
			}
		} catch (PassMarkConfigException e) {
			logger.error("exception in toString: " + e.getMessage());
		}
		
		return buffer.toString();
	}
	
	private static Logger logger = Logger.getLogger(ConfigSpaceTree.class);
}
