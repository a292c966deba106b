/* Stand-in for ExoPlayer's player view: it shows no picture, and holds the player it is given. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    public SimpleExoPlayer player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike ExoPlayer's, no main-thread check here.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /** The controller is always the activity's own here. */
    public void setUseController(boolean useController) {
    }

    /** There is no surface to keep. */
    public void onResume() {
    }

    public void onPause() {
    }
}
