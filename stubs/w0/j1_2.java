/*
 * Stand-in for the media player of an obfuscated ExoPlayer 2.x build (also what
 * media.PlaybackEngine names). It plays no sound or picture. It keeps the playlist, the current
 * item, play/pause, the position (running on the clock while playing), the duration (from the
 * platform's metadata reader, 0 when unknown) and the playback state, and tells the registered
 * listeners what a player tells them, posted on the main looper: the item transition (reason
 * AUTO when an item ends, SEEK after a seek to another item), the track change once a seek has
 * landed on another item, ENDED past the last item. Nothing is told after release.
 */
package w0;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public class j1_2 extends media.PlaybackEngine {
    static final int IDLE = 1, READY = 3, ENDED = 4;
    static final int AUTO = 1, SEEK = 2, PLAYLIST_CHANGED = 3;
    /** Renderer types: video, audio, text. */
    static final int[] RENDERERS = {2, 1, 3};

    public final b0_2 d = new b0_2();
    final List<x0.u_2> analyticsListeners = new ArrayList<>();
    final l2.c_2 trackSelector;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable itemEnd = this::onItemEnd;
    List<k0_2> items = new ArrayList<>();
    long[] durations = new long[0];
    int index, state = IDLE;
    boolean playWhenReady, released;
    long positionMs, since;

    j1_2(b_2 builder) {
        trackSelector = builder.trackSelector;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == READY && !released;
    }

    @Override
    public long getDuration() {
        return index < durations.length ? durations[index] : 0;
    }

    public long getCurrentPosition() {
        long position = positionMs + (isPlaying() ? SystemClock.uptimeMillis() - since : 0);
        return getDuration() > 0 ? Math.min(position, getDuration()) : position;
    }

    public long g() {
        return getCurrentPosition();
    }

    public int F() {
        return index;
    }

    public boolean k() {
        return playWhenReady;
    }

    public void W() {
        refreshState();
    }

    /** Adds a listener (one with cues too). */
    public void N(y0_2.e_2 listener) {
        d.Z(listener);
    }

    public void a0(x0.u_2 listener) {
        analyticsListeners.add(listener);
    }

    /** Audio attributes and focus: the stand-in makes no sound. */
    public void k0(y0.e_2 audioAttributes, boolean handleAudioFocus) {
    }

    /** Shuffle off and repeat off: the stand-in plays the list once, in order, either way. */
    public void l(boolean shuffleModeEnabled) {
    }

    public void u(int repeatMode) {
    }

    public void d(boolean play) {
        hold();
        playWhenReady = play;
        scheduleEnd();
    }

    /** Prepare: ready on the first item, or ended at once on an empty list. */
    public void c() {
        if (state != IDLE || released) return;
        setState(items.isEmpty() ? ENDED : READY);
        if (!items.isEmpty()) tracksChanged();
        readDurations();
    }

    public void l0(List<k0_2> mediaItems, boolean resetPosition) {
        hold();
        items = new ArrayList<>(mediaItems);
        durations = new long[items.size()];
        if (resetPosition || index >= items.size()) {
            index = 0;
            positionMs = 0;
        }
        m1_2 timeline = new m1_2(items.size());
        tell(listener -> listener.f(timeline, 0));
        if (!items.isEmpty()) announceItem(PLAYLIST_CHANGED);
        else if (state != IDLE) setState(ENDED);
        if (state != IDLE) readDurations();
        scheduleEnd();
    }

    public void m0(x1.b0_2 mediaSource) {
        l0(Collections.singletonList(mediaSource.mediaItem), true);
    }

    /** Seek to an item and a position in it. */
    public void i(int windowIndex, long position) {
        boolean moved = windowIndex != index;
        index = windowIndex;
        positionMs = position;
        since = SystemClock.uptimeMillis();
        if (moved) announceItem(SEEK);
        if (state == ENDED) setState(READY);
        scheduleEnd();
    }

    public void h0() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        d.listeners.clear();
        analyticsListeners.clear();
        state = IDLE;
    }

    /** The current item's track groups: one text group per side-loaded subtitle. */
    public x1.m0_2 z() {
        List<x1.l0_2> groups = new ArrayList<>();
        if (index < items.size()) {
            for (k0_2.h_2 subtitle : items.get(index).b.subtitles)
                groups.add(new x1.l0_2(new g0_2(subtitle.mimeType, subtitle.language, null)));
        }
        return new x1.m0_2(groups.toArray(new x1.l0_2[0]));
    }

    /** Nothing is loaded, so no renderer has a selection. */
    public l2.i_2 J() {
        return new l2.i_2(new l2.h_2[RENDERERS.length]);
    }

    public int f0(int rendererIndex) {
        return RENDERERS[rendererIndex];
    }

    /** Keeps the position reached so far before play state, item or state change. */
    void hold() {
        positionMs = getCurrentPosition();
        since = SystemClock.uptimeMillis();
    }

    void setState(int newState) {
        hold();
        state = newState;
        tell(listener -> listener.Q(newState));
        scheduleEnd();
    }

    void scheduleEnd() {
        handler.removeCallbacks(itemEnd);
        if (isPlaying() && getDuration() > 0)
            handler.postDelayed(itemEnd, Math.max(0, getDuration() - getCurrentPosition()));
    }

    void onItemEnd() {
        if (getCurrentPosition() < getDuration()) {
            scheduleEnd();
        } else if (index < items.size() - 1) {
            index++;
            positionMs = 0;
            since = SystemClock.uptimeMillis();
            announceItem(AUTO);
            scheduleEnd();
        } else {
            setState(ENDED);
        }
    }

    void announceItem(int reason) {
        k0_2 item = items.get(index);
        x0.u_2.a_2 eventTime = new x0.u_2.a_2();
        handler.post(() -> {
            for (x0.u_2 listener : new ArrayList<>(analyticsListeners))
                if (!released) listener.i(eventTime, item, reason);
        });
        tell(listener -> listener.x(item, reason));
        if (state != IDLE) tracksChanged();
    }

    void tracksChanged() {
        if (trackSelector != null) {
            x1.m0_2[] groups = new x1.m0_2[RENDERERS.length];
            for (int r = 0; r < groups.length; r++)
                groups[r] = RENDERERS[r] == 3 ? z() : new x1.m0_2();
            trackSelector.c = new l2.g_2.a_2(RENDERERS, groups);
        }
        tell(listener -> listener.n(z(), J()));
    }

    void tell(Consumer<y0_2.c_2> call) {
        handler.post(() -> {
            for (y0_2.c_2 listener : new ArrayList<>(d.listeners))
                if (!released) call.accept(listener);
        });
    }

    /** Reads each item's duration off the main thread; an unreadable one stays 0. */
    void readDurations() {
        final List<k0_2> list = items;
        final long[] found = durations;
        new Thread(() -> {
            for (int n = 0; n < list.size(); n++) {
                final int at = n;
                final long ms = readDuration(list.get(n).b.uri);
                handler.post(() -> {
                    if (found != durations || released) return;
                    hold();
                    found[at] = ms;
                    scheduleEnd();
                });
            }
        }).start();
    }

    static long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(String.valueOf(uri), new HashMap<String, String>());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /** The player builder. */
    public static class b_2 {
        public boolean s;
        public x1.b0_2.b_2 e;
        public l_2 f;
        l2.c_2 trackSelector;

        public b_2(Context context, n_2 renderersFactory) {
        }

        public void b(l2.c_2 selector) {
            o2.a_2.d(!s);
            trackSelector = selector;
        }

        public j1_2 a() {
            o2.a_2.d(!s);
            s = true;
            return new j1_2(this);
        }
    }
}
