/*
 * Decides whether storage permissions must be requested before the main screen opens, and applies
 * the app language along the way. onCreate sets the saved or system locale on the resources. On
 * API 23 to 28 it then checks write access and then read access with hasPermissions, and shows
 * showPermissionDialog for the first one missing; otherwise it starts eXportitClient and finishes.
 * The dialog buttons send runtime requests, code 12 for write and 11 for read, and
 * onRequestPermissionsResult carries the chain on, possibly with a second dialog for read access.
 * The context, resources and layoutLtr fields set in onCreate must exist before either of them
 * runs.
 */
package com.lorvivan.exportitcli.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import activityutil.PermissionCompat;
import app.audioplayer.OpenMainListener;
import app.audioplayer.PermissionRequestListener;
import com.lorvivan.exportitcli.R;
import contextutil.PermissionStatus;

import java.util.Locale;

public class CheckForClientPermissions extends Activity{

    /* Necessary variables */
    public Context context = null;  // save context for later use
    /**
     * Reassigned once the locale is applied, so strings read from it, such as the permission
     * messages, come in the chosen language.
     */
    public Resources resources;  // the resources for the string value(s)
    public Locale locale = null;  // Locale for building locale object
    public TextView logoView;
    public String language = "";  // the saved language string
    public String systemLanguage = "en";  // the system language string
    /**
     * Searched for the saved or system language. Entry 13 is "en", the fallback when nothing
     * matches. Region variants use the Android resource spelling, such as "zh-rTW", and are turned
     * into real locales in onCreate.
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
     * Index of the matched language in languageCodes, or 13 when no entry matched.
     */
    public int languageIndex = 0;  //position in language list in language selector
    /**
     * Set to false in onCreate for the seven right-to-left languages; permission messages then get
     * a right-to-left mark in front.
     */
    public Boolean layoutLtr = true;
    public Boolean languageSupported = false;
    public String permissionMessage = "";
    /**
     * Single-entry arrays passed both to hasPermissions and to the runtime requests; read requests
     * use code 11 and write requests use code 12.
     */
    public static String[] readPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] writePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Loop counter for the language search in onCreate; once the search ends it equals
     * languageCodes.length.
     */
    public int searchIndex = 0;


    /**
     * Only grantResults[0] is read, because each request asks for one permission. Codes 10, 11 and
     * 12 end in eXportitClient whatever the answer. The one exception is code 12 granting write
     * access while read access is still missing on API 23 to 29: a second dialog is shown and the
     * activity stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Left unassigned here; each case assigns it before reading it.
        boolean allowed;

        switch (requestCode) {
            // Codes 1 and 4 only compute allowed, and no screen change follows them.
            case 1:
                if (grantResults.length > 0) {
                    allowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                break;
            case 4:
                if (grantResults.length > 0) {
                    allowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                break;
            // Code 10 opens the main screen on grant, on denial and on an empty result alike.
            case 10:
                if (grantResults.length > 0) {
                    allowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if (allowed) {
                        Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                        this.startActivity(eXportitActivity);
                        finish();
                    } else {
                        Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                        this.startActivity(eXportitActivity);
                        finish();
                    }
                } else { // grantResults is empty
                    Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                    this.startActivity(eXportitActivity);
                    finish();
                }
                break;
            case 11: // result of the read permission request
                if (grantResults.length > 0) {
                    allowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if (allowed) {
                        /* start the main program activity */
                        Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                        this.startActivity(eXportitActivity);
                        finish();
                    } else {
                        // The toast text is a fixed English string, not a resource, and the main
                        // screen opens after it anyway.
                        Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show();
                        Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                        this.startActivity(eXportitActivity);
                        finish();
                    }
                } else { // grantResults is empty
                    Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show();
                    Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                    this.startActivity(eXportitActivity);
                    finish();
                }
                break;
            case 12: // result of the write permission request
                allowed = true;  // an empty result is handled like a granted one
                if (grantResults.length > 0) {
                    allowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                // A denied write request skips the read check and goes straight to the main
                // screen.
                if (!allowed) {
                    Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                    this.startActivity(eXportitActivity);
                    finish();
                } else {
                    // write access granted, ask for read access if still missing
                    if (!hasPermissions(this, readPermissions)) {
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        // The read dialog is shown only on API 23 to 29; on other levels the flow
                        // falls through to the main-screen start below.
                        if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion < Build.VERSION_CODES.R ) {
                            if (!layoutLtr) {
                                permissionMessage = "\u200F" + resources.getString(R.string.server_permissions1);
                            } else {
                                permissionMessage = resources.getString(R.string.server_permissions1);
                            }
                            // Unlike showPermissionDialog, this dialog can be closed with Back but
                            // not by touching outside. Its buttons use listener classes that are
                            // built with this activity.
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.permission_text1);
                            TextView text = dialog.findViewById(R.id.title);
                            text.setText(resources.getString(R.string.app_namecl));
                            text = dialog.findViewById(R.id.permissiontext);
                            text.setText(permissionMessage);
                            Button okButton = dialog.findViewById(R.id.permissionOK);
                            okButton.setOnClickListener(new PermissionRequestListener(this));
                            Button cancelButton = dialog.findViewById(R.id.permissionCancel);
                            cancelButton.setOnClickListener(new OpenMainListener(this));
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            // This break leaves the switch, so the main-screen start below is
                            // skipped while the dialog is open.
                            break;
                        }
                    }
                    // Reached when read access is already held or the API level is outside 23 to
                    // 29.
                    Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                    this.startActivity(eXportitActivity);
                    finish();
                }
                break;
        }

    } /*** end of OnRequestPermissionResult ***/

    /**
     * Returns true below API 23, where no runtime check is done, and also for an empty list.
     * Otherwise it returns false at the first permission that PermissionStatus.checkPermission
     * does not report as PERMISSION_GRANTED.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission: permissions) {
                if (PermissionStatus.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * The shown dialog can only be left through its buttons, because Back and touching outside are
     * disabled.
     * Both buttons end in a permission request or in the main screen.
     */
    public void showPermissionDialog(String message) {
        // Needs onCreate to have set context and resources first: both are used here, and context
        // is cast to Activity for the requests.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.permission_text1);
        TextView text = dialog.findViewById(R.id.title);
        text.setText(resources.getString(R.string.app_namecl));
        text = dialog.findViewById(R.id.permissiontext);
        text.setText(message);
        Button okButton = dialog.findViewById(R.id.permissionOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Levels 23 to 28 ask for write access with code 12, level 30 and above opens the
                // main screen, and level 29 and levels below 23 reach the last branch, which asks
                // for read access with code 11. Example: on API 26 OK sends a write request, and
                // its answer arrives in case 12.
                int apiVersion = Build.VERSION.SDK_INT;
                if ((apiVersion < Build.VERSION_CODES.Q)
                        && (apiVersion >= Build.VERSION_CODES.M)) {
                    PermissionCompat.requestPermissions((Activity) context,
                            writePermissions,
                            12);
                } else if (apiVersion > Build.VERSION_CODES.Q) {
                    Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                    startActivity(eXportitActivity);
                    finish();
                } else {
                    PermissionCompat.requestPermissions((Activity) context,
                            readPermissions,
                            11);
                }
            }
        });
        Button cancelButton = dialog.findViewById(R.id.permissionCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not end the flow: it skips the write request and asks for read
                // access with code 11, and that result opens the main screen either way.
                dialog.dismiss();
                PermissionCompat.requestPermissions((Activity) context,
                        readPermissions,
                        11);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashclient);  // content view screen loaded

        logoView = findViewById(R.id.logoText);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        logoView.startAnimation(animation);

        // showPermissionDialog and onRequestPermissionsResult depend on these two fields.
        context = this;
        resources = getResources();

        /**  read the language string from internal storage   **/

        Context c = getApplicationContext();
        if (c != null) {
            SharedPreferences prefs = c.getSharedPreferences(
                    "DDCSexportitPrefs", Context.MODE_PRIVATE);
            if (prefs != null) {
                // A missing key gives "", which sends the code into the system-language branch
                // below.
                language=prefs.getString("LANGUAGE","");
            }
        }
        // Locale.getLanguage() returns a bare code such as "de", so region entries like "zh-rTW"
        // can match only a stored value.
        systemLanguage = getResources().getConfiguration().locale.getLanguage();

        // Example: with no stored value and system "de", the search matches index 11 and language
        // becomes "de". With system "xx" nothing matches, so the index becomes 13 and language
        // becomes "en" below.
        if (language.length() < 2) {
            languageIndex = 0;
            languageSupported = false;
            // There is no break; the codes are unique, so at most one match sets the index.
            for (searchIndex = 0; searchIndex < languageCodes.length; searchIndex++) {
                if (languageCodes[searchIndex].equals(systemLanguage)) {
                    languageIndex = searchIndex;
                    languageSupported = true;
                    language = systemLanguage;
                }
            }
        } else {
            // A stored code that is not in the list leaves languageSupported false. The index
            // falls back to 13, but the stored code itself still builds the locale because its
            // length is at least 2.
            languageIndex = 0;
            languageSupported = false;
            for (searchIndex = 0; searchIndex < languageCodes.length; searchIndex++) {
                if (languageCodes[searchIndex].equals(language)) {
                    languageIndex = searchIndex;
                    languageSupported = true;
                }
            }
        }

        if (!languageSupported) languageIndex = 13; // set to English as default

        if (language.length() < 2) language = languageCodes[languageIndex]; // no usable language, use the default entry

        // Region entries are split into a language and a country here; every other code becomes a
        // language-only locale.
        if (language.equals("ku-rIQ")) {
            locale = new Locale("ku","IQ"); // using ku specifically for central Kurdistan
        } else if (language.equals("zh-rHK")) {
            locale = new Locale("zh","HK");  // using zh-rHK specifically for Hong Kong in Traditional Chinese
        } else if (language.equals("zh-rTW")) {
            locale = new Locale("zh","TW");  // using zh-rTW for Chinese (Taiwan) in Traditional Chinese
        } else locale = new Locale(language);
        // Changes the process-wide default locale used by locale-sensitive formatting.
        Locale.setDefault(locale);
        // This local shadows the field; the field is refreshed after updateConfiguration.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int currentapiVersion = Build.VERSION.SDK_INT;
        configuration.setLocale(locale);
        // These seven codes set layoutLtr to false and force right-to-left direction by passing an
        // Arabic locale to setLayoutDirection.
        if (language.equals("ar") || language.equals("iw") || language.equals("fa")
                || language.equals("ku-rIQ") || language.equals("ps") || language.equals("sd")
                || language.equals("ur")) {
            layoutLtr = false;  // set right to left layout
            configuration.setLayoutDirection(new Locale("ar"));
        } else layoutLtr = true;
        if (context != null) {
            // Applies the new locale to this context's resources; the field is reloaded so later
            // getString calls use it.
            context.getResources().updateConfiguration(configuration, displayMetrics);
            this.resources = context.getResources();
        }

        // Write access is checked before read access, and the first one missing chooses the dialog
        // text: client_permissions1 for write, server_permissions1 for read. The inner conditions
        // also require API 23 or higher, so levels below 23 go straight to the main screen.
        if (currentapiVersion < Build.VERSION_CODES.Q) { // runtime checks only before Android 10
            if ((!hasPermissions(this, writePermissions))
                    && (currentapiVersion < Build.VERSION_CODES.Q)
                    && (currentapiVersion >= Build.VERSION_CODES.M)) {
                if (!layoutLtr) {
                    permissionMessage = "\u200F" + this.resources.getString(R.string.client_permissions1);
                } else {
                    permissionMessage = this.resources.getString(R.string.client_permissions1);
                }
                showPermissionDialog(permissionMessage);
            } else if ((!hasPermissions(this, readPermissions))
                    && (currentapiVersion < Build.VERSION_CODES.Q)
                    && (currentapiVersion >= Build.VERSION_CODES.M)) {
                if (!layoutLtr) {
                    permissionMessage = "\u200F" + this.resources.getString(R.string.server_permissions1);
                } else {
                    permissionMessage = this.resources.getString(R.string.server_permissions1);
                }
                showPermissionDialog(permissionMessage);
            } else {
                /*** go to the main program screen ***/
                Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
                this.startActivity(eXportitActivity);
                finish();
            }
        } else { // for Android 10 and later
            Intent eXportitActivity = new Intent(CheckForClientPermissions.this, eXportitClient.class);
            this.startActivity(eXportitActivity);
            finish();
        }
    } /*** end of onCreate ***/
}
