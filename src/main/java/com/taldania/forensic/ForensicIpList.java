package com.taldania.forensic;

import com.rsa.csd.utils.IpUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * An IP address list implementation.  Specific entries can be added to the
 * list and checked for exact matches.
 */
public class ForensicIpList extends ForensicList
{
	private static Logger logger =
			Logger.getLogger(ForensicIpList.class);

    public List getListedIps() {
    	return(listedEntries);
    }

    public void setListedIps(List listedIps) {
    	setListedEntries(listedIps);
    }

	/**
	 * Adds a new entry in the list, as given by the indicated
	 * IP address.  The single argument passed in may be either
	 * an individual IP address string, or a range of IP addresses.
	 * The string will be checked for reasonableness before being
	 * added to the list.  If the input is null, or if it isn't a
	 * valid Ip address or range of IP addresses, the add will not
	 * be made, and a String object will be returned indicating
	 * the reason for failure.  Upon success, a different String
	 * object will indicate that the add was successful, and the
	 * add will be logged at an INFO level.
	 *
	 * The addition holds a synchronized lock on the list itself.
	 *
	 * @param ip the IP Address or Address Range to add to the list
	 * @return the success or fail message as described above
	 */
	public String addEntry(String ip) {
		// The failure reason goes into this buffer, which is returned as the message.
		StringBuffer result = new StringBuffer(80);
		if (!validInput(ip, result))
			return(new String(result));
		// Only the add is locked. Other code that reads the list needs to lock on the same object.
		synchronized(listedEntries) {
			listedEntries.add(ip);
		}
		logger.info("Added " + ip + " to " + listName);
		return("Added " + ip);
	}
	
	// Appends the failure reason to result for use in caller code
	private boolean validInput(String ip, StringBuffer result) {
		if (ip == null) {
			result.append("Null Entry, valid ip address required.");
			return(false);
		} try {
			if (ip.indexOf("-") != -1) {
				long[] range = IpUtils.toLongRange(ip);
				if (range != null)
					return(true);
				result.append(ip + " is not a valid ip address range.");
				return(false);
			} if (IpUtils.isIpAddr(ip))
				return(true);
			result.append(ip + " is not a valid ip address.");
			return(false);
		} catch (IllegalArgumentException iae) {
			result.append(iae.getMessage());
			return(false);
		}
	}
}
