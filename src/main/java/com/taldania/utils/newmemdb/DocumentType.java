/*
 * Bit constants for a document type word: two high flag bits, and a class code in the low byte.
 */
package com.taldania.utils.newmemdb;

public interface DocumentType {
	public static final int IS_DELTA = 1 << 31;
	public static final int IS_TEST = 1 << 30;
	
	public static final int CLASS_MASK = 0xFF;
	
	public static final int CLASS_GENERIC = 0x00;
	public static final int CLASS_GEOIP = 0x01;
}
