/*
 * Pairs a navigation drawer item type number with a team lead hash id, set at construction.
 */
package com.talnoren.updatezenandroid.model;

public final class NavDrawerItem {
	
	public int _navDrawerItemType;
	public String _teamLeadHashId;

	public NavDrawerItem(int navDrawerItemType, String teamLeadHashId) {
		_navDrawerItemType = navDrawerItemType;
		_teamLeadHashId = teamLeadHashId;
	}
	
}
