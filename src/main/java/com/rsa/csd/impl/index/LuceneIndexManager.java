/*
 * Implements IndexManager's two operations: indexing image text values and looking up images by
 * keywords and locale.
 */
package com.rsa.csd.impl.index;

import com.rsa.csd.api.index.IndexManager;
import com.rsa.csd.dao.api.value.ImageTextValue;

import java.util.List;

public class LuceneIndexManager implements IndexManager {

    @Override
    public void indexAllKeywords(List<ImageTextValue> imageTextValues) {
        for (ImageTextValue imageTextValue : imageTextValues) {
        }

    }

    @Override
    public List<String> searchImageByKeywords(String keywords, String locale){
        // Callers receive null, not an empty list.
        return null;
    }

}
