package com.eltera.utils;

/**
 * Plain holder for one IR brand row (brandId, brandName). Fields stay null until set.
 */
public class IRBrand {
	private String mId;
	private String mName;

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
}
