/*
 * Screen in the navigation drawer with a send button that asks the server to email a report.
 * sendOnClick builds a controller whose onSuccess shows a success dialog and whose onFailure logs
 * and shows a failure dialog. It pairs that controller with an empty EmailReportRequest in an
 * ApiCallAsyncTask and executes it. The outcome arrives later through the controller callbacks.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.view.View;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.request.EmailReportRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.Logger;

public final class ExcelReportActivity extends BaseNavigationDrawerActivity
{
    private static final Logger LOGGER = new Logger(ExcelReportActivity.class);

    @Override
    protected int getLayoutResourceId()
    {
         return R.layout.activity_excel_report;
    }

    @Override
    protected int getNavigationDrawerItemType()
    {
        return 7;
    }

    /**
     * Public and taking a View so a layout click attribute can reach it. Each tap creates and
     * executes its own controller and task, with nothing checking whether an earlier request is
     * still running.
     */
    public void sendOnClick(View view)
    {
        final BaseApiMethodAsyncTaskController<BaseResponse> emailReportApiMethodAsyncTaskController = new BaseApiMethodAsyncTaskController<BaseResponse>(ExcelReportActivity.this)
        {
            @Override
            protected void onSuccess(final BaseResponse response)
            {
                DialogUtils.showCircleSuccessDialogWithMessage(ExcelReportActivity.this, getString(R.string.success_excel_report_email_sent));
            }

            @Override
            protected void onFailure(final BaseResponse response)
            {
                LOGGER.warn("onFailure");
                // The dialog helper gets the response error code, a friendly message built from
                // the response, and whether the current user is a team lead.
                DialogUtils.showCircleFailureDialogWithMessage(ExcelReportActivity.this, response.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(getApplicationContext(), response), ApiObjectLookupUtils.isTeamLead());
            }
        };

        final EmailReportRequest emailReportRequest = new EmailReportRequest();
        final ApiCallAsyncTask<BaseResponse, EmailReportRequest> emailReportApiCallAsyncTask = new ApiCallAsyncTask<>(emailReportApiMethodAsyncTaskController, emailReportRequest);
        emailReportApiCallAsyncTask.execute();
    }
}
