package app.oblanex;

import android.content.Context;

/* Stand-in for the asset-pack library's service lookup: no store service is on this device, so null. */
public class ServiceResolver {
    public static String find(Context context) {
        return null;
    }
}
