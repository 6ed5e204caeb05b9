/*
 * Lets the user edit the team's reminder schedule (frequency, days and time of day) on a working
 * copy of the shared reminder settings, and then send that copy to the server. Each tap on an
 * option button writes the choice into the copy, and then refresh() rebuilds every button's state
 * from it. To do that, resetReminderButtons() disables every ReminderButton under the container
 * and switches it off, and refresh() then re-enables and lights only the buttons that match the
 * copy. Saving sends the copy for the first team in the session's team list. On success the copy
 * is serialized onto that team, and the shared lookup is asked to reload its reminder settings.
 * The working copy is the only state the methods share.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.ReminderSettingsValues;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.ReminderSettings;
import com.talnoren.updatezenandroid.http.model.Team;
import com.talnoren.updatezenandroid.http.request.SaveTeamReminderSettingsRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.ui.view.ReminderButton;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.FriendlyErrorMessageUtils;
import com.talnoren.updatezenandroid.util.JsonUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.ViewUtils;

import java.util.List;

public final class TeamRemindersActivity extends BaseTalnoRenActivity {
    
    private static final Logger LOGGER = new Logger(TeamRemindersActivity.class);
    
    /**
     * Day numbers 0 to 6 serve both as the values stored in the settings and as indexes into
     * refresh()'s dayOptions array, so a day's number and its button's position must stay aligned.
     */
    private static final int[] DAYS_OF_WEEK = new int[]{0, 1, 2, 3, 4, 5, 6};

    /**
     * This is the working copy that the buttons edit. onCreate must set it before the first
     * refresh(), because refresh() reads its frequency straight away.
     */
    private ReminderSettings _reminderSettings;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_team_reminders);
        
        // Falls back to a fresh settings object when none has been loaded, so the screen can still
        // open. Edits go to a copy, so leaving without saving keeps the stored settings.
        _reminderSettings = ApiObjectLookupUtils.getREMINDER_SETTINGS() == null ? new ReminderSettings()
                : JsonUtils.<ReminderSettings>deserializeJsonIntoType(JsonUtils.serializeJson(ApiObjectLookupUtils.getREMINDER_SETTINGS()), ReminderSettings.class);
        
        // Draws the initial button states from the copy.
        refresh();
    }

    /**
     * All option buttons share this click handler. The toggle below is only visual, because
     * refresh() at the end switches every button off and lights buttons again purely from the
     * settings fields.
     */
    public void reminderOptionOnClick(View v) {
        ReminderButton reminderButton = (ReminderButton)v;
        // After this toggle, isOn() reports the new state that is passed to dayClicked. For
        // example, tapping a day button that was off passes true, so the day is added.
        reminderButton.toggle();
        
        int id = reminderButton.getId();
        
        switch (id) {
            case R.id.team_reminders_daily_button:
                _reminderSettings.frequency = "daily";
                break;
            case R.id.team_reminders_weekly_button:
                _reminderSettings.frequency = "weekly";
                break;
            case R.id.team_reminders_never_button:
                _reminderSettings.frequency = "never";
                break;
            // Button 7 maps to day 6 and buttons 1 to 6 map to days 0 to 5, so button n holds day
            // n-1. This matches the order of dayOptions in refresh().
            case R.id.team_reminders_day_option_7_button:
                dayClicked(DAYS_OF_WEEK[6], reminderButton.isOn());
                break;
            case R.id.team_reminders_day_option_1_button:
                dayClicked(DAYS_OF_WEEK[0], reminderButton.isOn());
                break;
            case R.id.team_reminders_day_option_2_button:
                dayClicked(DAYS_OF_WEEK[1], reminderButton.isOn());
                break;
            case R.id.team_reminders_day_option_3_button:
                dayClicked(DAYS_OF_WEEK[2], reminderButton.isOn());
                break;
            case R.id.team_reminders_day_option_4_button:
                dayClicked(DAYS_OF_WEEK[3], reminderButton.isOn());
                break;
            case R.id.team_reminders_day_option_5_button:
                dayClicked(DAYS_OF_WEEK[4], reminderButton.isOn());
                break;
            case R.id.team_reminders_day_option_6_button:
                dayClicked(DAYS_OF_WEEK[5], reminderButton.isOn());
                break;
            // Time buttons store the matching entry of TIME_OPTIONS, and refresh() lights a time
            // button by comparing against those same entries.
            case R.id.team_reminders_time_option_1_button:
                _reminderSettings.timeOfDay = ReminderSettingsValues.TIME_OPTIONS[0];
                break;
            case R.id.team_reminders_time_option_2_button:
                _reminderSettings.timeOfDay = ReminderSettingsValues.TIME_OPTIONS[1];
                break;
            case R.id.team_reminders_time_option_3_button:
                _reminderSettings.timeOfDay = ReminderSettingsValues.TIME_OPTIONS[2];
                break;
            // An unrecognized id changes no setting but still goes through refresh(), which
            // redraws the button as before.
            default:
                break;
        }
        
        refresh();
    }
    
    /**
     * Sends the working copy for the team at index 0 of the session's teams. If that list is
     * empty, get(0) throws IndexOutOfBoundsException.
     */
    public void saveOnClick(View v) {

        // Declared final so the anonymous callback can write the saved settings back onto this
        // same team object.
        final Team team = ApiObjectLookupUtils.getTeamsForSelf().get(0);
        
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this) {
            @Override
            protected void onSuccess(BaseResponse baseResponse) {
                
                DialogUtils.showCircleSuccessDialogWithMessage(TeamRemindersActivity.this, getString(R.string.success_settings_saved));
                // The session's team takes the saved settings, so the shared settings reload them.
                team.reminderSettings = JsonUtils.serializeJson(_reminderSettings);
                ApiObjectLookupUtils.refreshReminderSettings();
            }

            @Override
            protected void onFailure(BaseResponse baseResponse) {
                LOGGER.warn("onFailure");
            	
                DialogUtils.showCircleFailureDialogWithMessage(TeamRemindersActivity.this, baseResponse.errorCode, FriendlyErrorMessageUtils.getErrorMessageForBaseResponse(TeamRemindersActivity.this, baseResponse), ApiObjectLookupUtils.isTeamLead());
            }
        }, new SaveTeamReminderSettingsRequest(_reminderSettings, team.hashId));
        // The request runs asynchronously, so this method returns before success or failure is
        // known.
        apiCallAsyncTask.execute();
    }
    
    /**
     * Only daily and weekly change anything here; with any other frequency the tap leaves the
     * settings unchanged.
     */
    private void dayClicked(int dayIndex, boolean isOn) {
        
        // If it is being turned ON, add to the list of days.  Otherwise, remove
        if (_reminderSettings.frequency.equals("daily")) {
            if (isOn) {
                _reminderSettings.daysOfWeek.add(dayIndex);
            }
            else {
                // Boxing the value makes List.remove delete the element equal to the day. The
                // remove(int) overload would instead treat day 3 as a position in the list.
                _reminderSettings.daysOfWeek.remove(Integer.valueOf(dayIndex));
            }
        }
        
        // Else if weekly, the day index is the day of the week
        else if (_reminderSettings.frequency.equals("weekly")) {
            // Weekly keeps a single day, so tapping a second day replaces the first and refresh()
            // then lights only the new one. Tapping the day that is already lit toggles it off,
            // but dayOfWeek is unchanged, so refresh() lights it again.
            _reminderSettings.dayOfWeek = dayIndex;
        }
    }
    
    /**
     * The reset must happen before any toggle below. Each toggle flips the current state, so a
     * button that was still on would end up off.
     */
    private void refresh() {
        ReminderButton dailyButton = (ReminderButton)findViewById(R.id.team_reminders_daily_button);
        ReminderButton weeklyButton = (ReminderButton)findViewById(R.id.team_reminders_weekly_button);
        ReminderButton neverButton = (ReminderButton)findViewById(R.id.team_reminders_never_button);
        
        ReminderButton dayOption1Button = (ReminderButton)findViewById(R.id.team_reminders_day_option_1_button);
        ReminderButton dayOption2Button = (ReminderButton)findViewById(R.id.team_reminders_day_option_2_button);
        ReminderButton dayOption3Button = (ReminderButton)findViewById(R.id.team_reminders_day_option_3_button);
        ReminderButton dayOption4Button = (ReminderButton)findViewById(R.id.team_reminders_day_option_4_button);
        ReminderButton dayOption5Button = (ReminderButton)findViewById(R.id.team_reminders_day_option_5_button);
        ReminderButton dayOption6Button = (ReminderButton)findViewById(R.id.team_reminders_day_option_6_button);
        ReminderButton dayOption7Button = (ReminderButton)findViewById(R.id.team_reminders_day_option_7_button);
        
        // Array position equals day number, so dayOptions[d] is the button for day d: position 0
        // is option 1 and position 6 is option 7.
        ReminderButton[] dayOptions = new ReminderButton[]{dayOption1Button, dayOption2Button, dayOption3Button, dayOption4Button, dayOption5Button, dayOption6Button, dayOption7Button};
        
        ReminderButton timeOption1Button = (ReminderButton)findViewById(R.id.team_reminders_time_option_1_button);
        ReminderButton timeOption2Button = (ReminderButton)findViewById(R.id.team_reminders_time_option_2_button);
        ReminderButton timeOption3Button = (ReminderButton)findViewById(R.id.team_reminders_time_option_3_button);
        
        ReminderButton[] timeOptions = new ReminderButton[]{timeOption1Button, timeOption2Button, timeOption3Button};
        
        // First reset all of the set options
        resetReminderButtons();
        
        // Now we enable all of the buttons and adjust them based on the reminder settings, primarily the frequency value
        dailyButton.setEnabled(true);
        weeklyButton.setEnabled(true);
        neverButton.setEnabled(true);
        
        // If the frequency value is Never, the day of week and time of day options stay disabled
        if (_reminderSettings.frequency.equals("never")) {
            neverButton.toggle();
        }
        else {
            
            // Enable all of the rest of the buttons
            for (ReminderButton rb : dayOptions) {
                rb.setEnabled(true);
            }
            for (ReminderButton rb : timeOptions) {
                rb.setEnabled(true);
            }
            
            // Turn on the button that matches the frequency, and its according day values
            if (_reminderSettings.frequency.equals("daily")) {
                dailyButton.toggle();
                
                for (Integer dayOfWeek : _reminderSettings.daysOfWeek) {
                    // Each stored day must be between 0 and 6, or the array index throws. A day
                    // listed twice would be toggled twice and end up off.
                    dayOptions[dayOfWeek].toggle();
                }
            }
            else if (_reminderSettings.frequency.equals("weekly")) {
                weeklyButton.toggle();
                // dayOfWeek must be between 0 and 6 for this lookup to succeed.
                dayOptions[_reminderSettings.dayOfWeek].toggle();
            }
            
            // Turn ON the time of day button that matches
            if (_reminderSettings.timeOfDay == ReminderSettingsValues.TIME_OPTIONS[0]) {
                timeOptions[0].toggle();
            }
            else if (_reminderSettings.timeOfDay == ReminderSettingsValues.TIME_OPTIONS[1]) {
                timeOptions[1].toggle();
            }
            else if (_reminderSettings.timeOfDay == ReminderSettingsValues.TIME_OPTIONS[2]) {
                timeOptions[2].toggle();
            }
        }
    }
    
    private void resetReminderButtons() {
        // Covers every view that ViewUtils returns for the container. setOn(false) is used instead
        // of toggle so each button ends up off whatever its prior state.
        List<View> views = ViewUtils.getAllChildrenInView(findViewById(R.id.team_reminders_container));
        for (View v : views) {
            if (v instanceof ReminderButton) {
                v.setEnabled(false);
                ((ReminderButton)v).setOn(false);
            }
        }
    }
}
