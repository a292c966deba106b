/*
 * Builds an on-screen playback control overlay: a FrameLayout that inflates its control layout,
 * adds itself at the bottom of an anchor ViewGroup in show() and removes itself in hide(). Button,
 * seek bar and audio-track actions are not applied to the player here; each is sent as a Message
 * with a numeric code through one static Messenger, and the caller pushes state back through the
 * update and setter methods. Two time scales are kept side by side: the current segment
 * (segmentPosition over segmentDuration) and the whole list (positionOffset over totalDuration),
 * and both seek bars use a 0 to 1000 scale. setAnchorView must run before show, setAudioTracks,
 * setTitle or formatTime, because it inflates the layout and initViews binds the views and creates
 * the formatter. ControlHandler runs the delayed auto-hide (what 1) and a once-per-second poll
 * (what 2) while the controls are shown and playing.
 */
package app.audioplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvivan.exportitcli.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Nearly all state is in public fields that the listeners below, the handler and outside callers
 * all read and write, so each must be changed on the thread that owns this view.
 */
public class PlaybackControlView extends FrameLayout {

    /**
     * A null player makes most handlers return early: key dispatch, seek bar changes, progress
     * redraws, the play/pause icon and both handler messages, including the auto-hide.
     */
    public SimpleExoPlayer mediaPlayer = null;
    /**
     * Static, so every instance shares the one value that setVideoActivity stores.
     */
    public static boolean videoActivity;
    /**
     * Picks the sp text size of the track spinner rows in TrackAdapter: 1 gives 8, 3 to 8 give 12
     * to 22 in steps of 2, and any other value, 2 included, gives 10.
     */
    public int textSizeLevel = 4;

    public Spinner audioTrackSpinner = null;
    public String currentTrack = "";
    /**
     * Set only by setAudioTracks when the list has more than one entry; focus routing treats a
     * value of 2 or more as meaning the spinner is in use.
     */
    public int trackCount = 0;
    /**
     * Index into trackNames of the track already in use; the spinner listener sends a change only
     * for a different position.
     */
    public int selectedTrack = 0;

    public ArrayList<String> trackNames = new ArrayList<String>();
    public List<String> trackList = new ArrayList<String>();
    public View controlView;
    public Context context;
    public ViewGroup anchorView;
    /**
     * True from the moment show adds this view to anchorView until hide removes it; it stops show
     * from adding the view a second time.
     */
    public boolean controlsShown;
    public ProgressBar progressBar;
    public TextView timeView;
    public TextView currentTimeView;
    public StringBuilder formatBuilder;
    public Formatter formatter;

    /**
     * Static, so every instance sends through the messenger given to the most recent setMessenger
     * call.
     */
    public static Messenger serviceMessenger;
    public ImageButton pauseButton = null;
    public ImageButton stopButton = null;
    public ImageButton nextButton = null;
    public ImageButton prevButton = null;
    public Message pendingMessage;
    /**
     * True while a seek bar is being dragged. The two update methods still store their arguments
     * but skip redrawing, and the poll in ControlHandler stops.
     */
    public boolean userSeeking;
    /**
     * Built during field initialization with a weak reference back to this view, so it can be used
     * from the first call to show or hide.
     */
    public Handler handler = new ControlHandler(this);
    public String title ="";
    public TextView titleView = null;
    public FrameLayout controlsLayout = null;

    /**
     * Milliseconds within the current segment. Before any update, 500 of 1000 gives 1000 * 500 /
     * 1000 = 500, a half-filled bar.
     */
    public long segmentPosition = 500;
    public long segmentDuration = 1000;
    /**
     * Milliseconds from the start of the first segment; it is rebuilt as the sum of the earlier
     * segments' durations plus the position inside the current one.
     */
    public long positionOffset = 500;
    public long totalDuration = 1000;

    public String positionText = "";
    public String totalPositionText = "";
    public String totalDurationText = "";

    /**
     * Comes from the size of the titles list, not of segmentDurations; the navigation buttons and
     * focus routing follow this count.
     */
    public int segmentCount = 0;
    public int segmentIndex = 0;
    public ArrayList<String> chapterTitles = new ArrayList<String>();
    public ArrayList<String> segmentTitles = new ArrayList<String>();
    /**
     * Per-segment durations in milliseconds. Their sum is totalDuration, and the sum of the ones
     * before segmentIndex is the start offset of the current segment.
     */
    public ArrayList<Long> segmentDurations = new ArrayList<Long>();
    public ProgressBar totalProgressBar;
    public TextView totalTimeView;
    public TextView currentTotalTimeView;
    public TrackAdapter trackAdapter = null;
    /**
     * Chooses which side each D-pad focus link goes to; for right-to-left every left/right pair is
     * mirrored.
     */
    public Boolean leftToRight = true;

    /**
     * Sends code 7005 with no arguments. Unlike pause it does not call show, so the hide timer is
     * not restarted.
     */
    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if(serviceMessenger != null) {
                pendingMessage = Message.obtain(null, 7005);
                if(serviceMessenger != null) {
                    try {
                        // A RemoteException is swallowed, so a click with a dead service does
                        // nothing.
                        serviceMessenger.send(pendingMessage);
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    };

    /**
     * Hides and disables prev on the first segment and next on the last, and hides both when there
     * are fewer than two segments. With 3 segments, index 1 shows both buttons and index 2 hides
     * next.
     */
    public void updateNavigationButtons() {
        if(mediaPlayer == null) return;
        try {
            if(prevButton != null) {
                // The checked-thread call comes before the player's internal playbackInfo is read.
                // While it reports loading, both buttons keep whatever state they had.
                mediaPlayer.verifyApplicationThread();
                if (!mediaPlayer.player.playbackInfo.isLoading) {
                    if (segmentCount < 2 || segmentIndex == 0) {
                        prevButton.setEnabled(false);
                        prevButton.setVisibility(View.GONE);
                    } else {
                        prevButton.setEnabled(true);
                        prevButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            if(nextButton != null) {
                mediaPlayer.verifyApplicationThread();
                if (!mediaPlayer.player.playbackInfo.isLoading) {
                    if (segmentCount < 2 || segmentIndex >= (segmentCount - 1)) {
                        nextButton.setEnabled(false);
                        nextButton.setVisibility(View.GONE);
                    } else {
                        nextButton.setEnabled(true);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (IncompatibleClassChangeError ex) {
        }
    }

    /**
     * Adds the view to the anchor only on the first call after a hide. Every call makes the bars
     * and times visible, rebuilds the focus links, starts the poll and, for a nonzero timeout,
     * restarts the hide timer. A timeout of 0 queues no new hide and leaves any hide already
     * queued.
     */
    public void show(int timeout) {
        if (!controlsShown && anchorView != null) {
            // Replays the stored segment values so the bar is right before the view appears.
            updateSegmentProgress(segmentPosition, segmentDuration);
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            if (nextButton != null || prevButton != null) {
                updateNavigationButtons();
            }

            // Full width, content height, pinned to the bottom of the anchor.
            LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            // A title of zero or one character is not shown, and any earlier text stays in
            // titleView.
            if (title.length() > 1) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleView.invalidate();
            }
            anchorView.addView(this, layoutParams);
            controlsShown = true;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (timeView != null) {
            timeView.setVisibility(View.VISIBLE);
        }
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.VISIBLE);
            controlsLayout.invalidate();
        }

        // Links the D-pad focus from pause to the buttons that exist for this state: prev and next
        // only with two or more segments, and the spinner only with two or more tracks. Example: 3
        // segments, index 0, left-to-right gives right to next and down to the segment bar.
        if (pauseButton != null) {
            if (segmentCount >= 2) {
                if(trackCount > 1) {
                    pauseButton.setNextFocusUpId(R.id.audiotracks);
                } else {
                    pauseButton.setNextFocusUpId(R.id.mediacontroller_progresstot);
                }
                if(segmentIndex == 0) {
                    if(!leftToRight) {
                        pauseButton.setNextFocusLeftId(R.id.next);
                    } else {
                        pauseButton.setNextFocusRightId(R.id.next);
                    }
                } else if(segmentIndex >= (segmentCount-1)) {
                    if(leftToRight) {
                        pauseButton.setNextFocusLeftId(R.id.prev);
                        pauseButton.setNextFocusRightId(R.id.stop);
                    } else {
                        pauseButton.setNextFocusRightId(R.id.prev);
                        pauseButton.setNextFocusLeftId(R.id.stop);
                    }
                } else if (!leftToRight) {
                    pauseButton.setNextFocusRightId(R.id.prev);
                    pauseButton.setNextFocusLeftId(R.id.next);
                } else {
                    pauseButton.setNextFocusLeftId(R.id.prev);
                    pauseButton.setNextFocusRightId(R.id.next);
                }
                pauseButton.setNextFocusDownId(R.id.mediacontroller_progress);
            } else {
                if(trackCount >= 2) {
                    if(leftToRight) {
                        pauseButton.setNextFocusRightId(R.id.stop);
                    } else {
                        pauseButton.setNextFocusLeftId(R.id.stop);
                    }
                    pauseButton.setNextFocusDownId(R.id.mediacontroller_progress);
                    pauseButton.setNextFocusUpId(R.id.audiotracks);
                } else {
                    if(!leftToRight) {
                        pauseButton.setNextFocusLeftId(R.id.stop);
                    } else {
                        pauseButton.setNextFocusRightId(R.id.stop);
                    }
                    pauseButton.setNextFocusDownId(R.id.mediacontroller_progress);
                }
            }
        }

        // Links stop back to pause and to whichever of prev and next is visible, mirrored for
        // right-to-left, with up going to the spinner when there are several tracks and to the
        // total bar otherwise.
        if (stopButton != null) {
            if (segmentCount < 2) {
                if (trackCount >= 2) {
                    if (leftToRight) {
                        stopButton.setNextFocusLeftId(R.id.pause);
                    } else {
                        stopButton.setNextFocusRightId(R.id.pause);
                    }
                    stopButton.setNextFocusDownId(R.id.mediacontroller_progress);
                    stopButton.setNextFocusUpId(R.id.audiotracks);
                } else {
                    if (leftToRight) {
                        stopButton.setNextFocusLeftId(R.id.pause);
                    } else {
                        stopButton.setNextFocusRightId(R.id.pause);
                    }
                    stopButton.setNextFocusDownId(R.id.mediacontroller_progress);
                    stopButton.setNextFocusUpId(R.id.mediacontroller_progresstot);
                }
            } else {
                if (trackCount > 1) {
                    stopButton.setNextFocusUpId(R.id.audiotracks);
                } else {
                    stopButton.setNextFocusUpId(R.id.mediacontroller_progresstot);
                }
                if (segmentIndex == 0) {
                    if (leftToRight) {
                        stopButton.setNextFocusLeftId(R.id.next);
                        stopButton.setNextFocusRightId(R.id.pause);
                    } else {
                        stopButton.setNextFocusLeftId(R.id.pause);
                        stopButton.setNextFocusRightId(R.id.next);
                    }
                } else if (segmentIndex >= (segmentCount - 1)) {
                    if (leftToRight) {
                        stopButton.setNextFocusLeftId(R.id.pause);
                        stopButton.setNextFocusRightId(R.id.prev);
                    } else {
                        stopButton.setNextFocusRightId(R.id.pause);
                        stopButton.setNextFocusLeftId(R.id.prev);
                    }
                } else if (leftToRight)  {
                    stopButton.setNextFocusRightId(R.id.prev);
                    stopButton.setNextFocusLeftId(R.id.next);
                } else {
                    stopButton.setNextFocusLeftId(R.id.prev);
                    stopButton.setNextFocusRightId(R.id.next);
                }
                stopButton.setNextFocusDownId(R.id.mediacontroller_progress);
            }
        }

        // Prev gets links only when it is visible, that is with two or more segments and not on
        // the first one.
        if (prevButton != null) {
            if (segmentCount >= 2 && segmentIndex != 0) {
                if (segmentIndex >= (segmentCount - 1)) {
                    if (leftToRight) {
                        prevButton.setNextFocusLeftId(R.id.stop);
                        prevButton.setNextFocusRightId(R.id.pause);
                    } else {
                        prevButton.setNextFocusRightId(R.id.stop);
                        prevButton.setNextFocusLeftId(R.id.pause);
                    }
                } else if (leftToRight) {
                    prevButton.setNextFocusLeftId(R.id.stop);
                    prevButton.setNextFocusRightId(R.id.pause);
                } else {
                    prevButton.setNextFocusRightId(R.id.stop);
                    prevButton.setNextFocusLeftId(R.id.pause);
                }
                prevButton.setNextFocusDownId(R.id.mediacontroller_progress);
            }
        }

        // Next gets links only when it is visible: two or more segments and not the last one. The
        // same links are set at index 0 and in the middle.
        if (nextButton != null) {
            if (segmentCount >= 2) {
                if (segmentIndex == 0) {
                    if (!leftToRight) {
                        nextButton.setNextFocusRightId(R.id.pause);
                        nextButton.setNextFocusLeftId(R.id.stop);
                    } else {
                        nextButton.setNextFocusRightId(R.id.stop);
                        nextButton.setNextFocusLeftId(R.id.pause);
                    }
                    nextButton.setNextFocusDownId(R.id.mediacontroller_progress);
                } else if (segmentIndex < (segmentCount - 1)) {
                    if (!leftToRight) {
                        nextButton.setNextFocusRightId(R.id.pause);
                        nextButton.setNextFocusLeftId(R.id.stop);
                    } else {
                        nextButton.setNextFocusRightId(R.id.stop);
                        nextButton.setNextFocusLeftId(R.id.pause);
                    }
                    nextButton.setNextFocusDownId(R.id.mediacontroller_progress);
                }
            }
        }

        // Starts the once-per-second poll in ControlHandler; the poll stops by itself when the
        // controls are hidden, the player is paused or the user is seeking.
        handler.sendEmptyMessage(2);
        Message msg = handler.obtainMessage(1);
        if (timeout != 0) {
            // Clearing pending hides first means only the newest timer counts, so repeated
            // show(12000) calls keep the controls up for 12 s after the last one.
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Sends code 7006 and then keeps the controls visible for 12 s.
     */
    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (serviceMessenger != null) {
                pendingMessage = Message.obtain(null, 7006);
                if (serviceMessenger != null) {
                    try {
                        serviceMessenger.send(pendingMessage);
                    } catch (RemoteException e) {
                    }
                }
            }
            show(12000);
        }
    };

    /**
     * Sends code 7011 with no arguments; segmentIndex is updated later through setCurrentSegment.
     */
    public View.OnClickListener prevClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (serviceMessenger != null) {
                pendingMessage = Message.obtain(null, 7011);
                if (serviceMessenger != null) {
                    try {
                        serviceMessenger.send(pendingMessage);
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    };

    /**
     * Sends code 7012 with no arguments; as with prev, the view waits for the caller to report the
     * new segment.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if(serviceMessenger != null) {
                pendingMessage = Message.obtain(null, 7012);
                if(serviceMessenger != null) {
                    try {
                        serviceMessenger.send(pendingMessage);
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    };

    /**
     * After the buttons are set, updateNavigationButtons runs again, so setEnabled(true) does not
     * turn on prev or next at a segment boundary unless the player is loading.
     */
    @Override
    public void setEnabled(boolean enabled) {

        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        updateNavigationButtons();

        super.setEnabled(enabled);
    }

    public void setLeftToRight(boolean value) {
        leftToRight = value;
    }

    /**
     * Segment seek bar: maps the 0 to 1000 value onto the player's duration and asks for a seek
     * inside the current segment.
     */
    public SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {

        // Stopping the poll while dragging keeps poll-driven updates from moving the thumb under
        // the user's finger.
        public void onStartTrackingTouch(SeekBar bar) {

            show(12000);
            userSeeking = true;
            handler.removeMessages(2);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (mediaPlayer == null) {
                return;
            }

            // Only user moves go on, so the setProgress calls in updateSegmentProgress do not send
            // seeks back to the service.
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Uses the player's own duration, not segmentDuration. Example: duration 180000 ms and
            // progress 250 give 45000 ms, shown as 00:45.
            long newposition = (mediaPlayer.getDuration() * progress) / 1000L;
            PlaybackControlView.this.segmentPosition = newposition;
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newposition));
            }

            // Send message to seek to current progress
            if(serviceMessenger != null) {
                // Code 7013 with arg1 the segment index and arg2 the position in ms cast to int.
                // It is sent on each user move during a drag, not only on release.
                pendingMessage = Message.obtain(null, 7013, segmentIndex, (int) newposition);

                if(serviceMessenger != null) {
                    try {
                        serviceMessenger.send(pendingMessage);
                    } catch (RemoteException e) {
                    }
                }
            }
        }

        // The flag must be cleared before updateSegmentProgress, which skips redrawing while
        // userSeeking is true.
        public void onStopTrackingTouch(SeekBar bar) {
            userSeeking = false;
            updateSegmentProgress(PlaybackControlView.this.segmentPosition, PlaybackControlView.this.segmentDuration);

            // Rebuilds the offset of the current segment from the durations before it. With
            // durations [60000, 90000, 30000] and index 2 it is 150000.
            if(segmentIndex >= 0 && segmentIndex < segmentDurations.size()) {
                positionOffset = 0;
                if(segmentIndex > 0) {
                    for (int i = 0; i < segmentIndex; i++) {
                        positionOffset = positionOffset + segmentDurations.get(i).longValue();
                    }
                }
            }

            // Only with several segments is the position added and the total bar redrawn, e.g.
            // 150000 + 10000 = 160000 over totalDuration.
            if(segmentDurations.size() > 1) {
                positionOffset = positionOffset + segmentPosition;
                updateTotalProgress(positionOffset, totalDuration);
            }

            show(12000); // show normal timeout
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Total seek bar: maps the 0 to 1000 value onto totalDuration, finds the segment that contains
     * that point and asks for a seek to the segment and the position inside it.
     */
    public SeekBar.OnSeekBarChangeListener totalProgressListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {

            show(12000);
            userSeeking = true;
            handler.removeMessages(2);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (mediaPlayer == null) {
                return;
            }

            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Example: totalDuration 180000 and progress 500 give 90000 ms.
            long newposition = (totalDuration * progress) / 1000L;
            if (currentTotalTimeView != null) {
                currentTotalTimeView.setText(formatTime((int) newposition));
            }

            int index = 0;
            long segmentEnd = 0;
            long segmentPos = 0;

            // Finds the first segment whose running end is past the position; setting i to the
            // size ends the loop. Durations [60000, 90000, 30000] at 90000: segment 0 ends at
            // 60000 and is skipped; segment 1 ends at 150000, so index 1, start 60000, segPos
            // 30000, and positionOffset becomes 90000 again.
            for(int i=0; i< segmentDurations.size(); i++) {
                segmentEnd = segmentEnd + segmentDurations.get(i);
                if(segmentEnd > newposition) {
                    if(i > 0) {
                        // The index stored here is i, and positionOffset and segmentPos are
                        // measured from the start of segment i; a maintainer changing this must
                        // keep index, offset and in-segment position consistent with each other.
                        index = i;
                        positionOffset = segmentEnd - segmentDurations.get(i);
                        segmentPos = newposition - positionOffset;
                        positionOffset = positionOffset + segmentPos;
                        i = segmentDurations.size();
                    } else {
                        segmentPos = newposition;
                        index = 0;
                        positionOffset = newposition;
                        i = segmentDurations.size();
                    }
                }
            }
            // Positions at or past the start of the last segment are pinned to the last segment,
            // overriding whatever the loop chose. Without segment durations there is no segment
            // to seek in, so nothing is sent.
            if(segmentDurations.isEmpty()) {
                return;
            }
            // With the durations above the threshold is 180000 - 30000 = 150000, so 170000 gives
            // index 2 and segmentPos 20000.
            if(newposition >= (totalDuration - segmentDurations.get(segmentDurations.size()-1))) {
                index = segmentDurations.size()-1;
                positionOffset = totalDuration - segmentDurations.get(segmentDurations.size()-1);
                segmentPos = newposition - positionOffset;
                positionOffset = positionOffset + segmentPos;
            }

            // Every path above leaves index at 0 or more, so this branch always runs once the list
            // is not empty.
            if(index >= 0) {
                segmentIndex = index;
                PlaybackControlView.this.segmentPosition = segmentPos;
                if (currentTotalTimeView != null) {
                    currentTotalTimeView.setText(formatTime((int) positionOffset));
                }

                // Send message to seek to this segment.
                if (serviceMessenger != null) {

                    // Sends the chosen segment index in arg1 and the position inside it (in ms,
                    // cast to int) in arg2, on every user move during the drag.
                    pendingMessage = Message.obtain(null, 7013, segmentIndex, (int) segmentPosition);

                    if (serviceMessenger != null) {
                        try {
                            serviceMessenger.send(pendingMessage);
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
        }

        // Redraws the total bar from the positionOffset left by the last onProgressChanged, after
        // clearing the flag so the redraw is not skipped.
        public void onStopTrackingTouch(SeekBar bar) {
            userSeeking = false;
            updateTotalProgress(positionOffset, totalDuration);
            show(12000); // show normal timeout
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * The list and the highlighted index are always stored. The spinner, trackCount and trackNames
     * change only for a list of two or more, so a null or single-entry list leaves the earlier
     * spinner as it was.
     */
    public void setAudioTracks(int highlighted, List<String> tracks) {

        trackList = tracks;
        selectedTrack = highlighted;

        // Setup AudioTracks
        if(null != tracks && tracks.size() > 1) {
            trackNames.add("");
            trackCount = trackList.size();
            currentTrack = "";
            // trackNames becomes a fresh copy of the given list, in the same order, so spinner
            // positions equal list indexes.
            trackNames = new ArrayList<String>();
            for (int i = 0; i < trackList.size(); i++) {
                currentTrack = trackList.get(i);
                trackNames.add(currentTrack);
            }

            if (trackNames != null) {
                String[] items = new String[trackNames.size()];
                items = trackNames.toArray(items);
                // Both the spinner and the context come from setAnchorView and initViews; before
                // that, the names are stored but no adapter is made.
                if (audioTrackSpinner != null  && context != null) {
                    trackAdapter = new PlaybackControlView.TrackAdapter(context, R.layout.spinner_layout_track
                            , items);


                    trackAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_track);
                    audioTrackSpinner.setAdapter(trackAdapter);

                    // hide the spinner if no valid audiotrack is present
                    if (trackCount < 2) {
                        audioTrackSpinner.setVisibility(GONE);
                    } else {
                        if(currentTrack.length() > 1) {
                            for (int i = 0; i < trackNames.size(); i++) {
                                if(currentTrack.equals(trackNames.get(i))) {
                                    i = trackNames.size();
                                }
                            }
                        }
                        audioTrackSpinner.setVisibility(VISIBLE);
                    }
                    // An out-of-range index leaves the spinner's own selection and leaves
                    // currentTrack as the last name copied in the loop above.
                    if(selectedTrack < trackNames.size()) {
                        currentTrack = trackNames.get(selectedTrack);
                        audioTrackSpinner.setSelection(selectedTrack);
                    }
                    trackAdapter.notifyDataSetChanged();
                    // Fires for user picks and also for setSelection calls. Only a name longer
                    // than two characters, at a position other than selectedTrack, sends code 7010
                    // with the position in arg1 and the name as obj. selectedTrack is not changed
                    // here.
                    audioTrackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            currentTrack = trackNames.get(position);
                            if(currentTrack.length() > 2 && selectedTrack != position) {
                                // change track
                                if(serviceMessenger != null) {

                                    pendingMessage = Message.obtain(null, 7010, position, 0, currentTrack);

                                    if(serviceMessenger != null) {
                                        try {
                                            serviceMessenger.send(pendingMessage);
                                        } catch (RemoteException e) {
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            Log.v("eXportCustomControlVw", "audiotrack NOTHING selected!!!");
                        }
                    });
                }
            }
        }
    }

    /**
     * Static, holding the view only through a WeakReference, so queued delayed messages do not
     * keep a detached view alive. Once the view has been collected or has no player, messages are
     * dropped.
     */
    public static class ControlHandler extends Handler {
        public final WeakReference<PlaybackControlView> ownerRef;

        public ControlHandler(PlaybackControlView view) {
            ownerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackControlView self = ownerRef.get();
            if (self == null) return;

            BasePlayer player = self.mediaPlayer;
            if (player == null) return;

            switch (msg.what) {
                // The delayed message queued by show(timeout).
                case 1:
                    self.hide();
                    break;

                case 2:
                    // The poll is not queued again in these cases, so a later show, or the release
                    // of a seek bar, must send what 2 to restart it.
                    if (self.userSeeking || !self.controlsShown || !player.isPlaying()) {
                        break;
                    }

                    if(serviceMessenger != null) {

                        // Sends code 7008 with no arguments once per second while the controls are
                        // shown and playing.
                        Message msg2 = Message.obtain(null, 7008);
                        if(serviceMessenger != null) {
                            try {
                                serviceMessenger.send(msg2);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    sendMessageDelayed(obtainMessage(2), 1000L);
            }
        }
    }

    /**
     * Inner, not static, so its rows read textSizeLevel, leftToRight, selectedTrack and
     * audioTrackSpinner from the enclosing view.
     */
    public class TrackAdapter extends ArrayAdapter<String> {
        public String[] items = new String[0];
        public Context context;

        public TrackAdapter(Context context, int textViewResourceId, String[] values) {
            super(context, textViewResourceId, values);
            items = values;
            this.context = context;
        }

        /**
         * The closed spinner shows the selected item with the spinner_layout_m layout, not the
         * spinner_layout_track layout given to the constructor, and reuses convertView when it is
         * given.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.spinner_layout_m, parent, false);
            }
            TextView textView = (TextView) v.findViewById(R.id.text1);
            if (null != textView) {
                textView.setText(items[position]);
                // Same mapping as the drop-down rows: 1 gives 8 sp, 3 to 8 give 12 to 22 sp,
                // anything else 10 sp.
                switch (textSizeLevel) {
                    case 3:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        break;

                    case 4:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                        break;

                    case 5:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        break;

                    case 6:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                        break;

                    case 7:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                        break;

                    case 8:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                        break;

                    case 1:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                        break;
                    default:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                        break;
                }

                textView.setTextColor(Color.rgb(50, 230, 50));
                // From the closed spinner's text, left and right go to pause and stop, swapped for
                // right-to-left.
                if(leftToRight) {
                    textView.setNextFocusLeftId(R.id.pause);
                    textView.setNextFocusRightId(R.id.stop);
                } else {
                    textView.setNextFocusRightId(R.id.pause);
                    textView.setNextFocusLeftId(R.id.stop);
                }
            }

            return v;
        }

        /**
         * Builds each open drop-down row and gives it its own click handler, so a tap is handled
         * here, not only through the spinner's item listener.
         */
        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.spinner_layout_track, parent, false);
            }
            TextView textView = (TextView) v.findViewById(R.id.text1);

            if (null != textView) {
                textView.setText(items[position]);

                // The cast needs the text1 view in spinner_layout_track to have a LinearLayout as
                // its parent, or it throws ClassCastException.
                LinearLayout linearView = (LinearLayout) textView.getParent();
                if (null != linearView) {
                    linearView.setBackgroundColor(Color.TRANSPARENT);
                }
                textView.setBackgroundResource(R.drawable.selector_spinner_track2);

                switch (textSizeLevel) {
                    case 3:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        break;

                    case 4:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                        break;

                    case 5:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        break;

                    case 6:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                        break;

                    case 7:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                        break;

                    case 8:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                        break;

                    case 1:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                        break;
                    default:
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
                        break;
                }

                // The row turns red when tapped. A name of two characters or fewer is ignored.
                // Otherwise the selection fields and spinner are updated and the list's parent
                // hidden when the position is in range, and code 7010 is sent with arg1 the
                // position and obj the name.
                textView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        TextView trackView = (TextView) v;
                        LinearLayout intLayout = (LinearLayout) v.getParent();
                        trackView.setTextColor(Color.rgb(220, 30, 80));
                        String value = "";
                        try {
                            value = trackView.getText().toString();
                        } catch (Exception ex) {
                            value = "";
                        }

                        if (value.length() > 2) {
                            if (position < items.length) {
                                selectedTrack = position;
                                currentTrack = value;
                                if (audioTrackSpinner != null) {
                                    audioTrackSpinner.setSelection(position);
                                }
                                if (parent != null) {
                                    parent.setVisibility(View.INVISIBLE);
                                }
                            }

                            if (serviceMessenger != null) {
                                pendingMessage = Message.obtain(null, 7010, position, 0, value);

                                if (serviceMessenger != null) {
                                    try {
                                        serviceMessenger.send(pendingMessage);
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }
                    }
                });
                // Every bind resets the row to green, so the red from a tap lasts only until the
                // row is rebound.
                textView.setTextColor(Color.rgb(50, 230, 50));
            }

            return v;
        }

    }

    /**
     * The index is always stored and returned, but the offset, the position, the title and
     * segmentDuration are reset only when segmentDurations has an entry at that index, so
     * setSegmentDurations must come first. Durations [60000, 90000, 30000] and index 1 give
     * positionOffset 60000.
     */
    public int setCurrentSegment(int index, String title, long duration_ms) {
        segmentIndex = index;
        if(segmentIndex >= 0 && segmentIndex < segmentDurations.size()) {
            segmentPosition = 0;
            positionOffset = 0;
            if(index > 0) {
                for(int i=0; i<index; i++) {
                    positionOffset = positionOffset + segmentDurations.get(i);
                }
            }
            this.title = title;
            segmentDuration = duration_ms;
        }
        return index;
    }

    /**
     * selectedTrack is set before setSelection, so the spinner's item listener sees the same
     * position and sends no change message for this call.
     */
    public void selectTrack(int index, String value) {
        currentTrack = value;
        selectedTrack = index;
        if (audioTrackSpinner != null) {
            audioTrackSpinner.setSelection(index, true);
            audioTrackSpinner.invalidate();
            // Called only when the spinner exists; since both come from initViews, controlsLayout
            // is expected to exist too.
            controlsLayout.invalidate();
        }
    }

    // TOTAL duration setup
    public int setSegmentDurations(ArrayList<Long> durations) {
        segmentDurations = durations;
        if(segmentDurations.size() > 0) {
            // The sum starts from 0, so repeated calls or the initial value of 1000 do not carry
            // into it; e.g. durations 10000 and 20000 give 30000.
            totalDuration = 0;
            for(int i=0; i<segmentDurations.size(); i++) {
                totalDuration = totalDuration + segmentDurations.get(i);
            }
        } else {
            // An empty list gives 0, so updateTotalProgress leaves the total bar's main progress
            // unchanged.
            totalDuration = 0;
        }
        // The returned count is what setCurrentSegment later checks indexes against.
        return segmentDurations.size();
    }

    // SEGMENT progress changed
    public long updateSegmentProgress(long position_ms, long duration_ms) {
        long position, duration;

        PlaybackControlView.this.segmentPosition = position_ms;
        PlaybackControlView.this.segmentDuration = duration_ms;
        if (mediaPlayer == null || userSeeking) {
            return 0;
        }
        position = position_ms;
        duration = duration_ms;

        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            } else {
                // A duration of 0 or less leaves the main progress where it was and clears only
                // the secondary progress.
                progressBar.setSecondaryProgress(0);
            }

            // formatTime takes an int, so positions above Integer.MAX_VALUE ms (about 24.8 days)
            // wrap.
            positionText = formatTime((int) position);
            String durationText = formatTime((int) duration);

            if (timeView != null) {
                timeView.setText(durationText);
            }
            if (currentTimeView != null) {
                currentTimeView.setText(positionText);
            }

            currentTimeView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            controlsLayout.invalidate();

        }

        return position;
    }

    // TOTAL progress changed
    public long updateTotalProgress(long position_ms, long duration_ms) {
        long position, duration;

        PlaybackControlView.this.positionOffset = position_ms;
        PlaybackControlView.this.totalDuration = duration_ms;
        if (mediaPlayer == null || userSeeking) {
            return 0;
        }
        position = positionOffset;
        duration = totalDuration;

        // The texts are rebuilt even when the total bar is missing, and they stay in the public
        // fields for other readers.
        totalPositionText = formatTime((int) position);
        totalDurationText = formatTime((int) duration);

        if (totalProgressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                totalProgressBar.setProgress((int) pos);
            } else {
                totalProgressBar.setSecondaryProgress(0);
            }
            // The bar is made visible on each update, which reveals it once a total is known.
            totalProgressBar.setVisibility(View.VISIBLE);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalDurationText);
        }
        if (currentTotalTimeView != null) {
            currentTotalTimeView.setText(totalPositionText);
        }
        currentTotalTimeView.setVisibility(View.VISIBLE);
        totalTimeView.setVisibility(View.VISIBLE);

        return position;
    }

    /**
     * Stores the list as given (not a copy) and returns its size; a null list throws
     * NullPointerException.
     */
    public int setChapterTitles(ArrayList<String> titles) {
        chapterTitles = titles;
        titles.size();
        return chapterTitles.size();
    }

    /**
     * Segment navigation follows this title count, while offsets and seeking follow
     * segmentDurations, so the two lists line up index by index.
     */
    public int setSegmentTitles(ArrayList<String> titles) {
        segmentTitles = titles;
        segmentCount = segmentTitles.size();
        return segmentTitles.size();
    }

    public void setShowTimeoutMs(int timeoutMs) {
        isShowing();
    }

    /**
     * Drops milliseconds, then splits into h:mm:ss or mm:ss. Example: 3725000 gives 1:02:05 and
     * 65000 gives 01:05.
     */
    public final String formatTime(int position) {

        int totalSeconds = (position / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // formatBuilder is shared, so it is cleared before each use, and the method needs the
        // formatter created by initViews.
        formatBuilder.setLength(0);
        return ((hours > 0) ? formatter.format("%d:%02d:%02d", hours, minutes, seconds) :
                formatter.format("%02d:%02d", minutes, seconds)).toString();
    }

    /**
     * Only stores the context; no child views exist until setAnchorView inflates them.
     */
    public PlaybackControlView(Context context) {
        super(context);
        this.context = context;
    }

    public void setMediaPlayer(SimpleExoPlayer player) {
        mediaPlayer = player;
    }

    /**
     * Discards any earlier children, inflates a fresh control layout and rebinds every view field
     * and listener through initViews. It must run before show, which adds this view to anchorView.
     */
    public void setAnchorView(ViewGroup view) {
        anchorView = view;

        LayoutParams frameParams = new LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT
        );
        removeAllViews();
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its size comes from the full-size params passed to addView
        // below.
        controlView = inflate.inflate(R.layout.custom_playback_control_view, null);
        initViews(controlView);
        addView(controlView, frameParams);
    }

    /**
     * Detaches from the anchor and stops the poll. The removal error is ignored when the view is
     * not a child. Clearing controlsShown lets the next show attach the view again.
     */
    public void hide() {
        if (anchorView == null) {
            return;
        }

        try {
            anchorView.removeView(this);
            handler.removeMessages(2);
        } catch (IllegalArgumentException ex) {
        }
        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.GONE);
        }
        controlsShown = false;
    }

    /**
     * true shows the pause image and false the play image; nothing happens without a layout, a
     * button and a player.
     */
    public void updatePlayPauseImage(boolean play) {
        if (controlView == null) {
            return;
        }

        if (pauseButton != null && mediaPlayer != null) {
            int resId = play ? R.drawable.pause : R.drawable.play;
            pauseButton.setImageResource(resId);
            pauseButton.invalidate();
            controlsLayout.invalidate();
        }
    }

    /**
     * Reads only the segment bar's own visibility, which show sets and hide leaves unchanged.
     */
    public boolean isShowing() {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Each key event, down or up, keeps the controls shown for another 12 s. The event goes first
     * to controlsLayout and then to the normal FrameLayout dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (mediaPlayer == null || event == null) {
            return false;
        }

        int keyCode = event.getKeyCode();

        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;

        show(12000);
        if (controlsLayout.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)) {
            return true;
        }

        return false;
    }

    /**
     * Every touch only restarts the 12 s timer and is consumed, so no touch reaches views behind
     * the overlay.
     */
    public boolean onTouchEvent(MotionEvent event) {
        show(12000);
        return true;
    }

    /**
     * Restarts the timer but returns false, so trackball events still reach other handlers.
     */
    public boolean onTrackballEvent(MotionEvent ev) {
        show(12000);
        return false;
    }

    @Override
    public void onFinishInflate() {
        // After an XML inflate controlView is still null, so binding happens only through
        // setAnchorView.
        if (controlView != null) {
            initViews(controlView);
        }
        super.onFinishInflate();
    }

    /**
     * Finds each control by id and wires its listener. The prev, next and audiotracks views are
     * used without a null check, so the layout has to contain them.
     */
    public final void initViews(View v) {

        controlsLayout = (FrameLayout) v.findViewById(R.id.frameLayout);

        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }
        
        stopButton = (ImageButton) v.findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setOnClickListener(stopClickListener);
        }
        
        prevButton = (ImageButton) v.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(prevClickListener);
        }
        // Prev and next start hidden; updateNavigationButtons shows them once the segment count
        // and index allow.
        prevButton.setVisibility(View.GONE);

        nextButton = (ImageButton) v.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(nextClickListener);
        }
        nextButton.setVisibility(View.GONE);

        progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            ((SeekBar) progressBar).setOnSeekBarChangeListener(progressListener);
            // All progress values written to this bar are parts per thousand of the duration.
            progressBar.setMax(1000);
            // Up always goes to pause. Down goes to the spinner with two or more tracks, else to
            // the total bar with two or more segments, else to stop. Other keys return false, so
            // left and right still move the SeekBar.
            progressBar.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            if (pauseButton != null) {
                                pauseButton.requestFocus();
                            }
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (trackCount < 2) {
                                if (segmentCount < 2) {
                                    if (stopButton != null) {
                                        stopButton.requestFocus();
                                    }
                                } else {
                                    if (totalProgressBar != null) {
                                        totalProgressBar.requestFocus();
                                    }
                                }
                            } else {
                                if (audioTrackSpinner != null) {
                                    audioTrackSpinner.requestFocus();
                                }
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        titleView = (TextView) v.findViewById(R.id.title);
        timeView = (TextView) v.findViewById(R.id.time);
        currentTimeView = (TextView) v.findViewById(R.id.time_current);

        totalProgressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progresstot);
        if (totalProgressBar != null) {
            ((SeekBar) totalProgressBar).setOnSeekBarChangeListener(totalProgressListener);
            totalProgressBar.setMax(1000);
            totalProgressBar.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // With two or more tracks up goes to the spinner, otherwise to the segment
                        // bar; a missing segment bar still consumes the key.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            if (trackCount < 2) {
                                if (segmentCount < 2) {
                                    if (progressBar == null) {
                                        return true;
                                    }
                                } else {
                                    if (progressBar == null) {
                                        return true;
                                    }
                                }
                                progressBar.requestFocus();
                            } else {
                                if (audioTrackSpinner != null) {
                                    audioTrackSpinner.requestFocus();
                                }
                            }
                            return true;

                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                                // Down from the total bar always wraps to the pause button.
                                if (pauseButton != null) {
                                    pauseButton.requestFocus();
                                }
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        totalTimeView = (TextView) v.findViewById(R.id.timetot);
        currentTotalTimeView = (TextView) v.findViewById(R.id.time_current_tot);

        // Setup AudioTracks
        audioTrackSpinner = (Spinner) v.findViewById(R.id.audiotracks);
        // Up moves to the segment bar. Down goes to the total bar when there are two or more
        // segments and to pause otherwise. Both keys are consumed.
        audioTrackSpinner.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        if (progressBar != null) {
                            progressBar.requestFocus();
                        }
                        return true;

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (segmentCount < 2) {
                                if (pauseButton != null) {
                                    pauseButton.requestFocus();
                                }
                            } else {
                                if (totalProgressBar != null) {
                                    totalProgressBar.requestFocus();
                                }
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        formatBuilder = new StringBuilder();
        // The formatter uses the default locale, so the digits in the time texts follow it.
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services instead of FrameLayout's.
        event.setClassName(PlaybackControlView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(PlaybackControlView.class.getName());
    }

    public void setMessenger(Messenger messenger) {
        // Writes the static field, so the messenger is changed for every instance.
        serviceMessenger = messenger;
    }

    public void setTitle(String videoTitle) {
        // Before setAnchorView titleView is null, and the title is dropped, not stored.
        if (titleView != null) {
            title = videoTitle;
            if (title.length() > 1) {
                titleView.setGravity(Gravity.CENTER);
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleView.invalidate();
            }
        }
    }

    public void setVideoActivity(boolean value) {
        videoActivity = value;
    }

    // The names the players call.
    public void setPlayingState(boolean play) { updatePlayPauseImage(play); }
    /**
     * These methods only forward to the methods above under other names, with the same arguments
     * and rules.
     */
    public void updatePausePlay(boolean play) { updatePlayPauseImage(play); }
    public void setCurrentTrack(int index, String title, long duration_ms) { setCurrentSegment(index, title, duration_ms); }
    public void setCurrentItem(int index, String title, long duration_ms) { setCurrentSegment(index, title, duration_ms); }
    public void setProgress(long position_ms, long duration_ms) { updateSegmentProgress(position_ms, duration_ms); }
    public void setAccumulatedTime(long position_ms, long duration_ms) { updateTotalProgress(position_ms, duration_ms); }
    public void setPlaylistProgress(long position_ms, long duration_ms) { updateTotalProgress(position_ms, duration_ms); }
    public void setTitles(ArrayList<String> titles) { setSegmentTitles(titles); }
    public void setExtraNames(ArrayList<String> names) { setChapterTitles(names); }
    public void setDurations(ArrayList<Long> durations) { setSegmentDurations(durations); }
    public void selectAudioTrack(int index, String value) { selectTrack(index, value); }
    /**
     * Subtitle URLs are neither stored nor used by this view.
     */
    public void setSubtitles(ArrayList<String> urls) { }  // the player shows the items' subtitles
    /**
     * Only re-evaluates prev/next visibility; the focus links are rebuilt by show.
     */
    public void refresh() { updateNavigationButtons(); }
}
