package contextutil;

import android.content.Context;
import android.os.Process;

/** Permission check over the framework's own call. */
public class PermissionStatus {

    /**
     * Returns the framework's granted or denied result for this process's own pid and uid.
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
