/*
 * Ant task that packages client configuration files from a source directory into a destination
 * through ConfigTool.packageClientConfigs. Ant fills the fields through the setters from the
 * task's attributes, then calls execute. execute checks both directories, defaults the ignored
 * directories and converts the string attributes to lists with ConfigUtils.getListFromString. A
 * false result from packaging becomes a BuildException, which fails the build.
 */
package com.taldania.config;

import com.taldania.config.admin.ConfigTool;
import com.taldania.utils.Utils;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class PassMarkConfigTask extends Task {

	public void execute() throws BuildException {
		
		// Both directories are required; a missing one stops the build before anything is
		// packaged.
		if(srcDirectory == null)
			throw new BuildException("srcPath must be set.");
		
		if(destDirectory == null)
			throw new BuildException("destPath must be set.");
		
		// The default is written back into the field, so getDirsToIgnore returns "CVS" after
		// execute.
		if(Utils.isNull(dirsToIgnore))
			dirsToIgnore = "CVS";
		
		String srcPath = srcDirectory.getAbsolutePath();
		String destPath = destDirectory.getAbsolutePath();
		
		// The first argument is always null here, and copySubDirs stays false when the attribute
		// is not given.
		if (!ConfigTool.packageClientConfigs(null, packageName, srcPath, destPath, ConfigUtils.getListFromString(groups), ConfigUtils.getListFromString(advancedGroups), ConfigUtils.getListFromString(resources), ConfigUtils.getListFromString(dirsToIgnore), copySubDirs))
			throw new BuildException("packaging " + packageName + " from " + srcPath + " failed.");
		
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getConfigTreeName() {
		return configTreeName;
	}

	public void setConfigTreeName(String configTreeName) {
		this.configTreeName = configTreeName;
	}
	
	public File getSrcDirectory() {
		return srcDirectory;
	}
	

	/**
	 * Ant resolves a File attribute relative to the project's base directory before calling this
	 * setter.
	 */
	public void setSrcDirectory(File srcDirectory) {
		this.srcDirectory = srcDirectory;
	}	

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public File getDestDirectory() {
		return destDirectory;
	}

	public void setDestDirectory(File destDirectory) {
		this.destDirectory = destDirectory;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}
	
	public String getAdvancedGroups() {
		return advancedGroups;
	}

	public void setAdvancedGroups(String advancedGroups) {
		this.advancedGroups = advancedGroups;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}	
	
	public boolean isCopySubDirs() {
		return copySubDirs;
	}

	public void setCopySubDirs(boolean copySubDirs) {
		this.copySubDirs = copySubDirs;
	}
	
	public String getDirsToIgnore() {
		return dirsToIgnore;
	}

	public void setDirsToIgnore(String dirsToIgnore) {
		this.dirsToIgnore = dirsToIgnore;
	}
	
	private File srcDirectory;
	private File destDirectory;
	private String configTreeName;
	private String packageName;
	private String action;
	private String groups;
	private String advancedGroups;
	private String resources;
	private boolean copySubDirs;
	private String dirsToIgnore;
}
