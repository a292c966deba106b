/*
 * Shows a dialog with two scrollable lists of languages: those the Play Core split-install manager
 * reports as installed (or the app's defaults), and the remaining ones the user can tick for
 * install. Pressing Add collects the ticked rows and drives the work through a message loop in
 * which the dialog's Messenger posts numbered messages to its own InstallHandler. Each 2101
 * installs one language, 2102 or 2103 record its result and move on, and after the last one 2105
 * rebuilds both lists and schedules 2104 to close the progress dialog. Every list stores positions
 * in the parallel languageCodes and languageLabels arrays, and the list contents live in static
 * fields shared by all instances.
 */
package app.audioplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.lorvivan.exportitcli.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Full-screen translucent dialog whose constructor only stores the context. All list building and
 * view lookup happen in onCreate, so the view fields stay null until the dialog is first created.
 */
public class AddLanguageDialog extends Dialog {
    /**
     * Refilled from AppState.activity in onCreate and passed to SplitInstallManagerFactory.create
     * by the install (2101) and uninstall (2106) paths.
     */
    public Activity activity = null;
    public Context context;
    /**
     * availableNames, availableIndexes and availableChecked are position-aligned: entry k of each
     * gives the label, the languageCodes position and the tick state of row k of the installable
     * list. Being static, they are shared by every instance, and onCreate and 2105 replace them
     * with new lists rather than clearing the old ones.
     */
    public static ArrayList<String> availableNames = new ArrayList<String>();
    public static ArrayList<Integer> availableIndexes = new ArrayList<Integer>();
    public static ArrayList<Boolean> availableChecked = new ArrayList<Boolean>();
    /**
     * Same alignment for the installed list. currentChecked entries stay false because
     * CurrentListCheckListener never lets a row stay ticked.
     */
    public static ArrayList<String> currentNames = new ArrayList<String>();
    public static ArrayList<Integer> currentIndexes = new ArrayList<Integer>();
    public static ArrayList<Boolean> currentChecked = new ArrayList<Boolean>();
    /**
     * languageCodes positions of the ticked installable rows, captured in row order when Add is
     * pressed; currentPosition walks through it one install at a time.
     */
    public static ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    /**
     * Codes returned by getInstalledLanguages, overwritten on every refresh.
     */
    public static Set<String> installedModules = new HashSet<>();
    public Resources resources;
    public Message message;
    /**
     * The InstallHandler is built with the no-argument Handler constructor, so its messages run
     * one at a time on the looper of the thread that created the dialog. Every step of the install
     * sequence hands off to the next by sending here.
     */
    public final Messenger messenger = new Messenger(new InstallHandler());
    public TextView messageView = null;
    public TextView titleView = null;
    public Button cancelButton = null;
    public Button addButton = null;
    /**
     * Text scale from 1 to 8, read by onCreate and both populate methods. Titles get 10 + 2 ×
     * level sp and all other text 6 + 2 × level sp, so the default 4 gives 18 sp and 14 sp. Any
     * value outside 1 to 8 falls back to the level-2 sizes (14 sp and 10 sp).
     */
    public int textSizeLevel = 4;
    /**
     * Codes sent in install and uninstall requests and matched against the installed set. Position
     * i pairs with languageLabels[i], so both arrays must keep the same length (88) and order;
     * inserting into one alone shifts every later label. The length checks below keep codes of
     * four or more characters (ku-rIQ, zh-rHK, zh-rTW) out of the installable list.
     */
    public String[] languageCodes = {"af", "ar", "am", "az", "be", "bg", "bn", "bs", "ca",
            "cs", "da", "de", "el", "en", "es", "et", "fa", "fi", "fr", "gu", "ha", "haw", "iw",
            "hi", "hr", "ht", "hu", "hy", "in", "ig", "it", "ja", "jv", "ka", "kk", "km", "kn",
            "ko", "ku", "ku-rIQ", "ky", "lo", "lt", "lv", "mg", "mi", "mk", "ml", "mn", "mr", "ms",
            "my", "nb", "ne", "nl", "ny", "pa", "pl", "ps", "pt", "ro", "ru", "sd", "si", "sk",
            "sl", "sm", "so", "sq", "sr", "su", "sv", "sw", "ta", "te", "tg", "th", "tl", "tr",
            "uk", "ur", "uz", "vi", "yo", "zh", "zh-rHK", "zh-rTW", "zu"};
    /**
     * Display text only. Matching uses languageCodes, never these strings, so a label's prefix
     * need not equal its code; position 22, for example, pairs the code iw with the he label.
     */
    public String[] languageLabels = {"af - Afrikaans", "ar - Arabic", "am - Amharic", "az - Azerbaijani", "be - Belarusian",
            "bg - Bulgarian", "bn - Bengali", "bs - Bosnian", "ca - Catalan", "cs - Czech",
            "da - Danish", "de - German", "el - Greek", "en - English ", "es - Spanish",
            "et - Estonian", "fa - Persian", "fi - Finnish", "fr - French", "gu - Gujarati",
            "ha - Hausa", "haw - Hawaiian", "he - Hebrew", "hi - Hindi", "hr - Croatian",
            "ht - Haitian Creole", "hu - Hungarian", "hy - Armenian", "id - Indonesian", "ig - Igbo",
            "it - Italian", "ja - Japanese", "jv - Javanese", "ka - Georgian", "kk - Kazak",
            "km - Khmer", "kn -Kannada", "ko - Korean", "ku - Kurdish", "ku - Sorani",
            "ky - Kyrgyz", "lo - Lao", "lt - Lithuanian", "lv - Latvian", "mg - Malagasy",
            "mi - Maori", "mk - Macedonian", "ml - Malayalam", "mn - Mongolian", "mr - Marathi",
            "ms - Malay", "my - Burmese", "nb - Norwegian", "ne - Nepali", "nl - Dutch",
            "ny - Chichewa", "pa - Punjabi", "pl - Polish", "ps - Pashto", "pt - Portuguese",
            "ro - Romanian", "ru - Russian", "sd - Sindhi", "si - Sinhala", "sk - Slovak",
            "sl - Slovenian", "sm - Samoan", "so - Somali", "sq - Albanian", "sr - Serbian",
            "su - Sundanese", "sv - Swedish", "sw - Swahili", "ta - Tamil", "te - Telugu",
            "tg - Tajik", "th - Thai", "tl - Tagalog", "tr - Turkish", "uk - Ukrainian",
            "ur - Urdu", "uz - Uzbek", "vi - Vietnamese", "yo - Yoruba", "zh - Chinese",
            "zh-HK Trad.Chinese", "zh-TW Trad.Chinese", "zu - Zulu"};
    /**
     * Created lazily from activity by the first 2101 or 2106 and kept afterwards. 2105 re-reads
     * installed languages only when it exists, and 2104 and the state listener touch it only when
     * non-null.
     */
    public SplitInstallManager splitInstallManager = null;
    public RadioGroup fullListGroup = null;
    public RadioGroup currentListGroup = null;
    public ScrollView fullScrollView;
    public ScrollView currentScrollView;
    /**
     * Room for 99 buttons per list, enough for all 88 labels. Each populate call replaces the
     * array, and a button's slot equals both its view id and its row in the matching name list.
     */
    public RadioButton[] fullListButtons = new RadioButton[99];
    public RadioButton[] currentListButtons = new RadioButton[99];
    /**
     * Field-level loop counters. Every loop that uses them resets them first, so no value carries
     * over between uses.
     */
    public int loopIndex;
    public int tmpIndex;
    /**
     * Installed languages as LanguageItem entries sorted by table position, or
     * AppState.defaultLanguages when none were found. It decides both what the current list shows
     * and which rows are left out of the installable list.
     */
    public ArrayList<LanguageItem> currentItems = new ArrayList<LanguageItem>();
    public int currentIndex = 0;
    public String currentLabel = "";
    public int spareIndex = 0;
    /**
     * Non-null from the first Add press until 2104 clears it. While it exists, a later Add reuses
     * it rather than creating another, and 2102 and 2103 append their lines to its text.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Text shown in the progress dialog: a header line, then one line per processed language.
     * Cleared in 2104.
     */
    public String progressLog = "";
    /**
     * Position in selectedIndexes of the language being installed. Add resets it to 0, and each
     * result message moves it forward by one.
     */
    public int currentPosition = 0;
    /**
     * Separate from InstallHandler; it carries only the delayed dismissRunnable. 2105 swaps in a
     * new instance before each post.
     */
    public Handler handler = new Handler();
    /**
     * Must be true for Add to act. Ticking any installable row sets it true again.
     */
    public boolean enabled = true;
    /**
     * Row of the current list that 2106 uninstalls. The start value 99 lies past the end of any
     * current list (at most 88 rows), so 2106 does nothing until it holds a real row.
     */
    public int deletePosition = 99;
    /**
     * Set when Add starts a batch and cleared only in 2105, so Add presses are ignored until the
     * lists have been rebuilt.
     */
    public boolean busy = false;

    /**
     * Posted 3000 ms after each 2105 rebuild. It sends 2104 (arg1 1) through the messenger rather
     * than closing anything itself, so the close is queued behind any install messages already
     * waiting. Failures of the send are dropped.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            message = Message.obtain(null, 2104, 1, 0, "OK");
            if (messenger != null) {
                try {
                    messenger.send(message);
                } catch (RemoteException | RuntimeException e) {
                }
            }
        }
    };

    /**
     * Builds the list data first and inflates the layout afterwards. populateFullList and
     * populateCurrentList only read the static lists, so those must be filled before they run at
     * the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set at setContentView below; Android
        // throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // AppState.activity is read so that the install path can build the manager from the
        // Activity rather than from the dialog Context.
        activity = AppState.activity;
        // Installed languages are queried only on API 21 and up. Below that, and when the factory
        // yields null, currentItems starts empty and the defaults further down take over.
        if (Build.VERSION.SDK_INT >= 21) {
            // Built from the dialog context here, unlike the install path, which builds its own
            // manager from activity.
            SplitInstallManager manager = SplitInstallManagerFactory.create(context);
            if (manager != null) {
                currentItems = new ArrayList<LanguageItem>();
                installedModules = manager.getInstalledLanguages();
                if (!installedModules.isEmpty()) {
                    // Maps each installed code to its table position. Example: "de" matches
                    // position 11 and becomes an item labelled "de - German". Empty codes and
                    // codes absent from languageCodes are skipped, so they never appear in either
                    // list.
                    for (String code : installedModules) {
                        String label = "";
                        int index = -1;
                        if (code.length() > 0) {
                            // Linear scan with no early exit. If a code appeared twice, the last
                            // matching position would win.
                            for (int i = 0; i < languageCodes.length; i++) {
                                if (languageCodes[i].equals(code))
                                    index = i;
                            }

                            if (index >= 0) {
                                label = languageLabels[index];
                                LanguageItem item = new LanguageItem(code, label, index, true);
                                currentItems.add(item);
                            }
                        }
                    }
                }
            } else {
                currentItems = new ArrayList<LanguageItem>();
            }
        } else {
            currentItems = new ArrayList<LanguageItem>();
        }
        if (currentItems.size() > 0) {
            // The installed set has no defined order, so sorting by table position makes the
            // current list follow the table order.
            Collections.sort(currentItems, new IndexComparator());
        }
        if (currentItems == null)
            currentItems = AppState.defaultLanguages;
        // With nothing installed, or on API levels below 21, the list falls back to
        // AppState.defaultLanguages.
        if (currentItems.size() == 0)
            currentItems = AppState.defaultLanguages;
        // The static lists get new instances here; any earlier references to the old lists keep
        // their old contents.
        availableNames = new ArrayList<String>();
        currentNames = new ArrayList<String>();
        availableIndexes = new ArrayList<Integer>();
        availableChecked = new ArrayList<Boolean>();
        currentIndexes = new ArrayList<Integer>();
        currentChecked = new ArrayList<Boolean>();
        resources = context.getResources();
        activity = AppState.activity;
        // Three cases follow. With installed or default items, those rows go to the current list
        // and the rest become installable. With an empty list, every label goes to the current
        // list. With null defaults, every short code becomes installable and the current list
        // stays empty.
        if (currentItems != null) {
            if (currentItems.size() > 0) {
                for (int i = 0; i < currentItems.size(); i++) {
                    // currentIndex and currentLabel are scratch fields; each pass overwrites them.
                    currentIndex = currentItems.get(i).index;
                    currentLabel = currentItems.get(i).label;
                    currentNames.add(currentLabel);
                    currentIndexes.add(currentIndex);
                    currentChecked.add(false);
                }
                if (currentIndexes.size() > 0) {
                    for (int i = 0; i < languageLabels.length; i++) {
                        boolean found = false;
                        // A table entry counts as installed when any item has its position. The
                        // scan compares unboxed ints because the right side is an int.
                        for (tmpIndex = 0; tmpIndex < currentIndexes.size(); tmpIndex++) {
                            if (currentIndexes.get(tmpIndex) == i)
                                found = true;
                        }
                        if (!found) {
                            // Example: with de (11) and fr (18) installed, the installable list
                            // gets 88 − 2 − 3 = 83 rows, leaving out the two installed languages
                            // and the three region codes.
                            if (languageCodes[i].length() < 4) {
                                availableNames.add(languageLabels[i]);
                                availableIndexes.add(i);
                                availableChecked.add(false);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < languageLabels.length; i++) {
                        if (languageCodes[i].length() < 4) {
                            availableNames.add(languageLabels[i]);
                            availableIndexes.add(i);
                            availableChecked.add(false);
                        }
                    }
                }
            } else {
                // Reached only when AppState.defaultLanguages is also empty. All 88 labels, region
                // entries included, go to the current list, and the installable list stays empty.
                for (int i = 0; i < languageLabels.length; i++) {
                    currentNames.add(languageLabels[i]);
                    currentIndexes.add(i);
                    currentChecked.add(false);
                }
            }
        } else {
            // Reached only when AppState.defaultLanguages is null. Every code shorter than four
            // characters becomes installable (85 rows), and the current list is empty.
            for (int i = 0; i < languageLabels.length; i++) {
                if (languageCodes[i].length() < 4) {
                    availableNames.add(languageLabels[i]);
                    availableIndexes.add(i);
                    availableChecked.add(false);
                }
            }
        }
        // The view lookups below depend on this layout providing these ids. Every later view call
        // assumes they were found.
        setContentView(R.layout.add_language_dialog);
        titleView = findViewById(R.id.dialogtitle);
        messageView = findViewById(R.id.message);
        cancelButton = findViewById(R.id.progressCancel);
        addButton = findViewById(R.id.add);
        addButton.setText(resources.getString(R.string.add_language_add));
        fullListGroup = findViewById(R.id.fullList);
        fullScrollView = findViewById(R.id.child_scroll1);
        // Each list sits in its own ScrollView inside a scrolling parent. Asking the parent not to
        // intercept lets the inner list scroll, and returning false leaves the touch to the
        // ScrollView's normal handling.
        fullScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        currentListGroup = findViewById(R.id.currentList);
        currentScrollView = findViewById(R.id.child_scroll2);
        currentScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Example: level 6 sets the title to 22 sp and the message and both buttons to 18 sp.
        switch (textSizeLevel) {
            case 1: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                break;
            }
            case 2: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                break;
            }
            case 3: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                break;
            }
            case 4: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                break;
            }
            case 5: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                break;
            }
            case 6: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                break;
            }
            case 7: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                break;
            }
            case 8: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                break;
            }
            default: {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                break;
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs onStop, which cancels only the delayed close on handler.
                AddLanguageDialog.this.dismiss();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // enabled and busy together stop a second batch from starting while one is still
                // running; busy is set before any work begins.
                if ((v != null) && enabled && !busy) {
                    busy = true;
                    selectedIndexes = new ArrayList<Integer>();
                    loopIndex = 0;
                    // Collects the ticked rows in row order. availableIndexes turns each row into
                    // a languageCodes position, e.g. ticked row 0 yields position 0 (af).
                    while (loopIndex < availableChecked.size()) {
                        if (availableChecked.get(loopIndex))
                            selectedIndexes.add(availableIndexes.get(loopIndex));
                        loopIndex++;
                    }
                    // Installs always start from the first selected entry.
                    currentPosition = 0;
                    // Created only when none exists. After 2104 nulls it, the next Add builds a
                    // fresh dialog with a new header.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle(resources.getString(R.string.add_language_title));
                        progressLog = resources.getString(R.string.add_language_add);
                        loopIndex = 0;
                        while (loopIndex < selectedIndexes.size()) {
                            // Example: selecting German and French gives a header of the add text
                            // followed by " de fr" and a newline.
                            progressLog = progressLog + " " + languageCodes[selectedIndexes.get(loopIndex)];
                            loopIndex++;
                        }
                        progressLog = progressLog + "\n";
                        progressDialog.setMessage(progressLog);
                        progressDialog.textSizeLevel = textSizeLevel;
                        // Not cancelable, so it closes only through 2104.
                        progressDialog.setCancelable(false);
                        progressDialog.getWindow().setGravity(Gravity.CENTER);
                        try {
                            // Exceptions from show are logged and swallowed. The install sequence
                            // still starts below.
                            progressDialog.show();
                        } catch (Exception e) {
                            Log.v("eXportitAddLang", "showCurrentProgressDialog1 show exception " + e.toString());
                        }
                    }
                    // Starts the first install step; the click handler returns right away, and the
                    // handler processes the step later on its looper.
                    message = Message.obtain(null, 2101, 0, 0, "OK");
                    if (messenger != null) {
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
        });
        // Fills the lists only when the layout supplied both the group and its scroll view.
        if ((fullListGroup != null) && (fullScrollView != null)) {
            populateFullList();
        }
        if ((currentListGroup != null) && (currentScrollView != null)) {
            populateCurrentList();
        }
    }

    /**
     * Orders items by table position. Subtraction cannot overflow because positions lie between 0
     * and 87.
     */
    public class IndexComparator implements Comparator<LanguageItem> {
        public int compare(LanguageItem item1, LanguageItem item2) {
            return (item1.index - item2.index);
        }
    }

    /**
     * Uses a translucent theme with no title bar. The context is kept for resources, buttons and
     * the progress dialog.
     */
    public AddLanguageDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
    }

    /**
     * Rebuilds the installable list from scratch on each call, so it can run again after 2105
     * replaces the static lists.
     */
    public void populateFullList() {
        fullListGroup.removeAllViews();
        fullListButtons = new RadioButton[99];
        for (int i = 0; i < availableNames.size(); i++) {
            fullListButtons[i] = new RadioButton(context);
            fullListButtons[i].setTextColor(Color.rgb(10, 10, 10));
            fullListButtons[i].setText(availableNames.get(i));
            // The view id equals the row, which is how FullListCheckListener finds the matching
            // availableChecked entry.
            fullListButtons[i].setId(i);
            fullListGroup.addView(fullListButtons[i]);
            fullListButtons[i].setOnCheckedChangeListener(new FullListCheckListener());
            switch (textSizeLevel) {
                case 1: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                    break;
                }
                case 2: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                    break;
                }
                case 3: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    break;
                }
                case 4: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                    break;
                }
                case 5: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    break;
                }
                case 6: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    break;
                }
                case 7: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                    break;
                }
                case 8: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                    break;
                }
                default: {
                    fullListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                    break;
                }
            }
            // Puts initial focus on the first row, so key-based navigation starts at the top.
            if (i == 0)
                fullListButtons[i].requestFocus();
        }
        // When focus lands on the group itself, for example through D-pad navigation, it moves on
        // to the first row. view.post defers this until the current focus change has finished, and
        // the row is taken only when the list is non-empty.
        fullListGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.hasFocus()) {
                            fullListGroup.setFocusable(true);
                            if (availableNames.size() > 0)
                                fullListButtons[0].requestFocus();
                        }
                    }
                });
            }
        });
        fullListGroup.invalidate();
        fullListGroup.requestLayout();
        fullListGroup.setFocusable(true);
        fullListGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Same rebuild as populateFullList, but for the installed list and with a listener that
     * rejects ticks.
     */
    public void populateCurrentList() {
        currentListGroup.removeAllViews();
        currentListButtons = new RadioButton[99];
        for (int i = 0; i < currentNames.size(); i++) {
            currentListButtons[i] = new RadioButton(context);
            currentListButtons[i].setTextColor(Color.rgb(10, 10, 10));
            currentListButtons[i].setText(currentNames.get(i));
            // The id equals the row in currentNames, which CurrentListCheckListener checks
            // against.
            currentListButtons[i].setId(i);
            currentListGroup.addView(currentListButtons[i]);
            currentListButtons[i].setOnCheckedChangeListener(new CurrentListCheckListener());
            switch (textSizeLevel) {
                case 1: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                    break;
                }
                case 2: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                    break;
                }
                case 3: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    break;
                }
                case 4: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                    break;
                }
                case 5: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                    break;
                }
                case 6: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    break;
                }
                case 7: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                    break;
                }
                case 8: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                    break;
                }
                default: {
                    currentListButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                    break;
                }
            }
            if (i == 0)
                currentListButtons[i].requestFocus();
        }
        currentListGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.hasFocus()) {
                            currentListGroup.setFocusable(true);
                            if (currentNames.size() > 0)
                                currentListButtons[0].requestFocus();
                        }
                    }
                });
            }
        });
        currentListGroup.invalidate();
        currentListGroup.requestLayout();
        currentListGroup.setFocusable(true);
        currentListGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps availableChecked in step with the row buttons of the installable list.
     */
    public class FullListCheckListener implements CompoundButton.OnCheckedChangeListener {
        @SuppressLint("ResourceType")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ticking a row re-enables Add and restores its label. Unticking leaves both as they
            // are.
            if (isChecked) {
                enabled = true;
                addButton.setText(resources.getString(R.string.add_language_add));
                addButton.invalidate();
            }
            // Ignores ids outside availableChecked, which can happen with a stale button after the
            // lists are replaced.
            if ((buttonView.getId() >= 0) && (buttonView.getId() < availableChecked.size())) {
                int id = buttonView.getId();
                // Setting the state the button already has triggers no new callback, because
                // CompoundButton notifies only on a change, so this does not recurse.
                fullListButtons[id].setChecked(isChecked);
                availableChecked.set(id, isChecked);
            }
        }
    }

    /**
     * Makes the installed list display-only. A tick fires this with true and gets undone. The
     * resulting callback with false sets false again, which changes nothing and ends the chain.
     */
    public class CurrentListCheckListener implements CompoundButton.OnCheckedChangeListener {
        @SuppressLint("ResourceType")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if ((buttonView.getId() >= 0) && (buttonView.getId() < currentNames.size())) {
                currentListButtons[buttonView.getId()].setChecked(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cancels the pending delayed close on handler. Messages queued on the InstallHandler are not
     * touched here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            handler.removeCallbacks(dismissRunnable);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs the install and uninstall state machine. 2101 starts the next install or finishes the
     * batch, 2102 and 2103 record results, 2104 closes the progress dialog, 2105 rebuilds the
     * lists, 2106 starts an uninstall, and 2107 and 2108 both lead to a rebuild.
     */
    public class InstallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2101: {
                    // install the next selected language, or refresh the lists once all are done
                    // Installs run one at a time. currentPosition indexes selectedIndexes, and
                    // only 2102 and 2103 advance it. Each of those then re-sends 2101, so the next
                    // language starts only after the previous one has reported back.
                    if (currentPosition < selectedIndexes.size()) {
                        // Example: with selectedIndexes [11, 18] and currentPosition 1, the code
                        // is "fr".
                        String code = languageCodes[selectedIndexes.get(currentPosition)];
                        // The manager is created and the state listener registered on the first
                        // install of the dialog's life.
                        if (splitInstallManager == null) {
                            splitInstallManager = SplitInstallManagerFactory.create(activity);
                            splitInstallManager.registerListener(stateListener);
                        }
                        SplitInstallRequest request = null;
                        // From API 21 the locale is built with Locale.forLanguageTag; below that,
                        // with the Locale constructor. A failure while building leaves request
                        // null, and the branches below then only log.
                        if (Build.VERSION.SDK_INT >= 21) {
                            try {
                                SplitInstallRequest.Builder builder = new SplitInstallRequest.Builder();
                                builder.languages.add(Locale.forLanguageTag(code));
                                request = new SplitInstallRequest(builder);
                            } catch (Exception e) {
                                Log.v("eXportitAddLang", "InstallLanguage SplitInstallRequest exception " + e.toString());
                            }
                        } else {
                            SplitInstallRequest.Builder builder = new SplitInstallRequest.Builder();
                            builder.languages.add(new Locale(code));
                            request = new SplitInstallRequest(builder);
                        }
                        if (request != null) {
                            if (splitInstallManager != null) {
                                splitInstallManager.registerListener(stateListener);
                                try {
                                    // The result arrives later through the success and failure
                                    // listeners, which run on the main thread executor.
                                    Task task = splitInstallManager.startInstall(request);
                                    if (task != null) {
                                        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new InstallSuccessListener(AddLanguageDialog.this));
                                        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new InstallFailureListener(AddLanguageDialog.this));
                                    } else Log.v("eXportitAddLang", "InstallLanguage SplitInstallRequest startInstall Task is NULL!!! ");
                                } catch (SplitInstallException e) {
                                    int code1 = -99;
                                    try {
                                        code1 = e.errorCode;
                                    } catch (Exception e1) {
                                    }
                                    message = Message.obtain(null, 2103, currentPosition, code1, "OK");
                                    if (messenger != null) {
                                        try {
                                            messenger.send(message);
                                        } catch (RemoteException e2) {
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.v("eXportitAddLang", "InstallLanguage SplitInstallRequest startInstall exception " + e.toString());
                                }
                            } else Log.v("eXportitAddLang", "InstallLanguage request is null!!!");
                        } else Log.v("eXportitAddLang", "InstallLanguage request is null!!!");
                    } else {
                        // currentPosition has passed the last selected entry, so the batch is over
                        // and the lists are rebuilt.
                        message = Message.obtain(null, 2105, 0, 0, "OK");
                        if (messenger != null) {
                            try {
                                messenger.send(message);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    break;
                }
                case 2102: {
                    // The log line is written only while the progress dialog exists and
                    // currentPosition is still within range. The advance below happens in every
                    // case, so the sequence keeps moving.
                    if (progressDialog != null) {
                        if ((currentPosition >= 0) && (currentPosition < selectedIndexes.size())) {
                            // arg2 of 0 is logged as an error and any other value as a success.
                            // Example: with "de" at currentPosition and arg2 1, the line is " de "
                            // plus the success text.
                            if (msg.arg2 == 0) {
                                progressLog = progressLog + " " + languageCodes[selectedIndexes.get(currentPosition)] + " " + resources.getString(R.string.add_language_error);
                            } else {
                                progressLog = progressLog + " " + languageCodes[selectedIndexes.get(currentPosition)] + " " + resources.getString(R.string.add_language_success);
                            }
                            progressLog = progressLog + "\n";
                            if (progressDialog != null)
                                progressDialog.setMessage(progressLog);
                        }
                    }
                    currentPosition++;
                    // Requests the next step. With one selection, currentPosition becomes 1 here
                    // and the next 2101 goes on to the final rebuild.
                    message = Message.obtain(null, 2101, 0, 0, "OK");
                    if (messenger != null) {
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                        }
                    }
                    break;
                }
                case 2103: {
                    // arg2 holds the split-install error code and is given a readable name for the
                    // log. Codes not listed leave the name empty.
                    int code = msg.arg2;
                    String name = "";
                    switch (code) {
                        case -100: {
                            name = "INTERNAL_ERROR";
                            break;
                        }
                        case -99: {
                            name = "UNKNOWN";
                            break;
                        }
                        case -13: {
                            name = "SPLITCOMPAT_COPY_ERROR";
                            break;
                        }
                        case -12: {
                            name = "SPLITCOMPAT_EMULATION_ERROR";
                            break;
                        }
                        case -11: {
                            name = "SPLITCOMPAT_VERIFICATION_ERROR";
                            break;
                        }
                        case -10: {
                            name = "INSUFFICIENT_STORAGE";
                            break;
                        }
                        case -9: {
                            name = "SERVICE_DIED";
                            break;
                        }
                        case -8: {
                            name = "INCOMPATIBLE_WITH_EXISTING_SESSION";
                            break;
                        }
                        case -7: {
                            name = "ACCESS_DENIED";
                            break;
                        }
                        case -6: {
                            name = "NETWORK_ERROR";
                            break;
                        }
                        case -5: {
                            name = "API_NOT_AVAILABLE";
                            break;
                        }
                        case -4: {
                            name = "SESSION_NOT_FOUND";
                            break;
                        }
                        case -3: {
                            name = "INVALID_REQUEST";
                            break;
                        }
                        case -2: {
                            name = "MODULE_UNAVAILABLE";
                            break;
                        }
                        case -1: {
                            name = "ACTIVE_SESSIONS_LIMIT_EXCEEDED";
                            break;
                        }
                        case 0: {
                            name = "NO_ERROR";
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if (progressDialog != null) {
                        if ((currentPosition >= 0) && (currentPosition < selectedIndexes.size())) {
                            // Example: "fr" at currentPosition with code -6 appends " fr " plus
                            // the error text, followed by " -6 NETWORK_ERROR" and a newline.
                            progressLog = progressLog + " " + languageCodes[selectedIndexes.get(currentPosition)] + " " + resources.getString(R.string.add_language_error) + " " + code + " " + name + "\n";
                            if (progressDialog != null)
                                progressDialog.setMessage(progressLog);
                        }
                    }
                    currentPosition++;
                    message = Message.obtain(null, 2101, 0, 0, "OK");
                    if (messenger != null) {
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                        }
                    }
                    break;
                }
                case 2104: {
                    // Stops state updates once the batch is finished. The next install registers
                    // the listener again.
                    if (splitInstallManager != null) {
                        splitInstallManager.unregisterListener(stateListener);
                    }
                    if (progressDialog != null) {
                        try {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception e) {
                        }
                        // Resetting the log and nulling the dialog makes the next Add start with a
                        // fresh progress dialog and header.
                        progressLog = "";
                        progressDialog = null;
                    }
                    break;
                }
                case 2105: {
                    // rebuild both lists from the installed languages
                    busy = false;
                    // The static lists are replaced, not cleared, exactly as in onCreate, before
                    // being refilled from the new installed set.
                    availableNames = new ArrayList<String>();
                    currentNames = new ArrayList<String>();
                    availableIndexes = new ArrayList<Integer>();
                    availableChecked = new ArrayList<Boolean>();
                    currentIndexes = new ArrayList<Integer>();
                    currentChecked = new ArrayList<Boolean>();
                    // When no install has created the manager, the installed set is not re-read,
                    // and the currentItems left by onCreate are used again.
                    if (splitInstallManager != null) {
                        currentItems = new ArrayList<LanguageItem>();
                        installedModules = splitInstallManager.getInstalledLanguages();
                        if (!installedModules.isEmpty()) {
                            for (String code : installedModules) {
                                String label = "";
                                int index = -1;
                                if (code.length() > 0) {
                                    for (loopIndex = 0; loopIndex < languageCodes.length; loopIndex++) {
                                        if (languageCodes[loopIndex].equals(code))
                                            index = loopIndex;
                                    }
                                    if (index >= 0) {
                                        label = languageLabels[index];
                                        LanguageItem item = new LanguageItem(code, label, index, true);
                                        currentItems.add(item);
                                    }
                                }
                            }
                        }
                        // As in onCreate, nothing installed falls back to AppState.defaultLanguages.
                        if (currentItems.size() == 0)
                            currentItems = AppState.defaultLanguages;
                    }
                    // null arises only when AppState.defaultLanguages is null. In that case all
                    // short codes become installable and the current list is empty.
                    if (currentItems == null) {
                        for (int i = 0; i < languageLabels.length; i++) {
                            if (languageCodes[i].length() < 4) {
                                availableNames.add(languageLabels[i]);
                                availableIndexes.add(i);
                                availableChecked.add(false);
                            }
                        }
                    } else {
                        if (currentItems.size() > 0) {
                            for (int i = 0; i < currentItems.size(); i++) {
                                currentIndex = currentItems.get(i).index;
                                currentLabel = currentItems.get(i).label;
                                currentNames.add(currentLabel);
                                currentIndexes.add(currentIndex);
                            }
                            // Same filtering rule as onCreate: a row is installable when it is not
                            // installed and its code has fewer than four characters.
                            if (currentIndexes.size() > 0) {
                                for (int i = 0; i < languageLabels.length; i++) {
                                    boolean found = false;
                                    for (int j = 0; j < currentIndexes.size(); j++) {
                                        if (currentIndexes.get(j) == i)
                                            found = true;
                                    }
                                    if (!found) {
                                        if (languageCodes[i].length() < 4) {
                                            availableNames.add(languageLabels[i]);
                                            availableIndexes.add(i);
                                            availableChecked.add(false);
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < languageLabels.length; i++) {
                                    if (languageCodes[i].length() < 4) {
                                        availableNames.add(languageLabels[i]);
                                        availableIndexes.add(i);
                                        availableChecked.add(false);
                                    }
                                }
                            }
                        } else {
                            // When nothing is reported installed and the fallback defaults are also
                            // empty, every label is shown in the current list and the available
                            // list stays empty. This includes the region entries that are
                            // otherwise filtered out.
                            for (int i = 0; i < languageLabels.length; i++) {
                                currentNames.add(languageLabels[i]);
                                currentIndexes.add(i);
                                currentChecked.add(false);
                            }
                        }
                    }
                    if ((fullListGroup != null) && (fullScrollView != null)) {
                        populateFullList();
                    }
                    if ((currentListGroup != null) && (currentScrollView != null)) {
                        populateCurrentList();
                    }
                    // A new Handler replaces the old one before the post, and the progress dialog
                    // stays up 3000 ms after the lists are rebuilt.
                    handler = new Handler();
                    if (handler != null) {
                        handler.postDelayed(dismissRunnable, 3000);
                    }
                    break;
                }
                case 2106: {
                    // Acts only when deletePosition names an existing row of the current list. The
                    // code is taken through currentIndexes, e.g. row 0 holding position 11
                    // uninstalls "de".
                    if ((deletePosition >= 0) && (deletePosition < currentIndexes.size())) {
                        String code = languageCodes[currentIndexes.get(deletePosition)];
                        if (splitInstallManager == null) {
                            // Unlike 2101, this path does not register the state listener when
                            // creating the manager; it registers it below just before the request.
                            splitInstallManager = SplitInstallManagerFactory.create(activity);
                        }
                        if (splitInstallManager != null) {
                            List<Locale> list = new ArrayList<Locale>();
                            // Built with the Locale constructor whatever the API level, unlike the
                            // install path.
                            list.add(new Locale(code));
                            if (list.size() > 0) {
                                if (splitInstallManager != null) {
                                    splitInstallManager.registerListener(stateListener);
                                    try {
                                        // Requests a deferred uninstall of the one locale. Its
                                        // outcome is delivered through the delete success and
                                        // failure listeners on the main thread executor.
                                        Task task = splitInstallManager.deferredLanguageUninstall(list);
                                        if (task != null) {
                                            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new DeleteSuccessListener(AddLanguageDialog.this));
                                            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new DeleteFailureListener(AddLanguageDialog.this));
                                        } else Log.v("eXportitAddLang", "DeleteLanguage SplitInstallRequest DELETE Task is NULL!!! ");
                                    } catch (SplitInstallException e) {
                                        int code1 = -99;
                                        try {
                                            code1 = e.errorCode;
                                        } catch (Exception e1) {
                                        }
                                        message = Message.obtain(null, 2108, deletePosition, code1, "OK");
                                        if (messenger != null) {
                                            try {
                                                messenger.send(message);
                                            } catch (RemoteException e2) {
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.v("eXportitAddLang", "DeleteLanguage SplitInstallRequest DELETE exception " + e.toString());
                                    }
                                } else Log.v("eXportitAddLang", "DeleteLanguage language table is empty!!!");
                            } else Log.v("eXportitAddLang", "DeleteLanguage language table is empty!!!");
                        }
                    }
                    break;
                }
                case 2107: {
                    // 2107 and 2108 ignore their arguments and only trigger the 2105 rebuild.
                    message = Message.obtain(null, 2105, 0, 0, "OK");
                    if (messenger != null) {
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                        }
                    }
                    break;
                }
                case 2108: {
                    message = Message.obtain(null, 2105, 0, 0, "OK");
                    if (messenger != null) {
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Logs install progress for each session by status. On the status the log labels as an error
     * (6), it also cancels that session.
     */
    public final SplitInstallStateUpdatedListener stateListener = new SplitInstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(Object obj) {
            // The cast assumes every update delivers a SplitInstallSessionState. Any other object throws
            // ClassCastException here.
            SplitInstallSessionState state = (SplitInstallSessionState) obj;
            // Session id, module names, status and byte counts are all read up front so that every
            // log line can include them.
            Integer sessionId = state.getSessionId();
            List<String> names = state.getModuleNames();
            int status = state.getStatus();
            long bytesDownloaded = state.getBytesDownloaded();
            long bytesTotal = state.getTotalBytesToDownload();
            String name = "";
            // Uses the first module name when there is one; otherwise the log shows an empty name.
            if (names.size() > 0)
                name = names.get(0);
            if (status == 2) {
                Log.v("eXportitAddLang", "SplitInstallStateUpdatedListener Status: DOWNLOADING for sessionId " + sessionId + " " + name + " " + bytesDownloaded + "/" + bytesTotal);
            } else if (status == 8) {
                Log.v("eXportitAddLang", "SplitInstallStateUpdatedListener Status: REQUIRES_USER_CONFIRMATION for sessionId " + sessionId + " " + name + " " + bytesDownloaded + "/" + bytesTotal);
            } else if (status == 5) {
                Log.v("eXportitAddLang", "SplitInstallStateUpdatedListener Status: INSTALLED for sessionId " + sessionId + " " + name + " " + bytesDownloaded + "/" + bytesTotal);
            } else if (status == 3) {
                Log.v("eXportitAddLang", "SplitInstallStateUpdatedListener Status: DOWNLOADED for sessionId " + sessionId + " " + name + " " + bytesDownloaded + "/" + bytesTotal);
            } else if (status == 4) {
                Log.v("eXportitAddLang", "SplitInstallStateUpdatedListener Status: INSTALLING for sessionId " + sessionId + " " + name + " " + bytesDownloaded + "/" + bytesTotal);
            } else if (status == 1) {
                Log.v("eXportitAddLang", "SplitInstallStateUpdatedListener Status: PENDING for sessionId " + sessionId + " " + name + " " + bytesDownloaded + "/" + bytesTotal);
            } else if (status == 7) {
                Log.v("eXportitAddLang", "SplitInstallStateUpdatedListener Status: CANCELED for sessionId " + sessionId + " " + name + " " + bytesDownloaded + "/" + bytesTotal);
            } else if (status == 6) {
                // The cancel and its log line happen only when the manager exists. Without it, an
                // error status is neither cancelled nor logged.
                if (splitInstallManager != null) {
                    splitInstallManager.cancelInstall(sessionId);
                    Log.v("eXportitAddLang", "Error: " + state.getErrorCode() + "for sessionId " + sessionId + " " + name + " " + bytesDownloaded + "/" + bytesTotal);
                }
            }
        }
    };
}
