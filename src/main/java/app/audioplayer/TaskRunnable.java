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

import w0.b1_2;
import w0.c1_2;
import w0.m1_2;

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
    public TaskRunnable(w0.b0_2 controller, w0.d0_2.d_2 info) {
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
    public TaskRunnable(w0.d0_2 engine, b1_2 payload) {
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
    public TaskRunnable(y0.p_2.a_2 viewHolder, String text) {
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
    public TaskRunnable(b1.b_2.e_2 callback, w0.g0_2 mediaSource) {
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
    public TaskRunnable(n1.f_2 result, Runnable payload) {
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
    public TaskRunnable(x1.a0_2 payload, c1.w_2 target) {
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
    public TaskRunnable(o2.s_2 target, o2.s_2.b_2 listeners) {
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
    public TaskRunnable(p2.s_2.a_2 listener, Exception data) {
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
    public TaskRunnable(p2.s_2.a_2 listener, String data) {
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
    public TaskRunnable(p2.s_2.a_2 listener, p2.t_2 data) {
        this.type = 11;
        this.target = listener;
        this.payload = data;
    }

    public TaskRunnable(q2.j_2 holder2, SurfaceTexture surfaceTexture) {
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
                final w0.b0_2 controller = (w0.b0_2) this.target;
                // A handle to the playback information update
                w0.d0_2.d_2 info = (w0.d0_2.d_2) this.payload;

                // The counter drops by the number of operations this update acknowledges, and the
                // rest only runs once it reaches 0.
                controller.w -= info.c;
                if (info.d) {
                    controller.x = info.e;
                    controller.y = true;
                }
                if (info.f) {
                    controller.z = info.g;
                }
                if (controller.w == 0) {
                    m1_2 newTimeline = info.b.a;
                    // When the timeline goes from non-empty to empty, the stored index and
                    // position are reset to -1 and 0.
                    if (!controller.D.a.q() && newTimeline.q()) {
                        controller.E = -1;
                        controller.F = 0;
                    }
                    if (!newTimeline.q()) {
                        List windows = Arrays.asList(((c1_2) newTimeline).i);
                        // Each window is written into the holder list by index, so the two lists
                        // must be the same length.
                        o2.a_2.d(windows.size() == controller.l.size());
                        for (int i = 0; i < windows.size(); i++) {
                            controller.l.get(i).b = (m1_2) windows.get(i);
                        }
                    }
                    boolean positionDiscontinuity = false;
                    // This is Long.MIN_VALUE + 1 and marks an unset time; it stays this way when
                    // there is no discontinuity.
                    long discontinuityPositionUs = -9223372036854775807L;
                    if (controller.y) {
                        positionDiscontinuity = !info.b.b.equals(controller.D.b) || info.b.d != controller.D.s;
                        if (positionDiscontinuity) {
                            if (!newTimeline.q() && !info.b.b.a()) {
                                discontinuityPositionUs = controller.h0(newTimeline, info.b.b, info.b.d);
                            } else {
                                discontinuityPositionUs = info.b.d;
                            }
                        }
                    }
                    // Clearing the flag before o0() means a later update does not report the same
                    // discontinuity again.
                    controller.y = false;
                    controller.o0(info.b, 1, controller.z, false, positionDiscontinuity, controller.x, discontinuityPositionUs, -1);
                }
                break;
            case 4:
                // A handle to the object delivering the message
                final w0.d0_2 engine = (w0.d0_2) this.target;

                // Delivers the message on this thread
                // A handle to the object to operate on
                final b1_2 message = (b1_2) this.payload;
                try {
                    engine.d(message);

                } catch (w0.q_2 ex) {
                    o2.o_2.b("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", ex);
                    // The error is logged and then rethrown unchecked, because run() cannot throw
                    // a checked exception.
                    throw new RuntimeException(ex);
                }
                break;
            case 5:
                // A reference to an instantiated object
                final y0.p_2.a_2 viewHolder = (y0.p_2.a_2) this.target;
                final String data = (String) this.payload;

                viewHolder.b.V(data);
                break;
            case 6:
                // A reference to an instantiated object
                final b1.b_2.e_2 pendingCallback = (b1.b_2.e_2) this.target;
                final w0.g0_2 mediaSource = (w0.g0_2) this.payload;
                final b1.b_2 owner = pendingCallback.this$0;

                // A callback that is marked done, or whose owner count is 0, is dropped without
                // doing anything.
                if (owner.p != 0 && !pendingCallback.d) {
                    Looper looper = owner.t;
                    Objects.requireNonNull(looper);
                    pendingCallback.c =  owner.b(looper, pendingCallback.b, mediaSource, false);
                    owner.n.add(pendingCallback);
                }
                break;
            case 7:
                // A reference to an instantiated object
                final n1.f_2 lock = (n1.f_2) this.target;
                final Runnable runnable = (Runnable) this.payload;

                // The counter and the flag are read and changed while holding lock.a, so
                // concurrent runs see a consistent count.
                synchronized (lock.a) {
                    if(lock.l) {
                        // Once l is set, further calls leave the switch without decrementing.
                        break;
                    }

                    if((lock.k -= 1) > 0) {
                        // Every caller except the last returns here; only the call that brings k
                        // to 0 runs the runnable.
                        return;
                    }

                    // A negative count means more calls than expected, which is reported as an
                    // IllegalStateException instead of running again.
                    if(lock.k < 0) {
                        lock.c(new IllegalStateException());
                    } else {
                        lock.a();
                        try {
                            runnable.run();
                        } catch (IllegalStateException e) {
                            lock.c(e);
                        } catch (Exception e) {
                            // Non-IllegalStateException failures are wrapped so c() always
                            // receives an IllegalStateException.
                            lock.c(new IllegalStateException(e));
                        }
                    }
                }
                break;
            case 8:
                // A reference to an instantiated object
                final x1.a0_2 videoState = (x1.a0_2) this.target;
                final c1.w_2 tracks = (c1.w_2) this.payload;

                videoState.A = videoState.t == null ? tracks : new c1.w_2.b_2(-9223372036854775807L, 0L);
                videoState.B = tracks.j();
                // C is true only when H is -1 and the track duration is the unset marker
                // -9223372036854775807.
                videoState.C = videoState.H == -1L && tracks.j() == -9223372036854775807L;
                videoState.D = videoState.C ? 7 : 1;

                ((x1.b0_2) videoState.i).z(videoState.B, tracks.e(), videoState.C);
                if(!videoState.x) {
                    videoState.y();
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
                o2.s_2 listeners = (o2.s_2) this.target;
                // The listener to pass the value to
                o2.s_2.b_2 visitor = (o2.s_2.b_2) this.payload;

                int state;
                // Only the read of d is synchronized; the listener is called outside the lock so
                // it cannot block other holders of c.
                synchronized (listeners.c) {
                    state = listeners.d;
                }
                visitor.a(state);
                break;
            case 11:
                final p2.s_2.a_2 listener = (p2.s_2.a_2) this.target;
                final p2.t_2 result1 = (p2.t_2) this.payload;
                listener.b.b(result1);
                break;
            case 12:
                final p2.s_2.a_2 listener1 = (p2.s_2.a_2) this.target;
                final String string = (String) this.payload;
                listener1.b.j(string);
                break;
            case 13:
                final p2.s_2.a_2 listener2 = (p2.s_2.a_2) this.target;
                final Exception result2 = (Exception) this.payload;
                listener2.b.P(result2);
                break;
            case 14:
                final q2.j_2 holder2 = (q2.j_2) this.target;
                final SurfaceTexture surfaceTexture = (SurfaceTexture) this.payload;

                SurfaceTexture oldSurfaceTexture = holder2.i;
                Surface oldSurface = holder2.j;

                // The new Surface is created and stored, and callbacks are told, before the old
                // pair is released, so no callback is left pointing at a released surface.
                Surface surface = new Surface(surfaceTexture);
                holder2.i = surfaceTexture;
                holder2.j = surface;
                for (q2.j_2.b_2 callback : holder2.c) {
                    callback.k(surface);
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
