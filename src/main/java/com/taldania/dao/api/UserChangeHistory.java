package com.taldania.dao.api;

import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.PassMarkUser;
import com.rsa.csd.api.UserKey;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Keeps track of changes to the user object.
 *
 */
public class UserChangeHistory implements PassMarkUser.ChangeHistory, Serializable {

    /**
     * The field starts with a capital letter, unlike the others; its getter and setter still
     * follow the usual names.
     */
    protected String UserName = null;
    protected UserKey userKey = null;
    protected GroupName groupName = null;
    protected int uhId;
    protected int userId;
    protected int deviceId;
    protected Date changeDate = null;
    protected String changeType = null;
    protected String changeDescription = null;


    public UserChangeHistory() {
        
    }

    public String getUserName() {
		return UserName;
	}

	public void setUserName(String val) {
		UserName = val;
	}

	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey iUserKey) {
		this.userKey = iUserKey;
	}

	public GroupName getGroupName() {
		return groupName;
	}

	/**
	 * @param newGroupName the groupName to set
	 */
	public void setGroupName(GroupName newGroupName) {
		this.groupName = newGroupName;
	}

	/**
     * @return the uhId
     */
    public int getUhId() {
        return uhId;
    }

    /**
     * @param val the uhId to set
     */
    public void setuhId(int val) {
        uhId = val;
    }
    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param val the userId to set
     */
    public void setUserId(int val) {
        userId = val;
    }

    /**
     * @return the deviceId
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * @param val the deviceId to set
     */
    public void setDeviceId(int val) {
        deviceId = val;
    }

    /**
     * @return the changeDate
     */
    public Date getChangeDate() {
        return changeDate;
    }

    /**
     * @param val the changeDate to set
     */
    public void setChangeDate(Date val) {
        changeDate = val;
    }

    /**
     * Overload picked when the static type is Timestamp; a null is ignored here, while the Date
     * overload stores it.
     */
    public void setChangeDate(Timestamp val) {
        // Nothing in this block throws, so the catch never runs, and assigning val there has no
        // effect on the caller.
        try {
            if (val != null) {
                changeDate = val;
            }
        }
        catch (Exception e) {
            val = null;
        }
    }

    /**
     * @return the changeType
     */
    public String getChangeType() {
        return changeType;
    }

    /**
     * @param val the changeType to set
     */
    public void setChangeType(String val) {
        changeType = val;
    }

    /**
     * @return the changeDescription
     */
    public String getChangeDescription() {
        return changeDescription;
    }

    /**
     * @param val the changeDescription to set
     */
    public void setChangeDescription(String val) {
        changeDescription = val;
    }


    /**
     * The "UserName" label prints userKey, not the UserName field.
     */
    @Override
    public String toString(){
        return "UserName="+userKey+
                ", uhId="+uhId+
                ", userId="+userId+
                ", deviceId="+deviceId+
                ", changeDate="+changeDate+
                ", changeType="+changeType+
                ", changeDescription="+changeDescription;
    }

    /**
     * Builds one instance and discards it; nothing is printed or stored.
     */
    public static void main(String[] argv) {
        UserChangeHistory uch = new UserChangeHistory();
        uch.setUserId(1);
        // A plain Date picks the Date overload, so the null check does not apply.
        uch.setChangeDate(new Date());
        uch.setChangeDescription("user.imageInfo -> image/ss.jpg");
        uch.setChangeType("IMAGE");        
    }

}
