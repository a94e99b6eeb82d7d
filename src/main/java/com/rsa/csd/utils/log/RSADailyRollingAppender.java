package com.rsa.csd.utils.log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Daily rolling appender that can also be forced to roll over on demand.
 * 
 * In order to avoid full synchronization wherein audit records cannot be written while logs are rolling over, this implementation keeps track of if
 * a rollover is in progress.  If so, subsequent event logging is deferred until after the rollover completes.
 * 
 */
public class RSADailyRollingAppender extends DailyRollingFileAppender implements ForceableRollingAppender
{

    /**
     * State-Monitor flag that tracks whether a rollover is occurring in order to defer potential audit logs in this case.
     */
    protected boolean rollOverInProgress = false;

    /**
     * List of deferred logging events.
     */
    protected List<LoggingEvent> deferredEvents = new ArrayList<LoggingEvent>();

    /**
     * The date formatter to use in the rollover file name.
     */
    protected SimpleDateFormat dateFormatter = new SimpleDateFormat(this.getDatePattern());

    /**
     * Forces a new numbered file even when files for today's date already exist; the header lines
     * argument is not used here.
     */
    @Override
    public synchronized void forceRollOver(List headerLines)
    {
        rollOver(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.log4j.DailyRollingFileAppender#rollOver()
     */
    public synchronized void rollOver()
    {
        // Called on the normal date boundary; rolls only when no file for the current date exists
        // yet.
        rollOver(false);
    }

    /**
     * Every exit path clears rollOverInProgress, including the early return and the
     * missing-pattern exception; a new exit that skipped this would leave all later events
     * deferred.
     */
    private void rollOver(boolean logMustRoll)
    {
        // block audits from occurring while rollover in
        // progress.
        rollOverInProgress = true;
        /*
         * Before this appender rolls over, let the layout know whether it is writing the audit log.
         */

        Layout layout = this.getLayout();
        if (layout instanceof RSAHeaderLayout)
        {
            RSAHeaderLayout rsaHeaderLayout = (RSAHeaderLayout) layout;
            // The appender name decides whether the header written on reopening includes call home
            // lines.
            if (this.name.equals("auditor"))
            {
                rsaHeaderLayout.setIsAudit(true);
            }
            else
            {
                rsaHeaderLayout.setIsAudit(false);
            }
            this.setLayout(rsaHeaderLayout);
        }

        if (getDatePattern() == null)
        {
            rollOverInProgress = false;
            throw new UnsupportedOperationException("Missing datePattern");
        }

        /*
         * We must gather all existing rollover files for the current date; their count becomes the suffix of the next one.
         */
        this.dateFormatter.applyPattern(this.getDatePattern());

        // The date suffix is appended directly to the base name, so a file "audit.log" with
        // pattern "'.'yyyy-MM-dd" gives a prefix such as "audit.log.2024-01-02".
        String nextLogPrefix = this.fileName + this.dateFormatter.format(new Date());
        File filePrefix = new File(nextLogPrefix).getAbsoluteFile();
        File filePrefixDir = filePrefix.getParentFile();
        String filePrefixFileName = filePrefix.getName();

        // Every file in the directory whose name starts with the prefix counts, including one
        // already numbered.
        File[] results = filePrefixDir.listFiles();

        List matchingFiles = new ArrayList();

        for (int i = 0; i < results.length; i++)
        {
            if (results[i].getName().startsWith(filePrefixFileName))
            {
                matchingFiles.add(results[i].getName());
            }
        }

        // if no files exist, move file like normal.
        // if an audit occurred, force a rollover.
        if (!logMustRoll && !matchingFiles.isEmpty())
        {
            rollOverInProgress = false;
            return;
        }

        // With two matching files, "prefix.0" and "prefix.1", the next name is "prefix.2".
        int suffixNumber = matchingFiles.size();
        String nextLogName = nextLogPrefix + '.' + suffixNumber;

        /*
         * Since we may roll more than once per day, the rolled files get numbers instead of time ranges.
         */

        this.closeFile();

        File src = new File(fileName);
        // An empty current file is not renamed; it is only reopened below.
        if (src.length() > 0)
        {
            File dst = new File(nextLogName);
            // A leftover file with the target name is deleted first, because renameTo does not
            // overwrite on every platform.
            if (dst.exists())
            {
                dst.delete();
            }

            if (!src.renameTo(dst))
            {
                LogLog.error("Failed to rename " + src + " to " + dst);
            }
        }

        try
        {
            /*
             * This will also close the file. This is OK since multiple close operations are safe.
             * A file that could not be renamed still has content and is reopened for append.
             */
            this.setFile(fileName, src.length() > 0, this.bufferedIO, this.bufferSize);
        }
        catch (IOException e)
        {
            LogLog.error("setFile(\"" + fileName + ", false, " + bufferedIO + ", " + bufferSize + ") threw an IOException", e);
        }

        // Writes the freshly emitted header out at once when immediate flush is set.
        if (this.immediateFlush && this.qw != null)
        {
            this.qw.flush();
        }

        rollOverInProgress = false;

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.log4j.WriterAppender#subAppend(org.apache.log4j.spi.LoggingEvent)
     */
    public void subAppend(LoggingEvent logEvent)
    {

        // defer event until rollover completes.
        if (this.rollOverInProgress)
        {
            // Deferred events are held in memory and replayed by the next event that arrives once
            // the rollover flag is clear.
            deferredEvents.add(logEvent);
        }
        else
        {

            // Deferred events are written before the current one, so the original order is kept.
            if (!deferredEvents.isEmpty())
            {
                Iterator it = deferredEvents.iterator();
                while (it.hasNext())
                {
                    LoggingEvent deferredEvent = (LoggingEvent) it.next();
                    super.subAppend(deferredEvent);
                }
                deferredEvents.clear();
            }

            super.subAppend(logEvent);
        }
    }

}
