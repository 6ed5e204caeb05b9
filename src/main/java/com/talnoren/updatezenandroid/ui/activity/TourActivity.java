/*
 * Shows a six-page swipeable tour whose text and images depend on the user-mode extra (team lead
 * or member), and sends an activity-log request when it opens. onCreate builds the tour items,
 * wraps each one in a TourItemFragment with a callback, and hands them to the ViewPager through
 * the adapter. The fragments call back to attach their page indicator to the pager and to end the
 * tour. When the tour ends, a launch-time tour opens StartActivity. A tour opened with the
 * start-team flag tells the server it was seen. If that call succeeds, it opens the team page or a
 * project list; if it fails, it clears the stored token and returns to StartActivity. userMode is
 * set in onCreate and read again when the tour is marked as seen.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.constants.UserMode;
import com.talnoren.updatezenandroid.controller.TourItemFragmentPagerAdapter;
import com.talnoren.updatezenandroid.global.TalnoRenSession;
import com.talnoren.updatezenandroid.http.async.ApiCallAsyncTask;
import com.talnoren.updatezenandroid.http.async.controller.BaseApiMethodAsyncTaskController;
import com.talnoren.updatezenandroid.http.model.Self;
import com.talnoren.updatezenandroid.http.model.User;
import com.talnoren.updatezenandroid.http.request.LogActRequest;
import com.talnoren.updatezenandroid.http.request.SawPromptRequest;
import com.talnoren.updatezenandroid.http.response.BaseResponse;
import com.talnoren.updatezenandroid.model.TourItem;
import com.talnoren.updatezenandroid.persistence.AppPrefs;
import com.talnoren.updatezenandroid.ui.fragment.TourItemFragment;
import com.talnoren.updatezenandroid.ui.view.CirclePageIndicator;
import com.talnoren.updatezenandroid.util.ApiObjectLookupUtils;
import com.talnoren.updatezenandroid.util.DialogUtils;
import com.talnoren.updatezenandroid.util.Logger;
import com.talnoren.updatezenandroid.util.UZAnalyticsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TourActivity extends FragmentActivity {
    
    private static final Logger LOGGER = new Logger(TourActivity.class);
    
    /**
     * When this extra is missing, onCreate defaults to team-lead mode.
     */
    private static final String EXTRA_USER_MODE = "EXTRA_USER_MODE";                                                        // 1 for team lead
    /**
     * When true, onCreate shows the email-verified dialog, and completing the tour reports it as
     * seen to the server.
     */
    private static final String EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE = "EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE";
    /**
     * When true, completing the tour opens StartActivity. This flag is checked before the
     * start-team flag, so it wins if both are set.
     */
    private static final String EXTRA_TOUR_DURING_LAUNCH = "EXTRA_TOUR_DURING_LAUNCH";
    /**
     * When this extra is absent, the member tour takes the first name of the session's first team
     * lead.
     */
    private static final String EXTRA_TEAM_LEAD_FIRST_NAME = "EXTRA_TEAM_LEAD_FIRST_NAME";                                  // Used in the team member tour texts
    
    /**
     * Set in onCreate; markTourAsSeen reads it to choose the name of the finish analytics event.
     */
    private int userMode;
    
    /**
     * Sends LogActRequest and only logs the outcome, so a failure never blocks the tour.
     */
    private void ExecuteLogActivityRequest(){
    	ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this, false, false, false) {
            @Override
            protected void onSuccess(BaseResponse baseResponse) {
            	LOGGER.debug("LogActRequest successful");          	   
            }
            @Override
            protected void onFailure(BaseResponse baseResponse) {
            	LOGGER.debug("LogActRequest failed: " + baseResponse.errorCode);
            }
        }, new LogActRequest());
        apiCallAsyncTask.execute();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Issued on every creation of the activity, before any layout is set.
        ExecuteLogActivityRequest();
        // Phones are locked to portrait, while tablets keep the default orientation.
        if(!getResources().getBoolean(R.bool.is_tablet))
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Android requires requestWindowFeature to be called before content is added, so it must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tour);
        
        // Show a confirmation message if the user has come from clicking a click verification link
        // in an email they have received
        if (getIntent().getBooleanExtra(EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE, false)) {
            DialogUtils.showCircleSuccessDialogWithMessage(this, getString(R.string.success_email_has_been_verified));
        }
        
        // Get the user mode
        userMode = getIntent().getIntExtra(EXTRA_USER_MODE, UserMode.USER_MODE_TEAM_LEAD);
        
        List<TourItem> tourItems = initTourItemsForUserMode(userMode);
        
        // Init the view pager that will contain the items
        final ViewPager viewPager = (ViewPager)findViewById(R.id.tour_items_viewpager);
        // Fragments are added in the same order as tourItems, and that order becomes the page
        // order.
        List<TourItemFragment> tourItemFragments = new ArrayList<TourItemFragment>();
        
        // Create the fragments and add them to an array
        for (int i = 0; i < tourItems.size(); i++) {
            TourItemFragment frag = TourItemFragment.createInstance(tourItems.get(i));
            tourItemFragments.add(frag);
            // Each fragment gets its own callback, but all of them bind their indicator to the
            // same pager. viewPager is declared final so these anonymous classes can capture it.
            frag.setTourItemFragmentCallback(new TourItemFragment.TourItemFragmentCallback() {
                @Override
                public void setViewPagerForCirclePageIndicator(CirclePageIndicator circlePageIndicator) {
                    // Now we can fully configure the circle pager indicator
                    circlePageIndicator.setViewPager(viewPager);
                }
                
                @Override
                public void completeTour() {
                    
                    // If this came from the Start Activity first launch screen
                    if (getIntent().getBooleanExtra(EXTRA_TOUR_DURING_LAUNCH, false)) {
                        Intent i = new Intent(TourActivity.this, StartActivity.class);
                        startActivity(i);
                    }
                    
                    // Here we mark the tour as seen and then proceed to the next screen
                    else if (getIntent().getBooleanExtra(EXTRA_START_TEAM_ACTIVITY_ON_COMPLETE, false)) {
                        markTourAsSeen();
                    }
                    // finish() runs in every branch. In the start-team branch, markTourAsSeen has
                    // only started its request at this point; the next screen is opened later by
                    // that request's callback. With neither flag set, the tour simply closes.
                    finish();
                }
            });
        }
        
        // Init the Adapter
        TourItemFragmentPagerAdapter tourItemFragmentPagerAdapter = new TourItemFragmentPagerAdapter(getSupportFragmentManager(), tourItemFragments);
        viewPager.setAdapter(tourItemFragmentPagerAdapter);
    }
    
    /**
     * Always returns exactly six items, with _index 0 to 5 in page order. The analytics start
     * event is logged here as a side effect.
     */
    private List<TourItem> initTourItemsForUserMode(int userMode) {
        List<TourItem> tourItems = new ArrayList<TourItem>();
        
        TourItem tourItem1 = new TourItem();
        TourItem tourItem2 = new TourItem();
        TourItem tourItem3 = new TourItem();
        TourItem tourItem4 = new TourItem();
        TourItem tourItem5 = new TourItem();
        TourItem tourItem6 = new TourItem();
        
        // 1 for team lead
        if (userMode == UserMode.USER_MODE_TEAM_LEAD) {
            UZAnalyticsLogger.logEventWithName(this, "tour_lead_started");
            
            // Team Lead's Tour
            tourItem1._title = getString(R.string.tl_tour_item_1_title);
            tourItem1._message = getString(R.string.tl_tour_item_1_message);
            tourItem1._backgroundDrawableId = R.drawable.tl_tour1;
            tourItem1.isTeamLead = true;
            
            tourItem2._title = getString(R.string.tl_tour_item_2_title);
            tourItem2._message = getString(R.string.tl_tour_item_2_message);
            tourItem2._backgroundDrawableId = R.drawable.tl_tour2;
            tourItem2.isTeamLead = true;
            
            tourItem3._title = getString(R.string.tl_tour_item_3_title);
            tourItem3._message = getString(R.string.tl_tour_item_3_message);
            tourItem3._backgroundDrawableId = R.drawable.tl_tour3;
            tourItem3.isTeamLead = true;
            
            tourItem4._title = getString(R.string.tl_tour_item_4_title);
            tourItem4._message = getString(R.string.tl_tour_item_4_message);
            tourItem4._backgroundDrawableId = R.drawable.tl_tour4;
            tourItem4.isTeamLead = true;
            
            tourItem5._title = getString(R.string.tl_tour_item_5_title);
            tourItem5._message = getString(R.string.tl_tour_item_5_message);
            tourItem5._backgroundDrawableId = R.drawable.tl_tour5;
            tourItem5.isTeamLead = true;
            
            tourItem6._title = getString(R.string.tl_tour_item_6_title);
            tourItem6._message = getString(R.string.tl_tour_item_6_message);
            tourItem6._backgroundDrawableId = R.drawable.tl_tour6;
            tourItem6.isTeamLead = true;
        }
        else {
            UZAnalyticsLogger.logEventWithName(this, "tour_member_started");
            
            String teamLeadFirstName = getIntent().getStringExtra(EXTRA_TEAM_LEAD_FIRST_NAME);
            
            // If a first name was not passed in (which is possible), pull it off of the list of team lead for self 
            if (teamLeadFirstName == null) {
                // get(0) throws if the session lists no team leads. Only null triggers this
                // lookup, so an explicit empty-string extra is used as it is.
                User teamLead = ApiObjectLookupUtils.getTeamLeadsForSelf().get(0);
                teamLeadFirstName = teamLead.firstName;
            }
            
            // Team Member's Tour
            
            // Item 1 includes having a headline
            tourItem1._title = getString(R.string.tm_tour_item_1_title);
            // Fills the team lead's first name into the placeholder of the resource format string.
            tourItem1._message = String.format(Locale.US, getString(R.string.tm_tour_item_1_message), teamLeadFirstName);
            tourItem1._backgroundDrawableId = R.drawable.tm_tour1;
            tourItem1.isTeamLead = false;
            
            // Items 2 to 5 do not have headlines
            
            tourItem2._title = null;
            tourItem2._message = String.format(Locale.US, getString(R.string.tm_tour_item_2_message), teamLeadFirstName);
            tourItem2._backgroundDrawableId = R.drawable.tm_tour2;
            tourItem2.isTeamLead = false;

            tourItem3._title = null;
            tourItem3._message = String.format(Locale.US, getString(R.string.tm_tour_item_3_message), teamLeadFirstName);
            tourItem3._backgroundDrawableId = R.drawable.tm_tour3;
            tourItem3.isTeamLead = false;

            tourItem4._title = null;
            // Page 4 is the only member page whose message does not take the name, so its string
            // is used unformatted.
            tourItem4._message = getString(R.string.tm_tour_item_4_message);
            tourItem4._backgroundDrawableId = R.drawable.tm_tour4;
            tourItem4.isTeamLead = false;

            tourItem5._title = null;
            tourItem5._message = String.format(Locale.US, getString(R.string.tm_tour_item_5_message), teamLeadFirstName);
            tourItem5._backgroundDrawableId = R.drawable.tm_tour5;
            tourItem5.isTeamLead = false;

            tourItem6._title = getString(R.string.tm_tour_item_6_title);
            tourItem6._message = String.format(Locale.US, getString(R.string.tm_tour_item_6_message), teamLeadFirstName);
            tourItem6._backgroundDrawableId = R.drawable.tm_tour6;
            tourItem6.isTeamLead = false;
        }
        
        // Set the indices
        tourItem1._index = 0;
        tourItem2._index = 1;
        tourItem3._index = 2;
        tourItem4._index = 3;
        tourItem5._index = 4;
        tourItem6._index = 5;
        
        // Add to the array
        tourItems.add(tourItem1);
        tourItems.add(tourItem2);
        tourItems.add(tourItem3);
        tourItems.add(tourItem4);
        tourItems.add(tourItem5);
        tourItems.add(tourItem6);
        
        return tourItems;
    }
    
    /**
     * Logs the finish event, then sends SawPromptRequest(1, null); which screen follows depends on
     * the result of that request.
     */
    private void markTourAsSeen() {
    	
        UZAnalyticsLogger.logEventWithName(this, userMode == UserMode.USER_MODE_TEAM_LEAD ? "tour_lead_finished" : "tour_member_finished");
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new BaseApiMethodAsyncTaskController<BaseResponse>(this, true, false, true) {
            
            @Override
            protected void onSuccess(BaseResponse response) {
                
                // If user is Team Lead launch the team lead's team
                if (ApiObjectLookupUtils.isTeamLead()) {
                    
                	Intent intent = new Intent(TourActivity.this, MyTeamActivity.class);
                    
                    // We clear the task so that the Back button only takes them to the team page
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Otherwise show the projects list for a team lead other than self
                else {
                	
                    // get teamLead hashid
                    List<User> teamLeads = ApiObjectLookupUtils.getTeamLeadsForSelf();
                	// The session's self is compared with each team lead to skip the user's own
                	// entry.
                	Self self = TalnoRenSession.getInstance().getGlobalDelta().self;
                	
                	// try to find a team lead that is different then self and select that
                	User teamLead = null;
                    // Picks the first team lead whose hashId differs from self's. For example,
                    // with leads [self, A, B] it picks A.
                    for (User user : teamLeads) {
                    	if (!user.hashId.equals(self.hashId)) {
                    		teamLead = user;
                    		break;
                    	}
                    }
                    
                    Intent intent = new Intent(TourActivity.this, MyProjectsListActivity.class);
                    // Opens the project list for the chosen lead, passing an empty issue id.
                    intent.putExtra("EXTRA_TEAM_LEAD_ID", teamLead.hashId);
                    intent.putExtra("EXTRA_ISSUE_ID", "");
                    
                    // We clear the task so that the Back button does not return to the tour
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    
                    startActivity(intent);
                }
            }
            
            @Override
            protected void onFailure(BaseResponse baseResponse) {
            	LOGGER.warn("onFailure");
                
            	// clear out token value 
            	AppPrefs.getInstance().setToken(null);
                
                // Start the start activity.
                Intent i = new Intent(TourActivity.this, StartActivity.class);
                startActivity(i);
                // StartActivity opens without clearing the task, so this finish() removes the tour
                // from the back stack.
                finish();
            }
        }, new SawPromptRequest(1, null));
        apiCallAsyncTask.execute();
    }
}
