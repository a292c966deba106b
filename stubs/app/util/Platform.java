package app.util;

import android.os.Build;

/* Stand-in for the player engine's platform facts. */
public class Platform {
    public static final int sdkInt = Build.VERSION.SDK_INT;
}
