package com.rsa.csd.utils.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A simple extension to RollingFileAppender that allows a logfile rollover to
 * be forced from the outside, for example immediately after startup to write
 * headers into the log file. Note that once forced, this FileAppender will
 * roll over normally by size afterwards.
 */
public class ForceableSizeBasedRollingAppender extends RollingFileAppender implements ForceableRollingAppender {
	/**
	 * Set to true if a rollover is in progress, and false otherwise. This
	 * signals to {@link #subAppend(LoggingEvent)} that it needs to store its
	 * current state away for later appending, and that a rolover operation is
	 * underway.
	 */
	protected boolean rollOverInProgress = false;

	/**
	 * Should a rollover operation be in progress during the call to
	 * {@link #subAppend(LoggingEvent)}, the LoggingEvent will be added to this
	 * list of deferred LoggingEvents. This list will be emptied upon the next
	 * attempt to append to a log.
	 */
	protected List deferredEvents = new ArrayList();

	/**
	 * Header lines passed to this appender. This list is used by
	 * {@link #forceRollOver(List)} to log header lines. Once set this member
	 * must <b>never</b> be null, this is how this class distinguishes between
	 * a pre and post rollover call.
	 */
	protected List headers = null;

	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------
	/**
	 * Forces a rollover of the log. After this method is called, calls to
	 * {@link #subAppend(LoggingEvent)} will be appended as normal. Note that
	 * <b>this</b> method must be called before any calls to subAppend. Should
	 * a call be made to that method before forceRollOver an
	 * UnsupportedOperationException is thrown. The <code>headerLines</code>
	 * parameter will be used throughout the life of this Appender at any log
	 * rollover.
	 *
	 * @param headerLines
	 *            Header lines that need to be logged.
	 */
	public synchronized void forceRollOver(List headerLines) {
		// The headers are copied, so later changes to the caller's list do not affect this
		// appender. A null argument keeps the previous headers. If none were ever set, the
		// rollover throws.
		if (headerLines != null)
			headers = new ArrayList(headerLines);
		this.rollOver(headers);
	}

	/**
	 * Override superclass implementation to roll over with the stored headers.
	 */
	public synchronized void rollOver() {
		// Size-triggered rollovers from the superclass come through here, so every new file gets
		// the stored headers.
		this.rollOver(headers);
	} // method

	/**
	 * Implementation rollover really. Keep this private so that I can enforce
	 * rollover with headers.
	 * 
	 * @param headerLines
	 *            The set of headers to write to the output file.
	 */
	private void rollOver(List headerLines) {
		// Defer any events appended while the rollover is underway
		rollOverInProgress = true;

		// Clears the in-progress flag before throwing so that later appends are not deferred
		// forever.
		if (headerLines == null) {
			rollOverInProgress = false;
			throw new UnsupportedOperationException(MISUSE_WARNING);
		}

		// Now go ahead with the rollover and header writing stuff.
		super.rollOver();

		// Write the header lines, unless the file could not be reopened.
		for (Iterator it = headerLines.iterator(); qw != null && it.hasNext();) {
			// Write out the header lines at the start of every log.
			qw.write(DEFAULT_HEADER_FORMATTER.format(it.next()));
		} // for

		// Force the output to disk in case we're not sure we're going to get
		// any more log lines.
		if (immediateFlush && qw != null) {
			// Without this flush, the headers can stay buffered until the next event arrives.
			qw.flush();
		} // if

		// If super.rollOver or a write throws, the flag is not cleared here. Later events would
		// then keep queuing in deferredEvents; a file that could not be reopened is skipped above.
		rollOverInProgress = false;
	} // method

	/**
	 * This function is called for <code>LoggingEvent</code>s just before they
	 * are appended to the log file. Takes care of queueing any additional
	 * LoggingEvent that are passed in during a call to
	 * <code>rollOver(List)</code>.
	 *
	 * @param logEvent
	 * @throws UnsupportedOperationException
	 *             if forceRollOver has not been called yet.
	 *
	 * @see RollingFileAppender#subAppend(org.apache.log4j.spi.LoggingEvent)
	 */
	public void subAppend(LoggingEvent logEvent) {
		// Make sure we have a valid state and we've forced a rollover on this
		// Appender object.
		if (this.headers == null)
			throw new UnsupportedOperationException(MISUSE_WARNING);

		// While a rollover is in progress, events are held back so they land after the headers in
		// the new file. They are written on the next append that happens outside a rollover.
		if (rollOverInProgress) {
			this.deferredEvents.add(logEvent);
		} else {
			if (!deferredEvents.isEmpty()) {
				for (Iterator it = this.deferredEvents.iterator(); it.hasNext();) {
					// Deferred events go straight to the superclass, so they keep their original
					// order ahead of the current event.
					ForceableSizeBasedRollingAppender.super.subAppend((LoggingEvent) it.next());
				}

				this.deferredEvents.clear();
			}
			super.subAppend(logEvent);
		}
	} // subAppend()

	/**
	 * Simple temporary test harnass.
	 *
	 * @param args
	 */
	public static void main(String args[]) {
		// The test harness rolls the logs ten times. Each pass appends another header line and
		// writes 1000 messages.
		List headers = LogUtils.getHeaderLines();
		Logger logger = Logger.getLogger(ForceableSizeBasedRollingAppender.class);

		for (int count = 0; count < 10; count++) {
			LogUtils.forceRollLogs(logger, headers);

			// Add another count, just for kicks and giggles.
			headers.add("count=" + count);
			for (int i = count * 1000; i < (count * 1000) + 1000; i++) {
				logger.info("Test message: " + i);
			}
		}

	} // main
} // class
