package com.lorvivan.exportitcli;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lorvivan.exportitcli.activity.SplashClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start command: runs the app from SplashClient, with AppHost doing the host's part, and
 * prints each screen it shows. -Dstart.seconds sets how long it runs (default 10), and
 * -Dstart.do gives a user's steps, separated by ';': "click TEXT", "long TEXT", "back", "wait S".
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch(SplashClient.class);
        show(host);
        long seconds = Long.getLong("start.seconds", 10);
        for (String step : System.getProperty("start.do", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            host.run(2000);
            show(host);
            System.out.println("> " + step);
            if (step.equals("back")) host.current().onBackPressed();
            else if (step.startsWith("wait ")) host.run(1000 * Long.parseLong(step.substring(5)));
            else if (!touch(host, step.substring(step.indexOf(' ') + 1), step.startsWith("long "))) {
                System.out.println("  (nothing shows \"" + step.substring(step.indexOf(' ') + 1) + "\")");
            }
        }
        for (long t = 0; t < seconds; t++) {
            host.run(1000);
            show(host);
        }
    }

    private static List<String> shown;
    private static Activity shownActivity;

    /** Prints the current screen when it has changed. */
    private static void show(AppHost host) {
        List<String> screen = host.screen();
        if (screen.equals(shown) && host.current() == shownActivity) return;
        shown = screen;
        shownActivity = host.current();
        System.out.println("== " + (shownActivity == null ? "(no screen)" : shownActivity.getClass().getSimpleName()));
        for (String line : screen) System.out.println("  " + line);
    }

    /** Clicks (or long-clicks) the view or list row that shows the text. */
    private static boolean touch(AppHost host, String text, boolean longClick) {
        View view = find(host.screenRoot(), text);
        for (View row = view; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                long id = list.getItemIdAtPosition(position);
                if (!longClick) return list.performItemClick(row, position, id);
                AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
                return listener != null && listener.onItemLongClick(list, row, position, id);
            }
        }
        return view != null && (longClick ? view.performLongClick() : view.performClick());
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
