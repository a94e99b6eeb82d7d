/*
 * Points the base version monitor at the mobile detector's active data file and selects staging
 * files with a Utils.StartFilter built from mobileFileName.
 */
package com.rsa.csd.monitor;

import com.taldania.utils.Utils;

import java.io.FilenameFilter;

import org.apache.log4j.Logger;

public class MobileFileVersionMonitor extends FileVersionMonitor {
	/**
	 * Public and not final, so reassigning it changes both the filter and fileIdentifier.
	 */
	public static String mobileFileName = "Channel_Determination";
	
	protected static Logger logger = Logger.getLogger(MobileFileVersionMonitor.class);

	@Override
	public String getActiveFile() {
		return getConfigService().getMobileDetectorActiveDataFile();
	}

	@Override
	public FilenameFilter getFilenameFilter() {
		return new Utils.StartFilter(mobileFileName);
	}

	@Override
	public String fileIdentifier() {
		return mobileFileName;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

}
