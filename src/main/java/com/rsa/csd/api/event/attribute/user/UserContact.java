/*
 * Holds the fields shared by every kind of user contact: a type label, a nickname, two dates and
 * active and persistent flags. Each has a plain getter and setter with no validation, and equals
 * is not overridden, so instances compare by identity.
 */
package com.rsa.csd.api.event.attribute.user;

public abstract class UserContact {
	private String	type;
	private String	nickName;
	/**
	 * Both dates are kept as raw strings; nothing here parses or checks their format.
	 */
	private String	lastChangedDate;
	private String	contactSetDate;
	/**
	 * Both flags start false on a new instance until a setter runs.
	 */
	private boolean	isActive;
	private boolean	isPersistent;

	public boolean isActive() {
		return this.isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isPersistent() {
		return this.isPersistent;
	}

	public void setPersistent(boolean isPersistent) {
		this.isPersistent = isPersistent;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLastChangedDate() {
		return this.lastChangedDate;
	}

	public void setLastChangedDate(String lastChangedDate) {
		this.lastChangedDate = lastChangedDate;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContactSetDate() {
		return contactSetDate;
	}

	public void setContactSetDate(String contactSetDate) {
		this.contactSetDate = contactSetDate;
	}
}
