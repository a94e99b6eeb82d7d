/*
 * Contract for indexing image text entries and searching them by keyword within a locale.
 */
package com.rsa.csd.api.index;

import com.rsa.csd.dao.api.value.ImageTextValue;

import java.util.List;

public interface IndexManager {
	public List<String> searchImageByKeywords(String getText, String locale);
	public void indexAllKeywords(List<ImageTextValue> txtList);
}
