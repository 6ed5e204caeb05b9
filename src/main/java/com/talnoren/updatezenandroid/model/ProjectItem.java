/*
 * List entry tagged by type as a project or an add-project entry, with an optional hash id, issue
 * and message type.
 */
package com.talnoren.updatezenandroid.model;

import com.talnoren.updatezenandroid.http.model.Issue;

public final class ProjectItem {

	public static final int PROJECT_ITEM_TYPE_PROJECT = 1;
	public static final int PROJECT_ITEM_TYPE_ADD_PROJECT = 2;
	
	public String hashId;
	public int type;
	public Issue issue;
	public int messageType;

	/**
	 * Leaves hashId and issue null and messageType zero.
	 */
	public ProjectItem(int type) {
		this.type = type;
	}
	
	public ProjectItem(String hashId, int type) {
		this.hashId = hashId;
		this.type = type;
	}
	
	public ProjectItem(String hashId, int type, Issue issue, int messageType) {
		this.hashId = hashId;
		this.type = type;
		this.issue = issue;
		this.messageType = messageType;
	}
	
}
