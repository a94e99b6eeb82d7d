/*
 * Walks the prefix list of a SpaceName by index: level 0 is the full name, and each moveUp goes to
 * a less specific parent. The navigator keeps a reference to the list the SpaceName holds, not a
 * copy. getRelativePath builds a second navigator over the current name and walks it back down to
 * form a file path.
 */
package com.taldania.config.bean;

import com.taldania.config.PassMarkConfigException;
import com.taldania.utils.Utils;

import java.io.File;
import java.util.List;

public class SpaceNameNavigator {

	private List spaceNames;
	
	private SpaceName spaceName;

	/**
	 * Valid indexes are 0 to size-1, but moveUp can leave it equal to the size, one past the
	 * top-most name.
	 */
	private int currentLevel;
	
	public SpaceNameNavigator (SpaceName spaceName) throws PassMarkConfigException {
		if (spaceName == null) {
			throw new PassMarkConfigException("passed spaceName is null");
		}
		
		this.spaceName = spaceName;
		spaceNames = spaceName.getSpaceNames();
		if (spaceNames == null) {
			throw new PassMarkConfigException("passed spaceName has a null spaceNames list");
		}
		this.currentLevel = 0;
	}
	
	public SpaceNameNavigator (String qualifiedSpaceName) throws PassMarkConfigException {
		spaceName = new SpaceName (qualifiedSpaceName);
		spaceNames = spaceName.getSpaceNames();
		if (spaceNames == null) {
			throw new PassMarkConfigException("created spaceName has a null spaceNames list");
		}
		this.currentLevel = 0;
	}	
	
	public String getCurrentSpaceNameString() {
		assert(spaceName != null) : "initialization error, spaceNames list not set.";
		
		String currentSpaceNameString = null;
		currentSpaceNameString = (String)spaceNames.get(currentLevel);
		
		return currentSpaceNameString;
	}
	
	/**
	 * Returns the last segment: "app/web" gives "web", and a single-segment name is returned
	 * whole.
	 */
	public String getCurrentEntity() {
		assert(spaceName != null) : "initialization error, spaceNames list not set.";
		
		String currentEntityString = null;
		currentEntityString = (String)spaceNames.get(currentLevel);
		
		int index = currentEntityString.lastIndexOf(SpaceName.SPACENAME_DELIMITER); 
		if (index > 0) {
			return currentEntityString.substring(index+1);
		}
		
		return currentEntityString;
	}
	
	public SpaceName getCurrentSpaceName() throws PassMarkConfigException {
		assert(spaceName != null) : "initialization error, spaceNames list not set.";
		
		SpaceName currentSpaceName = new SpaceName(getCurrentSpaceNameString());
		
		return currentSpaceName;
	}
	
	/**
	 * Example: the current name "app/web/login" has levels [app/web/login, app/web, app]. last()
	 * moves to level 2, and each moveDown appends the new level's entity, giving "web" and then
	 * "web" + File.separator + "login". The top-most segment is never appended, and a
	 * single-segment name yields "".
	 */
	public String getRelativePath() throws PassMarkConfigException {
		SpaceNameNavigator tempNavigator = new SpaceNameNavigator(getCurrentSpaceName());
		if (tempNavigator.hasUpperLevel()) {
			// start from the top-most entity
			tempNavigator.last();
		}
		String relativePath = "";
		while (tempNavigator.hasLowerLevel()) {
			tempNavigator.moveDown();
			if (Utils.isNotNull(relativePath)) {
				relativePath +=  File.separator + tempNavigator.getCurrentEntity();
			} else {
				relativePath =  tempNavigator.getCurrentEntity();
			}
		}
		
		return relativePath;
	}
	
	public void moveDown() throws PassMarkConfigException {
		if (hasLowerLevel()) {
			currentLevel--;
		} else {
			throw new PassMarkConfigException("current level has reached the min");
		}
	}
	
	public void moveUp() throws PassMarkConfigException {
		assert(spaceName != null) : "initialization error, spaceName not set.";
		
		if (hasUpperLevel()) {
			currentLevel++;
		} else {
			throw new PassMarkConfigException("current level has reached the max");
		}
	}
	

	/**
	 * With no levels this sets -1.
	 */
	public void last() {
		assert(spaceName != null) : "initialization error, spaceName not set.";
		
		this.currentLevel = spaceName.getTotalLevels() - 1;
	}

	public void first() {
		assert(spaceName != null) : "initialization error, spaceName not set.";

		this.currentLevel = 0;
	}
	
	/**
	 * True while currentLevel is still a valid index. With 3 levels it is true at 0, 1 and 2, so a
	 * loop that uses the current name and then calls moveUp visits every level once.
	 */
	public boolean hasUpperLevel() {
		assert(spaceName != null) : "initialization error, spaceName not set.";

		if (spaceName == null) {
			return false;
		}
		
		int level = currentLevel + 1;
		
		if (level <= spaceName.getTotalLevels()) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only from level 1 up, so moveDown never goes below 0.
	 */
	public boolean hasLowerLevel() {
		assert(spaceName != null) : "initialization error, spaceName not set.";

		if (spaceName == null) {
			return false;
		}
		
		int level = currentLevel - 1;
		
		if (level >= 0) {
			return true;
		}
		return false;
	}
	
	public int getTotalLevels() {
		assert(spaceNames != null) : "initialization error, spaceNames not set.";

		if (spaceNames != null) {
			return spaceNames.size();
		}
		return 0;
	}
	

	public int getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * Only the upper bound is checked: with 3 levels, 2 is accepted and 3 throws.
	 */
	public void setCurrentLevel(int currentLevel) throws PassMarkConfigException {
		int totalLevels = getTotalLevels();
		if (currentLevel < totalLevels) {
			this.currentLevel = currentLevel;
		} else {
			throw new PassMarkConfigException("Cannot set current level " + currentLevel + " to a value greater than total levels: " + totalLevels);
		}
			
	}
	
	/**
	 * Gives e.g. "app/web at 1 in [app/web, app]".
	 */
	public String toString() {
		assert(spaceName != null) : "initialization error, spaceName not set.";

		return spaceName.toString() + " at " + this.currentLevel + " in " + spaceNames.toString();
	}
}
