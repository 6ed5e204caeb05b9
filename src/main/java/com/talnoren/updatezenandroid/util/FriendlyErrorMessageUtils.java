/*
 * Turns a server BaseResponse into a localized, user-facing error string. A null context falls
 * back to the application context. A null response is treated as an offline connection. Otherwise
 * the numeric error code is mapped through ErrorCode to a string resource, and codes without their
 * own case get a generic message.
 */
package com.talnoren.updatezenandroid.util;

import android.content.Context;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.TalnoRenApplication;
import com.talnoren.updatezenandroid.http.constants.ErrorCode;
import com.talnoren.updatezenandroid.http.response.BaseResponse;

public final class FriendlyErrorMessageUtils {

    public static String getErrorMessageForBaseResponse(Context context, BaseResponse baseResponse) {

        if (context == null) {
            //If we don't have a context, fall back to the application context.
            context = TalnoRenApplication.getInstance().getApplicationContext();
        }

        String message = null;

        if (baseResponse == null) {
            //By default assume Internet connection issue
            message = context.getString(R.string.error_internet_connection_offline);
        } else {
            // The int code is converted to the enum so it can be switched on; a code that matches
            // none of the cases below falls to the default.
            ErrorCode errorCode = ErrorCode.fromInt(baseResponse.errorCode);
            switch (errorCode) {

                case UZ_ERROR_CODE_UNKNOWN_ERROR:
                    message = context.getString(R.string.error_UZ_ERROR_CODE_UNKNOWN_ERROR);
                    break;
                case UZ_ERROR_CODE_USER_NOT_FOUND:
                    message = context.getString(R.string.error_UZ_ERROR_CODE_USER_NOT_FOUND);
                    break;
                case UZ_ERROR_CODE_USER_EMAIL_ALREADY_EXISTS:
                    message = context.getString(R.string.error_UZ_ERROR_CODE_USER_EMAIL_ALREADY_EXISTS);
                    break;
                case UZ_ERROR_CODE_OBJECT_OUT_OF_SYNC:
                    message = context.getString(R.string.error_UZ_ERROR_CODE_OBJECT_OUT_OF_SYNC);
                    break;
                case UZ_ERROR_CODE_ISSUE_ALREADY_EXISTS:
                    message = context.getString(R.string.error_UZ_ERROR_CODE_ISSUE_ALREADY_EXISTS);
                    break;
                case UZ_ERROR_CODE_INVITATION_ALREADY_PENDING:
                    message = context.getString(R.string.error_UZ_ERROR_CODE_INVITATION_ALREADY_PENDING);
                    break;
                case UZ_ERROR_CODE_TEAM_READ_ONLY:
                    // Read-only team errors show the server's own text: description when present,
                    // otherwise the message inside _description, which must then be non-null.
                    message = baseResponse.description != null ? baseResponse.description : baseResponse._description.message;
                    break;
                case UZ_ERROR_CODE_USER_CANNOT_CHANGE_PASSWORD:
                    message = context.getString(R.string.error_password_cannot_be_changed);
                    break;
                // Every code without its own case gets the generic error_oops message.
                default:
                    message = context.getString(R.string.error_oops);
            }
        }

        return message;
    }

    private FriendlyErrorMessageUtils() {
        //Do not instantiate.
    }
}
