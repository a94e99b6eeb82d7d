package com.taldania.utils;

/**
 * MBean Interface controlling access to log4j configuration
 */

public interface PMLogControlMBean {

	/** Intended to load the different Logger names available
	 */
	public String[] listLoggerNames();
	
	/** List the Appenders in use for this Logger 
	 * 
	 * @param loggerName 
	 */
	public String[] listAppenders(String loggerName);
	
	/** Alter the Logger log level on the fly
	 * 
	 * @param loggerName logger name to be  used
	 * @param level log level that is to be used
	 */
	public String alterLogLevel(String loggerName, String level);
	
	/** Fetch the current Log level
	 * 
	 * @param loggerName logger name to be used
	 */
	public String fetchLogLevel(String loggerName);

}
