/*
 * Plain holder of display flags, a severity order, subtitle data and button text for an issue. The
 * no-argument constructor gives all-false flags, zeros and empty strings.
 */
package com.talnoren.updatezenandroid.model;

public final class IssueDecoration {
	
	public boolean isUnread;
	public boolean isBlue;
	public boolean isRed;
	public boolean isGreen;
	public boolean isPurple;
	public boolean isArchived;
	public boolean isSuggested;
	public boolean isMultiName;
	public int orderSeverity;
	public int subtitleMessageType;
	
	public String subtitle = "";
	public String buttonText = "";
	
	/**
	 * Arguments come in a different order from the fields: orderSeverity, subtitle and
	 * subtitleMessageType come next, then isMultiName before buttonText, so check positions when
	 * calling.
	 */
	public IssueDecoration(boolean isUnread, boolean isBlue, boolean isRed, boolean isGreen, boolean isPurple, boolean isArchived, boolean isSuggested, int orderSeverity, String subtitle, int subtitleMessageType, boolean isMultiName, String buttonText) {
		this.isUnread = isUnread;
		this.isBlue = isBlue;
		this.isRed = isRed;
		this.isPurple = isPurple;
		this.isGreen = isGreen;
		this.isArchived = isArchived;
		this.isSuggested = isSuggested;
		this.orderSeverity = orderSeverity;
		this.subtitle = subtitle;
		this.subtitleMessageType = subtitleMessageType;
		this.isMultiName = isMultiName;
		this.buttonText = buttonText;
	}
	
	public IssueDecoration() {
		this(false, false, false, false, false, false, false, 0, "", 0, false, "");
	}

}
