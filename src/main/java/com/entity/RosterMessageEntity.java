/*
 * Holds one message between two names, with its text, type, time and a read flag, all settable.
 * The type and the int id cannot be read back through this class, and isRead returns false until
 * setRead(true) is called.
 */
package com.entity;

import com.sellara.base.entity.BaseEntity;

public class RosterMessageEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private int id;
	private String fromName;
	private String toName;
	private String message;
	private String type;
	/**
	 * Stored as a String, so ordering messages by it depends on its text format.
	 */
	private String time;
	private boolean isRead;

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

}
