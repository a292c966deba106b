/* Stand-in for the player base type the playback controller names: see w0.j1_2. */
package media;

public abstract class PlaybackBase {
    public abstract boolean isPlaying();
}
