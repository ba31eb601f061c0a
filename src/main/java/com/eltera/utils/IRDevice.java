package com.eltera.utils;

/**
 * Plain holder for one IR device type row (deviceId, deviceName15, Comment). Fields stay null
 * until set.
 */
public class IRDevice {
	private String mId;
	private String mName;
	private String mComment;

	public void setId(String id) {
		this.mId = id;
	}

	public String getId() {
		return mId;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setComment(String comment) {
		this.mComment = comment;
	}

	public String getComment() {
		return mComment;
	}
}
