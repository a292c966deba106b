/*
 * Shows a splash screen with a zoom-out logo animation after applying the app language. onCreate
 * takes the language saved under "LANGUAGE" in the "DDCSexportitPrefs" preferences, or else the
 * system language, or else English. It sets the locale and any right-to-left direction on the
 * resources, and only then inflates the layout. A delayed task then opens
 * CheckForClientPermissions on API 23 to 28, or eXportitClient otherwise, and finishes this
 * activity.
 */
package com.lorvivan.exportitcli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorvivan.exportitcli.R;

import java.util.Locale;

public class SplashClientTV extends Activity {

    /* Necessary variables */
    public Context context = null;  // save context for later use
    public Locale locale = null;  // Locale for building locale object
    public TextView logoView;
    public String language = "";  // the saved language string
    public String systemLanguage = "en";  // the system language, default to English
    /**
     * Entry 13 is "en", the fallback used when neither the saved nor the system language is
     * listed.
     */
    public String[] languageCodes = {"af", "ar", "am", "az", "be", "bg",
            "bn", "bs", "ca", "cs", "da", "de", "el", "en", "es",
            "et", "fa", "fi", "fr", "gu", "ha", "haw", "iw", "hi",
            "hr", "ht", "hu", "hy", "in", "ig", "it", "ja", "jv",
            "ka", "kk", "km", "kn", "ko", "ku", "ku-rIQ", "ky", "lo",
            "lt", "lv", "mg", "mi", "mk", "ml", "mn", "mr", "ms",
            "my", "nb", "ne", "nl", "ny", "pa", "pl", "ps", "pt",
            "ro", "ru", "sd", "si", "sk", "sl", "sm", "so", "sq",
            "sr", "su", "sv", "sw", "ta", "te", "tg", "th", "tl",
            "tr", "uk", "ur", "uz", "vi", "yo", "zh", "zh-rHK",
            "zh-rTW", "zu"};  // list of supported languages
    /**
     * Index of the matched entry, or 13 after the fallback; only the fallback check reads it here.
     */
    public int languageIndex = 0;  //position in language list in language selector
    public Boolean languageSupported = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getResources();
        /**  read the language string from internal storage   **/

        Context c = getApplicationContext();
        if (c != null) {
            SharedPreferences prefs = c.getSharedPreferences(
                    "DDCSexportitPrefs", Context.MODE_PRIVATE);
            if (prefs != null) {
                // A missing key gives "", which routes to the system-language search below.
                language=prefs.getString("LANGUAGE","");
            }
        }
        // getLanguage() returns a bare code such as "ja", so region entries like "zh-rTW" can
        // match only a stored value.
        systemLanguage = getResources().getConfiguration().locale.getLanguage();

        // Example: with nothing stored and system "ja", the search matches index 31 and language
        // becomes "ja". With system "xx" there is no match, so index 13 supplies "en" below.
        if (language.length() < 2) {
            languageIndex = 0;
            languageSupported = false;
            for (int languageSearchIndex = 0; languageSearchIndex < languageCodes.length; languageSearchIndex++) {
                if (languageCodes[languageSearchIndex].equals(systemLanguage)) {
                    languageIndex = languageSearchIndex;
                    languageSupported = true;
                    language = systemLanguage;
                }
            }
        } else {
            languageIndex = 0;
            languageSupported = false;
            // A stored code missing from the list keeps its value for the locale, because its
            // length is at least 2; only the index falls back to 13.
            for (int languageSearchIndex = 0; languageSearchIndex < languageCodes.length; languageSearchIndex++) {
                if (languageCodes[languageSearchIndex].equals(language)) {
                    languageIndex = languageSearchIndex;
                    languageSupported = true;
                }
            }
        }
        if (!languageSupported) languageIndex = 13;
        if (language.length() < 2) language = languageCodes[languageIndex]; // no usable language, use the default entry

        // Region entries are split into a language and a country; every other code becomes a
        // language-only locale.
        if (language.equals("ku-rIQ")) {
            locale = new Locale("ku","IQ");
        } else if (language.equals("zh-rHK")) {
            locale = new Locale("zh","HK");  // using zh-rHK specifically for Hong Kong the code for Chinese Traditional is zh-rTW for Taiwan
        } else if (language.equals("zh-rTW")) {
            locale = new Locale("zh","TW");  // using zh-rTW for Chinese (Taiwan) in Traditional Chinese
        } else locale = new Locale(language);
        // Sets the process-wide default locale used by locale-sensitive formatting.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        int currentapiVersion = Build.VERSION.SDK_INT;

        config.setLocale(locale);
        // These seven codes force right-to-left layout by passing an Arabic locale to
        // setLayoutDirection.
        if (language.equals("ar") || language.equals("iw") || language.equals("fa")
                || language.equals("ku-rIQ") || language.equals("ps") || language.equals("sd")
                || language.equals("ur")) {
            config.setLayoutDirection(new Locale("ar"));
        }
        if (context != null) {
            // Applied before setContentView, so the splash layout inflates with the chosen locale
            // and direction.
            context.getResources().updateConfiguration(config, dm);
            context.getResources();
        }
        setContentView(R.layout.splashclient);
        logoView = findViewById(R.id.logoText);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        logoView.startAnimation(animation);

        /* Continue after the splash delay */
        context = this;
        // Both branches wait 2000 ms on a Handler tied to the main thread's looper. The activity
        // finishes after starting the next screen, so Back does not return to the splash.
        if ((currentapiVersion >= Build.VERSION_CODES.M)
                && (currentapiVersion < Build.VERSION_CODES.Q)) {
            // api level 23 - 28 runtime permissions
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // API 23 to 28 go through the runtime permission check first.
                    Intent i = new Intent(SplashClientTV.this, CheckForClientPermissions.class);
                    startActivity(i);
                    finish();
                }
            }, 2000);
        } else {
            // otherwise go straight to the main screen
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent i = new Intent(SplashClientTV.this, eXportitClient.class);
                    startActivity(i);
                    finish();
                }
            }, 2000);
        }
    } /*** end of onCreate ***/
}
