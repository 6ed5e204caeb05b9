/*
 * List entry tagged by one of four type constants, with an optional hash id.
 */
package com.talnoren.updatezenandroid.model;

public final class UserItem {
	
	public static final int USER_ITEM_TYPE_USER = 1;
	public static final int USER_ITEM_TYPE_INVITATION = 2;
	public static final int USER_ITEM_TYPE_MY_OWN_PROJECTS = 3;
	public static final int USER_ITEM_TYPE_ADD_USER = 4;

	public String hashId;
	public int type;

	/**
	 * For entries with no id; hashId stays null.
	 */
	public UserItem(int type) {
		this.type = type;
	}
	
	public UserItem(String hashId, int type) {
		this.hashId = hashId;
		this.type = type;
	}

}
