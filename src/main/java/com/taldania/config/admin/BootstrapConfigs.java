package com.taldania.config.admin;

import com.taldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Structure holding the bootstrap parameters of the configuration tool.
 */
public class BootstrapConfigs {

	/**
	 * Default bean name of this structure.
	 */
	public static String DEFAULT_BEAN_NAME = "bootstrapConfigs";

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	
	public String getBootstrapConfigFile() {
		return bootstrapConfigFile;
	}
	public void setBootstrapConfigFile(String bootstrapConfigFile) {
		this.bootstrapConfigFile = bootstrapConfigFile;
	}

	public String getConfigTreeName() {
		return configTreeName;
	}
	public void setConfigTreeName(String configTreeName) {
		this.configTreeName = configTreeName;
	}

	public String getConfigTreePath() {
		return configTreePath;
	}

	public void setConfigTreePath(String configTreePath) {
		this.configTreePath = configTreePath;
	}

	/**
	 * Returns the flag as the text "true" or "false", matching the string setter.
	 */
	public String getLoadLocalConfigsOnly() {
		if (loadLocalConfigsOnly)
			return "true";
		else
			return "false";
	}

	public boolean isLoadLocalConfigsOnly() {
		return loadLocalConfigsOnly;
	}

	public void setLoadLocalConfigsOnly(boolean loadLocalConfigsOnly) {
		this.loadLocalConfigsOnly = loadLocalConfigsOnly;
	}
	/**
	 * Only the exact lowercase "true" turns the flag on. "TRUE", null and any other text turn it
	 * off.
	 */
	public void setLoadLocalConfigsOnly(String arg) {
		if (Utils.isNotNull(arg) && arg.equals("true"))
			setLoadLocalConfigsOnly(true);
		else
			setLoadLocalConfigsOnly(false);
	}

	public String getLocalFilesBasePath() {
		return localFilesBasePath;
	}

	public void setLocalFilesBasePath(String resourcePath) {
		localFilesBasePath = resourcePath;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
    public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
    
	/**
	 * An empty group list, also when none was set, is filled in place with "ALL", so the stored
	 * list changes on the first read.
	 */
	public List getGroups() {
		if(groups.isEmpty())
			groups.add("ALL");
		
		return groups;
	}

	/**
	 * Splits on commas and skips empty tokens, so "a,,b" gives [a, b]. A null string throws; an
	 * empty string gives an empty list.
	 */
	public void setGroups(String groupsString) {
		
		groups = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(groupsString, ",");
		while (tokenizer.hasMoreTokens()) {
			groups.add(tokenizer.nextToken());
		}	
	}
	
	public void setGroups(List groups) {
		this.groups = groups;
	}

	public List getAdvancedGroups() {
		return advancedGroups;
	}

	/**
	 * Same comma splitting as setGroups, but an empty result stays empty and does not become
	 * "ALL".
	 */
	public void setAdvancedGroups(String advancedGroupsStr) {
		advancedGroups = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(advancedGroupsStr, ",");
		while (tokenizer.hasMoreTokens()) {
			advancedGroups.add(tokenizer.nextToken());
		}
	}
	
	public void setAdvancedGroups(List advancedGroups) {
		this.advancedGroups = advancedGroups;
	}

	/**
	 * Like getGroups, an empty list is replaced in place by "ALL".
	 */
	public List getResources() {
		if(resources.isEmpty())
			resources.add("ALL");
		
		return resources;
	}

	/**
	 * Comma-separated resource group names; empty tokens are skipped.
	 */
	public void setResources(String resourcesString) {
		resources = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(resourcesString, ",");
		while (tokenizer.hasMoreTokens()) {
			resources.add(tokenizer.nextToken());
		}
	}

	public void setResources(List resources) {
		this.resources = resources;
	}

	public List getBinaryExtensions() {
		return binaryExtensions;
	}

	public void setBinaryExtensions(List binaryExtensions) {
		this.binaryExtensions = binaryExtensions;
	}

	public List getSecondaryBasePathList() {
		return secondaryBasePathList;
	}

	public void setSecondaryBasePathList(List secondaryBasePathList) {
		this.secondaryBasePathList = secondaryBasePathList;
	}

	public List getDirsToIgnore() {
		return dirsToIgnore;
	}

	public void setDirsToIgnore(List dirsToIgnore) {
		this.dirsToIgnore = dirsToIgnore;
	}

	/**
	 * Unique path to locate the configs on local files system.
	 */
	private String localFilesBasePath;

	/**
	 * List of directory paths to search in, just like the CLASSPATH attribute
	 */
	private List secondaryBasePathList;

	/**
	 * Unique path for the locate the ConfigSpaceTree stored in database.
	 */
	private String configTreePath;

	/**
	 * Path of the Bean-Config-Output directory.
	 */
	private String outputPath;

	/**
	 * Name of the ConfigSpaceTree stored in the database.
	 */
	private String configTreeName;

	/**
	 * The name of the archive, release package
	 */
	private String packageName;

	/**
	 * The action to be performed 
	 */
	private String action;

	/**
	 * Path of the configurationFile file that defines details
	 * of which beans to create and move from local filesystem into database.
	 */
	private String bootstrapConfigFile;

	/**
	 * The group of configuration to retrieve and save to disk
	 */
	private List groups = new ArrayList();

	/**
	 * The advanced groups of configuration to retrieve and save to disk
	 */
	private List advancedGroups;
	
	/**
	 * The group of resources to retrieve and save to disk
	 */
	private List resources = new ArrayList();

	/**
	 * The binary extensions
	 */
	private List binaryExtensions;

	/**
	 *  The directories to exclude from jar packaging
	 */
	private List dirsToIgnore;

	
	/**
	 * Configuration tool flag indicating whether only local config files
	 * are loaded.
	 */
	private boolean loadLocalConfigsOnly;
}
