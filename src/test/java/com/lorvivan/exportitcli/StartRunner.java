package com.lorvivan.exportitcli;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import companion.ChannelServer;

/**
 * The start command: runs the app from its launcher SplashClient (-Dstart.activity names another,
 * such as SplashClientTV), with AppHost doing the host's part, and prints each screen it shows.
 * -Dstart.seconds sets how long it runs (default 10), and
 * -Dstart.do gives a user's steps, separated by ';': "click TEXT", "long TEXT", "tap" (the middle
 * of the screen), "back", "wait S". The companion server of the channel modes runs beside the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        // The channel server runs beside the app until stop() at the end.
        ChannelServer channels = new ChannelServer(8192,
                Files.readAllBytes(Paths.get("src/main/res/drawable/banner_client.png")));
        host.launch(Class.forName("com.lorvivan.exportitcli.activity." + System.getProperty("start.activity", "SplashClient"))
                .asSubclass(Activity.class));
        show(host);
        long seconds = Long.getLong("start.seconds", 10);
        // Blank steps are skipped, so a trailing ';' does no harm. Before each step the app runs 2
        // s and the screen is printed.
        for (String step : System.getProperty("start.do", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            host.run(2000);
            show(host);
            System.out.println("> " + step);
            if (step.equals("back")) host.back();
            else if (step.equals("tap")) tap(host.screenRoot());
            else if (step.startsWith("wait ")) host.run(1000 * Long.parseLong(step.substring(5)));
            else if (!host.touch(step.substring(step.indexOf(' ') + 1), step.startsWith("long "))) {
                System.out.println("  (nothing shows \"" + step.substring(step.indexOf(' ') + 1) + "\")");
            }
        }
        // After the steps, the app runs start.seconds more seconds, and the screen is printed when
        // it changes.
        for (long t = 0; t < seconds; t++) {
            host.run(1000);
            show(host);
        }
        channels.stop();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The middle of the view; down and up share one time, making a tap.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static List<String> shown;
    private static Activity shownActivity;

    /** Prints the current screen when it has changed. */
    private static void show(AppHost host) {
        List<String> screen = host.screen();
        // The activity is compared too, so a new activity showing the same texts is still printed.
        if (screen.equals(shown) && host.current() == shownActivity) return;
        shown = screen;
        shownActivity = host.current();
        System.out.println("== " + (shownActivity == null ? "(no screen)" : shownActivity.getClass().getSimpleName()));
        for (String line : screen) System.out.println("  " + line);
    }
}
