package com.talnoren.updatezenandroid.ui.helper;

import com.talnoren.updatezenandroid.ui.activity.MyTeamActivity;

/**
 * Thread bound to one MyTeamActivity; the only-users flag stays false until setOnlyUsers is called.
 */
public class MyTeamActivityThread extends Thread {

    private MyTeamActivity myTeamActivity;
    private boolean isOnlyUsers;

    public MyTeamActivityThread(MyTeamActivity myTa) {
        myTeamActivity = myTa;
    }

    /**
     * Sets the only-users flag.
     *
     * @param iou boolean
     */
    public void setOnlyUsers(final boolean iou) {
        isOnlyUsers = iou;
    }

    @Override
    public void run() {
    }
}
