/*
 * Base type forcing device identifiers to define their own equals and hashCode.
 */
package com.rsa.csd.api.event.attribute.device;

public abstract class DeviceIdentifier {

		
	public abstract boolean equals(Object obj);
	
	public abstract int hashCode();
	
}
