package com.rsa.csd.utils.log;

import java.text.MessageFormat;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;

/**
 * An appender whose file rollover can be forced at any time from the outside,
 * writing the supplied header lines at the top of each new log file.
 */
public interface ForceableRollingAppender extends Appender {

	/**
	 * A message to be logged by classes implementing this interface in the
	 * event that a subAppend() is called before forceRollOver() is called for
	 * the first time.
	 */
	static final String MISUSE_WARNING = "An attempt was made to log to a " + ForceableRollingAppender.class.getName() + " without first calling forceRollOver." + " This is unsupported, see the documentation for " + ForceableRollingAppender.class.getName();

	/**
	 * A single shared formatter used by the implementing appenders for every header line.
	 */
	static final public HeaderFormatter DEFAULT_HEADER_FORMATTER = new ForceableRollingAppender.DefaultHeaderFormatter();

	/**
	 * Rolls the file over.
	 * 
	 * @param headerLines
	 *            Any header lines that need to be logged into the resulting log
	 *            file.
	 */
	public void forceRollOver(List headerLines);

	static public interface HeaderFormatter {
		/**
		 * Formats the contents of the <code>messageLine</code> into a single
		 * header line, including any line separators that implementers deem
		 * necessary.
		 * 
		 * @param messageLine
		 *            the contents of the line of text to be logged
		 * @return a String that includes any header decoration as well as a line
		 *         separator if necessary.
		 */
		public String format(Object messageLine);
	}

	/**
	 * Simple default implementation of {@link HeaderFormatter}, note that
	 * implementers are free to return anything they like from
	 * {@link HeaderFormatter}, this is just a convenient implementation.
	 */
	static public class DefaultHeaderFormatter implements HeaderFormatter {
		/**
		 * Format used to prepend '#' to this header line and end it with a
		 * line separator.
		 */
		private static final String FORMAT_STRING = "# {0}{1}";
		
		/**
		 * For "VERSION=1" this returns "# VERSION=1" followed by log4j's line separator.
		 */
		public String format(Object messageLine) {
			// MessageFormat treats single quotes in the pattern specially. The argument text is
			// inserted as is.
			Object[] args = { messageLine, Layout.LINE_SEP };

			return MessageFormat.format(FORMAT_STRING, args);
		}
	}
}
