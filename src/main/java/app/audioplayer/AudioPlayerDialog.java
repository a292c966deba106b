/*
 * Shows a small dialog that plays a list of audio URLs with one shared MediaPlayer and draws the
 * sound as a waveform through a Visualizer. onCreate reads the saved URL list from shared
 * preferences and orders it, shuffled if a preference says so. It then builds the title, volume
 * and button views, starts the first URL, and reports to a service Messenger: 2010 when playback
 * starts, 2012 when a source cannot be opened, 2013 when playback stops. PlayerHandler runs on the
 * thread that built the dialog and moves through playOrder. It acts on 7002, which onCompletion
 * posts, and on 7001, 6001, 6002 and 7000 from outside or from the multicast task. The handler and
 * the buttons use titleView, playerDialog and mediaPlayer, so onCreate must have run before any
 * message arrives.
 */
package app.audioplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvivan.exportitcli.R;

import util.PrefKeys;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AudioPlayerDialog extends Dialog
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback, MediaController.MediaPlayerControl
{
	/**
	 * Pixel size of the dialog window, set in onCreate from dp values; for example 370 dp at
	 * densityDpi 480 gives 370*480/160 = 1110 px.
	 */
	public int width = 0;
	public int height = 0;
	public int densityDpi = 0;
	private static final String TAG = "eXport-it-AudioPlayer";
	public LinearLayout rootLayout;
	public SeekBar volumeBar;
	public String playUri;
	public String title = "";
	public String fileName = "";
	/**
	 * Position in playOrder, not an index into tracks; the URL played is
	 * tracks.get(playOrder.get(trackIndex)).
	 */
	public int trackIndex;
	public int trackCount;
	/**
	 * Holds every URL the dialog knows; onCreate replaces it with the saved list, and 7001 appends
	 * to it.
	 */
	public ArrayList<String> tracks = new ArrayList<String>();
	/**
	 * Maps each play position to an index in tracks; it is the identity order 0..n-1 unless
	 * shuffle is on.
	 */
	public ArrayList<Integer> playOrder = new ArrayList<Integer>();
	/**
	 * Shared scratch fields: nameLength briefly holds a track index in 7002, and charIndex first
	 * holds the shuffle preference and then loop counters.
	 */
	public int nameLength;
	public int charIndex;
	public StringBuilder nameBuilder = new StringBuilder();
	/**
	 * Session id saved in onCreate and returned by getAudioSessionId; it is not refreshed when the
	 * player is recreated.
	 */
	public int audioSessionId = 0;
	public Visualizer visualizer;
	public WaveformView waveformView = null;
	public LinearLayout graphicLayout;
	/**
	 * Set to this in onCreate, so the handler and listeners can call show and dismiss on the
	 * dialog.
	 */
	public AudioPlayerDialog playerDialog;
	public ImageButton playButton;
	public ImageButton pauseButton;
	public ImageButton resetButton;
	public ImageButton stopButton;
	public TextView titleView;
	/**
	 * Reused for every outgoing message, so it only ever holds the last one built.
	 */
	public Message lastMessage;
	/**
	 * Handler messages sent through this Messenger run on the looper of the thread that built the
	 * dialog, which keeps player and view changes on that thread.
	 */
	public final Messenger clientMessenger = new Messenger(new AudioPlayerDialog.PlayerHandler());
	/**
	 * Static, so every instance uses the service Messenger stored by the latest onCreate.
	 */
	public static Messenger serviceMessenger;
	public SharedPreferences sharedPref;
	public Context context;
	public Intent intent;
	/**
	 * Group addresses picked by arg2 of message 6001; an index outside 0..2 starts no task.
	 */
	public static String[] multicastAddresses = {
			"239.255.147.121",
			"239.255.147.122",
			"239.255.147.123"
	};

	/**
	 * Handles control messages; case 7002 advances the play list and case 7001 inserts and plays a
	 * new URL.
	 */
	public class PlayerHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 6001: // receive a multicast stream
					int channelNumber = msg.arg2;
					String url = "";
					if (msg.obj instanceof String) url = (String)msg.obj;
					if (channelNumber >= 0 && channelNumber < 3) {
						// A new task is started for each 6001 message; its end is reported back
						// with 7000.
						MulticastReceiveTask multicastReceiveTask = new MulticastReceiveTask();
						multicastReceiveTask.executeTask(new String[]{multicastAddresses[channelNumber]});
					}
					break;
				case 6002: // stop request
					if (msg.obj instanceof String) url = (String)msg.obj;
					// 2013 tells the service that playback has stopped; onStop and cancel run
					// whether or not the send fails.
					Message stopMessage = Message.obtain(null, 2013);
					if (serviceMessenger != null) {
						try {
							serviceMessenger.send(stopMessage);
						} catch (RemoteException e) {
							onStop();
							cancel();
						}
					}
					onStop();
					cancel();
					break;
				case 7002: // current track finished, play the next one
					// Advances one play position; once it passes the last track, the else branch
					// ends the whole session.
					trackIndex = trackIndex +1;
					if (trackIndex < tracks.size()) {
						// playOrder maps the play position to a track index; 7001 inserts its track
						// at its position, and the index is clamped to the last track.
						nameLength = playOrder.get(trackIndex);
						if (nameLength >= tracks.size())
							nameLength = tracks.size() - 1;
						playUri= tracks.get(nameLength);
						// Text after the last '/', or the whole URL when it has none.
						fileName=playUri.substring(playUri.lastIndexOf('/') + 1);
						nameBuilder = new StringBuilder();
						char nameChars[] = fileName.toCharArray();
						nameLength = fileName.length();
						// The loop stops two characters short so the "%20" lookahead never reads
						// past the end; the characters it did not reach are appended after it.
						for (charIndex = 0; charIndex < nameLength - 2; charIndex++) {
							if (nameChars[charIndex] == '%'
									&& nameChars[charIndex + 1] == '2'
									&& nameChars[charIndex + 2] == '0') {
								// This skips the "2" and "0" of "%20"; the tail after the loop is
								// copied as is.
								charIndex = charIndex + 2;
								nameBuilder.append(' ');
							} else
								nameBuilder.append(nameChars[charIndex]);
						}
						// Copies the characters the loop did not reach. For "a%20b" (length 5) the
						// loop appends 'a', then sees "%20" at 1, appends ' ' and leaves charIndex
						// at 4, so 'b' is copied here and gives "a b". Names shorter than 3
						// characters skip the loop and are copied whole.
						nameBuilder.append(nameChars, charIndex, nameLength - charIndex);
						title = nameBuilder.toString();
						titleView.setText(title);
						// reset returns the player to its idle state, the only state in which
						// setDataSource is allowed.
						mediaPlayer.reset();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						try {
							mediaPlayer.setDataSource(playUri);
						} catch (IllegalArgumentException e) {
							// 2012 reports the failing URL to the service before the dialog
							// closes.
							Message lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
							try {
								serviceMessenger.send(lastMessage);
							} catch (RemoteException se) {
								cancel();
							}
							cancel();
							return;
						} catch (IllegalStateException e) {
							// An illegal-state failure gets one retry after another reset; if the
							// retry also fails, the dialog closes without a 2012 report.
							mediaPlayer.reset();
							try {
								mediaPlayer.setDataSource(playUri);
							} catch (IllegalStateException e1){
								cancel();
								return;
							} catch (IOException e2){
								cancel();
								return;
							}
						} catch (IOException e) {
							Message lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
							try {
								serviceMessenger.send(lastMessage);
							} catch (RemoteException se) {
								cancel();
							}
							cancel();
							return;
						}
						try {
							// Preparation runs in the background, and onPrepared starts playback
							// once the player is ready.
							mediaPlayer.prepareAsync();
						} catch (IllegalStateException e) {
							Log.v(TAG, "mediaPlayer prepareAsync error " + e);
						}
						playerDialog.show();
						mediaPlayer.start();
					} else {
						// End of list: the player is released, the service gets 2013 and the
						// dialog goes away.
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
						}
						Message doneMessage = Message.obtain(null, 2013);
						try {
							serviceMessenger.send(doneMessage);
						} catch (RemoteException e) {
							cancel();
						}
						playerDialog.dismiss();
						cancel();
					}
					break;
				case 7001: // play a new URL
					if (!(msg.obj instanceof String))
						break;
					url = (String)msg.obj;
					// Only a String longer than 10 characters is played; anything else leaves the
					// current track untouched.
					if (url.length() > 10) {
						playUri = url;
						fileName=playUri.substring(playUri.lastIndexOf('/') + 1);
						nameBuilder = new StringBuilder();
						char nameChars[] = fileName.toCharArray();
						nameLength = fileName.length();
						for (charIndex = 0; charIndex < nameLength - 2; charIndex++) {
							if (nameChars[charIndex] == '%'
									&& nameChars[charIndex + 1] == '2'
									&& nameChars[charIndex + 2] == '0') {
								charIndex = charIndex + 2;
								nameBuilder.append(' ');
							} else
								nameBuilder.append(nameChars[charIndex]);
						}
						nameBuilder.append(nameChars, charIndex, nameLength - charIndex);
						title = nameBuilder.toString();
						titleView.setText(title);
						mediaPlayer.reset();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						try {
							mediaPlayer.setDataSource(playUri);
						} catch (IllegalArgumentException e) {
							Message lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
							try {
								serviceMessenger.send(lastMessage);
							} catch (RemoteException se) {
								cancel();
							}
							cancel();
							return;
						} catch (IllegalStateException e) {
							mediaPlayer.reset();
							try {
								mediaPlayer.setDataSource(playUri);
							} catch (IllegalStateException e1){
								cancel();
								return;
							} catch (IOException e2){
								cancel();
								return;
							}
						} catch (IOException e) {
							Message lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
							try {
								serviceMessenger.send(lastMessage);
							} catch (RemoteException se) {
								cancel();
							}
							Log.v(TAG, e.getMessage());
							cancel();
							return;
						}
						try {
							mediaPlayer.prepareAsync();
						} catch (IllegalStateException e) {
							Log.v(TAG, "mediaPlayer prepareAsync error " + e);
						}
						playerDialog.show();
						// The new URL is appended to tracks and its index inserted in playOrder at the
						// new play position (at its end when no saved list gave an order), so the
						// list goes on after it where it left off.
						tracks.add(playUri);
						trackCount++;
						trackIndex++;
						// Worked example: with tracks of size 3, playOrder [2,0,1] and trackIndex
						// 0, the new URL becomes track 3, trackIndex becomes 1 and playOrder
						// becomes [2,3,0,1], so the next 7002 plays track 0.
						playOrder.add(Math.min(trackIndex, playOrder.size()), tracks.size() - 1);
						mediaPlayer.start();
					}
					break;
				// Sent by MulticastReceiveTask with "OK" after each run; it releases the player
				// and closes the dialog.
				case 7000: // multicast reception finished
					if (msg.obj instanceof String) {
						mediaPlayer.release();
						cancel();
					}
					break;
			}
		}
	}

	/**
	 * Only context and intent are kept; all other setup waits for onCreate, which reads the
	 * intent.
	 */
	public AudioPlayerDialog(Context context,
							String URI, String MAC, String RegKey, Intent intent) {
		super(context);
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = context.getResources();
		// Get phone characteristics and geometry
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		setContentView(R.layout.audioplayer);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		densityDpi = outMetrics.densityDpi;
		// Integer math multiplies before dividing, so the dp to px conversion loses no more than
		// one pixel.
		width = 370 * densityDpi / 160;
		height = 150 * densityDpi / 160;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = width;
		lp.height = height;
		getWindow().setAttributes( lp );
		// Get the uri to play
		playUri = intent.getStringExtra("playURI");
		tracks.add(playUri);
		trackCount++;
		Bundle extras = intent.getExtras();
		// The service Messenger is read from the "MESSENGER" extra and stored in the static field.
		serviceMessenger = (Messenger) extras.get("MESSENGER");
		int urlNbr = extras.getInt("urlNb");
		// Stores this dialog's handler Messenger in the intent under "APLAYERMESSENGER".
		intent.putExtra("APLAYERMESSENGER", clientMessenger);
		sharedPref = context.getSharedPreferences("eXport-itClientMusic",
				Context.MODE_PRIVATE);
		// The "ATRANDOM" preference turns shuffle on when it is above 0.
		charIndex = sharedPref.getInt("ATRANDOM", 0);
		if (charIndex > 0)
			shuffle = true;
		else
			shuffle = false;
		currentUrl = "URL";
		String prefName;
		String prefKey;
		// tracks is rebuilt from preferences, so the entry added above is not kept; playUri still
		// holds the intent URL when no saved entry exists.
		tracks = new ArrayList<String>();
		// Reads keys built by PrefKeys.combine from "URL" and the index padded to four digits (0
		// gives "0000"). It stops at the first missing key, which returns the "null" default, so
		// saved URLs after a gap are never read.
		for (charIndex = 0; !currentUrl.equals("null"); charIndex++) {
			prefName = "URL";
			prefKey = PrefKeys.combine(prefName, String.format("%04d", charIndex));
			currentUrl = sharedPref.getString(prefKey, "null");
			if (!currentUrl.equals("null"))
				tracks.add(currentUrl);
		}
		trackCount = tracks.size();
		// Builds the identity order; with shuffle on, SecureRandom then permutes it once for the
		// whole session.
		for (int i = 0; i < trackCount; i++) {
			playOrder.add(i);
		}
		if (shuffle)
			Collections.shuffle(playOrder, new SecureRandom());
		if (trackCount > 0)
			playUri = tracks.get(playOrder.get(0));
		// Playback starts at the first play position, which after a shuffle may be any track.
		if (trackCount > 0) {
			playUri = tracks.get(playOrder.get(0));
			trackIndex = 0;
		}
		// 2010 tells the service which URL is being played.
		lastMessage = Message.obtain(null, 2010, 0, 0, playUri);
		try {
			serviceMessenger.send(lastMessage);
		} catch (RemoteException se) {
			cancel();
		}
		// cancel only dismisses the dialog; the rest of onCreate still runs.
		if ( playUri.length() < 5 ) {
			Log.v(TAG, "playURI is certainly too short : " + playUri);
			cancel();
		}
		fileName=playUri.substring(playUri.lastIndexOf('/') + 1);
		try {
			// The first title is decoded with URLDecoder, which also turns '+' into a space.
			// Titles for later tracks go through the manual loop, which only replaces "%20".
			title = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.v(TAG, "URLdecoder Unsupported Encoding");
			title = "";
		}
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) {
			Log.v(TAG, "audioManager can NOT be get from context");
		}
		// Hardware volume keys change the music stream while this dialog has focus.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// configure view
		rootLayout = (LinearLayout) this.findViewById(R.id.a0Layout);
		// The centre key selects the view and focuses the TextView kept in its tag; other keys are
		// only logged and not consumed.
		rootLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The centre key selects the view
				if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
						&& v != null) {
					v.requestFocus();
					v.setSelected(true);
					TextView textView = (TextView) v.getTag();
					if (textView != null) {
						textView.requestFocus();
						String text = textView.getText().toString();
					}
					return true;
				} else
					Log.v(TAG,
							"on key listener: "
									+ (char) event.getUnicodeChar());
				return false;
			}
		});
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				switch (me.getAction()) {
					default:
						break;
				}
				return false;
			}
		});
		// Gaining focus while attached to a window is turned into a click on the layout.
		rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v,
									  boolean hasFocus) {
				if (hasFocus && (rootLayout.getWindowToken() != null)) {
					rootLayout.performClick();
				}
			}
		});
		volumeBar = (SeekBar) this.findViewById(R.id.avolume);
		// The bar covers the music stream's full range and starts at the current volume; each
		// change sets the volume with flags 0, so no system volume UI is shown.
		volumeBar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar vb) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar vb) {
			}
			@Override
			public void onProgressChanged(SeekBar vb, int progress,
										  boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		});
		// The static player is created again on every onCreate, replacing any earlier instance.
		mediaPlayer = new MediaPlayer();
		playerDialog = this;
		try {
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
		} catch (Exception e1) {
		}
		LinearLayout buttonLayout = (LinearLayout) this.findViewById(R.id.abuttonLayout);
		playButton =     (ImageButton) this.findViewById(R.id.aplay);
		pauseButton = (ImageButton) this.findViewById(R.id.apause);
		resetButton = (ImageButton) this.findViewById(R.id.areset);
		stopButton =     (ImageButton) this.findViewById(R.id.astop);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mediaPlayer.start();
				} catch (Exception e2) {
				}
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					try {
						mediaPlayer.pause();
					} catch (Exception e2) {
					}
				}
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves back one play position and replays that track; at the first position it
				// only seeks to the start.
				if (trackIndex > 0 ) {
					trackIndex--;
					playUri = tracks.get(playOrder.get(trackIndex));
					fileName=playUri.substring(playUri.lastIndexOf('/') + 1);
					nameBuilder = new StringBuilder();
					char nameChars[] = fileName.toCharArray();
					nameLength = fileName.length();
					for (charIndex = 0; charIndex < nameLength - 2; charIndex++) {
						if (nameChars[charIndex] == '%'
								&& nameChars[charIndex + 1] == '2'
								&& nameChars[charIndex + 2] == '0') {
							charIndex = charIndex + 2;
							nameBuilder.append(' ');
						} else
							nameBuilder.append(nameChars[charIndex]);
					}
					nameBuilder.append(nameChars, charIndex, nameLength - charIndex);
					title = nameBuilder.toString();
					titleView.setText(title);
					mediaPlayer.reset();
					try {
						mediaPlayer.setDataSource(playUri);
					} catch (IllegalArgumentException e) {
						Log.v(TAG, "mediaPlayer setDataSource error IllegalArgumentException "
								+ e.getMessage());
					} catch (IllegalStateException e) {
						Log.v(TAG, "mediaPlayer setDataSource error IllegalStateException "
								+ e.getMessage());
						mediaPlayer.reset();
						try {
							mediaPlayer.setDataSource(playUri);
						} catch (IllegalStateException e1){
							cancel();
							return;
						} catch (IOException e2){
							cancel();
							return;
						}
					} catch (IOException e) {
						Log.v(TAG, e.getMessage());
					}
					try {
						mediaPlayer.prepareAsync();
					} catch (IllegalStateException e) {
						Log.v(TAG, "mediaPlayer prepareAsync error " + e.getMessage());
					}
					playerDialog.show();
					mediaPlayer.start();
				}
				else {
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(0);
					}
				}
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping sends 2013 and closes the dialog; the player is stopped here and
				// released in onStop.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				lastMessage = Message.obtain(null, 2013);
				try {
					serviceMessenger.send(lastMessage);
				} catch (RemoteException e) {
					cancel();
				}
				cancel();
			}
		});
		titleView = (TextView) this
				.findViewById(R.id.atitletext);
		titleView.setText(title);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The session id is taken before any source is set, and the Visualizer below attaches to
		// it.
		audioSessionId = mediaPlayer.getAudioSessionId();
		try
		{
			// No surface is set, so only the audio track is rendered.
			mediaPlayer.setSurface(null);
			mediaPlayer.setDataSource(playUri);
		} catch (IllegalArgumentException e) {
			lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
			try {
				serviceMessenger.send(lastMessage);
			} catch (RemoteException se) {
				cancel();
			}
			cancel();
		} catch (IllegalStateException e) {
			lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
			try {
				serviceMessenger.send(lastMessage);
			} catch (RemoteException se) {
				cancel();
			}
			cancel();
		} catch (IOException e) {
			lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
			try {
				serviceMessenger.send(lastMessage);
			} catch (RemoteException se) {
				cancel();
			}
			cancel();
		}
		try {
			mediaPlayer.prepareAsync();
		} catch ( IllegalStateException se) {
			Log.v(TAG, "mediaPlayer prepareAsync error " + se);
		}
		mediaPlayer.start();
		graphicLayout = (LinearLayout) this.findViewById(R.id.a2graphicLayout);
		waveformView = new WaveformView(context);
		// The waveform view is 198 by 82 dp, converted the same way as the window size.
		int waveformWidth = 198 * densityDpi / 160;
		int waveformHeight = 82 * densityDpi / 160;
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				waveformWidth, waveformHeight);
		waveformView.setLayoutParams(layoutParams);
		graphicLayout.addView(waveformView);
		try {
			int sid = mediaPlayer.getAudioSessionId();
			// Creating a Visualizer can throw on some devices; visualizer then stays null and no
			// waveform is drawn.
			visualizer = new Visualizer(sid);
		} catch (UnsupportedOperationException e1) {
			Log.v(TAG, "mVisualizer Unsupported Operation: " + e1.getMessage());
		} catch (java.lang.RuntimeException e2) {
			Log.v(TAG, "mVisualizer Runtime Exception: " + e2.getMessage());
		} catch (Exception e3) {
			Log.v(TAG, "mVisualizer can NOT be started " + e3.getMessage());
		}
		//See if Visualizer instance was created successfully
		if (visualizer != null) {
			try {
				// Uses the smallest allowed capture size, and asks for both waveform and FFT
				// captures at the highest rate.
				visualizer.setCaptureSize(Visualizer
						.getCaptureSizeRange()[0]);
				visualizer.setDataCaptureListener(
						new WaveformListener(this),
						Visualizer.getMaxCaptureRate(), true, true);
				visualizer.setEnabled(true);
			} catch (Exception e5) {
			}
		}
	}

	public AudioManager audioManager = null;
	/**
	 * Static, so all dialogs share one player; onStop and the back key release it.
	 */
	public static MediaPlayer mediaPlayer;
	public boolean shuffle = false;
	public String currentUrl = "";

	/**
	 * Back stops and releases the player and closes the dialog; returning false leaves the key
	 * event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Exception e2) {
				}
			}
			cancel();
		}
		return false;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return audioSessionId;
	}

	@Override
	public int getBufferPercentage() {
		// No buffering progress is tracked, so this always reports 0.
		return 0;
	}

	/**
	 * Exceptions from a released or idle player are swallowed, so these getters return 0 or false
	 * in those states.
	 */
	@Override
	public int getCurrentPosition() {
		int pos = 0;
		try {
			pos = mediaPlayer.getCurrentPosition();
		} catch (Exception e2) {
		}
		return pos;
	}

	@Override
	public int getDuration() {
		int dur = 0;
		try {
			dur = mediaPlayer.getDuration();
		} catch (Exception e2) {
		}
		return dur;
	}

	@Override
	public boolean isPlaying() {
		boolean playing = false;
		try {
			playing = mediaPlayer.isPlaying();
		} catch (Exception e2) {
		}
		return playing;
	}

	@Override
	public void pause() {
		// isPlaying is called outside the try, so only pause itself is guarded here.
		if (mediaPlayer.isPlaying())
			try {
				mediaPlayer.pause();
			} catch (Exception e2) {
			}
	}

	@Override
	public void seekTo(int pos) {
		try {
			mediaPlayer.seekTo(pos);
		} catch (Exception e2) {
		}
	}

	@Override
	public void start() {
		try {
			mediaPlayer.start();
		} catch (Exception e2) {
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	/**
	 * Preparing here reports any failure as 2012 and closes the dialog.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mediaPlayer.prepareAsync();
		} catch ( IllegalStateException se) {
			lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
			try {
				serviceMessenger.send(lastMessage);
			} catch (RemoteException e) {
				cancel();
			}
			cancel();
		} catch (Exception e1) {
			lastMessage = Message.obtain(null, 2012, 0, 0, playUri);
			try {
				serviceMessenger.send(lastMessage);
			} catch (RemoteException e) {
				cancel();
			}
			cancel();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	/**
	 * Starts playback as soon as asynchronous preparation ends.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	/**
	 * Info events are only logged; returning false marks them as not handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				Log.v(TAG, "Media Info, Media Info Bad Interleaving " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				Log.v(TAG, "MediaInfo, Media Info Metadata Update " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				Log.v(TAG, "Media Info, Media Info Not Seekable " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				Log.v(TAG, "Media Info, Media Info Unknown " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				Log.v(TAG, "MediaInfo, Media Info Video Track Lagging " + extra);
				break;
		}
		return false;
	}

	/**
	 * Returning true for every error marks it handled, so MediaPlayer does not go on to call
	 * onCompletion after an error.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				Log.v(TAG, "Media Error, Server Died " + extra);
				return true;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				Log.v(TAG, "Media Error, Error Unknown " + extra);
				break;
		}
		return true;
	}

	/**
	 * Posts 7002 to this dialog's own handler, so the next track is chosen by PlayerHandler.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		lastMessage = Message.obtain(null, 7002);
		try {
			if (clientMessenger != null)
				clientMessenger.send(lastMessage);
		} catch (RemoteException e) {
			cancel();
		}
	}

	@Override
	public void onStop() {
		// Stopping always tells the service with 2013 and releases the visualizer and the static
		// player; after that, any later use of mediaPlayer throws.
		lastMessage = Message.obtain(null, 2013, 0, 0, playUri);
		try {
			serviceMessenger.send(lastMessage);
		} catch (RemoteException e) {
			cancel();
		}
		// stop, reset and release share one try, so a failing stop also skips the release.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
			} catch (Exception e2) {
			}
		}
		if (visualizer != null)
			visualizer.release();
		try {
			cancel();
		} catch (Exception e2) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Draws the last waveform as connected line segments, using four floats (x0, y0, x1, y1) for
	 * each pair of neighbouring samples.
	 */
	public class WaveformView extends View {
		public Paint paint;
		public Rect bounds = new Rect();
		public float[] points;
		public byte[] waveform = null;

		public WaveformView(Context context) {
			super(context);
			paint = new Paint();
			paint.setStrokeWidth(1f);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			paint.setColor(Color.rgb(0, 128, 255));
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (waveform == null)
				return;
			// The point buffer only grows, so a smaller capture reuses the larger array.
			if ((points == null) || (points.length < waveform.length * 4))
				points = new float[waveform.length * 4];
			// The drawing area is fixed at 198 by 80 dp and does not use the view's actual size.
			bounds.set(0, 0, 198 * densityDpi / 160, 80 * densityDpi / 160);
			for (int i = 0; i < waveform.length - 1; i++) {
				points[i * 4] = bounds.width() * i / (waveform.length - 1);
				// Samples are unsigned 8-bit stored in signed bytes; adding 128 and casting
				// recentres them. With height 80, h/2 is 40: stored -128 (unsigned 128) maps to 0
				// and y = 40, stored -1 (unsigned 255) maps to 127 and y = 40 + 127*40/128 = 79,
				// and stored 0 maps to -128 and y = 0.
				points[i * 4 + 1] = bounds.height() / 2
						+ ((byte) (waveform[i] + 128)) * (bounds.height() / 2)
						/ 128;
				points[i * 4 + 2] = bounds.width() * (i + 1)
						/ (waveform.length - 1);
				points[i * 4 + 3] = bounds.height() / 2
						+ ((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2)
						/ 128;
			}
			canvas.drawLines(points, paint);
		}
	}

	/**
	 * Joins a multicast group on port 27192 and reads packets until one is empty or none comes
	 * for 2 seconds; payloads are opened as streams but not played.
	 */
	public class MulticastReceiveTask extends CancellableTask<String> {
		/**
		 * Datagrams longer than 32768 bytes are cut to this size on receive.
		 */
		public int bufferSize = 32768;
		public InetAddress multicastGroup = null;
		public MulticastSocket socket = null;
		public String address = "";
		/**
		 * Packets that begin with these prefixes are treated as stream markers.
		 */
		public byte[] startStreamBytes = "START_STREAM ".getBytes(Charset.forName("UTF-8"));
		public byte[] stopStreamBytes = "STOP_STREAM ".getBytes(Charset.forName("UTF-8"));

		@Override
		public Void compute(String...addresses) {
			if (addresses.length > 0) {
				address = addresses[0];
				Log.v(TAG, "receiveMulticast starting " + address);
				try {
					// If the address cannot be resolved the group stays null, nothing is received,
					// and 7000 is still sent.
					multicastGroup = InetAddress.getByName(address);
				} catch (UnknownHostException e1) {
				}
				byte[] buffer = new byte[bufferSize];
				DatagramPacket packet = new DatagramPacket(buffer, bufferSize);
				if (multicastGroup != null) {
					try {
						// Create a socket
						socket = new MulticastSocket(27192);
						// The 2-second timeout makes receive throw; in the loop this ends the
						// stream like an empty packet.
						socket.setSoTimeout(2000);
						socket.joinGroup(multicastGroup);
						// The first packet only seeds the loop; its content is never checked
						// against the markers.
						socket.receive(packet);
						int length = packet.getLength();
						while (length > 0) {
							try {
								socket.receive(packet);
							} catch (Exception e) {
								Log.v(TAG,"receiveMulticast  " + address + " Exception " + e.toString());
								break;
							}
							// After receive the packet length equals the received size, so an
							// empty datagram ends the loop.
							length = packet.getLength();
							String receivedIp = packet.getAddress().getHostAddress();
							byte[] receivedData = packet.getData();
							if (length > 0) {
								// Marker packets carry no payload
								if (!Arrays.equals(Arrays.copyOfRange(receivedData, 0, startStreamBytes.length), startStreamBytes))
									if (!Arrays.equals(Arrays.copyOfRange(receivedData, 0, stopStreamBytes.length), stopStreamBytes))
										try {
											byte[] data = packet.getData();
											int offset = packet.getOffset();
											int len = packet.getLength();
											ByteArrayInputStream byteStream = new ByteArrayInputStream(data, offset, len);
											DataInputStream dis = new DataInputStream(byteStream);
										} catch (Exception e3) {}
							}
						}
						// Leaving the group runs only when the loop ends normally; an IOException
						// skips it and goes straight to close.
						socket.leaveGroup(multicastGroup);
					} catch (IOException e) {
						Log.v(TAG, "receiveMulticast Received IOException");
					} finally {
						// Closing the socket also leaves the group
						if (socket != null)
							socket.close();
					}
				}
			}
			// 7000 is sent after every run, even with no address, so the dialog always releases
			// the player and closes when reception ends.
			lastMessage = Message.obtain(null, 7000, 0, 0, "OK");
			if (clientMessenger != null) {
				try {
					clientMessenger.send(lastMessage);
				} catch (RemoteException e) {
				}
			}
			return null;
		}
	}
}
