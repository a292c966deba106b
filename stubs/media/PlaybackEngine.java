/* Stand-in for the player type the playback controller names; w0.j1_2 is the player itself. */
package media;

public abstract class PlaybackEngine extends PlaybackBase {
    public final Internals internals = new Internals();

    public abstract long getDuration();

    /** The stand-in has no loader thread, so there is nothing to bring up to date. */
    public void refreshState() {
    }

    public static class Internals {
        public final Status status = new Status();
    }

    /** busy stays false: the stand-in never waits for data. */
    public static class Status {
        public boolean busy;
    }
}
