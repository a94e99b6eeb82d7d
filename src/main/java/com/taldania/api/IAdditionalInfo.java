/*
 * Declares a text round trip: toString serializes, fromString restores state.
 */
package com.taldania.api;

public interface IAdditionalInfo
{
	public String toString();
	public void fromString(String serializedData);
}
