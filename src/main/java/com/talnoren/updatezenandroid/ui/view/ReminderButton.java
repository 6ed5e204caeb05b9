package com.talnoren.updatezenandroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.talnoren.updatezenandroid.R;

/**
 * A reminder option that is on or off. Unlike a toggle button, a click doesn't switch it: the
 * screen does, through {@link #toggle()} or {@link #setOn(boolean)}. An option that is on is
 * selected and drawn filled.
 */
public final class ReminderButton extends Button {

    private boolean _isOn;

    public ReminderButton(Context context) {
        super(context);
        showState();
    }

    public ReminderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
    }

    public ReminderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        showState();
    }

    public boolean isOn() {
        return _isOn;
    }

    public void setOn(boolean isOn) {
        _isOn = isOn;
        showState();
    }

    public void toggle() {
        setOn(!_isOn);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        showState();
    }

    private void showState() {
        setSelected(_isOn);
        setBackgroundResource(_isOn ? R.color.malibu : R.color.bg_widget);
        int textColor = _isOn ? R.color.bg_widget : isEnabled() ? R.color.malibu : R.color.button_gray;
        setTextColor(getResources().getColor(textColor));
    }
}
