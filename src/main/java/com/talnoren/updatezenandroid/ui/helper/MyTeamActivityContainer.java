/*
 * Holds one MyTeamActivity and forwards each of its three update methods to the matching activity
 * method, so MyTeamRunnable can choose which views to refresh by number.
 */
package com.talnoren.updatezenandroid.ui.helper;

import com.talnoren.updatezenandroid.ui.activity.MyTeamActivity;

public class MyTeamActivityContainer {

    private MyTeamActivity myTeamActivity;

    public MyTeamActivityContainer(MyTeamActivity mTa) {
        myTeamActivity = mTa;
    }

    public void updateTheUserViews() {
        myTeamActivity.updateMyUserView();
    }

    public void updateTheUpdateViews() {
        myTeamActivity.updateMyUpdateView();
    }

    public void updateTheCommonViews() {
        myTeamActivity.updateMyCommonView();
    }
}
