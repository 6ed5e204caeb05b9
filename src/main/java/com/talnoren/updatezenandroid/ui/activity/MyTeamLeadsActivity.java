/*
 * Lists the member's team leads and shows which project-sharing setting is active by highlighting
 * one of two buttons. Each button sends its request. On success the global delta is fetched again
 * and refresh redraws from the session, so the highlight follows the server's stored value rather
 * than the tap itself. A failed request shows an error dialog and leaves both the names and the
 * buttons as they were.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.request.BaseRequest;
import com.talnoren.updatezenandroid.http.request.ShareProjectsRequest;
import com.talnoren.updatezenandroid.http.request.UnshareProjectsRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.ExecuteGlobalDeltaRequestUtil;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;

/**
 * A team member's leads, and the choice to share all of the member's projects with every lead or
 * to keep each lead's projects apart.
 */
public final class MyTeamLeadsActivity extends BaseTalnoRenActivity {

    private static final Logger LOGGER = new Logger(MyTeamLeadsActivity.class);

    private Button _shareAllProjectsButton;
    private Button _maintainEachProjectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team_leads);
        _shareAllProjectsButton = (Button) findViewById(R.id.share_all_projects_button);
        _maintainEachProjectButton = (Button) findViewById(R.id.maintain_each_project_button);
        refresh();
    }

    /**
     * The highlighted button shows the current setting.
     */
    private void refresh() {
        // Names are joined one per line with no leading break: two leads "A B" and "C D" give "A
        // B\nC D", and no leads give an empty text.
        StringBuilder names = new StringBuilder();
        for (User teamLead : ApiObjectLookupUtils.getTeamLeadsForSelf()) {
            names.append(names.length() > 0 ? "\n" : "").append(teamLead.firstName).append(' ').append(teamLead.lastName);
        }
        ((TextView) findViewById(R.id.my_team_leads_textview)).setText(names);

        // The two buttons always show opposite states. When shared is true, the share button gets
        // the selected background and malibu text, while the other gets the plain background and
        // black text. When it is false, the two swap.
        boolean shared = TalnoRenSession.getInstance().getGlobalDelta().self.shared;
        _shareAllProjectsButton.setBackgroundResource(shared ? R.drawable.bg_share_project_option_selected_button : R.drawable.bg_share_project_option_not_selected_button);
        _shareAllProjectsButton.setTextColor(getResources().getColor(shared ? R.color.malibu : android.R.color.black));
        _maintainEachProjectButton.setBackgroundResource(shared ? R.drawable.bg_share_project_option_not_selected_button : R.drawable.bg_share_project_option_selected_button);
        _maintainEachProjectButton.setTextColor(getResources().getColor(shared ? android.R.color.black : R.color.malibu));
    }

    public void shareAllProjectsOnClick(View v) {
        send(new ShareProjectsRequest());
    }

    public void maintainEachProjectSeparatelyOnClick(View v) {
        send(new UnshareProjectsRequest());
    }

    private void send(BaseRequest request) {
        new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this) {
            @Override
            protected void onSuccess(BaseResponse response) {
                // The response of the share request itself is not read. The new sharing value
                // comes only from the refetched delta, which refresh then reads from the session.
                ExecuteGlobalDeltaRequestUtil.fetchGlobalDelta(MyTeamLeadsActivity.this, new ExecuteGlobalDeltaRequestUtil.ExecuteGlobalDeltaRequestUtilOnSuccess() {
                    @Override
                    public void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                        refresh();
                    }
                });
            }

            @Override
            protected void onFailure(BaseResponse response) {
                LOGGER.warn("onFailure");
                DialogUtils.showCircleFailureDialogWithMessage(MyTeamLeadsActivity.this, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(MyTeamLeadsActivity.this, response));
            }
        }, request).execute();
    }
}
