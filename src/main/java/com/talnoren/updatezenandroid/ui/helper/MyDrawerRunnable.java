/*
 * Adapts a MyDrawerHelper to Runnable so the drawer refresh can be handed to anything that runs
 * Runnables; each run calls loadViews once.
 */
package com.talnoren.updatezenandroid.ui.helper;

public class MyDrawerRunnable implements Runnable {

    private MyDrawerHelper drawerHelper;

    /**
     * Constructor.
     *
     * @param drawerHelper {@link MyDrawerHelper}
     */
    public MyDrawerRunnable(MyDrawerHelper drawerHelper) {
        this.drawerHelper = drawerHelper;
    }

    /**
     * Runner.
     */
    @Override
    public void run() {
        drawerHelper.loadViews();
    }
}
