/*
 * Wraps one client-generated cookie string as a DeviceIdentifier, with equality and hashing keyed
 * on that string alone, so equal cookies collide in hash-based sets and maps.
 */
package com.rsa.csd.api.event.attribute.user;

import com.rsa.csd.api.event.attribute.device.DeviceIdentifier;

public class ClientGenCookie extends DeviceIdentifier {

	private String	clientGenCookie;

	public ClientGenCookie() {
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ClientGenCookie) {
			ClientGenCookie cuc = (ClientGenCookie) o;
			// Two null cookies count as equal; otherwise String.equals decides, and super.equals
			// is never called.
			return (this.clientGenCookie == null && cuc.getClientGenCookie() == null) ||
					(this.clientGenCookie != null && this.clientGenCookie.equals(cuc.getClientGenCookie()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.clientGenCookie == null ? 0 : this.clientGenCookie.hashCode();
	}

	public String getClientGenCookie() {
		return this.clientGenCookie;
	}

	public void setClientGenCookie(String clientUserCookie) {
		this.clientGenCookie = clientUserCookie;
	}
}
