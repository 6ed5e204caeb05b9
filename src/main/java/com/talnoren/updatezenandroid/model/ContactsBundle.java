/*
 * Serializable wrapper around a list of Contact objects.
 */
package com.talnoren.updatezenandroid.model;

import java.io.Serializable;
import java.util.List;

public final class ContactsBundle implements Serializable {
	
	public List<Contact> _contacts;
	
}
