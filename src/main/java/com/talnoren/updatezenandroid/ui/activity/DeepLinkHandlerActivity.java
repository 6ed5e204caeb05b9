/*
 * Handles an incoming link by loading it in an embedded WebView and watching each URL the page
 * navigates to; when one matches the app's link pattern, the action and id after the prefix decide
 * which screen opens. Routing runs from shouldOverrideUrlLoading through processActionAndUserId,
 * which fetches the global delta from the server, then into one of the launch methods, which start
 * the next activity and finish this one. _wasHandlerFoundForUrl is shared between that routing
 * path and a 9-second timer: whichever runs first acts, and the other does nothing. If no matching
 * URL arrives in time, the original link is handed to an external browser. Failed or signed-out
 * cases clear the stored token and session delta and restart at the splash screen.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.Team;
import com.talnoren.updatezenandroid.http.model.TeamMemberInvitation;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.model.UserIssue;
import com.talnoren.updatezenandroid.http.request.CheckInvitationCodeRequest;
import com.talnoren.updatezenandroid.http.request.GlobalDeltaRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.CheckInvitationCodeResponse;
import com.talnoren.updatezenandroid.http.response.GlobalDeltaResponse;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.PromptsUtil;
import com.talnoren.updatezenandroid.util.RegexUtil;

import java.util.List;
import java.util.regex.Pattern;

public final class DeepLinkHandlerActivity extends Activity {

    private static final Logger LOGGER = new Logger(DeepLinkHandlerActivity.class);

    private static final Pattern customUriPattern = Pattern.compile(
        // host + path prefix
        ".*?applinks.example/link/" +

        // url
        "((" +
            "after_verify" + "|" +
            "accept_invitation" + "|" +
            "issue" + "|" +
            "app" + ")" +
            "/?" +

        // id is optional
        ".*)" +

        // anchors to end of url
        '$'
    );

    /**
     * Set by whichever of the routing path or the fallback timer runs first; both check it before
     * acting, so a link is acted on at most once.
     */
    private boolean _wasHandlerFoundForUrl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link_handler);

        // The WebView is set up only when the intent carries an action; otherwise onCreate does
        // nothing further.
        if (getIntent().getAction() != null) {
            WebView webView = (WebView) findViewById(R.id.deep_link_handler_webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowContentAccess(false);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                webSettings.setPluginState(WebSettings.PluginState.ON);
            }
            webView.setWebChromeClient(new WebChromeClient());
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setWebViewClient(new WebViewClient() {

                public void onPageFinished(WebView view, String url) { }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }

                // Each navigation the page attempts, including redirects, passes through here.
                // Returning true tells the WebView not to load the URL itself: a matching URL is
                // routed, a non-matching http/https URL is loaded explicitly, and any other scheme
                // is dropped.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LOGGER.debug("found URL " + url);

                    String actionAndUserId = RegexUtil.findValue(url, customUriPattern, 1);
                    if (actionAndUserId != null) {
                        // process action
                        String[] actionAndUserIdParts = actionAndUserId.split("/");

                        String action = null;
                        if (actionAndUserIdParts.length >= 1) action = actionAndUserIdParts[0];

                        String userId = null;
                        if (actionAndUserIdParts.length >= 2) userId = actionAndUserIdParts[1];

                        processActionAndUserId(action, userId);
                    } else if (isWebUrl(url)) {
                        view.loadUrl(url);
                    }

                    return true;
                }
            });

            // The data string is the link that opened the activity; a non-web string is not loaded
            // but is still passed to the fallback timer.
            final String dataString = getIntent().getDataString();
            if (isWebUrl(dataString)) {
                webView.loadUrl(dataString);
            }

            // allow 9 seconds for WebView to load before exiting and loading url in Android native browser
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer and the WebView callbacks both run on the main thread, so this
                    // check-and-set cannot interleave with processActionAndUserId.
                    if (!_wasHandlerFoundForUrl) {
                        _wasHandlerFoundForUrl = true;
                        exitAndLoadUrlInNativeBrowser(dataString);
                    }
                }
            }, 9000);
        }
    }

    /**
     * For "after_verify", routing requires a stored token and a logged-in session, then refetches
     * the global delta; any missing piece or failed fetch restarts at splash. The other actions
     * fetch the global delta first, then route by action when the fetch succeeds.
     */
    private void processActionAndUserId(String action, String userId) {
        if (!_wasHandlerFoundForUrl) {
            _wasHandlerFoundForUrl = true;

            if ("after_verify".equals(action)) {
                String token = AppPrefs.getInstance().getToken();
                if (token == null) {
                    exitAndLaunchSplashActivity();
                } else {
                    if (TalnoRenSession.getInstance().isLoggedIn()) {
                        getGlobalDeltaAndExecuteAction(new Action() {
                            @Override
                            public void proceed(GlobalDelta globalDelta) {
                                if (globalDelta != null) {
                                    Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
                                    // The comparison is on strings: self id 17 matches a link id
                                    // "17" but not "017".
                                    final int selfUserId = self.id;
                                    // if userId matches self ID, can proceed to EntryLoggedInActivity
                                    if (String.valueOf(selfUserId).equals(userId)) {
                                        launchEntryLoggedInActivity(null);
                                    } else {
                                        exitAndLaunchSplashActivity();
                                    }
                                } else {
                                    exitAndLaunchSplashActivity();
                                }
                            }
                        });
                    } else {
                        exitAndLaunchSplashActivity();
                    }
                }
            } else {
                // No token check happens on this path; the response body is not read here, and the
                // launch methods read self from TalnoRenSession instead.
                new ApiCallAsyncTask<>(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(DeepLinkHandlerActivity.this) {
                    @Override
                    protected void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                        if ("accept_invitation".equals(action)) {
                            // For this action the id segment of the link is an invitation code,
                            // not a user id.
                            checkInvitationCodeAndLaunchJoinTeamActivity(userId);
                        } else if ("app".equals(action)) {
                            launchEntryLoggedInActivity(null);
                        } else if ("issue".equals(action)) {
                            // For this action the id segment is an issue id.
                            launchWithIssueActivity(userId);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse baseResponse) {
                        LOGGER.warn("onFailure");
                        // Logged out: an invitation needs no sign-in, the other links start the app.
                        if ("accept_invitation".equals(action)) {
                            checkInvitationCodeAndLaunchJoinTeamActivity(userId);
                        } else {
                            exitAndLaunchSplashActivity();
                        }
                    }
                }, new GlobalDeltaRequest()).execute();
            }
        }
    }

    /**
     * Receives the fetched global delta, or null when the request failed.
     */
    private interface Action {
        void proceed(GlobalDelta globalDelta);
    }

    /**
     * Returns true only for http and https, in any letter case; null returns false, and so does a
     * string without a scheme, because getScheme returns null and equalsIgnoreCase(null) is false.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Runs the global delta request and passes its result to the callback from both outcomes, so
     * the caller handles success and failure in one place.
     */
    private void getGlobalDeltaAndExecuteAction(final Action action) {
        new ApiCallAsyncTask<>(new BaseApiMethodAsyncTaskController<GlobalDeltaResponse>(DeepLinkHandlerActivity.this) {
            @Override
            protected void onSuccess(GlobalDeltaResponse globalDeltaResponse) {
                // responseBody may be null; it is passed through unchanged, and the after_verify
                // callback treats null the same as a failure.
                GlobalDelta globalDelta = globalDeltaResponse.responseBody;
                action.proceed(globalDelta);
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                action.proceed(null);
            }
        }, new GlobalDeltaRequest()).execute();
    }

    /**
     * Validates the code with the server; on success the returned invitation goes to
     * JoinTeamActivity and this activity finishes, and any failure restarts at splash, which also
     * clears the token.
     */
    private void checkInvitationCodeAndLaunchJoinTeamActivity(String invitationCode) {
        new ApiCallAsyncTask<>(new BaseApiMethodAsyncTaskController<CheckInvitationCodeResponse>(DeepLinkHandlerActivity.this) {
            @Override
            protected void onSuccess(CheckInvitationCodeResponse checkInvitationCodeResponse) {
                TeamMemberInvitation teamMemberInvitation = checkInvitationCodeResponse.responseBody.teamMemberInvitation;
                Intent joinTeamIntent = new Intent(DeepLinkHandlerActivity.this, JoinTeamActivity.class);
                joinTeamIntent.putExtra("EXTRA_TEAM_MEMBER_INVITATION", teamMemberInvitation);
                startActivity(joinTeamIntent);
                finish();
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
                exitAndLaunchSplashActivity();
            }
        }, new CheckInvitationCodeRequest(invitationCode)).execute();
    }

    /**
     * Clearing the token and the session delta makes splash start as signed out; NEW_TASK with
     * CLEAR_TASK removes every activity in the task, so Back cannot return here.
     */
    private void exitAndLaunchSplashActivity() {
        // clear token and global delta
        AppPrefs.getInstance().setToken(null);
        TalnoRenSession.getInstance().setGlobalDelta(null);

        Intent i = new Intent(this, SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Lists activities that can VIEW this URI as text/html, prefers one of two known browser
     * activity names, and otherwise lets the system choose; if nothing can handle the URI, nothing
     * is started, but this activity finishes either way.
     */
    private void exitAndLoadUrlInNativeBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        final PackageManager packageManager = getPackageManager();

        Uri uri = Uri.parse(url);
        browserIntent.setDataAndType(uri, "text/html");
        List<ResolveInfo> list = packageManager.queryIntentActivities(browserIntent, 0);

        // Reset to null so it now records whether a preferred browser was found.
        browserIntent = null;
        for (ResolveInfo resolveInfo : list) {
            String activityName = resolveInfo.activityInfo.name;

            // The first name always wins because it overwrites any earlier pick; the second is
            // taken only if nothing was picked yet. Order traced: [second, first] picks second and
            // then replaces it with first; [first, second] keeps first.
            if(activityName.equals("com.google.android.apps.chrome.Main") || (activityName.equals("com.android.browser.BrowserActivity") && browserIntent == null)){
                // The package's launch intent is reused and then redirected to VIEW this URI on
                // the exact matched component.
                browserIntent = packageManager.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

                // set action to VIEW
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setComponent(comp);
                browserIntent.setData(uri);
            }
        }

        if (!list.isEmpty()) {
            if (browserIntent == null) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } else {
                startActivity(browserIntent);
            }
        }
        finish();
    }

    /**
     * Chooses the first screen from the session's self and team leads. A team lead with a verified
     * email goes to the tour when prompt 1 is due, otherwise to MyTeamActivity; an unverified lead
     * goes to EmailNotVerifiedActivity with the email. Members go to the tour or the project list,
     * or to lead confirmation when an invitation lists several leads. Every call in this class
     * passes null for the invitation.
     */
    private void launchEntryLoggedInActivity(TeamMemberInvitation teamMemberInvitation) {
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        if (ApiObjectLookupUtils.isTeamLead()) {
            if (self.isEmailVerified) {
                if (PromptsUtil.shouldShowPrompt(1)) {
                    String userFirstName = null;
                    Intent i = new Intent(DeepLinkHandlerActivity.this, TourActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_LEAD);
                    i.putExtra("EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE", true);
                    i.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", userFirstName);
                    startActivity(i);
                } else {
                    Intent intent = new Intent(DeepLinkHandlerActivity.this, MyTeamActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } else {
                Intent i = new Intent(DeepLinkHandlerActivity.this, EmailNotVerifiedActivity.class);
                i.putExtra("EXTRA_USER_EMAIL", self.email);
                startActivity(i);
            }
        } else {
            // Picks the first lead whose hashId differs from self; if the list is empty or holds
            // only self, teamLead stays null.
            List<User> teamLeads = ApiObjectLookupUtils.getTeamLeadsForSelf();
            User teamLead = null;
            for (User user : teamLeads) {
                if (!user.hashId.equals(self.hashId)) {
                    teamLead = user;
                    break;
                }
            }

            if (teamMemberInvitation == null) {
                if (PromptsUtil.shouldShowPrompt(1)) {
                    String userFirstName = teamLead.firstName;
                    Intent i = new Intent(DeepLinkHandlerActivity.this, TourActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_MEMBER);
                    i.putExtra("EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE", true);
                    i.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", userFirstName);
                    startActivity(i);
                } else {
                    String teamLeadHashId;
                    // For a shared self, the literal "SHARED" is passed in place of a lead's hash
                    // id, so teamLead is not read on this branch.
                    if (self.shared) {
                        teamLeadHashId = "SHARED";
                    } else {
                        teamLeadHashId = teamLead.hashId;
                    }

                    String selectedIssueId = null;
                    Intent i = new Intent(DeepLinkHandlerActivity.this, MyProjectsListActivity.class);
                    i.putExtra("EXTRA_TEAM_LEAD_ID", teamLeadHashId);
                    i.putExtra("EXTRA_ISSUE_ID", selectedIssueId);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            } else {
                // With more than one lead, the invitation goes to a confirmation screen; with one
                // or none, this branch behaves like the no-invitation branch.
                if (teamLeads.size() > 1) {
                    Intent i = new Intent(DeepLinkHandlerActivity.this, ConfirmMyTeamLeadsActivity.class);
                    i.putExtra("EXTRA_TEAM_MEMBER_INVITATION", teamMemberInvitation);
                    startActivity(i);
                } else {
                    if (PromptsUtil.shouldShowPrompt(1)) {
                        String userFirstName = teamLead.firstName;
                        Intent i = new Intent(DeepLinkHandlerActivity.this, TourActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("EXTRA_USER_MODE", UserMode.USER_MODE_TEAM_MEMBER);
                        i.putExtra("EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE", true);
                        i.putExtra("EXTRA_TEAM_LEAD_FIRST_NAME", userFirstName);
                        startActivity(i);
                    } else {
                        String teamLeadHashId;
                        if (self.shared) {
                            teamLeadHashId = "SHARED";
                        } else {
                            teamLeadHashId = teamLead.hashId;
                        }

                        String selectedIssueId = null;
                        Intent i = new Intent(DeepLinkHandlerActivity.this, MyProjectsListActivity.class);
                        i.putExtra("EXTRA_TEAM_LEAD_ID", teamLeadHashId);
                        i.putExtra("EXTRA_ISSUE_ID", selectedIssueId);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
            }
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Opens the screen for one issue, chosen by the user's role in it; when there is no issue, no
     * role entry or no team lead, it falls back to launchEntryLoggedInActivity, which starts its
     * own screen and finishes.
     */
    private void launchWithIssueActivity(String issueId) {
        Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
        if (self.isEmailVerified) {
            // A link without a numeric id names no issue.
            int selectedIssueId = issueId != null && issueId.matches("\\d{1,9}") ? Integer.parseInt(issueId) : -1;
            Issue selectedIssue = ApiObjectLookupUtils.getIssueById(selectedIssueId);
            if (selectedIssue == null) {
                launchEntryLoggedInActivity(null);
                return;
            }
            // The user of the first entry in latestMessages is passed to MyTeamActivity alongside
            // the issue.
            String userHashId = selectedIssue.latestMessages.get(0).user_hashId;

            UserIssue selectedUserIssue = ApiObjectLookupUtils.userIssueForUser(selectedIssue, self);
            if (selectedUserIssue == null) {
                launchEntryLoggedInActivity(null);
                return;
            }

            // Role type 1 opens the team screen for the issue; any other value opens the project
            // list under the lead of the issue's team.
            if (selectedUserIssue.roleType == 1) {
                Intent i= new Intent(DeepLinkHandlerActivity.this, MyTeamActivity.class);
                i.putExtra("EXTRA_ISSUE_ID", selectedIssue.hashId);
                i.putExtra("EXTRA_USER_HASH_ID", userHashId);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                Team team = ApiObjectLookupUtils.getTeamWithHashId(selectedUserIssue.team_hashId);
                User teamLead = ApiObjectLookupUtils.getTeamLeadForTeam(team);
                if (teamLead != null) {
                    String teamLeadHashId;
                    if (self.shared) {
                        teamLeadHashId = "SHARED";
                    } else {
                        teamLeadHashId = teamLead.hashId;
                    }

                    Intent i = new Intent(DeepLinkHandlerActivity.this, MyProjectsListActivity.class);
                    i.putExtra("EXTRA_TEAM_LEAD_ID", teamLeadHashId);
                    i.putExtra("EXTRA_ISSUE_ID", selectedIssue.hashId);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    launchEntryLoggedInActivity(null);
                }
            }
        } else {
            // email not verified yet
            launchEntryLoggedInActivity(null);
        }

        setResult(RESULT_OK);
        finish();
    }
}
