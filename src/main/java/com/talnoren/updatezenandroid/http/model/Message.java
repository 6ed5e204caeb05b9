/*
 * Holds one message as JSON for Jackson and as a locally stored object. writeExternal emits twelve
 * values: the eight fields declared here, followed by the inherited hashId, id, createdAt and
 * updatedAt. readExternal reads them back in that same order, so the two methods must always
 * change together.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class Message extends DbObject implements Externalizable {

	@JsonProperty("author_hashId")
	public String author_hashId;

	@JsonProperty("author_id")
	public int author_id;

	@JsonProperty("inResponseToMessage_hashId")
	public String inResponseToMessage_hashId;

	@JsonProperty("inResponseToMessage_id")
	public String inResponseToMessage_id;

	@JsonProperty("issue_hashId")
	public String issue_hashId;

	@JsonProperty("issue_id")
	public int issue_id;

	@JsonProperty("text")
	public String text;

	@JsonProperty("type")
	public int type;

	/**
	 * Externalizable methods write and read the fields in a fixed order.
	 *
	 *  Note: any changes to this class, e.g. if any fields added or removed,
	 *   will render existing local serialization incompatible.
	 */

	@Override
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		// The stream layout is positional. A stream written with a different field order shifts
		// every later value and usually fails on a cast: for example, a String reaching the
		// Integer cast for author_id.
		this.author_hashId = (String) oi.readObject();
		// writeObject boxed the int fields, so the Integer cast and unboxing succeed here. Output
		// from writeExternal never has a null at this position.
		this.author_id = (Integer) oi.readObject();
		this.inResponseToMessage_hashId = (String) oi.readObject();
		this.inResponseToMessage_id = (String) oi.readObject();
		this.issue_hashId = (String) oi.readObject();
		this.issue_id = (Integer) oi.readObject();
		this.text = (String) oi.readObject();
		this.type = (Integer) oi.readObject();
		this.hashId = (String) oi.readObject();
		this.id = (Integer) oi.readObject();
		this.createdAt = (String) oi.readObject();
		this.updatedAt = (String) oi.readObject();
	}

	/**
	 * Externalizable skips default field serialization, superclass fields included, so only these
	 * twelve values are saved, and the inherited four must be written explicitly at the end.
	 */
	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		oo.writeObject(this.author_hashId);
		oo.writeObject(this.author_id);
		oo.writeObject(this.inResponseToMessage_hashId);
		oo.writeObject(this.inResponseToMessage_id);
		oo.writeObject(this.issue_hashId);
		oo.writeObject(this.issue_id);
		oo.writeObject(this.text);
		oo.writeObject(this.type);
		oo.writeObject(this.hashId);
		oo.writeObject(this.id);
		oo.writeObject(this.createdAt);
		oo.writeObject(this.updatedAt);
	}
}
