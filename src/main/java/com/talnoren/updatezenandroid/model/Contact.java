/*
 * Serializable record of one person's name, email and display name, plus three flags that start
 * false.
 */
package com.talnoren.updatezenandroid.model;

import java.io.Serializable;

public final class Contact implements Serializable {
	
	public String firstName;
	public String lastName;
	public String email;
	public String _displayName;
	
	public boolean _isPrevious = false;
	public boolean _isNew = false;
	public boolean _isSelected = false;
	
}
