/*
 * A form field made of an EditText and a separate indicator view whose background color reflects
 * whether the text is valid. XML attributes choose the hint, the input type by index into a
 * four-entry table, and a regex index for a FormFieldTextWatcher that checks the text. On each
 * focus change, the watcher's result colors the indicator and is reported to an optional
 * FieldCallback, followed by onFocusChanged. Saved state is nested under each instance's own id,
 * so several instances with the same inner ids keep separate text.
 */
package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.listener.FormFieldTextWatcher;

public final class FormEditText extends RelativeLayout {

    private FieldCallback _callback;
    private EditText _editText;

    /**
     * Indexed by the fieldInputType attribute: 0 email, 1 password, 2 person name with each word
     * capitalized, 3 numbers; 0 is used when the attribute is absent.
     */
    private static final int[] FORM_EDIT_TEXT_INPUT_TYPES = {
            (InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT),
            (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT),
            (InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT),
            InputType.TYPE_CLASS_NUMBER
    };

    private View _view; // Used as View to indicate edit text input is valid

    public FormEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public EditText getEditText() {
        return _editText;
    }

    public View getView() {
        return _view;
    }

    /**
     * May stay null; every use in the focus listener checks for null first.
     */
    public void setCallback(FieldCallback callback) {
        this._callback = callback;
    }

    private void init(final Context context, AttributeSet attrs, int defStyle) {
        // Inflate the layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent is passed only so the layout params are resolved; the view is attached by
        // addView at the end of init, after the listeners are set.
        View view = inflater.inflate(R.layout.form_edit_text, this, false);

        // Set children references
        _editText = (EditText) view.findViewById(R.id.form_edittext);
        _view = view.findViewById(R.id.form_edittext_is_valid_view);

        // An instance created in code without attributes gets no hint, input type, watcher or
        // focus listener, so its indicator never changes color.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText,
                    defStyle, 0);

            String hint = a.getString(R.styleable.FormEditText_fieldHint);
            _editText.setHint(hint);

            int inputType = a.getInteger(R.styleable.FormEditText_fieldInputType, 0);
            _editText.setInputType(FORM_EDIT_TEXT_INPUT_TYPES[inputType]);
            // Password input also gets a transformation method so that the typed characters are
            // masked.
            if (FORM_EDIT_TEXT_INPUT_TYPES[inputType] == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                _editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            // Index into FormFieldTextWatcher.REGEX_TYPES; the first entry is used when the
            // attribute is absent.
            int textRegExType = a.getInteger(R.styleable.FormEditText_fieldRegexType, 0);
            final FormFieldTextWatcher formFieldTextWatcher = new FormFieldTextWatcher(
                    _view, FormFieldTextWatcher.REGEX_TYPES[textRegExType]);
            _editText.addTextChangedListener(formFieldTextWatcher);
            _editText.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Gaining focus with valid text shows the valid color; gaining focus with
                    // invalid text leaves the indicator's color unchanged.
                    if (hasFocus) {
                        if (formFieldTextWatcher.isTextValid()) {
                            _view.setBackgroundColor(context.getResources().getColor(
                                    R.color.form_edittext_valid));
                        }
                    } else {
                        // Leaving with valid text restores the default color and reports valid
                        // input; leaving with invalid text keeps the current color and reports
                        // invalid input.
                        if (formFieldTextWatcher.isTextValid()) {
                            _view.setBackgroundColor(context.getResources().getColor(
                                    R.color.form_edittext_default));
                            if (_callback != null) {
                                _callback.onUserLeftFieldWithValidInput();
                            }
                        } else {
                            if (_callback != null) {
                                _callback.onUserLeftFieldWithInvalidInput();
                            }
                        }
                    }
                    // Runs after any valid or invalid notification, so listeners get the validity
                    // report before the focus change.
                    if (_callback != null) {
                        _callback.onFocusChanged(hasFocus);
                    }
                }
            });

            // Returns the TypedArray once every attribute has been read; it must not be used after
            // this.
            a.recycle();
        }

        addView(view);
    }

    /**
     * The inner field has the same id in every FormEditText, so each keeps its field's state under
     * its own id; otherwise a recreated form shows the last field's text in every field.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Children save into this private array rather than the shared container, where equal
        // inner ids would overwrite each other.
        SparseArray<Parcelable> fieldState = new SparseArray<Parcelable>();
        super.dispatchSaveInstanceState(fieldState);
        Bundle state = new Bundle();
        state.putSparseParcelableArray("fieldState", fieldState);
        // Stored under this view's id, so each FormEditText needs a distinct id to keep its own
        // state.
        container.put(getId(), state);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // When no Bundle is stored under this id, nothing is restored and the field keeps its
        // current text.
        if (container.get(getId()) instanceof Bundle) {
            super.dispatchRestoreInstanceState(((Bundle) container.get(getId())).<Parcelable>getSparseParcelableArray("fieldState"));
        }
    }

    /**
     * Notifications sent from the focus listener set up in init; register one with setCallback.
     */
    public interface FieldCallback {

        /**
         * Called when the user leaves the form field with
         * valid text in it.
         */
        void onUserLeftFieldWithValidInput();

        /**
         * Called when the user leaves the form field with
         * invalid text in it.
         */
        void onUserLeftFieldWithInvalidInput();

        /**
         * Called on every focus gain or loss, after any valid or invalid notification.
         */
        void onFocusChanged(boolean isFocused);
    }
}
