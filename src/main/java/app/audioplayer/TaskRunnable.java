package app.audioplayer;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.lorvivan.exportitcli.activity.eXportitClient;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.teleal.cling.model.meta.Device;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerImpl;
import com.google.android.exoplayer2.ExoPlayerImplInternal;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.PlaylistTimeline;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.mediacodec.AsynchronousMediaCodecCallback;
import com.google.android.exoplayer2.source.ProgressiveMediaPeriod;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.NetworkTypeObserver;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;

/**
 *  Runnable that performs one of several kinds of work, chosen by {@link #type}
 *  according to the constructor used.
 */
public final class TaskRunnable implements Runnable {
    /** Code describing the type of task this is */
    public final int type;
    /** A handle to the object the work is done on */
    public final Object target;
    /** A handle to the data passed to the work */
    public final Object payload;
    /**
     * Initialize the task runnable.
     *
     * @param task A handle to the object that instantiated this task.
     * @param payload A handle to the object to operate on.
     */
    public TaskRunnable(BackgroundTask task, Object[] payload) {
        // Type 1 makes run() cast the target back to BackgroundTask and the payload to Device[],
        // so the params passed here must be Device instances.
        this.type = 1;
        this.target = task;
        this.payload = payload;
    }
    /**
     * Initialize the task runnable.
     *
     * @param task A handle to the object that instantiated this task.
     * @param payload A handle to the object to operate on.
     */
    public TaskRunnable(SimpleBackgroundTask task, Object[] payload) {
        this.type = 2;
        this.target = task;
        this.payload = payload;
    }

    /**
     * Initialize the task runnable.
     *
     * @param task A handle to the object that instantiated this task.
     * @param payload A handle to the object to operate on.
     */
    public TaskRunnable(CancellableTask task, Object[] payload) {
        // Type 0 is the only kind that checks the cancelled flag, both before and after compute().
        this.type = 0;
        this.target = task;
        this.payload = payload;
    }
    /**
     * Initialize the task runnable.
     *
     * @param controller  The object to update.
     * @param info         The playback information to use in the update.
     */
    public TaskRunnable(ExoPlayerImpl controller, ExoPlayerImplInternal.PlaybackInfoUpdate info) {
        this.type = 3;
        this.target = controller;
        this.payload = info;
    }

    /**
     * Initialize the task runnable to deliver a message.
     *
     * @param engine A handle to the object delivering the message.
     * @param payload The message to deliver.
     */
    public TaskRunnable(ExoPlayerImplInternal engine, PlayerMessage payload) {
        this.type = 4;
        this.target = engine;
        this.payload = payload;
    }

    /**
     * Initialize the task runnable.
     *
     * @param viewHolder A reference to the object to call.
     * @param text The text to pass on.
     */
    public TaskRunnable(AudioRendererEventListener.EventDispatcher viewHolder, String text) {
        this.type = 5;
        this.target = viewHolder;
        this.payload = text;
    }

    /**
     * Initialize the task runnable.
     *
     * @param callback    A reference to the object to update.
     * @param mediaSource The data to operate on.
     */
    public TaskRunnable(DefaultDrmSessionManager.PreacquiredSessionReference callback, Format mediaSource) {
        this.type = 6;
        this.target = callback;
        this.payload = mediaSource;
    }

    /**
     * Initialize the task runnable.
     *
     * @param result    A reference to the object to call.
     * @param payload  The runnable to run.
     */
    public TaskRunnable(AsynchronousMediaCodecCallback result, Runnable payload) {
        this.type = 7;
        this.target = result;
        this.payload = payload;
    }

    /**
     * Initialize the task runnable.
     *
     * @param payload    A reference to the object to update.
     * @param target  The data to operate on.
     */
    public TaskRunnable(ProgressiveMediaPeriod payload, SeekMap target) {
        this.type = 8;
        this.target = payload;
        this.payload = target;
    }

    /**
     * Initialize the task runnable.
     *
     * @param target    A reference to the object to call.
     * @param listener The data to operate on.
     */
    public TaskRunnable(y1.b_2.a_2 target, x1.r_2.a_2 listener) {
        this.type = 9;
        this.target = target;
        this.payload = listener;
    }

    /**
     * Initialize the task runnable.
     *
     * @param target      A reference to the object holding the value.
     * @param listeners  The listener to pass the value to.
     */
    public TaskRunnable(NetworkTypeObserver target, NetworkTypeObserver.Listener listeners) {
        this.type = 10;
        this.target = target;
        this.payload = listeners;
    }

    /**
     * Initialize the task runnable.
     *
     * @param listener    A reference to the object to call.
     * @param data The exception to pass on.
     */
    public TaskRunnable(VideoRendererEventListener.EventDispatcher listener, Exception data) {
        this.type = 13;
        this.target = listener;
        this.payload = data;
    }

    /**
     * Initialize the task runnable.
     *
     * @param listener    A reference to the object to call.
     * @param data The string to pass on.
     */
    public TaskRunnable(VideoRendererEventListener.EventDispatcher listener, String data) {
        this.type = 12;
        this.target = listener;
        this.payload = data;
    }

    /**
     * Initialize the task runnable.
     *
     * @param listener    A reference to the object to call.
     * @param data The data to pass on.
     */
    public TaskRunnable(VideoRendererEventListener.EventDispatcher listener, VideoSize data) {
        this.type = 11;
        this.target = listener;
        this.payload = data;
    }

    public TaskRunnable(SphericalGLSurfaceView holder2, SurfaceTexture surfaceTexture) {
        this.type = 14;
        this.target = holder2;
        this.payload = surfaceTexture;
    }

    /**
     * Executes the work selected by {@link #type}.
     */
    @Override
    public final void run() {
        // Each case casts target and payload back to the types its constructor accepted, so a type
        // code must never be reused for a different pair of classes.
        switch (this.type) {
            case 0:
                // A handle to the instantiated class
                final CancellableTask task = (CancellableTask) this.target;
                // A handle to the parameters to operate on
                Object[] params = (Object[]) this.payload;

                try {
                    // Throws an InterruptedException if the task was cancelled
                    if (task.cancelled) {
                        // Checking before compute() skips the work entirely for a task cancelled
                        // while it was still queued.
                        throw new InterruptedException();
                    }

                    task.compute(params);

                    // Throws an InterruptedException if the task was cancelled
                    if(task.cancelled) {
                        // A cancel that arrives during compute() discards the result, so no
                        // completion code 0 is posted.
                        throw new InterruptedException();
                    }

                    // Code 0 leads CancelRunnable to call onFinished() on the main thread; code 1
                    // does nothing there.
                    task.handler.post(new CancelRunnable(task,0));

                } catch (InterruptedException e) {

                    task.handler.post(new CancelRunnable(task, 1));

                } catch (Exception e) {

                    // Any other exception is only logged and nothing is posted to the main thread,
                    // so the owner gets no callback.
                    Log.v("eXport-AsyncTask","executeAsync: " + e.getMessage());

                }
                break;
            case 1:
                // Code for when work is done in the background
                // A handle to the instantiated class
                final BackgroundTask backgroundTask = (BackgroundTask) this.target;
                // A handle to the parameters to operate on
                Object[] backgroundParams = (Object[]) this.payload;

                try {
                    ((eXportitClient.DeviceUpdateTask) backgroundTask).compute((Device[])backgroundParams);
                    backgroundTask.handler.post(new ResultRunnable(backgroundTask,0));

                } catch (InterruptedException e) {

                    backgroundTask.handler.post(new ResultRunnable(backgroundTask, 1));

                } catch (Exception e) {

                    Log.v("eXport-AsyncTask2","executeAsync: " + e.getMessage());

                }
                break;
            case 2:
                // Code for when work is done in the background
                // A handle to the instantiated class
                final SimpleBackgroundTask simpleTask = (SimpleBackgroundTask) this.target;
                // A handle to the parameters to operate on
                Object[] simpleParams = (Object[]) this.payload;

                try {
                    simpleTask.compute(simpleParams);
                    simpleTask.handler.post(new DeviceListRunnable(simpleTask,0));

                } catch (InterruptedException e) {

                    simpleTask.handler.post(new DeviceListRunnable(simpleTask, 1));

                } catch (Exception e) {

                    Log.v("eXport-AsyncTask3","executeAsync: " + e.getMessage());

                }
                break;
            case 3:
                // A handle to the object to update
                final ExoPlayerImpl controller = (ExoPlayerImpl) this.target;
                // A handle to the playback information update
                ExoPlayerImplInternal.PlaybackInfoUpdate info = (ExoPlayerImplInternal.PlaybackInfoUpdate) this.payload;

                // The counter drops by the number of operations this update acknowledges, and the
                // rest only runs once it reaches 0.
                controller.pendingOperationAcks -= info.operationAcks;
                if (info.positionDiscontinuity) {
                    controller.pendingDiscontinuityReason = info.discontinuityReason;
                    controller.pendingDiscontinuity = true;
                }
                if (info.hasPlayWhenReadyChangeReason) {
                    controller.pendingPlayWhenReadyChangeReason = info.playWhenReadyChangeReason;
                }
                if (controller.pendingOperationAcks == 0) {
                    Timeline newTimeline = info.playbackInfo.timeline;
                    // When the timeline goes from non-empty to empty, the stored index and
                    // position are reset to -1 and 0.
                    if (!controller.playbackInfo.timeline.isEmpty() && newTimeline.isEmpty()) {
                        controller.maskingWindowIndex = -1;
                        controller.maskingWindowPositionMs = 0;
                    }
                    if (!newTimeline.isEmpty()) {
                        List windows = Arrays.asList(((PlaylistTimeline) newTimeline).timelines);
                        // Each window is written into the holder list by index, so the two lists
                        // must be the same length.
                        Assertions.checkState(windows.size() == controller.mediaSourceHolderSnapshots.size());
                        for (int i = 0; i < windows.size(); i++) {
                            controller.mediaSourceHolderSnapshots.get(i).timeline = (Timeline) windows.get(i);
                        }
                    }
                    boolean positionDiscontinuity = false;
                    // This is Long.MIN_VALUE + 1 and marks an unset time; it stays this way when
                    // there is no discontinuity.
                    long discontinuityPositionUs = -9223372036854775807L;
                    if (controller.pendingDiscontinuity) {
                        positionDiscontinuity = !info.playbackInfo.periodId.equals(controller.playbackInfo.periodId) || info.playbackInfo.discontinuityStartPositionUs != controller.playbackInfo.positionUs;
                        if (positionDiscontinuity) {
                            if (!newTimeline.isEmpty() && !info.playbackInfo.periodId.isAd()) {
                                discontinuityPositionUs = controller.periodPositionUsToWindowPositionUs(newTimeline, info.playbackInfo.periodId, info.playbackInfo.discontinuityStartPositionUs);
                            } else {
                                discontinuityPositionUs = info.playbackInfo.discontinuityStartPositionUs;
                            }
                        }
                    }
                    // Clearing the flag before updatePlaybackInfo() means a later update does not report the same
                    // discontinuity again.
                    controller.pendingDiscontinuity = false;
                    controller.updatePlaybackInfo(info.playbackInfo, 1, controller.pendingPlayWhenReadyChangeReason, false, positionDiscontinuity, controller.pendingDiscontinuityReason, discontinuityPositionUs, -1);
                }
                break;
            case 4:
                // A handle to the object delivering the message
                final ExoPlayerImplInternal engine = (ExoPlayerImplInternal) this.target;

                // Delivers the message on this thread
                // A handle to the object to operate on
                final PlayerMessage message = (PlayerMessage) this.payload;
                try {
                    engine.deliverMessage(message);

                } catch (ExoPlaybackException ex) {
                    com.google.android.exoplayer2.util.Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", ex);
                    // The error is logged and then rethrown unchecked, because run() cannot throw
                    // a checked exception.
                    throw new RuntimeException(ex);
                }
                break;
            case 5:
                // A reference to an instantiated object
                final AudioRendererEventListener.EventDispatcher viewHolder = (AudioRendererEventListener.EventDispatcher) this.target;
                final String data = (String) this.payload;

                viewHolder.listener.onAudioDecoderReleased(data);
                break;
            case 6:
                // A reference to an instantiated object
                final DefaultDrmSessionManager.PreacquiredSessionReference pendingCallback = (DefaultDrmSessionManager.PreacquiredSessionReference) this.target;
                final Format mediaSource = (Format) this.payload;
                final DefaultDrmSessionManager owner = pendingCallback.this$0;

                // A callback that is marked done, or whose owner count is 0, is dropped without
                // doing anything.
                if (owner.prepareCallsCount != 0 && !pendingCallback.isReleased) {
                    Looper looper = owner.playbackLooper;
                    Objects.requireNonNull(looper);
                    pendingCallback.session =  owner.acquireSession(looper, pendingCallback.eventDispatcher, mediaSource, false);
                    owner.preacquiredSessionReferences.add(pendingCallback);
                }
                break;
            case 7:
                // A reference to an instantiated object
                final AsynchronousMediaCodecCallback lock = (AsynchronousMediaCodecCallback) this.target;
                final Runnable runnable = (Runnable) this.payload;

                // The counter and the flag are read and changed while holding lock.lock, so
                // concurrent runs see a consistent count.
                synchronized (lock.lock) {
                    if(lock.shutDown) {
                        // Once shutDown is set, further calls leave the switch without decrementing.
                        break;
                    }

                    if((lock.pendingFlushCount -= 1) > 0) {
                        // Every caller except the last returns here; only the call that brings pendingFlushCount
                        // to 0 runs the runnable.
                        return;
                    }

                    // A negative count means more calls than expected, which is reported as an
                    // IllegalStateException instead of running again.
                    if(lock.pendingFlushCount < 0) {
                        lock.setInternalException(new IllegalStateException());
                    } else {
                        lock.flushInternal();
                        try {
                            runnable.run();
                        } catch (IllegalStateException e) {
                            lock.setInternalException(e);
                        } catch (Exception e) {
                            // Non-IllegalStateException failures are wrapped so setInternalException() always
                            // receives an IllegalStateException.
                            lock.setInternalException(new IllegalStateException(e));
                        }
                    }
                }
                break;
            case 8:
                // A reference to an instantiated object
                final ProgressiveMediaPeriod videoState = (ProgressiveMediaPeriod) this.target;
                final SeekMap tracks = (SeekMap) this.payload;

                videoState.seekMap = videoState.icyHeaders == null ? tracks : new SeekMap.Unseekable(-9223372036854775807L, 0L);
                videoState.durationUs = tracks.getDurationUs();
                // isLive is true only when length is -1 and the track duration is the unset marker
                // -9223372036854775807.
                videoState.isLive = videoState.length == -1L && tracks.getDurationUs() == -9223372036854775807L;
                videoState.dataType = videoState.isLive ? 7 : 1;

                ((ProgressiveMediaSource) videoState.listener).onSourceInfoRefreshed(videoState.durationUs, tracks.isSeekable(), videoState.isLive);
                if(!videoState.prepared) {
                    videoState.maybeFinishPrepare();
                }
                break;
            case 9:
                // A reference to an instantiated object
                final y1.b_2.a_2 funnelStream = (y1.b_2.a_2) this.target;
                final x1.r_2.a_2 result = (x1.r_2.a_2) this.payload;

                funnelStream.getClass();
                throw null;
            case 10:
                // Notifies the listener
                // A handle to the object holding the value
                NetworkTypeObserver listeners = (NetworkTypeObserver) this.target;
                // The listener to pass the value to
                NetworkTypeObserver.Listener visitor = (NetworkTypeObserver.Listener) this.payload;

                int state;
                // Only the read of networkType is synchronized; the listener is called outside the lock so
                // it cannot block other holders of networkTypeLock.
                synchronized (listeners.networkTypeLock) {
                    state = listeners.networkType;
                }
                visitor.onNetworkTypeChanged(state);
                break;
            case 11:
                final VideoRendererEventListener.EventDispatcher listener = (VideoRendererEventListener.EventDispatcher) this.target;
                final VideoSize result1 = (VideoSize) this.payload;
                listener.listener.onVideoSizeChanged(result1);
                break;
            case 12:
                final VideoRendererEventListener.EventDispatcher listener1 = (VideoRendererEventListener.EventDispatcher) this.target;
                final String string = (String) this.payload;
                listener1.listener.onVideoDecoderReleased(string);
                break;
            case 13:
                final VideoRendererEventListener.EventDispatcher listener2 = (VideoRendererEventListener.EventDispatcher) this.target;
                final Exception result2 = (Exception) this.payload;
                listener2.listener.onVideoCodecError(result2);
                break;
            case 14:
                final SphericalGLSurfaceView holder2 = (SphericalGLSurfaceView) this.target;
                final SurfaceTexture surfaceTexture = (SurfaceTexture) this.payload;

                SurfaceTexture oldSurfaceTexture = holder2.surfaceTexture;
                Surface oldSurface = holder2.surface;

                // The new Surface is created and stored, and callbacks are told, before the old
                // pair is released, so no callback is left pointing at a released surface.
                Surface surface = new Surface(surfaceTexture);
                holder2.surfaceTexture = surfaceTexture;
                holder2.surface = surface;
                for (SphericalGLSurfaceView.VideoSurfaceListener callback : holder2.videoSurfaceListeners) {
                    callback.onVideoSurfaceCreated(surface);
                }
                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }


        }
    }
}
