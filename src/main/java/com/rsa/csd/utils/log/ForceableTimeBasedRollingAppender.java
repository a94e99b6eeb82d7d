package com.rsa.csd.utils.log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A simple extension to FileAppender like Log4J's DailyRollingFileAppender
 * that allows a logfile rollover to be forced from the outside, for example
 * immediately after startup to write headers into the log file. Note that
 * once forced, this FileAppender will roll over normally afterwards.
 * <p>
 * The rollover schedule is specified by the <b>DatePattern</b> option and
 * requires the same format specified by {@link SimpleDateFormat}.
 * <p>
 * Do not use ForceableTimeBasedRollingAppender and ForceableSizeBasedRollingAppender
 * together on the same Logger because they will conflict rolling the file 
 * over at the same time. This class can generate log files with same name 
 * but different numbered suffixes and cause a huge log file being created!
 */
public class ForceableTimeBasedRollingAppender extends FileAppender implements ForceableRollingAppender {

	/**
	 * Set to true if a rollover is in progress, and false otherwise. This signals to
	 * {@link #subAppend(LoggingEvent)} that it needs to store its current state away
	 * for later appending, and that a rolover operation is underway.  
	 */
	protected boolean rollOverInProgress = false;
	
	/**
	 * Should a rollover operation be in progress during the call to 
	 * {@link #subAppend(LoggingEvent)}, the LoggingEvent will be added to this list of 
	 * deferred LoggingEvents.  This list will be emptied upon the next attempt to append
	 * to a log.
     */
	protected List deferredEvents = new ArrayList();
	
	/**
     * Header lines passed to this appender.  This list is used
     * by {@link #forceRollOver(List)} to log header lines.  Once set this member 
     * must <b>never</b> be null, this is how this class distinguishes between a pre 
     * and post rollover call.
     */
    protected List headers = null;

    /**
	 * The date pattern. By default, the pattern is set to
	 * "'.'yyyy-MM-dd" meaning daily rollover.
	 */
	private String datePattern = "'.'yyyy-MM-dd";

	/**
	 * Formatter for the date part of rolled over file names.
	 */
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat(getDatePattern());

	/**
	 * The default constructor does nothing.
	 */
	public ForceableTimeBasedRollingAppender() {
	}

	/**
	 * Instantiate a <code>ForceableTimeBasedRollingAppender</code> and open the
	 * file designated by <code>filename</code>. The opened filename will
	 * become the ouput destination for this appender.
	 */
	public ForceableTimeBasedRollingAppender(Layout layout, String filename, String datePattern)	throws IOException {
		// The file is opened for append before the date pattern is set, so the formatter is
		// rebuilt here from the new pattern.
		super(layout, filename, true);
		this.datePattern = datePattern;
		this.dateFormatter = new SimpleDateFormat(getDatePattern());
	}

	/**
	 * Returns the value of the <b>DatePattern</b> option.
	 */
	public String getDatePattern() {
		return datePattern;
	}

	/**
	 * Set the <b>DatePattern</b> option. 
	 */
	public void setDatePattern(String pattern) {
		// The formatter is not rebuilt here. rollOver reapplies the pattern before each use
		// instead.
		datePattern = pattern;
	}
	
	/**
     * Forces a rollover of the log.  After this method is called, 
     * calls to {@link #subAppend(LoggingEvent)} will be appended as normal.  Note that
     * <b>this</b> method must be called before any calls to subAppend.  Should a
     * call be made to that method before forceRollOver an
     * UnsupportedOperationException is thrown.  The <code>headerLines</code>parameter
     * will be used throughout the life of this Appender at any log rollover.  
     * 
     * @param headerLines Header lines that need to be logged.
     */
    public synchronized void forceRollOver(List headerLines) {
        if (headerLines != null) 
        	headers = new ArrayList(headerLines);
        // A forced rollover always renames the current file, even if a file with today's date
        // already exists.
        rollOver(headers, true);
    }
    
    /**
	 * Rollover the current file to a new file.
	 */
	public synchronized void rollOver() {
		// Plain rollovers pass logMustRoll=false, so they only roll when no file exists yet for
		// the current date prefix.
		rollOver(headers, false);
	}

	/**
	 * Implementation rollover really.  Keep this private so that I can enforce 
	 * rollover with headers.
	 * 
	 * @param headerLines The set of headers to write to the output file.
	 * @param logMustRoll Specifies if rollOver() to the log file named *.log.# 
	 * every specified interval or just once. If it is false, rollOver() only takes 
	 * effect when there are no log files with datePattern in the logging directory. 
	 * Otherwise, it keeps rolling over again and again at every specified interval.
	 */
	private void rollOver(List headerLines, boolean logMustRoll) {
		
		/* Compute filename, but only if datePattern is specified */
		rollOverInProgress = true;
		if (headerLines == null) {
			rollOverInProgress = false;
			throw new UnsupportedOperationException(MISUSE_WARNING);
		}	
		if (getDatePattern() == null) {
			rollOverInProgress = false;			
			throw new UnsupportedOperationException("Missing datePattern"); //$NON-NLS-1$
		}

		dateFormatter.applyPattern(getDatePattern());
		// For fileName "app.log" and the default pattern, this gives a prefix like
		// "app.log.2024-01-31". The rolled file then gets the numeric suffix appended, such as
		// ".0".
		String nextLogPrefix = fileName + dateFormatter.format(new Date());
		File filePrefix = new File(nextLogPrefix).getAbsoluteFile(); 
		File filePrefixDir = filePrefix.getParentFile();
		String filePrefixFileName = filePrefix.getName();
		// listFiles returns null if the directory cannot be read, and the loop below would then
		// throw.
		File[] results = filePrefixDir.listFiles();
		List matchingFiles = new ArrayList();
		int i;
		for ( i = 0; i < results.length; i++) {
			if (results[i].getName().startsWith(filePrefixFileName)) {
				matchingFiles.add(results[i].getName());
			}	
		}
		int suffixNumber = 0;
		
		// Don't roll over again and again unless logMustRoll is specified
		if (!logMustRoll && !matchingFiles.isEmpty()) {
			rollOverInProgress = false;
			return;
		}	
			
		String matchingFileName;
		String matchingFileNameSuffix;
		
		// Pick the next free numeric suffix after the existing rolled files
		Iterator it = matchingFiles.iterator();
		while (it.hasNext()) {
			matchingFileName = it.next().toString();		
			// Only names shaped like "prefix.N" count toward the suffix. With ".0" and ".3"
			// present, the next suffix is 4. Names with non-numeric suffixes are ignored.
			matchingFileNameSuffix = matchingFileName.substring(filePrefixFileName.length());
			if (matchingFileNameSuffix.charAt(0) == '.') {
				try {		
					int nextNumber = Integer.parseInt(matchingFileNameSuffix.substring(1));
					if (nextNumber + 1 > suffixNumber)
						suffixNumber = nextNumber + 1;
				} catch (NumberFormatException e) {}
				
			}
		}
		String nextLogName = nextLogPrefix + '.' + suffixNumber; 
		// The file is closed first so the rename can succeed on platforms that lock open files.
		closeFile(); // release the file before renaming it.
	
		// get the current path and rename the log file to the next one
		File src = new File(fileName);
		File dst = new File(nextLogName);
		// Any file already at the target name is deleted before the rename. A failed rename is
		// logged, and the current file is then reopened for append so its content is kept.
		if (dst.exists())
			dst.delete();
		boolean renamed = src.renameTo(dst);
		if (!renamed) {
			LogLog.error("Failed to rename " + src + " to " + dst); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Reopen the log file as the new current file, truncated only if it was renamed.
		try {
			// After a successful rename the file is reopened with append=false, so the new file
			// starts empty and the headers come first.
			setFile(fileName, !renamed, bufferedIO, bufferSize);
		} catch (IOException e) {
			LogLog.error("setFile(\"" + fileName + ", " + !renamed + ", " + bufferedIO 		 //$NON-NLS-1$ //$NON-NLS-2$
				+ ", " + bufferSize + ") threw an IOException", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Write the header lines, unless the file could not be reopened.
        for (Iterator it1 = headerLines.iterator(); qw != null && it1.hasNext();) {
		    // Write out the header lines at the start of every log.
        	qw.write(DEFAULT_HEADER_FORMATTER.format(it1.next()));
        } // for

        // Force the output to disk in case we're not sure we're going to get
        // any more log lines.
        if (immediateFlush && qw != null) {
            qw.flush();
        } // if
        
        rollOverInProgress = false;
	} // method

    /**
     * This function is called for <code>LoggingEvent</code>s just before
     * they are appended to the log file.  Takes care of queueing any additional
     * LoggingEvent that are passed in during a call to <code>rollOver(List, boolean)</code>.  
     *
     * @throws UnsupportedOperationException if forceRollOver has not been called yet.
     *
     * @see FileAppender#subAppend(org.apache.log4j.spi.LoggingEvent)
     */
    public void subAppend(LoggingEvent logEvent) {
        // Make sure we have a valid state and we've forced a rollover on this
        // Appender object.
        if (this.headers == null) {
            throw new UnsupportedOperationException(MISUSE_WARNING);
        }
        
        if(rollOverInProgress) {
            this.deferredEvents.add(logEvent);
        } else {
        	if (!deferredEvents.isEmpty()) {
	        	for(Iterator it = this.deferredEvents.iterator(); it.hasNext(); ) {
					// The deferred events are flushed in arrival order before the current event,
					// just as in the size-based appender.
					ForceableTimeBasedRollingAppender.super.subAppend((LoggingEvent) it.next());
				}
                
	        	this.deferredEvents.clear();
	        }
            super.subAppend(logEvent);            
        }
    } // subAppend()
    		
	/**
	 * Simple temporary test harness.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		List headers = LogUtils.getHeaderLines();
		Logger logger = Logger.getLogger(ForceableTimeBasedRollingAppender.class);
		
		for (int count = 0; count < 10; count++) {
			   
			LogUtils.forceRollLogs(logger, headers);
			
			// Add another count, just for kicks and giggles.
			headers.add("count=" + count); //$NON-NLS-1$
			for (int i = count*1000; i < (count*1000) + 1000; i++) {
				
				// Suspend the thread for 1 second to make sure the time is changed.
				if (i == (count*1000) + 500) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				logger.info("Test message: " + i); //$NON-NLS-1$
			}
		}	
	} // main

} // class
