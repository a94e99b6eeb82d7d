/*
 * Hands out ConfigLookup instances for different scopes: the current thread, a default one, an
 * organization, a group, a user key or a user, plus a group variant named for the file system
 * only. It also holds a ConfigManager through a getter and setter.
 */
package com.taldania.config.lookup;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.configmanager.ConfigManager;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.UserKey;

public interface ConfigLookupManager {
	public ConfigLookup getCurrentThreadConfigLookup() throws PassMarkConfigException;
	
	public ConfigLookup getConfigLookup() throws PassMarkConfigException;

	public ConfigLookup getConfigLookup(OrgName orgPassMarkUser) throws PassMarkException;

	public ConfigLookup getConfigLookup(GroupKey user) throws PassMarkException;

	public ConfigLookup getConfigLookup(UserKey user) throws PassMarkException;

	public ConfigLookup getConfigLookup(PassMarkUser user) throws PassMarkException;

	public ConfigLookup getConfigLookupFileSysOnly(GroupKey user) throws PassMarkException;
	
	public ConfigManager getConfigManager();

	public void setConfigManager(ConfigManager configManager);
}
