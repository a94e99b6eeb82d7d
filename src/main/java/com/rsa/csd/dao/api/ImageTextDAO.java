/*
 * Declares storage of per-locale keyword text for images. Keywords are added, updated and deleted
 * by image id and locale, and are read back as image paths or as ImageTextValue lists, either all
 * of them or those for one locale.
 */
package com.rsa.csd.dao.api;

import com.rsa.csd.dao.api.value.ImageTextValue;
import com.rsa.csd.dao.exceptions.DAOException;

import java.util.List;

public interface ImageTextDAO {
	/**
	 * Unlike update, this also takes the image path, and it declares the broader Exception rather
	 * than DAOException.
	 */
	public void addKeywords(long imageId, String path, String keywords, String locale) throws Exception;
	
	public void update(String locale, String keywords, Long imageId) throws DAOException;
	
	public List<String> getAllImagepaths() throws DAOException;
	
	public void deleteKeywords(long imageId,  String locale) throws DAOException;
    
    public List<ImageTextValue> getAllKeywords() throws DAOException;
    
    public List<ImageTextValue> getAllKeywordsForLocale(String locale) throws DAOException;
}
