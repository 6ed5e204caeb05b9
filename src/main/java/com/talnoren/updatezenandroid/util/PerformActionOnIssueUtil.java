/*
 * Sends one action on an issue to the server and merges the result into the session's cached data.
 * Four static flags, set through the setters before a call, decide whose role on the issue is used
 * to turn the message type into an action string. performActionOnIssue resolves the issue from the
 * cache, builds an IssueActionRequest and runs it on an ApiCallAsyncTask. The anonymous controller
 * then either swaps in the returned issue and messages or shows an error dialog, and reports to
 * the optional callback in both cases. The flags are shared by every call, and only isMyOwnProject
 * is cleared when a request finishes.
 */
package com.talnoren.updatezenandroid.util;

import android.app.Activity;

import com.talnoren.updatezenandroid.constants.MessageType;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.model.GlobalDelta;
import com.talnoren.updatezenandroid.http.model.Issue;
import com.talnoren.updatezenandroid.http.model.Message;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.request.IssueActionRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.http.response.IssueAndMessagesResponse;

public final class PerformActionOnIssueUtil {

    private static final Logger LOGGER = new Logger(PerformActionOnIssueUtil.class);

    /**
     * Read at the start of each performActionOnIssue call and reset to false by both outcome
     * handlers. The other three flags keep their value until a setter changes them.
     */
    private static boolean isMyOwnProject = false;

    private static boolean isArchiveProject = false;

    private static boolean isUpdateProject = false;

    private static boolean isAcceptProject = false;

    public static void setMyOwnProject(boolean isMyProject) {
        isMyOwnProject = isMyProject;
    }

    public static void setArchiveProject(boolean isArchive) {
        isArchiveProject = isArchive;
    }

    public static void setAcceptProject(boolean isAccept) {
        isAcceptProject = isAccept;
    }

    public static void setUpdateProject(boolean isUpdate) {
        isUpdateProject = isUpdate;
    }


    /**
     * Optional listener. onSuccess runs after the cache has been updated, and onFailure receives
     * the response, which may be null.
     */
    public interface PerformActionOnIssueUtilCallback {
        void onSuccess();
        void onFailure(BaseResponse response);
    }

    public static void performActionOnIssue(final Activity context, final String userId, final String issueHashId, final int messageType, final String text, final Message inResponseToMessage, final String successMessage, final boolean showProgressMessage, final PerformActionOnIssueUtilCallback callback) {

        // The issue's fields are read below without a null check, so issueHashId must resolve to
        // an issue already in the lookup cache.
        final Issue issue = ApiObjectLookupUtils.getIssueWithHashId(issueHashId);

        int roleType;
        // Role is resolved in this order: any of the archive, update or accept flags makes the
        // session's own user the subject and ignores userId; otherwise isMyOwnProject forces role
        // 2; otherwise the role of userId is used. For example, with only isMyOwnProject set, the
        // role is 2 whatever userId is.
        if (isArchiveProject || isUpdateProject || isAcceptProject) {
            String selfHashId = TalnoRenSession.getInstance().getGlobalDelta().self.hashId;
            roleType = ApiObjectLookupUtils.getUserRoleTypeForIssue(issue, selfHashId);
        } else {
            if (isMyOwnProject) {
                roleType = 2;
            } else {
                roleType = ApiObjectLookupUtils.getUserRoleTypeForIssue(issue, userId);
            }
        }

        final String issueId = issue.hashId;
        final String snapshotHash = issue.snapshotHash;

        // The same message type can give different action strings depending on roleType, so the
        // role must be settled first.
        final String action = MessageType.stringForMessageType(messageType, roleType);

        final String issueName = issue.name;

        final String inResponseTo;

        // A reply target is optional; a null message sends a null inResponseTo.
        if (inResponseToMessage == null) {
            inResponseTo = null;
        } else {
            inResponseTo = inResponseToMessage.hashId;
        }


        BaseApiMethodAsyncTaskController<IssueAndMessagesResponse> controller = new BaseApiMethodAsyncTaskController<IssueAndMessagesResponse>(context, showProgressMessage, true, showProgressMessage) {

            @Override
            protected void onSuccess(IssueAndMessagesResponse issueAndMessagesResponse) {

                isMyOwnProject = false;

                GlobalDelta gd = TalnoRenSession.getInstance().getGlobalDelta();

                // The cached issue with the returned hash id is removed before the returned issue
                // is added to gd.issues, so the fresh copy takes its place.
                if (issueAndMessagesResponse.responseBody.issue != null) {
                    ApiObjectLookupUtils.removeIssueWithHashId(issueAndMessagesResponse.responseBody.issue.hashId);
                    gd.issues.add(issueAndMessagesResponse.responseBody.issue);
                }

                if (issueAndMessagesResponse.responseBody.messages != null) {
                    // Each returned message likewise first removes any cached message with its
                    // hash id, and then the whole batch is appended.
                    for (Message m : issueAndMessagesResponse.responseBody.messages) {
                        ApiObjectLookupUtils.removeMessageWithHashId(m.hashId);
                    }
                    gd.messages.addAll(issueAndMessagesResponse.responseBody.messages);
                }

                // userId is optional; when it is given, that user's cached record is refreshed
                // after the action.
                if (userId != null) {
                    User user = ApiObjectLookupUtils.getUserWithHashId(userId);
                    ApiObjectLookupUtils.refreshUser(user);
                }

                // The callback runs before the success dialog is shown.
                if (callback != null) callback.onSuccess();

                if (successMessage != null) DialogUtils.showCircleSuccessDialogWithMessage(getActivity(), successMessage);

            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {

                LOGGER.warn("onFailure");
                isMyOwnProject = false;

                // There are three outcomes. An out-of-sync error code gets its own dialog, any
                // other non-null response gets a failure dialog, and a null response shows no
                // dialog. The callback is told in every case.
                if (
                        baseResponse != null &&
                        baseResponse.errorCode == ErrorCode.UZ_ERROR_CODE_OBJECT_OUT_OF_SYNC.getValue()) {
                    DialogUtils.showCircleOutOfSyncDialogWithMessage(getActivity(), FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getActivity(), baseResponse));
                } else {
                    if (baseResponse != null) {

                        String selfHashId = TalnoRenSession.getInstance().getGlobalDelta().self.hashId;
                        int roleTypeForIssue = ApiObjectLookupUtils.getUserRoleTypeForIssue(issue, selfHashId);

                        boolean isOwner;

                        // isOwner is true only when the session's own user has role 1 on the
                        // issue, and it is passed to the failure dialog.
                        if (roleTypeForIssue != 1) {
                            isOwner = false;
                        } else {
                            isOwner = true;
                        }
                        DialogUtils.showCircleFailureDialogWithMessage(getActivity(), baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getActivity(), baseResponse), isOwner);
                    }
                }

                if (callback != null) callback.onFailure(baseResponse);
            }
        };

        IssueActionRequest request = new IssueActionRequest(issueId, snapshotHash, action, issueName, text, inResponseTo);

        // Runs the request on an async task. This method returns at once, and results arrive later
        // through the controller's onSuccess or onFailure.
        new ApiCallAsyncTask(controller, request).execute();
    }
}
