/*
 * Checks an edit field's text against one regular expression on each change and paints a separate
 * view's background with a valid or invalid color. Empty text counts as valid. Other text is valid
 * only when the pattern yields a first capture group. Callers read the outcome later through
 * isTextValid.
 */
package com.talnoren.updatezenandroid.listener;

import android.text.Editable;
import android.view.View;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.util.RegexUtil;
import com.talnoren.updatezenandroid.util.StringUtils;

import java.util.regex.Pattern;

public final class FormFieldTextWatcher extends DefaultTextWatcher {
	
	private static final String _GENERAL_TEXT_REGEX = "^((?i)[\\p{L}\\p{M}0-9\\s'\\u2019-]{1,50})$";
	
	/**
	 * Patterns callers can pass in. Each one wraps the text in capture group 1, which
	 * afterTextChanged relies on. For example, the third accepts "O'Neil" but rejects "a@b", since
	 * @ is outside its allowed characters.
	 */
	public static final String[] REGEX_TYPES = new String[] {"(^(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$)", "(^(?i).{8,}+)", _GENERAL_TEXT_REGEX, "^((?i)[a-z,\\s]{1,50})$", "^((?i)[0-9]{1,50})$", "^((?i).{1,30})$"};
	
	private boolean _isTextValid;
	private final View _formFieldValidationView;
	private final Pattern _validationRegex;
	
	public FormFieldTextWatcher(View formFieldValidationView, String validationRegex) {
		_formFieldValidationView = formFieldValidationView;
		_validationRegex = Pattern.compile(validationRegex);
		_isTextValid = true;
	}

	@Override 
    public void afterTextChanged(Editable editable)  
    {
		synchronized (this) {
			final String text = editable.toString();
			if (StringUtils.isStringEmpty(text)) {
				_formFieldValidationView.setBackgroundColor(_formFieldValidationView.getContext().getResources().getColor(R.color.form_edittext_valid));
				_isTextValid = true;
			} else {
				// A null result is taken as no match.
				String matchedText = RegexUtil.findValue(text, _validationRegex, 1);
				if (matchedText == null) {
					_formFieldValidationView.setBackgroundColor(_formFieldValidationView.getContext().getResources().getColor(R.color.form_edittext_invalid));
					_isTextValid = false;
				} else {
					_formFieldValidationView.setBackgroundColor(_formFieldValidationView.getContext().getResources().getColor(R.color.form_edittext_valid));
					_isTextValid = true;
				}
			}
		}
    }

	public boolean isTextValid() {
		return _isTextValid;
	}
	
}
