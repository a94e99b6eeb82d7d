/*
 * Resolves a remote address and records the result as a fact on the session. run() looks up
 * remoteAddr, then adds either a domain-name fact or a DNS-error fact; a failed lookup also yields
 * the DNS-error fact.
 */
package com.taldania.forensic.tasks;

import com.taldania.forensic.ForensicSession;
import com.taldania.forensic.ForensicTask;
import com.taldania.utils.Utils;
import com.rsa.csd.api.forensic.facts.AtomicFact;
import com.rsa.csd.api.forensic.facts.StringFact;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class IpDomainTask extends ForensicTask {
	protected static Logger logger = Logger.getLogger(IpDomainTask.class);
	String remoteAddr;

	public IpDomainTask(ForensicSession session, String remoteAddr) {
		super(session);
		this.remoteAddr = remoteAddr;
	}

	@Override
	public void run() {
		try {
			long time = System.currentTimeMillis();
			InetAddress inetAddr = InetAddress.getByName(remoteAddr);
			time = System.currentTimeMillis() - time;
			// Only lookups slower than 500 ms are logged, so normal traffic adds no debug output.
			if (time>500) {
				logger.debug("reverse DNS took: " + time + " milliseconds");
			}
			
			// getHostName does the reverse lookup and returns the textual address when no name is
			// found, which is why the check below compares it with getHostAddress.
			String hostName = inetAddr.getHostName();
			// The domain fact is only added when a host name was obtained; otherwise a DNS error fact is added.
			if (!Utils.isNull(hostName) && !hostName.equals(inetAddr.getHostAddress())) {
				session.putFact(new StringFact("unmapped.ip_domain", hostName));
			} else {
				session.putFact(new AtomicFact("device.ip.current.value.dnsError"));
			}
		} catch (UnknownHostException e) {
			session.putFact(new AtomicFact("device.ip.current.value.dnsError"));
			logger.error(e);
		}
	}

}
