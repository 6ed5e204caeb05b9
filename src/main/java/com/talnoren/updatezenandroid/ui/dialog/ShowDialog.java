/*
 * Builds non-cancelable AlertDialogs with optional positive and negative buttons, plus either a
 * message or an EditText for input, and returns them without showing them. Each factory goes
 * through createAlertDialogBuilder, which sets buttons and cancelability, and then
 * createAlertDialogFromBuilder, which creates the dialog and adds the fullscreen window flag. The
 * input variants return a DialogEditTextHolder so the caller receives both the dialog and its
 * EditText.
 */
package com.talnoren.updatezenandroid.ui.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.talnoren.updatezenandroid.listener.DefaultActionOnClickListener;

public class ShowDialog {

    /**
     * Like createAlertDialogWithInput, but the field uses the email-address input type and starts
     * filled with currentEmail.
     */
    protected static DialogEditTextHolder createAlertDialogWithEmailInput(final Context context, final String currentEmail, final int title,
            final int positiveActionButton, final DialogInterface.OnClickListener positiveActionOnClickListener, final int negativeActionButton,
            final DialogInterface.OnClickListener negativeActionOnClickListener) {
        final Builder builder = createAlertDialogBuilder(context, positiveActionButton, positiveActionOnClickListener, negativeActionButton, negativeActionOnClickListener);
        builder.setTitle(title);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A null currentEmail leaves the field empty, because TextView treats null text as empty.
        input.setText(currentEmail);
        // The EditText replaces the message area, so this dialog has a title but no message.
        builder.setView(input);
        final Dialog dialog = createAlertDialogFromBuilder(builder);
        final DialogEditTextHolder dialogEditTextHolder = new DialogEditTextHolder();
        dialogEditTextHolder.dialog = dialog;
        dialogEditTextHolder.input = input;
        return dialogEditTextHolder;
    }

    /**
     * The three createAlertDialog overloads differ only in whether title and message are resource
     * ids or Strings. The Builder has a matching setter for each kind.
     */
    protected static Dialog createAlertDialog(final Context context, final int title, final int message,
            final int positiveActionButton, final DialogInterface.OnClickListener positiveActionOnClickListener,
            final int negativeActionButton, final DialogInterface.OnClickListener negativeActionOnClickListener) {
        final Builder builder = createAlertDialogBuilder(context, positiveActionButton, positiveActionOnClickListener,
                negativeActionButton, negativeActionOnClickListener);
        builder.setTitle(title);
        builder.setMessage(message);
        return createAlertDialogFromBuilder(builder);
    }
    
    protected static Dialog createAlertDialog(final Context context, final int title, final String message,
            final int positiveActionButton, final DialogInterface.OnClickListener positiveActionOnClickListener,
            final int negativeActionButton, final DialogInterface.OnClickListener negativeActionOnClickListener) {
        final Builder builder = createAlertDialogBuilder(context, positiveActionButton, positiveActionOnClickListener,
                negativeActionButton, negativeActionOnClickListener);
        builder.setTitle(title);
        builder.setMessage(message);
        return createAlertDialogFromBuilder(builder);
    }
    
	protected static Dialog createAlertDialog(final Context context, final String title, final String message, final int positiveActionButton,
			final DialogInterface.OnClickListener positiveActionOnClickListener, final int negativeActionButton,
			final DialogInterface.OnClickListener negativeActionOnClickListener) {
        final Builder builder = createAlertDialogBuilder(context, positiveActionButton, positiveActionOnClickListener,
                negativeActionButton, negativeActionOnClickListener);
        builder.setTitle(title);
        builder.setMessage(message);
        return createAlertDialogFromBuilder(builder);
	}

	// A button id of -1 leaves that button out; a null listener falls back to the default one.
	private static Builder createAlertDialogBuilder(final Context context, final int positiveActionButton,
            final DialogInterface.OnClickListener positiveActionOnClickListener, final int negativeActionButton,
            final DialogInterface.OnClickListener negativeActionOnClickListener) {
        final Builder builder = new Builder(context);
        // A non-cancelable dialog is not dismissed by the back key or by touches outside it, so
        // only its buttons close it.
        builder.setCancelable(false);
        // For example, showVersionAlertDialog passes -1 with a null listener for the negative
        // side, so only the positive button is added.
        if (positiveActionButton != -1) {
            builder.setPositiveButton(positiveActionButton,
                    positiveActionOnClickListener == null ? new DefaultActionOnClickListener() : positiveActionOnClickListener);
        } 
        if (negativeActionButton != -1) {
        	builder.setNegativeButton(negativeActionButton,
        			negativeActionOnClickListener == null ? new DefaultActionOnClickListener() : negativeActionOnClickListener);
        }
        return builder;
    }

	
    private static AlertDialog createAlertDialogFromBuilder(final Builder builder) {
        // create() builds the dialog without showing it, which lets callers decide whether to show
        // it.
        final AlertDialog alertDialog = builder.create();
        // FLAG_FULLSCREEN hides the status bar while the dialog window is shown.
        alertDialog.getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
        return alertDialog;
    }
	
	
	/**
	 * Plain text input with an empty field and no message. Unlike the email variant, it takes no
	 * initial text.
	 */
	protected static DialogEditTextHolder createAlertDialogWithInput(final Context context, final int title,
			final int positiveActionButton, final DialogInterface.OnClickListener positiveActionOnClickListener,
			final int negativeActionButton, final DialogInterface.OnClickListener negativeActionOnClickListener) {
		final Builder builder = createAlertDialogBuilder(context, positiveActionButton, positiveActionOnClickListener,
				negativeActionButton, negativeActionOnClickListener);
		builder.setTitle(title);
		final EditText input = new EditText(context);
        // Only the text class is set, with no email or other variation.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		final Dialog dialog = createAlertDialogFromBuilder(builder);
		final DialogEditTextHolder dialogEditTextHolder = new DialogEditTextHolder();
		dialogEditTextHolder.dialog = dialog;
		dialogEditTextHolder.input = input;
		return dialogEditTextHolder;
	}
	
	/**
	 * Pairs a created dialog with its input field through public, mutable fields. ShowAlertDialog
	 * copies the input from one holder into a holder supplied by the caller.
	 */
	public static final class DialogEditTextHolder {
		public Dialog dialog;
		public EditText input;
	}
}
