package app.audioplayer.splitinstall;

/* Stand-in for the split-install library's state listener. */
public interface SplitStateUpdateListener {
    void onStateUpdate(Object state);
}
