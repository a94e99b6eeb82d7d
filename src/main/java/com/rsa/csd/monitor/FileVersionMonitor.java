/*
 * Detects when a staging directory holds a data file whose version is higher than the active
 * file's, and if so builds an alert Event. monitor() runs init to fill the shared config service
 * field, then takes the staging directory and the subclass's active file name. It hands both to
 * isNewerVersion, which compares versions parsed by getVersionNumber across the files the subclass
 * filter selects. Site, host, application, alert type name and alertTypeUtils must be set before
 * an event is built.
 */
package com.rsa.csd.monitor;

import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ExternalDataProvidersConfigService;
import com.rsa.csd.monitoring.entities.Event;
import com.rsa.csd.monitoring.service.AlertTypeUtils;
import com.rsa.csd.monitoring.service.Monitor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class FileVersionMonitor implements Monitor {
	/**
	 * Each subclass declares its own static logger that hides this one; getVersionNumber logs
	 * here, while isNewerVersion logs through getLogger().
	 */
	protected static Logger logger = Logger.getLogger(FileVersionMonitor.class);

	private AlertTypeUtils alertTypeUtils;
	private String site;
	private String hostId;
	private String application;
	private String alertTypeName;
	private ExternalDataProvidersConfigService configService;

	public ExternalDataProvidersConfigService getConfigService() {
		return configService;
	}

	/**
	 * @return the alertTypeUtils
	 */
	public AlertTypeUtils getAlertTypeUtils() {
		return alertTypeUtils;
	}

	/**
	 * @param alertTypeUtils
	 *            the alertTypeUtils to set
	 */
	public void setAlertTypeUtils(AlertTypeUtils alertTypeUtils) {
		this.alertTypeUtils = alertTypeUtils;
	}

	/**
	 * @return the site
	 */
	public String getSite() {
		return site;
	}

	/**
	 * @param site
	 *            the site to set
	 */
	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * @return the hostId
	 */
	public String getHostId() {
		return hostId;
	}

	/**
	 * @param hostId
	 *            the hostId to set
	 */
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	/**
	 * @return the application
	 */
	public String getApplication() {
		return application;
	}

	/**
	 * @param application
	 *            the application to set
	 */
	public void setApplication(String application) {
		this.application = application;
	}

	/**
	 * @return the alertTypeName
	 */
	public String getAlertTypeName() {
		return alertTypeName;
	}

	/**
	 * @param alertTypeName
	 *            the alertTypeName to set
	 */
	public void setAlertTypeName(String alertTypeName) {
		this.alertTypeName = alertTypeName;
	}

	/**
	 * Parses the text between the last underscore and the last dot, so
	 * "Channel_Determination_12.dat" gives 12. With no underscore the text starts at index 0, and
	 * "abc.dat" gives "abc" and fails to parse; with no dot, substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public int getVersionNumber(String activeDatabaseFileName) {
		int underScoreIndex = activeDatabaseFileName.lastIndexOf("_");
		int dotIndex = activeDatabaseFileName.lastIndexOf(".");
		String verStr = activeDatabaseFileName.substring(underScoreIndex + 1, dotIndex);
		try {
			int ver = Integer.parseInt(verStr);
			return ver;
		} catch (NumberFormatException nfe) {
			logger.error("Invalid file version " + verStr, nfe);
			throw nfe;
		}
	}

	/**
	 * Fills an Event stamped with the current time and no message values; alertTypeUtils must be
	 * set first or the lookup throws NullPointerException.
	 */
	public Event createEvent() {
		Event retValue = new Event();
		retValue.setAlertType(alertTypeUtils.getAlertType(alertTypeName));
		retValue.setEventTime(new Date());
		retValue.setMessageValues(null);
		retValue.setSite(site);
		retValue.setHostId(hostId);
		retValue.setComponent(application);

		return retValue;
	}

	public Event monitor() {
		// Must run before getActiveFile, because subclasses read the active name through
		// getConfigService().
		init(null);
		Event retValue = null;

		ExternalDataProvidersConfigService configService = GenConfigServiceFactory.createSVCHandler(ExternalDataProvidersConfigService.class);
		String stagingDirName = configService.getStagingDirName();
		String currentActiveDatabaseFileName = getActiveFile();

		boolean shouldSendEvent = isNewerVersion(stagingDirName, currentActiveDatabaseFileName);

		if (shouldSendEvent) {
			retValue = createEvent();
		}

		return retValue;
	}

	/**
	 * Ignores props and creates the config service only on the first call.
	 */
	public void init(Properties props) {
		if (configService == null) {
			configService = GenConfigServiceFactory.createSVCHandler(ExternalDataProvidersConfigService.class);
		}
	}

	/**
	 * Returns true at the first selected file whose version exceeds the active one; with active
	 * "x_3.dat" and staging files "x_2.dat" and "x_5.dat", it returns true on the second. A
	 * staging path that is not a directory, or holds no selected files, gives false.
	 */
	public boolean isNewerVersion(String stagingDirName, String currentActiveDatabaseFileName) {
		boolean result = false;
		File stagingDirectory = new File(stagingDirName);

		if (stagingDirectory.isDirectory()) {
			File[] mobileFiles = stagingDirectory.listFiles(getFilenameFilter());
			if (mobileFiles == null || mobileFiles.length == 0) {
				if (getLogger().isDebugEnabled()) {
					getLogger().debug(stagingDirectory + " has no " + getFilenameFilter() + " files related to it");
				}
				return result;
			}
			// Parsed only after matching files exist, so an empty staging directory never needs a
			// valid active name.
			int currentVersion = getVersionNumber(currentActiveDatabaseFileName);
			for (File file : mobileFiles) {
				int tmpVersion = getVersionNumber(file.getName());
				if (tmpVersion > currentVersion) {
					result = true;
					return result;
				}
			}
		}

		return result;
	}
	public abstract FilenameFilter getFilenameFilter();
	public abstract Logger getLogger();
	public abstract String fileIdentifier();
	public abstract String getActiveFile();

}
