/*
 * Runs one of the container's three view updates, chosen by the integer fixed at construction.
 */
package com.talnoren.updatezenandroid.ui.helper;

public class MyTeamRunnable implements Runnable {

    private MyTeamActivityContainer container;
    private int val;

    public MyTeamRunnable(MyTeamActivityContainer c, int value) {
        container = c;
        val = value;
    }

    @Override
    public void run() {
        // Code 0 updates user views, 1 update views and 2 common views; any other value makes run
        // do nothing.
        switch (val) {
            case 0:
                container.updateTheUserViews();
                break;
            case 1:
                container.updateTheUpdateViews();
                break;
            case 2:
                container.updateTheCommonViews();
                break;
            default:
                break;
        }
    }
}
