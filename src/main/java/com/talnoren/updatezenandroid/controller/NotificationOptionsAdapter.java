/*
 * Lists the notification settings that belong to one user mode, each row showing a type's display
 * name with push and email toggles. Static tables built once at class load give each of the ten
 * type keys a default setting, a display name, a sort position and the mode it belongs to. The
 * constructor and update both pass the caller's map through getSortedKeysFromMap, which adds
 * copies of any missing defaults to that same map and returns the chosen mode's keys in table
 * order. Taps in getView flip flags on the NotificationOption objects held in that map, so the
 * caller's map sees every change.
 */
package com.talnoren.updatezenandroid.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.TalnoRenApplication;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.http.model.NotificationOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are type keys, not options; each row looks its option up in _notificationOptions by key,
 * so every listed key must be present in that map.
 */
public final class NotificationOptionsAdapter extends ArrayAdapter<String> {
	private final Context _context;

    /**
     * This is the caller's map, not a copy: it gains default entries when keys are sorted, and the
     * toggles in getView change its values in place.
     */
    private Map<String, NotificationOption> _notificationOptions;
	
	/**
	 * Matched against NOTIFICATION_TYPE_TO_USER_MODE_MAP to choose which keys are listed, and kept
	 * so update filters by the same mode as the constructor.
	 */
	private int _userMode;

    // All of the possible notification option keys - MAY NOT BE NULL
    public static final String[] NOTIFICATION_TYPES = new String[10];
    // The default state, if an option is not in the user's notification options
    public static final Map<String, NotificationOption> NOTIFICATION_DEFAULT_MAP = new HashMap<String, NotificationOption>();

    private static final Map<String, String> NOTIFICATION_TYPE_TO_NAME_MAP = new HashMap<String, String>();
    /**
     * The comparator in getSortedKeysFromMap unboxes these values, so every key that passes the
     * mode filter needs an entry here.
     */
    private static final Map<String, Integer> NOTIFICATION_TYPE_TO_ORDER_MAP = new HashMap<String, Integer>();
    /**
     * Keys absent from this map are never listed.
     */
    private static final Map<String, Integer> NOTIFICATION_TYPE_TO_USER_MODE_MAP = new HashMap<String, Integer>();

    static {
    	NOTIFICATION_TYPES[0] = "teamLead_tmAcceptsInvitation";
    	NOTIFICATION_TYPES[1] = "teamLead_tmAddsIssue";
    	NOTIFICATION_TYPES[2] = "teamLead_tmUpdatesIssue";
    	NOTIFICATION_TYPES[3] = "teamLead_tmArchivesIssue";
    	NOTIFICATION_TYPES[4] = "teamLead_tmUnarchivesIssue";
    	NOTIFICATION_TYPES[5] = "teamLead_otherTlCommentsOnUpdate";

    	NOTIFICATION_TYPES[6] = "teamMember_tlSuggestsIssue";
    	NOTIFICATION_TYPES[7] = "teamMember_tlRequestsUpdate";
    	NOTIFICATION_TYPES[8] = "teamMember_tlAcknowledgesUpdate";
    	NOTIFICATION_TYPES[9] = "teamMember_tlCommentsOnUpdate";
    	
    	// Push and email are enabled or disabled together for each type, for example both off for
    	// teamLead_tmAddsIssue and both on for teamMember_tlRequestsUpdate.
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[0], NotificationOptionsAdapter.createNotificationOption(true, true));
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[1], NotificationOptionsAdapter.createNotificationOption(false, false));
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[2], NotificationOptionsAdapter.createNotificationOption(true, true));
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[3], NotificationOptionsAdapter.createNotificationOption(false, false));
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[4], NotificationOptionsAdapter.createNotificationOption(false, false));
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[5], NotificationOptionsAdapter.createNotificationOption(false, false));

    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[6], NotificationOptionsAdapter.createNotificationOption(true, true));
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[7], NotificationOptionsAdapter.createNotificationOption(true, true));
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[8], NotificationOptionsAdapter.createNotificationOption(true, true));
    	NOTIFICATION_DEFAULT_MAP.put(NOTIFICATION_TYPES[9], NotificationOptionsAdapter.createNotificationOption(true, true));
    	    	
    	// The display names are resolved once, when the class is first loaded.
    	// TalnoRenApplication.getInstance() must already return a live application by then, and
    	// the names will not follow a later locale change.
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[0],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_0));
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[1],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_1));
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[2],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_2));
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[3],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_3));
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[4],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_4));
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[5],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_5));

    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[6],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_6));
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[7],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_7));
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[8],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_8));
    	NOTIFICATION_TYPE_TO_NAME_MAP.put(NOTIFICATION_TYPES[9],
    			TalnoRenApplication.getInstance().getString(R.string.notifications_type_9));
    	
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[0], 0);
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[1], 1);
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[2], 2);
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[3], 3);
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[4], 4);
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[5], 5);

    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[6], 6);
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[7], 7);
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[8], 8);
    	NOTIFICATION_TYPE_TO_ORDER_MAP.put(NOTIFICATION_TYPES[9], 9);
    	
    	// Indices 0 to 5 go to team lead mode and 6 to 9 to team member mode, so once defaults are
    	// filled in a team lead sees six rows, a team member four, and any other mode value none.
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[0], UserMode.USER_MODE_TEAM_LEAD);
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[1], UserMode.USER_MODE_TEAM_LEAD);
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[2], UserMode.USER_MODE_TEAM_LEAD);
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[3], UserMode.USER_MODE_TEAM_LEAD);
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[4], UserMode.USER_MODE_TEAM_LEAD);
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[5], UserMode.USER_MODE_TEAM_LEAD);

    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[6], UserMode.USER_MODE_TEAM_MEMBER);
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[7], UserMode.USER_MODE_TEAM_MEMBER);
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[8], UserMode.USER_MODE_TEAM_MEMBER);
    	NOTIFICATION_TYPE_TO_USER_MODE_MAP.put(NOTIFICATION_TYPES[9], UserMode.USER_MODE_TEAM_MEMBER);
    }

    /**
     * The key list must be built inside the super call, before the fields are set; building it
     * also writes defaults into notificationOptions, so the map passed in must be mutable.
     */
    public NotificationOptionsAdapter(Context context, Map<String, NotificationOption> notificationOptions, int userMode) {
        super(context, R.layout.listview_item_notification_option, getSortedKeysFromMap(notificationOptions, userMode));

        this._context = context;
        this._notificationOptions = notificationOptions;
        this._userMode = userMode;
    }

    /**
     * Rows are recycled through a holder kept in the view's tag, so findViewById runs only when a
     * row is first inflated. The text, both tints and both click listeners are set again on each
     * bind, so a recycled row never keeps the previous key's state or handlers.
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
    	NotificationOptionHolder holder = null;
    	View item = convertView;

        if (item == null) {
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.listview_item_notification_option, parent, false);
            holder = new NotificationOptionHolder();
            holder.notificationOptionTextView = (TextView) item.findViewById(R.id.listview_item_notification_option_textview);
            holder.notificationOptionPushImageView = (ImageView) item.findViewById(R.id.notifications_option_push_imageview);
            holder.notificationOptionEmailImageView = (ImageView) item.findViewById(R.id.notifications_option_email_imageview);
            item.setTag(holder);
        } else {
            holder = (NotificationOptionHolder)item.getTag();
        }

        String notificationOptionKey = getItem(pos);
        // The key is present because getSortedKeysFromMap filled defaults into this same map
        // before listing it; a null value here would throw on the tint lookups below.
        final NotificationOption notificationOption = _notificationOptions.get(notificationOptionKey);

        holder.notificationOptionTextView.setText(NOTIFICATION_TYPE_TO_NAME_MAP.get(notificationOptionKey));

        // The ios flag drives the push icon: malibu tint when enabled, button_gray when disabled.
        holder.notificationOptionPushImageView.setColorFilter(_context.getResources().getColor(notificationOption.ios
        		? R.color.malibu : R.color.button_gray));
        holder.notificationOptionEmailImageView.setColorFilter(_context.getResources().getColor(notificationOption.email
        		? R.color.malibu : R.color.button_gray));

        // The listener captures this row's option object, so the flip lands in the shared map;
        // notifyDataSetChanged then rebinds the rows so the tint follows the new value.
        holder.notificationOptionPushImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationOption.ios = !notificationOption.ios;
				NotificationOptionsAdapter.this.notifyDataSetChanged();
			}
		});
        
        holder.notificationOptionEmailImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationOption.email = !notificationOption.email;
				NotificationOptionsAdapter.this.notifyDataSetChanged();
			}
		});
        
        return item;
    }
    
    /**
     * The new map gets default entries added exactly as in the constructor, and the items are
     * rebuilt from it using the mode stored at construction.
     */
    public void update(Map<String, NotificationOption> notificationOptions) {
    	this._notificationOptions = notificationOptions;
        this.clear();
        this.addAll(getSortedKeysFromMap(_notificationOptions, _userMode));
    	notifyDataSetChanged();
    }
    
    /**
     * Returns a new list but mutates notificationOptions. Example: team member mode with a map
     * holding only teamMember_tlRequestsUpdate, both flags off; nine defaults are added, the four
     * teamMember keys pass the filter, they sort as tlSuggestsIssue, tlRequestsUpdate,
     * tlAcknowledgesUpdate, tlCommentsOnUpdate, and the existing entry keeps its flags off.
     */
    private static List<String> getSortedKeysFromMap(Map<String, NotificationOption> notificationOptions, int userMode) {
    	// Fill in the defaults if they haven't been set
    	for (Map.Entry<String, NotificationOption> entry : NOTIFICATION_DEFAULT_MAP.entrySet()) {
    		if (!notificationOptions.containsKey(entry.getKey())) {
    			// A fresh copy is inserted rather than the shared default object, so later toggles
    			// in getView never change NOTIFICATION_DEFAULT_MAP.
    			notificationOptions.put(entry.getKey(), createNotificationOption(entry.getValue().ios, entry.getValue().email));
    		}
    	}
    	
       	List<String> notificationOptionKeys = new ArrayList<String>();
    	
    	for (Map.Entry<String, NotificationOption> entry : notificationOptions.entrySet()) {
    		// Keys the tables don't know give null here and are skipped, though they stay in the
    		// map.
    		Integer roleType = NOTIFICATION_TYPE_TO_USER_MODE_MAP.get(entry.getKey());
    		if (roleType != null && roleType == userMode) {
    			notificationOptionKeys.add(entry.getKey());
    		}
    	}
    	
    	// Sort the keys by their display order
        Collections.sort(notificationOptionKeys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
            	int lhsOrder = NOTIFICATION_TYPE_TO_ORDER_MAP.get(lhs);
            	int rhsOrder = NOTIFICATION_TYPE_TO_ORDER_MAP.get(rhs);
            	// Returns 1, 0 or -1 by position, so keys come out in table index order.
            	return (lhsOrder > rhsOrder) ? 1 : (lhsOrder == rhsOrder) ? 0 : -1;
            }
        });
        return notificationOptionKeys;
    }
    
    /**
     * Only ios and email are set; ios holds the push flag.
     */
    private static NotificationOption createNotificationOption(boolean isPushEnabled, boolean isEmailEnabled) {
    	NotificationOption result = new NotificationOption();
    	result.ios = isPushEnabled;
    	result.email = isEmailEnabled;
    	return result;
    }

    /**
     * Row views cached in each row's tag so recycling skips findViewById.
     */
    private static class NotificationOptionHolder {
        public TextView notificationOptionTextView;
        public ImageView notificationOptionPushImageView;
        public ImageView notificationOptionEmailImageView;
    }
}
