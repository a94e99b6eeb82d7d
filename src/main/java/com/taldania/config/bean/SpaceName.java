/*
 * Parses a slash-separated qualified space name into its chain of prefixes, longest first, which
 * SpaceNameNavigator then walks level by level.
 */
package com.taldania.config.bean;

import com.taldania.config.PassMarkConfigException;
import com.taldania.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SpaceName {
	public static final String SPACENAME_DELIMITER = "/";
	
	private String qualifiedSpaceName;
	
	/**
	 * Index 0 holds the full name and each later index drops one more trailing segment, so the
	 * size equals the number of segments.
	 */
	private List spaceNames;
	
	public SpaceName() {
		super();
		spaceNames = new ArrayList();
	}
	
	public SpaceName(String qualifiedSpaceName) throws PassMarkConfigException {
		this();
		fromString(qualifiedSpaceName);
	}
	
	public SpaceNameNavigator getNavigator() throws PassMarkConfigException {
		SpaceNameNavigator navigator = new SpaceNameNavigator(this);
		
		return navigator;
	}
	
	public void fromString (String qualifiedSpaceNameString) throws PassMarkConfigException {
		qualifiedSpaceName = qualifiedSpaceNameString;
		parseQualifiedSpaceName();
	}
	
	public String getQualifiedSpaceName() {
		return qualifiedSpaceName;
	}


	/**
	 * Stores the string only and does not rebuild spaceNames, unlike fromString.
	 */
	public void setQualifiedSpaceName(String qualifiedSpaceName)  {
		this.qualifiedSpaceName = qualifiedSpaceName;
	}

	public List getSpaceNames() {
		return spaceNames;
	}


	public void setSpaceNames(List spaceNames) {
		this.spaceNames = spaceNames;
	}
	
	public int getTotalLevels() {
		if (spaceNames != null) {
			return spaceNames.size();
		}
		return 0;
	}
	
	/**
	 * Returns the string as given, not the normalized form.
	 */
	public String toString() {
		return qualifiedSpaceName;
	}
	
	/**
	 * Null input throws. StringTokenizer skips empty tokens, so "/app//web/" gives ["app/web",
	 * "app"], while an empty string gives no levels.
	 */
	private void parseQualifiedSpaceName() throws PassMarkConfigException {
		
		if (qualifiedSpaceName == null) {
			logger.error("qualifiedSpaceName is null");
			throw new PassMarkConfigException("qualifiedSpaceName is null");
		}
		StringTokenizer tokenizer = new StringTokenizer (qualifiedSpaceName, SPACENAME_DELIMITER);
		List spaceNamesList = new ArrayList();
		
		while (tokenizer.hasMoreTokens()) {
			String nextSpaceName = tokenizer.nextToken();
			if (Utils.isNotNull(nextSpaceName)) {
				spaceNamesList.add(nextSpaceName);
			}
		}

		// full name first, then each parent down to the top-most entity
		for (int i = spaceNamesList.size(); i > 0; i--) {
			// Joins the first i segments: with [app, web, login] and i = 2 this builds "app/web".
			String spaceName = "";
			for (int j = 0; j < i; j++) {
				if (Utils.isNotNull(spaceName)) {
					spaceName += SPACENAME_DELIMITER + spaceNamesList.get(j);
				} else {
					spaceName = (String)spaceNamesList.get(j);
				}
			}
			spaceNames.add(spaceName);
		}
	}
	
	private static Logger logger = Logger.getLogger(SpaceName.class);

}
