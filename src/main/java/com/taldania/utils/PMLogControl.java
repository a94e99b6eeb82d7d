package com.taldania.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PMLogControl implements PMLogControlMBean
{	
	/**
	 * Returned by the level methods instead of throwing when the logger is missing or the name is
	 * null.
	 */
	public static final String noObject = "NOTFOUND";
	
	public PMLogControl()
	{
	
	}
	
	/**
	 * list the currently available Logger Names
	 */
	@Override
	public synchronized String[] listLoggerNames() 
	{
		List loggersList = new ArrayList();
    	    
		Enumeration loggers = LogManager.getCurrentLoggers();
		
    	while (loggers.hasMoreElements()) 
    	{
    		Logger logger = (Logger) loggers.nextElement();
    		loggersList.add(logger.getName());
    	}
    	
    	String temp[] = (String[]) loggersList.toArray(new String[0]);
    	// Sorted so that the management view shows names in a stable order that ignores case.
    	Arrays.sort(temp, String.CASE_INSENSITIVE_ORDER);
    	return temp;

	}
	
	
	/**
	 * list the Logger appenders in use
	 */
	@Override
	public synchronized String[] listAppenders(String loggerName) 
	{
		if (loggerName != null)
		{
			List appendersList = new ArrayList();
			// Only appenders attached directly to this logger are listed; inherited ones are not.
			Logger targetLogger = getTargetLogger(loggerName);
			
			if (targetLogger != null)
			{
				Enumeration appenders = targetLogger.getAllAppenders();
		    	while (appenders.hasMoreElements()) 
		    	{
		    		Appender appender = (Appender) appenders.nextElement();
		    		if (appender instanceof FileAppender)
		    		{
		    			FileAppender tmp = (FileAppender)appender;
		    			appendersList.add(appender.getName() + " - " + tmp.getFile());
		    		}
		    		else
		    		{
		    			appendersList.add(appender.getName() + " - " + "Non File appender");
		    		}
		    	}
			}
	    	// return the String array
	    	String temp[] = (String[]) appendersList.toArray(new String[0]);
	    	Arrays.sort(temp, String.CASE_INSENSITIVE_ORDER);
	    	return temp;
		}
		else
		{
			// A null name returns one marker entry, not an empty array.
			String empty[] = new String [1];
			empty[0] = "Null logger name";
			return empty;
		}
	}
	
	/**
	 * Get an Appender from a Logger
	 * 
	 * @param loggerName name of Logger to use
	 * @param appenderName appender to get from Logger
	 * @return found Appender else null
	 */
	public synchronized Appender getAppender(String loggerName, String appenderName)
	{
		if (loggerName != null)
		{
			Logger targetLogger = getTargetLogger(loggerName);
			
			if (targetLogger != null)
			{
				return targetLogger.getAppender(appenderName);
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}	
	}
	
	// alter the log level on the fly
	@Override
	public synchronized String alterLogLevel(String loggerName, String level) 
	{
		Logger targetLogger = getTargetLogger(loggerName);
		
		if (targetLogger != null)
		{
			synchronized(targetLogger) 
			{
				// An unrecognised level string gives DEBUG, which is Level.toLevel's default.
				targetLogger.setLevel(Level.toLevel(level));
			}
			// Reports the level that was just set, not the effective level that fetchLogLevel
			// returns.
			return String.valueOf(targetLogger.getLevel());
		}
		else
			return noObject;
		
	}


	// fetch the log level
	@Override
	public synchronized String fetchLogLevel(String loggerName) 
	{
		if (loggerName != null)
		{
			Logger targetLogger = getTargetLogger(loggerName);
			
			if (targetLogger != null)
				return String.valueOf(targetLogger.getEffectiveLevel());
			
			else
				// target logger not found
				return noObject;
		}
		else
		{
			// null
			return noObject;
		}
			
	}
	
	
	public synchronized Logger getTargetLogger(String loggerName)
	{
		Logger targetLogger = null;
		
		if (loggerName != null)
		{
			// "root", ignoring case, always means the root logger, even if a logger with that name
			// exists.
			if (loggerName.equalsIgnoreCase("root"))
    		{
    			targetLogger = LogManager.getRootLogger();
    		}
			else
    		{
    			// check to see this logger exists (does not create one if not found)
    	    	targetLogger = LogManager.exists(loggerName);
    		}
		}
		
		return targetLogger;
	}
	
}
