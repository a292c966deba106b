/* Stand-in for a part of ExoPlayer 2.x: a seek map only TaskRunnable names. */
package com.google.android.exoplayer2.extractor;

public interface SeekMap {
    long getDurationUs();

    boolean isSeekable();

    class Unseekable implements SeekMap {
        final long durationUs;

        /**
         * Unlike ExoPlayer, startPosition is dropped.
         */
        public Unseekable(long durationUs, long startPosition) {
            this.durationUs = durationUs;
        }

        public long getDurationUs() {
            return durationUs;
        }

        public boolean isSeekable() {
            return false;
        }
    }
}
