/*
 * Decides which screen a signed-in user lands on, using the session's self record and the
 * team-lead lookups. It then finishes the calling Activity with RESULT_OK. Team members are routed
 * by their pending invitation and their leads to lead confirmation, the tour or the projects list.
 * Team leads go to the tour or the team screen if their email is verified, otherwise to the
 * email-verification screen. The tour, projects and team screens clear the task, so earlier
 * activities leave the back stack; the confirmation and verification screens do not.
 */
package com.talnoren.updatezenandroid.util;

import android.app.Activity;
import android.content.Intent;

import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.ui.activity.ConfirmMyTeamLeadsActivity;
import com.talnoren.updatezenandroid.ui.activity.EmailNotVerifiedActivity;
import com.talnoren.updatezenandroid.ui.activity.MyProjectsListActivity;
import com.talnoren.updatezenandroid.ui.activity.MyTeamActivity;
import com.talnoren.updatezenandroid.ui.activity.TourActivity;

import java.util.List;

public final class EntryPointUtil {

    private EntryPointUtil() {

    }

    /**
     * The instance holds no state. Each call simply gets a fresh object to launch from.
     */
    public static EntryPointUtil createInstance() {

        return new EntryPointUtil();

    }

    /**
     * Opens the team screen. Clearing the task removes every earlier activity, and the
     * just-became-lead extra is added only when true.
     */
    private void startActivity(Activity activity, boolean clearDirtyStack, boolean justBecameLead) {

        Intent intent = new Intent(activity, MyTeamActivity.class);

        if (clearDirtyStack) {

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        }

        if (justBecameLead) {

            intent.putExtra("EXTRA_JUST_BECAME_TEAM_LEAD", justBecameLead);

        }

        activity.startActivity(intent);

    }

    public void launchEntryLoggedInActivity(Activity activity, TeamMemberInvitation myTeamMemberInvitation) {

        // Read from the global session, which must already hold the signed-in user's delta.
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

        if (!ApiObjectLookupUtils.isTeamLead()) {

            List<User> teamLeads = ApiObjectLookupUtils.getTeamLeadsForSelf();

            User teamLeadToJoin = null;

            // Picks the first lead that is not the user themself; it stays null if every lead is
            // self or the list is empty.
            for (User u : teamLeads) {

                if (!u.hashId.equals(self.hashId)) {

                    teamLeadToJoin = u;
                    break;

                }

            }

            // With an invitation from a lead the user is not yet with, the user confirms leads
            // first; that screen is opened without clearing the task.
            if (myTeamMemberInvitation != null) {

                // Example: leads of [self, X] give size 2, so the confirmation screen opens. A
                // single lead X who sent the invitation falls to the else branch, where
                // teamLeadToJoin is known to be non-null.
                if (teamLeads.size() > 1 || teamLeadToJoin == null || !teamLeadToJoin.hashId.equals(myTeamMemberInvitation.inviter.hashId)) {

                    Intent intent = new Intent(activity, ConfirmMyTeamLeadsActivity.class);
                    intent.putExtra("EXTRA_TEAM_MEMBER_INVITATION", myTeamMemberInvitation);
                    activity.startActivity(intent);

                } else {

                    // Whichever answer prompt 1 gives, the same projects intent is built. A shared
                    // user gets "SHARED" instead of a lead id.
                    if (PromptsUtil.shouldShowPrompt(1)) {

                        Intent intent = new Intent(activity, MyProjectsListActivity.class);
                        intent.putExtra("EXTRA_TEAM_LEAD_ID", self.shared ? "SHARED" : teamLeadToJoin.hashId);
                        intent.putExtra("EXTRA_ISSUE_ID", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);

                    } else {

                        Intent intent = new Intent(activity, MyProjectsListActivity.class);
                        intent.putExtra("EXTRA_TEAM_LEAD_ID", self.shared ? "SHARED" : teamLeadToJoin.hashId);
                        intent.putExtra("EXTRA_ISSUE_ID", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);

                    }

                }

            } else {

                // Without an invitation, this path reads teamLeadToJoin, so at least one lead
                // other than self must exist. The tour is told to start the team screen when it
                // completes.
                if (PromptsUtil.shouldShowPrompt(1)) {

                    Intent intent = new Intent(activity, TourActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_MEMBER);
                    intent.putExtra("EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE", true);
                    intent.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", teamLeadToJoin.firstName);
                    activity.startActivity(intent);

                } else {

                    Intent intent = new Intent(activity, MyProjectsListActivity.class);
                    intent.putExtra("EXTRA_TEAM_LEAD_ID", self.shared ? "SHARED" : teamLeadToJoin.hashId);
                    intent.putExtra("EXTRA_ISSUE_ID", "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);

                }

            }

        } else {

            // Team leads with an unverified email are sent to verification, which opens without
            // clearing the task.
            if (self.isEmailVerified) {

                if (PromptsUtil.shouldShowPrompt(1)) {

                    Intent intent = new Intent(activity, TourActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_LEAD);
                    intent.putExtra("EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE", true);
                    intent.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", (String) null);
                    activity.startActivity(intent);

                } else {

                    // A verified lead who needs no tour goes straight to the team screen, with the
                    // task cleared.
                    startActivity(activity, true, false);

                }

            } else {

                Intent intent = new Intent(activity, EmailNotVerifiedActivity.class);
                intent.putExtra("EXTRA_USER_EMAIL", self.email);
                activity.startActivity(intent);

            }

        }

        // Runs on every path, so the calling Activity always closes with RESULT_OK once a
        // destination has been started.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();

    }

}
