/*
 * Runs activity.reloadDevices() whenever this Runnable is posted or executed.
 */
package com.lorvivan.exportitcli.activity;

public class ReloadRunnable implements Runnable {
    public final eXportitClient activity;
    public ReloadRunnable(eXportitClient activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reloadDevices();
    }
}
