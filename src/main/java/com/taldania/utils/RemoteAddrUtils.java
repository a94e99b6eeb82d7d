package com.taldania.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RemoteAddrUtils {

	private static final String APACHE_REMOTE_ADDR_HEADER = "x-forwarded-for";
	
	private static List trustedProxyList = new ArrayList();
	private static List simulatedIPs = null;
	
	/**
	 * Set the List of 'trusted IP addresses' that are to be allowed to
	 * have the x-forwarded-for header honored as the valid ClientAddress.
	 * @param trustedProxyList
	 */
	public void setTrustedProxyList(List trustedProxyList) 
	{
		// A static field is written through an instance setter, so every caller shares the last
		// list that was set.
		RemoteAddrUtils.trustedProxyList = trustedProxyList;
	}

	/**
	 * 
	 * @param simulatedIPs - used for testing purposes to simulate 
	 * multiple callers from different IP addresses when they all are
	 * 'really' coming from the same IP address. Multiple IP addresses can
	 * be provided, which represent the number
	 * of simulated callers that will be supported.
	 */
	public void setSimulatedIPs(List simulatedIPs) 
	{
		RemoteAddrUtils.simulatedIPs = simulatedIPs;
	}

	/**
	 * Normally, this method just returns 
	 * request.getRemoteAddr().
	 * At times the real IP address can come in on
	 * a header (e.g., the x-forwarded-for header;
	 * say due to use of the Proxy configuration). In such 
	 * cases, we have 'trusted IP address' lists to drive
	 * what address should be used.
	 *
	 * @param request HttpServletRequest
	 * @return String representation of the remote address
	 */
	public static String getRemoteAddr( HttpServletRequest request )
	{
		String ipAddr = request.getRemoteAddr();
		
		// If a trusted Proxy list has been specified, check
		// it for this IP address. If found honor any HTTP header
		// that may have the actual client address on it 
		
		// In any case, if an override IP address list has been 
		// supplied, load balance across the IP addresses.
		
		if ( trustedProxyList != null && (!trustedProxyList.isEmpty()))
		{
			String proxyIp = null;
			
			Iterator it = trustedProxyList.iterator();
			// The header is used only when the connecting address exactly matches a listed proxy.
			// Its value is taken whole; a comma-separated chain is not split.
			while (it.hasNext())
			{
				proxyIp = (String) it.next();
				
				if (Utils.isNotNull(proxyIp) && proxyIp.equals(ipAddr))
				{
					String remoteAddrHeader = request.getHeader(APACHE_REMOTE_ADDR_HEADER);
					if (Utils.isNotNull(remoteAddrHeader))
					{
						ipAddr = remoteAddrHeader;
					}
				}
			}
		}
		
		// for testing purposes, simulate different
		// IP address callers
		if (simulatedIPs != null && (!simulatedIPs.isEmpty()))
		{
			// The list is non-empty here, so numIPs is never zero for the % below.
			int numIPs = simulatedIPs.size();
			
    		// use a pseudo-distributed load balancer
			HttpSession session = request.getSession(false);
			int whichOne = -1;
			if (session != null)
			{
				// this should provide fairly good IP address balancing
				whichOne = (int)(session.getCreationTime() % numIPs );
			}
			else
			{
				// Without a session the address can change on every request.
				whichOne = (int) (System.currentTimeMillis() % numIPs );
			}
			
			// finally set the IP address
			ipAddr = (String)simulatedIPs.get(whichOne);
		}
		return ipAddr;
	}
	
	
}
