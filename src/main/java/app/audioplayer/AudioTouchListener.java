/*
 * Keeps the player activity's media controller on screen for 12 seconds each time the watched view
 * is touched, while still letting the view handle the touch.
 */
package app.audioplayer;

import android.view.MotionEvent;
import android.view.View;

import com.lorvivan.exportitcli.activity.AudioPlayerActivity;

public final class AudioTouchListener implements View.OnTouchListener {

    // To access the calling activity
    public final AudioPlayerActivity activity;

    /**
     * Constructor
     *
     * @param activity AudioPlayerActivity
     */
    public AudioTouchListener(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (activity.mediaController != null) {
            activity.mediaController.show(12000);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
