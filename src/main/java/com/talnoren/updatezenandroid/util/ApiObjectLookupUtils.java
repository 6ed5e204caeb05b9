/*
 * Answers lookup questions over the session's GlobalDelta, which TalnoRenSession holds: users,
 * teams, user-team and user-issue links, issues, messages, invitations and avatars. Most methods
 * scan those lists linearly, matching on hashId strings and on roleType, where 1 is the lead role
 * and 2 the member role, as isTeamLead and isTeamMember read them. init fills static caches from
 * the session, and the refresh methods rebuild them; refreshUsers must set FORMER_USERS before it
 * decorates users, because isUserFormer reads that cache. Message helpers classify an issue's
 * messages by integer type and reply links, and issue lists are ordered by TalnoRenRules
 * decorations. getMessageTypes, getMapForMessageTypes and hasMessagesOfTypesAsExpected share the
 * static currentTypes list, so their calls must come in that order.
 */
package com.talnoren.updatezenandroid.util;

import com.google.gson.reflect.TypeToken;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Avatar;
import com.talnoren.updatezenandroid.http.model.DbObject;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Invitation;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.LatestMessage;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.NotificationOption;
import com.talnoren.updatezenandroid.http.model.Prompt;
import com.talnoren.updatezenandroid.http.model.ReminderSettings;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.Team;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.http.model.UserTeam;
import com.talnoren.updatezenandroid.model.Contact;
import com.talnoren.updatezenandroid.model.IssueDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ApiObjectLookupUtils {
	/* Caches */
	private static List<Invitation> PENDING_INVITATIONS;
	/**
	 * Member users with an active link to self's first team, as built by getActiveUsers; set by
	 * refreshUsers.
	 */
	private static List<User> ACTIVE_USERS;
	/**
	 * Users with at least one removed member link on any team; isUserFormer reads this, so it must
	 * be set before refreshUser runs.
	 */
	private static List<User> FORMER_USERS;
	/**
	 * Prompts parsed from the JSON in self.prompts, keyed by the JSON object's keys; set only by
	 * init.
	 */
	private static Map<String, Prompt> PROMPTS;
	/**
	 * Parsed from the JSON in self.notificationSettings; rebuilt by refreshNotificationOptions.
	 */
	private static Map<String, NotificationOption> NOTIFICATION_OPTIONS;
	/**
	 * Parsed from the reminderSettings JSON of self's first team; rebuilt by
	 * refreshReminderSettings.
	 */
	private static ReminderSettings REMINDER_SETTINGS;

	/**
	 * Copied from self once in init; none of the refresh methods update it.
	 */
	private static String SELF_FIRST_NAME;

	/**
	 * Types remembered by getMessageTypes for the next getMapForMessageTypes call; null until
	 * getMessageTypes first runs.
	 */
	private static List<Integer> currentTypes = null;

	/**
	 * Each getter hands back the cached object itself, so a caller that changes the list or map
	 * changes the cache; each is null until init or its matching refresh method has run.
	 */
	public static List<Invitation> getPENDING_INVITATIONS() {
		return PENDING_INVITATIONS;
	}
	public static List<User> getACTIVE_USERS() {
		return ACTIVE_USERS;
	}
	public static List<User> getFORMER_USERS() {
		return FORMER_USERS;
	}
	public static Map<String, Prompt> getPROMPTS() {
		return PROMPTS;
	}
	public static Map<String, NotificationOption> getNOTIFICATION_OPTIONS() {
		return NOTIFICATION_OPTIONS;
	}
	public static ReminderSettings getREMINDER_SETTINGS() {
		return REMINDER_SETTINGS;
	}

	public static String getSELF_FIRST_NAME() {
		return SELF_FIRST_NAME;
	}

	/* Functions*/
	public static void init() {
		// Needs a loaded GlobalDelta with self set. Self also needs at least one active team link,
		// because getActiveUsers and getReminderSettingsForSelf both take entry 0 of self's team
		// list and would throw on an empty one.
		SELF_FIRST_NAME = TalnoRenSession.getInstance().getGlobalDelta().self.firstName;

		PROMPTS = getPromptsForSelf();

		// Users are refreshed before invitations and settings, but only FORMER_USERS has a
		// consumer inside this sequence, in refreshUser.
		refreshUsers();
		refreshPendingInvitations();

		refreshNotificationOptions();
		refreshReminderSettings();
	}


	public static void refreshNotificationOptions() {
		NOTIFICATION_OPTIONS = getNotificationOptionsForSelf();
	}
	public static void refreshReminderSettings() {
		REMINDER_SETTINGS = getReminderSettingsForSelf();
	}

	/**
	 * Both caches are replaced first, since refreshUser asks isUserFormer, which reads
	 * FORMER_USERS; each user in gd.users and then self get a fresh avatar and former flag.
	 */
	public static void refreshUsers() {
		ACTIVE_USERS = getActiveUsers();
		FORMER_USERS = getFormerUsersSortedByLastName();

		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(User user : gd.users) {
			refreshUser(user);
		}

		// Self is not reached by the loop over gd.users, so it is decorated on its own;
		// getUserWithHashId also falls back to self for that reason.
		refreshUser(gd.self);
	}

	/**
	 * Sets the cached fields on the given object; _avatar stays null when no avatar in the session
	 * names this user.
	 */
	public static void refreshUser(User user) {
		user._avatar = getAvatarForUser(user);
		user._isFormer = isUserFormer(user);
	}

	public static void refreshPendingInvitations() {
		// Only invitations with status 1 are kept, newest lastSentAt first; each then gets its
		// active and archived issue lists from getIssuesForInvitation.
		PENDING_INVITATIONS = getPendingInvitationsSortedByLastSentAt();

		for(Invitation invitation : PENDING_INVITATIONS) {
			invitation._activeIssues = getActiveIssuesForInvitation(invitation);
			invitation._archivedIssues = getArchivedIssuesForInvitation(invitation);
		}
	}

	/**
	 * Reads the caches, so init must have run. Example: 2 pending invitations and 3 active users,
	 * one with last name "Sample", gives 2 + 2 = 4, since the comparison ignores case.
	 */
	public static int getNumberOfRealUsersAndPendingInvitations() {
		int count = 0;

		count += ApiObjectLookupUtils.getPENDING_INVITATIONS().size();

		for(User user : ApiObjectLookupUtils.getACTIVE_USERS()) {
			if(user.lastName.equalsIgnoreCase("sample")) {
				continue;
			}

			count++;
		}

		return count;
	}

	//get total Unread issue count at side panel
	public static int getNumUnreadIssues(String teamLeadId) {
		return getNumUnreadIssuesForTeamLead(teamLeadId);
	}

	/**
	 * Sums the per-user counts over the cached ACTIVE_USERS, so users added after the last
	 * refreshUsers are not counted.
	 */
	private static int getNumUnreadIssuesForTeamLead(String teamLeadId) {
		int count = 0;

		List<Integer> userList=new ArrayList<Integer>();
		userList.add(0);
		for(User user : getACTIVE_USERS()) {
			int num = getNumberOfAllActiveUnreadIssuesForUser(user,teamLeadId);
			count += num;//sum of the unread issues of each active team member
		}

		return count;
	}

	/**
	 * isUserRoleType ignores removedAt, so a removed lead link still counts; self can be both lead
	 * and member at once.
	 */
	public static boolean isTeamLead() {
		Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
		return isUserRoleType(self.hashId, 1);
	}
	public static boolean isTeamMember() {
		Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
		return isUserRoleType(self.hashId, 2);
	}
	
	/**
	 * Keeps only the issues in which the given user is registered as team lead.
	 * */

	public static List<Issue> filterIssuesOnlyForTeamLead(List<Issue> issues,User teamLead) {
		// Issue order follows the input list; matches come from the global gd.userIssues rather
		// than each issue's own userIssues, so cost is issues times links.
		List<Issue> issuesForTeamLead=new ArrayList<Issue>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
		for(Issue i : issues) {
			for(UserIssue ui : gd.userIssues) {
				switch(ui.roleType) {
				case 1:if(ui.issue_hashId.equals(i.hashId) && ui.user_hashId.equals(teamLead.hashId)) {
					issuesForTeamLead.add(i);
				} 
				break;
				}
			}
		}
		
		return issuesForTeamLead;
		
	}
	
	public static boolean isPersonalRemoved(int teamId)
	{
			// Stops at the first team with this numeric id and a non-null flag; the flag is a
			// string, and parseBoolean is true only for "true" in any case, so a team with a null
			// flag gives false.
			List<Team> teams = TalnoRenSession.getInstance().getGlobalDelta().teams;

			for(Team team : teams) {
				if(team.id == teamId && team.isPersonalRemoved != null){
					return Boolean.parseBoolean(team.isPersonalRemoved);
				}
			}
		return false;
	}
	//set the value of is personal removed
	public static void setPersonalRemoved(int teamId, boolean isPersonalRemoved)
	{
			// Only a team whose flag is already non-null gets updated, and only in the in-memory
			// session; i tracks the list position so set writes the same object back into its own
			// slot.
			List<Team> teams = TalnoRenSession.getInstance().getGlobalDelta().teams;
			int i = 0;
			for(Team team : teams) {
				if(team.id == teamId && team.isPersonalRemoved != null){
					team.isPersonalRemoved = String.valueOf(isPersonalRemoved);
					TalnoRenSession.getInstance().getGlobalDelta().teams.set(i, team);
					break;
				}
				i++;
			}
		
	}

	/**
	 * Same as getTeamsForSelf(true); an entry is null when a team hashId has no team object in the
	 * session.
	 */
	public static List<Team> getTeamsForSelf() {
		List<String> teamHashIds = getTeamHashIdsForSelf(true);

		List<Team> teams = new ArrayList<>();

		for(String teamHashId : teamHashIds) {
			teams.add(ApiObjectLookupUtils.getTeamWithHashId(teamHashId));
		}

		return teams;
	}

	public static List<Team> getTeamsForSelf(boolean isForLead) {
		// With isForLead false only self's active member teams are included; lead teams come first
		// when both apply.
		List<String> teamHashIds = getTeamHashIdsForSelf(isForLead);

		List<Team> teams = new ArrayList<>();

		for(String teamHashId : teamHashIds) {
			teams.add(ApiObjectLookupUtils.getTeamWithHashId(teamHashId));
		}

		return teams;
	}
	
	/**
	 * Collects users holding a lead link on any of self's teams, skipping self; removedAt is not
	 * checked, so removed leads are included, and a lead linked to two of self's teams appears
	 * twice.
	 */
	public static List<User> getTeamLeadsForSelf() {
		List<Team> teams = getTeamsForSelf();
		List<User> users = new ArrayList<>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(UserTeam ut : gd.userTeams) {
			for(Team team : teams) {
				switch(ut.roleType) {
				case 1:
					if(ut.team_hashId.equals(team.hashId)) {
						User user = getUserWithHashId(ut.user_hashId);
						if(!user.hashId.equals(gd.self.hashId)){
							users.add(user);
						}

					}
					break;
				}
			}
		}

		return users;
	}

	public static int getSubscriptionDaysRemainingForSelf(Self self) {
		// Gives the days of self's first active lead link, or -1 when self has none.
		return getSubscriptionDaysRemainingForUserHashId(self.hashId);
	}

	public static UserTeam getTeamLeadUserTeamForSelf(Self self) {
		// Returns the first lead link of self with a null removedAt, or null when there is none.
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(UserTeam userTeam : gd.userTeams) {
			if((userTeam.roleType == 1) && 
					(userTeam.removedAt == null) &&
					self.hashId.equals(userTeam.user_hashId)) {
				return userTeam;
			}
		}

		return null;
	}
	public static User getUserForIssue(Issue issue) {
		// Builds and sorts each user's full issue list with getAllIssuesForUser until one contains
		// the issue, so the cost grows with users times issues; self is only found when it is in
		// gd.users.
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(User user : gd.users) {
			List<Issue> issues = getAllIssuesForUser(user,null);

			for(Issue i : issues) {
				if(i.hashId.equals(issue.hashId)) {
					return user;
				}
			}
		}
		return null;
	}

	public static List<User> getUserForIssueList(Issue issue) {
		// Like getUserForIssue but keeps every match; getIssuesForUser removes duplicate issues,
		// so each user is added at most once.
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
            List<User> users=new ArrayList<User>();
		for(User user : gd.users) {
			List<Issue> issues = getAllIssuesForUser(user,null);

			for(Issue i : issues) {
				if(i.hashId.equals(issue.hashId)) {
					users.add(user);
				}
			}
		}
		return users;
	}

    //this used for get assign user of issue
    public static List<User> getUsersOnIssue(Issue issue,boolean isForMemberOnly) {
        // Result order follows gd.users; self is only included when it appears in gd.users. In
        // member-only mode only role 2 links not held by the issue author count; otherwise a link
        // in any role counts. The contains check keeps each user once.
        GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
        List<User> users=new ArrayList<User>();
        for(User user : gd.users) {
            List<UserIssue> userIssues = issue.userIssues;
            if(isForMemberOnly) {
                for(UserIssue i : userIssues) {
                    switch(i.roleType) {
                        case 2:
                            if (i.user_hashId.equals(user.hashId)&&!i.user_hashId.equals(issue.author_hashId)) {
                                User usernew = getUserWithHashId(i.user_hashId);
                                if(usernew != null){
                                    if(!users.contains(usernew)) {
                                        users.add(usernew);
                                    }
                                }
                            }
                            break;
                    }
                }

            }else {
                for(UserIssue i : userIssues) {
                    if (i.user_hashId.equals(user.hashId)) {
                        User usernew = getUserWithHashId(i.user_hashId);
                        if (usernew != null) {
                            if(!users.contains(usernew)) {
                                users.add(usernew);
                            }
                        }
                    }
                }
            }
        }
        return users;
    }
	/**
	 * userMode is compared straight to roleType, so it must be given as the role number, 1 for
	 * lead or 2 for member; removed links are included and links to unknown users are skipped.
	 */
	public static List<User> getUsersForIssueInRole(Issue issue, int userMode) {
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
		List<User> users = new ArrayList<>();

		for(UserIssue ui : gd.userIssues) {
			if(ui.roleType == userMode &&
					ui.issue_hashId.equals(issue.hashId)) {
				User user = getUserWithHashId(ui.user_hashId);
				if(user != null) {
					users.add(user);
				}
			}
		}

		return users;
	}

	public static boolean hasMessageOfType(int messageType, Issue issue, User author, User notAuthor, List<Message> messageList) {
		// True exactly when getNewestMessageOfType finds a match, with the same author rules.
		return getNewestMessageOfType(messageType, issue, author, notAuthor, messageList) != null;
	}
	
				 
	/**
	 * Returns the first match in list order, which is the newest only when the list is sorted
	 * newest first as getSortedMessagesForIssue does. A non-null author requires that author;
	 * otherwise a non-null notAuthor excludes that author; with both null any author of the type
	 * matches.
	 */
	public static Message getNewestMessageOfType(int messageType, Issue issue, User author, User notAuthor, List<Message> messageList) {
		for(Message message : messageList) {
			if(message.type == messageType &&
					(author != null
					? (message.author_hashId.equals(author.hashId))
							: (notAuthor == null
							|| !message.author_hashId.equals(notAuthor.hashId)))) {
				return message;
			}
		}

		return null;
	}

	//remembers the given types for a following getMapForMessageTypes call
	public static List<Integer> getMessageTypes(Integer...mtype){

		// Stored in a shared static field, so two interleaved getMessageTypes and
		// getMapForMessageTypes sequences overwrite each other's types.
		currentTypes = new ArrayList<>();
		for(Integer i:mtype){
			currentTypes.add(i);
		}
		return currentTypes;
	}

	/**
	 * Pairs values with the types from the last getMessageTypes call by position. values needs at
	 * least as many entries as those types, or indexing throws. It throws a NullPointerException
	 * if getMessageTypes was never called. After hasMessagesOfTypesAsExpected starts the shared
	 * list anew, it returns an empty map.
	 */
	public static Map<Integer,Boolean> getMapForMessageTypes(Boolean... values){
		Map<Integer,Boolean> map=new HashMap<>();
		int i=0;
		// Example: getMessageTypes(2, 4) then getMapForMessageTypes(true, false) gives {2=true,
		// 4=false}.
		for(Integer key:currentTypes){
			map.put(key, values[i]);
			i++;
		}
		return map;
	}

	//----------------------------
//types - can be multiple
//author or non-author
	public static boolean hasMessagesOfTypesAsExpected(List<Integer> types, User authorOrNonAuthor, List<Message> messageList,Map<Integer,Boolean> auths,Map<Integer,Boolean> nauths,Map<Integer,Boolean> expectResults) {

		// Starts the shared types anew; the list that the last getMessageTypes call returned, often
		// passed in as types, is left as it is.
		if(currentTypes != null){
			currentTypes = new ArrayList<>();
		}


		int count = 0;
		Map<Integer, Boolean> actualresult = new HashMap<>();

		for(Message m : messageList) {
			if(!types.contains(m.type))
				continue;

			actualresult.put(m.type,Boolean.TRUE);
			count++;


			if(auths.get(m.type)) {
				if(m.author_hashId.equals(authorOrNonAuthor.hashId)) {
					if(!expectResults.get(m.type))
						return false;
				}
			} else if(nauths.get(m.type)) {
				if(!m.author_hashId.equals(authorOrNonAuthor.hashId)) {
					if(!expectResults.get(m.type))
						return false;

				}
			}
			else {
				if(!expectResults.get(m.type))
					return false;
			}
		}

		// Compares distinct seen types with expected types. Example: expected {2=true, 4=false}
		// and only a type 2 message seen gives 1 < 2; type 2 was seen, so the result is true. More
		// distinct types seen than expected gives false.
		if(actualresult.size() == expectResults.size())
			return true;

		else if(actualresult.size()< expectResults.size()) {
			for(Map.Entry<Integer, Boolean> en : expectResults.entrySet()) {
				if(en.getValue()) {
					if(!actualresult.containsKey(en.getKey())) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	public static boolean hasUnacknowledgedComment(Issue issue, User user, List<Message> messageList) {
		return getUnacknowledgedComment(issue, user, messageList) != null;
	}
	public static Message getUnacknowledgedComment(Issue issue, User user, List<Message> messageList) {
		// Returns the first type 4 comment not written by user that user has not answered with a
		// type 5 message; the answer check matches any type 4 message by the same author, so one
		// acknowledgement covers all comments by that author.
		for(Message message : messageList) {
			User messageAuthor = getUserWithHashId(message.author_hashId);

			switch(message.type) {
			case 4:
				if(!messageAuthor.hashId.equals(user.hashId)) {
					Message ackMessage = getNewestMessageOfType(
							5, 
							issue,
							user, 
							message.type, 
							messageAuthor, 
							messageList);

					if(ackMessage == null) {
						return message;
					}
				}

				break;
			}
		}

		return null;
	}

	public static boolean hasUnacknowledgedComment(Issue issue, User user, User teamLead, List<Message> messageList) {
		return getUnacknowledgedComment(issue, user, teamLead, messageList) != null;
	}
	public static Message getUnacknowledgedComment(Issue issue, User user, User teamLead, List<Message> messageList) {
		// Same search as the three-argument version, but only comments written by teamLead are
		// considered, and user's own comments are not excluded.
		for(Message message : messageList) {
			User messageAuthor = getUserWithHashId(message.author_hashId);

			switch(message.type) {
			case 4:
				if(messageAuthor.hashId.equals(teamLead.hashId)) {
					Message ackMessage = getNewestMessageOfType(
							5, 
							issue, 
							user, 
							message.type, 
							messageAuthor, 
							messageList);

					if(ackMessage == null) {
						return message;
					}
				}

				break;
			}
		}

		return null;
	}
	
	public static List<Message> getUnacknowledgedComments(Issue issue, User user, List<Message> messageList) {
		// Collects every comment the three-argument getUnacknowledgedComment would consider, in
		// list order, instead of stopping at the first.
		List<Message> comments=new ArrayList<>();
		for(Message m : messageList) {
			User messageAuthor = getUserWithHashId(m.author_hashId);

			switch(m.type) {
			case 4:
				if(!messageAuthor.hashId.equals(user.hashId)) {
					Message ackMessage = getNewestMessageOfType(
							5, 
							issue,
							user, 
							m.type, 
							messageAuthor, 
							messageList);

					if(ackMessage == null) {
						comments.add(m);
					}
				}

				break;
			}
		}

		return comments;
	}

	public static Message getNewestMessageOfType(int responseMessageType, Issue issue, User author, int baseMessageType, User baseMessageAuthor, List<Message> messageList) {
		// Returns the first message in list order by author of responseMessageType whose answered
		// message is of baseMessageType by baseMessageAuthor. The answered message is looked up in
		// all session messages, not in messageList, so a reply to a message absent from the
		// session never matches.
		for(Message message : messageList) {
			Message inResponseToMessage = getMessageWithHashId(message.inResponseToMessage_hashId);

			if(message.author_hashId.equals(author.hashId) &&
					message.type == responseMessageType &&
					inResponseToMessage != null &&
					inResponseToMessage.type == baseMessageType &&
					inResponseToMessage.author_hashId.equals(baseMessageAuthor.hashId)) {
				return message;
			}
		}		

		return null;
	}

	public static boolean hasUnacknowledgedAcknowledgeUpdate(Issue issue, User user, List<Message> messageList) {
		return getUnacknowledgedAcknowledgeUpdate(issue, user, messageList) != null;
	}
	/**
	 * For each type 2 message by someone other than user: when its author has any type 4 comment
	 * in the list, the message is skipped; otherwise it is returned unless user sent a type 5
	 * reply to a type 2 message by that author.
	 */
	public static Message getUnacknowledgedAcknowledgeUpdate(Issue issue, User user, List<Message> messageList) {
		for(Message message : messageList) {
			User messageAuthor = getUserWithHashId(message.author_hashId);

			switch(message.type) {
			case 2:
				if(!messageAuthor.hashId.equals(user.hashId)) {
					Message comment = getNewestMessageOfType(
							4, 
							issue,
							messageAuthor, 
							null,
							messageList);

					if(comment==null){
						Message ackMessage = getNewestMessageOfType(
								5, 
								issue,
								user, 
								message.type, 
								messageAuthor, 
								messageList);

						if(ackMessage == null) {
							return message;
						}
					}
				}
				break;
			}
		}

		return null;
	}

	public static boolean hasUnacknowledgedAcknowledgeUpdate(Issue issue, User user, User teamLead, List<Message> messageList) {
		return getUnacknowledgedAcknowledgeUpdate(issue, user, teamLead, messageList) != null;
	}


	/**
	 * Returns the first type 1 message written by teamLead, in list order, or null.
	 */
	public static Message getUpdateMessage(Issue issue, User user, User teamLead, List<Message> messageList) {
		for(Message message : messageList) {
			User messageAuthor = getUserWithHashId(message.author_hashId);

			switch(message.type) {
			case 1:
				if(messageAuthor.hashId.equals(teamLead.hashId)) {
					return message;
				}
				break;
			}}
		return null;
	}

	public static Message getUnacknowledgedAcknowledgeUpdate(Issue issue, User user, User teamLead, List<Message> messageList) {

		// Any type 4 comment by teamLead in the list makes the method return null without checking
		// updates; otherwise it returns the first type 2 message by teamLead that user has not
		// answered with type 5.
		Message comment = getNewestMessageOfType(
				4, 
				issue,
				teamLead, 
				null,
				messageList);

		if(comment==null)
		{
			for(Message message : messageList) {
				User messageAuthor = getUserWithHashId(message.author_hashId);

				switch(message.type) {
				case 2:
					if(messageAuthor.hashId.equals(teamLead.hashId)) {
						Message ackMessage = getNewestMessageOfType(
								5, 
								issue, 
								user, 
								message.type, 
								messageAuthor, 
								messageList);

						if(ackMessage == null) {
							return message;
						}
					}
					break;
				}
			}
		}

		return null;
	}


	public static Team getTeamForTeamLead(User teamLead) {
		// Uses the first active lead link of teamLead; the result is null when there is none or
		// its team is not in the session.
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(UserTeam ut : gd.userTeams) {
			switch(ut.roleType) {
			case 1:
				if(ut.user_hashId.equals(teamLead.hashId)&& ut.removedAt == null) {
					return getTeamWithHashId(ut.team_hashId);
				}

				break;
			}
		}

		return null;
	}

	public static User getTeamLeadForTeam(Team team) {
		// Returns the user of the team's first active lead link, or null when there is none.
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(UserTeam ut : gd.userTeams) {
			switch(ut.roleType) {
			case 1:
				if(ut.team_hashId.equals(team.hashId)&& ut.removedAt == null) {
					return getUserWithHashId(ut.user_hashId);
				}

				break;
			}
		}

		return null;
	}


	public static int unreadIssuesOnTeam(String teamHashId) {
		// A null teamHashId means all teams where self has an active member link; otherwise only
		// that one team.
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		List<Team> teams;


		if(teamHashId == null) {
			teams = getTeamsForTeamMember(gd.self);
		}
		else {
			teams = new ArrayList<>();
			Team t = getTeamWithHashId(teamHashId);
			teams.add(t);
		}

		int count = 0;
		// Counts self's user-issue links on those teams whose member decoration is unread and not
		// archived; the count is per link, so each link is counted once per matching team.
		for(UserIssue i : gd.userIssues) {
			for(Team t : teams) {

				if(i.team_hashId.equals(t.hashId)) {
					if(i.user_hashId.equals(gd.self.hashId)) {
						IssueDecoration dec = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(getIssueFromUserIssue(i, gd), gd.self);

						if(!dec.isArchived && dec.isUnread) {
							count++;
						}
					}
				}
			}
		}

		return count;
	}



	public static List<Issue> getMyOwnProjectForUser(User user, String teamLeadId, int[] countHolder,
			boolean isArchived) {
		return getMyOwnProjectIssuesForUser(user, teamLeadId, countHolder,
				isArchived, true);
	}
	// Personal issues whose archived state matches isArchived
	private static List<Issue> getMyOwnProjectIssuesForUser(User user, String teamLeadId, int[] countHolder, boolean isArchived, boolean isAll) {
		List<Issue> issues = new ArrayList<Issue>();
		IssueDecoration issueDecoration = null;
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
		int userMode = UserMode.USER_MODE_TEAM_MEMBER;

		for(Issue i : gd.issues) {
			// isPersonal is a string; parseBoolean treats only "true", in any case, as personal,
			// so null and other values are skipped.
			if(i.isPersonal != null)
			{
				if(Boolean.parseBoolean(i.isPersonal))
				{
					issueDecoration = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(i, gd.self);
					
					if(isArchived == issueDecoration.isArchived)
					{
						issues.add(i);
					}
				}
			}
		}
		// The list is sorted in member mode only when countHolder is null; with a countHolder it
		// comes back unsorted and countHolder is left unchanged.
		if(countHolder == null) {
			sortIssues(issues, userMode);
		}

		return issues;
	}
	
	private static Issue getIssueFromUserIssue(UserIssue userIssue, GlobalDelta gd) {
		// Linear search of the session issues; null when the linked issue is not loaded.
		String issueHashId = userIssue.issue_hashId;
		for(Issue issue : gd.issues) {
			if(issue.hashId.equals(issueHashId)) {
				return issue;
			}
		}

		return null;
	}

	public static List<Team> getTeamsForTeamMember(User teamMember) {
		// Only active member links count; teams missing from the session are skipped and each team
		// appears once, in userTeams order.
		List<Team> teams = new ArrayList<Team>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(UserTeam ut : gd.userTeams) {
			switch(ut.roleType) {
			case 2:
				if(teamMember.hashId.equals(ut.user_hashId) && ut.removedAt == null) {
					Team tm = getTeamWithHashId(ut.team_hashId);
					if(tm != null) {
						if(!teams.contains(tm)) {
							teams.add(tm);
						}
					}
				}

				break;
			}
		}

		return teams;
	}
	
	public static boolean isTeamLead(Issue issue, User user) {
		// Reads the issue's own links, not the global list, and ignores removedAt; a null
		// userIssues list gives false.
		if(issue.userIssues != null) {
			for(UserIssue userIssue : issue.userIssues) {
				switch(userIssue.roleType) {
				case 1:
					if(user.hashId.equals(userIssue.user_hashId)) {
						return true;
					}
					break;
				}
			}
		}

		return false;
	}
	//for check over due
	
	public static boolean isIssueOverdue(Issue issue) {
		// A null issue gives false; otherwise true when the parsed dueAt is strictly before the
		// current time.
		boolean is = false;

		if(issue != null) {
			Date issueDueDate = DateUtils.dateFromISO8601DateString(issue.dueAt);
			if(issueDueDate.compareTo(new Date()) < 0) {
				is = true;
			}
		}

		return is;
	}

	public static List<Message> getSortedMessagesForIssue(Issue issue) {
		// Builds a new list, so the order of gd.messages is not changed; Collections.sort is
		// stable, so messages with equal createdAt keep session order, newest first.
		List<Message> allMessages = TalnoRenSession.getInstance().getGlobalDelta().messages;
		List<Message> messages = new ArrayList<>();
		for(Message m : allMessages) {
			if(issue.hashId.equals(m.issue_hashId)) {
				messages.add(m);
			}
		}

		Collections.sort(messages, new Comparator<Message>(){
			@Override
			public int compare(Message lhs, Message rhs) {
				Date sortDate_LHS = DateUtils.dateFromISO8601DateString(lhs.createdAt);
				Date sortDate_RHS = DateUtils.dateFromISO8601DateString(rhs.createdAt);

				return sortDate_RHS.compareTo(sortDate_LHS);
			}});

		return messages;
	}

	private static boolean isUserRegisteredAsTLInIssue(Message message) {
		// True when the message author holds a lead link on the message's issue in the global link
		// list, removed or not.
		String issueHashId = message.issue_hashId;
		String userHashId = message.author_hashId;

		List<UserIssue> userIssues = TalnoRenSession.getInstance().getGlobalDelta().userIssues;
		for(UserIssue userIssue : userIssues) {
			switch(userIssue.roleType) {
			case 1:
				if(userIssue.issue_hashId.equals(issueHashId) && 
				userIssue.user_hashId.equals(userHashId)) {
					return true;
				}
				break;
			}
		}

		return false;
	}

	/**
	 * Builds the update list for one issue. Replies are dropped when the message they answer was
	 * created less than 30 ms before its author joined the issue; a reply whose answered message
	 * is not in the session is kept. Type 5 messages are never kept,
	 * and messages with empty text are removed. Placeholder "No Update Yet" messages are then
	 * added for authors with nothing left.
	 */
	public static List<Message> getPriorUpdatesForUser(Issue issue, boolean isTeamLeadView, User user) {
		// The boolean becomes 0 or 1 so the switch statements below can branch on it.
		int isTeamLead = isTeamLeadView ? 1 : 0;

		List<Message> sortedMessages = ApiObjectLookupUtils.getSortedMessagesForIssue(issue);


		Map<String, Long> teamMemberJoinIntervals=new HashMap<String, Long>();
		long firstTeamMemberJoinInterval = new Date().getTime();
		String firstTeamMemberId = null;

		// Lead view records join times of member links only; member view records all links. Each
		// user's time is the createdAt of that user's last matching link in list order.
		for(UserIssue ui : issue.userIssues) {
			if(issue.hashId.equals(ui.issue_hashId)) {
				if((isTeamLeadView && ui.roleType==2) || !isTeamLeadView) {
					long ti = DateUtils.dateFromISO8601DateString(ui.createdAt).getTime();
					teamMemberJoinIntervals.put(ui.user_hashId, ti);
					if(ti < firstTeamMemberJoinInterval) {
						firstTeamMemberJoinInterval = ti;
						firstTeamMemberId = ui.user_hashId;
					}
				}
			}
		}

		// The earliest joiner gets 0, so replies to that user's messages are never dropped, since
		// a message time minus 30 stays above 0.
		if(teamMemberJoinIntervals.size()>0)
			teamMemberJoinIntervals.put(firstTeamMemberId,0L);


		long threshold = 30;

		List<Message> filteredMessages = new ArrayList<Message>();

		messageLoop:
		for(Message message : sortedMessages) {

			if(message.inResponseToMessage_hashId != null && getMessageWithHashId(message.inResponseToMessage_hashId) != null) {
				Message inResponseToMessage = getMessageWithHashId(message.inResponseToMessage_hashId);

				long messageInterval = DateUtils.dateFromISO8601DateString(inResponseToMessage.createdAt).getTime();
				// The test uses the answered message's author, not the reply's. Example: author
				// joined at 1000 ms; answered message at 1020 gives 1020 - 30 = 990 < 1000, so the
				// reply is dropped; at 1040 it gives 1010, so it is kept.
				if(teamMemberJoinIntervals.size()>0 && teamMemberJoinIntervals.get(inResponseToMessage.author_hashId)!=null && ((messageInterval - threshold)) < ((teamMemberJoinIntervals.get(inResponseToMessage.author_hashId)).longValue())) {
					continue;					
				}
			}

			boolean isTeamLeadInIssue = isUserRegisteredAsTLInIssue(message);

			switch(message.type) {
				// A type 2 message is kept only when the issue has at least one user: in member
				// view when its author is not a lead on the issue, in lead view when some issue
				// user is not user and user did not write it.
				case 2:
					Issue messageIssue = getIssueWithHashId(message.issue_hashId);
					List<User> usersOfIssue = getUsersOnIssue(messageIssue, false);
					for(User userForIssue : usersOfIssue) {
						if(userForIssue != null) {
							switch(isTeamLead) {
							case 0: if(!isTeamLeadInIssue) {
										filteredMessages.add(message);
										continue messageLoop;
									}
									break;
							case 1: if(!user.hashId.equals(userForIssue.hashId) && !message.author_hashId.equals(user.hashId)) {
										filteredMessages.add(message);
										continue messageLoop;
									}
									break;
							}
						}
					}
					break;
				case 5:
					break;
				// Other types: member view keeps them unless the author is a lead on the issue;
				// lead view keeps them unless user wrote them.
				default:
					switch(isTeamLead) {
					case 0: if(!isTeamLeadInIssue)
								filteredMessages.add(message);
							break;
					case 1: if(!message.author_hashId.equals(user.hashId)) {
								filteredMessages.add(message);
							}
							break;
					}
			}
		}
		
		//==================================================  start for set noupdate msg for all user if user have not send update ========================================================
		List<Message> removeFilterMessage=new ArrayList<Message>();
		// Iterates over a copy because removing from filteredMessages while looping over it would
		// throw a ConcurrentModificationException.
		removeFilterMessage.addAll(filteredMessages);
		for(Message mm : removeFilterMessage)
          {
          	if(mm.text==null || mm.text.equals(null) || mm.text.length()<=0)
          		filteredMessages.remove(mm);
          }
		
		// Value 1 yields the active member links of users other than self; each of them with no
		// message left, except user, gets a placeholder at the end.
		List<UserIssue> userIssues = ApiObjectLookupUtils.currentTeamLeadUserIssues(issue, 1);
		if(userIssues != null && userIssues.size() > 0)
		{
			for(UserIssue iss : userIssues)
			{
				boolean haveToAdd = true;
				for(Message mm : filteredMessages)
				{
					if(mm.author_hashId.equals(iss.user_hashId))
					{
						haveToAdd = false;
					}
				}
				if(haveToAdd && !iss.user_hashId.equals(user.hashId))
				{
					// Placeholders carry only author and text, with no hashId, type or createdAt,
					// so callers must not look them up in the session.
					Message mm = new Message();
					mm.author_hashId = iss.user_hashId;
					mm.text = "No Update Yet";
					filteredMessages.add(mm);
				}
			}
		}
		
		// In member view user always ends up with an entry; a missing one is added at the front.
		if(!isTeamLeadView)
		{
			boolean haveToAdd = true;
			for(Message mm : filteredMessages)
			{
				if(mm.author_hashId.equals(user.hashId))
				{
					haveToAdd = false;
				}
			}
			if(haveToAdd)
			{
				Message mm = new Message();
				mm.author_hashId = user.hashId;
				mm.text = "No Update Yet";
				filteredMessages.add(0, mm);
			}
		}
		//==================================================  end for set noupdate msg for all user if user have not send update ========================================================
		

		return filteredMessages;
	}

	
	/**
	 * Mirrors getPriorUpdatesForUser but takes join times from lead links only, keeps type 2
	 * messages when user is on the issue or wrote them, drops type 5, and keeps every other type;
	 * no placeholders are added.
	 */
	public static List<Message> getHistoryForUser(Issue issue,User user){
		List<Message> sortedMessages = ApiObjectLookupUtils.getSortedMessagesForIssue(issue);

		Map<String, Long> teamLeadJoinIntervals=new HashMap<String, Long>();
		long firstTeamLeadJoinInterval = new Date().getTime();
		String firstTeamLeadId = null;

		for(UserIssue ui : issue.userIssues) {
			if(issue.hashId.equals(ui.issue_hashId)) {
				if(ui.roleType == 1) {
					long ti = DateUtils.dateFromISO8601DateString(ui.createdAt).getTime();
					teamLeadJoinIntervals.put(ui.user_hashId, ti);
					if(ti < firstTeamLeadJoinInterval) {
						firstTeamLeadJoinInterval = ti;
						firstTeamLeadId = ui.user_hashId;
					}
				}
			}
		}

		if(teamLeadJoinIntervals.size()>0)
			teamLeadJoinIntervals.put(firstTeamLeadId,0L);


		long threshold = 30;

		List<Message> filteredMessages = new ArrayList<Message>();

		for(Message message : sortedMessages) {

			if(message.inResponseToMessage_hashId != null && getMessageWithHashId(message.inResponseToMessage_hashId) != null) {
				Message inResponseToMessage = getMessageWithHashId(message.inResponseToMessage_hashId);

				long messageInterval = DateUtils.dateFromISO8601DateString(inResponseToMessage.createdAt).getTime();
				if(teamLeadJoinIntervals.size()>0 && teamLeadJoinIntervals.get(inResponseToMessage.author_hashId)!=null && ((messageInterval - threshold)) < ((teamLeadJoinIntervals.get(inResponseToMessage.author_hashId)).longValue())) {
					continue;					
				}
			}

			switch(message.type) {
			case 2:
				Issue messageIssue = getIssueWithHashId(message.issue_hashId);
				List<User> usersOfIssue = getUsersOnIssue(messageIssue, false);
				for(User userForIssue : usersOfIssue) {
					if(userForIssue != null) {
						if(user.hashId.equals(userForIssue.hashId) || message.author_hashId.equals(user.hashId)) {
							filteredMessages.add(message);
							// This break leaves only the loop over issue users, so the message is
							// added once.
							break;
						}
					}
				}
				break;
			case 5:
					break;
			default:
					filteredMessages.add(message);
					break;
			}
		}
		return filteredMessages;
	}

	public static List<Message> getNewestMessagesOfType(int type, Issue issue) {
		// Follows the issue's latestMessages order; an entry is null when its message is not in
		// the session.
		List<Message> newestMessagesOfType = new ArrayList<>();
		for(LatestMessage lm : issue.latestMessages) {
			if(lm.messageType == type) {
				newestMessagesOfType.add(getMessageWithHashId(lm.message_hashId));
			}
		}
		return newestMessagesOfType;
	}


	public static List<Contact> getPreviousShareesForSelf() {
		// Uses self's first active team link, with lead links first when self is a lead; sharees
		// is JSON parsed into Contacts marked as previous, and the result is an empty list when
		// there is no link or the string is empty.
		List<Contact> previousSharees = new ArrayList<>();
		List<UserTeam> userTeams = getUserTeamsForSelf(true);
		UserTeam userTeam = null;
		if(userTeams.size() > 0){
			userTeam = userTeams.get(0); 
		}
		if(userTeam != null && !StringUtils.isStringEmpty(userTeam.sharees)) {
			Type type = new TypeToken<List<Contact>>(){}.getType();
			previousSharees = JsonUtils.deserializeJsonIntoType(userTeam.sharees, type);

			for(Contact c : previousSharees) {
				c._isPrevious = true;
			}
		}

		return previousSharees;
	}

	/**
	 * Stores the sharees on the first user team of self.
	 */

	public static void updateShareesForSelf(List<Contact> sharees) {
		List<UserTeam> userTeams = getUserTeamsForSelf(true);

		UserTeam userTeam = null;
		if(userTeams.size() > 0){
			userTeam = userTeams.get(0); 
		}
		if(userTeam != null)
		{
			// Stored as a JSON string on the in-memory link only; nothing happens when self has no
			// active team link.
			String shareesJson = JsonUtils.serializeJson(sharees);
			userTeam.sharees = shareesJson;
		}
	}

	private static boolean isUserTeamHashExists(String teamHash,Issue issue){

		// A team_hashId that is null, empty or the literal "null" means the issue names no team,
		// so the issue's links decide instead.
		if((issue.team_hashId != null && !issue.team_hashId.equals("null") && issue.team_hashId.length() > 0)){
			if(teamHash.equals(issue.team_hashId)){
				return true;
			}
		}else {
			for(UserIssue userIssue : issue.userIssues)	{
				if(teamHash.equals(userIssue.team_hashId)){
					return true;
				}
			}
		}

		return false;
	}

	private static boolean isIssueMemberExists(String userHash,Issue issue){
		// Same fallback as isUserTeamHashExists: a usable teamMember_hashId decides alone;
		// otherwise any member link of the issue counts.
		if((issue.teamMember_hashId != null && !issue.teamMember_hashId.equals("null") && issue.teamMember_hashId.length() > 0)){
			if(userHash.equals(issue.teamMember_hashId)){
				return true;
			}
		}else {
			for(UserIssue userIssue : issue.userIssues)	{
				switch(userIssue.roleType)	{
				case 2:
					if(userHash.equals(userIssue.user_hashId)){
						return true;
					}
					break;
				}
			}
		}

		return false;
	}


	/**
	 * Value 0 returns active lead links and value 1 active member links, both excluding self; any
	 * other value returns an empty list.
	 */
	private static List<UserIssue> currentTeamLeadUserIssues(Issue issue, int value) {
		List<Team> teams = new ArrayList<Team>();
		List<User> users = new ArrayList<>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
		List<UserIssue> userIssues = new ArrayList<UserIssue>();

		for(UserIssue ui : issue.userIssues) {
			switch(ui.roleType) {
			case 1:
				switch(value) {
				case 0:
					if(ui.removedAt == null && !gd.self.hashId.equals(ui.user_hashId)) {
						userIssues.add(ui);
					}
					break;
				}
				break;
			case 2:
				switch(value) {
				case 1:
					if(ui.removedAt == null && !gd.self.hashId.equals(ui.user_hashId)) {
						userIssues.add(ui);
					}
					break;
				}
				break;	
			}
		}

		return userIssues;
	}
	
	private static boolean isUserShared(String userHash){
		// True only when the user is in gd.users with shared set; self outside gd.users gives
		// false.
		List<User> users = TalnoRenSession.getInstance().getGlobalDelta().users;
		for(User user : users){
			if(user.hashId.equals(userHash) && user.shared){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Compares each link only with the one before it; for two neighbours of one user with
	 * different hashIds the older is dropped. Example: [A at t5, A at t9, B] becomes [A at t9, B].
	 * The list is rewritten in place.
	 */
	private static void removeOlderSameUserIssues(List<UserIssue> userIssues)
	{
		UserIssue userIssueOld = null;
		List<UserIssue> userIssuesNew = new ArrayList<UserIssue>();
		for(UserIssue userIssue : userIssues)
		{
			userIssuesNew.add(userIssue);
			if(userIssueOld == null)
			{
				userIssueOld = userIssue;
				continue;
			}
			
			if(userIssue.user_hashId.equals(userIssueOld.user_hashId))
			{
				if(userIssue.hashId.equals(userIssueOld.hashId))
				{
					//same
				}else {
					// This is same identity and not same hashkey need to check with creation dates 
					
					if(isUserIssueLatest(userIssue, userIssueOld))
					{
						userIssuesNew.remove(userIssueOld);
					}else {
						userIssuesNew.remove(userIssue);
					}

				}
			}
			userIssueOld = userIssue;
		}
		userIssues.clear();
		userIssues.addAll(userIssuesNew);
	}
	private static boolean isUserIssueLatest(UserIssue userIssueNew ,UserIssue userIssueOld)
	{
		Date newCreatedAt = DateUtils.dateFromISO8601DateString(userIssueNew.createdAt);
		Date oldCreatedAt = DateUtils.dateFromISO8601DateString(userIssueOld.createdAt);
		// An equal createdAt counts as latest, so on a tie the later entry in the list is kept.
		if(newCreatedAt.getTime() >= oldCreatedAt.getTime())
			return true;
		return false;
	}
	
	


	/**
	 * For every team tied to the issue, each member link anywhere in userTeams whose user is a
	 * member of the issue is paired with that team's first lead, unless that lead is self.
	 * leadsForTeam(team).get(0) throws when the team has no lead link.
	 */
	public static List<UserIssue> currentTeamLeadUserIssuesSortedByJoinTeamDateCapped(Issue issue, int value) {
		List<UserTeam> userTeams = new ArrayList<UserTeam>();
		List<User> teamLeads = new ArrayList<User>();

		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(Team team : gd.teams) {
			
			if(isUserTeamHashExists(team.hashId,issue)){

				for(UserTeam ut : gd.userTeams) {
					switch(ut.roleType) {
					case 2:
						if(isIssueMemberExists(ut.user_hashId, issue)){

							User teamLead = ApiObjectLookupUtils.leadsForTeam(team).get(0);
							if(!gd.self.hashId.equals(teamLead.hashId)){
								userTeams.add(ut);
								teamLeads.add(teamLead);
							}
						}
						break;
					}
				}
			}
		}

		List<UserIssue> userIssues;
		userIssues = new ArrayList<UserIssue>();

		// Value 0 picks active lead links and value 1 active member links of shared users, both
		// excluding self; contains skips repeats.
		for(UserIssue ui : issue.userIssues) {
			switch(value) {
			case 0:
				switch(ui.roleType) {
				case 1:
					if(ui.removedAt == null && !gd.self.hashId.equals(ui.user_hashId) && !userIssues.contains(ui)) {
						userIssues.add(ui);
					}
					break;
				}
				break;
			case 1:
				switch(ui.roleType) {
				case 2:
					if(ui.removedAt == null && !gd.self.hashId.equals(ui.user_hashId) && isUserShared(ui.user_hashId) && !userIssues.contains(ui)) {
						userIssues.add(ui);
					}
					break;	
				}
				break;
			}
		}
		removeOlderSameUserIssues(userIssues);
		// Each link's user is matched against the paired leads, with the last match winning, and
		// ordered by the paired member link's createdAt, oldest first; links with no pair or an
		// empty date go last.
		Collections.sort(userIssues, new Comparator<UserIssue>(){
			@Override
			public int compare(UserIssue lhs, UserIssue rhs) {
				UserTeam ut1=null;
				for(int i=0;i<teamLeads.size();i++){
					User user=teamLeads.get(i);
					if(user.hashId.equals(lhs.user_hashId)){
						ut1=userTeams.get(i);
					}
				}

				UserTeam ut2=null;
				for(int i=0;i<teamLeads.size();i++){
					User user=teamLeads.get(i);
					if(user.hashId.equals(rhs.user_hashId)){
						ut2=userTeams.get(i);
					}
				}

				if(ut1==null || StringUtils.isStringEmpty(ut1.createdAt)){
					return 1;
				}else if(ut2==null || StringUtils.isStringEmpty(ut2.createdAt)){
					return -1;
				}else{
					Date sortDate_ut1 = DateUtils.dateFromISO8601DateString(ut1.createdAt);
					Date sortDate_ut2 = DateUtils.dateFromISO8601DateString(ut2.createdAt);
					return sortDate_ut1.compareTo(sortDate_ut2);
				}}});

		List<UserIssue> newUserIssues         = new ArrayList<UserIssue>();
		
		switch(value) {
		case 0: for(UserIssue userIssue : userIssues) {
			// The size check runs before adding, so sizes 0 to 3 still add and up to 4 leads are
			// kept.
			if(newUserIssues.size()> 3)//No more than this much LEADS to be chosen
			{
				break;
			}else
			{
				newUserIssues.add(userIssue);
			}
		}
		break;

		case 1:
			for(UserIssue userIssue : userIssues)
			{
				// The same check at 1 keeps up to 2 members.
				if(newUserIssues.size()> 1)//No more than this much Members to be chosen
				{
					break;
				}else
				{
					newUserIssues.add(userIssue);
				}
			}
			break;

		}

		return newUserIssues;
	}

	/**
	 * Pairs member links only with teams whose first lead is self, selects the given user's active
	 * lead links on the issue, and sorts them as the capped version does, without capping or
	 * removing repeats.
	 */
	public static List<UserIssue> currentTeamLeadUserIssuesSortedByJoinTeamDateCheck(Issue issue, User user) {
		List<UserTeam> userTeams = new ArrayList<UserTeam>();
		List<User> teamLeads = new ArrayList<User>();

		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(Team team : gd.teams) {

			if(isUserTeamHashExists(team.hashId,issue)){

				for(UserTeam ut : gd.userTeams) {
					switch(ut.roleType) {
					case 2:
						if(isIssueMemberExists(ut.user_hashId, issue)){

							User teamLead = ApiObjectLookupUtils.leadsForTeam(team).get(0);
							if(gd.self.hashId.equals(teamLead.hashId)){
								userTeams.add(ut);
								teamLeads.add(teamLead);
							}
						}
						break;
					}
				}
			}
		}

		List<UserIssue> userIssues;
		userIssues = new ArrayList<UserIssue>();

		for(UserIssue ui : issue.userIssues) {
			switch(ui.roleType) {
			case 1:
				if(ui.removedAt == null && user.hashId.equals(ui.user_hashId)) {
					userIssues.add(ui);
				}
				break;
			}
		}

		Collections.sort(userIssues, new Comparator<UserIssue>(){
			@Override
			public int compare(UserIssue lhs, UserIssue rhs) {
				UserTeam ut1=null;
				for(int i=0;i<teamLeads.size();i++){
					User user=teamLeads.get(i);
					if(user.hashId.equals(lhs.user_hashId)){
						ut1=userTeams.get(i);
					}
				}

				UserTeam ut2=null;
				for(int i=0;i<teamLeads.size();i++){
					User user=teamLeads.get(i);
					if(user.hashId.equals(rhs.user_hashId)){
						ut2=userTeams.get(i);
					}
				}

				if(ut1==null || StringUtils.isStringEmpty(ut1.createdAt)){
					return 1;
				}else if(ut2==null || StringUtils.isStringEmpty(ut2.createdAt)){
					return -1;
				}else{
					Date sortDate_ut1 = DateUtils.dateFromISO8601DateString(ut1.createdAt);
					Date sortDate_ut2 = DateUtils.dateFromISO8601DateString(ut2.createdAt);
					return sortDate_ut1.compareTo(sortDate_ut2);
				}}});

		return userIssues;
	}

	/**
	 * Same selection and ordering as the capped version, but without the shared-user filter, the
	 * duplicate removal and the cap.
	 */
	public static List<UserIssue> currentTeamLeadUserIssuesSortedByJoinTeamDate(Issue issue, int value) {
		List<UserTeam> userTeams = new ArrayList<UserTeam>();
		List<User> teamLeads = new ArrayList<User>();

		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(Team team : gd.teams) {

			if(isUserTeamHashExists(team.hashId,issue)){

				for(UserTeam ut : gd.userTeams) {
					switch(ut.roleType) {
					case 2:
						if(isIssueMemberExists(ut.user_hashId, issue)){

							User teamLead = ApiObjectLookupUtils.leadsForTeam(team).get(0);
							if(!gd.self.hashId.equals(teamLead.hashId)){
								userTeams.add(ut);
								teamLeads.add(teamLead);
							}
						}
						break;
					}
				}
			}
		}

		List<UserIssue> userIssues;
		userIssues = new ArrayList<UserIssue>();

		for(UserIssue ui : issue.userIssues) {
			switch(value) {
			case 0:
				switch(ui.roleType) {
				case 1:
					if(ui.removedAt == null && !gd.self.hashId.equals(ui.user_hashId)) {
						userIssues.add(ui);
					}
					break;
				}
				break;
			case 1:
				switch(ui.roleType) {
				case 2:
					if(ui.removedAt == null && !gd.self.hashId.equals(ui.user_hashId)) {
						userIssues.add(ui);
					}
					break;	
				}
				break;
			}
		}

		Collections.sort(userIssues, new Comparator<UserIssue>(){
			@Override
			public int compare(UserIssue lhs, UserIssue rhs) {
				UserTeam ut1=null;
				for(int i=0;i<teamLeads.size();i++){
					User user=teamLeads.get(i);
					if(user.hashId.equals(lhs.user_hashId)){
						ut1=userTeams.get(i);
					}
				}

				UserTeam ut2=null;
				for(int i=0;i<teamLeads.size();i++){
					User user=teamLeads.get(i);
					if(user.hashId.equals(rhs.user_hashId)){
						ut2=userTeams.get(i);
					}
				}

				if(ut1==null || StringUtils.isStringEmpty(ut1.createdAt)){
					return 1;
				}else if(ut2==null || StringUtils.isStringEmpty(ut2.createdAt)){
					return -1;
				}else{
					Date sortDate_ut1 = DateUtils.dateFromISO8601DateString(ut1.createdAt);
					Date sortDate_ut2 = DateUtils.dateFromISO8601DateString(ut2.createdAt);
					return sortDate_ut1.compareTo(sortDate_ut2);
				}}});

		return userIssues;
	}

	/**
	 * Includes removed lead links, in userTeams order; an entry is null when the lead is not
	 * found.
	 */
	private static List<User> leadsForTeam(Team team){
		List<User> teamLeads = new ArrayList<User>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(UserTeam ut : gd.userTeams) {
			switch(ut.roleType) {
			case 1:
				if(ut.team_hashId.equals(team.hashId)){
					User teamLead = getUserWithHashId(ut.user_hashId);
					teamLeads.add(teamLead);
				}
				break;
			}
		}

		return teamLeads;
	}

	/**
	 * Returns the user's first link on the issue in any role, or null when there is none or
	 * userIssues is null.
	 */
	public static UserIssue userIssueForUser(Issue issue, User user) {
		if(issue.userIssues != null) {
			for(UserIssue userIssue : issue.userIssues) {
				if(userIssue.user_hashId.equals(user.hashId)) {
					return userIssue;
				}
			}
		}

		return null;
	}

	/**
	 * Returns 0 when the user has no link on the issue or userIssues is null.
	 */
	public static int getUserRoleTypeForIssue(Issue issue, String userId) {
		if(issue.userIssues != null) {
			for(UserIssue ui : issue.userIssues) {
				if(ui.user_hashId.equals(userId)) {
					return ui.roleType;
				}
			}
		}

		return 0;
	}

	public static Invitation getInvitationWithId(int dbId) {
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(Invitation invitation : gd.invitations) {
			if(invitation.id == dbId) {
				return invitation;
			}
		}

		return null;
	}

	public static Avatar getAvatarWithHashId(String hashId) {
		return fetchDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().avatars, hashId);
	}
	public static Invitation getInvitationWithHashId(String hashId) {
		return fetchDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().invitations, hashId);
	}
	public static Issue getIssueWithHashId(String hashId) {
		return fetchDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().issues, hashId);
	}
	public static Message getMessageWithHashId(String hashId) {
		return fetchDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().messages, hashId);
	}
	public static Team getTeamWithHashId(String hashId) {
		return fetchDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().teams, hashId);
	}
	/**
	 * Self is tried last because gd.users need not contain it.
	 */
	public static User getUserWithHashId(String hashId) {
		User user = null;

		user = fetchDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().users, hashId);

		if(user == null) {
			Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
			if(self.hashId.equals(hashId)) {
				user = self;
			}
		}
		
		return user;
	}
	
	/**
	 * Returns the user of the first member link, which may be null if that user is unknown; an
	 * issue without member links gives null.
	 */
	public static User getAnyUserMemberFromIssue(Issue issue){

		User user = null;

		List<UserIssue> userIssues = issue.userIssues;
		for(UserIssue userIssue:userIssues){
			switch(userIssue.roleType) {
			case 2:
				user = ApiObjectLookupUtils.getUserWithHashId(userIssue.user_hashId);
				return user;
			}
		}

		return user;
	}

	public static UserIssue getUserIssueWithHashId(String hashId) {
		return fetchDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().userIssues, hashId);
	}
	public static UserTeam getUserTeamWithHashId(String hashId) {
		return fetchDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().userTeams, hashId);
	}

	/**
	 * Each remove changes the session list itself and drops only the first object with that
	 * hashId.
	 */
	public static void removeIssueWithHashId(String hashId) {
		removeDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().issues, hashId);
	}
	public static void removeMessageWithHashId(String hashId) {
		removeDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().messages, hashId);
	}
	public static void removeInvitationWithHashId(String hashId) {
		removeDbObjectFromListWithHashId(TalnoRenSession.getInstance().getGlobalDelta().invitations, hashId);
	}




	/* Helpers */
	public static <T extends DbObject> T fetchDbObjectFromListWithHashId(List<T> dbObjects, String hashId) {
		// Returns the first element with an equal hashId, or null when none matches.
		for(T dbObj : dbObjects) {
			if(dbObj.hashId.equals(hashId)) {
				return dbObj;
			}
		}

		return null;
	}

	public static User getUserByUserId(int userId){
		return fetchDbObjectFromListWithId(TalnoRenSession.getInstance().getGlobalDelta().users, userId);
	}

	public static Issue getIssueById(int issueId){
		return fetchDbObjectFromListWithId(TalnoRenSession.getInstance().getGlobalDelta().issues, issueId);
	}


	/**
	 * Numeric id counterpart of fetchDbObjectFromListWithHashId; first match or null.
	 */
	private static <T extends DbObject> T  fetchDbObjectFromListWithId(List<T> dbObjects, int id) {
		for(T dbObj : dbObjects) {
			if(dbObj.id == id) {
				return dbObj;
			}
		}
		return null;
	}


	/**
	 * Returns every member link of the user, removed ones included.
	 */
	public static List<UserTeam> getUserTeamsByUserHash(User user){
		List<UserTeam> userTeams = TalnoRenSession.getInstance().getGlobalDelta().userTeams;
		List<UserTeam> userTeamsRelatedToUser = new ArrayList<UserTeam>();
		for(UserTeam userTeam : userTeams){

			switch(userTeam.roleType) {
			case 2:
				if(userTeam.user_hashId.equals(user.hashId)){
					userTeamsRelatedToUser.add(userTeam);
				}
				break;
			}
		}

		return userTeamsRelatedToUser;
	}


	/**
	 * A lead is added once for each member link it shares a team with, so duplicates are possible;
	 * removed lead links count and self is skipped.
	 */
	public static List<User> getAllLeadUsersFromUserTeams(List<UserTeam> userTeamsRelatedToUser){
		List<User> userLeads = new ArrayList<User>();
		List<UserTeam> userTeams = TalnoRenSession.getInstance().getGlobalDelta().userTeams;

		String selfHash = TalnoRenSession.getInstance().getGlobalDelta().self.hashId;
		for(UserTeam userTeam : userTeams){
			switch(userTeam.roleType) {
			case 1:	
				for(UserTeam userTeamOfMember : userTeamsRelatedToUser){
					if(userTeam.team_hashId.equals(userTeamOfMember.team_hashId) && !userTeam.user_hashId.equals(selfHash)){
						userLeads.add(getUserWithHashId(userTeam.user_hashId));
					}
				}
				break;
			}
		}
		return userLeads;
	}



	/**
	 * Removing through the iterator avoids a ConcurrentModificationException; the break stops
	 * after the first match.
	 */
	private static <T extends DbObject> void removeDbObjectFromListWithHashId(List<T> dbObjects, String hashId) {
		for(Iterator<T> i = dbObjects.iterator(); i.hasNext(); ) {
			T dbObj = i.next();
			if(dbObj.hashId.equals(hashId)) {
				i.remove();
				break;
			}
		}
	}
	private static Avatar getAvatarForUser(User user) {
		return getAvatarForUserHashId(user.hashId);
	}
	public static List<Issue> getAllIssuesForUser(User user, String teamLeadId) {
		// isAll true means archived and active issues alike, sorted, with no counting.
		return getIssuesForUser(user, teamLeadId, null, false, true);
	}
	public static List<Issue> getActiveIssuesForUser(User user, String teamLeadId, int[] countHolder) {
		return getIssuesForUser(user, teamLeadId, countHolder, false, false);
	}
	public static List<Issue> getAllActiveUnreadIssuesForUser(User user, String teamLeadId, int[] countHolder, List<Integer> userList) {
		// When countHolder is given the count is filled in here, and the list below is not built.
		List<Issue> issuesForUser = getActiveIssuesForUser(user, teamLeadId, countHolder);
		List<Issue> unreadIssuesForUser = null;
		int value = 0;
		 if(teamLeadId==null)
         {
             GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
             teamLeadId=gd.self.hashId;
         }
         
		// A null teamLeadId falls back to self, whose numeric id then picks the isUnread entry.
		User teamLead = getUserWithHashId(teamLeadId);
		// the list is only built when no count is requested
		if(countHolder == null) {
			if(userList!=null){
				unreadIssuesForUser = new ArrayList<Issue>();
				for(Issue issue : issuesForUser) {
					if(issue.isUnread != null && issue.isUnread.size() > 0) {
					// isUnread is keyed by the lead's numeric id as a string; an issue is kept
					// when the stored value equals the user's id; a missing key counts as 0.
					value=issue.isUnread.containsKey(String.valueOf(teamLead.id)) ? issue.isUnread.get(String.valueOf(teamLead.id)) : 0;
						if(value == user.id) {
							unreadIssuesForUser.add(issue);
						}
					}
				}
			}
		}

		return unreadIssuesForUser;
	}
	public static List<Issue> getArchivedIssuesForUser(User user, String teamLeadId, int[] countHolder) {
		// Archived issues are all counted, with no unread check.
		return getIssuesForUser(user, teamLeadId, countHolder, true, false);
	}
	public static int getNumberOfAllActiveUnreadIssuesForUser(User user, String teamLeadId) {
		// the count is filled in through countHolder
		int[] countHolder = new int[]{0};
		getAllActiveUnreadIssuesForUser(user, teamLeadId, countHolder, null);
		return countHolder[0];
	}
	public static int getNumberOfArchivedIssuesForUser(User user, String teamLeadId) {
		int[] countHolder = new int[]{0};
		getArchivedIssuesForUser(user, teamLeadId, countHolder);
		return countHolder[0];
	}
	private static boolean isUserFormer(User user) {
		boolean is = false;

		// Reads the cached FORMER_USERS, so refreshUsers must have set it first.
		for(User formerUser : getFORMER_USERS()) {	
			if(formerUser.hashId.equals(user.hashId)) {
				is = true;
				break;
			}
		}

		return is;
	}
	private static List<Issue> getActiveIssuesForInvitation(Invitation invitation) {
		return getIssuesForInvitation(invitation, false);
	}
	private static List<Issue> getArchivedIssuesForInvitation(Invitation invitation) {
		return getIssuesForInvitation(invitation, true);
	}
        private static String getMyTeamLeadHash(User teamMember){
           // Returns the user of the first active lead link in the session's userTeams, or null
           // when there is none.
           String teamLeadHash= null;
            GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

            for(UserTeam ut : gd.userTeams) {
                switch(ut.roleType) {
                case 1:
                    if(ut.removedAt == null) {
                       teamLeadHash = ut.user_hashId;
                       return teamLeadHash;
                    }
                    break;
                }
            }
            return teamLeadHash;
        }
	private static List<Issue> getIssuesForUser(User user, String teamLeadId, int[] countHolder, boolean isArchived, boolean isAll) {
		List<Issue> issues = new ArrayList<Issue>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		List<Team> teams;
                // A null teamLeadId gives member teams for shared users; otherwise self is the
                // lead when the user has a member link anywhere, else the first active lead.
                if(teamLeadId==null)
                {
                    if(user.shared){
                        teams = getTeamsForTeamMember(user);
                    }else {
                        teams = new ArrayList<Team>();
                        User teamLead;
                        String hashTeamLead=isUserRoleType(user.hashId, 2)?gd.self.hashId:getMyTeamLeadHash(user);
                        teamLead = getUserWithHashId(hashTeamLead);
                        Team team = getTeamForTeamLead(teamLead);
                        if (team != null) {
                            teams.add(team);
                        }
                    }
                }
                else if(teamLeadId.equals("SHARED")||user.shared){
                    teams = getTeamsForTeamMember(user);
                    
                }else
                {
                    teams = new ArrayList<Team>();

                    User teamLead = getUserWithHashId(teamLeadId);
                    Team team = getTeamForTeamLead(teamLead);
                    if (team != null) {
                        teams.add(team);
                    }
                    }

		int userMode = UserMode.USER_MODE_TEAM_LEAD;

		List<Issue> issuesOfUser = new ArrayList<Issue> ();

		StringBuffer b=new StringBuffer();
		
		for(Team t : teams)
		{b.append(t);}
		
		// Collects distinct issues on which the user has a link on any selected team.
		for(UserIssue i : gd.userIssues) {
		for(Team t : teams)
		{
			if(t.hashId.equals(i.team_hashId)) {
				if(user.hashId.equals(i.user_hashId)) {
					Issue issue = getIssueFromUserIssue(i, gd);
					if(issue != null) {
						if(!issuesOfUser.contains(issue))
							issuesOfUser.add(issue);
					} 
				}}
         } }

		List<Integer> userList=new ArrayList<Integer>();
		userList.add(0);
		for(Issue issue : issuesOfUser) {
			IssueDecoration decoration;

			// Decorations are computed for self: member decoration when the user is self, lead
			// decoration otherwise, which also sets the sort mode.
			if(gd.self.hashId.equals(user.hashId)) {
				decoration = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);
				userMode = UserMode.USER_MODE_TEAM_MEMBER;
			} else {
				decoration = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, TalnoRenSession.getInstance().getGlobalDelta().self);
				userMode = UserMode.USER_MODE_TEAM_LEAD;
			}
			int value = 0;
			if(isAll || isArchived == decoration.isArchived) {
				if(countHolder == null) {
						issues.add(issue);
				}else {// only counting
					if(isArchived) {
						countHolder[0]++;
					} else {
						// Counting mode: archived issues all count. Active ones read isUnread
						// under self's id. In lead mode the value must equal the user's id; in
						// member mode any non-zero value counts. A missing key counts as 0.
						if(issue.isUnread != null && issue.isUnread.size() > 0) {
							// Example: self id 7, user id 12 and isUnread {"7": 12} count in lead
							// mode; in member mode any non-zero value under "7" counts.
							value = issue.isUnread.containsKey(String.valueOf(gd.self.id)) ? issue.isUnread.get(String.valueOf(gd.self.id)) : 0;
							switch(userMode) {
							case UserMode.USER_MODE_TEAM_LEAD:
								if(value == user.id) {
									userList.add(value);
									countHolder[0]++;
								}
								break;
							case UserMode.USER_MODE_TEAM_MEMBER:
								if(value != 0) {
									countHolder[0]++;
								}
								break;
							}
						 }
					}
					
				}
			}
		}
		if(countHolder == null) {
			sortIssues(issues, userMode);
		}

		return issues;
	}
	private static List<Issue> getIssuesForInvitation(Invitation invitation, boolean isArchived) {
		List<Issue> issues = new ArrayList<Issue>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(UserTeam userTeam : gd.userTeams) {
			// The loop finds the first active link whose team exists and stops; only then are the
			// invitation's issues gathered, and with no such link the list is empty.
			if(userTeam.removedAt != null) {
				continue;
			}

			Team team = getTeamWithHashId(userTeam.team_hashId);

			if(team == null) {
				continue;
			}

			List<Issue> invitationIssues = new ArrayList<Issue>();
			for(Issue issue : gd.issues) {
				if(invitation.id == issue.invitation_id) {
					invitationIssues.add(issue);
				}
			}

			for(Issue issue : invitationIssues) {
				// Keeps issues whose lead decoration for self matches the requested archived
				// state.
				if(isArchived == TalnoRenRules.getTeamLeadDecorationForIssueAndUser(issue, gd.self).isArchived) {
					issues.add(issue);
				}
			}

			break;
		}

		sortIssues(issues, UserMode.USER_MODE_TEAM_LEAD);

		return issues;
	}
	private static Map<String, Prompt> getPromptsForSelf() {
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
		Self self = gd.self;

		// The anonymous TypeToken subclass keeps the generic map type, which type erasure would
		// drop from a plain class literal.
		Type type = new TypeToken<Map<String, Prompt>>(){}.getType();

		return JsonUtils.deserializeJsonIntoType(self.prompts, type);
	}

	private static Map<String, NotificationOption> getNotificationOptionsForSelf() {
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
		Self self = gd.self;

		Type type = new TypeToken<Map<String, NotificationOption>>(){}.getType();

		return JsonUtils.deserializeJsonIntoType(self.notificationSettings, type);
	}
	private static ReminderSettings getReminderSettingsForSelf() {
		// Uses self's first active team; an empty list throws, and a missing team object leaves
		// team null.
		Team team = getTeamsForSelf().get(0);
		String reminderSettingsString = team.reminderSettings;
		return JsonUtils.deserializeJsonIntoType(reminderSettingsString, ReminderSettings.class);
	}

	/**
	 * Lower orderSeverity comes first: severity 2 gives 10 - 2 = 8 and severity 5 gives 5, so the
	 * severity 2 issue sorts earlier; ties put the later sort date first.
	 */
	private static void sortIssues(List<Issue> issues, final int userMode) {
		final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

		Collections.sort(issues, new Comparator<Issue>(){
			@Override
			public int compare(Issue lhs, Issue rhs) {
				IssueDecoration issueDecoration_LHS = null; 
				IssueDecoration issueDecoration_RHS = null;

				switch(userMode) {
				case UserMode.USER_MODE_TEAM_LEAD:
					issueDecoration_LHS = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(lhs, self);
					issueDecoration_RHS = TalnoRenRules.getTeamLeadDecorationForIssueAndUser(rhs, self);
					break;
				case UserMode.USER_MODE_TEAM_MEMBER:
					issueDecoration_LHS = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(lhs, self);
					issueDecoration_RHS = TalnoRenRules.getTeamMemberDecorationForIssueAndUser(rhs, self);
					break;
				}

				int decorationSortOrder_LHS = getDecorationSortOrder(issueDecoration_LHS);
				int decorationSortOrder_RHS = getDecorationSortOrder(issueDecoration_RHS);

				int toReturn;

				if(decorationSortOrder_LHS > decorationSortOrder_RHS) {
					toReturn = -1;
				}
				else if(decorationSortOrder_LHS < decorationSortOrder_RHS) {
					toReturn = 1;
				} else {
					// Decorations and message lists are rebuilt on every comparison, so sorting
					// costs grow with comparisons times latest messages.
					List<Message> messageListLHS = new ArrayList<>();
					for(LatestMessage lm : lhs.latestMessages) {
						Message m = getMessageWithHashId(lm.message_hashId);
						if(m != null) {
							messageListLHS.add(m);
						}
					}

					List<Message> messageListRHS = new ArrayList<>();
					for(LatestMessage lm : rhs.latestMessages) {
						Message m = getMessageWithHashId(lm.message_hashId);
						if(m != null) {
							messageListRHS.add(m);
						}
					}

					Date sortDate_LHS = getSortDateForIssue(lhs, issueDecoration_LHS, messageListLHS);
					Date sortDate_RHS = getSortDateForIssue(rhs, issueDecoration_RHS, messageListRHS);

					toReturn = sortDate_RHS.compareTo(sortDate_LHS);
				}

				return toReturn;
			}});
	}

	private static int getDecorationSortOrder(IssueDecoration issueDecoration) {
		// A null decoration gives 0, the same as severity 10.
		return (issueDecoration == null)
				? (0)
						: (10 - issueDecoration.orderSeverity);
	}

	private static Date getSortDateForIssue(Issue issue, IssueDecoration issueDecoration, List<Message> messageList) {
		Date date;

		// Type 0 uses updatedAt; any other type uses the first message of that type in
		// messageList, by any author, and falls back to updatedAt when there is none.
		switch(issueDecoration.subtitleMessageType) {
		case 0:	
			date = DateUtils.dateFromISO8601DateString(issue.updatedAt);
			break;
		default:
			Message message = getNewestMessageOfType(issueDecoration.subtitleMessageType, issue, null, null, messageList);
			date = (message != null)
					? (DateUtils.dateFromISO8601DateString(message.createdAt))
							: (DateUtils.dateFromISO8601DateString(issue.updatedAt));
			break;
		}

		return date;
	}

	private static List<String> getTeamHashIdsForSelf(boolean isForLead) {
		List<UserTeam> userTeams = getUserTeamsForSelf(isForLead);
		List<String> teamHashIds = new ArrayList<>();

		for(UserTeam ut : userTeams) {
			// Null entries and links with a removedAt are skipped, leaving lead teams before
			// member teams.
			if(ut != null && ut.removedAt == null) {
				teamHashIds.add(ut.team_hashId);
			}
		}

		return teamHashIds;
	}


	public static UserTeam getUserTeamForSelfAsTeamLead() {
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
		Self self = gd.self;
		// Returns self's first active lead link, but only when self holds any lead link at all;
		// otherwise null.
		boolean isTeamLead = isTeamLead();

		if(isTeamLead) {
			for(UserTeam userTeam : gd.userTeams) {
				switch(userTeam.roleType) {
				case 1:
					if(self.hashId.equals(userTeam.user_hashId) && StringUtils.isStringEmpty(userTeam.removedAt)) {
						return userTeam;
					}
					break;
				}
			}
		}

		return null;
	}


	/**
	 * Matches a member link by numeric team and user ids, removed or not; returns 0 when none
	 * matches.
	 */
	public static int getUserTeamIdToRestore(int teamId, int id) {

		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(com.talnoren.updatezenandroid.http.model.UserTeam userTeam : gd.userTeams) {
			switch(userTeam.roleType) {
			case 2:		
				if(teamId == userTeam.team_id && id == userTeam.user_id) {
					return userTeam.id;
				}
				break;
			}
		}
		return 0;
	}

	// id of the active member user team to delete
	public static int getUserTeamIdToRemove(int teamId, String hashId) {

		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(com.talnoren.updatezenandroid.http.model.UserTeam userTeam : gd.userTeams) {
			switch(userTeam.roleType) {
			case 2:		
				if(hashId.equals(userTeam.user_hashId) && StringUtils.isStringEmpty(userTeam.removedAt)
						&& teamId == userTeam.team_id) {
					return userTeam.id;
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * Lead links come first and only when isForLead is set; member links follow; both must have an
	 * empty removedAt.
	 */
	private static List<UserTeam> getUserTeamsForSelf(boolean isForLead) {
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();
		Self self = gd.self;
		boolean isTeamLead = isTeamLead();
		boolean isTeamMember = isTeamMember();

		List<UserTeam> userTeams = new ArrayList<>();

		if(isTeamLead && isForLead) {
			for(UserTeam userTeam : gd.userTeams) {
				if(self.hashId.equals(userTeam.user_hashId) 
						&& userTeam.roleType == 1 && StringUtils.isStringEmpty(userTeam.removedAt)) {
					userTeams.add(userTeam);
				}
			}
		}

		if(isTeamMember) {
			for(UserTeam userTeam : gd.userTeams) {
				if(self.hashId.equals(userTeam.user_hashId)
						&& userTeam.roleType == 2 && StringUtils.isStringEmpty(userTeam.removedAt)) {
					userTeams.add(userTeam);
				}
			}
		}

		return userTeams;
	}

	private static Avatar getAvatarForUserHashId(String userHashId) {
		// Returns the first avatar whose user_hashId matches, or null.
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(Avatar avatar : gd.avatars) {
			if(userHashId.equals(avatar.user_hashId)) {
				return avatar;
			}
		}

		return null;
	}

	/**
	 * Returns the days of the user's first active lead link, or -1 when none is found.
	 */
	private static int getSubscriptionDaysRemainingForUserHashId(String userHashId) {
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(UserTeam ut : gd.userTeams) {
			switch(ut.roleType) {
			case 1:
				if((ut.removedAt == null) && userHashId.equals(ut.user_hashId)) {
					return ut.subscriptionDaysRemaining;
				}

				break;
			}
		}

		return -1;
	}

	/**
	 * removedAt is ignored; any roleType argument other than 1 or 2 gives false.
	 */
	private static boolean isUserRoleType(String userHashId, int roleType) {
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		switch(roleType) {
		case 1:
			for(UserTeam ut : gd.userTeams) {
				switch(ut.roleType) {
				case 1:
					if(userHashId.equals(ut.user_hashId)) {
						return true;
					}
					break;
				}
			}
			break;
		case 2:
			for(UserTeam ut : gd.userTeams) {
				switch(ut.roleType) {
				case 2:
					if(userHashId.equals(ut.user_hashId)) {
						return true;
					}
					break;
				}
			}
			break;
		}

		return false;
	}

	private static List<User> getActiveUsers() {
		List<User> activeUsers = new ArrayList<User>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		// Only entry 0 of self's team list is used, so users on self's other teams are left out.
		String teamHashId = ApiObjectLookupUtils.getTeamHashIdsForSelf(true).get(0);

		for(UserTeam userTeam : gd.userTeams) {
			switch(userTeam.roleType) {
			case 2:
				// Member links on that team with an empty removedAt yield users; users missing
				// from the session are skipped, and each user appears once in userTeams order.
				User user = userTeam.team_hashId.equals(teamHashId)
						&& StringUtils.isStringEmpty(userTeam.removedAt)
						? (getUserWithHashId(userTeam.user_hashId))
								: (null);

								if(user != null && !activeUsers.contains(user)) {
									activeUsers.add(user);
								}

								break;
			}
		}

		return activeUsers;
	}
	private static List<Invitation> getPendingInvitationsSortedByLastSentAt() {
		List<Invitation> pendingInvitations = new ArrayList<Invitation>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		for(Invitation invitation : gd.invitations) {
			if(invitation.status == 1) {
				pendingInvitations.add(invitation);
			}
		}

		// Newest lastSentAt first; the sort is stable, so equal dates keep session order.
		Collections.sort(pendingInvitations, new Comparator<Invitation>(){
			@Override
			public int compare(Invitation lhs, Invitation rhs) {
				Date sortDate_LHS = DateUtils.dateFromISO8601DateString(lhs.lastSentAt);
				Date sortDate_RHS = DateUtils.dateFromISO8601DateString(rhs.lastSentAt);
				return sortDate_RHS.compareTo(sortDate_LHS);
			}});

		return pendingInvitations;
	}
	private static List<User> getFormerUsersSortedByLastName() {
		List<User> formerUsers = new ArrayList<User>();
		GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

		// Any removed member link on any team makes its user former, so a user can be active on
		// one team and former on another; the list keeps userTeams order with no sort applied.
		for(UserTeam userTeam : gd.userTeams) {
			switch(userTeam.roleType) {
			case 2:
				User user = StringUtils.isStringEmpty(userTeam.removedAt)
						? (null)
								: (getUserWithHashId(userTeam.user_hashId));

								if(user != null && !formerUsers.contains(user)) {
									formerUsers.add(user);
								}

								break;
			}
		}

		return formerUsers;
	}
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ApiObjectLookupUtils() {} // Don't allow instantiation
}
