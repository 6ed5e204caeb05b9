/*
 * Serializable tour page data: index, title, message, background drawable id and team-lead flag.
 */
package com.talnoren.updatezenandroid.model;

import java.io.Serializable;

public final class TourItem implements Serializable {
	
	public int _index;
	public String _title;
	public String _message;
	public int _backgroundDrawableId;
	public boolean isTeamLead;
	
}
