/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a timeline of items. */
package com.google.android.exoplayer2;

public class Timeline {
    final int windows;

    public Timeline(int windows) {
        this.windows = windows;
    }

    public boolean isEmpty() {
        return windows == 0;
    }
}
