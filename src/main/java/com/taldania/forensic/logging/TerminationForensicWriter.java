package com.taldania.forensic.logging;

import com.rsa.csd.api.forensic.ForensicWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The TerminationForensicWriter is used to log Facts in the canonical key-value form used at the
 * boundaries of Termination.
 */
public class TerminationForensicWriter implements ForensicWriter {
	private static final char FACT_SEPARATOR = '&';
	private static final char GROUP_START = '=';
	private static final char GROUP_END = ')';
	private static final char ITEM_SEPARATOR = ',';
	private static final char PAIR_SEPARATOR = '=';
	private static final char ESCAPE_CHAR = '\\';
	private static final String ESCAPE_CHARS = "\\|(),=";
	// matches '|', '(', ')', ',' and '='
	private static final Pattern ESCAPE_PATTERN = Pattern.compile("[\\|(),=]");
	
	/**
	 * The names are fixed when the class loads, and the list is only read afterward.
	 */
	private static List ignoreList = null;
	static {
		ignoreList = new ArrayList(20);
		ignoreList.add("unmapped.session");
		ignoreList.add("device.legacyObject");
		ignoreList.add("device.print.userAgent.current.value");
		ignoreList.add("device.print.userAgent.previous.value");
		ignoreList.add("unmapped.fp_software_hash");
		ignoreList.add("unmapped.hist_fp_software_hash");
		ignoreList.add("unmapped.hist_fp_browser_hash");
		ignoreList.add("unmapped.fp_browser_hash");
		ignoreList.add("unmapped.fp_screen_hash");
		ignoreList.add("unmapped.hist_fp_screen_hash");
		ignoreList.add("device.print.legacyCurrent");
		ignoreList.add("device.print.legacyPrevious");
		ignoreList.add("device.ip.current.value");
		ignoreList.add("device.ip");
		ignoreList.add("unmapped.user_ip_hist");
		ignoreList.add("user.legacyObject");
		ignoreList.add("device.print.timezone.current.value");
		ignoreList.add("device.cookieIp.current.value");
		ignoreList.add("device.print.language.current.value");
		ignoreList.add("device.print.java");

		ignoreList.add("id");
		ignoreList.add("device.cookieIp");
		ignoreList.add("device.print.timezone");
		ignoreList.add("device.print.language");
		ignoreList.add("user.legacyHistory");
		ignoreList.add("device.print.legacyFirst");
		ignoreList.add("predictor.sourceLatLongRisk");
		ignoreList.add("predictor.cookieLatLongRisk");
	}

	private Writer out;
	private boolean firstValue;

	/**
	 * Creates a TerminationForensicWriter instance that will write to the
	 * provided Writer.
	 * 
	 * @param out
	 *            <code>Writer</code> in which to place output.
	 */
	public TerminationForensicWriter(Writer out) {
		this.out = out;
	}

	// implements interface
	public void beginFact(String name) throws IOException {
		// Each fact starts with '&' and its escaped name, and values follow with no separator in
		// between.
		out.write(FACT_SEPARATOR);
		writeEscaped(name);
		firstValue = true;
	}

	// implements interface
	public void endFact() throws IOException {
		// don't write anything
		firstValue = false;
	}

	// implements interface
	public void beginGroup() throws IOException {
		// A group that follows earlier values is separated from them by a comma. The first item
		// inside the group then gets no comma of its own.
		if (!firstValue) {
			out.write(ITEM_SEPARATOR);
		}
		out.write(GROUP_START);
		firstValue = true;
	}

	// implements interface
	public void endGroup() throws IOException {
		out.write("");
	}

	// implements interface
	public void writeValue(String value) throws IOException {
		// firstValue suppresses the comma before the first item after beginFact or beginGroup.
		// Every later item is preceded by one.
		if (!firstValue) {
			out.write(ITEM_SEPARATOR);
		}
		firstValue = false;
		writeEscaped(value);
	}

	// implements interface
	public void writeValue(String name, String value) throws IOException {
		if (!firstValue) {
			out.write(ITEM_SEPARATOR);
		}
		firstValue = false;
		writeEscaped(name);
		out.write(PAIR_SEPARATOR);
		writeEscaped(value);
	}

	/**
	 * Utility method to escape the defined reserved characters in a String
	 * value.
	 * 
	 * @param s
	 *            the String value that is to be written.
	 */
	private void writeEscaped(String s) throws IOException {

		int length = s.length();

		Matcher m = ESCAPE_PATTERN.matcher(s);
		int currIndex = 0;

		// Each reserved character is written as a backslash followed by that character. For
		// example, "a=b,c" becomes "a\=b\,c". Text between matches is copied unchanged.
		while (m.find()) {
			int escapedCharIndex = m.start();

			// write the text between the previous match and this one
			String tmpString = s.substring(currIndex, escapedCharIndex);
			out.write(tmpString);
			out.write(ESCAPE_CHAR);
			out.write(s.charAt(escapedCharIndex));

			// increment the current index to the new place after this match
			currIndex = escapedCharIndex + 1;
		}

		// if we never looped, then the pattern wasn't found and we
		// can write the whole string
		if (currIndex == 0) {
			out.write(s);
		}

		// if the index is less than the length then we know we can write the
		// remainder; otherwise everything has already been written
		else if (currIndex < length) {
			String tmpString = s.substring(currIndex);
			out.write(tmpString);
		}
	}

	/**
	 * This is an exact, case-sensitive match on the full fact name. A prefix such as "device" does
	 * not match "device.ip".
	 */
	public static boolean ignoreFact(String name) {
		return ignoreList.contains(name);
	}
}
