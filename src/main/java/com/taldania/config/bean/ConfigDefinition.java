package com.taldania.config.bean;

import com.taldania.utils.DataType;

import java.util.Date;

/**
 * One named config entry within a group and a space, together with its metadata and a flag
 * recording whether its value was changed.
 */
public class ConfigDefinition {
	/**
	 * config value
	 */
	private ConfigValue configValue;

	/**
	 * name of the config value
	 */
	private String configName;

	/**
	 * config id
	 */
	private int configId;

	/**
	 * reference id
	 */
	private int referenceId;

	/**
	 * comment
	 */
	private String comment;

	/**
	 * groupName of config
	 */
	private String groupName;

	/**
	 * session lock
	 */
	private String sessionLock;

	/**
	 * over ridable
	 */
	private String overRidable;

	/**
	 * hot updatable
	 */
	private String hotUpdatable;

	/**
	 * data type of config
	 */
	private DataType dataType;

	/**
	 * space name related with config
	 */
	private String spaceName;
    
    /**
     * source of this configuration
     */
    private String source;

	/**
	 * creation date
	 */
	private Date created;

	/**
	 * modification date
	 */
	private Date lastModified;
    
    /**
     * was the config value changed?
     */
    private boolean changed;
	
	/**
	 * constructor for the clone method
	 */
	ConfigDefinition(ConfigValue configValue,
			String configName,
			DataType dataType,
			String spaceName,
			int configId,
			int referenceId,
			String sessionLock,
			String overRidable,
			String hotUpdatable,
			Date created,
			Date lastModified,
			String comment,
			String groupName,
            String source,
            boolean changed) {

		this.configValue = configValue;
		this.configName = configName;
		this.dataType = dataType;
		this.spaceName = spaceName;
		this.configId = configId;
		this.referenceId = referenceId;
		this.sessionLock = sessionLock;
		this.overRidable = overRidable;
		this.hotUpdatable = hotUpdatable;
		this.created = created;
		this.lastModified = lastModified;
		this.comment = comment;
		this.groupName = groupName;
        this.source = source;
        this.changed = changed;
	}
    
    public ConfigDefinition() {
        
    }
	  
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Shallow copy: the ConfigValue and both Date objects are shared with the clone, so
		// changing them in place affects both copies.
		return new ConfigDefinition(
				this.configValue,
				this.configName,
				this.dataType,
				this.spaceName,
				this.configId,
				this.referenceId,
				this.sessionLock,
				this.overRidable,
				this.hotUpdatable,
				this.created,
				this.lastModified,
				this.comment,
				this.groupName,
                this.source,
                this.changed);

	}

	/**
	 * @return Returns the comment.
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * @param comment The comment to set.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return Returns the configValue.
	 */
	public ConfigValue getConfigValue() {
		return this.configValue;
	}

	/**
	 * @param configValue The configValue to set.
	 */
	public void setConfigValue(ConfigValue configValue) {
		this.configValue = configValue;
        // Any value assignment marks the definition as changed, even when the new value equals the
        // old one.
        changed = true;
	}

    /**
     * @param stirngConfigValue The configValue to set.
     */
    public void setConfigValue(String stirngConfigValue) {
        // Wraps the string in a new ConfigValue, replacing the old one rather than updating it in
        // place.
        ConfigValue tempConfigValue = new ConfigValue();
        tempConfigValue.setValue(stirngConfigValue);
        this.configValue = tempConfigValue;
        changed = true;
    }
        
	/**
	 * @return Returns the configId.
	 */
	public int getConfigId() {
		return this.configId;
	}

	/**
	 * @param configId The configId to set.
	 */
	public void setConfigId(int configId) {
		this.configId = configId;
	}

	/**
	 * @return Returns the configName.
	 */
	public String getConfigName() {
		return this.configName;
	}

	/**
	 * @param configName The configName to set.
	 */
	public void setConfigName(String configName) {
		this.configName = configName;
	}

	/**
	 * @return Returns the created.
	 */
	public Date getCreated() {
		return this.created;
	}

	/**
	 * @param created The created to set.
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * @return Returns the dataType.
	 */
	public DataType getDataType() {
		return this.dataType;
	}

	/**
	 * @param dataType The dataType to set.
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * @param stringDataType The dataType to set.
	 */
	public void setDataType(String stringDataType) {
		// An unrecognized type string leaves dataType with whatever DataType.fromString returns
		// for it.
		this.dataType = DataType.fromString(stringDataType);
	}

	/**
	 * @return Returns the hotUpdatable.
	 */
	public String getHotUpdatable() {
		return this.hotUpdatable;
	}

	/**
	 * @param hotUpdatable The hotUpdatable to set.
	 */
	public void setHotUpdatable(String hotUpdatable) {
		this.hotUpdatable = hotUpdatable;
	}

	/**
	 * @return Returns the lastModified.
	 */
	public Date getLastModified() {
		return this.lastModified;
	}

	/**
	 * @param lastModified The lastModified to set.
	 */
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return Returns the overRidable.
	 */
	public String getOverRidable() {
		return this.overRidable;
	}

	/**
	 * @param overRidable The overRidable to set.
	 */
	public void setOverRidable(String overRidable) {
		this.overRidable = overRidable;
	}

	/**
	 * @return Returns the referenceId.
	 */
	public int getReferenceId() {
		return this.referenceId;
	}

	/**
	 * @param referenceId The referenceId to set.
	 */
	public void setReferenceId(int referenceId) {
		this.referenceId = referenceId;
	}

	/**
	 * @return Returns the sessionLock.
	 */
	public String getSessionLock() {
		return this.sessionLock;
	}

	/**
	 * @param sessionLock The sessionLock to set.
	 */
	public void setSessionLock(String sessionLock) {
		this.sessionLock = sessionLock;
	}

	/**
	 * @return Returns the spaceName.
	 */
	public String getSpaceName() {
		return this.spaceName;
	}

	/**
	 * @param spaceName
	 *            The spaceName to set.
	 */
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	/**
	 * @return Returns the groupName.
	 */
	public String getGroupName() {
		return this.groupName;
	}

	/**
	 * @param groupName The groupName to set.
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

    /**
     * @return Returns the source.
     */
    public String getSource() {
        return this.source;
    }

    /**
     * @param source The source to set.
     */
    public void setSource(String source) {
        // Setting the source also clears the changed flag, so calling setSource after
        // setConfigValue discards the change mark.
        this.source = source;
        this.changed = false;
    }
    
    /**
     * @return Returns the changed.
     */
    public boolean isChanged() {
        return this.changed;
    }

    /**
     * @param changed The changed to set.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
    

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // For example, name "timeout", group "session" and space "root" give
        // "timeout@session@root"; null parts print as "null".
        return configName + "@" + groupName + "@" + spaceName;
    }
}
