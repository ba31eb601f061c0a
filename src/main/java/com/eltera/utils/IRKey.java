/*
 * Plain mutable holder for one infrared key's data, with every field kept as an unparsed string
 * and no validation. The six-argument constructor fills the code number, IR data, id, both label
 * fields and the position. The five St fields are set only through their setters and stay null
 * until then. With the no-argument constructor, every field starts null. Getters return the stored
 * references.
 */
package com.eltera.utils;

public class IRKey {
	private String mCodeNum;
	private String mIrData;
	private String mId;
	private String mLabel7;
	private String mLabel12;
	private String mPosition;

	/**
	 * Neither constructor sets these five text fields, and nothing here converts or range-checks
	 * them.
	 */
	private String mStPower;
	private String mStMode;
	private String mStTemp;
	private String mStFan;
	private String mStSwing;

	public IRKey() {
	}

	public IRKey(String codeNum, String irData, String id, String label7, String label12, String position) {
		this.mCodeNum = codeNum;
		this.mIrData = irData;
		this.mId = id;
		this.mLabel7 = label7;
		this.mLabel12 = label12;
		this.mPosition = position;
	}

	public void setCodeNum(String codeNum) {
		this.mCodeNum = codeNum;
	}

	public String getCodeNum() {
		return mCodeNum;
	}

	public void setIrData(String irData) {
		this.mIrData = irData;
	}

	public String getIrData() {
		return mIrData;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getId() {
		return mId;
	}

	public void setLabel7(String label7) {
		this.mLabel7 = label7;
	}

	public String getLabel7() {
		return mLabel7;
	}

	public void setLabel12(String label12) {
		this.mLabel12 = label12;
	}

	public String getLabel12() {
		return mLabel12;
	}

	public void setPosition(String position) {
		this.mPosition = position;
	}
	public String getPosition(){
		return mPosition;
	}

	public void setStPower(String stPower) {
		this.mStPower = stPower;
	}
	public String getStPower(){
		return mStPower;
	}

	public void setStMode(String stMode) {
		this.mStMode = stMode;
	}
	public String getStMode(){
		return mStMode;
	}

	public void setStTemp(String stTemp) {
		this.mStTemp = stTemp;
	}
	public String getStTemp(){
		return mStTemp;
	}

	public void setStFan(String stFan) {
		this.mStFan = stFan;
	}
	public String getStFan(){
		return mStFan;
	}

	public void setStSwing(String stSwing) {
		this.mStSwing = stSwing;
	}
	public String getStSwing(){
		return mStSwing;
	}
}
