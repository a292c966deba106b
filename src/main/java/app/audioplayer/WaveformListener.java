package app.audioplayer;

import android.media.audiofx.Visualizer;

/**
 * Passes captured waveform data to the {@link AudioPlayerDialog.WaveformView} and redraws it
 */
public class WaveformListener implements Visualizer.OnDataCaptureListener {

    // A handle to the class that instantiated this class
    public final AudioPlayerDialog owner;

    /**
     * Initializes a new instance of this class
     *
     * @param dialog AudioPlayerDialog
     */
    public WaveformListener(AudioPlayerDialog dialog) {
        this.owner = dialog;
    }

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            AudioPlayerDialog.WaveformView waveformView = owner.waveformView;
            // The captured buffer is stored as-is and then drawn; invalidate() makes the view
            // redraw from it.
            waveformView.waveform = bytes;
            waveformView.invalidate();
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        }
}
