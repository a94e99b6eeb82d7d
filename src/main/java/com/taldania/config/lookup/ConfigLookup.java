/*
 * Declares read access to named configuration values. Each lookup takes a name and a default of
 * the result type, with an overload that also takes a Locale. The typed lookups cover boolean,
 * String, int, float, Reader, a Reader rendered as a String, and Object, whose longest form adds
 * an isCloneRequired flag. Resource helpers report a full path or the existence of a name, and
 * lookupStream returns raw bytes.
 */
package com.taldania.config.lookup;

import com.taldania.config.PassMarkConfigException;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

public interface ConfigLookup {
	public boolean lookupBoolean(String configName,
			boolean defaultVal) throws PassMarkConfigException;
	
	public boolean lookupBoolean(String configName,
			Locale locale, boolean defaultVal) throws PassMarkConfigException;

	public String lookupString(String configName,
			String defaultVal) throws PassMarkConfigException;

	public String lookupString(String configName,
			Locale locale, String defaultVal) throws PassMarkConfigException;

	public int lookupInteger(String configName,
			int defaultVal) throws PassMarkConfigException;

	public int lookupInteger(String configName,
			Locale locale, int defaultVal) throws PassMarkConfigException;

	public float lookupFloat(String configName,
			float defaultVal) throws PassMarkConfigException;

	public float lookupFloat(String configName,
			Locale locale, float defaultVal) throws PassMarkConfigException;

	public Reader lookupReader(String configName,
			Reader defaultVal) throws PassMarkConfigException;
	
	/**
	 * Same name-and-default shape as lookupReader, but it takes and returns a String instead of a
	 * Reader.
	 */
	public String lookupStringedReader(String configName,
			String defaultVal) throws PassMarkConfigException;
	
	public Reader lookupReader(String configName,
			Locale locale, Reader defaultVal) throws PassMarkConfigException;
	
	public String lookupStringedReader(String configName,
			Locale locale, String defaultVal) throws PassMarkConfigException;

	public Object lookupObject(String configName,
			Object defaultVal, boolean isCloneRequired)
			throws PassMarkConfigException;

	public Object lookupObject(String configName,
			Object defaultVal) throws PassMarkConfigException;

	public Object lookupObject(String configName,
			Locale locale, Object defaultVal, boolean isCloneRequired)
			throws PassMarkConfigException;

	public Object lookupObject(String configName,
			Locale locale, Object defaultVal) throws PassMarkConfigException;

	/**
	 * Unlike the lookups, which declare PassMarkConfigException, this one declares IOException.
	 */
	public String getResourceFullPath(String configName) throws IOException;

	/**
	 * Returns a plain boolean and declares no checked exception.
	 */
	public boolean getResourceExistence(String configName);
	
	/**
	 * 
	 * @param configName
	 * @return byte array of the stream, an empty stream may return a zero
	 * length array.   null if the stream can not be found
	 */
	public byte[] lookupStream(String configName); 
}
