/*
 * Explains the choices to share or to maintain by filling two format strings with team lead names
 * from the TEAM_LEADS string-list extra. Fallback phrases replace names that are missing. All
 * three avatar views are bound to the current user's Self from the session. The screen slides up
 * on entry and down on exit.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.ui.view.FeedbackAvatarButtonView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Learn More about Team Members and Team Leads Activity.
 */
public final class LearnMoreActivity extends BaseTalnoRenActivity {

    private static final String TEAM_LEADS = "TEAM_LEADS";

    private ArrayList<String> leadNames;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_more);

        // This extra must be present, since size() is called on it without a null check.
        leadNames = getIntent().getStringArrayListExtra(TEAM_LEADS);
        String userFirst = null, userSecond = null, others = "";
        if (leadNames.size() > 0) {
            userFirst = leadNames.get(0);
            // The first name becomes userFirst and the second becomes userSecond. Every name after
            // the first is joined into others, with ", " between names and " " after the last. For
            // example, ["A","B","C"] gives "A", "B" and "B, C ".
            int index = 0;
            for (final String userName : leadNames) {
                if (index == 1) {
                    userSecond = userName;
                }
                if (index > 0) {
                    others += userName + (index == leadNames.size() - 1 ? " " : ", ");
                }
                index++;
            }
        }

        final TextView shareTextView = (TextView) findViewById(R.id.choose_to_share_textview);
        final TextView maintainTextView = (TextView) findViewById(R.id
                .choose_to_maintain_textview);

        // The second argument is others when there are two or more names. With exactly ["A"] it
        // becomes "A and your other future team leads". With an empty list both arguments use the
        // fallback phrases.
        shareTextView.setText(String.format(Locale.US, getString(R.string.if_you_choose_to_share),
                userFirst != null ? userFirst :
                        "your any team lead", userFirst != null && others.length() > 0 ? others :
                        (userFirst != null ? userFirst + " and your other future team leads" :
                                "your every team lead")));

        // The format receives four arguments: the first name twice, then the second name twice,
        // each with its own fallback.
        maintainTextView.setText(String.format(Locale.US, getString(R.string
                .if_you_choose_to_maintain), userFirst != null ? userFirst : "your first tem lead",
                userFirst != null ? userFirst : "your first tem lead", userSecond != null ?
                        userSecond : "your second team lead", userSecond != null ? userSecond :
                        "your second team lead"));

        final FeedbackAvatarButtonView teamLeadAvatar0 = (FeedbackAvatarButtonView) findViewById(R
                .id.team_lead_avatar_0);
        final FeedbackAvatarButtonView teamLeadAvatar1 = (FeedbackAvatarButtonView) findViewById(R
                .id.team_lead_avatar_1);
        final FeedbackAvatarButtonView teamLeadAvatar2 = (FeedbackAvatarButtonView) findViewById(R
                .id.team_lead_avatar_2);

        // The session's GlobalDelta must be loaded. All three avatars get the same user and colour
        // setting, and refresh() redraws each one.
        final Self self = TalnoRenSession.getInstance().getGlobalDelta().self;

        teamLeadAvatar0._user = self;
        teamLeadAvatar0._showColor = true;
        teamLeadAvatar0.refresh();

        teamLeadAvatar1._user = self;
        teamLeadAvatar1._showColor = true;
        teamLeadAvatar1.refresh();

        teamLeadAvatar2._user = self;
        teamLeadAvatar2._showColor = true;
        teamLeadAvatar2.refresh();
    }

    @Override
    protected void executeEnterAnimation() {
        overridePendingTransition(R.animator.activity_slide_up_enter, R.animator
                .activity_slide_up_exit);
    }

    @Override
    protected void executeExitAnimation() {
        // Passing 0 gives the revealed activity no enter animation, while this one slides down.
        overridePendingTransition(0, R.animator.activity_slide_down_exit);
    }
}
