/*
 * On click, opens the eXportitClient activity from the permission screen and finishes that screen,
 * so going back does not return to it.
 */
package app.audioplayer;

import android.content.Intent;
import android.view.View;

import com.lorvivan.exportitcli.activity.CheckForClientPermissions;
import com.lorvivan.exportitcli.activity.eXportitClient;

public class OpenMainListener implements View.OnClickListener{
    // The calling activity
    public final CheckForClientPermissions permissionActivity;

    /**
     * Constructor
     *
     * @param activity The {@link CheckForClientPermissions} object
     */
    public OpenMainListener(CheckForClientPermissions activity) {
        this.permissionActivity = activity;
    }

    @Override
    public void onClick(View view) {
            Intent intent = new Intent(permissionActivity, eXportitClient.class);
            permissionActivity.startActivity(intent);
            // finish() runs after startActivity(), so the new screen is launched before this one
            // closes.
            permissionActivity.finish();
        }
}
