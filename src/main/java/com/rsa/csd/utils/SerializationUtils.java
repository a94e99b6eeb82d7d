/*
 * Converts HashMaps to and from Java serialization bytes through Commons Lang. Null or non-HashMap
 * input gives null instead of an exception.
 */
package com.rsa.csd.utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SerializationUtils {
	public static byte[] serializeHashMap(Map<?, ?> data) {
		// Subclasses such as LinkedHashMap pass, and other Map types give null.
		if ((data != null) && (HashMap.class.isAssignableFrom(data.getClass())))
			return org.apache.commons.lang.SerializationUtils.serialize((HashMap<?, ?>) data);

		return null;
	}

	public static Map<?, ?> deserializeHashMap(InputStream stream) {
		if (stream != null) {
			Object object = org.apache.commons.lang.SerializationUtils.deserialize(stream);

			// A deserialized object that is not a HashMap gives null.
			if (HashMap.class.isAssignableFrom(object.getClass()))
				return (Map<?, ?>) object;
		}

		return null;
	}

	public static Map<?, ?> deserializeHashMap(byte[] byteArray) {
		// An empty array is treated like null.
		if ((byteArray != null) && (byteArray.length > 0)) {
			Object object = org.apache.commons.lang.SerializationUtils.deserialize(byteArray);

			if (HashMap.class.isAssignableFrom(object.getClass()))
				return (Map<?, ?>) object;
		}

		return null;
	}
}
