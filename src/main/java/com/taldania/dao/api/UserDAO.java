/*
 * Declares user storage operations: adding a user, fetching one by key as a UserValueWrapper, and
 * updating the whole user, its facts (optionally with an owner name) or just its status. It also
 * covers resetting a user's session and fetching a user together with device binding data. The
 * three static nested classes carry these combined results as plain public fields.
 */
package com.taldania.dao.api;

import com.rsa.csd.api.UserKey;
import com.rsa.csd.dao.api.DAO;
import com.rsa.csd.wrapper.UserValueWrapper;

import java.util.List;

public interface UserDAO extends DAO
{


	public abstract UserValue add( UserValue user) throws Exception;

	public abstract UserValueWrapper get( UserKey userKey) throws Exception;

	public abstract UserAndBinding getUserAndBinding( Integer userID, String deviceID) throws Exception;

	public abstract UserAndDeviceBindings getUserAndDeviceBindings( String userName, String deviceID,
																	int getOnlyBinding) throws Exception;
	
	public abstract boolean updateUser( UserValue user) throws Exception;

	public abstract boolean updateUserFacts( UserValue user) throws Exception;

	public abstract boolean updateUserFacts( UserValue user, String ownerName) throws Exception;

	public abstract void updateUserStatus( String userName, String newStatus) throws Exception;


	/**
	 * Pairs a user with a device id and whether that device is bound.
	 */
	static public class UserAndBinding {
		public UserValue user;
		public String deviceID;
		public boolean isBound;
	}
	
	static public class DeviceBindingValue {
		public DeviceValue device;
		public BindingValue binding;
	}
	
	/**
	 * deviceBindings is a raw List, so nothing here fixes its element type.
	 */
	public static class UserAndDeviceBindings {
		public UserValueWrapper user;
		public List deviceBindings;
	}


	public void updateResetSession( UserKey userKey) throws Exception;
}
