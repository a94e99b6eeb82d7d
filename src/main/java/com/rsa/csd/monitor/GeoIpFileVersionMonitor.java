/*
 * Points the base version monitor at the file named by getActiveDataFile and selects staging files
 * with a Utils.ExtFilter built from "dat", the same text fileIdentifier returns.
 */
package com.rsa.csd.monitor;

import com.taldania.utils.Utils;

import java.io.FilenameFilter;

import org.apache.log4j.Logger;

public class GeoIpFileVersionMonitor extends FileVersionMonitor {
	protected static Logger logger = Logger.getLogger(GeoIpFileVersionMonitor.class);

	@Override
	public String getActiveFile() {
		return getConfigService().getActiveDataFile();
	}

	@Override
	public FilenameFilter getFilenameFilter() {
		return new Utils.ExtFilter("dat");
	}

	@Override
	public String fileIdentifier() {
		return "dat";
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

}
