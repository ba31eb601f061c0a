/*
 * Mutable holder for one code-number string, null until set by the constructor or setter.
 */
package com.eltera.utils;

public class IRCodeNum {
	private String mCodeNum;

	public IRCodeNum() {
	}

	public IRCodeNum(String codeNum) {
		this.mCodeNum = codeNum;
	}

	public void setCodeNum(String codeNum) {
		this.mCodeNum = codeNum;
	}

	public String getCodeNum() {
		return mCodeNum;
	}
}
