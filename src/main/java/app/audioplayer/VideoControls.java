package app.audioplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivan.exportitcli.R;

import java.util.Locale;

/**
 * Controls overlay of VideoPlayerDialog: the title, and whether the player plays with its
 * position, shown at the bottom of the anchor view for a given time.
 */
public class VideoControls extends LinearLayout {

    /** What the overlay reads from the player. */
    public interface PlaybackControl {
        int getPosition();
        boolean isPlaying();
    }

    public PlaybackControl player;
    public final TextView titleView;
    public final TextView stateView;

    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    // Refreshes the position once a second while the overlay shows
    public final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                // The position is in milliseconds and truncated to whole seconds, so 3725000 ms
                // shows as 01:02:05.
                int seconds = player.getPosition() / 1000;
                // Locale.US keeps the digits ASCII whatever the device locale is.
                String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
                stateView.setText(getContext().getString(player.isPlaying() ? R.string.dialog_playing : R.string.dialog_paused, time));
            }
            // The loop ends itself once the overlay is hidden, and hide also drops any pending
            // run.
            if (getVisibility() == View.VISIBLE)
                postDelayed(this, 1000);
        }
    };

    public VideoControls(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Black at alpha 0x99, about 60% opaque.
        setBackgroundColor(0x99000000);
        titleView = new TextView(context);
        stateView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        stateView.setTextColor(0xffffffff);
        addView(titleView);
        addView(stateView);
        // It starts hidden until show is called.
        setVisibility(View.GONE);
    }

    public void setMediaPlayer(PlaybackControl playbackControl) {
        player = playbackControl;
    }

    /** Places the overlay at the bottom of the given view. */
    public void setAnchorView(View view) {
        // A view can have only one parent, and addView throws if it already has one. The anchor
        // must be a ViewGroup, and the gravity only takes effect in a FrameLayout.
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        ((ViewGroup) view).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the overlay, and hides it again after timeout milliseconds. */
    public void show(int timeout) {
        // Clearing both first keeps a repeated show from running two update loops, and keeps an
        // earlier hide timer from cutting the new timeout short.
        removeCallbacks(hideRunnable);
        removeCallbacks(updateRunnable);
        setVisibility(View.VISIBLE);
        // This must come after setVisibility, because the update only reposts itself while the
        // overlay is visible.
        updateRunnable.run();
        postDelayed(hideRunnable, timeout);
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        removeCallbacks(updateRunnable);
        setVisibility(View.GONE);
    }
}
