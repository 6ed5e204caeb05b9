/*
 * Holds one issue both as JSON, mapped by Jackson through the key in each field's annotation, and
 * as an object stored locally through Java serialization. For local storage, writeExternal emits
 * 54 values in one fixed sequence and readExternal takes them back in exactly that sequence. The
 * 54 values are the 50 fields declared here plus hashId, id, createdAt and updatedAt, which are
 * inherited through DbObject. The stream layout is set by these two methods, not by field
 * declaration order, so any field added, removed or moved must be changed in both methods at the
 * same position.
 */
package com.talnoren.updatezenandroid.http.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.Map;

/**
 * ignoreUnknown skips JSON keys with no matching field, so new server keys do not break parsing.
 * NON_NULL omits null String, Map and List fields on output, but it never omits the int fields:
 * they are always written and stay 0 when their key is absent on input.
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public final class Issue extends DbObject implements Externalizable {

	@JsonProperty("archivedAt")
	public String archivedAt;

	@JsonProperty("author_hashId")
	public String author_hashId;

	/**
	 * Unlike the String author_hashId above, this is a primitive, so it is boxed to Integer in the
	 * local stream and must be cast back from Integer on read.
	 */
	@JsonProperty("author_id")
	public int author_id;

	@JsonProperty("dueAt")
	public String dueAt;

	@JsonProperty("invitation_id")
	public int invitation_id;

	/**
	 * Jackson builds this map from a JSON object. In the local stream the whole map is written as
	 * one object, so its keys and values are saved along with it.
	 */
	@JsonProperty("isArchived")
	public Map<String,Boolean> isArchived;

	/**
	 * Declared between isArchived and isUnread, but stored after userIssues in the local stream,
	 * because readExternal and writeExternal place it there.
	 */
	@JsonProperty("isPersonal")
	public String isPersonal;

	@JsonProperty("isUnread")
	public Map<String,Integer> isUnread;

	/**
	 * Each latestMessage_<kind> field below comes as a hashId and id pair. The ids are Strings
	 * except in the create and update pairs, whose ids are int and so travel through the stream as
	 * Integer.
	 */
	@JsonProperty("latestMessage_acceptSuggestion_hashId")
	public String latestMessage_acceptSuggestion_hashId;

	@JsonProperty("latestMessage_acceptSuggestion_id")
	public String latestMessage_acceptSuggestion_id;

	@JsonProperty("latestMessage_acknowledgeArchive_hashId")
	public String latestMessage_acknowledgeArchive_hashId;

	@JsonProperty("latestMessage_acknowledgeArchive_id")
	public String latestMessage_acknowledgeArchive_id;

	@JsonProperty("latestMessage_acknowledgeFeedback_hashId")
	public String latestMessage_acknowledgeFeedback_hashId;

	@JsonProperty("latestMessage_acknowledgeFeedback_id")
	public String latestMessage_acknowledgeFeedback_id;

	@JsonProperty("latestMessage_acknowledgeUnarchive_hashId")
	public String latestMessage_acknowledgeUnarchive_hashId;

	@JsonProperty("latestMessage_acknowledgeUnarchive_id")
	public String latestMessage_acknowledgeUnarchive_id;

	@JsonProperty("latestMessage_acknowledgeUpdate_hashId")
	public String latestMessage_acknowledgeUpdate_hashId;

	@JsonProperty("latestMessage_acknowledgeUpdate_id")
	public String latestMessage_acknowledgeUpdate_id;

	@JsonProperty("latestMessage_archiveSuggestion_hashId")
	public String latestMessage_archiveSuggestion_hashId;

	@JsonProperty("latestMessage_archiveSuggestion_id")
	public String latestMessage_archiveSuggestion_id;

	@JsonProperty("latestMessage_commentOnUpdate_hashId")
	public String latestMessage_commentOnUpdate_hashId;

	@JsonProperty("latestMessage_commentOnUpdate_id")
	public String latestMessage_commentOnUpdate_id;

	@JsonProperty("latestMessage_create_hashId")
	public String latestMessage_create_hashId;

	@JsonProperty("latestMessage_create_id")
	public int latestMessage_create_id;

	@JsonProperty("latestMessage_description_hashId")
	public String latestMessage_description_hashId;

	@JsonProperty("latestMessage_description_id")
	public String latestMessage_description_id;

	@JsonProperty("latestMessage_requestArchive_hashId")
	public String latestMessage_requestArchive_hashId;

	@JsonProperty("latestMessage_requestArchive_id")
	public String latestMessage_requestArchive_id;

	@JsonProperty("latestMessage_requestFeedback_hashId")
	public String latestMessage_requestFeedback_hashId;

	@JsonProperty("latestMessage_requestFeedback_id")
	public String latestMessage_requestFeedback_id;

	@JsonProperty("latestMessage_requestUnarchive_hashId")
	public String latestMessage_requestUnarchive_hashId;

	@JsonProperty("latestMessage_requestUnarchive_id")
	public String latestMessage_requestUnarchive_id;

	@JsonProperty("latestMessage_requestUpdate_hashId")
	public String latestMessage_requestUpdate_hashId;

	@JsonProperty("latestMessage_requestUpdate_id")
	public String latestMessage_requestUpdate_id;

	@JsonProperty("latestMessage_suggest_hashId")
	public String latestMessage_suggest_hashId;

	@JsonProperty("latestMessage_suggest_id")
	public String latestMessage_suggest_id;

	@JsonProperty("latestMessage_update_hashId")
	public String latestMessage_update_hashId;

	@JsonProperty("latestMessage_update_id")
	public int latestMessage_update_id;

	/**
	 * Written to the stream as a single object, so every element must be serializable;
	 * LatestMessage implements Serializable for this.
	 */
	@JsonProperty("latestMessages")
	public List<LatestMessage> latestMessages;

	@JsonProperty("name")
	public String name;

	@JsonProperty("snapshotHash")
	public String snapshotHash;

	/**
	 * A primitive, so it is always present in JSON output and reads as 0 when the key is missing.
	 */
	@JsonProperty("status")
	public int status;

	@JsonProperty("teamLead_hashId")
	public String teamLead_hashId;

	@JsonProperty("teamLead_id")
	public int teamLead_id;

	@JsonProperty("teamMember_hashId")
	public String teamMember_hashId;

	@JsonProperty("teamMember_id")
	public int teamMember_id;

	@JsonProperty("team_hashId")
	public String team_hashId;

	/**
	 * A String, while teamLead_id and teamMember_id above are int; the read casts must follow
	 * these declared types.
	 */
	@JsonProperty("team_id")
	public String team_id;

	@JsonProperty("tsv")
	public String tsv;

	/**
	 * Written as one object like latestMessages, so each UserIssue element must be serializable,
	 * or writeExternal throws NotSerializableException.
	 */
	@JsonProperty("userIssues")
	public List<UserIssue> userIssues;

	/**
	 * Externalizable methods write and read the fields in a fixed order.
	 *
	 *  Note: any changes to this class, e.g. if any fields added or removed,
	 *   will render existing local serialization incompatible.
	 */

	@Override
	public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
		// Each readObject returns the next value in the stream, so one swapped, added or missing
		// line shifts every later field. This usually ends in a ClassCastException: for example,
		// if the writer put author_hashId and author_id in the opposite order, the String would
		// reach the Integer cast meant for author_id.
		this.archivedAt = (String) oi.readObject();
		this.author_hashId = (String) oi.readObject();
		// writeExternal boxed author_id, so this cast sees an Integer and unboxes it. A null here
		// would throw NullPointerException, but output from writeExternal never holds one at an
		// int position.
		this.author_id = (Integer) oi.readObject();
		this.dueAt = (String) oi.readObject();
		this.invitation_id = (Integer) oi.readObject();
		// The raw Map and List casts do not check element types, so the values come back as
		// whatever was written.
		this.isArchived = (Map) oi.readObject();
		this.isUnread = (Map) oi.readObject();
		this.latestMessage_acceptSuggestion_hashId = (String) oi.readObject();
		this.latestMessage_acceptSuggestion_id = (String) oi.readObject();
		this.latestMessage_acknowledgeArchive_hashId = (String) oi.readObject();
		this.latestMessage_acknowledgeArchive_id = (String) oi.readObject();
		this.latestMessage_acknowledgeFeedback_hashId = (String) oi.readObject();
		this.latestMessage_acknowledgeFeedback_id = (String) oi.readObject();
		this.latestMessage_acknowledgeUnarchive_hashId = (String) oi.readObject();
		this.latestMessage_acknowledgeUnarchive_id = (String) oi.readObject();
		this.latestMessage_acknowledgeUpdate_hashId = (String) oi.readObject();
		this.latestMessage_acknowledgeUpdate_id = (String) oi.readObject();
		this.latestMessage_archiveSuggestion_hashId = (String) oi.readObject();
		this.latestMessage_archiveSuggestion_id = (String) oi.readObject();
		this.latestMessage_commentOnUpdate_hashId = (String) oi.readObject();
		this.latestMessage_commentOnUpdate_id = (String) oi.readObject();
		this.latestMessage_create_hashId = (String) oi.readObject();
		this.latestMessage_create_id = (Integer) oi.readObject();
		this.latestMessage_description_hashId = (String) oi.readObject();
		this.latestMessage_description_id = (String) oi.readObject();
		this.latestMessage_requestArchive_hashId = (String) oi.readObject();
		this.latestMessage_requestArchive_id = (String) oi.readObject();
		this.latestMessage_requestFeedback_hashId = (String) oi.readObject();
		this.latestMessage_requestFeedback_id = (String) oi.readObject();
		this.latestMessage_requestUnarchive_hashId = (String) oi.readObject();
		this.latestMessage_requestUnarchive_id = (String) oi.readObject();
		this.latestMessage_requestUpdate_hashId = (String) oi.readObject();
		this.latestMessage_requestUpdate_id = (String) oi.readObject();
		this.latestMessage_suggest_hashId = (String) oi.readObject();
		this.latestMessage_suggest_id = (String) oi.readObject();
		this.latestMessage_update_hashId = (String) oi.readObject();
		this.latestMessage_update_id = (Integer) oi.readObject();
		// Each LatestMessage in the list is restored by default Java serialization before it is
		// assigned here.
		this.latestMessages = (List<LatestMessage>) oi.readObject();
		this.name = (String) oi.readObject();
		this.snapshotHash = (String) oi.readObject();
		this.status = (Integer) oi.readObject();
		this.teamLead_hashId = (String) oi.readObject();
		this.teamLead_id = (Integer) oi.readObject();
		this.teamMember_hashId = (String) oi.readObject();
		this.teamMember_id = (Integer) oi.readObject();
		this.team_hashId = (String) oi.readObject();
		this.team_id = (String) oi.readObject();
		this.tsv = (String) oi.readObject();
		this.userIssues = (List<UserIssue>) oi.readObject();
		// Read after userIssues to mirror writeExternal, not at its declared position.
		this.isPersonal = (String) oi.readObject();
		// The four inherited values come last, in the same hashId, id, createdAt, updatedAt order
		// that Message also uses.
		this.hashId = (String) oi.readObject();
		this.id = (Integer) oi.readObject();
		this.createdAt = (String) oi.readObject();
		this.updatedAt = (String) oi.readObject();
	}

	/**
	 * Because the class is Externalizable, Java serialization saves only what this method writes
	 * and does not save superclass fields automatically. That is why the inherited hashId, id,
	 * createdAt and updatedAt are written explicitly at the end. Each int field is autoboxed to
	 * Integer by writeObject, matching the Integer casts in readExternal.
	 */
	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		// A null String is written as a null reference and read back as null, so optional values
		// need no marker.
		oo.writeObject(this.archivedAt);
		oo.writeObject(this.author_hashId);
		oo.writeObject(this.author_id);
		oo.writeObject(this.dueAt);
		oo.writeObject(this.invitation_id);
		oo.writeObject(this.isArchived);
		oo.writeObject(this.isUnread);
		oo.writeObject(this.latestMessage_acceptSuggestion_hashId);
		oo.writeObject(this.latestMessage_acceptSuggestion_id);
		oo.writeObject(this.latestMessage_acknowledgeArchive_hashId);
		oo.writeObject(this.latestMessage_acknowledgeArchive_id);
		oo.writeObject(this.latestMessage_acknowledgeFeedback_hashId);
		oo.writeObject(this.latestMessage_acknowledgeFeedback_id);
		oo.writeObject(this.latestMessage_acknowledgeUnarchive_hashId);
		oo.writeObject(this.latestMessage_acknowledgeUnarchive_id);
		oo.writeObject(this.latestMessage_acknowledgeUpdate_hashId);
		oo.writeObject(this.latestMessage_acknowledgeUpdate_id);
		oo.writeObject(this.latestMessage_archiveSuggestion_hashId);
		oo.writeObject(this.latestMessage_archiveSuggestion_id);
		oo.writeObject(this.latestMessage_commentOnUpdate_hashId);
		oo.writeObject(this.latestMessage_commentOnUpdate_id);
		oo.writeObject(this.latestMessage_create_hashId);
		oo.writeObject(this.latestMessage_create_id);
		oo.writeObject(this.latestMessage_description_hashId);
		oo.writeObject(this.latestMessage_description_id);
		oo.writeObject(this.latestMessage_requestArchive_hashId);
		oo.writeObject(this.latestMessage_requestArchive_id);
		oo.writeObject(this.latestMessage_requestFeedback_hashId);
		oo.writeObject(this.latestMessage_requestFeedback_id);
		oo.writeObject(this.latestMessage_requestUnarchive_hashId);
		oo.writeObject(this.latestMessage_requestUnarchive_id);
		oo.writeObject(this.latestMessage_requestUpdate_hashId);
		oo.writeObject(this.latestMessage_requestUpdate_id);
		oo.writeObject(this.latestMessage_suggest_hashId);
		oo.writeObject(this.latestMessage_suggest_id);
		oo.writeObject(this.latestMessage_update_hashId);
		oo.writeObject(this.latestMessage_update_id);
		oo.writeObject(this.latestMessages);
		oo.writeObject(this.name);
		oo.writeObject(this.snapshotHash);
		oo.writeObject(this.status);
		oo.writeObject(this.teamLead_hashId);
		oo.writeObject(this.teamLead_id);
		oo.writeObject(this.teamMember_hashId);
		oo.writeObject(this.teamMember_id);
		oo.writeObject(this.team_hashId);
		oo.writeObject(this.team_id);
		oo.writeObject(this.tsv);
		oo.writeObject(this.userIssues);
		// Placed after userIssues; readExternal reads it at the same position.
		oo.writeObject(this.isPersonal);
		// These four inherited values must stay last and in this order to match readExternal.
		oo.writeObject(this.hashId);
		oo.writeObject(this.id);
		oo.writeObject(this.createdAt);
		oo.writeObject(this.updatedAt);
	}
}
