/*
 * Compares two string-keyed maps by size and per-key value equality, treating two null maps as
 * equal and one null map as unequal.
 */
package com.rsa.csd.utils;

import java.util.Map;

public class CollectionUtils {

	public static boolean compareMaps(Map<String, ?> firstMap, Map<String, ?> secondMap) {
		if (firstMap == null && secondMap == null) {
			return true;
		}
		else if (firstMap == null || secondMap == null) {
			return false;
		}
		else if (firstMap.size() != secondMap.size()) {
			return false;
		}
		else
			for (String firstMapKey : firstMap.keySet()) {
				Object firstMapValue = firstMap.get(firstMapKey);
				// A null value matches a missing key, since get returns null for both; so {a=null}
				// and {b=null} compare as equal.
				Object secondMapValue = secondMap.get(firstMapKey);
				if (firstMapValue == null) {
					if (secondMapValue != null) {
						return false;
					}
				}
				else if (!firstMapValue.equals(secondMapValue)) {
					return false;
				}
			}
		return true;
	}
}
