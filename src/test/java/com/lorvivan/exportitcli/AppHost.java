package com.lorvivan.exportitcli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The host's part of running the app under Robolectric: the Wi-Fi connection on loopback, the
 * device's media store, the media framework's durations (MediaPlayer and MediaMetadataRetriever),
 * Back to the dialog on top, and
 * each activity and service that the app starts or binds, started for it. Used by StartRunner
 * and by the tests that start the app the same way.
 */
public class AppHost {

    public final Application app;
    /**
     * Activities in start order; current() takes the last one that is not finishing. Kept in step
     * with controllers.
     */
    public final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /**
     * Counts up from 1, so each service started here gets its own start id.
     */
    private int startId = 0;

    public AppHost() throws Exception {
        // Set before any binding, so bound services run for real; bound() reads the records that
        // this real binding keeps.
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowChoreographer.setPaused(true);  // frames come as time passes, not ahead of it
        app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The app sees a loopback Wi-Fi address, so servers it binds there can be reached by the
        // tests at 127.0.0.1.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        // Registered under the media store's authority, so the app's resolver calls on MediaStore
        // URIs reach MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(source), 0));
    }

    /**
     * A stream's duration in ms, read from the stream (URL or file) as the media framework would:
     * WAV through javax.sound, AVI from its header; 0 when unknown.
     */
    private static int duration(DataSource source) {
        try {
            // The path or URL is kept in a private field of DataSource, so it is read by
            // reflection. Any failure (no field, unreadable stream, unknown format) gives 0.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String name = (String) field.get(source);
            try (InputStream in = new BufferedInputStream(name.contains("://") ? new URL(name).openStream() : new FileInputStream(name))) {
                // The mark covers the 52 head bytes, so reset() rewinds to the start for
                // AudioSystem.
                in.mark(64);
                byte[] head = in.readNBytes(52);
                if (new String(head, 8, 4, "ISO-8859-1").equals("AVI ")) {  // avih: microseconds a frame at 32, frames at 48
                    ByteBuffer avih = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                    // Both fields are 32-bit little-endian; the long keeps the product from
                    // overflowing. For example, 40000 µs a frame × 250 frames / 1000 = 10000 ms.
                    return (int) ((long) avih.getInt(32) * avih.getInt(48) / 1000);
                }
                in.reset();
                AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
                // For example, 441000 frames at 44100 frames a second give 10000 ms.
                return (int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The device's metadata reader: a duration that no test registered is read from the stream. */
    @Implements(MediaMetadataRetriever.class)
    public static class MetadataReader extends ShadowMediaMetadataRetriever {
        private DataSource source;

        @Override
        public void setDataSource(DataSource dataSource) {
            super.setDataSource(dataSource);
            // Kept so that extractMetadata can read the stream later.
            source = dataSource;
        }

        @Implementation
        @Override
        protected String extractMetadata(int key) {
            String value = super.extractMetadata(key);
            // A value a test registered wins; only a missing duration is read from the stream.
            return value == null && key == MediaMetadataRetriever.METADATA_KEY_DURATION ? String.valueOf(duration(source)) : value;
        }
    }

    /** The device's media store: each inserted row is a file under target/mediastore. */
    public static class MediaStoreProvider extends ContentProvider {
        public static final File ROOT = new File("target/mediastore");
        /**
         * Static, so the rows outlive a provider instance. Ids count from 1 in insertion order;
         * since delete removes nothing, size() + 1 stays unique.
         */
        public static final Map<Long, File> files = new HashMap<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File folder = new File(ROOT, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            // RELATIVE_PATH becomes folders under ROOT, created as needed.
            folder.mkdirs();
            long id = files.size() + 1;
            files.put(id, new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string ("r", "w", "rw" and so on) is turned into the matching open flags.
            return ParcelFileDescriptor.open(files.get(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * The store answers no queries: query and getType give null, and delete and update change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Starts an activity as the launcher would, and follows what it starts. */
    public Activity launch(Class<? extends Activity> activityClass) {
        start(new Intent(app, activityClass));
        // follow() also builds what the new activity starts at once, so the top activity is
        // returned.
        follow();
        return current();
    }

    /** Lets the main looper run for the given time, following what the app starts. */
    public void run(long millis) throws InterruptedException {
        // Looper time advances in 50 ms steps, so the time asked for is rounded up to the next
        // step (1 ms runs one step; 0 runs none). The 10 ms real sleep lets the app's other
        // threads keep up.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            follow();
        }
    }

    /** Runs until the condition holds or the real time is up; tells whether it holds. */
    public boolean runUntil(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) run(50);
        return condition.getAsBoolean();
    }

    /**
     * Builds every activity the app has started, then every service started by an explicit intent,
     * then destroys the activities that are finishing.
     */
    public void follow() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) start(intent);
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A service that real binding already runs is not created a second time; an intent
            // with no component cannot be resolved to a class.
            if (intent.getComponent() == null || bound(intent.getComponent())) continue;
            try {
                Class<? extends Service> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = Robolectric.buildService(c, intent).create().startCommand(0, ++startId).get();
                services.add(service);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // A copy, because destroy() removes from controllers while the loop runs.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) destroy(controller);
        }
    }

    private void destroy(ActivityController<? extends Activity> controller) {
        controllers.remove(controller);
        activities.remove(controller.get());
        // An activity that already destroyed itself is not driven through its lifecycle again.
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    /** Ends the app: its activities are destroyed, so that they unbind and stop what they run. */
    public void close() throws InterruptedException {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) destroy(controller);
        // Lets the unbinding and stopping that the destroyed activities started take effect.
        run(100);
    }

    private void start(Intent intent) {
        try {
            // Only explicit intents: the component must be set. setup() takes the activity through
            // create, start and resume.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
            controllers.add(controller);
            activities.add(controller.get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether Robolectric's real binding already runs this service. */
    private static boolean bound(ComponentName component) {
        try {
            // Reads Robolectric's private fields by name; if they are renamed, this throws
            // IllegalStateException.
            Field field = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            field.setAccessible(true);
            Object real = field.get(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
            Field records = real.getClass().getDeclaredField("records");
            records.setAccessible(true);
            return ((Map<?, ?>) records.get(real)).containsKey(component);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top: the last started one that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) return activities.get(i);
        }
        return null;
    }

    /** What a screen shows: its texts, buttons and list rows, one line each. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are not visible are skipped together with their children.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            // Rows come from the adapter, so every row is listed, even one that is not laid out;
            // each becomes one line joined with " | ".
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(adapter.getView(i, null, (ViewGroup) view), row);
                out.add("[row] " + String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof android.widget.Button ? "[button] " : "";
            out.add(kind + ((TextView) view).getText());
        }
    }

    /** The dialog on top: the last one shown that still shows, else null. */
    public static Dialog dialog() {
        // Dismissed dialogs stay in this list, so only one that still shows counts.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The dialog showing over the current screen, if there is one, else the screen. */
    public View screenRoot() {
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** Back, as on a device: the key goes to the dialog on top if one shows, else to the activity. */
    public void back() {
        Dialog dialog = dialog();
        if (dialog == null) {
            // Needs an activity showing; current() gives null when none does.
            current().onBackPressed();
            return;
        }
        // A press is a down followed by an up, as a device sends it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The current screen, with the dialog showing over it if there is one. */
    public List<String> screen() {
        List<String> out = new ArrayList<>();
        Activity activity = current();
        if (activity != null) out.addAll(texts(activity.getWindow().getDecorView()));
        Dialog dialog = dialog();
        if (dialog != null) {
            out.add("-- dialog --");
            out.addAll(texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }
    /**
     * Clicks (or long-clicks) the list row or the view that shows the text, as a user would: one
     * that shows exactly the text (or is described by it) before one that contains it.
     */
    public boolean touch(String text, boolean longClick) {
        View root = screenRoot();
        // Two passes: every exact match (rows, then other views) is tried before any containment
        // match.
        for (boolean exact : new boolean[] {true, false}) {
            for (AdapterView<?> list : lists(root, new ArrayList<>())) {
                Adapter adapter = list.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    List<String> shown = texts(adapter.getView(i, null, list));
                    // The containment test runs on the row's lines as one string, for example
                    // "[Song, 3:20]", so a text may span two lines.
                    if (exact ? !shown.contains(text) : !shown.toString().contains(text)) continue;
                    // Children are numbered from the first visible row, not from row 0.
                    View row = list.getChildAt(i - list.getFirstVisiblePosition());
                    if (row == null) row = adapter.getView(i, null, list);  // not laid out yet
                    if (!longClick) return list.performItemClick(row, i, adapter.getItemId(i));
                    AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                    // Without a listener, the long click is not handled and false is returned.
                    return listener != null && listener.onItemLongClick(list, row, i, adapter.getItemId(i));
                }
            }
            View view = find(root, text, exact);
            if (view == null) continue;
            if (longClick) view.performLongClick();
            else view.performClick();
            return true;
        }
        return false;
    }

    private static List<AdapterView<?>> lists(View view, List<AdapterView<?>> out) {
        // A visible list with an adapter is taken whole; its children are not searched for more
        // lists.
        if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE && ((AdapterView<?>) view).getAdapter() != null) {
            out.add((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The first view that shows exactly the text or is described by it, or (not exact) whose text contains it. */
    private static View find(View view, String text, boolean exact) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // A content description only matches exactly.
        if (exact && text.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) return view;
        }
        // Depth first, in child order: the first match found is returned.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }
}
