package com.rsa.csd.utils.log;

import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.Utils;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.OrgValue;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.OrgDAO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.AppenderAttachable;

public class LogUtils {

	/**
	 * The Logger for this class.
	 */
	private static final Logger logger = Logger.getLogger(LogUtils.class);
	/**
	 * A single multiplexed Map of character escape sequences. 
	 */
	public static final Map DEFAULT_ESCAPES = getDefaultEscapes();
	
	/**
	 * The default map pair starting delimiter. 
	 */
	public static final String DEFAULT_KEY_VALUE_PAIR_START="&";//$NON-NLS-1$
	
	/**
	 * Format for dates in the header lines of log files.
	 */
	public static final DateFormat LOG_HEADER_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S Z"); //$NON-NLS-1$
	
	/**
	 * Set the key-value separator for the pair.
	 */
	public static final String DEFAULT_KEY_VALUE_SEPARATOR = "="; //$NON-NLS-1$

	/**
	 * Define the end of line character used for multi-line output both standard out and log files.
	 */
	public static final String LINE_END_DELIMITER_STRING = "\r\n"; //$NON-NLS-1$

	/**
	 * Converts the supplied map into a single string of delimited pairs
	 * using the supplied <code>pairSep</code> and <code>keyValueSep</code>
	 * to separate key/values from each other and keys from values,
	 * respectively.  The key-value pairs are <em>not</em> blank-trimmed,
	 * that is left up to any parsing code on the far end.  Pairs whose key
	 * contains the key/value separator or whose value contains the pair
	 * separator are dropped.  Line breaks are removed from the result.
	 * 
	 * Note: Due to potential issues with URL encoding, < and > are probably poor
	 * choices for pair delimitation.
	 * 
	 * @param map the map to convert into delimited key/value pairs.
	 * @param pairSep (e.g. '&' in a URL) the separator which separates keyvalue pairs
	 * @param keyValueSep (e.g. '=' in a URL) the separator which separates the key from the value
	 * @return all Map entries converted into a String of key value pairs found in the map, delimited by the supplied string.
	 */
	public static String mapToString(Map map, CharSequence pairSep, CharSequence keyValueSep) {
		// Any null argument yields an empty string rather than an exception.
		if (null == map || null == pairSep || null == keyValueSep) {
			LogUtils.logger.debug("mapToString: either map, pairSep or keyValueSep was null");//$NON-NLS-1$
			return ""; //Just return empty string //$NON-NLS-1$
		}
		
		StringBuffer returnValue = new StringBuffer();
		// The \Q...\E quoting makes the separators match as literal text, even if they contain
		// regex characters.
		Pattern pairSepPat = Pattern.compile(".*\\Q" + pairSep + "\\E.*", Pattern.DOTALL); //$NON-NLS-1$ //$NON-NLS-2$
		Pattern keyValueSepPat = Pattern.compile(".*\\Q" + keyValueSep + "\\E.*", Pattern.DOTALL); //$NON-NLS-1$ //$NON-NLS-2$

		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			Object k = it.next();
			if (k != null) {
				String key = k.toString();
				// A null value is written as an empty value, giving "&key=". Null keys are skipped
				// entirely.
				String value = ""; //$NON-NLS-1$
				Object v = map.get(k);
				if (v != null) {
					value = v.toString();
				}
				
				// Make sure there aren't any separators within the key or value fields.
				Matcher keyMatcher = keyValueSepPat.matcher(key);
				Matcher valueMatcher = pairSepPat.matcher(value);
				if (!keyMatcher.matches()  && !valueMatcher.matches()) {
					// Every pair starts with pairSep, so {a=1, b=2} becomes "&a=1&b=2" in map
					// iteration order.
					returnValue.append(pairSep);
					returnValue.append(key);
					returnValue.append(keyValueSep);
					returnValue.append(value);
				} else {
					LogUtils.logger.debug("Dropping key value pair {"+key+", "+value+"} on the floor, either key or value contains forbidden characters.");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
				}
			}
		}
		
		
		// stripNewLines removes every '\r' and '\n' character, not only "\r\n" pairs.
		String returnString = LogUtils.stripNewLines(returnValue);
		return returnString;
	}
	/**
	 * Applies the escape patterns found in the keys of the escapes map to the
	 * passed in CharSequence.  The keys of the escapes Map are Patterns, the
	 * values can be any Objects whose <code>toString()</code> method is invoked
	 * to derive the replacement for matches of the key pattern. 
	 * 
	 * @param s
	 * @param escapes
	 * @return the escaped CharSequence.
	 */
	public static CharSequence escape(CharSequence s, Map escapes) {
		CharSequence result = null;
		
		if (null != s) {
			result = (CharSequence)s;
			if (null == escapes) {
				result = s;
			} else {
				// Apply each escape pattern in turn.
				for (Iterator it = escapes.keySet().iterator(); it.hasNext();) {
					Object from = it.next();
					if (from != null && from instanceof Pattern) {
						Pattern f = (Pattern) from;
						Object to = escapes.get(from);
						
						if (to != null) {
							Matcher matcher = f.matcher(result);
							// Each pattern runs on the output of the previous one, so one
							// replacement can introduce text that a later pattern then matches.
							result = matcher.replaceAll(to.toString());
						}
					} // if
				} // for
			}
		}
		return result;
	} // method
	
    /**
     * Returns a List of strings suitable for logging as a header into a
     * log file.  Lines include version number, creation time and the org
     * hierarchy.
     * 
     * @return The set of header lines to log into the log file.
     */
    public static List getHeaderLines() {

		List returnValue = new ArrayList();
		
		// Add the AA Version string
		returnValue.add("VERSION="+Utils.getVersion()); //$NON-NLS-1$
		
		// Add the log creation time
		String timestamp = LOG_HEADER_TIMESTAMP_FORMAT.format(new Date());
		returnValue.add("HEADER_CREATE_TIME="+timestamp); //$NON-NLS-1$
		
		OrgDAO orgDao = (OrgDAO)DAOFactory.getDAO("Orgs"); //$NON-NLS-1$
		
		if (orgDao != null) {

			try {
				Collection allOrgs = orgDao.getAll();
				if (allOrgs != null) {
					// Log the number of orgs we have.
					returnValue.add("NUM_ORGS="+allOrgs.size()); //$NON-NLS-1$

					// Keyed by org name, so duplicate names keep only the last parent that was
					// read.
					Map orgParent = new HashMap();
					for (Iterator it = allOrgs.iterator(); it.hasNext();) {
						OrgValue orgValue = (OrgValue)it.next();
						OrgName orgName = orgValue.getName();
						OrgName orgParentName = orgValue.getParentName();
						orgParent.put(orgName, orgParentName);
					}

					for (Iterator it = orgParent.keySet().iterator(); it.hasNext();) {
						OrgName child = (OrgName)it.next();
						OrgName parent = (OrgName)orgParent.get(child);
						Stack hier = new Stack();
						String hierElement = child.toString();
						// Empty names are left out of the chain. A cycle in the parent links makes
						// this loop run forever.
						if (!"".equals(hierElement)) { //$NON-NLS-1$
							hier.add(hierElement);
						}
						while (parent != null) {
							hierElement = parent.toString();
							if (!"".equals(hierElement)) { //$NON-NLS-1$
								hier.add(hierElement);
							}
							parent = (OrgName)orgParent.get(parent);
						}

						// Create the log entry.
						StringBuffer hierString = new StringBuffer();
						hierString.append("ORG="); //$NON-NLS-1$
						hierString.append(child.toString());
						hierString.append(" -> "); //$NON-NLS-1$
						// This pops the root first, so the line reads "ORG=child ->
						// root.parent.child". If every name was empty, the stack is empty and pop
						// throws EmptyStackException.
						hierString.append(hier.pop());
						while (!hier.isEmpty()) {
							hierString.append("."); //$NON-NLS-1$
							hierString.append(hier.pop());
						}
						returnValue.add(hierString.toString());
					}
				} else {
					// Log the number of orgs we have.
					returnValue.add("NUM_ORGS=0"); //$NON-NLS-1$
				}
			} catch (PassMarkException e) {
				// A DAO failure still produces headers, with the error and its stack trace written
				// as HEADER_ERROR lines.
				logger.debug("orgDao.getAll() failed to complete", e); //$NON-NLS-1$
				// Log the number of orgs we have.
				returnValue.add("NUM_ORGS=0"); //$NON-NLS-1$
				returnValue.add("HEADER_ERROR="+e.toString()); //$NON-NLS-1$
				
				StackTraceElement[] trace = e.getStackTrace();
				for (int i = 0; i < trace.length; i++) {
					if (trace[i] != null) {
						returnValue.add("HEADER_ERROR=  "+trace[i].toString()); //$NON-NLS-1$
					} else {
						returnValue.add("HEADER_ERROR=  null"); //$NON-NLS-1$
					}
				}
				
			}
		} else {
			// Without the OrgDAO there is no hierarchy to list.
			// Log the number of orgs we have.
			returnValue.add("NUM_ORGS=0"); //$NON-NLS-1$
			returnValue.add("HEADER_ERROR=Unable to get OrgDAO"); //$NON-NLS-1$
		}
		
		return returnValue;
    }
    
    /**
     * Forces a rollover of all the forceable appenders attached to
     * <code>l</code> and its ancestor loggers, including appenders nested
     * one level inside attachable appenders.  The headers specified by
     * <code>headerLines</code> will be written to the top of each new
     * empty log file.
     * 
	 * This code should only be called at very selected points when you <b>do want</b> to
	 * intentionally roll our logs!
	 *
	 * @param l The logger whose appenders, and those of its ancestors, are rolled.
	 * @param headerLines The header lines to log
     */
    public static void forceRollLogs(Logger l, List headerLines) {
    	if (null == l) {
    		return;
    	}
    	
    	// Walks up to the root logger. An appender attached at several levels gets rolled once for
    	// each attachment.
    	Category c = l;
    	while (null != c) {
    		logger.debug("Finding all appenders for logger "+c); //$NON-NLS-1$
    		Enumeration appenders = c.getAllAppenders();
			while (appenders.hasMoreElements()) {
				Appender appender = (Appender) appenders.nextElement();
				if (appender instanceof ForceableRollingAppender) {
					logger.debug("Found "+appender+" calling forceRollOver now.");//$NON-NLS-1$//$NON-NLS-2$
					((ForceableRollingAppender)appender).forceRollOver(headerLines);
				} else if (appender instanceof AppenderAttachable) {
					Enumeration subAppenders = ((AppenderAttachable)appender).getAllAppenders();
					while(subAppenders.hasMoreElements()) {
						appender = (Appender) subAppenders.nextElement();
						if (appender instanceof ForceableRollingAppender) {
							logger.debug("Found nested "+appender+" calling forceRollOver now.");//$NON-NLS-1$//$NON-NLS-2$
							((ForceableRollingAppender)appender).forceRollOver(headerLines);
						}
					}
				}
			}
    		c = c.getParent();
    	}
    }
    /**
     * Helper method for {@link #DEFAULT_ESCAPES} initialization.
     * 
     * @return the initialized map of default escapes.
     */
	private static Map getDefaultEscapes() {
		Map escapes = new HashMap();
		
		// Replaces '&' and '|' with their percent-encoded forms. The pipe is escaped in the regex
		// because '|' means alternation there.
		escapes.put(Pattern.compile("&"), "%26"); //$NON-NLS-1$ //$NON-NLS-2$
		escapes.put(Pattern.compile("\\|"), "%7C"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return escapes;
	}    

	/**
	 * This is helper method to strip new lines from an input buffer.
	 * It uses a LINE_END_DELIMITER_STRING to search for line breaks.
	 * @param inputBuf input buffer to strip the line breaks from.
	 * @return a new String with the line breaks removed
	 */
	private static String stripNewLines(StringBuffer inputBuf) {
		StringBuffer sb = new StringBuffer(inputBuf.length());
		// StringTokenizer treats each character of the delimiter string as a separate delimiter.
		// Lone '\r' or '\n' are therefore dropped too.
		StringTokenizer st = new StringTokenizer(inputBuf.toString(),LINE_END_DELIMITER_STRING);
		while (st.hasMoreTokens()) {
			sb.append(st.nextToken());
		}
		return sb.toString();
	}
}
