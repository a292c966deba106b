/*
 * Holds process-wide static state: the current Activity, two port arrays that start empty, a
 * ten-slot counter array of zeros and the default language list. The setters store the given
 * references without copying them.
 */
package app.audioplayer;

import android.app.Activity;

import java.util.ArrayList;

public class AppState {

    public static Activity activity;
    public static int[] ports = {};
    public static int[] extraPorts = {};
    public static int [] counts = {0,0,0,0,0,0,0,0,0,0};
    public static ArrayList<LanguageItem> defaultLanguages = new ArrayList<LanguageItem>();

    public static int[] getPorts(){ return ports;}

    public static void setActivity(Activity activity) {
        AppState.activity = activity;
    }

    public static void setDefaultLanguages(ArrayList<LanguageItem> languages) { defaultLanguages = languages; }

    public AppState(){}


}
