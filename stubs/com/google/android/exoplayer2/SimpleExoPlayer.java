/*
 * Stand-in for the media player of ExoPlayer 2.x. It plays no sound or picture. It keeps the playlist, the current
 * item, play/pause, the position (running on the clock while playing), the duration (from the
 * platform's metadata reader, 0 when unknown) and the playback state, and tells the registered
 * listeners what a player tells them, posted on the main looper: the item transition (reason
 * AUTO when an item ends, SEEK after a seek to another item) and then the track change, READY
 * once prepared, ENDED past the last item. Nothing is told after release.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public class SimpleExoPlayer extends BasePlayer {
    static final int IDLE = 1, READY = 3, ENDED = 4;
    static final int AUTO = 1, SEEK = 2, PLAYLIST_CHANGED = 3;
    /** Renderer types: video, audio, text. */
    static final int[] RENDERERS = {2, 1, 3};

    public final ExoPlayerImpl player = new ExoPlayerImpl();
    final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
    final DefaultTrackSelector trackSelector;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable itemEnd = this::onItemEnd;
    List<MediaItem> items = new ArrayList<>();
    long[] durations = new long[0];
    int index, state = IDLE;
    boolean playWhenReady, released;
    long positionMs, since;

    SimpleExoPlayer(Builder builder) {
        trackSelector = builder.trackSelector;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && state == READY && !released;
    }

    public long getDuration() {
        // An unknown duration gives 0 here, while ExoPlayer returns C.TIME_UNSET.
        return index < durations.length ? durations[index] : 0;
    }

    public long getCurrentPosition() {
        long position = positionMs + (isPlaying() ? SystemClock.uptimeMillis() - since : 0);
        return getDuration() > 0 ? Math.min(position, getDuration()) : position;
    }

    /** There are no ads, so the content position is the position. */
    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return index;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** The stand-in runs on the main looper only, so there is no thread to check. */
    public void verifyApplicationThread() {
    }

    /** Adds a listener (one with cues too). */
    public void addListener(Player.Listener listener) {
        player.addEventListener(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    /** Audio attributes and focus: the stand-in makes no sound. */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    /** Shuffle off and repeat off: the stand-in plays the list once, in order, either way. */
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
    }

    public void setRepeatMode(int repeatMode) {
    }

    public void setPlayWhenReady(boolean play) {
        hold();
        playWhenReady = play;
        scheduleEnd();
    }

    /** Prepare: ready on the first item, or ended at once on an empty list. */
    public void prepare() {
        if (state != IDLE || released) return;
        setState(items.isEmpty() ? ENDED : READY);
        if (!items.isEmpty()) tracksChanged();
        readDurations();
    }

    public void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition) {
        hold();
        items = new ArrayList<>(mediaItems);
        durations = new long[items.size()];
        if (resetPosition || index >= items.size()) {
            index = 0;
            positionMs = 0;
        }
        Timeline timeline = new Timeline(items.size());
        tell(listener -> listener.onTimelineChanged(timeline, 0));
        if (!items.isEmpty()) announceItem(PLAYLIST_CHANGED);
        else if (state != IDLE) setState(ENDED);
        if (state != IDLE) readDurations();
        scheduleEnd();
    }

    public void setMediaSource(ProgressiveMediaSource mediaSource) {
        setMediaItems(Collections.singletonList(mediaSource.mediaItem), true);
    }

    /** Seek to an item and a position in it. */
    public void seekTo(int windowIndex, long position) {
        // Any index is taken; ExoPlayer throws IllegalSeekPositionException when a non-empty
        // playlist has no such item.
        boolean moved = windowIndex != index;
        index = windowIndex;
        positionMs = position;
        since = SystemClock.uptimeMillis();
        if (moved) announceItem(SEEK);
        if (state == ENDED) setState(READY);
        scheduleEnd();
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        player.listeners.clear();
        analyticsListeners.clear();
        state = IDLE;
    }

    /** The current item's track groups: one text group per side-loaded subtitle. */
    public TrackGroupArray getCurrentTrackGroups() {
        List<TrackGroup> groups = new ArrayList<>();
        if (index < items.size()) {
            for (MediaItem.Subtitle subtitle : items.get(index).playbackProperties.subtitles)
                groups.add(new TrackGroup(new Format(subtitle.mimeType, subtitle.language, null)));
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    /** Nothing is loaded, so no renderer has a selection. */
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray(new TrackSelection[RENDERERS.length]);
    }

    public int getRendererType(int rendererIndex) {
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
        tell(listener -> listener.onPlaybackStateChanged(newState));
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
        MediaItem item = items.get(index);
        AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime();
        handler.post(() -> {
            for (AnalyticsListener listener : new ArrayList<>(analyticsListeners))
                if (!released) listener.onMediaItemTransition(eventTime, item, reason);
        });
        tell(listener -> listener.onMediaItemTransition(item, reason));
        if (state != IDLE) tracksChanged();
    }

    void tracksChanged() {
        if (trackSelector != null) {
            TrackGroupArray[] groups = new TrackGroupArray[RENDERERS.length];
            for (int r = 0; r < groups.length; r++)
                groups[r] = RENDERERS[r] == 3 ? getCurrentTrackGroups() : new TrackGroupArray();
            trackSelector.currentMappedTrackInfo = new MappingTrackSelector.MappedTrackInfo(RENDERERS, groups);
        }
        tell(listener -> listener.onTracksChanged(getCurrentTrackGroups(), getCurrentTrackSelections()));
    }

    void tell(Consumer<Player.EventListener> call) {
        handler.post(() -> {
            for (Player.EventListener listener : new ArrayList<>(player.listeners))
                if (!released) call.accept(listener);
        });
    }

    /** Reads each item's duration off the main thread; an unreadable one stays 0. */
    void readDurations() {
        final List<MediaItem> list = items;
        final long[] found = durations;
        new Thread(() -> {
            for (int n = 0; n < list.size(); n++) {
                final int at = n;
                final long ms = readDuration(list.get(n).playbackProperties.uri);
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
    public static class Builder {
        public boolean buildCalled;
        public ProgressiveMediaSource.Factory mediaSourceFactory;
        public DefaultLoadControl loadControl;
        DefaultTrackSelector trackSelector;

        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
        }

        public void setTrackSelector(DefaultTrackSelector selector) {
            Assertions.checkState(!buildCalled);
            trackSelector = selector;
        }

        public SimpleExoPlayer build() {
            Assertions.checkState(!buildCalled);
            buildCalled = true;
            return new SimpleExoPlayer(this);
        }
    }
}
