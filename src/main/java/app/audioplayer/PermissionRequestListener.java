/*
 * On click, asks the system for the read permissions listed in CheckForClientPermissions, using
 * the permission screen's stored context as the requesting activity.
 */
package app.audioplayer;

import android.app.Activity;
import android.view.View;

import activityutil.PermissionCompat;
import com.lorvivan.exportitcli.activity.CheckForClientPermissions;

public class PermissionRequestListener implements View.OnClickListener {

    /** A handle to the calling activity */
    public final CheckForClientPermissions permissionActivity;

    /**
     * Constructor
     *
     * @param activity The {@link CheckForClientPermissions} object
     */
    public PermissionRequestListener(CheckForClientPermissions activity) {
        permissionActivity = activity;
    }

    @Override
    public void onClick(View view) {
            // The cast requires the stored context to be an Activity; any other kind of context
            // throws ClassCastException here.
            Activity activity = (Activity) permissionActivity.context;
            PermissionCompat.requestPermissions(activity, CheckForClientPermissions.readPermissions, 11);
        }
}
