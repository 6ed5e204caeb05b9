package com.talnoren.updatezenandroid.ui.helper;

import com.talnoren.updatezenandroid.ui.activity.MyTeamActivity;

/**
 * Holds one MyTeamActivity and forwards each update call to it; MyTeamRunnable picks which call by
 * code.
 */
public class MyTeamActivityContainer {

    private MyTeamActivity myTeamActivty;

    public MyTeamActivityContainer(MyTeamActivity mTa) {
        myTeamActivty = mTa;
    }

    public void updateTheUserViews() {
        myTeamActivty.updateMyUserView();
    }

    public void updateTheUpdateViews() {
        myTeamActivty.updateMyUpdateView();
    }

    public void updateTheCommonViews() {
        myTeamActivty.updateMyCommonView();
    }
}
