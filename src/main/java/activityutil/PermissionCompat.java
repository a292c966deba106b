package activityutil;

import android.app.Activity;

/** Runtime permission request over the framework's own call. */
public class PermissionCompat {

    /**
     * The result comes back through the activity's onRequestPermissionsResult with this request
     * code.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
